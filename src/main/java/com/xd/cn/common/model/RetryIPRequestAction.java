/*
 * Action subtype with no members, told apart only by its type.
 */
package com.xd.cn.common.model;

public class RetryIPRequestAction extends Action {
}
