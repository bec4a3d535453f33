/*
 * Test helpers the account tests share through static state: one Activity and one SDK init per
 * JVM, a list of callback events, and the uptime reached at the last tick. begin must run at the
 * start of each test. It inits on the first call, closes any dialog fragments left by the previous
 * test, moves the main looper's clock up to where the last test left it plus one second, and
 * clears EVENTS. The other helpers drive the sign-in dialogs and wait on results through
 * TestSupport.await.
 */
package com.xd.cn.account;

import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.ui.AccountSignInFragment;
import com.xd.cn.common.R;
import com.xd.cn.common.XDSDK;
import com.xd.cn.common.base.XDCallback;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.global.GlobalUserStore;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import support.TestSupport;

/** Shared steps of the account tests: the SDK inited once per JVM as a game does, sign-ins, XDCallback events. */
public final class AccountFlow {
    /**
     * Created once by begin and reused by every later test in the JVM.
     */
    public static Activity activity;
    /** XDCallback events: "init", "login:<id>", "loginFailed:<msg>", "logout", "status:<code>:<ids>", ... */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    /**
     * Uptime after the last tick; begin uses it to catch up when the clock starts lower again.
     */
    private static long clock;

    private AccountFlow() {
    }

    /** Inits once; then moves the clock past the last test's (Robolectric resets it, the double-tap guard remembers). */
    public static void begin() {
        // A null activity means this is the first test in the JVM.
        if (activity == null) {
            TestSupport.startServer();
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The callback is set before initSDK so that the "init" event is recorded.
            XDSDK.setCallback(new Recorder());
            XDSDK.initSDK(activity, new XDConfig.Builder().setClientId("stub-client-id").build());
            await("the protocol dialog", () -> dialogOf("ask agree protocol") != null);
            dialogOf("ask agree protocol").getDialog().findViewById(R.id.btn_agree).performClick();
            await("onInitSuccess", () -> EVENTS.contains("init"));
        }
        // Dialog fragments left open by the previous test are closed, allowing state loss.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
        // If the last tick ended at 5000 ms and the clock now reads 1000, the looper is idled 4000
        // ms forward before the one-second tick.
        if (clock > SystemClock.uptimeMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clock - SystemClock.uptimeMillis()));
        }
        tick();
        // Cleared after the dismissals and idling, so events they cause do not reach the test.
        EVENTS.clear();
    }

    /** One second on: the next tap on a sign-in entry is no double tap. */
    public static void tick() {
        // Idling runs the tasks due within that second; the resulting uptime is then remembered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        clock = SystemClock.uptimeMillis();
    }

    public static DialogFragment dialogOf(String tag) {
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Returns the fragment only while its dialog is showing.
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    /** Signs out, opens the sign-in dialog through XDAccount.login and gives its entry list. */
    public static LinearLayout openSignIn(Result<XDUser> result) {
        // Signs out first so the login starts with no user signed in.
        XDAccount.logout();
        XDAccount.login(result);
        await("the sign-in dialog", () -> dialogOf(AccountSignInFragment.TAG) != null);
        return dialogOf(AccountSignInFragment.TAG).getDialog().findViewById(R.id.ll_login_entries_layout);
    }

    /** Answers the TapTap stand-in's dialog with a nickname. */
    public static void authorizeTap(String nickname) {
        await("the TapTap dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(nickname);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Picks an outcome in the anti-addiction stand-in's list (0 adult, 5 switch account). */
    public static void antiAddiction(int item) {
        // The title check tells this dialog apart from other alert dialogs that may be showing.
        await("the anti-addiction dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "实名认证".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Signs in with loginByType; nickname answers the TapTap dialog. */
    public static XDUser signIn(LoginEntryType type, String nickname) {
        // Called first so that back-to-back signIn calls are a second apart.
        tick();
        Result<XDUser> result = new Result<>();
        XDAccount.loginByType(type, result);
        // A null nickname skips the sign-in dialog, for entry types that do not show it.
        if (nickname != null) {
            authorizeTap(nickname);
        }
        return result.await();
    }

    public static String storedKid() {
        // Key id of the stored access token, or null when no token is stored.
        return GlobalUserStore.INSTANCE.getAccessToken() == null ? null : GlobalUserStore.INSTANCE.getAccessToken().getKid();
    }

    /** A callback whose result a test awaits. */
    public static class Result<T> implements Callback<T> {
        /**
         * Volatile because onCallback may run on a different thread than the one polling in await.
         */
        public volatile T value;
        public volatile XDError error;
        public volatile boolean done;

        @Override
        public void onCallback(T t, XDError e) {
            value = t;
            error = e;
            // done is written last, so once await sees it, value and error are already set.
            done = true;
        }

        public T await() {
            TestSupport.await("the callback", () -> done);
            // Any error fails the test with its code and message instead of returning a value.
            if (error != null) {
                throw new AssertionError("error " + error.getCode() + " " + error.getMessage());
            }
            return value;
        }
    }

    private static class Recorder implements XDCallback {
        public void onInitSuccess() {
            EVENTS.add("init");
        }

        public void onInitFailed(String error) {
            EVENTS.add("initFailed:" + error);
        }

        public void onLoginSuccess(XDUser user) {
            EVENTS.add("login:" + user.getId());
        }

        public void onLoginFailed(String error) {
            EVENTS.add("loginFailed:" + error);
        }

        public void onLoginCanceled() {
            EVENTS.add("loginCanceled");
        }

        public void onLogoutSucceed() {
            EVENTS.add("logout");
        }

        /**
         * Agreeing to the protocol adds no event.
         */
        public void onProtocolAgreed() {
        }

        public void onSwitchAccount() {
            EVENTS.add("switch");
        }

        public void onInterruptRealName() {
            EVENTS.add("interrupt");
        }

        public void onUserStatusChanged(int code, String ids) {
            EVENTS.add("status:" + code + ":" + ids);
        }
    }
}
