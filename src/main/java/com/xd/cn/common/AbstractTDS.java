/*
 * Declares the SDK's top-level operations: callback registration, initialization and its status,
 * game enter/leave and milestone events, user/role/event tracking, reporting and the
 * anti-addiction age range. It hands out one shared XDCore as the implementation.
 */
package com.xd.cn.common;

import android.app.Activity;

import com.xd.cn.common.base.XDCallback;
import com.xd.cn.common.config.XDConfig;

import java.util.Map;

abstract class AbstractTDS {

    /**
     * 注册回调
     */
    public abstract void setCallback(XDCallback callback);

    public abstract void init(Activity activity, XDConfig config);

    /**
     * 是否已经初始化完成
     *
     * @return true:完成 false:没有完成
     */
    public abstract boolean isInitialized();


    public abstract void enterGame();

    public abstract void leaveGame();

    public abstract void eventCompletedTutorial();

    public abstract void eventCreateRole();

    public abstract void trackAchievement();

    public abstract void trackUser(String userId);

    public abstract void trackEvent(String eventName);

    public abstract void trackRole(String roleId, String roleName, String serverId, int level);

    public abstract void trackEvent(String eventName, Map<String, Object> eventsMap);

    public abstract void report(String serverId, String roleId, String roleName, String userId);

    public abstract int getAntiAddictionAgeRange();


    /**
     * Holder is initialized on the first call, which creates the single XDCore. The JVM's class
     * initialization runs it once even across threads, and every later call returns that same
     * object.
     */
    public static AbstractTDS instance() {
        return Holder.sInstance;
    }

    static class Holder {
        private static final AbstractTDS sInstance = new XDCore();
    }
}
