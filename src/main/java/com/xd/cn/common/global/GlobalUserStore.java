/*
 * Single enum-backed account store that forwards token and user reads and writes to the
 * preference-backed implementation created in init. init must run first: each delegating method
 * calls checkInit, which throws IllegalArgumentException until then.
 */
package com.xd.cn.common.global;

import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.model.AccountPreferenceImpl;
import com.xd.cn.common.model.IAccountPreference;

public enum GlobalUserStore implements IAccountPreference {

    INSTANCE;

    private IAccountPreference mAccountPreference;

    /**
     * No guard against a second call, which replaces the delegate with a new instance.
     */
    public void init() {
        mAccountPreference = new AccountPreferenceImpl();
        initialized = true;
    }

    /**
     * Set to true only in init and never reset, so once initialized the store stays usable.
     */
    private boolean initialized = false;

    public boolean isInitialized() {
        return initialized;
    }

    private void checkInit() {
        if (!initialized) {
            throw new IllegalArgumentException("GlobalUserStore must be init!");
        }
    }

    @Override
    public void saveAccessToken(XDAccessToken accessToken) {
        checkInit();
        mAccountPreference.saveAccessToken(accessToken);
    }

    @Override
    public XDAccessToken getAccessToken() {
        checkInit();
        return mAccountPreference.getAccessToken();
    }

    @Override
    public void saveXDUser(XDUser xdUser) {
        checkInit();
        mAccountPreference.saveXDUser(xdUser);
    }

    @Override
    public XDUser getXDUser() {
        checkInit();
        return mAccountPreference.getXDUser();
    }

    @Override
    public void clearToken() {
        checkInit();
        mAccountPreference.clearToken();
    }

}
