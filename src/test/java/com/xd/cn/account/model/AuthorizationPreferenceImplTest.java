/*
 * Checks the rules for stored third-party tokens: one is kept per login type, the most recently
 * saved one is current, and each clear call removes only what it names. SP must be initialized
 * with the application first. A fresh AuthorizationPreferenceImpl is then built, so the values are
 * read back through a new instance.
 */
package com.xd.cn.account.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.common.utils.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H3: third-party sign-in tokens by login type and the current one. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationPreferenceImplTest {

    @Test
    public void theLastSavedTypeIsCurrentAndClearingRemovesOnlyWhatItNames() {
        SP.initialize(RuntimeEnvironment.getApplication());
        AuthorizationPreferenceImpl preference = new AuthorizationPreferenceImpl();
        assertNull(preference.getCurrentThirdToken());
        preference.saveToken(LoginEntryType.TAP_TAP, new SignInToken(2, "tap-1", "s1"));
        // Guest is saved last, so it becomes current, while TapTap (type 2) can still be fetched
        // by type.
        preference.saveToken(LoginEntryType.GUEST, new SignInToken(0, "guid-1", ""));

        preference = new AuthorizationPreferenceImpl();
        // Gson writes type, token and secret in that order, so one exact string compares all three
        // fields.
        assertEquals("{\"type\":0,\"token\":\"guid-1\",\"secret\":\"\"}", json(preference.getCurrentThirdToken()));
        assertEquals("{\"type\":2,\"token\":\"tap-1\",\"secret\":\"s1\"}", json(preference.getToken(2)));

        // Clearing the current token leaves the TapTap one under type 2.
        preference.clearCurrentThirdToken();
        assertNull(preference.getCurrentThirdToken());
        assertEquals(2, preference.getToken(2).getLoginType());
        preference.clearToken(LoginEntryType.TAP_TAP);
        assertNull(preference.getToken(2));

        preference.saveToken(LoginEntryType.TAP_TAP, new SignInToken(2, "tap-2", "s2"));
        preference.saveToken(LoginEntryType.GUEST, new SignInToken(0, "guid-1", ""));
        // The no-argument clearToken removes both the current token and the per-type ones.
        preference.clearToken();
        assertNull(preference.getCurrentThirdToken());
        assertNull(preference.getToken(2));
    }

    private static String json(SignInToken token) {
        return new Gson().toJson(token);
    }
}
