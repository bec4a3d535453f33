/*
 * Reports sign-in events: start, success with a token, failure with an error, or cancel, each
 * naming the entry type.
 */
package com.xd.cn.account.callback;

import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;

public interface AuthorizationCallback {
    void signInStart();

    void signInSuccess(LoginEntryType loginEntryType, SignInToken signInToken);

    void signInFailed(LoginEntryType loginEntryType, String error);

    void signInCancel(LoginEntryType loginEntryType);
}
