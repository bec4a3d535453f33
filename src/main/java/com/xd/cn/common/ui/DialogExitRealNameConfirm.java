/*
 * Shows a non-cancelable prompt whose tip text embeds the current user's id. Tapping the id, or
 * the small copy icon drawn after it, copies that id to the clipboard. onViewCreated binds the
 * views and then builds the styled text, and onStart sizes the window each time the dialog starts.
 * One button calls the "XDAccount" service's "startUpAntiAddiction" method with the activity and
 * closes. Another opens the server-configured report page in a child web dialog and leaves this
 * one open, and the third logs out through the same service, posts a switch-account callback and
 * closes.
 */
package com.xd.cn.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.utils.UIUtils;
import com.xd.cn.common.R;
import com.xd.cn.common.XDCore;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.constants.Constants;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.utils.ActivityUtils;
import com.xd.cn.common.utils.HoloThemeHelper;
import com.xd.cn.common.widget.CommonClickableSpan;
import com.xd.cn.common.widget.SafeDialogFragment;
import com.xd.cn.common.widget.TDSToastManager;
import com.xd.cn.common.widget.WebViewDialogFragment;

import java.util.Locale;

public class DialogExitRealNameConfirm extends SafeDialogFragment implements View.OnClickListener {

    /**
     * Appended after the id before formatting. The first space keeps a gap after the id, and the
     * second is the slot that the copy icon's ImageSpan covers.
     */
    private final static String replaceSpace = "  ";

    private TextView tvContentTips;
    private TextView tvSwitchAccountButton;
    private TextView btnReturnRealName;
    private TextView btnGoReportCenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_exit_real_name_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        convertData();
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        Dialog dialog = getDialog();
        // Skips the window setup when the activity is gone or the dialog has no window, so no
        // layout parameters are touched on a dead host.
        if (ActivityUtils.isActivityNotAlive(activity) || dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The width is a fixed 360 dp converted to pixels for the current screen, and the height
        // follows the content.
        p.width = UIUtils.dp2px(getActivity(), 360);
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(p);
        // Neither a tap outside nor the back key closes the dialog; only the branches in onClick
        // that call dismissAllowingStateLoss do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        HoloThemeHelper.fixHoloDialogBlueLine(dialog);
    }

    private void initView(View view) {
        tvContentTips = view.findViewById(R.id.tv_content_tips);
        tvSwitchAccountButton = view.findViewById(R.id.tv_switch_account_button);
        btnReturnRealName = view.findViewById(R.id.btn_return_real_name);
        btnGoReportCenter = view.findViewById(R.id.btn_go_report_center);

        // LinkMovementMethod is what lets the clickable spans built in convertData receive taps,
        // and the transparent highlight hides the tint a pressed span would otherwise show.
        tvContentTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvContentTips.setHighlightColor(Color.TRANSPARENT);

        tvSwitchAccountButton.setOnClickListener(this);
        btnReturnRealName.setOnClickListener(this);
        btnGoReportCenter.setOnClickListener(this);
    }

    private void convertData() {
        // Shared by the id span and the icon span. It reads the current user again at tap time, so
        // if the user or activity is missing, the resulting exception lands in the catch and
        // nothing is copied.
        CommonClickableSpan.OnClickListener clickableSpanClickListener = new CommonClickableSpan.OnClickListener() {
            @Override
            public void onClick(View widget) {
                try{
                    ClipboardManager cm =
                            (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("Label",
                            GlobalUserStore.INSTANCE.getXDUser().getId());
                    cm.setPrimaryClip(clipData);
                    TDSToastManager.instance().showShortMessage(getActivity(), "复制成功");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // Falls back to an empty id when no user is stored. The text then holds just the two
        // spaces and gets no spans, because the length check below fails.
        String xdUserId = "";
        XDUser xdUser = GlobalUserStore.INSTANCE.getXDUser();
        if(xdUser != null){
            xdUserId = xdUser.getId();
        }
        String contentTips = String.format(Locale.US, getResources().getString(R.string.xd_interrupt_real_name_tips),
                xdUserId + replaceSpace);

        // 复制id功能
        SpannableString ss = new SpannableString(contentTips);
        // Only ids longer than four characters get spans. indexOf takes the first match, so if the
        // template text contained the id earlier, that earlier spot would be styled instead.
        if (xdUserId.length() > 4){
            int startIndex = contentTips.indexOf(xdUserId);
            int endIndex = startIndex + xdUserId.length();
            if (startIndex >= 0 && endIndex > startIndex) {
                CommonClickableSpan userIdClickableSpan = new CommonClickableSpan("#00b9c8",
                        clickableSpanClickListener);
                ss.setSpan(userIdClickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                Drawable drawable = getResources().getDrawable(R.drawable.icon_copy_user_id);
                drawable.setBounds(0, 0, UIUtils.dp2px(getActivity(), 12),
                        UIUtils.dp2px(getActivity(), 12));
                // Example: with id "123456" found at index 10, endIndex is 16 and the icon covers
                // 17 to 18, which is the second appended space. The transparent clickable span
                // over the same range makes a tap on the icon copy the id too.
                ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER);
                ss.setSpan(imageSpan, endIndex + 1, endIndex + replaceSpace.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                CommonClickableSpan copyClickableSpan = new CommonClickableSpan("#00000000",
                        clickableSpanClickListener);
                ss.setSpan(copyClickableSpan, endIndex + 1, endIndex + replaceSpace.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        tvContentTips.setText(ss);
    }

    @Override
    public void onClick(View v) {
        if (v == btnReturnRealName) {
            try {
                IscServiceManager.service("XDAccount").method("startUpAntiAddiction").call(getActivity());
            } catch (IscException e) {
                e.printStackTrace();
            }
            // The dialog closes even when the service call threw, since the exception is only
            // printed.
            dismissAllowingStateLoss();
        } else if(v == btnGoReportCenter){
            ServerConfig serverConfig = GlobalConfigStore.INSTANCE.getServerConfig();
            // With no server config loaded, the tap does nothing and the dialog stays up.
            if (serverConfig != null) {
                WebViewDialogFragment customerServiceDialog = WebViewDialogFragment.newInstance("客服",
                        serverConfig.reportUrl);
                if (!customerServiceDialog.isAdded()) {
                    customerServiceDialog.show(getChildFragmentManager(), "Customer Service Dialog");
                }
            }
        } else if(v == tvSwitchAccountButton){
            try{
                // Logout is requested before the switch-account code is posted. A failure here is
                // only printed, and the callback and dismissal still follow.
                IscServiceManager.service("XDAccount").method("logoutWithoutNotify").call();
            }catch (IscException e){
                e.printStackTrace();
            }
            XDCore.sendCallbackMessage(Constants.CALLBACK_CODE.CODE_SWITCH_ACCOUNT, "switch account");
            dismissAllowingStateLoss();
        }
    }

}
