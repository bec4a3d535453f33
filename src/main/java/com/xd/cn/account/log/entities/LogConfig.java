/*
 * Builds the fixed settings of a remote log channel, where only the topic is chosen by the caller.
 * Every other value is either a constant or is read from the SDK and the device at build time.
 * build must be given a context to get the per-app tags.
 */
package com.xd.cn.account.log.entities;

import android.content.Context;

import com.xd.cn.account.log.constants.CommonParam;
import com.xd.cn.common.net.rest.SkynetInitiator;
import com.xd.cn.common.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 远程日志的配置：topic 决定上传队列，tagsMap 作为每批日志的 __tags__ 上传，攒够 groupSize 条上传一次。
 */
public class LogConfig {
    /**
     * Used as groupSize for every config, since the builder offers no way to change it.
     */
    public static final int DEFAULT_GROUP_SIZE = 5;

    public final String topic;
    /**
     * No builder call sets a source, so it stays null and LogHandler leaves __source__ out.
     */
    public final String source = null;
    public final Map<String, String> tagsMap;
    public final int groupSize = DEFAULT_GROUP_SIZE;
    public final boolean enableUpload = true;
    public final int sdkVersionCode = SkynetInitiator.SDK_VERSION_CODE;
    public final String sdkVersionName = SkynetInitiator.SDK_VERSION_NAME;

    private LogConfig(String topic, Map<String, String> tagsMap) {
        this.topic = topic;
        this.tagsMap = tagsMap;
    }

    public static class Builder {
        /**
         * If withTopic is never called, the config is built with an empty topic.
         */
        private String topic = "";

        public Builder withTopic(String topic) {
            this.topic = topic;
            return this;
        }

        /**
         * context 可为 null，此时只带不依赖 context 的标签。
         */
        public LogConfig build(Context context) {
            // Each build fills a new map, so two configs never share or overwrite each other's
            // tags.
            Map<String, String> tags = new HashMap<>();
            tags.put(CommonParam.SDK_VERSION_NAME, SkynetInitiator.SDK_VERSION_NAME);
            tags.put(CommonParam.SDK_VERSION_CODE, String.valueOf(SkynetInitiator.SDK_VERSION_CODE));
            tags.put(CommonParam.PLATFORM, "Android");
            tags.put(CommonParam.OS_VERSION, DeviceUtils.getOSVersion());
            // Package and device facts need a context, so with null only the SDK and OS tags are
            // sent.
            if (context != null) {
                tags.put(CommonParam.GAME_ID, context.getPackageName());
                tags.put(CommonParam.GAME_VERSION_NAME, DeviceUtils.getPackageVersion(context));
                tags.put(CommonParam.GAME_VERSION_CODE, String.valueOf(DeviceUtils.getPackageVersionCode(context)));
                tags.put(CommonParam.DEVIE_ID, DeviceUtils.getAndroidId(context));
            }
            // The caller gets the map itself, not a copy.
            return new LogConfig(topic, tags);
        }
    }
}
