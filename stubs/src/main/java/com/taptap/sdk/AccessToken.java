// Stand-in for the vendor sign-in SDK's access token (outside service/library not served by any registry).
package com.taptap.sdk;

import com.google.gson.Gson;

public class AccessToken {
    public String kid;
    public String mac_key;

    public AccessToken(String kid, String macKey) {
        this.kid = kid;
        this.mac_key = macKey;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
