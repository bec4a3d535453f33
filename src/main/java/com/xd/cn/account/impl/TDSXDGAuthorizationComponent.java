/*
 * Enum singleton that creates AuthorizationTask instances bound to an Activity or Fragment. It
 * forwards token storage calls to an AuthorizationPreferenceImpl built by init. Token methods rely
 * on init having run, since mPreference is null until then; the with methods do not use it.
 */
package com.xd.cn.account.impl;

import android.app.Activity;
import android.app.Fragment;

import com.xd.cn.account.base.AuthorizationTask;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.model.AuthorizationPreferenceImpl;
import com.xd.cn.account.model.IAuthorizationPreference;

public enum TDSXDGAuthorizationComponent implements IAuthorizationPreference {
    INSTANCE;
    private IAuthorizationPreference mPreference;
    public void init() {
        mPreference = new AuthorizationPreferenceImpl();
    }

    /**
     * A new task is created on each call, so tasks share no state through this enum.
     */
    public AuthorizationTask with(Activity activity) {
        return new AuthorizationTask(activity);
    }
    public AuthorizationTask with(Fragment fragment) {
        return new AuthorizationTask(fragment);
    }
    @Override
    public void saveToken(LoginEntryType loginEntryType, SignInToken signInToken) {
        mPreference.saveToken(loginEntryType, signInToken);
    }

    @Override
    public SignInToken getToken(int type) {
        return mPreference.getToken(type);
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        return mPreference.getCurrentThirdToken();
    }

    @Override
    public void clearToken(LoginEntryType loginEntryType) {
        mPreference.clearToken(loginEntryType);
    }

    @Override
    public void clearCurrentThirdToken() {
        mPreference.clearCurrentThirdToken();
    }
    @Override
    public void clearToken() {
        mPreference.clearToken();
    }
}
