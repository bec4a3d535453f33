// Stand-in for the vendor SDK's tracker manager (outside library not served by any registry).
package com.tds.common.tracker;

import android.util.Log;

import com.tds.common.tracker.model.NetworkStateModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered trackers by type; {@code getInstance().withTrackerType(t).withTrackerEvent(e).track()}
 * logs the event under tag "TdsTracker" for the tracker registered with that type.
 */
public class TdsTrackerManager {

    private static final String TAG = "TdsTracker";
    private static final Map<Integer, TdsTrackerConfig> TRACKERS = new ConcurrentHashMap<>();

    private int trackerType;
    private TrackerEvent trackerEvent;

    public static void registerTracker(TdsTrackerConfig config) {
        TRACKERS.put(config.trackerType, config);
        Log.i(TAG, "register tracker " + config);
    }

    /** A fresh request each time, as probes track from several threads at once. */
    public static TdsTrackerManager getInstance() {
        return new TdsTrackerManager();
    }

    public TdsTrackerManager withTrackerType(int trackerType) {
        this.trackerType = trackerType;
        return this;
    }

    public TdsTrackerManager withTrackerEvent(TrackerEvent trackerEvent) {
        this.trackerEvent = trackerEvent;
        return this;
    }

    public void track() {
        TdsTrackerConfig config = TRACKERS.get(trackerType);
        if (config == null) {
            Log.w(TAG, "no tracker of type " + trackerType + ", dropped " + trackerEvent);
            return;
        }
        Log.i(TAG, "track [" + config + "] " + trackerEvent);
    }

    public static class TrackerEvent {
        private NetworkStateModel networkStateModel;

        public TrackerEvent withNetworkStateModel(NetworkStateModel networkStateModel) {
            this.networkStateModel = networkStateModel;
            return this;
        }

        @Override
        public String toString() {
            return "event{network=" + networkStateModel + "}";
        }
    }
}
