/*
 * Warns the user about declining the protocols, with the text passed in through the fragment
 * arguments under "content". newInstance stores that text in the arguments and the callback in a
 * field, and onViewCreated reads the text back and shows it. One button ends the whole process
 * through System.exit(0). The other reports true to the callback and closes, which
 * DialogProtocolAskAgree uses to show itself again.
 */
package com.xd.cn.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tds.common.utils.UIUtils;
import com.xd.cn.common.R;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.utils.ActivityUtils;
import com.xd.cn.common.utils.HoloThemeHelper;
import com.xd.cn.common.widget.SafeDialogFragment;

public class DialogProtocolDisagreeTips extends SafeDialogFragment implements View.OnClickListener {

    private TextView tvTips;
    private TextView btnDisagree;
    private TextView btnCheckProtocol;

    private String tipsContent;
    private Callback<Boolean> onDismissCallback;

    public static DialogProtocolDisagreeTips newInstance(String tipsContent,
                                                                 Callback<Boolean> onDismissCallback) {
        DialogProtocolDisagreeTips dialog = new DialogProtocolDisagreeTips();
        Bundle args = new Bundle();
        args.putString("content", tipsContent);
        dialog.setArguments(args);
        dialog.setOnDismissCallback(onDismissCallback);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_protocol_disagree_tips, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // handleIntentExtra must run before convertData, or tipsContent is still null when it is
        // put into the text view.
        handleIntentExtra();
        convertData();
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        Dialog dialog = getDialog();
        // Same window setup as the other dialogs: 360 dp wide, a transparent background, and no
        // cancel by back key or outside tap, so the user must pick one of the two buttons.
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

    private void initView(View view) {
        tvTips = view.findViewById(R.id.tv_tips);
        btnDisagree = view.findViewById(R.id.btn_disagree);
        btnCheckProtocol = view.findViewById(R.id.btn_check_protocol);
        btnDisagree.setOnClickListener(this);
        btnCheckProtocol.setOnClickListener(this);
    }

    private void handleIntentExtra() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            tipsContent = bundle.getString("content");
        }
    }

    private void convertData() {
        tvTips.setText(tipsContent);
    }

    @Override
    public void onClick(View v) {
        if (v == btnDisagree) {
            // Terminates the process at once with status 0; no callback runs and the dialog is not
            // dismissed first.
            System.exit(0);
        } else if (v == btnCheckProtocol) {
            // The callback runs before the dismissal, and a null callback is simply skipped.
            if (onDismissCallback != null) {
                onDismissCallback.onCallback(true, null);
            }
            dismissAllowingStateLoss();
        }
    }

    private void setOnDismissCallback(Callback<Boolean> onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

}
