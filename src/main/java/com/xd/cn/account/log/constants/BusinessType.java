/*
 * String labels for log categories, kept as constants.
 */
package com.xd.cn.account.log.constants;

public class BusinessType {
    public static final String COMMON_LOG = "common_log";
    public static final String CLOUD_STORAGE_LOG = "cloud_storage_log";
    public static final String ACHIEVEMENT_LOG = "achievement_log";
}
