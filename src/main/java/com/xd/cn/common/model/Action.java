/*
 * Empty base type extended by FetchServerConfigRequestAction and RetryIPRequestAction.
 */
package com.xd.cn.common.model;

public class Action {

}
