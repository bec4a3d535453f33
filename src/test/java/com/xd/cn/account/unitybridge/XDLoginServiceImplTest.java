/*
 * Calls XDLoginServiceImpl's JSON-string bridge as one ordered flow, parsing each answer from its
 * BridgeCallback. Before the SDK is set up, login and syncTDSAccount answer 9999 "not
 * initialized", and an unsupported type name is rejected. Then the stub server starts and initSdk
 * accepts the protocol dialog and waits for event 10001. The flow signs in as a guest, reuses that
 * session, passes anti-addiction, opens the user centre and logs out, checking each answer or core
 * event type. answer requires exactly one pending answer per call, so an extra or missing callback
 * fails the test.
 */
package com.xd.cn.account.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;

import android.app.Activity;
import android.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tds.common.bridge.BridgeCallback;
import com.xd.cn.account.ui.AccountSafeFragment;
import com.xd.cn.common.R;
import com.xd.cn.common.bridge.XDCoreServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.SdkServer;
import support.TestSupport;

/** One flow: the account module's state lives as long as the JVM, so "before init" comes first. */
@RunWith(RobolectricTestRunner.class)
public class XDLoginServiceImplTest {
    /**
     * Every bridge answer is parsed and queued here, and answer takes them one at a time.
     */
    private final List<JsonObject> answers = new ArrayList<>();
    private final BridgeCallback bridge = result -> answers.add(JsonParser.parseString(result).getAsJsonObject());
    /**
     * Events from the core service's callback; only the last one's "type" is ever checked.
     */
    private final List<JsonObject> events = new ArrayList<>();
    private final XDLoginServiceImpl service = new XDLoginServiceImpl();

    @Test
    public void bridgeMethodsAnswerThroughTheirCallback() {
        service.login(bridge);
        assertError(answer(), 9999, "not initialized");
        service.syncTDSAccount(bridge);
        assertError(answer(), 9999, "not initialized");
        // "Facebook" is rejected on its type alone, and the message echoes the type name.
        service.loginByType("Facebook", bridge);
        assertError(answer(), 9999, "当前登录类型不支持:Facebook");

        TestSupport.startServer();
        try {
            Activity activity = initSdk();

            service.loginByType("Guest", bridge);
            JsonObject user = answer().getAsJsonObject("user");
            String userId = user.get("userId").getAsString();
            assertEquals("游客" + userId, user.get("username").getAsString());
            assertEquals("Guest", user.get("loginTypeName").getAsString());

            service.login(bridge);
            assertEquals(userId, answer().getAsJsonObject("user").get("userId").getAsString());
            service.getUser(bridge);
            assertEquals(userId, answer().getAsJsonObject("user").get("userId").getAsString());
            service.syncTDSAccount(bridge);
            // Only the token's shape is checked: 32 lowercase hex characters.
            assertTrue(answer().get("sessionToken").getAsString().matches("[0-9a-f]{32}"));

            service.startUpAntiAddiction(activity);
            await("the anti-addiction dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // Picking the first item of the anti-addiction alert completes the login, which shows
            // as core event 10010.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            await("login success", () -> lastEvent() == 10010);

            service.showUserCenter();
            await("the account centre", () -> activity.getFragmentManager().findFragmentByTag(AccountSafeFragment.TAG) != null);

            service.logout();
            // logout has already reported 36865 when it returns.
            assertEquals(36865, lastEvent());
            // With the token gone, "Default" fails with "user token is empty", and getUser and
            // syncTDSAccount both answer with 401.
            service.loginByType("Default", bridge);
            assertError(answer(), 9999, "user token is empty");
            service.getUser(bridge);
            assertEquals(401, answer().getAsJsonObject("error").get("code").getAsInt());
            service.syncTDSAccount(bridge);
            assertEquals(401, answer().getAsJsonObject("error").get("code").getAsInt());
        } finally {
            SdkServer.stop();
        }
    }

    private Activity initSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XDCoreServiceImpl core = new XDCoreServiceImpl();
        core.setCallback(result -> events.add(JsonParser.parseString(result).getAsJsonObject()));
        // initSDK shows the "ask agree protocol" dialog, and only after its agree button is
        // clicked does event 10001 arrive.
        core.initSDK(activity, "stub-client-id", 1);
        await("the protocol dialog", () -> {
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ask agree protocol");
            return dialog != null && dialog.getDialog() != null;
        });
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("ask agree protocol"))
                .getDialog().findViewById(R.id.btn_agree).performClick();
        await("init success", () -> lastEvent() == 10001);
        return activity;
    }

    private int lastEvent() {
        // Returns 0 before any event, so an await on a given type keeps waiting.
        return events.isEmpty() ? 0 : events.get(events.size() - 1).get("type").getAsInt();
    }

    /** Waits for the next answer and takes it. */
    private JsonObject answer() {
        await("the bridge answer", () -> !answers.isEmpty());
        // Exactly one answer must be waiting, and the failure message lists all of them if more
        // arrived.
        assertEquals(answers.toString(), 1, answers.size());
        return answers.remove(0);
    }

    private static void assertError(JsonObject answer, int code, String message) {
        JsonObject error = answer.getAsJsonObject("error");
        assertNotNull(answer.toString(), error);
        // Bridge errors carry "code" and "error_msg" inside an "error" object.
        assertEquals(code, error.get("code").getAsInt());
        assertEquals(message, error.get("error_msg").getAsString());
    }
}
