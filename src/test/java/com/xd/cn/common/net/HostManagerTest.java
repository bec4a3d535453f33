package com.xd.cn.common.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** H1: host rotation. One method, as HostManager's weights live as long as the JVM. */
@RunWith(RobolectricTestRunner.class)
public class HostManagerTest {

    @Test
    public void failuresRotateThroughPrimariesThenBackupsAndResetKeepsTheCurrentHostAhead() {
        // Set before getInstance; the offline check at the end reads connectivity through this
        // same context.
        HostManager.app = RuntimeEnvironment.getApplication();
        HostManager hosts = HostManager.getInstance();
        hosts.init(false);

        List<HostManager.HostInfo> order = new ArrayList<>();
        // Five polls, each followed by a failure: the first three hosts are primaries and the last
        // two backups, and no host returns before every host has failed once.
        for (int i = 0; i < 5; i++) {
            HostManager.HostInfo host = hosts.poll();
            assertTrue(host.baseUrl, host.baseUrl.equals("http://test-sdk-api.example"));
            assertTrue("primaries first: " + order, host.isPrimary == (i < 3));
            assertFalse("each failure moves on: " + order, order.contains(host));
            order.add(host);
            hosts.reduceWeight(host.baseUrl);
        }
        // All lowered once: the default order decides again.
        assertSame(order.get(0), hosts.poll());
        hosts.reduceWeight("");
        assertSame(order.get(1), hosts.poll());
        // The second host, reset and then failing once, still ties with the third and wins on order.
        hosts.resetHostWeight("");
        hosts.reduceWeight("");
        assertSame(order.get(1), hosts.poll());
        hosts.reduceWeight("");
        assertSame(order.get(2), hosts.poll());

        // Offline failures demote no host.
        ConnectivityManager connectivity = (ConnectivityManager) HostManager.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device counts as offline, so this failure leaves every weight
        // as it was.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        hosts.reduceWeight("");
        assertSame(order.get(2), hosts.poll());
    }
}
