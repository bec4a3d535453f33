/*
 * Error handler that logs the code and message of XDError instances at debug level and ignores
 * every other throwable.
 */
package com.xd.cn.common.net.error;

import android.util.Log;

import com.taptap.skynet.error.ErrorHandler;
import com.xd.cn.common.base.XDError;

public class ErrorHandlerImpl implements ErrorHandler {

    @Override
    public void error(Throwable throwable) {

        if (throwable instanceof XDError) {
            Log.d("TDSLogger", "code:" + ((XDError) throwable).getCode() + " message:" + ((XDError) throwable).getMessage());
        }

    }
}
