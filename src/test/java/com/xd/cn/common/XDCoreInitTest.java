/*
 * Drives XDSDK.initSDK through each stage in turn: its refusals, a 404 config reply, a reply with
 * empty data, the protocol ask and tips dialogs, success, and a repeated call. After each step it
 * checks the game callback's events. A Recorder from XDCoreTest collects the events in order, and
 * each assertion reads the list as the earlier steps left it, so the steps depend on one another.
 * A second HttpServer briefly takes the config request away from the usual server to produce the
 * empty reply.
 */
package com.xd.cn.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.await;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.xd.cn.account.XDAccount;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.entities.ProtocolBean;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.utils.ProtocolUtils;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubserver.SdkServer;
import support.TestSupport;

/** B1 from a fresh process: refusals, a refused and an empty config, the protocol dialogs, success, a second init. */
@RunWith(RobolectricTestRunner.class)
public class XDCoreInitTest {

    @AfterClass
    public static void stopServer() {
        // Stops the server that TestSupport.startServer started, once the tests here are done.
        SdkServer.stop();
    }

    @Test
    public void initRefusesThenAsksProtocolsOnceAndSucceeds() throws Exception {
        TestSupport.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XDConfig config = new XDConfig.Builder().setClientId("stub-client-id").build();

        // Without a callback, and later without a clientId, init stops before fetching anything.
        XDSDK.initSDK(activity, config);
        XDCoreTest.Recorder recorder = new XDCoreTest.Recorder();
        XDSDK.setCallback(recorder);
        // With no clientId, init is refused without reaching the callback, as the single event
        // checked below shows.
        XDSDK.initSDK(activity, new XDConfig.Builder().build());
        // Sends a tracking call before init; the empty TapDB log checked after success shows that
        // it was not logged.
        XDSDK.trackEvent("before_init");
        // With an unknown client, the server answers 404, which reaches the game as initFailed
        // with the HTTP status text.
        XDSDK.initSDK(activity, new XDConfig.Builder().setClientId("unknown-client").build());
        await("the refused config", () -> !recorder.events.isEmpty());
        // Waits a little longer so that the checks which follow would catch a late extra event or
        // dialog.
        XDCoreTest.settle();
        assertEquals(Arrays.asList("initFailed:HTTP 404 Not Found"), recorder.events);
        assertNull(activity.getFragmentManager().findFragmentByTag(XDCoreTest.ASK_TAG));
        assertFalse(XDSDK.isInitialized());

        // A config reply without configs and without an error is a failure too.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            byte[] body = "{\"code\":200,\"msg\":\"\",\"data\":{}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        // Repointing http.proxyPort sends the next config request to this server instead.
        System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
        XDSDK.initSDK(activity, config);
        await("the empty config", () -> recorder.events.size() == 2);
        empty.stop(0);
        // Restarting the usual server lets the later init calls reach it again.
        TestSupport.startServer();
        // Removing this event keeps the list at one entry, so the later size and subList checks
        // count only new events.
        assertEquals("initFailed:server config is empty", recorder.events.remove(1));
        assertFalse(XDSDK.isInitialized());

        // Disagree: the tips dialog hides the ask dialog; "check protocol" brings it back.
        XDSDK.initSDK(activity, config);
        DialogFragment ask = XDCoreTest.awaitDialog(activity, XDCoreTest.ASK_TAG);
        ask.getDialog().findViewById(R.id.btn_disagree).performClick();
        XDCoreTest.settle();
        // The tips dialog is a child fragment of the ask dialog, not of the activity.
        DialogFragment tips = (DialogFragment) ask.getChildFragmentManager().findFragmentByTag("Not Agree Tips");
        assertNotNull(tips);
        assertEquals("你需要同意《用户协议》和《隐私政策》才能继续游戏。",
                ((TextView) tips.getDialog().findViewById(R.id.tv_tips)).getText().toString());
        assertFalse(ask.getDialog().isShowing());
        tips.getDialog().findViewById(R.id.btn_check_protocol).performClick();
        XDCoreTest.settle();
        assertTrue(ask.getDialog().isShowing());
        assertFalse(tips.isAdded());
        // Disagreeing and then returning to the protocol page send nothing to the game.
        assertEquals(1, recorder.events.size());

        // Agree: the game hears it once, init succeeds, and the stored versions leave nothing to ask next time.
        ask.getDialog().findViewById(R.id.btn_agree).performClick();
        await("onInitSuccess", () -> recorder.events.contains("initSuccess"));
        // subList(1, ...) skips the earlier 404 failure; protocolAgreed must arrive before
        // initSuccess.
        assertEquals(Arrays.asList("protocolAgreed", "initSuccess"), recorder.events.subList(1, recorder.events.size()));
        assertTrue(XDSDK.isInitialized());
        Map<String, String> query = new HashMap<>();
        // An empty query map after this check means no protocol in the server's list is left to
        // ask about.
        ProtocolUtils.checkProtocolState(GlobalConfigStore.INSTANCE.getServerConfig().protocolList,
                new ArrayList<ProtocolBean>(), query);
        assertTrue(query.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("TapDB").isEmpty());

        // The account module came in through the manifest meta-data: sign-in reaches anti-addiction.
        XDAccount.loginWithPolicyByType(LoginEntryType.GUEST);
        XDCoreTest.awaitAntiAddictionDialog();

        // A second init after success fails at once, and its message becomes the newest event.
        XDSDK.initSDK(activity, config);
        assertEquals("initFailed:you have initialized!", recorder.events.get(recorder.events.size() - 1));
    }
}
