/*
 * Tests XDAccount's login, loginByType, loginWithPolicy, loginWithPolicyByType, logout and getUser
 * against three stores: the saved XD access token, the third-party sign-in token and the TDS user.
 * AccountFlow helpers open the sign-in dialog, sign in by type and collect the module's callbacks
 * as strings in EVENTS. TestSupport.await polls for results that arrive later. storeRevokedToken
 * saves a token the tests expect the server to refuse, so they can check what the module clears
 * and reports when a saved login stops working.
 */
package com.xd.cn.account;

import static com.xd.cn.account.AccountFlow.EVENTS;
import static com.xd.cn.account.AccountFlow.dialogOf;
import static com.xd.cn.account.AccountFlow.openSignIn;
import static com.xd.cn.account.AccountFlow.signIn;
import static com.xd.cn.account.AccountFlow.storedKid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.await;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tapsdk.bootstrap.account.TDSUser;
import com.xd.cn.account.AccountFlow.Result;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.impl.TDSXDGAuthorizationComponent;
import com.xd.cn.account.ui.AccountSignInFragment;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.global.GlobalUserStore;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XDAccountTest {

    @Before
    public void setUp() {
        AccountFlow.begin();
    }

    private static void storeRevokedToken() {
        // Replaces the stored access token with one whose kid is "revoked"; every test that uses
        // it then expects 401 codes, cleared tokens or a sign-in prompt.
        GlobalUserStore.INSTANCE.saveAccessToken(new Gson().fromJson("{\"kid\":\"revoked\",\"macKey\":\"k\"}", XDAccessToken.class));
    }

    @Test
    public void loginWithoutTokenShowsTheConfiguredEntriesAndSignsIn() {
        Result<XDUser> result = new Result<>();
        LinearLayout entries = openSignIn(result);
        // Two entries are configured, TapTap first and Guest second; each is a FrameLayout whose
        // first child is the label TextView.
        assertEquals(2, entries.getChildCount());
        assertEquals("使用 TapTap 登录", ((TextView) ((FrameLayout) entries.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("使用 Guest 登录", ((TextView) ((FrameLayout) entries.getChildAt(1)).getChildAt(0)).getText().toString());

        // The Guest entry signs in with no third-party dialog, and afterwards the result, the
        // global store and the stored kid must all agree.
        entries.getChildAt(1).performClick();
        XDUser user = result.await();
        assertEquals("Guest", user.getLoginType());
        assertEquals(user.getId(), GlobalUserStore.INSTANCE.getXDUser().getId());
        assertNotNull(storedKid());
        // The dialog closes some time after success, so it is polled rather than checked at once.
        await("the sign-in dialog to close", () -> dialogOf(AccountSignInFragment.TAG) == null);
    }

    @Test
    public void loginWithStoredTokenSyncsTheTdsUserAndSkipsTheDialog() {
        XDUser guest = signIn(LoginEntryType.GUEST, null);
        // Only the TDS user is logged out and the XD token stays, so login must take the
        // stored-token path: restore an authenticated TDS user and show no dialog.
        TDSUser.logOut();
        Result<XDUser> result = new Result<>();
        XDAccount.login(result);
        assertEquals(guest.getId(), result.await().getId());
        assertTrue(TDSUser.getCurrentUser().isAuthenticated());
        assertNull(dialogOf(AccountSignInFragment.TAG));
    }

    @Test
    public void loginWithRefusedTokenClearsItAndShowsSignIn() {
        signIn(LoginEntryType.GUEST, null);
        // With the refused token in place, login clears both tokens, reports exactly one "logout"
        // and falls back to the sign-in dialog.
        storeRevokedToken();
        XDAccount.login(new Result<>());
        await("the sign-in dialog", () -> dialogOf(AccountSignInFragment.TAG) != null);
        assertNull(GlobalUserStore.INSTANCE.getAccessToken());
        assertNull(TDSXDGAuthorizationComponent.INSTANCE.getCurrentThirdToken());
        assertEquals(Arrays.asList("logout"), EVENTS);
    }

    @Test
    public void loginByTypeTapTapAndDefault() {
        XDAccount.logout();
        Result<XDUser> noToken = new Result<>();
        XDAccount.loginByType(LoginEntryType.DEFAULT, noToken);
        // With no token, DEFAULT has nothing to reuse and has already failed with 9999 when the
        // call returns.
        assertEquals(9999, noToken.error.getCode());

        XDUser tap = signIn(LoginEntryType.TAP_TAP, "阿甲");
        assertEquals("TapTap", tap.getLoginType());
        assertEquals("TapTap玩家" + tap.getId(), tap.getName());
        // A TapTap third-party token carries login type 2.
        assertEquals(2, TDSXDGAuthorizationComponent.INSTANCE.getCurrentThirdToken().getLoginType());

        // DEFAULT with a stored token reuses the TapTap account, keeping its id and login type.
        XDUser again = signIn(LoginEntryType.DEFAULT, null);
        assertEquals(tap.getId(), again.getId());
        assertEquals("TapTap", again.getLoginType());

        storeRevokedToken();
        Result<XDUser> refused = new Result<>();
        XDAccount.loginByType(LoginEntryType.DEFAULT, refused);
        // The refused callback comes later, so done is polled; the 401 goes together with the
        // stored kid being cleared.
        await("the refused token's callback", () -> refused.done);
        assertEquals(401, refused.error.getCode());
        assertNull(storedKid());
    }

    @Test
    public void loginWithPolicyEndsInAntiAddictionAndLoginSuccess() {
        XDAccount.logout();
        XDAccount.loginWithPolicyByType(LoginEntryType.DEFAULT);
        // Without a token the policy flow reports "logout" and then loginFailed with the
        // empty-token message, both before the call returns.
        assertEquals(Arrays.asList("logout", "loginFailed:user token is empty"), EVENTS);

        AccountFlow.tick();
        XDAccount.loginWithPolicyByType(LoginEntryType.TAP_TAP);
        // authorizeTap finishes the TapTap authorization and antiAddiction(0) passes the
        // anti-addiction step. Only after both does "login:<id>" appear, preceded by a startup log
        // with isTapUser=true and a JSON tap token.
        AccountFlow.authorizeTap("阿乙");
        AccountFlow.antiAddiction(0);
        String id = GlobalUserStore.INSTANCE.getXDUser().getId();
        await("onLoginSuccess", () -> EVENTS.contains("login:" + id));
        assertTrue(ShadowLog.getLogsForTag("AntiAddiction").stream()
                .anyMatch(item -> item.msg.startsWith("startup userId=" + id + " isTapUser=true tapToken={")));

        // With the token still stored, loginWithPolicy runs the anti-addiction step again and
        // reports a second login for the same id, without the sign-in dialog.
        XDAccount.loginWithPolicy();
        AccountFlow.antiAddiction(0);
        await("the second onLoginSuccess", () -> EVENTS.stream().filter(("login:" + id)::equals).count() == 2);
        assertNull(dialogOf(AccountSignInFragment.TAG));

        storeRevokedToken();
        // In the policy flow a refused stored token ends in loginFailed with the server's re-login
        // message.
        XDAccount.loginWithPolicyByType(LoginEntryType.DEFAULT);
        await("onLoginFailed", () -> EVENTS.contains("loginFailed:登录已失效，请重新登录"));
    }

    @Test
    public void logoutClearsTokensAndTdsUserAndNotifies() {
        signIn(LoginEntryType.GUEST, null);
        assertNotNull(TDSUser.getCurrentUser());
        // One call clears the XD token, the XD user, the third-party token and the TDS user, and
        // reports a single "logout".
        XDAccount.logout();
        assertNull(GlobalUserStore.INSTANCE.getAccessToken());
        assertNull(GlobalUserStore.INSTANCE.getXDUser());
        assertNull(TDSXDGAuthorizationComponent.INSTANCE.getCurrentThirdToken());
        assertNull(TDSUser.getCurrentUser());
        assertEquals(Arrays.asList("logout"), EVENTS);
    }

    @Test
    public void getUserFetchesTheSignedInUserAndNothingAfterLogout() {
        XDUser guest = signIn(LoginEntryType.GUEST, null);
        Result<XDUser> result = new Result<>();
        XDAccount.getUser(result);
        XDUser user = result.await();
        assertEquals(guest.getId(), user.getId());
        // The guest's name is "游客" followed by its id, and "Guest" is its only bound account.
        assertEquals("游客" + guest.getId(), user.getName());
        assertEquals(Arrays.asList("Guest"), user.getBoundAccounts());

        XDAccount.logout();
        Result<XDUser> after = new Result<>();
        XDAccount.getUser(after);
        // After logout, getUser still answers through its callback, later, with a null value and a
        // 401 error.
        await("getUser after logout", () -> after.done);
        assertNull(after.value);
        assertEquals(401, after.error.getCode());
    }
}
