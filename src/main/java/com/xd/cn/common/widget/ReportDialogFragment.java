/*
 * Shows a web page in a dialog and serves the page's file-upload requests. Both request paths,
 * openFileChooser and onShowFileChooser, first answer any earlier unanswered request with null.
 * They then store the new callback and launch a picker through startChooser. onActivityResult
 * later turns the picker's result into URIs and answers whichever callback is stored. Because each
 * new request clears both fields before setting one, at most one callback is pending at a time.
 */
package com.xd.cn.common.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 客服页面：网页 Dialog，页面选择文件时打开文件选择器，并把选中的文件交回页面。
 */
public class ReportDialogFragment extends WebViewDialogFragment implements TDSWebView.TDSWebChromeClientDelegate {

    /**
     * Request code that tells the picker's result apart from other results reaching
     * onActivityResult.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 0x5244;

    /**
     * Pending callbacks of the single-file and the multi-file request paths; each is null when no
     * request of that kind waits.
     */
    private ValueCallback<Uri> singleFileCallback;
    private ValueCallback<Uri[]> filesCallback;

    /**
     * Same arguments as {@link WebViewDialogFragment#newInstance(String, String)}.
     */
    public static ReportDialogFragment newInstance(String title, String url) {
        // An empty title or url is left out of the arguments rather than stored as an empty
        // string.
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            args.putString(ARGUMENT_TITLE, title);
        }
        if (!TextUtils.isEmpty(url)) {
            args.putString(ARGUMENT_URL, url);
        }
        ReportDialogFragment fragment = new ReportDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        // Routes the page's file chooser requests to openFileChooser and onShowFileChooser in this
        // fragment.
        containerWebView.setWebChromeClientDelegate(this);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        cancelPendingCallbacks();
        singleFileCallback = valueCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A missing accept type falls back to any MIME type.
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        startChooser(intent);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        cancelPendingCallbacks();
        filesCallback = filePathCallback;
        // createIntent builds the picker intent from the page's accept types and options.
        startChooser(fileChooserParams.createIntent());
        // The callback is answered in onActivityResult, or with null if no chooser could start.
        return true;
    }

    private void startChooser(Intent intent) {
        try {
            startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the intent, the callback just stored is answered with null at
            // once, so the page is not left waiting.
            cancelPendingCallbacks();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_FILE_CHOOSER) {
            return;
        }
        // picked stays null on cancel, on a null intent, or when the result carries no URI;
        // whichever callback is pending then gets null.
        Uri[] picked = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // A multi-select result puts its URIs in ClipData, so three picked files give a
            // three-element array; otherwise the single URI from getData is used.
            if (clipData != null && clipData.getItemCount() > 0) {
                picked = new Uri[clipData.getItemCount()];
                for (int i = 0; i < picked.length; i++) {
                    picked[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                picked = new Uri[]{data.getData()};
            }
        }
        if (filesCallback != null) {
            filesCallback.onReceiveValue(picked);
            filesCallback = null;
        }
        if (singleFileCallback != null) {
            // The single-file callback gets only the first URI when several were picked.
            singleFileCallback.onReceiveValue(picked == null ? null : picked[0]);
            singleFileCallback = null;
        }
    }

    /**
     * A page waits for an answer to each request, so an unanswered one is answered with null.
     */
    private void cancelPendingCallbacks() {
        if (filesCallback != null) {
            filesCallback.onReceiveValue(null);
            filesCallback = null;
        }
        if (singleFileCallback != null) {
            singleFileCallback.onReceiveValue(null);
            singleFileCallback = null;
        }
    }
}
