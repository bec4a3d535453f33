/*
 * Drives the account module through IscServiceManager by service and method name, the way another
 * module would, instead of through XDAccount. Each test signs in, calls startUpAntiAddiction with
 * the shared activity and settles the anti-addiction step with AccountFlow.antiAddiction. It then
 * reads the "AntiAddiction" log tag and AccountFlow.EVENTS to see what the call passed on and
 * reported.
 */
package com.xd.cn.account;

import static com.xd.cn.account.AccountFlow.EVENTS;
import static com.xd.cn.account.AccountFlow.activity;
import static com.xd.cn.account.AccountFlow.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tapsdk.bootstrap.account.TDSUser;
import com.taptap.sdk.TapLoginHelper;
import com.tds.common.isc.IscServiceManager;
import com.xd.cn.account.AccountFlow.Result;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.impl.TDSXDGAuthorizationComponent;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.global.GlobalUserStore;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The ISC calls other parts make: startUpAntiAddiction (real-name dialog) and logoutWithoutNotify (switch account). */
@RunWith(RobolectricTestRunner.class)
public class IscAccountServiceTest {

    @Before
    public void setUp() {
        AccountFlow.begin();
    }

    @Test
    public void switchAccountAfterStartUpLogsOutWithoutNotify() throws Exception {
        // The returned user's id is built into the log line expected below.
        XDUser tap = signIn(LoginEntryType.TAP_TAP, "小丁");
        IscServiceManager.service("XDAccount").method("startUpAntiAddiction").call(activity);
        AccountFlow.antiAddiction(5);
        // The expected text is "startup userId=" + id + " isTapUser=true tapToken=" + the JSON of
        // TapLoginHelper's current access token, so it matches only if the very token held by
        // TapLoginHelper was passed along.
        assertTrue(startedUp(tap.getId() + " isTapUser=true tapToken=" + TapLoginHelper.getCurrentAccessToken().toJsonString()));
        // After antiAddiction(5) the one event is "switch", with no "logout", yet the next three
        // checks show the XD token, third-party token and TDS user were all cleared.
        assertEquals(Arrays.asList("switch"), EVENTS);
        assertNull(GlobalUserStore.INSTANCE.getAccessToken());
        assertNull(TDSXDGAuthorizationComponent.INSTANCE.getCurrentThirdToken());
        assertNull(TDSUser.getCurrentUser());
    }

    @Test
    public void startUpForAGuestSendsNoTapToken() throws Exception {
        AccountFlow.tick();
        Result<XDUser> result = new Result<>();
        // The Result serves as the ISC callback; await returns the signed-in guest.
        IscServiceManager.service("XDAccount").method("loginByType").call(LoginEntryType.GUEST, result);
        XDUser guest = result.await();
        IscServiceManager.service("XDAccount").method("startUpAntiAddiction").call(activity);
        AccountFlow.antiAddiction(0);
        // For a guest the line must end right after "tapToken=", because startedUp compares the
        // whole message.
        assertTrue(startedUp(guest.getId() + " isTapUser=false tapToken="));
        // Here antiAddiction(0) ends in a single "login:<id>" event, not "switch".
        assertEquals(Arrays.asList("login:" + guest.getId()), EVENTS);
    }

    private static boolean startedUp(String rest) {
        // Compares whole messages, not prefixes, across every entry ShadowLog captured under the
        // "AntiAddiction" tag.
        return ShadowLog.getLogsForTag("AntiAddiction").stream().anyMatch(item -> item.msg.equals("startup userId=" + rest));
    }
}
