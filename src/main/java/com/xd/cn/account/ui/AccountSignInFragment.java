/*
 * Shows a non-cancelable sign-in dialog that lists login entries as buttons, shows distribution
 * logos from the server config, and reveals the SDK version after a hidden tap gesture.
 * newInstance stores the requested entry names in the arguments and keeps the result callback in a
 * field. onViewCreated builds a presenter from the activity and that callback, attaches this view
 * to it, and hands the stored names to filterLoginEntries. showSignIn turns names into buttons,
 * and each button click asks the presenter to log in with the matching type. onStart resets the
 * presenter's login status each time the dialog becomes visible, and onDestroy detaches the view.
 */
package com.xd.cn.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.common.widgets.image.TdsImage;
import com.xd.cn.account.base.AccountConstants;
import com.xd.cn.account.base.AccountContract;
import com.xd.cn.account.impl.AccountSignInPresenterImpl;
import com.xd.cn.account.utils.LoginEntriesHelper;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.net.rest.SkynetInitiator;
import com.xd.cn.common.utils.ActivityUtils;
import com.xd.cn.common.utils.HoloThemeHelper;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.widget.SafeDialogFragment;
import com.xd.cn.common.widget.TDSToastManager;

import java.util.Objects;

public class AccountSignInFragment extends SafeDialogFragment implements AccountContract.AccountSignInView {
    
    public static final String TAG = AccountSignInFragment.class.getSimpleName();
    
    /**
     * Set only through newInstance and passed to the presenter in onViewCreated; it is not stored
     * in the arguments bundle.
     */
    private CallbackStub<XDUser> mCallback;

    private LinearLayout mLLVerLoginLayout;
    private LinearLayout mLLHorLoginLayout;
    private LinearLayout mLLLogoLayout;

    // 版本号
    private TextView mTvVersion;

    private AccountContract.AccountSignInPresenter mPresenter;
    
    private boolean moreButtonClicked = false;
    
    
    /**
     * The names go into the arguments under LOGIN_ENTRY_KEY; calling with no types stores an empty
     * array, not null.
     */
    public static AccountSignInFragment newInstance(CallbackStub<XDUser> callback, String... types) {

        Bundle args = new Bundle();
        args.putStringArray(AccountConstants.LOGIN_ENTRY_KEY, types);

        AccountSignInFragment fragment = new AccountSignInFragment();
        fragment.setArguments(args);
        fragment.setCallback(callback);
        return fragment;
    }

    private void setCallback(CallbackStub<XDUser> callback) {
        mCallback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireNonNull throws a NullPointerException if the fragment has no activity when the
        // view is inflated.
        View view = inflater.inflate(Res.getLayoutId(Objects.requireNonNull(getActivity()), "tds_account_sign_in_dialog"), container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        WindowManager wm = getActivity().getWindowManager();
        if (wm == null) {
            return;
        }

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            return;
        }


        // The width and height set here are written back only by setAttributes on API 28 and
        // above; the setLayout call below sets them again to a fixed dp width and WRAP_CONTENT
        // height.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 设置宽度填满屏幕
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            View decorView = window.getDecorView();
            // Display cutout modes exist only from Android P (API 28), so older devices skip this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
            // Lets the dialog content lay out under the status bar area.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // 外层透明
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The landscape width constant is in dp and is converted to pixels for the current screen
        // density.
        dialog.getWindow()
                .setLayout(Res.dip2px(getActivity(), AccountConstants.LOGIN_DIALOG_LAND_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT);

        // Neither back nor outside taps close the dialog, so it closes only through code such as
        // dismissSignIn.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        HoloThemeHelper.fixHoloDialogBlueLine(dialog);

        // mPresenter is null only if the activity was not alive in onViewCreated; otherwise the
        // login status is reset on every start, including when the dialog returns to the
        // foreground.
        if (mPresenter != null) {
            mPresenter.resetLoginStatus();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity activity = getActivity();
        // Returning here leaves mPresenter null and skips initView, which is why onStart and
        // onDestroy check it for null.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        Bundle args = getArguments();

        mPresenter = new AccountSignInPresenterImpl(activity, mCallback);
        mPresenter.attachView(this);

        // Arguments exist only when the fragment was built through newInstance; otherwise
        // requireNonNull throws.
        initView(view, Objects.requireNonNull(args));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.unAttachView();
        }
    }

    private void initView(View view, Bundle args) {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        if (view == null) {
            return;
        }
        mLLVerLoginLayout = view.findViewById(Res.getViewId(activity, "ll_login_entries_layout"));
        mLLHorLoginLayout = view.findViewById(Res.getViewId(activity, "ll_login_entries_cir_layout"));
        mLLLogoLayout = view.findViewById(Res.getViewId(activity, "ll_login_dis_layout"));
        mTvVersion = view.findViewById(Res.getViewId(activity, "tv_version"));

        // Each tap on the version text counts toward the five-tap gesture in
        // onDisplaySettingButton.
        mTvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisplaySettingButton();
            }
        });

        // system login
        mPresenter.filterLoginEntries(args.getStringArray(AccountConstants.LOGIN_ENTRY_KEY));

        // distribution logo
        showDistributionLogo();
    }

    @Override
    public void showToast(String toast) {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        TDSToastManager.instance().showShortMessage(activity, toast);
    }

    @Override
    public void showSignIn(String... loginEntries) {
        // A null or empty list adds nothing and leaves the horizontal row as it was.
        if (loginEntries == null || loginEntries.length <= 0) {
            return;
        }
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        // i is declared outside the loop so that its final value, the number of entries placed in
        // the vertical list, becomes the start index for the horizontal row.
        int i = 0;
        for (i = 0; i < loginEntries.length && i < AccountConstants.VER_LOGIN_COUNT; i++) {
            // A final copy of the index is needed because the anonymous listener can only capture
            // final or effectively final locals.
            final int tempIndex = i;
            mLLVerLoginLayout.addView(LoginEntriesHelper.createLoginVerView(activity, loginEntries[tempIndex], new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry name is converted to a login type only when the button is
                        // clicked.
                        mPresenter.login(LoginEntriesHelper.getLoginEntryTypeByName(loginEntries[tempIndex]));
                    }
                }));
        }
        reArrangeHorizontalLayout(activity, i, loginEntries);
    }
    /**
     * Takes the entries that did not fit in the vertical list. With N = VER_LOGIN_COUNT and 5
     * entries where N < 5, entries 0 to N-1 are vertical and entries N to 4 go here.
     */
    private void reArrangeHorizontalLayout(final Activity activity, int startIndex, String... loginEntries) {
        // Clearing the row first means a repeated call rebuilds the horizontal entries instead of
        // appending duplicates.
        mLLHorLoginLayout.removeAllViews();
        final int entrySize = loginEntries.length;
        // When every entry fits in the vertical list, startIndex equals the size and nothing would
        // be added, so the row is hidden.
        if (entrySize <= AccountConstants.VER_LOGIN_COUNT) {
            mLLHorLoginLayout.setVisibility(View.GONE);
        } else {
            mLLHorLoginLayout.setVisibility(View.VISIBLE);
            for (int i = startIndex; i < entrySize; i++) {
                final String loginEntry = loginEntries[i];

                mLLHorLoginLayout.addView(LoginEntriesHelper.createLoginHorView(activity, loginEntry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.login(LoginEntriesHelper.getLoginEntryTypeByName(loginEntry));
                        }
                    }));
            }
        }
    }

    @Override
    public void showDistributionLogo() {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        ServerConfig config = GlobalConfigStore.INSTANCE.getServerConfig();
        // A missing server config or logo list hides the logo area. An empty list is treated the
        // same way below.
        if (config == null || config.gameLogoList == null) {
            mLLLogoLayout.setVisibility(View.GONE);
            return;
        }

        if (config.gameLogoList.isEmpty()) {
            mLLLogoLayout.setVisibility(View.GONE);
        } else {
            mLLLogoLayout.setVisibility(View.VISIBLE);
            // Each URL gets its own ImageView with a fixed dp size and 20 dp side margins, added
            // in list order.
            for (String url : config.gameLogoList) {
                ImageView ivXDLogo = new ImageView(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        Res.dip2px(activity, AccountConstants.LOGO_WIDTH),
                        Res.dip2px(activity, AccountConstants.LOGO_HEIGHT)
                    );
                layoutParams.leftMargin = Res.dip2px(activity, 20);
                layoutParams.rightMargin = Res.dip2px(activity, 20);
                ivXDLogo.setLayoutParams(layoutParams);
                TdsImage.get(activity).load(url).into(ivXDLogo);
                mLLLogoLayout.addView(ivXDLogo);
            }
        }
    }

    @Override
    public void dismissSignIn() {
        // Unlike dismiss(), this still works after the activity has saved its state, so it does
        // not throw IllegalStateException at that point.
        dismissAllowingStateLoss();
    }

    /**
     * 3 秒内连续点击 5 次后显示版本号
     */
    private long[] mHits = null;
    private boolean mShow = false;
    /**
     * mHits holds the uptimes of the last five taps. Each tap shifts the array left, dropping the
     * oldest, and stores now at the end. The version is shown when the oldest of the five is at
     * most 3000 ms old. For example, taps at 0, 500, 1000, 1500 and 2000 ms leave mHits[0]=0 at
     * time 2000, and 2000 <= 3000 triggers it. The zeros from a fresh array pass only if uptime is
     * under 3 s.
     */
    public void onDisplaySettingButton() {

        if (mHits == null) {
            mHits = new long[5];
        }

        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (SystemClock.uptimeMillis() - mHits[0] <= 3000) {
            // Resetting the array means the next trigger needs five new taps.
            mHits = null;
            mShow = !mShow;
            mTvVersion.setVisibility(View.VISIBLE);
            mTvVersion.setText(SkynetInitiator.SDK_VERSION_NAME);
        }
    }

}
