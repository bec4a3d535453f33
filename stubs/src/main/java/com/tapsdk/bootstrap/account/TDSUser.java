// Stand-in for the vendor SDK's signed-in user (outside service/library not served by any registry).
package com.tapsdk.bootstrap.account;

import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;

public class TDSUser {
    private static final String TAG = "TDSUser";
    private static TDSUser currentUser;

    private final String sessionToken;

    private TDSUser(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /** Null when nobody is signed in. */
    public static TDSUser getCurrentUser() {
        return currentUser;
    }

    public boolean isAuthenticated() {
        return !TextUtils.isEmpty(sessionToken);
    }

    public static void logOut() {
        currentUser = null;
        Log.i(TAG, "logOut");
    }

    public static void changeCurrentUser(TDSUser user, boolean save) {
        currentUser = user;
        Log.i(TAG, "changeCurrentUser save=" + save);
    }

    /** Emits a user holding the session token on subscription; an empty token fails. */
    public static Observable<TDSUser> becomeWithSessionTokenInBackground(String sessionToken) {
        if (TextUtils.isEmpty(sessionToken)) {
            return Observable.error(new IllegalArgumentException("session token 不能为空"));
        }
        return Observable.just(new TDSUser(sessionToken));
    }
}
