// Stand-in for the vendor sign-in SDK's authorization back event, posted to RxBus (outside service/library not served by any registry).
package com.taptap.sdk.tracker.event;

public class AuthorizationBackEvent {
    /** "success", "cancel" or "error". */
    public final String result;

    public AuthorizationBackEvent(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "AuthorizationBackEvent[" + result + "]";
    }
}
