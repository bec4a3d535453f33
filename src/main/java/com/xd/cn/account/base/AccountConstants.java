/*
 * Groups fixed integer values and two string keys under one interface. As interface fields, each
 * is implicitly public, static and final, so any class that implements the interface can use them
 * without qualification.
 */
package com.xd.cn.account.base;

public interface AccountConstants {

    int HOR_LOGIN_COUNT = 5;
    int VER_LOGIN_COUNT = 2;

    int LOGO_WIDTH = 62;
    int LOGO_HEIGHT = 14;

    int LOGIN_DIALOG_PORT_HEIGHT = 260;
    int LOGIN_DIALOG_LAND_WIDTH = 360;
    String LOGIN_ENTRY_KEY = "LoginEntry";

    String MORE = "more";

    int ALERT_DIALOG_WIDTH = 300;
    int ALERT_DIALOG_HEIGHT = 200;
    int ALERT_DIALOG_CONTENT_HEIGHT = 132;

    int SCALE = 3;

    int LOGIN_HOR_CIR = 28;
    int LOGIN_VER_HEIGHT = 40;
    int LOGIN_VER_WIDTH = 248;
    int LOGIN_VER_MARGIN = 16;
    int LOGIN_PADDING = 8;

    int VER_LOGIN_MARGIN_TOP = 50;

}
