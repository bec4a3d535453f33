/*
 * Generic callback delivering a typed result together with an error object.
 */
package com.xd.cn.common.callback;

import com.xd.cn.common.base.XDError;

public interface Callback<T> {
    void onCallback(T t, XDError error);
}
