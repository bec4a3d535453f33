/*
 * Runs a one-time connectivity probe against a fixed list of API hosts and reports each result to
 * the tracker. checkNetwork builds one session id and calls doCheck per host; doCheck subscribes
 * to checkServer on the io scheduler, so the probes run asynchronously and checkNetwork returns
 * before any finishes. checkServer sends a GET to the host's connectivityTest path through a
 * lazily built OkHttpClient and emits the response with its elapsed time, or an error. Both
 * outcomes become a network-state event sent with tracker type 2.
 */
package com.xd.cn.common.net;

import android.os.SystemClock;

import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.taptap.reactor.functions.Action1;
import com.taptap.reactor.schedulers.Scheduler;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.skynet.okhttp3.HttpUrl;
import com.taptap.skynet.okhttp3.OkHttpClient;
import com.taptap.skynet.okhttp3.Request;
import com.taptap.skynet.okhttp3.Response;
import com.tds.common.tracker.TdsTrackerManager;
import com.tds.common.tracker.model.NetworkStateModel;
import com.xd.cn.common.entities.CheckNetworkResponse;
import com.xd.cn.common.utils.GUIDHelper;
import com.xd.cn.common.utils.TDSLogger;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public class CheckNetworkManager {


    private OkHttpClient okHttpClient = null;
    private final Scheduler singleThreadScheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    public static CheckNetworkManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Creates the client on first use and reuses it for later probes.
     */
    private OkHttpClient getApiClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    private Observable<CheckNetworkResponse> checkServer(final String host) {
        return Observable.create(new Observable.OnSubscribe<CheckNetworkResponse>() {
            @Override
            public void call(Subscriber<? super CheckNetworkResponse> subscriber) {
                HttpUrl httpUrl = HttpUrl.parse(host + "/network/v1/connectivityTest");
                Request request = new Request.Builder()
                        .url(httpUrl)
                        .build();
                Response response;
                // elapsedRealtime is monotonic, so the measured delay is not skewed by wall-clock
                // changes during the call.
                long startTime = SystemClock.elapsedRealtime();
                try {
                    response = getApiClient().newCall(request).execute();
                    // The response is closed before it is emitted; subscribers read only its
                    // status code afterwards.
                    response.close();
                    long endTime = SystemClock.elapsedRealtime();
                    subscriber.onNext(new CheckNetworkResponse(response, endTime - startTime));
                } catch (Exception e) {
                    subscriber.onError(e);
                }

            }
        });
    }

    private void doCheck(String sessionId, final String server) {
        checkServer(server)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<CheckNetworkResponse>() {
                    @Override
                    public void call(CheckNetworkResponse checkNetworkResponse) {
                        // Success path: records the real HTTP status, the measured delay, the host
                        // and the shared session id.
                        TdsTrackerManager.TrackerEvent trackerEvent = new TdsTrackerManager.TrackerEvent()
                                .withNetworkStateModel(new NetworkStateModel().withHttpCode(checkNetworkResponse.response.code())
                                        .withSessionId(sessionId).withDelay(checkNetworkResponse.delay).withHost(server));
                        TdsTrackerManager.getInstance()
                                .withTrackerType(2).withTrackerEvent(trackerEvent)
                                .track();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        TdsTrackerManager.TrackerEvent trackerEvent = new TdsTrackerManager.TrackerEvent()
                                .withNetworkStateModel(new NetworkStateModel().withHttpCode(9999)
                                        .withSessionId(sessionId).withDelay(0L).withHost(server));
                        TdsTrackerManager.getInstance()
                                .withTrackerType(2).withTrackerEvent(trackerEvent)
                                .track();

                    }
                });
    }

    /**
     * Set once the probes are dispatched, not when they complete, so later calls return at once;
     * nothing here resets it.
     */
    public boolean checked = false;

    public void checkNetwork() {
        if (checked) {
            return;
        }
        TDSLogger.i("Check Network");
        List<String> serverList = Arrays.asList(
                "https://sdk-api.example",
                "https://sdk-api.example",
                "https://sdk-api.example"
        );
        // Joins the device UID with a random UUID, so all probes from one run share an id and each
        // run gets a new one.
        String sessionId = GUIDHelper.INSTANCE.getUID() + UUID.randomUUID();

        // Each server gets its own subscription; with three entries, one run yields three tracker
        // events.
        for (String server : serverList) {
            doCheck(sessionId, server);
        }
        checked = true;
    }

    static class Holder {

        static CheckNetworkManager INSTANCE = new CheckNetworkManager();
    }
}
