/*
 * Links one sign-in task to the fragment lifecycle. Results from onActivityResult are forwarded to
 * the current task. start posts the task's login onto the main thread. destroy, which also runs
 * from onDestroy, releases the task and clears it so later calls do nothing.
 */
package com.xd.cn.account.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.xd.cn.account.base.ISignInLifecycle;
import com.xd.cn.account.base.ISignInTask;

public class SignInFragment extends Fragment implements ISignInLifecycle {

    public static final String TAG = "XD_" + SignInFragment.class.getSimpleName();

    /**
     * Can be replaced at any time through updateSignInTask and is set to null by destroy.
     */
    private ISignInTask mSignIn;

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    public void updateSignInTask(ISignInTask signIn) {
        mSignIn = signIn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The task sees the result before the superclass handling; with no task, only the
        // superclass runs.
        if (mSignIn != null) {
            mSignIn.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the same release path that ISignInLifecycle callers can trigger directly; a second
        // call finds the field null and does nothing.
        destroy();
    }

    @Override
    public void start() {
        if (mSignIn == null) {
            return;
        }
        // Posting defers login to a later main-thread turn, after the current call returns;
        // mSignIn is read when the post runs, so a destroy() before then skips the login.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mSignIn != null) {
                    mSignIn.login();
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Clearing the field after release makes repeated destroy calls safe and cancels a login
        // that was posted but has not run yet.
        if (mSignIn != null) {
            mSignIn.release();
            mSignIn = null;
        }
    }

}
