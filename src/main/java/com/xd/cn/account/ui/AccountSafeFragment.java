/*
 * Shows a full-screen dialog with the signed-in account, the login entries that can be linked to
 * it, and an account deletion action. onViewCreated creates and attaches an
 * AccountSafePresenterImpl, and initView looks up the views and then calls load(). The view
 * methods implemented here then fill the screen: showCurrentAccountInfo, showBindAccount,
 * updateBindAccountStatus and showError. showCurrentAccountInfo stores the delete-button flag, and
 * showBindAccount and isLastBindAccount read it. Each unbind or delete request goes through two
 * dialogs, a simple prompt and then a confirmation, before the presenter is called.
 */
package com.xd.cn.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.cn.account.base.AccountContract;
import com.xd.cn.account.bean.AccountBindBean;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.impl.AccountSafePresenterImpl;
import com.xd.cn.account.utils.LoginEntriesHelper;
import com.xd.cn.common.entities.BindEntriesConfig;
import com.xd.cn.common.utils.ActivityUtils;
import com.xd.cn.common.utils.NetworkStatusHelper;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.widget.AbstractAlertDialog;
import com.xd.cn.common.widget.SafeDialogFragment;
import com.xd.cn.common.widget.TDSToastManager;

import java.util.List;

import tds.androidx.core.content.ContextCompat;

/**
 * Serves as the AccountSafeView for the presenter. All dialogs it opens are child fragments, so
 * they are tied to this fragment's lifecycle.
 */
public class AccountSafeFragment extends SafeDialogFragment implements AccountContract.AccountSafeView {
    public static final String TAG = AccountSafeFragment.class.getSimpleName();
    /**
     * Created fresh in each onViewCreated and detached in onDestroy. It is null before the view
     * exists, so click handlers and load() must not run earlier.
     */
    private AccountContract.AccountSafePresenter mPresenter;

    private TextView mTvCurrentAccount;
    private TextView mTvAccountId;

    private TextView mDeleteView;
    private View mDeleteViewDivider;
    private View mErrorView;
    private TextView mTvErrorMessage;

    private LinearLayout mLLBindContainer;

    /**
     * Fetched lazily on the first click on the account ID and set back to null in onDestroy. A
     * later click simply fetches it again.
     */
    private ClipboardManager mClipboardManager;

    /**
     * Start index for removeViews in showBindAccount. Starting at 0 together with the full child
     * count removes every row.
     */
    private static final int BIND_VIEW_START = 0;

    /**
     * Has the same order as the child rows of mLLBindContainer. updateBindAccountStatus replaces
     * entries by row index, so the list and the rows must stay aligned. It stays null until
     * showBindAccount runs.
     */
    private List<AccountBindBean> mAccountBindBeanList;

    /**
     * Written only by showCurrentAccountInfo. Its default of false means that if showBindAccount
     * runs first, the delete row stays hidden and a single bound entry counts as the last account.
     */
    private boolean isDeleteCurrentAccountButtonVisible;

    public static AccountSafeFragment newInstance() {
        AccountSafeFragment fragment = new AccountSafeFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frameless alert-theme dialog is stretched to fill the screen later, in
        // resetWindowAttribute.
        this.setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(Res.getLayoutId(getActivity(), "tds_account_safe_fragment"), container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is attached before initView because initView ends by calling
        // mPresenter.load(), and load() needs a view to report to.
        mPresenter = new AccountSafePresenterImpl(getActivity());
        mPresenter.attachView(this);
        Bundle bundle = this.getArguments();
        initView(view, bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.unAttachView();
        }
        // Drops the clipboard reference. The copy listener fetches it again if it is used after
        // this point.
        mClipboardManager = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied in onStart because getDialog() and its window are available
        // by then.
        resetWindowAttribute();
    }

    private void resetWindowAttribute() {
        Dialog dialog = getDialog();
        // Does nothing when there is no dialog or no activity window manager, for example after
        // the activity has gone.
        if (dialog == null || getActivity() == null || getActivity().getWindowManager() == null) {
            return;
        }
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // width and height are only written to this attributes object here. They take effect
            // when setAttributes is called further down.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (getDialog() != null && getDialog().getWindow() != null) {
                Window window = getDialog().getWindow();
                final View decorView = window.getDecorView();
                // Lets the content lay out behind the status bar; FLAG_FULLSCREEN further down
                // hides the bar itself.
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                // On API 28 and above, the short-edges cutout mode lets the dialog extend into a
                // display cutout on the short edges of the screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(lp);
                }
                decorView.setSystemUiVisibility(uiOptions);
            }
            dialog.getWindow().setAttributes(params);
            // setLayout forces MATCH_PARENT again after setAttributes, so the window really fills
            // the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void initView(View view, Bundle bundle) {
        final Activity activity = getActivity();
        // Returns before any views are bound when the activity is finishing or gone, so load() is
        // never called in that case.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        View bvBack = view.findViewById(Res.getViewId(activity, "iv_safe_back"));
        bvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSafeFragment.this.dismiss();
            }
        });
        View bvClose = view.findViewById(Res.getViewId(activity, "iv_safe_close"));
        bvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSafeFragment.this.dismiss();
            }
        });

        TextView tvTitle = (TextView) view.findViewById(Res.getViewId(activity, "tv_safe_title"));
        tvTitle.setText(Res.getStringValue(activity, "tds_account_safe_info"));
        TextView tvSafeTitle = (TextView) view.findViewById(Res.getViewId(activity, "tv_safe_account"));
        tvSafeTitle.setText(Res.getStringValue(activity, "tds_account_info"));

        mTvCurrentAccount = (TextView) view.findViewById(Res.getViewId(activity, "tv_safe_current_login"));
        mTvAccountId = (TextView) view.findViewById(Res.getViewId(activity, "tv_safe_current_login_info"));

        mDeleteView = (TextView) view.findViewById(Res.getViewId(activity, "tv_account_safe_delete"));
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteAccountDialog();
            }
        });
        mDeleteView.setText(Res.getStringValue(activity, "tds_delete_account"));

        // The error view also works as a retry button: tapping it calls load() again.
        mErrorView = view.findViewById(Res.getViewId(activity, "ic_error"));
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.load();
            }
        });
        mTvErrorMessage = (TextView) view.findViewById(Res.getViewId(activity, "tv_error"));
        mLLBindContainer = (LinearLayout) view.findViewById(Res.getViewId(activity, "ll_bind_container"));
        TextView tvBindStatus = (TextView) view.findViewById(Res.getViewId(activity, "tv_bind_title"));
        tvBindStatus.setText(Res.getStringValue(activity, "tds_account_bind_info"));
        mDeleteViewDivider = view.findViewById(Res.getViewId(activity, "v_divider_2"));
        // Called last so that every field the view callbacks touch is already assigned.
        mPresenter.load();
    }

    @Override
    public void showCurrentAccountInfo(String currentLoginInfo, String accountId, boolean deleteCurrentAccountEnable) {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        isDeleteCurrentAccountButtonVisible = deleteCurrentAccountEnable;

        // currentLoginInfo must not be null, or equals throws. The guest entry name is replaced by
        // its localized label.
        if (currentLoginInfo.equals(LoginEntryType.GUEST.getName())) {
            currentLoginInfo = Res.getStringValue(activity, "tds_guest");
        }

        // Builds the text as the prefix string followed by the formatted account name inside
        // full-width parentheses.
        mTvCurrentAccount.setText(String.format("%s（%s）",
                Res.getStringValue(activity, "tds_current_account_prefix"),
                Res.getStringValue(activity, "tds_account_format", currentLoginInfo)));

        // Each call replaces the previous listener. The listener copies whatever text the view
        // shows at click time.
        mTvAccountId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy drops the first 3 characters of the displayed text. For example,
                // "ABC123456" copies as "123456". Text shorter than 3 characters would throw
                // StringIndexOutOfBoundsException.
                final int idPrefix = 3;
                if (mClipboardManager == null) {
                    mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                }
                mClipboardManager.setText(mTvAccountId.getText().toString().substring(idPrefix));
                TDSToastManager.instance().showShortMessage(activity, Res.getStringValue(activity, "tds_copy_success"));
            }
        });

        mTvAccountId.setText(Res.getStringValue(activity, "tds_current_id", accountId));

        // A successful load hides any earlier error view and shows the bind container again.
        mErrorView.setVisibility(View.GONE);
        mLLBindContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBindAccount(List<AccountBindBean> list) {
        // Removes the old rows so that repeated loads do not add duplicate rows.
        if (mLLBindContainer.getChildCount() > 0) {
            mLLBindContainer.removeViews(BIND_VIEW_START, mLLBindContainer.getChildCount());
        }
        // The list is stored as passed in, and rows are added in list order, so a row's index
        // equals its list index.
        mAccountBindBeanList = list;
        for (int i = 0; i < list.size(); i++) {
            AccountBindBean tokenAccountBindBean = mAccountBindBeanList.get(i);
            mLLBindContainer.addView(constructorBindItemView(tokenAccountBindBean));
        }

        mLLBindContainer.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        // The delete row follows the flag stored by showCurrentAccountInfo. That flag is stale or
        // false if this call arrives before showCurrentAccountInfo.
        controlDeleteViewVisible(isDeleteCurrentAccountButtonVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Inflates one row without attaching it, because the caller adds it at a chosen position.
     */
    private View constructorBindItemView(final AccountBindBean tokenAccountBindBean) {
        final Activity activity = getActivity();
        View bindItemView = LayoutInflater.from(activity)
                .inflate(Res.getLayoutId(activity, "tds_account_type_item"), mLLBindContainer, false);
        ImageView ivLogo = (ImageView) bindItemView.findViewById(Res.getViewId(activity, "tv_account_item_logo"));
        TextView tvAccount = (TextView) bindItemView.findViewById(Res.getViewId(activity, "tv_account_item_value"));
        TextView tvBindStatus = (TextView) bindItemView.findViewById(Res.getViewId(activity, "tv_account_unbind"));
        ImageView ivRight = (ImageView) bindItemView.findViewById(Res.getViewId(activity, "iv_right"));
        // The entry name serves as the icon key, as the label argument and as the row tag.
        String loginEntry = tokenAccountBindBean.getLoginEntryType().getName();
        ivLogo.setImageResource(LoginEntriesHelper.getLoginEntryRes(activity, loginEntry, true));
        tvAccount.setText(Res.getStringValue(activity, "tds_account_format", loginEntry));
        final boolean isBind = tokenAccountBindBean.isBind();
        ivRight.setImageResource(isBind
                ? Res.getDrawable(activity, "tds_account_right_gray")
                : Res.getDrawable(activity, "tds_account_right"));
        final BindEntriesConfig config = tokenAccountBindBean.getAccountBindConfig();
        // The action text and arrow are shown only when the config allows the action. A bound
        // entry needs canUnBind == 1 and an unbound entry needs canBind == 1. For example, a bound
        // entry with canUnBind = 0, or any entry with a null config, gets neither.
        int bindVisible = View.GONE;
        if (isBind) {
            if (config != null && config.canUnBind == 1) {
                bindVisible = View.VISIBLE;
            }
        } else {
            if (config != null && config.canBind == 1) {
                bindVisible = View.VISIBLE;
            }
        }
        tvBindStatus.setVisibility(bindVisible);
        ivRight.setVisibility(bindVisible);

        tvBindStatus.setTextColor(isBind
                ? ContextCompat.getColor(activity, Res.getColor(activity, "tds_font_gray"))
                : ContextCompat.getColor(activity, Res.getColor(activity, "tds_font_black")));
        tvBindStatus.setText(isBind ? Res.getStringValue(activity, "tds_unbind") : Res.getStringValue(activity, "tds_bind"));
        tvBindStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean's state is read at click time. An unbound entry goes straight to the
                // presenter. A bound entry first goes through the two unbind dialogs, which end in
                // the same presenter call.
                if (tokenAccountBindBean.isBind()) {
                    showUnBindAccountDialog(tokenAccountBindBean, isLastBindAccount());
                } else {
                    mPresenter.handlerBindAccount(tokenAccountBindBean);
                }
            }
        });
        // The tag lets updateBindAccountStatus find this row by entry name.
        bindItemView.setTag(loginEntry);
        return bindItemView;
    }

    @Override
    public void updateBindAccountStatus(AccountBindBean accountBindBean) {
        // Finds each row whose tag matches the entry name and swaps in a rebuilt row at the same
        // index, keeping mAccountBindBeanList aligned with the rows. The child count is unchanged,
        // so the loop stays in bounds. If no row matches, nothing changes.
        for (int i = 0; i < mLLBindContainer.getChildCount(); i++) {
            if (mLLBindContainer.getChildAt(i).getTag().equals(accountBindBean.getLoginEntryType().getName())) {
                mLLBindContainer.removeViewAt(i);
                mAccountBindBeanList.set(i, accountBindBean);
                mLLBindContainer.addView(constructorBindItemView(accountBindBean), i);
            }
        }
    }

    @Override
    public void showUnBindAccountDialog(final AccountBindBean accountBindBean, final boolean isLastAccount) {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        final String loginEntry = accountBindBean.getLoginEntryType().getName();
        // When isLastAccount is true, the title, content and first button use the deletion strings
        // instead of the unbind strings. The left button moves on to the confirm dialog and the
        // right button only closes.
        AccountSimpleContentDialog
                .newInstance(Res.getStringValue(activity, isLastAccount ? "tds_delete_account_sure_title" : "tds_unbind_account_title"),
                        isLastAccount
                                ? Res.getStringValue(activity, "tds_unbind_delete_content", loginEntry)
                                : Res.getStringValue(activity, "tds_unbind_content", loginEntry),
                        Res.getStringValue(activity, isLastAccount ? "tds_delete_account_sure" : "tds_unbind_account"),
                        Res.getStringValue(activity, "tds_cancel"),
                        new AbstractAlertDialog.AlertClickCallback() {
                            @Override
                            public void onLeftClick() {
                                showConfirmUnBindAccountDialog(accountBindBean, isLastAccount);
                            }

                            @Override
                            public void onRightClick() {
                                // do nothing
                            }
                        })
                .show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
    }

    @Override
    public void showConfirmUnBindAccountDialog(final AccountBindBean accountBindBean, final boolean isLastAccount) {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // The confirm dialog takes five strings; each is chosen between a delete and an unbind
        // variant by isLastAccount. Only the right button acts.
        AccountConfirmDialog.newInstance(
                isLastAccount
                        ? Res.getStringValue(activity, "tds_delete_account")
                        : Res.getStringValue(activity, "tds_unbind_account"),
                isLastAccount
                        ? Res.getStringValue(activity, "tds_delete_confirm_content")
                        : Res.getStringValue(activity, "tds_unbind_confirm_Content"),
                Res.getStringValue(activity, "tds_cancel"),
                isLastAccount
                        ? Res.getStringValue(activity, "tds_delete_account")
                        : Res.getStringValue(activity, "tds_unbind_account_button"),
                Res.getStringValue(activity, isLastAccount ? "tds_delete" : "tds_confirm"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                        // do nothing
                    }

                    @Override
                    public void onRightClick() {
                        // The bound bean goes to handlerBindAccount, the same call that binding
                        // uses from the row listener.
                        mPresenter.handlerBindAccount(accountBindBean);
                    }
                }).show(getChildFragmentManager(), AccountConfirmDialog.TAG);
    }

    @Override
    public void showDeleteAccountDialog() {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // First of two steps: the left button opens showConfirmDeleteDialog, and only that
        // dialog's right button deletes.
        AccountSimpleContentDialog.newInstance(Res.getStringValue(activity, "tds_delete_account_title"),
                Res.getStringValue(activity, "tds_delete_content"),
                Res.getStringValue(activity, "tds_delete_account_sure"),
                Res.getStringValue(activity, "tds_cancel"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                        showConfirmDeleteDialog();
                    }

                    @Override
                    public void onRightClick() {
                        // do nothing
                    }
                }).show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
    }

    @Override
    public void showConfirmDeleteDialog() {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        AccountConfirmDialog.newInstance(Res.getStringValue(activity, "tds_delete_account"),
                Res.getStringValue(activity, "tds_delete_confirm_content"),
                Res.getStringValue(activity, "tds_cancel"),
                Res.getStringValue(activity, "tds_delete_account"),
                Res.getStringValue(activity, "tds_delete"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        // The only place in the fragment where account deletion is requested.
                        mPresenter.deleteAccount();
                    }
                }).show(getChildFragmentManager(), AccountConfirmDialog.TAG);
    }

    @Override
    public void returnSignIn() {
        // Only closes this dialog; nothing else is done here.
        dismiss();
    }

    @Override
    public void showError(String string) {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // In the error state the bind list and the delete row are hidden, so only the retry view
        // and its message remain.
        mErrorView.setVisibility(View.VISIBLE);
        controlDeleteViewVisible(View.GONE);
        mLLBindContainer.setVisibility(View.GONE);
        // The given message is shown only while the network is available. Otherwise a generic
        // network retry text replaces it.
        mTvErrorMessage.setText(NetworkStatusHelper.isNetworkAvailable(activity) ? string
                : Res.getStringValue(activity, "tds_network_error_retry"));
    }

    @Override
    public void showToast(String msg) {
        // Skips the toast when the activity is not alive.
        if (ActivityUtils.isActivityNotAlive(getActivity())) {
            return;
        }
        TDSToastManager.instance().showShortMessage(getActivity(), msg);
    }

    /**
     * Returns true only when exactly one entry is bound and the delete button is hidden. For
     * example, with 1 bound entry and the delete button shown it returns false, and with 2 bound
     * entries it returns false. It is reached only from row clicks, and rows exist only after
     * showBindAccount has set the list.
     */
    private boolean isLastBindAccount() {
        int count = 0;
        for (AccountBindBean ab : mAccountBindBeanList) {
            if (ab.isBind()) {
                count++;
            }
        }
        return count == 1 && !isDeleteCurrentAccountButtonVisible;
    }

    /**
     * The delete row and its divider are always shown or hidden together.
     */
    private void controlDeleteViewVisible(int visible) {
        mDeleteView.setVisibility(visible);
        mDeleteViewDivider.setVisibility(visible);
    }
}
