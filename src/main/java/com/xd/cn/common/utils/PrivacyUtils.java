/*
 * Decides whether a privacy consent dialog is needed for a user in a region by comparing the three
 * current policy URLs with the ones saved at the last consent. claimPrivacy saves the URLs under
 * the same per-region, per-user SP name that needPopPrivacyDialog reads, so the dialog is
 * requested again whenever any of the URLs changes.
 */
package com.xd.cn.common.utils;

import android.text.TextUtils;

public class PrivacyUtils {

    private static final String PRIVACY_PREFERENCE = "privacy_preference";
    private static final String TERM_SERVICE_URL = "term_service_url";
    private static final String PRIVACY_POLICY_URL = "privacy_policy_url";
    private static final String CALIFORNIA_POLICY_URL = "california_policy_url";

    public static boolean needPopPrivacyDialog(String userId,String region,String termServiceUrl,String privacyPolicyUrl,String californiaPolicyUrl) {
        boolean show = false;
        // Without both a user and a region no per-user name can be built, so no dialog is
        // requested.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(region)) {
            return show;
        }
        String sharedPreferenceName = PRIVACY_PREFERENCE + "_" + region+ "_" + userId;
        SP sp = SP.getSP(sharedPreferenceName);
        String preTermServiceUrl = sp.getString(TERM_SERVICE_URL,"");
        String prePrivacyPolicyUrl = sp.getString(PRIVACY_POLICY_URL,"");
        String preCaliforniaPolicyUrl = sp.getString(CALIFORNIA_POLICY_URL,"");

        // Saved values default to "", so a user who never consented sees the dialog for any
        // non-empty URL; a null current URL never equals the saved string and also triggers it.
        if (!(preTermServiceUrl.equals(termServiceUrl))
                || !(prePrivacyPolicyUrl.equals(privacyPolicyUrl))
                || !(preCaliforniaPolicyUrl.equals(californiaPolicyUrl))) {
            show = true;
        }

        return show;
    }

    public static void claimPrivacy(String userId,String region,String termServiceUrl,String privacyPolicyUrl,String californiaPolicyUrl) {
        String sharedPreferenceName = PRIVACY_PREFERENCE + "_" + region + "_" + userId;
        SP sp = SP.getSP(sharedPreferenceName);
        sp.putString(TERM_SERVICE_URL,termServiceUrl);
        sp.putString(PRIVACY_POLICY_URL,privacyPolicyUrl);
        sp.putString(CALIFORNIA_POLICY_URL,californiaPolicyUrl);
    }
}
