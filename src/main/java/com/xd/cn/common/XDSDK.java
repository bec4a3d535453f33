/*
 * Static entry point for the game. Most calls are forwarded to the AbstractTDS instance, while
 * login state, the access token and the version string are read directly from GlobalUserStore and
 * SkynetInitiator. setCallback has to come before initSDK, or init is rejected.
 */
package com.xd.cn.common;

import android.app.Activity;

import com.xd.cn.common.base.XDCallback;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.net.rest.SkynetInitiator;

import java.util.Map;

public class XDSDK {

  public static void setCallback(XDCallback callback) {
    AbstractTDS.instance().setCallback(callback);
  }

  /**
   * 初始化 SDK, 必须在 setCallback 接口之后调用
   */
  public static void initSDK(Activity activity, XDConfig xdConfig) {
    AbstractTDS.instance().init(activity, xdConfig);
  }

  public static boolean isInitialized() {
    return AbstractTDS.instance().isInitialized();
  }

  /**
   * Logged in means the user store is initialized and holds a token.
   */
  public static boolean isLoggedIn() {
    return GlobalUserStore.INSTANCE.isInitialized() && GlobalUserStore.INSTANCE.getAccessToken() != null;
  }

  public static String getAccessToken() {
    // Returns the token's kid, or null when not logged in.
    return isLoggedIn() ? GlobalUserStore.INSTANCE.getAccessToken().getKid() : null;
  }

  public static void report(String serverId, String roleId, String roleName) {
    // An empty userId is passed, so the report uses the logged-in user's id when there is one, and
    // an empty user_id otherwise.
    AbstractTDS.instance().report(serverId, roleId, roleName, "");
  }

  /**
   * The arguments are passed to trackRole in the order roleId, roleName, serverId, level.
   */
  public static void trackRole(String serverId, String roleId, String roleName, int level) {
    AbstractTDS.instance().trackRole(roleId, roleName, serverId, level);
  }

  public static void trackUser(String userId) {
    AbstractTDS.instance().trackUser(userId);
  }

  public static void trackEvent(String eventName, Map<String, Object> eventsMap) {
    AbstractTDS.instance().trackEvent(eventName, eventsMap);
  }

  public static void trackEvent(String eventName){
    AbstractTDS.instance().trackEvent(eventName);
  }

  public static void eventCompletedTutorial() {
    AbstractTDS.instance().eventCompletedTutorial();
  }

  public static void eventCreateRole() {
    AbstractTDS.instance().eventCreateRole();
  }

  public static String getVersionName() {
    // Version name N and code C give "N ( C )".
    return SkynetInitiator.SDK_VERSION_NAME + " ( " + SkynetInitiator.SDK_VERSION_CODE + " )";
  }

  public static void trackAchievement(){
    AbstractTDS.instance().trackAchievement();
  }

  public static void enterGame(){
    AbstractTDS.instance().enterGame();
  }

  public static void leaveGame(){
    AbstractTDS.instance().leaveGame();
  }

  public static int getAntiAddictionAgeRange(){
    // -1 when the anti-addiction kit call fails.
    return AbstractTDS.instance().getAntiAddictionAgeRange();
  }
}
