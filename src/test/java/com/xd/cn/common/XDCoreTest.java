/*
 * Exercises XDSDK after a single shared initialization. It covers the 客服 report page, TapDB
 * tracking, and the game callbacks that each anti-addiction choice produces after a guest sign-in.
 * The public static helpers act as the game: ready() starts the server, inits once and agrees to
 * the protocols, and the other helpers sign in, wait for dialogs and read what was shown or
 * logged. Each helper relies on the static activity and Recorder that ready() sets, so ready()
 * must run before events() or outcome(). After each test the main looper is drained so that
 * fragment work the test queued finishes first.
 */
package com.xd.cn.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.xd.cn.account.XDAccount;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.common.base.XDCallback;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.widget.TDSToastManager;
import com.xd.cn.common.widget.WebViewDialogFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import stubserver.SdkServer;
import support.TestSupport;

/**
 * B2-B4 after one init (XDCore's callback and state live as long as the JVM). The static helpers
 * are the game's side, shared with the ui tests.
 */
@RunWith(RobolectricTestRunner.class)
public class XDCoreTest {

    /**
     * Fragment tag of the protocol agreement dialog; XDCoreInitTest and the helpers below wait for
     * this same tag.
     */
    public static final String ASK_TAG = "ask agree protocol";

    /**
     * Both fields stay null until the first ready() call; after that, every test and helper reuses
     * them.
     */
    private static Activity activity;
    private static Recorder recorder;

    /** Runs what a test left queued: Robolectric drops queued work between tests, stalling the fragment manager. */
    @After
    public void idle() {
        // Dismisses any toast still showing before the queued work runs.
        TDSToastManager.instance().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @AfterClass
    public static void stopServer() {
        SdkServer.stop();
    }

    @Test
    public void reportKeepsOnlyTheParametersTheReportUrlNames() {
        Activity activity = ready();
        ServerConfig serverConfig = GlobalConfigStore.INSTANCE.getServerConfig();
        // The configured URL is saved here and put back in finally, so tests that run later see
        // the server's own value.
        String configured = serverConfig.reportUrl;
        // The query names the parameters to fill, and the assertions below show that their empty
        // values get filled in.
        serverConfig.reportUrl = "http://test-sdk-api.example/report?client_id=&role_name=&game_name=&pt=";
        try {
            XDSDK.report("s1", "r1", "小明");
        } finally {
            serverConfig.reportUrl = configured;
        }
        DialogFragment page = awaitDialog(activity, WebViewDialogFragment.TAG);
        assertEquals("客服", text(page, R.id.webTitleTextView));
        // Only the four named parameters come back: s1 and r1 don't appear, client_id comes from
        // the init config, role_name comes from the call, and game_name and pt are filled with
        // 测试游戏 and Android.
        Uri url = Uri.parse(loadedUrl(page));
        assertEquals("/report", url.getPath());
        assertEquals(new HashSet<>(Arrays.asList("client_id", "role_name", "game_name", "pt")), url.getQueryParameterNames());
        assertEquals("stub-client-id", url.getQueryParameter("client_id"));
        assertEquals("小明", url.getQueryParameter("role_name"));
        assertEquals("测试游戏", url.getQueryParameter("game_name"));
        assertEquals("Android", url.getQueryParameter("pt"));
        // Dismissed so that a later wait for this tag can't find the old page.
        page.dismiss();
    }

    @Test
    public void trackingReachesTapDbOnceTheConfigEnablesIt() {
        ready();
        // Clearing the log leaves only this test's TapDB lines.
        ShadowLog.reset();
        XDSDK.trackUser("u-1");
        XDSDK.trackRole("server-1", "role-1", "小明", 3);
        Map<String, Object> values = new HashMap<>();
        values.put("level", 3);
        XDSDK.trackEvent("level_up", values);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TapDB")) {
            logged.add(item.msg);
        }
        // trackRole shows up only as setServer and setLevel: the role id and name don't appear.
        // The properties map is written as JSON.
        assertEquals(Arrays.asList("setUser userId=u-1", "setServer server=server-1", "setLevel level=3",
                "trackEvent name=level_up properties={\"level\":3}"), logged);
    }

    @Test
    public void antiAddictionOutcomesReachTheCallback() {
        Activity activity = ready();
        assertEquals("6.0.0 ( 6000000 )", XDSDK.getVersionName());

        // Clearing the log lets the enterGame check see only this sign-in.
        ShadowLog.reset();
        List<String> events = outcome(0);
        // Choice 0 signs the user in: the game gets the stored user's id, enterGame is logged, and
        // the age range becomes 18.
        assertEquals(Arrays.asList("loginSuccess:" + GlobalUserStore.INSTANCE.getXDUser().getId()), events);
        assertTrue(logged("AntiAddiction", "enterGame"));
        assertEquals(18, XDSDK.getAntiAddictionAgeRange());

        assertEquals(Arrays.asList("loginFailed:time limit"), outcome(2));
        assertEquals(Arrays.asList("interruptRealName"), outcome(3));
        // Choice 4 sends nothing to the game and opens the exit confirmation instead, which is
        // dismissed before the next sign-in.
        assertEquals(Collections.emptyList(), outcome(4));
        awaitDialog(activity, "Exit Real Name Confirm").dismiss();
        // Choice 5 asks the game to switch accounts and leaves no user signed in.
        assertEquals(Arrays.asList("switchAccount"), outcome(5));
        assertFalse(XDSDK.isLoggedIn());
    }

    /** Signs in as a guest and picks outcome {@code item} in the anti-addiction stand-in; returns the calls the game got. */
    private static List<String> outcome(int item) {
        AlertDialog dialog = signIn();
        // Events are counted before the click, so only the events the click caused are returned.
        int before = recorder.events.size();
        shadowOf(dialog).clickOnItem(item);
        // Idling runs the work the click queued on the main looper before the events are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Copied because subList is a view of a list that keeps growing.
        return new ArrayList<>(recorder.events.subList(before, recorder.events.size()));
    }

    // ------------------------------------------------------------------ the game's side, shared

    /** Inits once per JVM with the stand-in server's client and agrees to the protocols. */
    public static Activity ready() {
        // The null check makes init run once; later calls return the same activity without
        // touching the SDK.
        if (activity == null) {
            TestSupport.startServer();
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            recorder = new Recorder();
            XDSDK.setCallback(recorder);
            XDSDK.initSDK(activity, new XDConfig.Builder().setClientId("stub-client-id").build());
            // Agreeing right away is what lets init go on to report success.
            awaitDialog(activity, ASK_TAG).getDialog().findViewById(R.id.btn_agree).performClick();
            await("onInitSuccess", () -> recorder.events.contains("initSuccess"));
        }
        return activity;
    }

    /**
     * Returns the live list, not a copy; recorder stays null until ready() has run.
     */
    public static List<String> events() {
        return recorder.events;
    }

    /** Signs in as a guest; returns the anti-addiction stand-in's dialog that follows. */
    public static AlertDialog signIn() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a person's pace, past the double-tap guard
        XDAccount.loginWithPolicyByType(LoginEntryType.GUEST);
        return awaitAntiAddictionDialog();
    }

    public static AlertDialog awaitAntiAddictionDialog() {
        // The latest alert must exist, be showing and be titled 实名认证; the title check stops other
        // alerts from passing.
        await("the anti-addiction dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "实名认证".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static DialogFragment awaitDialog(Activity activity, String tag) {
        // The fragment is looked up again on each poll, because it may be added later; it must be
        // added, have its dialog created, and be showing.
        await(tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog() != null
                && ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().isShowing());
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Idles the main looper for a while, for checks that nothing (more) happens. */
    public static void settle() {
        // Uses the wall clock: await keeps polling until 300 ms have passed.
        long end = System.currentTimeMillis() + 300;
        await("time to pass", () -> System.currentTimeMillis() > end);
    }

    public static String text(DialogFragment fragment, int id) {
        // String.valueOf turns a null text into "null" instead of failing.
        return String.valueOf(((TextView) fragment.getDialog().findViewById(id)).getText());
    }

    public static String loadedUrl(DialogFragment page) {
        // Robolectric's shadow of the page's WebView reports the last URL the page was told to
        // load.
        return shadowOf((WebView) page.getDialog().findViewById(R.id.containerWebView)).getLastLoadedUrl();
    }

    public static boolean logged(String tag, String message) {
        // Matches the whole message exactly, across every line logged under the tag since the last
        // reset.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** The game's XDCallback: each call as "name[:value]". */
    public static final class Recorder implements XDCallback {
        /**
         * synchronizedList guards adds and reads made from different threads.
         */
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override public void onInitSuccess() {
            events.add("initSuccess");
        }

        @Override public void onInitFailed(String error) {
            events.add("initFailed:" + error);
        }

        @Override public void onLoginSuccess(XDUser user) {
            // A null user is recorded as loginSuccess:null.
            events.add("loginSuccess:" + (user == null ? null : user.getId()));
        }

        @Override public void onLoginFailed(String error) {
            events.add("loginFailed:" + error);
        }

        @Override public void onLoginCanceled() {
            events.add("loginCanceled");
        }

        @Override public void onLogoutSucceed() {
            events.add("logoutSucceed");
        }

        @Override public void onProtocolAgreed() {
            events.add("protocolAgreed");
        }

        @Override public void onSwitchAccount() {
            events.add("switchAccount");
        }

        @Override public void onInterruptRealName() {
            events.add("interruptRealName");
        }

        @Override public void onUserStatusChanged(int code, String openIds) {
            // Only the code is recorded; openIds is dropped.
            events.add("userStatusChanged:" + code);
        }
    }
}
