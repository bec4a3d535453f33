// Stand-in for the vendor sign-in SDK's authorization profile event, posted to RxBus (outside service/library not served by any registry).
package com.taptap.sdk.tracker.event;

public class AuthorizationProfileEvent {
}
