/*
 * Callback base that keeps the shared authorization component's token store in step with the
 * sign-in outcome: success saves the token for the entry type, and failure or cancel clears it.
 * signInStart stays abstract, and overrides must call super to keep this behaviour.
 */
package com.xd.cn.account.callback;

import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.impl.TDSXDGAuthorizationComponent;

public abstract class AuthorizationSaveThirdTokenStub implements AuthorizationCallback {
    @Override
    public void signInSuccess(LoginEntryType loginEntryType, SignInToken signInToken) {
        TDSXDGAuthorizationComponent.INSTANCE.saveToken(loginEntryType, signInToken);
    }

    @Override
    public void signInFailed(LoginEntryType loginEntryType, String error) {
        TDSXDGAuthorizationComponent.INSTANCE.clearToken(loginEntryType);
    }

    @Override
    public void signInCancel(LoginEntryType loginEntryType) {
        TDSXDGAuthorizationComponent.INSTANCE.clearToken(loginEntryType);
    }
}
