/*
 * Contract for saving and loading the access token and the user, plus a clear operation for stored
 * account data.
 */
package com.xd.cn.common.model;

import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;

/**
 * 保存用户信息
 */
public interface IAccountPreference {


    void clearToken();

    void saveAccessToken(XDAccessToken accessToken);

    XDAccessToken getAccessToken();

    void saveXDUser(XDUser xdUser);

    XDUser getXDUser();
}
