/*
 * Adapts a reactive subscription to a single Callback. Each emitted value is passed with a null
 * error, and any failure is passed as an XDError with a null value. onStart also notifies the
 * callback when it is a CallbackStub, and completion is ignored.
 */
package com.xd.cn.common.base;

import com.taptap.reactor.Subscriber;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.utils.TDSLogger;

/**
 * 基础 Subscriber。
 * 为统一解决开发者 Subscriber 返回 code、message 信息。
 * 在 onError 中回调 error 信息给开发者
 */
public class AbstractSubscriber<T> extends Subscriber<T> {

  private static final int COMMON_ERROR = 1028;
  private Callback<T> mCallback;

  public AbstractSubscriber(Callback<T> callback) {
    this.mCallback = callback;
  }

  @Override public void onStart() {
    super.onStart();
    if (mCallback instanceof CallbackStub) {
      ((CallbackStub) mCallback).onStart();
    }
  }

  @Override public void onCompleted() {
  }

  @Override public void onError(Throwable e) {
    TDSLogger.e(e.getMessage());
    if (e instanceof XDError) {
      XDError error = (XDError) e;
      mCallback.onCallback(null, error);
    } else {
      // Failures that are not XDError are wrapped with the generic code 1028 and the throwable's
      // own message.
      mCallback.onCallback(null, new XDError(COMMON_ERROR, e.getMessage()));
    }
  }

  @Override public void onNext(T t) {
    mCallback.onCallback(t, null);
  }
}
