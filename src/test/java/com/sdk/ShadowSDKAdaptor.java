/*
 * Robolectric shadow that swaps SDKAdaptor's four native callbacks for Java methods. Each method
 * appends one text line to CALLS, so tests can assert which results reached the engine and in what
 * order.
 */
package com.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's side of SDKAdaptor's native callbacks: records each call as "name(code, info)".
 * Needs com.sdk in Robolectric's instrumentedPackages.
 */
@Implements(SDKAdaptor.class)
public class ShadowSDKAdaptor extends ShadowActivity {
    /**
     * Static, so entries stay across tests until a test clears the list.
     */
    public static final List<String> CALLS = new ArrayList<>();

    @Implementation
    protected void nativeLoginResult(int resultCode, String loginResultInfo) {
        CALLS.add("nativeLoginResult(" + resultCode + ", " + loginResultInfo + ")");
    }

    @Implementation
    protected void nativeLogoutResult(int resultCode) {
        CALLS.add("nativeLogoutResult(" + resultCode + ")");
    }

    @Implementation
    protected void nativeInitResult(int resultCode) {
        CALLS.add("nativeInitResult(" + resultCode + ")");
    }

    @Implementation
    protected void nativeExitResult(int exitCode) {
        CALLS.add("nativeExitResult(" + exitCode + ")");
    }
}
