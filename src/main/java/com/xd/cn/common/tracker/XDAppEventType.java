package com.xd.cn.common.tracker;

/**
 * TapADJ 追踪事件的事件名.
 */
public class XDAppEventType {

    /**
     * 升级成功.
     */
    public static final String XD_EVENT_ADJ_LEVEL_CHANGE = "TDSG_ADJ_LEVEL_";

    /**
     * 完成新手指南.
     */
    public static final String XD_EVENT_ADJ_COMPLETED_TUTORIAL = "TDSG_ADJ_COMPLETE_TUTORIAL";

    /**
     * 创建角色.
     */
    public static final String XD_EVENT_ADJ_CREATE_ROLE = "TDSG_ADJ_CREATE_ROLE";

    /**
     * 解锁成就.
     */
    public static final String XD_EVENT_ADJ_UNLOCK_ACHIEVEMENT = "TDSG_ADJ_UNLOCK_ACHIEVEMENT";

    /**
     * 付费成功.
     */
    public static final String XD_EVENT_ADJ_PURCHASE = "TDSG_ADJ_REVENUE";

    /**
     * 打分.
     */
    public static final String XD_EVENT_ADJ_RATE = "TDSG_ADJ_RATE";
    
}
