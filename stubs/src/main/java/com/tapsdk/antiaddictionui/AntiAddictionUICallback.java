// Stand-in for the vendor anti-addiction kit's result callback (outside service/library not served by any registry).
package com.tapsdk.antiaddictionui;

import java.util.Map;

public interface AntiAddictionUICallback {
    void onCallback(int code, Map<String, Object> extra);
}
