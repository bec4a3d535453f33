/*
 * Persists third-party sign-in tokens as JSON in the SP store named by AUTHORIZATION_PREFERENCE,
 * with one entry per login type, and remembers which type was saved last. getCurrentThirdToken and
 * clearCurrentThirdToken find their entry through that stored current type, so they find nothing
 * until saveToken has run.
 */
package com.xd.cn.account.model;

import com.google.gson.Gson;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.common.utils.SP;

/**
 * 持久化授权相关字段到本地
 */
public class AuthorizationPreferenceImpl implements IAuthorizationPreference {

    protected static final String AUTHORIZATION_PREFERENCE = "TDS_AUTHORIZATION_PREFERENCE";
    protected static final String CURRENT_SIGN_TYPE = "CURRENT_SIGN_TYPE";
    protected static final String CURRENT_SIGN_TYPE_VALUE = "CURRENT_SIGN_TYPE_VALUE";

    protected SP mAuthorizationPreference = SP.getSP(AUTHORIZATION_PREFERENCE);

    /**
     * Keys join the runtime class's simple name and the type: type 3 here gives
     * "AuthorizationPreferenceImpl3", and a subclass gets its own keys in the same store.
     */
    protected String flatMapTypeToKey(int type) {
        return getClass().getSimpleName() + type;
    }


    @Override
    public void saveToken(LoginEntryType loginEntryType, SignInToken token) {
        int type = loginEntryType.getType();
        // Each save overwrites the current type, so the last saved login type wins.
        mAuthorizationPreference.putInt(CURRENT_SIGN_TYPE, type);
        mAuthorizationPreference.putString(CURRENT_SIGN_TYPE_VALUE, new Gson().toJson(token));

        mAuthorizationPreference.putString(flatMapTypeToKey(type), new Gson().toJson(token));
    }

    @Override
    public SignInToken getToken(int type) {
        // A missing entry gives a null string, and Gson returns null for null input, so an unsaved
        // type yields a null token.
        String json = mAuthorizationPreference.getString(flatMapTypeToKey(type), null);
        return new Gson().fromJson(json, SignInToken.class);
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        // With nothing saved the type defaults to -1, so the lookup uses the key ending in -1,
        // which saveToken writes only if a login type reports -1.
        int type = mAuthorizationPreference.getInt(CURRENT_SIGN_TYPE, -1);
        return getToken(type);
    }

    @Override
    public void clearToken(LoginEntryType type) {
        // Only the per-type entry is removed; CURRENT_SIGN_TYPE keeps its value even when this was
        // the current type.
        mAuthorizationPreference.remove(flatMapTypeToKey(type.getType()));
    }

    @Override
    public void clearCurrentThirdToken() {
        mAuthorizationPreference.remove(flatMapTypeToKey(mAuthorizationPreference.getInt(CURRENT_SIGN_TYPE, -1)));
    }

    @Override
    public void clearToken() {
        // Removes every key in this store, the current type included.
        mAuthorizationPreference.clear();
    }

}
