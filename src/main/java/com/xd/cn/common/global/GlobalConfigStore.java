package com.xd.cn.common.global;

import com.xd.cn.common.config.ServerConfig;

/**
 * Holds the server config fetched at init; getServerConfig is null until XDCore stores it.
 */
public enum GlobalConfigStore {

    INSTANCE;

    /**
     * Volatile, so a config stored on one thread is seen at once by readers on other threads.
     */
    private volatile ServerConfig mServerConfig;

    public ServerConfig getServerConfig() {
        return mServerConfig;
    }

    public void setServerConfig(ServerConfig serverConfig) {
        mServerConfig = serverConfig;
    }
}
