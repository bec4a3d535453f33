/*
 * Maps a login entry type to its sign-in task. GUEST builds GuestSignInImpl from the callback
 * alone, and TAP_TAP builds TapTapSignInImpl from the fragment and the callback.
 */
package com.xd.cn.account.base;

import android.app.Fragment;

import com.xd.cn.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.impl.GuestSignInImpl;
import com.xd.cn.account.impl.TapTapSignInImpl;

public class SignInFactory {
    public static ISignInTask create(Fragment fragment, LoginEntryType loginEntryType, AuthorizationSaveThirdTokenStub callback) {
        ISignInTask signInTask = null;
        if (loginEntryType == LoginEntryType.GUEST) {
            signInTask = new GuestSignInImpl(callback);
        } else if (loginEntryType == LoginEntryType.TAP_TAP) {
            signInTask = new TapTapSignInImpl(fragment, callback);
        }
        // Any other type, including null, leaves the task null and throws
        // IllegalArgumentException, so callers must pass one of the two supported types.
        if (signInTask == null) {
            throw new IllegalArgumentException();
        } else {
            return signInTask;
        }
    }
}
