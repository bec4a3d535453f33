/*
 * Base for sign-in tasks that keeps the hosting fragment and the callback. Its login only reports
 * the start to the callback, and handling activity results is left to subclasses.
 */
package com.xd.cn.account.base;

import android.app.Fragment;

import com.xd.cn.account.callback.AuthorizationCallback;

public abstract class AbstractSignInTask implements ISignInTask {
    protected AuthorizationCallback mCallback;
    protected Fragment mFragment;

    public AbstractSignInTask(Fragment fragment, AuthorizationCallback callback) {
        this.mFragment = fragment;
        this.mCallback = callback;
    }

    @Override
    public void release() {
        // Call release only after login, because login uses mCallback and release sets it to null.
        mCallback = null;
        mFragment = null;
    }

    @Override
    public void login() {
        mCallback.signInStart();
    }
}
