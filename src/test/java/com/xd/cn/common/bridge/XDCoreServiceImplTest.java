/*
 * Checks how XDCoreServiceImpl and XDCore.sendCallbackMessage turn SDK events into JSON envelopes
 * for the bridge callback. Each envelope has a numeric type, an errorMsg and a result string. The
 * first test runs a full init, protocol agreement, guest login and logout against the test server,
 * and reads the envelopes in the order they arrive. The second test feeds codes straight into
 * sendCallbackMessage to see which pass through, which lose their message and which are replaced.
 * Both tests clear RESULTS after setting the callback, so indexes count from each test's own first
 * envelope.
 */
package com.xd.cn.common.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tds.common.bridge.BridgeCallback;
import com.xd.cn.account.XDAccount;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.common.R;
import com.xd.cn.common.XDCore;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.global.GlobalConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.SdkServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class XDCoreServiceImplTest {
    /** XDCore keeps the first callback for the whole JVM, so both tests share this one. */
    private static final List<JsonObject> RESULTS = new ArrayList<>();
    /**
     * Parses each result string into the envelope object that the assertions read.
     */
    private static final BridgeCallback BRIDGE = result -> RESULTS.add(JsonParser.parseString(result).getAsJsonObject());

    private final XDCoreServiceImpl service = new XDCoreServiceImpl();

    @Test
    public void initAndLoginReachTheBridgeAsEnvelopes() {
        TestSupport.startServer();
        try {
            service.setCallback(BRIDGE);
            RESULTS.clear();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            service.initSDK(activity, "stub-client-id", 1);
            await("the protocol dialog", () -> {
                DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ask agree protocol");
                return dialog != null && dialog.getDialog() != null;
            });
            ((DialogFragment) activity.getFragmentManager().findFragmentByTag("ask agree protocol"))
                    .getDialog().findViewById(R.id.btn_agree).performClick();
            // Agreeing yields two envelopes: 10030 first, then 10001 carrying the init result.
            await("init result", () -> RESULTS.size() == 2);
            assertEnvelope(RESULTS.get(0), 10030, "");
            assertEnvelope(RESULTS.get(1), 10001, "");
            // The result field is itself JSON text, so it is parsed a second time to reach channel
            // and tapSdkConfig.
            JsonObject result = JsonParser.parseString(RESULTS.get(1).get("result").getAsString()).getAsJsonObject();
            assertEquals("TapTap", result.get("channel").getAsString());
            assertEquals("stub-tap-client-id", result.getAsJsonObject("tapSdkConfig").get("clientId").getAsString());
            assertTrue(service.isInitialized());

            service.initSDK(activity, "stub-client-id", 1);
            // A repeated init answers at once with 10002, this message and an empty result.
            assertEnvelope(last(), 10002, "you have initialized!");
            assertEquals("", last().get("result").getAsString());

            // The age range reads -1 before any login and 18 after choice 0 in the real-name
            // dialog.
            assertEquals("-1", service.getAntiAddictionAgeRange());
            XDAccount.loginWithPolicyByType(LoginEntryType.GUEST);
            await("the anti-addiction dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog realName = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(realName).clickOnItem(0);
            // Four envelopes have arrived by now: two from init, one from the repeated init and
            // one from the login.
            await("login result", () -> RESULTS.size() == 4);
            assertEnvelope(last(), 10010, "");
            JsonObject user = JsonParser.parseString(last().get("result").getAsString()).getAsJsonObject();
            // The guest username is 游客 followed by the user id.
            assertEquals("游客" + user.get("userId").getAsString(), user.get("username").getAsString());
            assertEquals("Guest", user.get("loginTypeName").getAsString());
            assertEquals("18", service.getAntiAddictionAgeRange());

            // after logout no user is stored: a login success without a user goes out as a failure
            XDAccount.logout();
            assertEnvelope(last(), 36865, "");
            XDCore.sendCallbackMessage(10010, "");
            assertEnvelope(last(), 10011, "登录失败 用户信息是空");
        } finally {
            SdkServer.stop();
        }
    }

    @Test
    public void eventCodesAndUserStatus() {
        service.setCallback(BRIDGE);
        RESULTS.clear();
        // 4097 and 4098 each produce an envelope with the name wrapped as {"platform":...}; 4099
        // produces none, which leaves two.
        XDCore.sendCallbackMessage(4097, "TapTap");
        XDCore.sendCallbackMessage(4098, "Guest");
        XDCore.sendCallbackMessage(4099, "TapTap");
        assertEquals(2, RESULTS.size());
        assertEnvelope(RESULTS.get(0), 4097, "");
        assertEquals("{\"platform\":\"TapTap\"}", RESULTS.get(0).get("result").getAsString());
        assertEnvelope(RESULTS.get(1), 4098, "");
        assertEquals("{\"platform\":\"Guest\"}", RESULTS.get(1).get("result").getAsString());

        // 10011 keeps its message as errorMsg.
        XDCore.sendCallbackMessage(10011, "time limit");
        assertEnvelope(last(), 10011, "time limit");
        // These codes drop the text passed in and send an empty errorMsg.
        for (int code : new int[]{10012, 10013, 10014, 10030}) {
            XDCore.sendCallbackMessage(code, "ignored");
            assertEnvelope(last(), code, "");
        }

        // init success without the vendor SDK's config is reported as a failure
        GlobalConfigStore.INSTANCE.setServerConfig(new ServerConfig());
        XDCore.sendCallbackMessage(10001, "");
        assertEnvelope(last(), 10002, "Android tapSdkConfig error");

        assertEquals("6.0.0 ( 6000000 )", service.getSDKVersionName());
    }

    private static JsonObject last() {
        // Throws if no envelope has arrived yet.
        return RESULTS.get(RESULTS.size() - 1);
    }

    private static void assertEnvelope(JsonObject envelope, int type, String errorMsg) {
        // The whole envelope serves as the assertion message, so a failure shows what actually
        // arrived.
        assertEquals(envelope.toString(), type, envelope.get("type").getAsInt());
        assertEquals(envelope.toString(), errorMsg, envelope.get("errorMsg").getAsString());
    }
}
