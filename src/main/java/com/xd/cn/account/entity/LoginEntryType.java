/*
 * Maps each login entry to the integer stored with tokens and users, and to the name used in
 * server config.
 */
package com.xd.cn.account.entity;

/**
 * 登录方式。type 是 SignInToken、UnbindTypeBean 和 XDUser.loginType 携带的整数，name 是服务端配置里的登录入口名
 * （比较时忽略大小写）。DEFAULT 表示沿用上次登录。
 */
public enum LoginEntryType {
    /**
     * -1 lies below every real entry's type, so it never collides with a stored login type.
     */
    DEFAULT(-1, "Default"),
    GUEST(0, "Guest"),
    APPLE(1, "Apple"),
    TAP_TAP(2, "TapTap");

    private final int type;
    private final String name;

    LoginEntryType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
