/*
 * Asks the user to accept a list of protocols, showing a title, body text and a link line. In the
 * link line each protocol's name becomes a tappable span that opens its http or https link in a
 * child web dialog. newInstance stores the list, the tips info and the result callback in fields
 * before the dialog is shown, and onViewCreated builds the text from them. Agreeing saves every
 * protocol's version, posts a protocol-agree callback, reports true to the caller and closes.
 * Disagreeing hides this dialog's window and opens DialogProtocolDisagreeTips as a child, and that
 * dialog's callback, like onResume, shows the window again.
 */
package com.xd.cn.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tds.common.utils.UIUtils;
import com.xd.cn.common.R;
import com.xd.cn.common.XDCore;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.constants.Constants;
import com.xd.cn.common.entities.ProtocolBean;
import com.xd.cn.common.entities.ProtocolTipsInfo;
import com.xd.cn.common.utils.ActivityUtils;
import com.xd.cn.common.utils.HoloThemeHelper;
import com.xd.cn.common.utils.ProtocolUtils;
import com.xd.cn.common.utils.TDSLogger;
import com.xd.cn.common.widget.ProtocolClickableSpan;
import com.xd.cn.common.widget.SafeDialogFragment;
import com.xd.cn.common.widget.WebViewDialogFragment;

import java.util.List;

public class DialogProtocolAskAgree extends SafeDialogFragment implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvProtocolLinkTips;
    private TextView btnAgree;
    private TextView btnDisagree;

    private ProtocolTipsInfo protocolTipsInfo;
    private List<ProtocolBean> protocolList;
    private CallbackStub<Boolean> checkCallback;

    /**
     * The values go into plain fields rather than fragment arguments, and any of them may be null;
     * convertData and onClick check for that before use.
     */
    public static DialogProtocolAskAgree newInstance(List<ProtocolBean> protocolList, ProtocolTipsInfo protocolTipsInfo,
                                                     CallbackStub<Boolean> callback) {
        DialogProtocolAskAgree dialog = new DialogProtocolAskAgree();
        dialog.setProtocolList(protocolList);
        dialog.setProtocolTipsInfo(protocolTipsInfo);
        dialog.setCallback(callback);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_protocol_ask_agree, container, false);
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
        if (ActivityUtils.isActivityNotAlive(activity) || dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = UIUtils.dp2px(getActivity(), 360);
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(p);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        HoloThemeHelper.fixHoloDialogBlueLine(dialog);
    }

    /**
     * Shows the window again if it was left hidden, for instance by the disagree branch of
     * onClick, which hides the window rather than dismissing.
     */
    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void initView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        tvProtocolLinkTips = view.findViewById(R.id.tv_protocol_link_tips);

        // Needed for the protocol spans to receive taps; the transparent highlight removes the
        // press tint.
        tvProtocolLinkTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocolLinkTips.setHighlightColor(Color.TRANSPARENT);

        btnAgree = view.findViewById(R.id.btn_agree);
        btnDisagree = view.findViewById(R.id.btn_disagree);
        btnAgree.setOnClickListener(this);
        btnDisagree.setOnClickListener(this);
    }

    private void convertData() {
        // Without tips info nothing is filled in. With tips info but no protocols, the title and
        // content are set and the link line keeps whatever the layout gives it.
        if (protocolTipsInfo == null) {
            return;
        }
        tvTitle.setText(protocolTipsInfo.title);
        tvContent.setText(protocolTipsInfo.content);
        if (protocolList == null || protocolList.isEmpty()) {
            return;
        }
        String protocolTipsStringColor = "#00b9c8";
        String originTips = protocolTipsInfo.linkTip;
        SpannableStringBuilder ssb = new SpannableStringBuilder(originTips);
        try {
            // These are the bounds of the colored region, from the first opening mark 《 to the
            // last closing mark 》. If either mark is absent its index is -1 and the setSpan below
            // throws; the catch logs it, and the protocol spans already set are still shown.
            int indexOfFirst = originTips.indexOf("《");
            int lastIndex = originTips.lastIndexOf("》");
            for (final ProtocolBean protocolBean : protocolList) {
                // Each name is matched at its first occurrence in the link text. Names that do not
                // appear get no span, and the bounds check keeps every span inside the text.
                int startIndex = originTips.indexOf(protocolBean.name);
                int endIndex = startIndex + protocolBean.name.length();
                if (startIndex >= 0 && endIndex <= originTips.length() && startIndex < endIndex) {
                    ProtocolClickableSpan protocolClickableSpan = new ProtocolClickableSpan(protocolTipsStringColor,
                            protocolBean, new ProtocolClickableSpan.OnClickListener() {
                        @Override
                        public void onClick(ProtocolBean protocolBean) {
                            if(protocolBean != null){
                                String linkUrl = protocolBean.link;
                                if (linkUrl != null && (linkUrl.startsWith("http://")
                                        || linkUrl.startsWith("https://"))) {
                                    WebViewDialogFragment webViewDialogFragment =
                                            WebViewDialogFragment.newInstance(protocolBean.name, linkUrl);
                                    webViewDialogFragment.show(getChildFragmentManager(),
                                                    "Privacy Dialog");
                                }
                            }
                        }
                    });
                    ssb.setSpan(protocolClickableSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tds_font_green));
            // Example: if 《 sits at 4 and the last 》 at 20, the color covers 4 to 19, so the final
            // closing mark itself keeps the default color.
            ssb.setSpan(colorSpan, indexOfFirst, lastIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Adds a zero-width space after all the styled text. It sits inside the try, so it is
            // skipped when an earlier step threw.
            ssb.append("\u200b");
        } catch (Exception e) {
            TDSLogger.e("convertProtocolData error: " + e.getMessage());
        }
        tvProtocolLinkTips.setText(ssb);
    }

    @Override
    public void onClick(View v) {
        if (v == btnAgree) {
            // Each protocol's name and version from the displayed list are passed to ProtocolUtils
            // before the agree code is posted and the caller's callback receives true.
            if (protocolList != null && !protocolList.isEmpty()) {
                for(ProtocolBean protocolBean : protocolList) {
                    ProtocolUtils.saveProtocolVersion(protocolBean.name, protocolBean.version);
                }
            }
            XDCore.sendCallbackMessage(Constants.CALLBACK_CODE.CODE_PROTOCOL_AGREE, "");
            if (checkCallback != null) {
                checkCallback.onCallback(true, null);
            }
            dismissAllowingStateLoss();
        } else if (v == btnDisagree) {
            // The tips dialog gets the not-agree text, or null when no tips info exists. When its
            // callback reports true, this dialog's window is shown again.
            DialogProtocolDisagreeTips dialogProtocolDisagreeTips =
                    DialogProtocolDisagreeTips.newInstance(protocolTipsInfo == null ? null : protocolTipsInfo.notAgree,
                            new Callback<Boolean>() {
                                @Override
                                public void onCallback(Boolean aBoolean, XDError tdsServerError) {
                                    if (aBoolean) {
                                        Dialog dialog = getDialog();
                                        if (dialog != null && !dialog.isShowing()) {
                                            dialog.show();
                                        }
                                    }
                                }
                            });
            if (!dialogProtocolDisagreeTips.isAdded()) {
                dialogProtocolDisagreeTips.show(getChildFragmentManager(),
                        "Not Agree Tips");
            }
            // hide keeps this fragment and its views alive while the window is invisible, so the
            // same dialog can be shown again; dismissing would remove it.
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.hide();
            }
        }
    }

    /**
     * Private setters used only by newInstance.
     */
    private void setProtocolList(List<ProtocolBean> protocolList) {
        this.protocolList = protocolList;
    }

    private void setProtocolTipsInfo(ProtocolTipsInfo protocolTipsInfo) {
        this.protocolTipsInfo = protocolTipsInfo;
    }

    private void setCallback(CallbackStub<Boolean> callback) {
        this.checkCallback = callback;
    }

}
