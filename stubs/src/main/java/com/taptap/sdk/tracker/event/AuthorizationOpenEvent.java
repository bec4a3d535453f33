// Stand-in for the vendor sign-in SDK's authorization open event, posted to RxBus (outside service/library not served by any registry).
package com.taptap.sdk.tracker.event;

import java.util.Arrays;

public class AuthorizationOpenEvent {
    public final String[] permissions;

    public AuthorizationOpenEvent(String[] permissions) {
        this.permissions = permissions;
    }

    @Override
    public String toString() {
        return "AuthorizationOpenEvent" + Arrays.toString(permissions);
    }
}
