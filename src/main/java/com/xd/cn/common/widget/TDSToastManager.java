/*
 * Keeps a single process-wide loading dialog and shows short toasts. Every public call goes
 * through runOnMain, so loadingDialog, loadingActivity and the timeout runnable are only touched
 * on the main thread. showLoading reuses the dialog while it is still showing for the same
 * activity, and otherwise replaces it. dismissLoading is the one place that clears the shared
 * state; dismiss, each message and the timeout all call it.
 */
package com.xd.cn.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.xd.cn.common.utils.ActivityUtils;

/**
 * Shows one loading indicator at a time and short messages. A message ends the loading indicator.
 * Calls from other threads are run on the main thread; a null or dead activity is ignored.
 */
public class TDSToastManager {

    private static final TDSToastManager INSTANCE = new TDSToastManager();

    /**
     * Handler on the main looper, used both to move work onto the main thread and to schedule
     * timeoutDismiss.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The dialog now shown and the activity it belongs to; both are set together in showLoading
     * and cleared together in dismissLoading.
     */
    private Dialog loadingDialog;
    private Activity loadingActivity;

    /**
     * A single instance, so removeCallbacks can cancel whichever timeout showLoading posted last.
     */
    private final Runnable timeoutDismiss = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
        }
    };

    public static TDSToastManager instance() {
        return INSTANCE;
    }

    public void showLoading(Activity activity) {
        showLoading(activity, 0);
    }

    /**
     * @param timeoutMs the indicator hides itself after this many milliseconds; 0 keeps it until
     *                  {@link #dismiss()} or a message
     */
    public void showLoading(final Activity activity, final int timeoutMs) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isActivityNotAlive(activity)) {
                    return;
                }
                // Cancels an earlier timeout so the new call decides it: showLoading(a, 3000)
                // followed by showLoading(a, 0) leaves the indicator up with no timeout.
                mainHandler.removeCallbacks(timeoutDismiss);
                // A new dialog is built only when none exists, the activity differs, or the old
                // one is no longer showing; dismissLoading drops the old one first.
                if (loadingDialog == null || loadingActivity != activity || !loadingDialog.isShowing()) {
                    dismissLoading();
                    Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(new ProgressBar(activity));
                    // Neither back press nor an outside touch can hide it; only dismiss, a message
                    // or the timeout do.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    dialog.show();
                    loadingDialog = dialog;
                    loadingActivity = activity;
                }
                // A zero or negative timeout posts nothing.
                if (timeoutMs > 0) {
                    mainHandler.postDelayed(timeoutDismiss, timeoutMs);
                }
            }
        });
    }

    public void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    public void showShortMessage(final Context context, final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Runs before the checks, so even a null context or an empty message still ends
                // the loading indicator.
                dismissLoading();
                if (context == null || TextUtils.isEmpty(message)
                        || (context instanceof Activity && ActivityUtils.isActivityNotAlive((Activity) context))) {
                    return;
                }
                // The toast is made with the application context rather than with the activity
                // passed in.
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void dismissLoading() {
        // The fields are cleared before the dismiss check, so the state is reset even when the
        // dialog itself is not dismissed.
        mainHandler.removeCallbacks(timeoutDismiss);
        Dialog dialog = loadingDialog;
        Activity activity = loadingActivity;
        loadingDialog = null;
        loadingActivity = null;
        // A dialog of a destroyed activity has lost its window already.
        if (dialog != null && dialog.isShowing() && !ActivityUtils.isActivityNotAlive(activity)) {
            dialog.dismiss();
        }
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once, before this call returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
