/*
 * Shows a confirmation dialog whose positive button works only after the user types an exact
 * confirmation phrase. newInstance stores the texts in the arguments bundle; the base dialog then
 * asks getContentView for the body, leftEvent and rightEvent for the two buttons, and
 * getLayoutParams for the size. The left button always reports and dismisses, while the right one
 * compares the input with the phrase and either reports and dismisses or marks the field as wrong.
 * Tapping the clear icon or entering a match resets the error state.
 */
package com.xd.cn.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xd.cn.account.base.AccountConstants;
import com.xd.cn.common.utils.ActivityUtils;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.widget.AbstractAlertDialog;

import tds.androidx.core.content.ContextCompat;

public class AccountConfirmDialog extends AbstractAlertDialog {

    public static final String TAG = AccountConfirmDialog.class.getSimpleName();
    /**
     * Keys into the arguments bundle, read back by getContentView, leftEvent and rightEvent.
     */
    private static final String CONFIRM_TITLE = "CONFIRM_TITLE";
    private static final String CONFIRM_CONTENT = "CONFIRM_CONTENT";
    private static final String CONFIRM_NEGATIVE = "CONFIRM_NEGATIVE";
    private static final String CONFIRM_POSITIVE = "CONFIRM_POSITIVE";
    private static final String CONFIRM = "CONFIRM";

    private EditText mEtInput;
    private TextView mTvError;
    private RelativeLayout mEtLayout;
    private ImageView mIvClear;
    /**
     * Held only in this field, not in the bundle, so it can be null; both click handlers check it
     * before use.
     */
    private AlertClickCallback mCallback;

    public static AccountConfirmDialog newInstance(String title,
                                                   String content,
                                                   String negative,
                                                   String positive,
                                                   String confirmText,
                                                   AlertClickCallback callback) {
        AccountConfirmDialog dialog = new AccountConfirmDialog();
        // The callback is set directly on the new instance, while all texts go through
        // setArguments.
        dialog.mCallback = callback;
        Bundle arguments = new Bundle();
        arguments.putString(CONFIRM_TITLE, title);
        arguments.putString(CONFIRM_CONTENT, content);
        arguments.putString(CONFIRM_NEGATIVE, negative);
        arguments.putString(CONFIRM_POSITIVE, positive);
        arguments.putString(CONFIRM, confirmText);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    }


    @Override
    public View getContentView() {
        final Activity activity = getActivity();
        // A null view is returned when the host activity is gone, leaving the base dialog without
        // a body.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }
        Bundle arguments = getArguments();
        // Without arguments there are no texts to show, so the dialog closes itself.
        if (arguments == null) {
            dismiss();
            return null;
        }
        View view = LayoutInflater.from(activity)
                .inflate(Res.getLayoutId(activity, "tds_alert_confirm_content"), null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The WRAP_CONTENT height is replaced by a fixed height converted from dp to pixels.
        layoutParams.height = Res.dip2px(activity, AccountConstants.ALERT_DIALOG_CONTENT_HEIGHT);
        view.setLayoutParams(layoutParams);

        TextView textTitle =
                view.findViewById(Res.getViewId(activity, "tv_alert_confirm_title"));
        String title = arguments.getString(CONFIRM_TITLE);
        textTitle.setText(title);

        TextView textContent =
                view.findViewById(Res.getViewId(activity, "tv_alert_confirm_content"));
        String content = arguments.getString(CONFIRM_CONTENT);
        textContent.setText(content);

        mEtInput = view.findViewById(Res.getViewId(activity, "et_alert_confirm"));
        mIvClear = view.findViewById(Res.getViewId(activity, "iv_input_clear"));
        // This listener uses mTvError and mEtLayout, which are assigned below; that works because
        // a click can only arrive after this method has returned.
        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also drops any error marking and restores the normal field
                // background.
                mEtInput.setText(null);
                mTvError.setVisibility(View.INVISIBLE);
                mEtLayout.setBackground(ContextCompat.getDrawable(activity,
                        Res.getDrawable(activity, "tds_alert_negative_bg")));
            }
        });
        mTvError = view.findViewById(Res.getViewId(activity, "tv_alert_input_error"));
        mTvError.setText(Res.getStringValue(activity, "tds_input_error"));
        mEtLayout = view.findViewById(Res.getViewId(activity, "rl_input_layout"));
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field holds text: typing "a" shows it, and
                // deleting back to empty hides it with GONE.
                mIvClear.setVisibility(mEtInput.getText().toString().length() > 0
                        ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    @Override
    public AbstractAlertDialog.Event leftEvent() {
        return new AbstractAlertDialog.Event(getArguments().getString(CONFIRM_NEGATIVE),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses whether or not a callback was supplied.
                        if (mCallback != null) {
                            mCallback.onLeftClick();
                        }
                        AccountConfirmDialog.this.dismiss();
                    }
                });

    }

    @Override
    public AbstractAlertDialog.Event rightEvent() {
        return new AbstractAlertDialog.Event(getArguments().getString(CONFIRM_POSITIVE),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The handler does nothing when the activity is gone, leaving the dialog
                        // open.
                        final Activity activity = getActivity();
                        if (ActivityUtils.isActivityNotAlive(activity)) {
                            return;
                        }
                        String input = mEtInput.getText().toString();
                        String confirmText = getArguments().getString(CONFIRM);
                        // The match is exact and case-sensitive: with phrase "DELETE", input
                        // "delete" or "DELETE " fails. If the bundle has no phrase, equals against
                        // null is false, so this button never succeeds.
                        if (input.equals(confirmText)) {
                            if (mCallback != null) {
                                mCallback.onRightClick();
                            }
                            // The error marking is reset before the dialog closes.
                            mTvError.setVisibility(View.INVISIBLE);
                            mEtLayout.setBackground(ContextCompat.getDrawable(activity,
                                    Res.getDrawable(activity, "tds_alert_negative_bg")));
                            AccountConfirmDialog.this.dismiss();
                            return;
                        }
                        // On a mismatch the dialog stays open, shows the error text and switches
                        // the field to the error background; typing alone does not undo this, only
                        // the clear icon or a matching confirm does.
                        mTvError.setVisibility(View.VISIBLE);
                        mEtLayout.setBackground(ContextCompat.getDrawable(activity,
                                Res.getDrawable(activity, "tds_alert_input_error")));

                    }
                });
    }

    @Override
    public int[] getLayoutParams() {
        // Index 0 is the width and index 1 the height, in pixels; both stay 0 when the activity is
        // gone.
        int[] layoutParams = new int[2];
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return layoutParams;
        }
        layoutParams[0] = Res.dip2px(activity, AccountConstants.ALERT_DIALOG_WIDTH);
        layoutParams[1] = Res.dip2px(activity, AccountConstants.ALERT_DIALOG_HEIGHT);
        return layoutParams;
   }
}
