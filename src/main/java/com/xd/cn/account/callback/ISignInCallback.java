/*
 * Two no-argument outcome hooks: loginSuccess and loginFailed.
 */
package com.xd.cn.account.callback;

public interface ISignInCallback {
    void loginSuccess();

    void loginFailed();
}
