/*
 * Shared constants for the networking and callback layers: names that key separate Retrofit
 * instances, server base URLs, region codes, header and query parameter names, status and callback
 * codes, payment and share action ids, and extras keys. Every value is a compile-time constant, so
 * the compiler inlines it into callers and changing one requires recompiling the code that uses
 * it.
 */
package com.xd.cn.common.constants;

/**
 * 常量类
 */

public class Constants {

  /**
   * Keys used to select distinct Retrofit client instances by name.
   */
  public static final String RETROFIT_NAME = "tds";

  public static final String RETROFIT_NAME_WITHOUT_DEVICE_INFO =
          "xd-cn_retrofit_without_device_info";

  public static final String AUTO_RECOGNIZE_IP_ADDRESS_RETROFIT_NAME = "xd_auto_ip";


// -------------------------- INNER CLASSES --------------------------

  public static class API {

    /**
     * All five production base URL constants share one host value, so switching between major and
     * backup entries reaches the same server.
     */
    public static final String MAJOR1_BASE_URL =
            "https://xdsdk-intnl-6.xd.com";

    public static final String MAJOR2_BASE_URL =
            "https://xdsdk-intnl-6.xd.com";

    public static final String MAJOR3_BASE_URL =
            "https://xdsdk-intnl-6.xd.com";

    public static final String BACKUP1_BASE_URL =
            "https://xdsdk-intnl-6.xd.com";

    public static final String BACKUP2_BASE_URL =
            "https://xdsdk-intnl-6.xd.com";

    public static final String TEST_BASE_URL =
            "http://test-xdsdk-intnl-6.xd.com";

  }

  /**
   * Region codes stored as uppercase two-letter strings.
   */
  public static class REGION {

    public static final String JP = "JP";

    public static final String KR = "KR";

    public static final String ZH = "ZH";

    public static final String US = "US";

  }

  public static class HTTP_COMMON_HEADERS {

    public static final String HEAD_AUTHUORATIONS = "Authorization";

  }

  public static class HTTP_COMMON_QUERIES {

    public static final String HEAD_CLIENT_ID = "clientId";

    public static final String HEAD_RESOLUTION = "res"; // 分辨率

    public static final String HEAD_LANGUAGE = "lang"; // 语言

    public static final String HEAD_LOCATION = "loc"; // 地区

    public static final String HEAD_CPU = "cpu"; // cpu

    public static final String HEAD_MEMORY = "mem"; // 内存

    public static final String HEAD_OS_VERSION = "os"; // 系统版本号

    public static final String HEAD_BRAND = "brand"; // 手机品牌

    public static final String HEAD_MODEL = "mod"; // 手机型号

    public static final String HEAD_DID = "did";

    public static final String HEAD_PLATFORM = "pt"; // 平台

    public static final String HEAD_APP_VERSION_NAME = "appVer"; // 游戏版本号

    public static final String HEAD_APP_VERSION_CODE = "appVerCode";

    public static final String HEAD_ANDROIDID = "anid";

    public static final String HEAD_GOODADSID = "adid";// 谷歌广告ID

    public static final String HEAD_PARAM_REGION = "region";

    public static final String HEAD_TIME = "time";

    public static final String HEAD_SDK_VERSION = "sdkVer";

    public static final String HEAD_CHANNEL = "chn"; // 渠道参数

    public static final String HEAD_PACKAGE_NAME = "pkgName"; // 包名称

    //游戏签名信息
    public static final String HEAD_PKG_SIGNATURE = "pkgSignature";
  }

  public static class USER_STATUS_RESULT {

    /**
     * Login outcomes use the low range 0x1 to 0x3, bind changes the 0x1000 range and logout or
     * deletion the 0x9000 range, so bits 12 to 15 separate the kind of change.
     */
    public static final int LOGIN_RESULT_SUCCESS_CODE = 0x00000001;

    public static final int LOGIN_RESULT_FAILED_CODE = 0x00000002;

    public static final int LOGIN_RESULT_CANCEL_CODE = 0x00000003;

    public static final int BIND_CHANGE_CODE = 0x00001001;

    public static final int UNBIND_CHANGE_CODE = 0x00001002;

    public static final int LOGOUT_CODE = 0x00009001;

    public static final int DELETE_CODE = 0x00009002;
  }

  public static class COMMON_BUSINESS_ERROR_CODE {

    public static final int OVERDRAFT = 412;

  }

  public static class TDSCoreAction {

    public static final int SHARE = 5;
  }

  /**
   * Keys for values passed as extras: pay result, user, config and error.
   */
  public static class TDSCoreExtras {

    public static final String TDS_PAY_RESULT = "tds_pay_result";

    public static final String TDS_USER = "tds_user";

    public static final String TDS_CONFIG = "tds_config";

    public static final String TDS_XDG_ERROR = "tds_xdg_error";

  }

  public static class CALLBACK_CODE {

    /**
     * Callback codes are grouped by tens: init results start at 10001, login and account events at
     * 10010, and protocol agreement sits at 10030.
     */
    public static final int CODE_INIT_SUCCESS = 10001;

    public static final int CODE_INIT_FAILED = 10002;

    public static final int CODE_LOGIN_SUCCESS = 10010;

    public static final int CODE_LOGIN_FAILED = 10011;

    public static final int CODE_LOGIN_CANCEL = 10012;

    public static final int CODE_LOGOUT = 10013;

    public static final int CODE_SWITCH_ACCOUNT = 10014;

    public static final int CODE_PROTOCOL_AGREE = 10030;

  }

  public static class TDSPaymentAction {

    /**
     * Bit 21 marks the payment action group and the low bits number the step: 1 << 21 is 2097152,
     * so PREPARE_START is 2097153 and ORDER_END is 2097156.
     */
    public static final int PAYMENT_PREPARE_START = 1 << 21 | 1;

    public static final int PAYMENT_PREPARE_END = 1 << 21 | 2;

    public static final int PAYMENT_ORDER_START = 1 << 21 | 3;

    public static final int PAYMENT_ORDER_END = 1 << 21 | 4;

  }

  public static class TDSShareAction {

    /**
     * Share results use 151 to 153; SHARE_ERROR_KEY is a string key, not a code.
     */
    public static final int SHARE_ERROR = 151;

    public static final int SHARE_SUCCESS = 152;

    public static final int SHARE_CANCEL = 153;

    public static final String SHARE_ERROR_KEY = "SHARE_ERROR";

  }

  public static class TapDBDefaultConfig {

    /**
     * Default analytics host, written with a trailing slash.
     */
    public static final String DEFAULT_HOST = "https://e-sg.tapdb.net/";
  }


}
