/*
 * Walks the whole start path and prints each step instead of asserting. It starts the local
 * server, launches the activity from a deep link and reads the client token and server URL from
 * the build's command line. It then inits the SDK, clicks through the protocol dialog and signs
 * in. Every step prints a line prefixed "[start]", and the server is stopped in finally even when
 * a wait fails.
 */
package com.sdk.taptap;

import static support.TestSupport.await;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.github.welnerix.BuildConfig;
import com.sdk.ShadowSDKAdaptor;
import com.xd.cn.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.SdkServer;
import support.TestSupport;

/**
 * The start: Android (Robolectric) launches TaptapLauncher from a deep link, and this example does
 * what the native game would: init the SDK, agree to the protocols, sign in with TapTap.
 * Run by the README start command; not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSDKAdaptor.class, instrumentedPackages = "com.sdk")
public class StartExample {

    @Test
    public void start() {
        // Returns the port the server listens on, which here is only printed.
        int port = TestSupport.startServer();
        step("stand-in SDK server on 127.0.0.1:" + port + " (proxy for the SDK hosts)");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("security://launch?id=7"));
            TaptapLauncher launcher = Robolectric.buildActivity(TaptapLauncher.class, intent).setup().get();
            step("launched TaptapLauncher from " + intent.getData());
            // Prints what the activity logged under the "SDL" tag during launch.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDL")) {
                step("engine (SDL stand-in): " + item.msg);
            }

            String clientToken = "";
            String serverUrl = "";
            // COMMAND_LINE is a comma-separated list of entries; only the two prefixed keys are
            // read, and a key that is absent leaves its value empty.
            for (String entry : BuildConfig.COMMAND_LINE.split(",")) {
                if (entry.startsWith("taptap_client_token=")) {
                    clientToken = entry.substring("taptap_client_token=".length());
                } else if (entry.startsWith("taptap_server_url=")) {
                    serverUrl = entry.substring("taptap_server_url=".length());
                }
            }
            // Non-standalone mode, with the token and server URL read above.
            launcher.setTaptapStandalone(false);
            launcher.setTaptapClientToken(clientToken);
            launcher.setTaptapServerUrl(serverUrl);
            launcher.initSDK("stub-client-id");
            step("initSDK(stub-client-id)");

            // The fragment exists before its dialog does, so both are checked before the dialog is
            // used.
            await("the protocol dialog", () -> launcher.getFragmentManager().findFragmentByTag("ask agree protocol") != null
                    && ((DialogFragment) launcher.getFragmentManager().findFragmentByTag("ask agree protocol")).getDialog() != null);
            DialogFragment protocol = (DialogFragment) launcher.getFragmentManager().findFragmentByTag("ask agree protocol");
            step("protocol dialog: " + text(protocol, R.id.tv_title) + " / " + text(protocol, R.id.tv_protocol_link_tips));
            protocol.getDialog().findViewById(R.id.btn_agree).performClick();
            step("agreed to the protocols");
            // Waits for either the success or the failure log line, so the walkthrough goes on and
            // prints whichever happened.
            await("onInitSuccess", () -> ShadowLog.getLogsForTag(TaptapLauncher.TAG).stream()
                    .anyMatch(item -> item.msg.startsWith("init success") || item.msg.startsWith("sdk init faild")));
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TaptapLauncher.TAG)) {
                step("TaptapLauncher: " + item.msg);
            }

            launcher.loginSDK();
            step("loginSDK()");
            await("the TapTap sign-in dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog tapDialog = ShadowAlertDialog.getLatestAlertDialog();
            // The latest alert dialog's custom view is the nickname field.
            EditText nickname = (EditText) org.robolectric.Shadows.shadowOf(tapDialog).getView();
            nickname.setText("小明");
            tapDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            step("authorized in the TapTap stand-in as 小明");
            // Waits until the shadow has recorded any native callback, then prints the first one.
            await("nativeLoginResult", () -> !ShadowSDKAdaptor.CALLS.isEmpty());
            step("engine got " + ShadowSDKAdaptor.CALLS.get(0));
        } finally {
            SdkServer.stop();
        }
    }

    /**
     * Reads the text of a TextView inside the fragment's dialog.
     */
    private static String text(DialogFragment fragment, int id) {
        return String.valueOf(((android.widget.TextView) fragment.getDialog().findViewById(id)).getText());
    }

    private static void step(String message) {
        System.out.println("[start] " + message);
    }
}
