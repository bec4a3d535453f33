/*
 * Performs secondary SDK setup from an Activity. It subscribes a listener that forwards
 * authorization events from RxBus to LoginTrackerHelper, validates the config and fills in a
 * default TapDBConfig. It then calls init on com.tds.common.utils.GUIDHelper, configures
 * localization and registers event trackers. initTapSDKOther is the entry point and catches any
 * Exception from these steps, logging it instead of propagating it. Tracker setup depends on
 * regionType: 2 adds a network tracker, and 1 selects the domestic endpoint for the user-event
 * tracker.
 */
package com.xd.cn.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tapsdk.bootstrap.tracker.LoginTrackerHelper;
import com.taptap.sdk.tracker.event.AuthorizationBackEvent;
import com.taptap.sdk.tracker.event.AuthorizationOpenEvent;
import com.taptap.sdk.tracker.event.AuthorizationProfileEvent;
import com.taptap.sdk.tracker.event.AuthorizationTokenEvent;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapDBConfig;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.reactor.RxBus;
import com.tds.common.reactor.functions.Action1;
import com.tds.common.tracker.TdsTrackerConfig;
import com.tds.common.tracker.TdsTrackerManager;
import com.tds.common.utils.Preconditions;

public class TapInitHelper {
    private static final String MOMENT_COMPONENT = "moment_model";
    private static final String FRIENDS_COMPONENT = "friends_model";
    private static final String TAPDB_COMPONENT = "tapdb_model";
    private static final String FRIENDS_UI_COMPONENT = "friends_ui_model";
    private static final String ACHIEVEMENT_COMPONENT = "achievement_model";

    /**
     * Used by the network tracker, and by the user-event tracker whenever regionType is not 1.
     */
    public static final String TRACKER_ENDPOINT_IO = "openlog.tap.io";
    public static final String TRACKER_ENDPOINT_DOMESTIC = "openlog.taptap.com";

    public static void initTapSDKOther(Activity context, TapConfig tapConfig) {
        try {
            // The listener is subscribed first, so it stays in place even if the component setup
            // that follows throws.
            initTrackerListener();
            initOtherComponent(context, tapConfig);
        } catch (Exception e) {
            TDSLogger.e("init TapSDK error: " + e.getMessage());
        }
    }

    /**
     * Maps a component constant to its meta-data key and reads that boolean from the application's
     * manifest meta-data. Unknown names return false without a lookup. A key missing from the
     * bundle reads as false. A missing metaData bundle throws, and the exception is caught, giving
     * false.
     */
    private static boolean isComponentLoaded(Activity context, String name) {
        String component = "";
        if (name.equals(MOMENT_COMPONENT)) {
            component = "com.tapsdk.moment.loader";
        } else if (name.equals(FRIENDS_COMPONENT)) {
            component = "com.tapsdk.friends.loader";
        } else if (name.equals(TAPDB_COMPONENT)) {
            component = "com.tapsdk.tapdb.loader";
        } else if (name.equals(FRIENDS_UI_COMPONENT)) {
            component = "com.tapsdk.friends.ui.loader";
        } else if (name.equals(ACHIEVEMENT_COMPONENT)) {
            component = "com.tapsdk.achievement.loader";
        } else {
            return false;
        }

        boolean flag = false;
        try {
            @SuppressLint("PackageManagerGetMetaData")
            ApplicationInfo appInfo = context.getApplication().getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            flag = appInfo.metaData.getBoolean(component);

        } catch (Exception e) {
            TDSLogger.e("isComponentLoaded getMetaData error:" + e.getClass().getSimpleName());
        }

        return flag;
    }

    private static void initTrackerListener() {
        try {
            RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    // Failures are caught per event, so a throwing tracker call is only logged and
                    // later events still arrive.
                    try {
                        if (o instanceof AuthorizationOpenEvent) {
                            LoginTrackerHelper.authorizationOpen((AuthorizationOpenEvent) o);
                        } else if (o instanceof AuthorizationBackEvent) {
                            LoginTrackerHelper.authorizationBack((AuthorizationBackEvent) o);
                        } else if (o instanceof AuthorizationTokenEvent) {
                            LoginTrackerHelper.authorizationToken();
                        } else if (o instanceof AuthorizationProfileEvent) {
                            LoginTrackerHelper.authorizationProfile();
                        }
                    } catch (Throwable throwable) {
                        TDSLogger.e(throwable.getMessage());
                    }
                }
            }, new Action1<Throwable>() {
                // The error callback is empty, so errors from the event stream are ignored.
                @Override
                public void call(Throwable throwable) {

                }
            });
        } catch (Throwable throwable) {
            TDSLogger.e(throwable.getMessage());
        }
    }

    private static void initOtherComponent(Activity context, TapConfig tapConfig) {
        Context appContext = context.getApplicationContext();
        Preconditions.checkNotNull(appContext, "context cannot be null");
        Preconditions.checkNotNull(tapConfig, "TapConfig cannot be null");
        Preconditions.checkStringNotEmpty(tapConfig.clientId, "TapConfig \"clientId\" filed cannot be empty");
        Preconditions.checkStringNotEmpty(tapConfig.clientToken, "TapConfig \"clientToken\" filed cannot be empty");

        // Leaves the config with a non-null tapDBConfig; an empty channel or game version is only
        // logged, not rejected.
        if (tapConfig.tapDBConfig != null) {
            if (TextUtils.isEmpty(tapConfig.tapDBConfig.getChannel())) {
                TDSLogger.i("TapConfig channel is empty");
            }

            if (TextUtils.isEmpty(tapConfig.tapDBConfig.getGameVersion())) {
                TDSLogger.i("TapConfig gameVersion is empty");
            }
        } else {
            tapConfig.tapDBConfig = new TapDBConfig();
        }

        com.tds.common.utils.GUIDHelper.INSTANCE.init(context.getApplicationContext());
        // The flag passed alongside the bootstrap_lang.json file name is true only when regionType
        // is 1.
        LocalizeManager.configSDKLocalize("TapSDK", context,  "bootstrap_lang.json", tapConfig.regionType == 1);
        initTrackerManager(context, tapConfig);
    }

    private static void initTrackerManager(Activity context, TapConfig tapConfig) {
        // SP.initialize runs only when SP.inited() reports false, so repeat setup does not re-run
        // it.
        if (!com.tds.common.utils.SP.inited()) {
            com.tds.common.utils.SP.initialize(context);
        }

        TdsTrackerConfig trackerConfig;
        try {
            // Only regionType 2 registers the extra network tracker (type 3, log store
            // sdk-network) ahead of the user-event tracker; both use clientId and clientToken as
            // access key id and secret.
            if (tapConfig.regionType == 2) {
                TDSLogger.i("begin init networkTrackerManager");
                trackerConfig = new TdsTrackerConfig.Builder()
                        .withTrackerType(3)
                        .withAccessKeyId(tapConfig.clientId)
                        .withAccessKeySecret(tapConfig.clientToken)
                        .withEndPoint(TRACKER_ENDPOINT_IO)
                        .withProjectName("tds")
                        .withLogStore("sdk-network")
                        .withSdkVersion(30301001)
                        .withSdkVersionName("3.3.1")
                        .build(context.getApplicationContext());
                TdsTrackerManager.registerTracker(trackerConfig);
            }

            TDSLogger.i("begin init userEventTrackerManager");
            // The user-event tracker is registered for every region, but both trackers share one
            // try block, so an exception from the network tracker skips this one too.
            trackerConfig = new TdsTrackerConfig.Builder()
                    .withTrackerType(0)
                    .withAccessKeyId(tapConfig.clientId)
                    .withAccessKeySecret(tapConfig.clientToken)
                    .withEndPoint(tapConfig.regionType == 1 ? TRACKER_ENDPOINT_DOMESTIC : TRACKER_ENDPOINT_IO)
                    .withProjectName("tds")
                    .withLogStore("sdk-user-event")
                    .withSdkVersion(30301001)
                    .withSdkVersionName("3.3.1")
                    .build(context.getApplicationContext());
            TdsTrackerManager.registerTracker(trackerConfig);
            TDSLogger.i("initTrackerManager completed");
        } catch (Exception e) {
            TDSLogger.e("initTrackerManager:" + e.getMessage());
        }

    }
}
