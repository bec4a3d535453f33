package com.xd.cn.account.model;

import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;

/**
 * Stores third-party sign-in tokens keyed by login entry type, plus a record of the most recent
 * type used.
 */
public interface IAuthorizationPreference {

    /**
     * 实体类存储入中控{@link SP}
     *
     * @param loginEntryType {@link LoginEntryType}
     * @param token          {@link SignInToken}
     */
    void saveToken(LoginEntryType loginEntryType, SignInToken token);

    /**
     * 根据类型获取key，易于管理，默认Class名称+Type
     *
     * @param type int
     * @return {@link SignInToken}
     */
    SignInToken getToken(int type);

    /**
     * Returns the token of the type saved last by saveToken, or null if none is stored.
     */
    SignInToken getCurrentThirdToken();

    /**
     * 清除指定的Token
     *
     * @param type {@link LoginEntryType}
     */
    void clearToken(LoginEntryType type);

    /**
     * Removes the token of the most recently saved type only.
     */
    void clearCurrentThirdToken();

    /**
     * Removes every stored authorization value.
     */
    void clearToken();
}
