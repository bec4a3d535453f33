/*
 * Listener invoked with a numeric status code and a message whenever the user's status changes.
 */
package com.xd.cn.common.callback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用户状态变化回调
 */
public interface XDUserStatusChangeCallback {

    void userStatusChange(int code, String message);

    @Retention(RetentionPolicy.SOURCE)
    @interface UserStatus {
    }

}
