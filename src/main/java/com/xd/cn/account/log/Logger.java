/*
 * Hands out one cached Logger per topic and forwards its logInfo calls to a shared background
 * LogHandlerThread, which is started when the class loads. An entry is queued only when the
 * logger's config has enableUpload set.
 */
package com.xd.cn.account.log;

import android.text.TextUtils;

import com.xd.cn.account.log.entities.LogConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 日志统计类，按 topic 缓存实例
 */

public class Logger {

    private static Map<String, Logger> mTagCache = new ConcurrentHashMap<>();
    static LogHandlerThread sHandlerThread;

    static {
        sHandlerThread = new LogHandlerThread("TDSLog_Thread");
        sHandlerThread.start();
    }

    public static void init(LogConfig logConfig) {
        getLogger(logConfig);
    }

    public static Logger getLogger(LogConfig logConfig) {
        // An empty topic is rejected here, and a null topic fails here with a NullPointerException
        // before the later check is reached.
        if (logConfig.topic.isEmpty()) {
            throw new IllegalArgumentException("topic name empty");
        }

        String tag = "";
        if (!TextUtils.isEmpty(logConfig.topic)) {
            tag += logConfig.topic;
        }
        // A topic that is already cached returns the existing Logger along with its first config;
        // the config passed in is ignored.
        if (mTagCache.containsKey(tag)) {
            return mTagCache.get(tag);
        }
        Logger logger = new Logger(tag);
        logger.logConfig = logConfig;
        mTagCache.put(logConfig.topic, logger);
        return logger;
    }

    public static Logger get(String sdkName) {
        LogConfig logConfig = new LogConfig.Builder().withTopic(sdkName).build(null);
        return getLogger(logConfig);
    }


    private LogConfig logConfig;
    private String tag;


    private Logger(String tag) {
        this.tag = "TDS-" + tag;
    }

    /**
     * 允许上传时，将统计信息加入上传队列
     */
    public void logInfo(String customTag, String message) {
        // With uploads disabled the entry is discarded.
        if (logConfig.enableUpload) {
            sHandlerThread.write(logConfig, message, customTag);
        }
    }

}
