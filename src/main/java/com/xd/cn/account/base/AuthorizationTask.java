/*
 * Starts a sign-in through a headless SignInFragment on the activity. It reuses the fragment if
 * one is already attached and adds it otherwise. In both cases it installs a new task from
 * SignInFactory for the requested entry type and then starts the fragment.
 */
package com.xd.cn.account.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;

import com.xd.cn.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.ui.SignInFragment;

public class AuthorizationTask {

    private Activity activity;

    public AuthorizationTask(Activity activity) {
        this.activity = activity;
    }

    public AuthorizationTask(Fragment fragment) {
        this(fragment.getActivity());
    }

    public void signIn(LoginEntryType loginEntryType, AuthorizationSaveThirdTokenStub authorizationSaveThirdTokenStub) {
        // Looking the fragment up by tag first means a repeated sign-in reuses the attached
        // fragment with a new task, instead of adding a second one.
        SignInFragment signInFragment = (SignInFragment) activity.getFragmentManager().findFragmentByTag(SignInFragment.TAG);
        if (signInFragment == null) {
            signInFragment = SignInFragment.newInstance();
            signInFragment.updateSignInTask(SignInFactory.create(signInFragment, loginEntryType, authorizationSaveThirdTokenStub));
            FragmentTransaction fragmentTransaction = activity.getFragmentManager()
                    .beginTransaction()
                    .add(signInFragment, SignInFragment.TAG);
            // From API 24, commitNowAllowingStateLoss performs the add synchronously, so the
            // fragment is attached before start is called below. Earlier versions only schedule
            // the commit.
            if (Build.VERSION.SDK_INT >= 24) {
                fragmentTransaction.commitNowAllowingStateLoss();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            signInFragment.updateSignInTask(SignInFactory.create(signInFragment, loginEntryType, authorizationSaveThirdTokenStub));
        }
        signInFragment.start();
    }

}
