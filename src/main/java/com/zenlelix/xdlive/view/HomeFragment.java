/*
 * Full-screen dialog holding a WebView, with a close label in the top end corner. onCreate can
 * force the activity's orientation and remembers the previous one. onCreateDialog ties the open
 * callback to the dialog being shown, and onCreateView builds the views and loads the address from
 * buildUrl. onDismiss restores the orientation and reports the close. setXDLiveOrientation takes
 * effect only when called before onCreate, which is where the orientation is read first.
 */
package com.zenlelix.xdlive.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xd.cn.common.R;
import com.zenlelix.xdlive.XDLive;

/**
 * 直播页：全屏 WebView 加关闭按钮。地址取参数 "url"，没有则用直播首页地址，并带上 app_id 和 token。
 */
public class HomeFragment extends DialogFragment {

    private XDLive.XDLiveCallback callback;
    /**
     * XDLive orientation constant; the default value leaves the activity's orientation untouched.
     */
    private int orientation = XDLive.XDLiveOrientationDefault;
    /**
     * Orientation the activity requested before this dialog changed it; onDismiss restores it.
     */
    private int previousOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private WebView webView;

    public void setXDLiveCallBack(XDLive.XDLiveCallback callback) {
        this.callback = callback;
    }

    public void setXDLiveOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (orientation != XDLive.XDLiveOrientationDefault) {
            // Remembered before the change so that onDismiss can put it back.
            previousOrientation = getActivity().getRequestedOrientation();
            // Any non-default value other than portrait maps to landscape.
            getActivity().setRequestedOrientation(orientation == XDLive.XDLiveOrientationPortrait
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The open callback fires when the dialog window is shown, not when the fragment is
        // created.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onXDLiveOpen();
                }
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a plain WebViewClient set, links the page follows load inside this WebView instead
        // of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(getActivity());
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0x99000000);
        // Padding values are in px.
        close.setPadding(30, 15, 30, 15);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));

        // The page is loaded during view creation, so a recreated view loads it again.
        webView.loadUrl(buildUrl());
        return root;
    }

    private String buildUrl() {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String url = args.getString("url");
        // A missing or empty "url" argument falls back to the string resource.
        if (url == null || url.length() == 0) {
            url = getString(R.string.xdlive_home_url);
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Each query parameter is appended only when its argument is present, and
        // appendQueryParameter encodes the value; app_id "a1" with no token on a base without a
        // query adds just "?app_id=a1".
        if (args.getString("app_id") != null) {
            builder.appendQueryParameter("app_id", args.getString("app_id"));
        }
        if (args.getString("token") != null) {
            builder.appendQueryParameter("token", args.getString("token"));
        }
        return builder.build().toString();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The WebView is destroyed together with the view, and the field is cleared so it no
            // longer refers to the destroyed WebView.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity can be null after the fragment is detached, and then the restore is skipped.
        if (orientation != XDLive.XDLiveOrientationDefault && getActivity() != null) {
            getActivity().setRequestedOrientation(previousOrientation);
        }
        if (callback != null) {
            callback.onXDLiveClosed();
        }
    }
}
