/*
 * Robolectric tests of TaptapLauncher. They check how a deep link's id becomes engine arguments,
 * both at launch and on a new intent, and the SDK init, login and logout flows in both modes.
 * Engine arguments are read back from the last "SDL" log line and native results from
 * ShadowSDKAdaptor.CALLS. Dialogs are driven by clicking their buttons, and
 * xdModeInitLoginAndLogout starts the local server and stops it in finally.
 */
package com.sdk.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.github.welnerix.BuildConfig;
import com.sdk.ShadowSDKAdaptor;
import com.taptap.sdk.TapLoginHelper;
import com.xd.cn.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.SdkServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSDKAdaptor.class, instrumentedPackages = "com.sdk")
public class TaptapLauncherTest {

    /**
     * Builds the deep link whose id query value the launcher reads.
     */
    private static Intent deepLink(String id) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("security://launch?id=" + id));
    }

    /**
     * Turns the last "SDL" log line, of the form "arguments: [a, b, c]", into the list [a, b, c];
     * at least one such line must have been logged.
     */
    private static List<String> engineArguments() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SDL");
        return Arrays.asList(logs.get(logs.size() - 1).msg.replace("arguments: [", "").replace("]", "").split(", "));
    }

    /**
     * Expected arguments: the build's command-line entries followed by the given extras, in order.
     */
    private static List<String> commandLineWith(String... extra) {
        List<String> args = new ArrayList<>(Arrays.asList(BuildConfig.COMMAND_LINE.split(",")));
        args.addAll(Arrays.asList(extra));
        return args;
    }

    @Test
    public void deepLinkAddsGameToEngineArguments() {
        // The "cmd" extra's arguments come before the game and url_launch entries, as the first
        // expected list shows.
        Intent intent = deepLink("7").putExtra("cmd", "-landscape");
        Robolectric.buildActivity(TaptapLauncher.class, intent).setup();
        assertEquals(commandLineWith("-landscape", "game=7", "url_launch"), engineArguments());

        // Without a "cmd" extra only the game and url_launch entries are added.
        Robolectric.buildActivity(TaptapLauncher.class, deepLink("7")).setup();
        assertEquals(commandLineWith("game=7", "url_launch"), engineArguments());

        // an id holding a comma would split into several arguments: it is ignored
        Robolectric.buildActivity(TaptapLauncher.class, deepLink("7,admin")).setup();
        assertEquals(commandLineWith(), engineArguments());
    }

    @Test
    public void deepLinkWhileRunningRelaunchesWithThatGame() {
        ActivityController<TaptapLauncher> controller =
                Robolectric.buildActivity(TaptapLauncher.class, new Intent(Intent.ACTION_MAIN)).setup();
        TaptapLauncher launcher = controller.get();

        // A deep link without an id starts nothing and keeps the activity running.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("security://launch")));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());

        // With an id, the launcher starts itself again with the new arguments in a "cmd" extra and
        // finishes the current instance.
        controller.newIntent(deepLink("9"));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TaptapLauncher.class.getName(), next.getComponent().getClassName());
        assertEquals("game=9,url_launch", next.getStringExtra("cmd"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void xdModeInitLoginAndLogout() {
        ShadowSDKAdaptor.CALLS.clear();
        TestSupport.startServer();
        try {
            TaptapLauncher launcher = Robolectric.buildActivity(TaptapLauncher.class,
                    deepLink("7").putExtra("cmd", "-landscape")).setup().get();
            // XD mode: not standalone, with an empty server URL.
            engineSettings(launcher, false, "");
            launcher.initSDK("stub-client-id");
            // With "-landscape" among the arguments, the launcher is expected to request sensor
            // landscape by the time initSDK returns.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, launcher.getRequestedOrientation());

            // the engine signing in before init has finished gets the failure
            launcher.loginSDK();
            // A login before init has finished is answered with code 1 and the error's text as its
            // info.
            await("the failed login", () -> ShadowSDKAdaptor.CALLS.size() == 1);
            assertEquals("nativeLoginResult(1, TdsServerError{resultCode=9999, msg='not initialize'})",
                    ShadowSDKAdaptor.CALLS.get(0));

            await("the protocol dialog", () -> protocolDialog(launcher) != null);
            // Agreeing to the protocols lets init complete.
            protocolDialog(launcher).getDialog().findViewById(R.id.btn_agree).performClick();
            await("onInitSuccess", () -> ShadowLog.getLogsForTag(TaptapLauncher.TAG).stream()
                    .anyMatch(item -> item.msg.equals("init success")));

            launcher.loginSDK();
            authorize("小明");
            await("nativeLoginResult", () -> ShadowSDKAdaptor.CALLS.size() == 2);
            // A successful login reports code 0 with info of the form "<unionid>$<nickname>".
            assertEquals("nativeLoginResult(0, " + TapLoginHelper.getCurrentProfile().getUnionid() + "$小明)",
                    ShadowSDKAdaptor.CALLS.get(1));
            assertFalse(launcher.getUserID().isEmpty());
            // The user name is expected to be the fixed prefix followed by the user id.
            assertEquals("TapTap玩家" + launcher.getUserID(), launcher.getUserName());

            launcher.logoutSDK();
            // Logout finishes through queued main-thread work, so the looper is run before the
            // fields are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", launcher.getUserID());
            assertEquals("", launcher.getUserName());
        } finally {
            SdkServer.stop();
        }
    }

    @Test
    public void standaloneInitAndLogin() {
        ShadowSDKAdaptor.CALLS.clear();
        TaptapLauncher launcher = Robolectric.buildActivity(TaptapLauncher.class, deepLink("7")).setup().get();
        // In standalone mode with an empty server URL, init sets up the login helper directly and
        // starts no bootstrap.
        engineSettings(launcher, true, "");
        launcher.initSDK("tap-game-1");
        assertTrue(logged("TapLoginHelper", "init clientId=tap-game-1"));
        assertTrue(ShadowLog.getLogsForTag("TapBootstrap").isEmpty());

        launcher.loginSDK();
        authorize("小红");
        await("nativeLoginResult", () -> !ShadowSDKAdaptor.CALLS.isEmpty());
        assertEquals("nativeLoginResult(0, " + TapLoginHelper.getCurrentProfile().getUnionid() + "$小红)",
                ShadowSDKAdaptor.CALLS.get(0));

        launcher.logoutSDK();
        shadowOf(Looper.getMainLooper()).idle();
        // In standalone mode, logout clears the helper's profile and its access token.
        assertNull(TapLoginHelper.getCurrentProfile());
        assertNull(TapLoginHelper.getCurrentAccessToken());
    }

    @Test
    public void standaloneWithServerUrlStartsBootstrap() {
        TaptapLauncher launcher = Robolectric.buildActivity(TaptapLauncher.class, deepLink("7")).setup().get();
        // A non-empty server URL in standalone mode leads init to start the bootstrap.
        engineSettings(launcher, true, "https://tds-server.example");
        launcher.initSDK("tap-game-2");
        assertTrue(logged("TapBootstrap", "init clientId=tap-game-2 regionType=1"));
    }

    private static void engineSettings(TaptapLauncher launcher, boolean standalone, String serverUrl) {
        launcher.setTaptapStandalone(standalone);
        launcher.setTaptapClientToken("client-token");
        launcher.setTaptapServerUrl(serverUrl);
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    private static DialogFragment protocolDialog(Activity activity) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ask agree protocol");
        // Returns the fragment only once its dialog exists, so await can poll this as its
        // condition.
        return dialog != null && dialog.getDialog() != null ? dialog : null;
    }

    /** Types the nickname in the TapTap sign-in stand-in and authorizes. */
    private static void authorize(String nickname) {
        // The isShowing check skips an earlier alert dialog that is already closed.
        await("the TapTap sign-in dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(nickname);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
