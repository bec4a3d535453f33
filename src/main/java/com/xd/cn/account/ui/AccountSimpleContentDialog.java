/*
 * Builds a two-button alert with a title and a body text, filling the hook methods of
 * AbstractAlertDialog. All four texts travel in the arguments bundle, while the click callback is
 * kept in a field set by newInstance. getContentView inflates the body and fills the title and
 * content. leftEvent and rightEvent pair the negative and positive labels with listeners that
 * dismiss the dialog before notifying the callback. getLayoutParams gives the dialog size in
 * pixels.
 */
package com.xd.cn.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.cn.account.base.AccountConstants;
import com.xd.cn.common.utils.ActivityUtils;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.widget.AbstractAlertDialog;

public class AccountSimpleContentDialog extends AbstractAlertDialog {

    public static final String TAG = AccountSimpleContentDialog.class.getSimpleName();

    /**
     * Bundle keys for the four texts that newInstance stores and the hooks read back.
     */
    private static final String ACCOUNT_TITLE = "ACCOUNT_TITLE";
    private static final String ACCOUNT_CONTENT = "ACCOUNT_CONTENT";
    private static final String ACCOUNT_NEGATIVE = "ACCOUNT_NEGATIVE";
    private static final String ACCOUNT_POSITIVE = "ACCOUNT_POSITIVE";

    /**
     * May be null, because both click handlers check it before use; it is not kept in the
     * arguments.
     */
    private AlertClickCallback mCallback;

    public static AccountSimpleContentDialog newInstance(String title,
                                                         String content,
                                                         String negative,
                                                         String positive,
                                                         AlertClickCallback callback) {
        Bundle args = new Bundle();
        args.putString(ACCOUNT_TITLE, title);
        args.putString(ACCOUNT_CONTENT, content);
        args.putString(ACCOUNT_NEGATIVE, negative);
        args.putString(ACCOUNT_POSITIVE, positive);

        AccountSimpleContentDialog dialog = new AccountSimpleContentDialog();
        dialog.setArguments(args);
        dialog.mCallback = callback;
        return dialog;
    }

    @Override
    public View getContentView() {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            // Returns null instead of a view when the activity is gone.
            return null;
        }
        // The view is inflated with no parent, so its layout params are set explicitly below.
        View view = LayoutInflater.from(activity)
                .inflate(Res.getLayoutId(activity, "tds_tv_alert_unattach_content"), null, false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The fixed dp height replaces the WRAP_CONTENT height set just above.
        layoutParams.height = Res.dip2px(activity, AccountConstants.ALERT_DIALOG_CONTENT_HEIGHT);
        view.setLayoutParams(layoutParams);

        TextView tvTitle = view.findViewById(Res.getViewId(activity, "tv_alert_un_attach_title"));
        // getArguments is non-null only when the dialog was created through newInstance.
        tvTitle.setText(getArguments().getString(ACCOUNT_TITLE));
        TextView tvContent = view.findViewById(Res.getViewId(activity, "tv_alert_un_attach_content"));
        tvContent.setText(getArguments().getString(ACCOUNT_CONTENT));
        return view;
    }

    @Override
    public Event leftEvent() {
        return new Event(getArguments().getString(ACCOUNT_NEGATIVE), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before notifying, so with a null callback the button simply closes the
                // dialog.
                dismiss();
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
            }
        });
    }

    @Override
    public Event rightEvent() {
        return new Event(getArguments().getString(ACCOUNT_POSITIVE), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mCallback != null) {
                    mCallback.onRightClick();
                }
            }
        });
    }

    @Override
    public int[] getLayoutParams() {
        // Index 0 is the width and index 1 the height, both in pixels; if the activity is not
        // alive, both stay 0.
        final int[] output = new int[2];

        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return output;
        }

        output[0] = Res.dip2px(activity, AccountConstants.ALERT_DIALOG_WIDTH);
        output[1] = Res.dip2px(activity, AccountConstants.ALERT_DIALOG_HEIGHT);
        return output;
    }

}
