/*
 * Header names that LogHandler attaches to each upload request.
 */
package com.xd.cn.account.log.constants;

public class CommonHeader {
    public static final String X_LOG_API_VERSION = "x-log-apiversion";
    public static final String X_LOG_BODYRAWSIZE = "x-log-bodyrawsize";

}
