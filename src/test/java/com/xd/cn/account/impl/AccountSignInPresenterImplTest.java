/*
 * Checks when the sign-in presenter refuses entry clicks, and what happens when the sign-in
 * fragment is removed before its posted start runs. Network state is switched through
 * Robolectric's ConnectivityManager shadow, and the main looper is idled so posted work runs. The
 * TapTap authorization appears as a Robolectric AlertDialog. AccountFlow.tick is called before
 * each click that is meant to get through.
 */
package com.xd.cn.account.impl;

import static com.xd.cn.account.AccountFlow.activity;
import static com.xd.cn.account.AccountFlow.openSignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.xd.cn.account.AccountFlow;
import com.xd.cn.account.AccountFlow.Result;
import com.xd.cn.account.XDAccount;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.ui.SignInFragment;
import com.xd.cn.common.bean.XDUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSignInPresenterImplTest {

    @Before
    public void setUp() {
        AccountFlow.begin();
    }

    /** A Guest tap that gets through stores the Guest token at once, so a null current token means it was refused. */
    @Test
    public void entriesAreRefusedOfflineAndWhileASignInRuns() {
        Result<XDUser> result = new Result<>();
        LinearLayout entries = openSignIn(result);
        View tapTap = entries.getChildAt(0);
        View guest = entries.getChildAt(1);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is what makes the device count as offline here.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        guest.performClick();
        // Idling runs the posted work, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络异常，登录失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        assertNull(TDSXDGAuthorizationComponent.INSTANCE.getCurrentThirdToken());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        AccountFlow.tick();
        tapTap.performClick();
        // The TapTap dialog showing means a sign-in is still running; the Guest click below must
        // be refused while it lasts.
        await("the TapTap dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AccountFlow.tick();
        guest.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TDSXDGAuthorizationComponent.INSTANCE.getCurrentThirdToken());

        // The negative button cancels the TapTap sign-in, after which a Guest click is accepted
        // and completes the Result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AccountFlow.tick();
        guest.performClick();
        assertEquals("Guest", result.await().getLoginType());
    }

    /** The sign-in fragment gone before its posted start runs: the sign-in is dropped, nothing throws. */
    @Test
    public void aSignInFragmentRemovedBeforeItsTurnStartsNothing() {
        XDAccount.logout();
        // After logout, a TAP_TAP login adds a SignInFragment whose start is posted to the main
        // looper.
        XDAccount.loginByType(LoginEntryType.TAP_TAP, new Result<XDUser>());
        Fragment signIn = activity.getFragmentManager().findFragmentByTag(SignInFragment.TAG);
        // commitNow removes the fragment at once, before the looper gets to the posted start.
        activity.getFragmentManager().beginTransaction().remove(signIn).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // No AlertDialog means the TapTap sign-in never began, and reaching this line means idle
        // did not throw.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
