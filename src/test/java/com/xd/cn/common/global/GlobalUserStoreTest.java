/*
 * Checks the GlobalUserStore lifecycle: a read before init throws, a saved token and user survive
 * a second init with each checked field read back, and clearToken removes both. SP is initialized
 * before GlobalUserStore.init.
 */
package com.xd.cn.common.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.utils.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** H3: the signed-in user and access token, kept by GlobalUserStore in AccountPreferenceImpl. */
@RunWith(RobolectricTestRunner.class)
public class GlobalUserStoreTest {

    @Test
    public void keepsTokenAndUserAcrossInitsUntilClearToken() {
        // This first read comes before any init and must throw IllegalArgumentException with this
        // exact message.
        try {
            GlobalUserStore.INSTANCE.getAccessToken();
            fail("read before init");
        } catch (IllegalArgumentException expected) {
            assertEquals("GlobalUserStore must be init!", expected.getMessage());
        }
        SP.initialize(RuntimeEnvironment.getApplication());
        GlobalUserStore.INSTANCE.init();
        // Gson fills only kid and macKey, the two token fields checked after the second init.
        XDAccessToken token = new Gson().fromJson("{\"kid\":\"k1\",\"macKey\":\"m1\"}", XDAccessToken.class);
        XDUser user = new XDUser();
        user.setId("100001");
        user.setName("游客100001");
        user.setAccessToken(token);
        user.setBoundAccounts(Collections.singletonList("Guest"));
        GlobalUserStore.INSTANCE.saveAccessToken(token);
        GlobalUserStore.INSTANCE.saveXDUser(user);

        // A second init, with nothing else changed, must still yield the token and user saved
        // above.
        GlobalUserStore.INSTANCE.init();
        assertEquals("m1", GlobalUserStore.INSTANCE.getAccessToken().getMacKey());
        XDUser stored = GlobalUserStore.INSTANCE.getXDUser();
        assertEquals("100001", stored.getId());
        assertEquals("游客100001", stored.getName());
        assertEquals("k1", stored.getAccessToken().getKid());
        // The bound accounts come back as a list whose text form is [Guest].
        assertEquals("[Guest]", String.valueOf(stored.getBoundAccounts()));

        // clearToken drops the stored user as well as the token.
        GlobalUserStore.INSTANCE.clearToken();
        assertNull(GlobalUserStore.INSTANCE.getAccessToken());
        assertNull(GlobalUserStore.INSTANCE.getXDUser());
    }
}
