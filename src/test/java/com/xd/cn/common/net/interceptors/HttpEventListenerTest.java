/*
 * Points plain HTTP traffic at a local port nothing listens on, makes one call through the tds
 * Skynet client and checks two results of its failure. The failure reaches the subscriber as an
 * XDError, and HostManager hands out a different host on the next poll. SP, HostManager.app and
 * GUIDHelper are set up before ApiHelper.initSkyNet builds the clients, and the failing call is
 * made only after the host has been read twice.
 */
package com.xd.cn.common.net.interceptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.taptap.skynet.Skynet;
import com.xd.cn.common.base.AbstractSubscriber;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.config.XDConfigData;
import com.xd.cn.common.net.HostManager;
import com.xd.cn.common.net.rest.ApiHelper;
import com.xd.cn.common.net.service.CommonApiService;
import com.xd.cn.common.utils.GUIDHelper;
import com.xd.cn.common.utils.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

/** H1: a call of the tds client that gets no answer lowers the weight of the host it was sent to. */
@RunWith(RobolectricTestRunner.class)
public class HttpEventListenerTest {

    @Test
    public void aFailedCallMovesTheNextRequestToAnotherHost() throws Exception {
        // Binding port 0 picks a free port, and the try block closes it again. The proxy
        // properties then name a port with no listener, so requests sent through that proxy cannot
        // connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        Application app = RuntimeEnvironment.getApplication();
        SP.initialize(app);
        HostManager.app = app;
        GUIDHelper.INSTANCE.init(app, "stub-client-id");
        ApiHelper.initSkyNet(app, new XDConfig.Builder().setClientId("stub-client-id").build());

        // Two polls with no failure between them return the same host, so any later change comes
        // from the failed call alone.
        HostManager.HostInfo before = HostManager.getInstance().poll();
        assertSame(before, HostManager.getInstance().poll());
        final XDError[] error = new XDError[1];
        Skynet.getService("tds", CommonApiService.class).fetchTDSCoreConfig("stub-client-id", "zh_CN", "CN")
                .subscribe(new AbstractSubscriber<>(new CallbackStub<XDConfigData>() {
                    @Override
                    public void onCallback(XDConfigData data, XDError xdError) {
                        error[0] = xdError;
                    }
                }));
        // The test relies on the callback having run by the time subscribe returns; otherwise
        // error[0] would still be null here.
        assertEquals(1028, error[0].getCode());
        assertNotSame(before, HostManager.getInstance().poll());
    }
}
