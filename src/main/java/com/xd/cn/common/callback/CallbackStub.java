package com.xd.cn.common.callback;

/**
 * 回调时stub
 */

public abstract class CallbackStub<T> implements Callback<T> {

    /**
     * 开始时调用
     * */
    public void onStart() {

    }
}
