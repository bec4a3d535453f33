/*
 * Runs the tds and xd-cn_retrofit_without_device_info Skynet clients against the server
 * TestSupport starts. It checks what they send by reading the messages logged under the
 * OkHttpClient class name, and how their answers come back. setUp does the initialisation once
 * behind a static flag. Before every test it then clears the stored token and the captured lines.
 * sent searches those lines newest first, so each check sees the latest request of its kind. Tests
 * sign in first and only then save the token, which the later requests use for their Authorization
 * header.
 */
package com.xd.cn.common.net.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.taptap.skynet.Skynet;
import com.taptap.skynet.okhttp3.OkHttpClient;
import com.xd.cn.account.bean.BindItemBean;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.service.AccountService;
import com.xd.cn.common.base.AbstractSubscriber;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.config.XDConfigData;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.net.HostManager;
import com.xd.cn.common.net.service.CommonApiService;
import com.xd.cn.common.utils.GUIDHelper;
import com.xd.cn.common.utils.SP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import support.TestSupport;

/** H1: the two Skynet clients against the stand-in server, as XDCore and the account module build and use them. */
@RunWith(RobolectricTestRunner.class)
public class SkynetInitiatorTest {

    /** What the clients' logging interceptors print of each request: the request line and headers. */
    private static final List<String> SENT = new ArrayList<>();
    /**
     * Set once setUp has initialised everything, so later tests skip the server start, the Skynet
     * setup and a second log handler.
     */
    private static boolean ready;

    @Before
    public void setUp() {
        if (!ready) {
            TestSupport.startServer();
            Application app = RuntimeEnvironment.getApplication();
            SP.initialize(app);
            HostManager.app = app;
            GUIDHelper.INSTANCE.init(app, "stub-client-id");
            ApiHelper.initSkyNet(app, new XDConfig.Builder().setClientId("stub-client-id").build());
            GlobalUserStore.INSTANCE.init();
            // Installed only once, because a second handler would record every line twice.
            Logger.getLogger(OkHttpClient.class.getName()).addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    // Locked because the logger may publish from the client's threads while a test
                    // reads the list.
                    synchronized (SENT) {
                        SENT.add(record.getMessage());
                    }
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
            ready = true;
        }
        // Clearing the token makes each test start unsigned. Clearing SENT keeps one test's
        // requests out of the next test's lookups.
        GlobalUserStore.INSTANCE.clearToken();
        synchronized (SENT) {
            SENT.clear();
        }
    }

    @Test
    public void requestsCarryCommonQueriesAndASignatureTheServerAccepts() {
        AccountService service = Skynet.getService("tds", AccountService.class);
        // toBlocking().single() waits for the one emitted value, so the request and its log lines
        // are complete before the checks below.
        XDAccessToken token = service.signIn(new SignInToken(0, "guest-device-1", "")).toBlocking().single();
        String line = sent("--> POST");
        assertTrue(line, line.startsWith("--> POST http://test-sdk-api.example/api/login/v1/union?"));
        assertTrue(line, line.contains("clientId=stub-client-id&") && line.contains("sdkVer=6.0.0&")
                && line.contains("pt=Android&") && line.contains("did=" + GUIDHelper.INSTANCE.getUID() + "&")
                && line.contains("sdkLang=zh_CN&countryCode=CN&locationInfoType=define"));
        // The regex keeps only the digits after time=. Being within 60 of the current seconds
        // shows the value is sent in seconds, not milliseconds.
        long time = Long.parseLong(line.replaceAll(".*[?&]time=(\\d+).*", "$1"));
        assertTrue("time in seconds: " + time, Math.abs(System.currentTimeMillis() / 1000 - time) < 60);
        assertNotNull(sent("Accept-Language: zh_CN"));
        // With no token saved yet, the sign-in request goes out without an Authorization header.
        assertNull(sent("Authorization"));
        assertNotNull(sent("{\"type\":0,\"token\":\"guest-device-1\",\"secret\":\"\"}"));

        // Saving the signed-in token makes the following calls carry a MAC Authorization header
        // whose id is the token's kid.
        GlobalUserStore.INSTANCE.saveAccessToken(token);
        XDUser user = service.getUserInfo().toBlocking().single();
        assertTrue(sent("Authorization: ").startsWith("Authorization: MAC id=\"" + token.getKid() + "\",ts=\""));
        assertFalse(user.getId().isEmpty());
        assertEquals("[Guest]", String.valueOf(user.getBoundAccounts()));
        List<BindItemBean> binds = service.getBindAccountStatus().toBlocking().single();
        assertEquals(1, binds.size());
        assertEquals(0, binds.get(0).loginType);
    }

    @Test
    public void aTamperedOrUnsignableTokenReachesTheSubscriberAsXDError401() {
        AccountService service = Skynet.getService("tds", AccountService.class);
        XDAccessToken token = service.signIn(new SignInToken(0, "guest-device-2", "")).toBlocking().single();
        // Appending a character to the MAC key still lets the request be signed, but with a
        // signature the server answers with 401.
        GlobalUserStore.INSTANCE.saveAccessToken(accessToken(token.getKid(), token.getMacKey() + "0"));
        XDError error = userInfoError(service);
        assertEquals(401, error.getCode());
        assertEquals("登录已失效，请重新登录", error.getMessage());

        // SignHelper refuses an empty key; the request still goes out, unsigned.
        synchronized (SENT) {
            SENT.clear();
        }
        GlobalUserStore.INSTANCE.saveAccessToken(accessToken(token.getKid(), ""));
        assertEquals(401, userInfoError(service).getCode());
        assertNull(sent("Authorization"));
    }

    @Test
    public void theNoDeviceInfoClientFetchesTheServerConfig() {
        // This client is fetched by its own name and, as the last check shows, sends no did
        // parameter.
        XDConfigData data = Skynet.getService("xd-cn_retrofit_without_device_info", CommonApiService.class)
                .fetchTDSCoreConfig("stub-client-id", "zh_CN", "CN").toBlocking().single();
        assertEquals("stub-app-id", data.getConfigs().appId);
        assertEquals(2, data.getConfigs().protocolList.size());
        String line = sent("--> GET");
        assertTrue(line, line.startsWith("--> GET http://test-sdk-intnl-6.example/api/init/v1/config?clientId=stub-client-id&"));
        assertFalse(line, line.contains("did="));
    }

    private static XDAccessToken accessToken(String kid, String macKey) {
        // Builds the token through Gson from JSON holding only kid and macKey.
        return new Gson().fromJson("{\"kid\":\"" + kid + "\",\"macKey\":\"" + macKey + "\"}", XDAccessToken.class);
    }

    private static XDError userInfoError(AccountService service) {
        final XDError[] result = new XDError[1];
        service.getUserInfo().subscribe(new AbstractSubscriber<>(new CallbackStub<XDUser>() {
            @Override
            public void onCallback(XDUser user, XDError error) {
                result[0] = error;
            }
        }));
        // A null here means the error callback had not run by the time subscribe returned.
        assertNotNull("no error reached the subscriber", result[0]);
        return result[0];
    }

    /** The last logged request line or header starting with the prefix, or null. */
    private static String sent(String prefix) {
        synchronized (SENT) {
            for (int i = SENT.size() - 1; i >= 0; i--) {
                if (SENT.get(i).startsWith(prefix)) {
                    return SENT.get(i);
                }
            }
        }
        return null;
    }
}
