/*
 * Exercises four kinds of saved state: protocol versions the user agreed to, whether the privacy
 * dialog is still due, the device ID kept in an app file, and named broadcast channels. The
 * privacy dialog is due per user, region and set of URLs. setUp initialises SP with the
 * application context before each test. assertProtocolState runs ProtocolUtils.checkProtocolState
 * on the offered protocols. It then compares both the query map that call fills and the list of
 * protocols it puts up to be asked.
 */
package com.xd.cn.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.await;

import android.app.Activity;
import android.content.Context;

import com.xd.cn.common.XDCoreTest;
import com.xd.cn.common.XDSDK;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.entities.ProtocolBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.SdkServer;
import support.TestSupport;

/** H3: ProtocolUtils, PrivacyUtils, GUIDHelper and SimpleLocalBroadcastManager. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SP.initialize(context);
    }

    @Test
    public void protocolStateForANewUserAnUpdateAndAMix() {
        // Nothing is saved yet, so both protocols are asked and isUpdate is "false".
        assertProtocolState("agreement_privacy", "false", protocol("agreement", 1), protocol("privacy", 1));
        // Versions are saved under the protocol's name, which protocol() builds from a fixed
        // prefix plus the key.
        ProtocolUtils.saveProtocolVersion("用户协议agreement", 1);
        ProtocolUtils.saveProtocolVersion("用户协议privacy", 1);
        assertProtocolState(null, null, protocol("agreement", 1), protocol("privacy", 1));
        // Raising privacy to version 2 over the saved 1 asks only privacy, now with isUpdate
        // "true".
        assertProtocolState("privacy", "true", protocol("agreement", 1), protocol("privacy", 2));
        // agreement at version 0 is below the saved 1 and is not asked. children has no saved
        // version and is asked along with the raised privacy. With a never-agreed protocol in the
        // mix, isUpdate is "false".
        assertProtocolState("privacy_children", "false", protocol("agreement", 0), protocol("privacy", 2), protocol("children", 1));
    }

    @Test
    public void anInitWithTheVersionsAgreedAsksNothing() {
        // Saving version 1 under these two names before init is what lets it finish without
        // showing the ask dialog.
        ProtocolUtils.saveProtocolVersion("用户协议", 1);
        ProtocolUtils.saveProtocolVersion("隐私政策", 1);
        TestSupport.startServer();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            XDCoreTest.Recorder recorder = new XDCoreTest.Recorder();
            XDSDK.setCallback(recorder);
            XDSDK.initSDK(activity, new XDConfig.Builder().setClientId("stub-client-id").build());
            // await polls until the recorder has an event; the list must then hold initSuccess
            // alone.
            await("onInitSuccess", () -> !recorder.events.isEmpty());
            assertEquals(Arrays.asList("initSuccess"), recorder.events);
            assertNull(activity.getFragmentManager().findFragmentByTag(XDCoreTest.ASK_TAG));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running for later
            // tests.
            SdkServer.stop();
        }
    }

    @Test
    public void privacyDialogUntilTheseUrlsAreClaimedByThisUserInThisRegion() {
        assertTrue(PrivacyUtils.needPopPrivacyDialog("100001", "CN", "t1", "p1", ""));
        PrivacyUtils.claimPrivacy("100001", "CN", "t1", "p1", "");
        assertFalse(PrivacyUtils.needPopPrivacyDialog("100001", "CN", "t1", "p1", ""));
        // Changing any one of URLs, user ID or region, as here and in the next two lines, makes
        // the dialog due again.
        assertTrue(PrivacyUtils.needPopPrivacyDialog("100001", "CN", "t1", "p2", ""));
        assertTrue(PrivacyUtils.needPopPrivacyDialog("100002", "CN", "t1", "p1", ""));
        assertTrue(PrivacyUtils.needPopPrivacyDialog("100001", "US", "t1", "p1", ""));
        // An empty user ID never makes the dialog due, even for URLs never claimed.
        assertFalse(PrivacyUtils.needPopPrivacyDialog("", "CN", "t9", "p9", ""));
    }

    @Test
    public void theDeviceIdStaysTheOneInTheAppFile() throws Exception {
        GUIDHelper.INSTANCE.init(context, "stub-client-id");
        String uid = GUIDHelper.INSTANCE.getUID();
        // Repeat calls return the same ID, and the file below holds exactly that ID in UTF-8.
        assertEquals(uid, GUIDHelper.INSTANCE.getUID());
        File file = new File(context.getFilesDir(), ".tds_GUIDHelper/GUID");
        assertEquals(uid, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // Overwriting the file changes what getUID returns, so the ID is read from the file rather
        // than only kept in memory.
        Files.write(file.toPath(), "guid-kept-by-an-earlier-install".getBytes(StandardCharsets.UTF_8));
        assertEquals("guid-kept-by-an-earlier-install", GUIDHelper.INSTANCE.getUID());
    }

    @Test
    public void aNamedChannelDeliversToItsLatestReceiverOnly() {
        SimpleLocalBroadcastManager channel = SimpleLocalBroadcastManager.getBroadCastManager("login");
        // Channels are kept per name: the same name returns the same instance.
        assertSame(channel, SimpleLocalBroadcastManager.getBroadCastManager("login"));
        final List<String> received = new ArrayList<>();
        channel.registerReceiver((action, map) -> received.add("first " + action));
        // This registration replaces the first, so only the second receiver records anything.
        channel.registerReceiver((action, map) -> received.add("second " + action + " " + map));
        // A broadcast on another channel does not reach the login receiver.
        SimpleLocalBroadcastManager.getBroadCastManager("pay").sendBroadcast(9);
        channel.sendBroadcast(1);
        Map<String, Object> extras = new HashMap<>();
        extras.put("code", 200);
        // Without extras the receiver got an empty map, as the first expected entry shows; with
        // extras it gets their contents.
        channel.sendBroadcast(2, extras);
        channel.unRegisterReceiver();
        // After unRegisterReceiver this broadcast reaches no receiver.
        channel.sendBroadcast(3);
        assertEquals(Arrays.asList("second 1 {}", "second 2 {code=200}"), received);
    }

    private static ProtocolBean protocol(String key, int version) {
        ProtocolBean bean = new ProtocolBean();
        bean.key = key;
        // The name carries the key, so each test protocol has its own saved version.
        bean.name = "用户协议" + key;
        bean.version = version;
        return bean;
    }

    private static void assertProtocolState(String keys, String isUpdate, ProtocolBean... offered) {
        List<ProtocolBean> toAsk = new ArrayList<>();
        Map<String, String> query = new HashMap<>();
        ProtocolUtils.checkProtocolState(Arrays.asList(offered), toAsk, query);
        assertEquals(keys, query.get("protocolKeys"));
        assertEquals(isUpdate, query.get("isUpdate"));
        List<String> askedKeys = new ArrayList<>();
        for (ProtocolBean bean : toAsk) {
            askedKeys.add(bean.key);
        }
        // The asked keys joined with underscores must equal protocolKeys, or be empty when
        // protocolKeys is absent.
        assertEquals(keys == null ? "" : keys, String.join("_", askedKeys));
    }
}
