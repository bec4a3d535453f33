/*
 * Collects client and device descriptors through a fluent Builder into an immutable
 * ArgumentsLoader, then flattens them into a map of short string keys with convertToHeadMap.
 * Builder fields start as empty strings or -1, and the constructor copies them one-to-one into
 * final fields. convertToHeadMap drops every value that is still empty, null or -1, so only what
 * the caller set reaches the map. The timestamp callback, when present, is queried again on each
 * conversion.
 */
package com.xd.cn.common.net.client;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ArgumentsLoader {
    /**
     * Optional source of the time entry; when null, convertToHeadMap emits no time key at all.
     */
    public final ArgumentsMethod argumentsMethod;

    public final String clientId;
    public final String channel;
    public final String sdkVersion;
    /**
     * Receives the Builder's appVersionNum; -1 is the unset sentinel and is never emitted.
     */
    public final int appVersionCode;
    public final String appVersionName;
    public final String location;
    public final String language;
    public final String did;
    public final String androidId;
    public final String resolution;
    public final String cpu;
    public final String memory;
    public final String platform;
    public final String osVersion;
    public final String brand;
    public final String model;
    public final String packageName;
    public final String packageSignature;
    public final String region;


    /**
     * Supplies the raw timestamp that convertToHeadMap divides by 1000 with integer truncation
     * before adding it to the map.
     */
    public interface ArgumentsMethod {
        long getTimestamp();
    }

    /**
     * Each setter assigns one field and returns this, so calls chain in any order and a repeated
     * setter overwrites the earlier value. Nothing is validated, and build may be called more than
     * once, each time producing a new loader from the current values.
     */
    public static final class Builder {
        private ArgumentsMethod argumentsMethod = null;

        /**
         * Defaults are empty strings so that unset fields are filtered out by TextUtils.isEmpty
         * rather than sent blank.
         */
        private String clientId = "";
        private String channel = "";
        private String sdkVersion = "";
        /**
         * -1 marks the value as not set; convertToHeadMap skips appVerCode while it stays -1, so a
         * real version code of -1 is never sent.
         */
        private int appVersionNum = -1;
        private String appVersionName = "";
        private String location = "";
        private String language = "";
        private String did = "";
        private String androidId = "";
        private String resolution = "";
        private String cpu = "";
        private String memory = "";
        private String platform = "";
        private String osVersion = "";
        private String brand = "";
        private String model = "";
        private String packageName = "";
        private String packageSignature = "";
        private String region = "";

        /**
         * Passing null is accepted and simply suppresses the time entry.
         */
        public ArgumentsLoader.Builder argumentsMethod(ArgumentsMethod argumentsMethod) {
            this.argumentsMethod = argumentsMethod;
            return this;
        }

        public ArgumentsLoader.Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public ArgumentsLoader.Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public ArgumentsLoader.Builder sdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public ArgumentsLoader.Builder appVersionNum(int appVersionNum) {
            this.appVersionNum = appVersionNum;
            return this;
        }

        public ArgumentsLoader.Builder appVersionName(String versionName) {
            this.appVersionName = versionName;
            return this;
        }

        public ArgumentsLoader.Builder location(String location) {
            this.location = location;
            return this;
        }

        public ArgumentsLoader.Builder language(String language) {
            this.language = language;
            return this;
        }

        public ArgumentsLoader.Builder did(String did) {
            this.did = did;
            return this;
        }

        public ArgumentsLoader.Builder androidId(String androidId) {
            this.androidId = androidId;
            return this;
        }

        public ArgumentsLoader.Builder resolution(String resolution) {
            this.resolution = resolution;
            return this;
        }

        public ArgumentsLoader.Builder cpu(String cpu) {
            this.cpu = cpu;
            return this;
        }

        public ArgumentsLoader.Builder memory(String memory) {
            this.memory = memory;
            return this;
        }

        public ArgumentsLoader.Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public ArgumentsLoader.Builder osVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public ArgumentsLoader.Builder brand(String brand) {
            this.brand = brand;
            return this;
        }

        public ArgumentsLoader.Builder model(String model) {
            this.model = model;
            return this;
        }

        public ArgumentsLoader.Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public ArgumentsLoader.Builder packageSignature(String packageSignature) {
            this.packageSignature = packageSignature;
            return this;
        }

        public ArgumentsLoader.Builder region(String region) {
            this.region = region;
            return this;
        }

        /**
         * Snapshots the current builder values; later setter calls do not change a loader that was
         * already built.
         */
        public ArgumentsLoader build() {
            return new ArgumentsLoader(this);
        }
    }

    /**
     * Builds a fresh HashMap on every call and adds one entry per field that holds a value, under
     * abbreviated keys such as chn for channel, anid for androidId and mod for model. The returned
     * map is not shared with this object, so callers may modify it.
     */
    public Map<String, String> convertToHeadMap() {
        final Map<String, String> headMap = new HashMap<>();

        if (argumentsMethod != null) {
            // Integer division truncates: a timestamp of 1234567 becomes "1234". Because the
            // callback runs here, the value reflects the moment of this call.
            headMap.put("time", String.valueOf(argumentsMethod.getTimestamp() / 1000));
        }

        // TextUtils.isEmpty treats null the same as "", so a setter called with null also leaves
        // the key out.
        if (!TextUtils.isEmpty(clientId)) {
            headMap.put("clientId", clientId);
        }
        if (!TextUtils.isEmpty(channel)) {
            headMap.put("chn", channel);
        }
        if (!TextUtils.isEmpty(sdkVersion)) {
            headMap.put("sdkVer", sdkVersion);
        }
        // Compared with the sentinel instead of isEmpty because this field is an int; 0 or any
        // other value is sent, e.g. 42 becomes "42".
        if (appVersionCode != -1) {
            headMap.put("appVerCode", String.valueOf(appVersionCode));
        }
        if (!TextUtils.isEmpty(appVersionName)) {
            headMap.put("appVer", appVersionName);
        }
        if (!TextUtils.isEmpty(location)) {
            headMap.put("loc", location);
        }
        if (!TextUtils.isEmpty(language)) {
            headMap.put("lang", language);
        }
        if (!TextUtils.isEmpty(did)) {
            headMap.put("did", did);
        }
        if (!TextUtils.isEmpty(androidId)) {
            headMap.put("anid", androidId);
        }
        if (!TextUtils.isEmpty(resolution)) {
            headMap.put("res", resolution);
        }
        if (!TextUtils.isEmpty(cpu)) {
            headMap.put("cpu", cpu);
        }
        if (!TextUtils.isEmpty(memory)) {
            headMap.put("mem", memory);
        }
        if (!TextUtils.isEmpty(platform)) {
            headMap.put("pt", platform);
        }
        if (!TextUtils.isEmpty(osVersion)) {
            headMap.put("os", osVersion);
        }
        if (!TextUtils.isEmpty(brand)) {
            headMap.put("brand", brand);
        }
        if (!TextUtils.isEmpty(model)) {
            headMap.put("mod", model);
        }

        if (!TextUtils.isEmpty(packageName)) {
            headMap.put("pkgName", packageName);
        }
        if (!TextUtils.isEmpty(packageSignature)) {
            headMap.put("pkgSignature", packageSignature);
        }

        if (!TextUtils.isEmpty(region)) {
            headMap.put("region", region);
        }

        return headMap;
    }

    /**
     * Copies every builder field one-to-one; appVersionNum is stored as appVersionCode.
     */
    public ArgumentsLoader(ArgumentsLoader.Builder builder) {
        this.argumentsMethod = builder.argumentsMethod;
        this.clientId = builder.clientId;
        this.channel = builder.channel;
        this.sdkVersion = builder.sdkVersion;
        this.appVersionCode = builder.appVersionNum;
        this.appVersionName = builder.appVersionName;
        this.location = builder.location;

        this.language = builder.language;
        this.did = builder.did;
        this.androidId = builder.androidId;
        this.resolution = builder.resolution;

        this.cpu = builder.cpu;
        this.memory = builder.memory;
        this.platform = builder.platform;
        this.osVersion = builder.osVersion;
        this.brand = builder.brand;

        this.model = builder.model;

        this.packageName = builder.packageName;
        this.packageSignature = builder.packageSignature;
        this.region = builder.region;
    }
}
