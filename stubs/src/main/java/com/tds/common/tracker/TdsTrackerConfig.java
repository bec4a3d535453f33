// Stand-in for the vendor SDK's tracker configuration (outside library not served by any registry).
package com.tds.common.tracker;

import android.content.Context;

/** Where a tracker of one type would send its log records. */
public class TdsTrackerConfig {

    final int trackerType;
    final String accessKeyId;
    final String endPoint;
    final String projectName;
    final String logStore;
    final int sdkVersion;
    final String sdkVersionName;

    private TdsTrackerConfig(Builder b) {
        this.trackerType = b.trackerType;
        this.accessKeyId = b.accessKeyId;
        this.endPoint = b.endPoint;
        this.projectName = b.projectName;
        this.logStore = b.logStore;
        this.sdkVersion = b.sdkVersion;
        this.sdkVersionName = b.sdkVersionName;
    }

    @Override
    public String toString() {
        return "type=" + trackerType + " endPoint=" + endPoint + " project=" + projectName
                + " logStore=" + logStore + " accessKeyId=" + accessKeyId
                + " sdk=" + sdkVersionName + "(" + sdkVersion + ")";
    }

    public static class Builder {
        private int trackerType;
        private String accessKeyId;
        private String accessKeySecret;
        private String endPoint;
        private String projectName;
        private String logStore;
        private int sdkVersion;
        private String sdkVersionName;

        public Builder withTrackerType(int trackerType) {
            this.trackerType = trackerType;
            return this;
        }

        public Builder withAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
            return this;
        }

        public Builder withAccessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
            return this;
        }

        public Builder withEndPoint(String endPoint) {
            this.endPoint = endPoint;
            return this;
        }

        public Builder withProjectName(String projectName) {
            this.projectName = projectName;
            return this;
        }

        public Builder withLogStore(String logStore) {
            this.logStore = logStore;
            return this;
        }

        public Builder withSdkVersion(int sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder withSdkVersionName(String sdkVersionName) {
            this.sdkVersionName = sdkVersionName;
            return this;
        }

        public TdsTrackerConfig build(Context context) {
            return new TdsTrackerConfig(this);
        }
    }
}
