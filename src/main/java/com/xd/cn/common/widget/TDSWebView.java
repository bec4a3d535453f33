/*
 * WebView whose constructor installs its own chrome and web clients and routes their events to two
 * delegates set afterwards. Loading completion, titles, main-frame errors and URL override
 * decisions go to the client delegate, while file chooser requests go to the chrome delegate. The
 * constructor also appends SDK markers to the user agent and turns on JavaScript and DOM storage.
 * Calling setWebViewClient or setWebChromeClient later would replace these proxies, so callers
 * hook in through the delegates instead.
 */
package com.xd.cn.common.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 自定义 WebView 类，用于拦截 chooseFile 事件
 */

public class TDSWebView extends WebView {
  @SuppressWarnings("unused")
  private static final String TAG = TDSWebView.class.getSimpleName();

  public void setWebViewClientDelegate(TDSWebViewClientDelegate webViewClientDelegate) {
    this.webViewClientDelegate = webViewClientDelegate;
  }

  public void setWebChromeClientDelegate(TDSWebChromeClientDelegate webChromeClientDelegate) {
    this.webChromeClientDelegate = webChromeClientDelegate;
  }

  /**
   * Read by the proxy clients at every callback, so replacing a delegate through the setters takes
   * effect on the next event; the client delegate is used without a null check and must be set
   * before a page loads.
   */
  TDSWebViewClientDelegate webViewClientDelegate;
  TDSWebChromeClientDelegate webChromeClientDelegate;

  @SuppressWarnings("unused")
  public TDSWebView(Context context) {
    this(context, null);
  }

  public TDSWebView(Context context, AttributeSet attrs) {
    super(context, attrs);

    WebChromeClient webChromeClientProxy = new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Only a progress of exactly 100 counts as completion; values such as 40 or 90 are
        // ignored.
        if (newProgress == 100) {
          webViewClientDelegate.onPageLoadingCompleted();
        }
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (!getUrl().contains(title)) {
          webViewClientDelegate.onReceivedTitle(title);
        }
      }

      @SuppressWarnings("unused")
      public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        // The delegate receives the single-file callback unchanged and is the one that must answer
        // it.
        if (webChromeClientDelegate != null) {
          webChromeClientDelegate.openFileChooser(valueCallback, acceptType, capture);
        }
      }

      // For Android 5.0
      public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The returned boolean tells WebView whether the delegate took over filePathCallback;
        // without a delegate the WebChromeClient default is used, which declines the request.
        if (webChromeClientDelegate != null) {
          return webChromeClientDelegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
      }
    };
    setWebChromeClient(webChromeClientProxy);

    WebViewClient webViewClientProxy = new WebViewClient() {
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // From Android 6.0 on, errors are handled by the request-based overload below
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { return;}
        // On older devices any load error blanks the page, so WebView's own error page stays
        // hidden behind the delegate's error view.
        view.loadUrl("about:blank");
        webViewClientDelegate.showErrorView();
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) { // Hide error page for any requests which is not for main frame
          view.loadUrl("about:blank");
          webViewClientDelegate.showErrorView();
        }
      }

      public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true keeps WebView from loading url itself; false lets it navigate in place.
        return webViewClientDelegate.shouldOverrideUrlLoading(url);
      }

    };

    setWebViewClient(webViewClientProxy);

    WebSettings webSettings = getSettings();

    // 修改 webview 的 userAgent，追加上 SDK 信息
    String userAgent = webSettings.getUserAgentString();
    // The markers are added after a single space, and only when a default user agent string
    // exists.
    if (userAgent != null) {
      userAgent += " " + "TapSDK 3.x  " + "XD-CN.SDK 6.x";
      webSettings.setUserAgentString(userAgent);
    }

    // 支持加载JS
    webSettings.setJavaScriptEnabled(true);
    // WebStorage
    webSettings.setDomStorageEnabled(true);
  }


  /**
   * Receives the events the proxy client filters: override decisions, main-frame load errors,
   * completion at progress 100 and titles not contained in the URL.
   */
  public interface TDSWebViewClientDelegate {
    boolean shouldOverrideUrlLoading(String url);

    void showErrorView();

    // called when h5 load complete
    void onPageLoadingCompleted();

    void onReceivedTitle(String title);
  }

  /**
   * Optional: when unset, legacy file requests do nothing and newer ones fall back to the
   * WebChromeClient default.
   */
  public interface TDSWebChromeClientDelegate {
    @SuppressWarnings("unused")
    void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture);

    @SuppressWarnings("unused")
    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
  }
}
