/*
 * Checks that FirebaseConfig keeps the Firebase message switch per user id. The switch reads false
 * before any write, true after it is enabled for that user only, and false again once it is
 * disabled. SP is initialized first, with the Robolectric application.
 */
package com.xd.cn.common.firebase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xd.cn.common.utils.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H3: the Firebase message switch is kept per user and off until set. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseConfigTest {

    @Test
    public void eachUserHasItsOwnSwitchOffByDefault() {
        SP.initialize(RuntimeEnvironment.getApplication());
        FirebaseConfig config = FirebaseConfig.getInstance();
        assertFalse(config.isFirebaseMessageEnabled("100001"));
        config.enableFirebaseMessage("100001", true);
        assertTrue(config.isFirebaseMessageEnabled("100001"));
        // A second id stays off while the first one is on.
        assertFalse(config.isFirebaseMessageEnabled("100002"));
        config.enableFirebaseMessage("100001", false);
        assertFalse(config.isFirebaseMessageEnabled("100001"));
    }
}
