/*
 * A single public field holding a session token string.
 */
package com.xd.cn.account.entity;

public class TapSessionToken {
    public String sessionToken;
}
