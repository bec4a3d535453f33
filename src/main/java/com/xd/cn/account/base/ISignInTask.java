/*
 * login starts a sign-in, onActivityResult forwards activity results, and release drops
 * references.
 */
package com.xd.cn.account.base;

import android.content.Intent;

public interface ISignInTask {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void release();

    void login();
}
