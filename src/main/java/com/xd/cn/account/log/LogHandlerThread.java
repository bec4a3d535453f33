/*
 * Runs a low-priority looper thread and forwards writes to the LogHandler that is created on that
 * thread once its looper is ready.
 */
package com.xd.cn.account.log;

import android.os.HandlerThread;

import com.xd.cn.account.log.entities.LogConfig;

public class LogHandlerThread extends HandlerThread {
    /**
     * Assigned on the looper thread and volatile, so writer threads see it once it is set.
     */
    private volatile LogHandler sHandler;

    public LogHandlerThread(String name) {
        super(name, MIN_PRIORITY);
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        sHandler = new LogHandler(getLooper());
    }

    void write(LogConfig logConfig, String message, String customTag) {
        // Writes made before the looper is prepared are dropped.
        if (sHandler == null) {
            return;
        }
        sHandler.sendLogMessage(logConfig, message, customTag);
    }
}
