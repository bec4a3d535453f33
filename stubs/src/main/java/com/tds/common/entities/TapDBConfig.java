// Stand-in for the vendor SDK's TapDB configuration (outside library not served by any registry).
package com.tds.common.entities;

/** Analytics settings handed to the SDK with TapConfig. */
public class TapDBConfig {

    private boolean enable;
    private String channel;
    private String gameVersion;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public String getGameVersion() {
        return gameVersion;
    }
}
