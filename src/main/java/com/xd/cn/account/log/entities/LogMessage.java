/*
 * Holds one queued entry: its text, an optional tag, and the config whose topic chooses its batch
 * and whose fields fill the upload body.
 */
package com.xd.cn.account.log.entities;

public class LogMessage {


    public final String message;

    public final String customTag;

    public final LogConfig logConfig;

    public LogMessage(LogConfig logConfig, String message, String customTag) {
        this.logConfig = logConfig;
        this.message = message;
        this.customTag = customTag;
    }

    /**
     * Readable form that includes the config's own string form.
     */
    @Override
    public String toString() {
        return "LogMessage{" +
                "logConfig=" + logConfig +
                ", message='" + message + '\'' +
                ", customTag='" + customTag + '\'' +
                '}';
    }
}
