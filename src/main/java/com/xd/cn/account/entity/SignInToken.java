/*
 * Sign-in result set once in the constructor: a login type code, a token and a secret. Only the
 * type is readable, through getLoginType.
 */
package com.xd.cn.account.entity;

public class SignInToken {
    private int type;

    private String token;
    private String secret;

    public SignInToken(int type, String token, String secret) {
        this.type = type;
        this.token = token;
        this.secret = secret;
    }

    public int getLoginType() {
        return this.type;
    }

}
