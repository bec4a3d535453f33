/*
 * Implements the SDK core behind AbstractTDS. init checks the config and the stored callback,
 * keeps the activity in a weak reference, and prepares resources, storage and the network service.
 * It then fetches the server configuration asynchronously. When that config arrives and any
 * required protocol consent is given, the config is stored globally and the Tap SDK,
 * anti-addiction kit, trackers and optional account and payment modules are started; only then is
 * initialized set and success reported. Results reach the game through the static callback, mostly
 * via sendCallbackMessage, so setCallback must come before init. Reporting and tracking rely on
 * the globally stored server config and user state.
 */
package com.xd.cn.common;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.tapsdk.bootstrap.TapBootstrap;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.skynet.Skynet;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapDBConfig;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.tracker.TdsTrackerConfig;
import com.tds.common.tracker.TdsTrackerManager;
import com.xd.cn.common.base.AbstractSubscriber;
import com.xd.cn.common.base.Lang;
import com.xd.cn.common.base.XDCallback;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.config.XDConfigData;
import com.xd.cn.common.constants.Constants;
import com.xd.cn.common.entities.ProtocolBean;
import com.xd.cn.common.entities.ProtocolTipsInfo;
import com.xd.cn.common.entities.TapSdkConfig;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.net.HostManager;
import com.xd.cn.common.net.rest.ApiHelper;
import com.xd.cn.common.net.rest.SkynetInitiator;
import com.xd.cn.common.net.service.CommonApiService;
import com.xd.cn.common.tracker.XDTrackerManager;
import com.xd.cn.common.ui.DialogExitRealNameConfirm;
import com.xd.cn.common.ui.DialogProtocolAskAgree;
import com.xd.cn.common.utils.DeviceUtils;
import com.xd.cn.common.utils.GUIDHelper;
import com.xd.cn.common.utils.HttpUtils;
import com.xd.cn.common.utils.ProtocolUtils;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.utils.SP;
import com.xd.cn.common.utils.TDSLogger;
import com.xd.cn.common.utils.TapInitHelper;
import com.xd.cn.common.widget.ReportDialogFragment;
import com.xd.cn.common.widget.TDSToastManager;
import com.xd.cn.common.widget.WebViewDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XDCore extends AbstractTDS {

  /**
   * Module selectors for isModuleLoaded, where each one is mapped to a manifest meta-data key.
   */
  private static final String MODULE_ACCOUNT = "xd_module_account";
  private static final String MODULE_PAYMENT = "xd_module_payment";

  /**
   * Static so that the static sendCallbackMessage can reach it without an instance; setCallback
   * keeps the first non-null value and ignores later ones.
   */
  private static XDCallback xdCallback;
  private XDConfig xdConfig;
  /**
   * Volatile because it is written in the config callback on the main thread, and readers on other
   * threads must see the latest value.
   */
  private volatile boolean initialized = false;
  /**
   * Set only on the first init. While it is null, init also prepares Res and SP.
   * initTrackerManager reads its context, which init has already set by that point.
   */
  private Application app;
  /**
   * Created near the end of init. fetchServiceConfigData and checkProtocolStateBeforeInit both
   * call it, so they can only run after init has assigned it.
   */
  private CommonApiService mApiService;
  /**
   * Weak so the core does not keep the activity alive. get() returns null once the activity has
   * been collected, yet the loading, dialog and report code calls it directly.
   */
  private WeakReference<Activity> mWeakRefActivity;

  // 检查模块是否已加载
  private boolean isModuleLoaded(Activity activity, String moduleType) {
    String key = null;
    if (MODULE_ACCOUNT.equals(moduleType)) {
      key = "com.xd.cn.account.loader";
    } else if (MODULE_PAYMENT.equals(moduleType)) {
      key = "com.xd.cn.payment.loader";
    } else {
      return false;
    }

    try {
      ApplicationInfo info = activity.getApplication().getPackageManager()
          .getApplicationInfo(activity.getPackageName(),
              PackageManager.GET_META_DATA);

      return info.metaData.getBoolean(key);
    } catch (Exception e) {
      TDSLogger.e("isModuleLoaded error: " + e.getMessage());
      return false;
    }
  }

  @Override public boolean isInitialized() {
    return initialized;
  }

  /**
   * Must run after the server config is stored, because it reads tapSdkConfig from
   * GlobalConfigStore. Without a tapSdkConfig, the Tap, anti-addiction and tracker setup is
   * skipped, but the module checks below still run.
   */
  private void initOtherComponent(Activity activity) {
    TapSdkConfig tapSdkConfig = GlobalConfigStore.INSTANCE.getServerConfig().tapSdkConfig;

    if (tapSdkConfig != null) {
      try {

        // init TapSDK, 兼容处理
        String tapDBChannel = tapSdkConfig.tapDBChannel;
        String originChannel = GlobalConfigStore.INSTANCE.getServerConfig().channel;
        String gameChannel = "";
        if (!TextUtils.isEmpty(tapDBChannel)) {
          gameChannel = tapDBChannel;
        } else if (!TextUtils.isEmpty(originChannel)) {
          gameChannel = originChannel;
        }
        TapDBConfig tapDBConfig = new TapDBConfig();
        tapDBConfig.setEnable(tapSdkConfig.enableTapDB);
        tapDBConfig.setChannel(gameChannel);

        TapConfig tapConfig = new TapConfig.Builder().withAppContext(activity.getApplicationContext())
                .withRegionType(1) // region
                .withClientId(tapSdkConfig.clientId) // Taptap Client ID.
                .withClientToken(tapSdkConfig.clientToken) // Taptap Client Token.
                .withServerUrl(tapSdkConfig.serverUrl)
                .withTapDBConfig(tapDBConfig)
                .build();

        // 初始化 TapSdks
        try {
          // If the bootstrap class is missing at runtime, the NoClassDefFoundError falls back to
          // TapInitHelper with the same config. Other failures reach the outer Throwable catch and
          // are only logged, so setup continues.
          TapBootstrap.init(activity, tapConfig);
        } catch (NoClassDefFoundError noClassDefFoundError) {
          TapInitHelper.initTapSDKOther(activity, tapConfig);
        }


      } catch (Throwable throwable) {
        TDSLogger.e(throwable.getMessage());
      }

      // 防沉迷
      AntiAddictionFunctionConfig config = new AntiAddictionFunctionConfig.Builder()
          .enableOnLineTimeLimit(true)
          .enablePaymentLimit(true)
          .build();

      AntiAddictionUIKit.init(activity, tapSdkConfig.clientId, config,
          new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> extra) {
              TDSLogger.i("AntiAddiction-----> code: " + code);
              if (code == 500) {
                enterGame();
                XDCore.sendCallbackMessage(Constants.CALLBACK_CODE.CODE_LOGIN_SUCCESS, "");
              } else if (code == 1030) {
                XDCore.sendCallbackMessage(Constants.CALLBACK_CODE.CODE_LOGIN_FAILED, "time limit");
              } else if (code == 1000) {
                XDCore.sendCallbackMessage(10013, "");
              } else if (code == 9002) {
                // 玩家未实名时，弹出退出游戏确认框
                DialogExitRealNameConfirm dialogExitRealNameConfirm = new DialogExitRealNameConfirm();
                if (!dialogExitRealNameConfirm.isAdded()) {
                  dialogExitRealNameConfirm.show(mWeakRefActivity.get().getFragmentManager(), "Exit Real Name Confirm");
                }
              } else if (code == 1001) {
                // 切换账号：先静默登出，再通知游戏
                try {
                  // The logout goes through the inter-service call by service name. If it throws,
                  // the error is only printed and the switch-account callback is still sent.
                  IscServiceManager.service("XDAccount")
                      .method("logoutWithoutNotify")
                      .call();
                } catch (IscException e) {
                  e.printStackTrace();
                }
                XDCore.sendCallbackMessage(Constants.CALLBACK_CODE.CODE_SWITCH_ACCOUNT, "switch account");
              }
            }
          });
      // Tracker setup comes after the anti-addiction init. The tracker below reuses the same
      // client id and token.
      XDTrackerManager.getInstance().init(tapSdkConfig.enableTapDB);

      initTrackerManager(activity, tapSdkConfig);
    }

    // Each optional module is registered by class name, only when its manifest flag is true. A
    // missing class or a failed init is logged and skipped, so init still succeeds. Account is set
    // up before payment.
    if(isModuleLoaded(activity, MODULE_ACCOUNT)){
      // 初始化 Account 模块
      try {
        IscServiceManager.register(Class.forName("com.xd.cn.account.IscAccountService"));
        IscServiceManager.service("XDAccount")
            .method("init")
            .call(activity); // 注入调用的类负责具体逻辑实现
        TDSLogger.i("XDCore init account module success");
      } catch (ClassNotFoundException | IscException e) {
        TDSLogger.e("XDCore init account module failed: " + e.getMessage());
      }
    }

    if(isModuleLoaded(activity, MODULE_PAYMENT)){
      // 初始化 Payment 模块
      try {
        IscServiceManager.register(Class.forName("com.xd.cn.payment.IscPaymentService"));
        IscServiceManager.service("XDPayment")
            .method("init")
            .call(activity); // 注入调用的类负责具体逻辑实现
        TDSLogger.i("XDCore init payment module success");
      } catch (ClassNotFoundException | IscException e) {
        TDSLogger.e("XDCore init payment module failed: " + e.getMessage());
      }
    }
  }

  /**
   * Makes sure SP is ready, then registers a network-log tracker. It uses the Tap client id and
   * token as the access key pair. Any exception is logged, so a tracker failure does not stop
   * init.
   */
  private void initTrackerManager(Activity activity, TapSdkConfig tapSdkConfig) {
    if (!SP.inited()) {
      SP.initialize(activity);
    }
    try {
      final TdsTrackerConfig tapSdkTrackerConfig = new TdsTrackerConfig.Builder()
              .withTrackerType(2)
              .withAccessKeyId(tapSdkConfig.clientId)
              .withAccessKeySecret(tapSdkConfig.clientToken)
              .withEndPoint("openlog.tap.io")
              .withProjectName("xd-cn")
              .withLogStore("sdk-network")
              .withSdkVersion(SkynetInitiator.SDK_VERSION_CODE)
              .withSdkVersionName(SkynetInitiator.SDK_VERSION_NAME)
              .build(app.getApplicationContext());
      TdsTrackerManager.registerTracker(tapSdkTrackerConfig);
    } catch (Exception e){
      TDSLogger.e(e.getMessage());
    }
  }

  /**
   * Only the first non-null callback is kept, and a second call is logged and ignored. Because the
   * field is static, this holds across instances.
   */
  @Override public void setCallback(XDCallback callback) {
    if (xdCallback != null) {
      TDSLogger.e("已经设置过 callback，无须重复设置.");
      return;
    }
    xdCallback = callback;
  }

  /**
   * The guards run in order: missing config or clientId, then missing callback, both only logged;
   * then a repeated init, which is reported through onInitFailed. initialized becomes true only
   * later, in the async config path.
   */
  @Override public void init(Activity activity, XDConfig xdConfig) {
    if (xdConfig == null || TextUtils.isEmpty(xdConfig.getClientId())) {
      TDSLogger.e("初始化配置 XDConfig 为空或 clientId 为空，请检查配置");
      return;
    }

    if (xdCallback == null) {
      TDSLogger.e("请在初始化之前设置 callback .");
      return;
    }
    if (initialized) {
      TDSLogger.i("you have initialized");
      xdCallback.onInitFailed("you have initialized!");
      return;
    }

    // The reference is replaced only when a different activity is passed, so repeated calls with
    // the same activity keep the existing reference.
    if (mWeakRefActivity == null || mWeakRefActivity.get() != activity) {
      mWeakRefActivity = new WeakReference<>(activity);

    }
    //游戏屏幕方向
    if (xdConfig.getOrientation() == XDConfig.ORIENTATION_LANDSCAPE) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    } else {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    this.xdConfig = xdConfig;

    // Updated on every init, unlike app below, which is only filled on the first one.
    HostManager.app = activity.getApplication();

    // First init only: resources are set up with the default locale, and SP storage is started if
    // needed.
    if (app == null) {
      app = activity.getApplication();
      Res.INSTANCE.init(activity, Lang.langDefToLocale());
      if (!SP.inited()) {
        SP.initialize(activity);
      }
    }

    // 初始化 Skynet 需要使用到的配置
    GUIDHelper.INSTANCE.init(activity.getApplicationContext(), xdConfig.getClientId());
    // GUID and network setup must come before getService, so the service is created on the
    // configured network layer.
    ApiHelper.initSkyNet(activity.getApplicationContext(), xdConfig);

    mApiService = Skynet.getService(Constants.RETROFIT_NAME_WITHOUT_DEVICE_INFO, CommonApiService.class);
    // Needs mApiService from the line above. The outcome arrives later through the callback.
    fetchServiceConfigData(activity);
  }

  /**
   * Requests the core config on a new thread and handles the result on the main thread, where
   * dialogs can be shown; a loading indicator covers the request. Success needs both a config
   * payload and no error, after which the protocol check decides whether setup goes on. Otherwise
   * init fails with the server's error, or with code 9999 and a fixed message when the payload is
   * empty.
   */
  private void fetchServiceConfigData(Activity activity) {

    mApiService.fetchTDSCoreConfig(xdConfig.getClientId(), Res.INSTANCE.getLang(), "CN")
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new AbstractSubscriber(new CallbackStub<XDConfigData>() {
          @Override public void onStart() {
            super.onStart();
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
          }

          @Override public void onCallback(XDConfigData configData, XDError xdError) {
            TDSLogger.i("fetchServiceConfigData.serverConfig:"
                + configData
                + ", tdsServerError: "
                + xdError);
            TDSToastManager.instance().dismiss();
            ServerConfig serverConfig = null;
            if (configData != null) {
              serverConfig = configData.getConfigs();
            }
            // A final copy, so the inner callback below can capture it.
            final ServerConfig targetConfig = serverConfig;

            if (targetConfig != null && xdError == null) {
              checkProtocolStateBeforeInit(serverConfig, new CallbackStub<Boolean>() {
                @Override public void onCallback(Boolean aBoolean, XDError error) {
                  //安全协议检查
                  if (aBoolean) {
                    // The config is stored before GlobalUserStore.init and initOtherComponent,
                    // which read it. initialized is set before the success callback, so
                    // isInitialized already returns true inside onInitSuccess.
                    GlobalConfigStore.INSTANCE.setServerConfig(targetConfig);
                    GlobalUserStore.INSTANCE.init();

                    initOtherComponent(activity);

                    initialized = true;
                    XDCore.sendCallbackMessage(Constants.CALLBACK_CODE.CODE_INIT_SUCCESS, "");
                  } else {
                    // A refused or failed protocol check ends init, and the error's message is
                    // passed to the game.
                    initialized = false;
                    XDCore.sendCallbackMessage(Constants.CALLBACK_CODE.CODE_INIT_FAILED, error.getMessage());
                  }
                }
              });
            } else {
              XDError failure = xdError != null ? xdError : new XDError(9999, "server config is empty");
              TDSLogger.e("init sdk failed: " + failure.getMessage() + ", serverConfig: " + serverConfig);
              initialized = false;
              XDCore.sendCallbackMessage(Constants.CALLBACK_CODE.CODE_INIT_FAILED, failure.getMessage());
            }
          }
        }));
  }

  /**
   * 签署协议检查
   */
  private void checkProtocolStateBeforeInit(final ServerConfig serverConfig,
      final CallbackStub<Boolean> checkCallback) {
    // Calls checkCallback with true at once when the protocol UI is disabled or ProtocolUtils
    // leaves queryMap empty. Otherwise it fetches a dialog template and hands checkCallback to
    // DialogProtocolAskAgree, so init resumes only when the user answers there. A null template
    // reports false with the request's error.
    if (serverConfig.isProtocolUiEnable) {

      List<ProtocolBean> dstProtocolList = new ArrayList<>();
      Map<String, String> queryMap = new HashMap<>(2);
      // Fills dstProtocolList with the protocols for the dialog and queryMap with the template
      // query. An empty queryMap is treated as nothing to ask.
      ProtocolUtils.checkProtocolState(serverConfig.protocolList, dstProtocolList, queryMap);

      if (!queryMap.isEmpty()) {
        mApiService.getProtocolDialogTemplate(queryMap)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new AbstractSubscriber<ProtocolTipsInfo>(new CallbackStub<ProtocolTipsInfo>() {
              @Override public void onStart() {
                super.onStart();
                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
              }

              @Override
              public void onCallback(ProtocolTipsInfo protocolTipsInfo, XDError xdError) {
                TDSToastManager.instance().dismiss();

                if (protocolTipsInfo != null) {
                  DialogProtocolAskAgree dialog = DialogProtocolAskAgree.newInstance(dstProtocolList,
                      protocolTipsInfo, checkCallback);
                  if (!dialog.isAdded()) {
                    dialog.show(mWeakRefActivity.get().getFragmentManager(),
                        "ask agree protocol");
                  }

                } else {
                  checkCallback.onCallback(false, xdError);
                }
              }
            }));
      } else {
        checkCallback.onCallback(true, null);
      }
    } else {
      checkCallback.onCallback(true, null);
    }
  }

  /**
   * Builds the customer-service URL from the server config's reportUrl. Parameters come from the
   * config, the caller, the user state and the device. Any key not already in reportUrl's query
   * string is then dropped. For example, reportUrl with ?client_id=&role_id= and every input set
   * keeps only client_id and role_id. The rest go to HttpUtils.buildUri on the base URL without
   * its query, and the result opens in a dialog on the stored activity.
   */
  @Override public void report(String serverId, String roleId, String roleName, String userId) {
    ServerConfig serverConfig = GlobalConfigStore.INSTANCE.getServerConfig();
    if (serverConfig == null) {
      TDSLogger.e("no server config has been init!");
      return;
    }

    Uri uri = Uri.parse(serverConfig.reportUrl);
    Set<String> originQuerieNames = uri.getQueryParameterNames();

    Map<String, String> paramsMap = new HashMap<>();

    if (xdConfig != null) {
      String clientId = xdConfig.getClientId();
      if (!TextUtils.isEmpty(clientId)) {
        paramsMap.put("client_id", clientId);
      }
    }

    // 写入调用方传递的参数
    if (!TextUtils.isEmpty(serverId)) {
      paramsMap.put("server_id", serverId);
    }

    if (!TextUtils.isEmpty(roleId)) {
      paramsMap.put("role_id", roleId);
    }
    if (!TextUtils.isEmpty(roleName)) {
      paramsMap.put("role_name", roleName);
    }

    if (!TextUtils.isEmpty(serverConfig.region)) {
      paramsMap.put("region", serverConfig.region);
    }

    // 写入SDK内部获取的数据
    if (GlobalUserStore.INSTANCE.getAccessToken() != null) {
      XDAccessToken accessToken = GlobalUserStore.INSTANCE.getAccessToken();
      if (accessToken != null) {
        paramsMap.put("access_token", accessToken.getKid());
      }
    }

    // A logged-in user's id takes the place of the userId argument.
    if (GlobalUserStore.INSTANCE.getXDUser() != null) {
      paramsMap.put("user_id", String.valueOf(GlobalUserStore.INSTANCE.getXDUser().getId()));
    } else {
      paramsMap.put("user_id", userId);
    }
    paramsMap.put("sdk_ver", SkynetInitiator.SDK_VERSION_NAME);
    paramsMap.put("sdk_lang", Lang.langToSimpleLocal(Res.INSTANCE.getLang()));
    paramsMap.put("app_ver", "");
    paramsMap.put("app_ver_code", "");
    paramsMap.put("res", DeviceUtils.getScreenResolution(mWeakRefActivity.get()));
    paramsMap.put("cpu", DeviceUtils.getCpuInfo());
    paramsMap.put("mem", DeviceUtils.getTotalRAM());
    paramsMap.put("pt", "Android");
    paramsMap.put("os", DeviceUtils.getOSVersion());
    paramsMap.put("brand", DeviceUtils.getDeviceName());
    paramsMap.put("mod", Build.MODEL);

    // A missing game name is sent as an empty value, so the key stays present for the filter
    // below.
    String gameName = "";
    if(!TextUtils.isEmpty(serverConfig.gameName)){
      gameName = serverConfig.gameName;
    }
    paramsMap.put("game_name", gameName);

    //匹配原始URL参数，删除多余的参数，防止签名错误
    Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator();
    while (iterator.hasNext()) {
      if (!originQuerieNames.contains(iterator.next().getKey())) {
        iterator.remove();
      }
    }

    // 因原始URL可能带querystring参数，打开时会出现问题，自行拼接上querystring参数
    Uri newBaseUri = new Uri.Builder().scheme(uri.getScheme())
        .authority(uri.getAuthority())
        .path(uri.getPath())
        .build();

    Uri targetUri = HttpUtils.buildUri(newBaseUri, paramsMap);

    // 日志中不输出 access_token 等参数值
    TDSLogger.i("reportUrl:" + newBaseUri.toString());
    TDSLogger.i("paramsMap:" + paramsMap.keySet().toString());

    ReportDialogFragment dialogFragment = ReportDialogFragment.newInstance(
        Res.getStringValue(mWeakRefActivity.get(), "tds_custom_service"), targetUri.toString());
    dialogFragment.show(mWeakRefActivity.get().getFragmentManager(), WebViewDialogFragment.TAG);
  }

  /**
   * Pass-through to XDTrackerManager, which needs the setup done in initOtherComponent.
   */
  @Override public void trackUser(String userId) {
    XDTrackerManager.getInstance().trackUser(userId);
  }

  /**
   * Forwards the role fields to XDTrackerManager.trackUser, with roleId first.
   */
  @Override public void trackRole(String roleId, String roleName, String serverId, int level) {
    XDTrackerManager.getInstance().trackUser(roleId, roleName, serverId, level);
  }

  @Override public void trackEvent(String eventName) {
    XDTrackerManager.getInstance().trackEvent(eventName);
  }

  @Override public void trackEvent(String eventName, Map<String, Object> eventsMap) {
    XDTrackerManager.getInstance().trackEvent(eventName, eventsMap);
  }

  @Override public void trackAchievement() {
    XDTrackerManager.getInstance().trackAchievement();
  }

  /**
   * Exceptions from the kit are logged, not thrown to the game.
   */
  @Override public void enterGame(){
    try {
      AntiAddictionUIKit.enterGame();
    } catch (Exception e){
      TDSLogger.e("AntiAddiction enterGame error: " + e.getMessage());
    }

  }

  @Override public void leaveGame(){
    try {
      AntiAddictionUIKit.leaveGame();
    } catch (Exception e){
      TDSLogger.e("AntiAddiction leaveGame error: " + e.getMessage());
    }
  }

  /**
   * Returns -1 when the kit call throws. Errors are caught too, since the catch is on Throwable.
   */
  @Override public int getAntiAddictionAgeRange(){
    int ageRange = -1;
    try {
      ageRange = AntiAddictionUIKit.currentUserAgeLimit();
    } catch (Throwable e){
      TDSLogger.e("AntiAddiction getAntiAddictionAgeRange error: " + e.getMessage());
    }
    return ageRange;
  }

  @Override public void eventCompletedTutorial() {
    XDTrackerManager.getInstance().eventCompletedTutorial();
  }

  @Override public void eventCreateRole() {
    XDTrackerManager.getInstance().eventCreateRole();
  }

  /**
   * Turns an int code into a method call on the static callback. With no callback set, the message
   * is logged and dropped. Login success reads the current user from GlobalUserStore at dispatch
   * time. Bind and unbind changes pass their own code along with msg. 10013 is the literal also
   * used by the anti-addiction handler. Unknown codes are only logged.
   */
  public static void sendCallbackMessage(int code, String msg) {
    if (xdCallback == null) {
      TDSLogger.e("you need set XDCallback at first！");
      return;
    }

    switch (code) {
      case Constants.CALLBACK_CODE.CODE_INIT_SUCCESS:
        xdCallback.onInitSuccess();
        break;
      case Constants.CALLBACK_CODE.CODE_INIT_FAILED:
        xdCallback.onInitFailed(msg);
        break;
      case Constants.CALLBACK_CODE.CODE_LOGIN_SUCCESS: //登录成功
        xdCallback.onLoginSuccess(GlobalUserStore.INSTANCE.getXDUser());
        break;
      case Constants.CALLBACK_CODE.CODE_LOGIN_FAILED:
        xdCallback.onLoginFailed(msg);
        break;
      case Constants.CALLBACK_CODE.CODE_LOGIN_CANCEL:
        xdCallback.onLoginCanceled();
        break;
      case Constants.USER_STATUS_RESULT.LOGOUT_CODE:
        xdCallback.onLogoutSucceed();
        break;
      case 10013:
        xdCallback.onInterruptRealName();
        break;
      case Constants.CALLBACK_CODE.CODE_SWITCH_ACCOUNT:
        xdCallback.onSwitchAccount();
        break;
      case Constants.USER_STATUS_RESULT.BIND_CHANGE_CODE:
        xdCallback.onUserStatusChanged(Constants.USER_STATUS_RESULT.BIND_CHANGE_CODE, msg);
        break;
      case Constants.USER_STATUS_RESULT.UNBIND_CHANGE_CODE:
        xdCallback.onUserStatusChanged(Constants.USER_STATUS_RESULT.UNBIND_CHANGE_CODE, msg);
        break;
      case Constants.CALLBACK_CODE.CODE_PROTOCOL_AGREE:
        xdCallback.onProtocolAgreed();
        break;
      default:
        TDSLogger.i("unknown callback code: " + code);
        break;
    }
  }
}
