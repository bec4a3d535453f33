/*
 * Declares a start hook and a destroy hook as a lifecycle pair.
 */
package com.xd.cn.account.base;

public interface ISignInLifecycle {
    void start();

    void destroy();
}
