/*
 * Implements the bridge service by forwarding calls to the static XDSDK entry points and turning
 * XDCallback events into JSON strings for a BridgeCallback. setCallback registers the listener
 * with XDSDK, after which each event goes through processCallback. processCallback wraps a type
 * value, a result JSON string and an error message into one object. Init success also reads the
 * server configuration from GlobalConfigStore and reports a failure when that configuration or its
 * TapSdkConfig is missing.
 */
package com.xd.cn.common.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.cn.common.XDSDK;
import com.xd.cn.common.base.XDCallback;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.constants.Constants;
import com.xd.cn.common.entities.TapSdkConfig;
import com.xd.cn.common.global.GlobalConfigStore;

import java.util.HashMap;
import java.util.Map;

public class XDCoreServiceImpl implements XDCoreService {
  /**
   * The tag uses the interface's simple name, XDCoreService, not this class's name.
   */
  private final static String TAG = XDCoreService.class.getSimpleName();

  /**
   * Every handler below captures the given bridge callback, and each XDCallback method maps to one
   * XDCallbackType.
   */
  @Override public void setCallback(BridgeCallback callback) {
    XDSDK.setCallback(new XDCallback() {
      @Override public void onInitSuccess() {
        // Init success is forwarded only when both the server config and its tapSdkConfig exist,
        // and the result JSON then holds the channel and the tapSdkConfig. In any other case the
        // event reaches the bridge as InitFail.
        ServerConfig serverConfig = GlobalConfigStore.INSTANCE.getServerConfig();
        if (serverConfig != null) {
          TapSdkConfig tapSdkConfig = serverConfig.tapSdkConfig;
          if (tapSdkConfig != null) {
            // The capacity of 2 matches the two entries put below.
            Map<String, Object> values = new HashMap<>(2);
            values.put("channel", serverConfig.channel);
            values.put("tapSdkConfig", tapSdkConfig);
            String dataJson = BridgeJsonHelper.object2JsonString(values);
            processCallback(callback, XDCallbackType.InitSuccess, dataJson, "");
            // Returning here keeps the fallback InitFail below from also firing.
            return;
          }
        }
        processCallback(callback, XDCallbackType.InitFail, "", "Android tapSdkConfig error");
      }

      @Override public void onInitFailed(String error) {
        processCallback(callback, XDCallbackType.InitFail, "", error);
      }

      @Override public void onLoginSuccess(final XDUser user) {
        // A null user turns a success into a LoginFailed event with an error message and a log
        // entry.
        if (user != null) {
          Gson gson = new Gson();
          // The user is serialized with its Gson names, such as userId, username and accessToken.
          String dataJson = gson.toJson(user);
          processCallback(callback, XDCallbackType.LoginSucceed, dataJson, "");
        } else {
          processCallback(callback, XDCallbackType.LoginFailed, "", "登录失败 用户信息是空");
          android.util.Log.e("XDSDK LOG: " ,"onLoginSuccess XDUser 是空");
        }
      }

      @Override public void onLoginFailed(String error) {
        processCallback(callback, XDCallbackType.LoginFailed, "", error);
      }

      @Override public void onLoginCanceled() {
        processCallback(callback, XDCallbackType.LoginCancel, "", "");
      }

      @Override public void onLogoutSucceed() {
        processCallback(callback, XDCallbackType.LogoutSucceed, "", "");
      }

      @Override public void onProtocolAgreed() {
        processCallback(callback, XDCallbackType.AgreeProtocol, "", "");
      }

      @Override public void onSwitchAccount() {
        processCallback(callback, XDCallbackType.SwitchAccount,"", "");
      }

      @Override public void onInterruptRealName() {
        processCallback(callback, XDCallbackType.InterruptByRealName, "", "");
      }

      // Only bind and unbind changes reach the bridge; any other code is only logged and no callback
      // is sent.
      @Override public void onUserStatusChanged(int code, String openIds) {
        // The openIds string is wrapped as {"platform": openIds} before the code is checked, so it
        // is built even for codes that send nothing.
        Map<String, String> values = new HashMap<>(1);
        values.put("platform",openIds);
        String dataJson = BridgeJsonHelper.object2JsonString(values);
        if(code == Constants.USER_STATUS_RESULT.BIND_CHANGE_CODE){
          processCallback(callback, XDCallbackType.UserStateChangeCodeBindSuccess, dataJson, "");
        }else if(code == Constants.USER_STATUS_RESULT.UNBIND_CHANGE_CODE){
          processCallback(callback, XDCallbackType.UserStateChangeCodeUnBindSuccess, dataJson, "");
        }else {
          android.util.Log.e( "XDSDKCommon","onUserStatusChanged 出错 "+openIds);
        }

      }
    });
  }

  /**
   * Builds an XDConfig from the client id and orientation, then hands it with the activity to
   * XDSDK.
   */
  @Override public void initSDK(Activity activity, String clientId, int orientation) {
    XDConfig xdConfig = new XDConfig.Builder().setClientId(clientId)
        .setOrientation(orientation)
        .build();
    XDSDK.initSDK(activity, xdConfig);
  }

  @Override public boolean isInitialized() {
    return XDSDK.isInitialized();
  }

  @Override public void report(String serverId, String roleId, String roleName) {
    Log.i(TAG, "report:" + serverId + " roleId:" + roleId + " roleName:" + roleName);
    XDSDK.report(serverId, roleId, roleName);
  }

  @Override public void trackUser(String userId) {
    Log.i(TAG, "trackUser:" + userId);
    XDSDK.trackUser(userId);
  }

  @Override public void trackRole(String serverId, String roleId, String roleName, int level) {
    Log.i(TAG, "trackUser:" + serverId + " roleId:" + roleId + " roleName:" + roleName + " level:"+ level);
    XDSDK.trackRole(serverId,roleId,roleName,level);
  }

  @Override public void trackAchievement() {
    Log.i(TAG, "trackAchievement");
    XDSDK.trackAchievement();
  }

  @Override public void eventCompletedTutorial() {
    Log.i(TAG, "eventCompletedTutorial");
    XDSDK.eventCompletedTutorial();
  }

  @Override public void eventCreateRole() {
    Log.i(TAG, "eventCreateRole");
    XDSDK.eventCreateRole();
  }

  @Override public String getSDKVersionName() {
    Log.i(TAG, "getTDSGlobalSDKVersion");
    return XDSDK.getVersionName();
  }

  @Override public void enterGame() {
    XDSDK.enterGame();
  }

  @Override public void leaveGame() {
    XDSDK.leaveGame();
  }

  @Override public String getAntiAddictionAgeRange() {
    // Appending "" turns the int result into a String for the bridge.
    return XDSDK.getAntiAddictionAgeRange()+"";
  }

  @Override public void trackEvent(String eventName) {
    Log.i(TAG, "eventName:" + eventName);
    XDSDK.trackEvent(eventName);
  }

  private String constructorShareCallbackForBridge(String errorMsg, boolean isCancel){
    Map<String, Object> callbackParams = new HashMap<>();
    if (!TextUtils.isEmpty(errorMsg)) {
      Map<String, Object> err = new HashMap<>();
      err.put("error_msg", errorMsg);
      callbackParams.put("error", err);
    }
    callbackParams.put("cancel", isCancel);

    return BridgeJsonHelper.object2JsonString(callbackParams);
  }

  /**
   * Every bridge event is a JSON object with the keys type, result and errorMsg. result holds
   * dataJson as a nested string rather than an object, so a login cancel gives the LoginCancel
   * value with an empty result and an empty errorMsg.
   */
  private void processCallback(BridgeCallback callback, XDCallbackType type, String dataJson, String errorMsg){
    Map<String, Object> values = new HashMap<>(3);
    values.put("type", type.getValue());
    values.put("result", dataJson);
    values.put("errorMsg",errorMsg);
    String result = BridgeJsonHelper.object2JsonString(values);
    // The bridge callback is invoked directly on whatever thread delivered the XDCallback event.
    callback.onResult(result);
  }
};
