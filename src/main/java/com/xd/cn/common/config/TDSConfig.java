/*
 * Gson-mapped app configuration carrying login entries, bind entries with per-entry bind rules,
 * provider client ids and several web page URLs. Unlike the server config, some fields have
 * initializers, so when a key is missing from the JSON the region stays an empty string and both
 * entry lists stay empty instead of null.
 */
package com.xd.cn.common.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TDSConfig {

// -------------------------- INNER CLASSES --------------------------

  public static class BindEntriesConfig {

    @SerializedName("entryName")
    public String entryName;

    @SerializedName("canBind")
    public int canBind;

    /**
     * The JSON key is canUnbind with a lowercase b, mapped onto this differently cased field.
     */
    @SerializedName("canUnbind")
    public int canUnBind;
  }

  @SerializedName("appId")
  public String appId;

  @SerializedName("gameName")
  public String gameName;

  @SerializedName("facebookClientId")
  public String facebookClientId;

  @SerializedName("googlePlayGamesAndroidClientId")
  public String googleClientId;

  @SerializedName("enableFirebaseTrack")
  public boolean enableFirebaseTrack;

  /**
   * An explicit null in the JSON still overwrites this default.
   */
  @SerializedName("region")
  public String region = "";

  @SerializedName("androidLoginEntries")
  public List<String> loginEntryList = new ArrayList<>();

  @SerializedName("tapLoginPermissions")
  public List<String> tapLoginPermissions;

  @SerializedName("californiaPrivacyUrl")
  public String californiaPrivacyUrl;

  @SerializedName("webPayUrl")
  public String webPayUrl;

  @SerializedName("serviceTermsUrl")
  public String serviceTermsUrl;

  @SerializedName("serviceAgreementUrl")
  public String serviceAgreementUrl;

  @SerializedName("reportUrl")
  public String reportUrl;

  @SerializedName("bindEntries")
  public List<String> bindEntryList = new ArrayList<>();

  @SerializedName("bindEntriesConfig")
  public List<BindEntriesConfig> bindEntriesConfig;

  @SerializedName("isKRPushServiceSwitchEnable")
  public String isKRPushServiceSwitchEnable;

}
