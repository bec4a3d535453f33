/*
 * JSON keys for upload bodies: LogHandler puts the double-underscore keys on the batch object, and
 * message, logTag, logType and the SDK version keys on each entry.
 */
package com.xd.cn.account.log.constants;

public class CommonParam {
    public static final String TOPIC = "__topic__";
    public static final String SOURCE = "__source__";
    public static final String TAGS = "__tags__";
    public static final String LOGS = "__logs__";
    public static final String MESSAGE = "message";
    public static final String LOG_TAG = "logTag";
    public static final String LOGTYPE = "logType";

    /**
     * Further field-name keys for game, device and platform attributes.
     */
    public static final String GAME_ID = "GAME_ID";
    public static final String SDK_VERSION_NAME = "SDK_VERSION_NAME";
    public static final String SDK_VERSION_CODE = "SDK_VERSION_CODE";
    public static final String GAME_VERSION_NAME = "GAME_VERSION_NAME";
    public static final String GAME_VERSION_CODE = "GAME_VERSION_CODE";
    public static final String LANG = "LANG";
    public static final String OS_VERSION = "OS_VERSION";
    public static final String PLATFORM = "PLATFORM";
    public static final String DEVIE_ID = "DEVIE_ID";

}
