// Stand-in for the vendor SDK's init configuration (outside library not served by any registry).
package com.tds.common.entities;

import android.content.Context;

/** What the SDK is initialised with. */
public class TapConfig {

    public Context context;
    public String clientId;
    public String clientToken;
    public String serverUrl;
    public int regionType;
    public TapDBConfig tapDBConfig;

    public static class Builder {
        private final TapConfig config = new TapConfig();

        public Builder withAppContext(Context context) {
            config.context = context;
            return this;
        }

        public Builder withClientId(String clientId) {
            config.clientId = clientId;
            return this;
        }

        public Builder withClientToken(String clientToken) {
            config.clientToken = clientToken;
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            config.serverUrl = serverUrl;
            return this;
        }

        public Builder withRegionType(int regionType) {
            config.regionType = regionType;
            return this;
        }

        public Builder withTapDBConfig(TapDBConfig tapDBConfig) {
            config.tapDBConfig = tapDBConfig;
            return this;
        }

        public TapConfig build() {
            return config;
        }
    }
}
