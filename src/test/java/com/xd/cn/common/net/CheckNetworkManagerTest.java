/*
 * Runs the connectivity probe twice with https routed through a proxy on a port where nothing
 * listens, then reads what the probe wrote to the TdsTracker log. The two calls together must
 * produce exactly three identical lines. The first line, and so all three, must carry httpCode
 * 9999, delay 0, the same host and one session id.
 */
package com.xd.cn.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import support.TestSupport;

/** H1: the connectivity probe; its https hosts are unreachable here (proxied to a closed local port). */
@RunWith(RobolectricTestRunner.class)
public class CheckNetworkManagerTest {

    @Test
    public void unreachableHostsAreTrackedAs9999OnceInOneSession() throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closedPort()));
        CheckNetworkManager.getInstance().checkNetwork();
        CheckNetworkManager.getInstance().checkNetwork();

        TestSupport.await("three probe results", () -> probes().size() >= 3);
        // Gives a late fourth probe time to show up, so that the count of three is exact.
        Thread.sleep(300);
        List<String> probes = probes();
        assertEquals(String.valueOf(probes), 3, probes.size());
        assertTrue(probes.get(0), probes.get(0).contains("{httpCode=9999, sessionId=")
                && probes.get(0).endsWith(", delay=0, host=https://sdk-api.example}}"));
        // One session id for the three probes.
        assertEquals(1, new HashSet<>(probes).size());
    }

    private static List<String> probes() {
        return ShadowLog.getLogsForTag("TdsTracker").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Binds port 0 to get a free port from the system, then closes the socket on leaving the try
     * block, so nothing listens on the returned port.
     */
    static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
