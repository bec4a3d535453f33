/*
 * Guest sign-in that needs no UI. login synchronously reports success with a GUEST token built
 * from the UID that GUIDHelper returns and an empty third value.
 */
package com.xd.cn.account.impl;

import android.content.Intent;

import com.xd.cn.account.base.ISignInTask;
import com.xd.cn.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.common.utils.GUIDHelper;

public class GuestSignInImpl implements ISignInTask {
    private AuthorizationSaveThirdTokenStub mCallback;
    public GuestSignInImpl(AuthorizationSaveThirdTokenStub callback) {
        this.mCallback = callback;
    }

    @Override
    public void login() {
        mCallback.signInSuccess(LoginEntryType.GUEST, new SignInToken(
                LoginEntryType.GUEST.getType(), GUIDHelper.INSTANCE.getUID(),""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {
        // Drops the callback reference held by this task.
        mCallback = null;
    }
}
