/*
 * Shows a URL full screen inside a dialog fragment, with a back and close header, a loading toast
 * and a tap-to-retry error view. newInstance stores title and URL in the fragment arguments.
 * onViewCreated binds the views, and initView wires the buttons and the TDSWebView delegate before
 * loadWebView starts the first load. Each load shows the loading toast, and it is dismissed when
 * the page completes or the error view appears. onStart stretches the dialog window over the whole
 * screen, including the display cutout on newer devices.
 */
package com.xd.cn.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.cn.common.R;
import com.xd.cn.common.utils.ActivityUtils;
import com.xd.cn.common.utils.Res;

/**
 * 网页 Dialog
 */
public class WebViewDialogFragment extends SafeDialogFragment {
  public static final String TAG = WebViewDialogFragment.class.getSimpleName();

  /**
   * 网页的请求参数
   *
   * <ul>
   * <li>{@link WebViewDialogFragment#ARGUMENT_TITLE}代表`标题`</li>
   * <li>{@link WebViewDialogFragment#ARGUMENT_URL}代表`网页地址`</li>
   * </ul>
   */
  @SuppressWarnings("unused")
  public static WebViewDialogFragment newInstance(String title, String url) {
    Bundle args = new Bundle();

    WebViewDialogFragment fragment = new WebViewDialogFragment();
    fragment.setArguments(args);

    // Empty or null values are left out, so initView and loadWebView read the empty default and
    // skip them; without a URL no page loads.
    if (!TextUtils.isEmpty(title)) {
      args.putString(ARGUMENT_TITLE, title);
    }
    if (!TextUtils.isEmpty(url)) {
      args.putString(ARGUMENT_URL, url);
    }
    return fragment;
  }

  protected ImageView webBackImageView;
  protected ImageView webCloseImageView;
  protected TextView webTitleTextView;
  protected TDSWebView containerWebView;
  protected LinearLayout netErrorView;
  protected TextView netErrorTextView;

  /**
   * 30 000 ms, passed to showLoading as the loading toast's timeout.
   */
  private static final int TIME_OUT = 30 * 1000;
  protected static final String ARGUMENT_URL = "argument_url";
  protected static final String ARGUMENT_TITLE = "argument_title";

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // STYLE_NO_FRAME drops the dialog frame, leaving the layout's own header as the only chrome.
    setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
  }

  @Override
  public void onStart() {
    super.onStart();

    Activity activity = getActivity();
    Dialog dialog = getDialog();
    // Returning here leaves the dialog at its default size when the activity or window is already
    // gone.
    if (ActivityUtils.isActivityNotAlive(activity) || dialog == null || dialog.getWindow() == null) {
      return;
    }
    // This attribute object is edited in place, and the edits only apply once setAttributes writes
    // it back below.
    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    //全面屏兼容
    if (getDialog() != null && getDialog().getWindow() != null) {
      Window window = getDialog().getWindow();
      View decorView = window.getDecorView();
      // From Android 9 on, short-edge cutout mode lets the content extend into a notch along the
      // short screen edges.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(layoutParams);
      }
      // Lays the content out as if the status bar were hidden, so it starts at the top edge.
      decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
    dialog.getWindow().setAttributes(layoutParams);
    // FLAG_FULLSCREEN hides the status bar while the dialog is shown.
    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the DialogFragment adds the returned view itself.
    return inflater.inflate(R.layout.tds_common_webview_fullscreen, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // bindView must run first, since initView uses every bound view.
    bindView(view);
    initView();
  }

  private void bindView(View view) {
    // Each id must exist in the inflated layout; a missing one leaves its field null.
    webBackImageView = view.findViewById(R.id.webBackImageView);
    webCloseImageView = view.findViewById(R.id.webCloseImageView);
    webTitleTextView = view.findViewById(R.id.webTitleTextView);
    netErrorView = view.findViewById(R.id.netErrorView);
    netErrorTextView = view.findViewById(R.id.netErrorTextView);
    containerWebView = view.findViewById(R.id.containerWebView);
  }

  protected void initView() {
    Activity activity = getActivity();

    // With a dead activity no listener is set and no page is loaded.
    if (ActivityUtils.isActivityNotAlive(activity)) {
      return;
    }

    Bundle bundle = getArguments();
    if (bundle != null) {
      String title = bundle.getString(ARGUMENT_TITLE, "");
      if (!TextUtils.isEmpty(title)) {
        webTitleTextView.setText(title);
      }
    }

    webBackImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Back walks the WebView history first and closes the dialog only when there is no earlier
        // page.
        if (containerWebView.canGoBack()) {
          containerWebView.goBack();
        } else {
          dismiss();
        }
      }
    });

    webCloseImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
      @Override
      public boolean shouldOverrideUrlLoading(String url) {
        // false lets every link open inside this WebView.
        return false;
      }

      @Override
      public void showErrorView() {
        // The loading toast is dismissed first so it does not stay over the error view.
        TDSToastManager.instance().dismiss();
        netErrorView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onPageLoadingCompleted() {
        TDSToastManager.instance().dismiss();
      }

      @Override
      public void onReceivedTitle(String title) {
      }
    });

    loadWebView();

    // loadUrl only starts an asynchronous load, so hiding the error view right after it cannot
    // hide an error reported for this load.
    netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));
    netErrorView.setVisibility(View.GONE);
    netErrorView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Retry reloads the same argument URL; if it fails again, showErrorView makes the view
        // visible once more.
        loadWebView();
        netErrorView.setVisibility(View.GONE);
      }
    });
  }

  private void loadWebView() {
    Activity activity = getActivity();
    if (ActivityUtils.isActivityNotAlive(activity)) {
      return;
    }

    Bundle bundle = getArguments();

    if (bundle != null) {
      String url = bundle.getString(ARGUMENT_URL, "");

      // No URL means no load and no loading toast.
      if (!TextUtils.isEmpty(url)) {
        containerWebView.loadUrl(url);
        TDSToastManager.instance().showLoading(activity, TIME_OUT);
      }
    }
  }

}
