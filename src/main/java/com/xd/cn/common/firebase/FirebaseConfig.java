/*
 * Keeps a per-user on/off flag for Firebase message push in the preference store named
 * firebase_config, reached through one instance that the holder class creates on first getInstance
 * call. A user with no flag of their own falls back to the older unsuffixed key, and to false when
 * that is unset too.
 */
package com.xd.cn.common.firebase;

import com.xd.cn.common.utils.SP;

public class FirebaseConfig {
    private static final String FIREBASE_CONFIG = "firebase_config";
    private static final String FIREBASE_MESSAGE_ENABLED = "firebase_message_enabled";
    SP mSp;

    private FirebaseConfig() {
        mSp = SP.getSP(FIREBASE_CONFIG);
    }


    private static class SingletonHolder {
        static FirebaseConfig INSTANCE = new FirebaseConfig();
    }

    public static FirebaseConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The key is the shared name plus an underscore and the id, so user 42 is stored under
     * firebase_message_enabled_42.
     */
    public void enableFirebaseMessage(String userId, boolean enableMessage) {
        mSp.putBoolean(FIREBASE_MESSAGE_ENABLED + "_" + userId, enableMessage);
    }


    //设置一个渐变特性, firebase_message_enabled历史版本默认是false的, 所以这里作为一个每个账号是否开启Firebase消息推送的默认值
    public boolean isFirebaseMessageEnabled(String userId) {
        //先确定上一次设定的历史值是什么
        boolean isEnablePreVersion = mSp.getBoolean(FIREBASE_MESSAGE_ENABLED, false);
        return mSp.getBoolean(FIREBASE_MESSAGE_ENABLED + "_" + userId, isEnablePreVersion);
    }


}
