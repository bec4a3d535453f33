// Stand-in for the vendor SDK's bridge callback (outside library not served by any registry).
package com.tds.common.bridge;

/** Receives a bridge method's result as a JSON string. */
public interface BridgeCallback {
    void onResult(String result);
}
