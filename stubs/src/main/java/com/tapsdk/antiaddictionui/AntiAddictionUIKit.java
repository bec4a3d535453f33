// Stand-in for the vendor anti-addiction (real-name) kit (outside service/library not served by any registry).
// Where the real service shows its own screen, startup shows a small AlertDialog listing the outcomes;
// the chosen one's code goes to the callback.
package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;

import java.util.HashMap;
import java.util.Map;

public class AntiAddictionUIKit {
    private static final String TAG = "AntiAddiction";

    /** Outcomes in dialog order: label, code, age limit afterwards (null: unchanged). */
    private static final String[] LABELS = {
            "已实名：成年", "已实名：未成年", "游戏时长已用完", "退出游戏", "未实名", "切换账号"};
    private static final int[] CODES = {500, 500, 1030, 1000, 9002, 1001};
    private static final Integer[] AGE_LIMITS = {18, 8, null, null, -1, -1};

    private static AntiAddictionUICallback callback;
    private static int ageLimit = -1;

    public static void init(Activity activity, String id, AntiAddictionFunctionConfig functionConfig,
                            AntiAddictionUICallback uiCallback) {
        callback = uiCallback;
        Log.i(TAG, "init clientId=" + id + " onLineTimeLimit=" + functionConfig.onLineTimeLimit
                + " paymentLimit=" + functionConfig.paymentLimit);
    }

    public static void startup(final Activity activity, final boolean isTapUser, final String userId, String tapToken) {
        Log.i(TAG, "startup userId=" + userId + " isTapUser=" + isTapUser + " tapToken=" + tapToken);
        if (callback == null) {
            Log.w(TAG, "startup before init");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("实名认证")
                        .setCancelable(false)
                        .setItems(LABELS, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                choose(which, userId);
                            }
                        })
                        .show();
            }
        });
    }

    private static void choose(int which, String userId) {
        if (AGE_LIMITS[which] != null) {
            ageLimit = AGE_LIMITS[which];
        }
        Log.i(TAG, "startup result " + LABELS[which] + " code=" + CODES[which] + " ageLimit=" + ageLimit);
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("userId", userId);
        callback.onCallback(CODES[which], extra);
    }

    /**
     * Only logs here, whereas the real kit's enterGame starts counting play time.
     */
    public static void enterGame() {
        Log.i(TAG, "enterGame");
    }

    public static void leaveGame() {
        Log.i(TAG, "leaveGame");
    }

    /** -1 until a startup ends verified, then that outcome's age limit. */
    public static int currentUserAgeLimit() {
        return ageLimit;
    }
}
