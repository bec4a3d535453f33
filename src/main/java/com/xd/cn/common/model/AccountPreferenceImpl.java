/*
 * Stores the access token and the user as Gson JSON strings under separate keys in the
 * TDS_ACCOUNT_PREFERENCE store and parses them back on each read.
 */
package com.xd.cn.common.model;

import com.google.gson.Gson;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.utils.SP;

public class AccountPreferenceImpl implements IAccountPreference {
    private static final String TDS_ACCOUNT_PREFERENCE = "TDS_ACCOUNT_PREFERENCE";
    private SP mAccountPreference = SP.getSP(TDS_ACCOUNT_PREFERENCE);
    private static final String TDS_USER = "TDS_USER";
    private static final String ACCESS_TOKEN = "TDS_ACCESS_TOKEN";


    @Override
    public void clearToken() {
        // Clears the whole store, so the saved user goes along with the token.
        mAccountPreference.clear();
    }


    @Override
    public void saveAccessToken(XDAccessToken accessToken) {
        mAccountPreference.putString(ACCESS_TOKEN, new Gson().toJson(accessToken));
    }

    @Override
    public XDAccessToken getAccessToken() {
        String accessToken = mAccountPreference.getString(
                ACCESS_TOKEN, null);
        // With nothing saved, getString yields the null default and Gson returns null for null
        // input, so callers get null before any save or after clearToken.
        return new Gson().fromJson(accessToken, XDAccessToken.class);
    }

    @Override
    public void saveXDUser(XDUser xdUser) {
        mAccountPreference.putString(TDS_USER, new Gson().toJson(xdUser));
    }

    @Override
    public XDUser getXDUser() {
        String xdUserStr = mAccountPreference.getString(TDS_USER, null);
        // Same null result as for the token when no user has been saved.
        return new Gson().fromJson(xdUserStr, XDUser.class);
    }
}
