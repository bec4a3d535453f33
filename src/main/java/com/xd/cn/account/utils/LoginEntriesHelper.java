/*
 * Builds the views for login entry buttons and maps login type names and numeric codes to
 * LoginEntryType values, drawables, text colors and entry configs. Both view builders get their
 * drawable from getLoginEntryRes, and the vertical builder also resolves the enum by name, so an
 * unknown name makes it throw. Names are compared without regard to case. The ByName and ByType
 * lookups skip LoginEntryType.DEFAULT, while the getLoginTypeForLogin overloads can return it.
 * Every method is static and no state is kept between calls.
 */
package com.xd.cn.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.tds.common.utils.UIUtils;
import com.xd.cn.account.base.AccountConstants;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.common.entities.BindEntriesConfig;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.utils.TDSLogger;

import java.util.List;

/**
 * 获取登录入口信息的帮助类
 */
public class LoginEntriesHelper {


    /**
     * 创建单个登录入口的布局
     *
     * @param context            上下文
     * @param loginEntryTypeName 登录类型
     * @param listener           点击事件
     * @return 竖版视图
     */
    public static FrameLayout createLoginVerView(Context context, String loginEntryTypeName, View.OnClickListener listener) {
        final FrameLayout frameLayout = new FrameLayout(context);

        // A fixed-size LinearLayout button whose constants are in dp and are converted to pixels;
        // bottomMargin spaces out buttons that are stacked vertically.
        LayoutParams frameLayoutParam = new LayoutParams(Res.dip2px(context, AccountConstants.LOGIN_VER_WIDTH), Res.dip2px(context, AccountConstants.LOGIN_VER_HEIGHT));
        frameLayoutParam.bottomMargin = Res.dip2px(context, AccountConstants.LOGIN_VER_MARGIN);
        final TextView textView = new TextView(context);
        // The enum's name is passed as an argument to the "tds_login_button_title" string
        // resource; a name that matches no constant other than DEFAULT throws
        // IllegalArgumentException here, before any view is set up.
        String entryName = Res.getStringValue(context, "tds_login_button_title", getLoginEntryTypeByName(loginEntryTypeName).getName());
        textView.setText(entryName);
        frameLayout.setBackgroundResource(getLoginEntryRes(context, loginEntryTypeName, false));
        FrameLayout.LayoutParams layoutParams;
        // A title under 25 characters wraps its content and sits centered. A longer one, say 30
        // characters, fills the width with 40dp inset on the left and 10dp on the right, so the
        // single-line ellipsis below cuts it inside the button.
        if (entryName.length() < 25) {
            textView.setGravity(Gravity.CENTER);
            layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
        } else {
            textView.setGravity(Gravity.CENTER_VERTICAL);

            layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(UIUtils.dp2px(context, 40), 0, UIUtils.dp2px(context, 10), 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
        }
        // 单行显示，超出部分以省略号结尾
        try {
            textView.setLines(1);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
        // COMPLEX_UNIT_DIP fixes the size in density-independent pixels, so it does not follow the
        // system font scale as sp would.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The name is resolved to the enum a second time; TapTap gets white text and every other
        // type gets black.
        textView.setTextColor(getLoginEntryColorByType(getLoginEntryTypeByName(loginEntryTypeName)));

        textView.setLayoutParams(layoutParams);
        frameLayout.addView(textView);

        frameLayout.setLayoutParams(frameLayoutParam);
        frameLayout.setOnClickListener(listener);
        return frameLayout;
    }

    /**
     * 创建登录入口列表中的单个图标
     *
     * @param context            上下文
     * @param loginEntryTypeName 登录类型
     * @param listener           点击事件
     * @return 横版视图
     */
    public static ImageView createLoginHorView(Context context, String loginEntryTypeName, View.OnClickListener listener) {
        ImageView imageView = new ImageView(context);
        // A square icon of LOGIN_HOR_CIR dp with LOGIN_PADDING on each side, so two neighbouring
        // icons sit 2 × LOGIN_PADDING apart.
        LayoutParams layoutParams = new LayoutParams(Res.dip2px(context, AccountConstants.LOGIN_HOR_CIR), Res.dip2px(context, AccountConstants.LOGIN_HOR_CIR));
        layoutParams.leftMargin = Res.dip2px(context, AccountConstants.LOGIN_PADDING);
        layoutParams.rightMargin = Res.dip2px(context, AccountConstants.LOGIN_PADDING);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(getLoginEntryRes(context, loginEntryTypeName, true));
        imageView.setOnClickListener(listener);
        return imageView;
    }

    /**
     * 获取登录入口的资源ID
     *
     * @param loginEntryTypeName 登录类型
     * @param cir                是否需要圆形的资源
     * @return 图片资源，未知类型返回-1
     */
    public static int getLoginEntryRes(Context context, String loginEntryTypeName, boolean cir) {
        // TapTap and guest match in any case. MORE is matched with exact equals and returns its
        // circular drawable whatever cir is. Any other name returns -1, and a null name throws
        // NullPointerException at toLowerCase.
        if (LoginEntryType.TAP_TAP.getName().equalsIgnoreCase(loginEntryTypeName.toLowerCase())) {
            return Res.getDrawable(context, cir ? "tds_account_taptap_cir" : "tds_account_taptap");
        } else if (LoginEntryType.GUEST.getName().equalsIgnoreCase(loginEntryTypeName.toLowerCase())) {
            return Res.getDrawable(context, cir ? "tds_account_guest_cir" : "tds_account_guest");
        } else if (AccountConstants.MORE.equals(loginEntryTypeName)) {
            return Res.getDrawable(context, "tds_account_more_cir");
        }
        return -1;
    }

    /**
     * 根据登录类型获取对应的枚举类型
     *
     * @param loginEntryTypeName 登录类型
     * @return 对应枚举类型
     */
    public static LoginEntryType getLoginEntryTypeByName(String loginEntryTypeName) {
        String name = loginEntryTypeName.toLowerCase();

        // Constants are checked in declaration order. A name that matches DEFAULT is skipped, so
        // it reaches the exception unless a later constant has the same name.
        for (LoginEntryType typeResult : LoginEntryType.values()) {
            if (typeResult.getName().equalsIgnoreCase(name)) {
                if (typeResult == LoginEntryType.DEFAULT) {
                    continue;
                }
                return typeResult;
            }
        }
        throw new IllegalArgumentException("当前LoginEntry类型不支持:" + loginEntryTypeName);
    }

    /**
     * 根据登录类型获取对应的枚举类型
     *
     * @param type 登录类型
     * @return 对应枚举类型
     */
    public static LoginEntryType getLoginEntryTypeByType(int type) {
        // This is the numeric counterpart of getLoginEntryTypeByName: the first constant other
        // than DEFAULT whose type code equals the argument is returned.
        for (LoginEntryType typeResult : LoginEntryType.values()) {
            if (typeResult.getType() == type) {
                if (typeResult == LoginEntryType.DEFAULT) {
                    continue;
                }
                return typeResult;
            }
        }
        throw new IllegalArgumentException("not support type: " + type);
    }

    /**
     * @param loginType 登录类型
     * @return 如果loginType不在给定的枚举类型里面，抛出异常
     */
    public static LoginEntryType getLoginTypeForLogin(String loginType) {
        // Unlike getLoginEntryTypeByName, DEFAULT can be returned here. A null loginType makes
        // every equalsIgnoreCase false, so it throws IllegalArgumentException rather than
        // NullPointerException.
        for (LoginEntryType typeResult : LoginEntryType.values()) {
            if (typeResult.getName().equalsIgnoreCase(loginType)) {
                return typeResult;
            }
        }
        throw new IllegalArgumentException("当前登录类型不支持:" + loginType);
    }

    /**
     * @param loginType 登录类型
     * @return 如果loginType不在给定的枚举类型里面，抛出异常
     */
    public static LoginEntryType getLoginTypeForLogin(int loginType) {
        // The first constant in declaration order with this code wins, DEFAULT included.
        for (LoginEntryType typeResult : LoginEntryType.values()) {
            if (typeResult.getType() == loginType) {
                return typeResult;
            }
        }
        throw new IllegalArgumentException("当前登录类型不支持:" + loginType);
    }

    /**
     * 获取对应登录类型的字体颜色
     * @return 颜色值
     */
    public static int getLoginEntryColorByType(LoginEntryType loginEntryType) {
        // Only TAP_TAP yields white; any other constant, or null, yields black.
        if (loginEntryType == LoginEntryType.TAP_TAP) {
            return Color.parseColor("#FFFFFF");
        } else {
            return Color.parseColor("#000000");
        }
    }

    /**
     * 获取登录配置
     * @param loginType 登录类型
     * @param configList 配置列表
     * @return 登录配置
     */
    public static BindEntriesConfig getLoginEntryConfig(String loginType, List<BindEntriesConfig> configList) {
        // Returns null for a null type, a null or empty list, or no match. When several configs
        // share an entryName, the first in list order wins, and entries with a null entryName
        // never match.
        if (null == loginType) {
            return null;
        }

        if (null == configList || configList.size() <= 0) {
            return null;
        }

        for (BindEntriesConfig config : configList) {
            if (loginType.equalsIgnoreCase(config.entryName)) {
                return config;
            }
        }
        return null;
    }

    /**
     * 该方法用于判断游客配置当前是否允许删除账号
     *
     * @param configList 配置列表
     * @return true：允许删除 false：不允许删除
     */
    public static boolean isGuestConfigurationCanDeleteAccount(List<BindEntriesConfig> configList) {
        if (null == configList || configList.size() <= 0) {
            return false;
        }

        // The first guest entry in the list decides. canUnBind must be exactly 1 to allow
        // deletion, so any other value gives false, as does a list with no guest entry.
        for (BindEntriesConfig config : configList) {
            if (LoginEntryType.GUEST.getName().equalsIgnoreCase(config.entryName)) {
                return config.canUnBind == 1;
            }
        }
        return false;
    }

}
