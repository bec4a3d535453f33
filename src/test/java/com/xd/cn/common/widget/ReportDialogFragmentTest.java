/*
 * Opens ReportDialogFragment over a new activity and drives its TDSWebView through the clients its
 * Robolectric shadow exposes: the WebChromeClient's file chooser and the WebViewClient's error
 * callback. open shows the page and idles the main looper so its dialog and views exist. It then
 * keeps the activity, fragment and web view in fields for the test. images, request and error
 * build the minimal framework objects these callbacks take.
 */
package com.xd.cn.common.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.xd.cn.common.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** E3: the report page (a WebViewDialogFragment) with its file chooser and its error view. */
@RunWith(RobolectricTestRunner.class)
public class ReportDialogFragmentTest {

    /**
     * The URL the page is opened with; the error test expects it loaded again after the error view
     * is tapped.
     */
    private static final String URL = "http://test-sdk-api.example/report?client_id=stub-client-id";

    private Activity activity;
    private ReportDialogFragment page;
    private TDSWebView web;

    /** Closes what the test left open: Robolectric drops queued work between tests. */
    @After
    public void close() {
        TDSToastManager.instance().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each test calls open itself, so each gets a new activity and page.
     */
    private void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = ReportDialogFragment.newInstance("客服", URL);
        page.show(activity.getFragmentManager(), WebViewDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's views can be looked up only after idling has run the show transaction.
        web = page.getDialog().findViewById(R.id.containerWebView);
    }

    @Test
    public void fileChooserHandsThePickedFileOrNullToTheWaitingPage() {
        open();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();

        // Returning true means the page keeps the callback and answers it later; the chooser
        // starts an ACTION_GET_CONTENT request for images.
        assertTrue(chrome.onShowFileChooser(web, first::add, images()));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());

        // A second request answers the first with null; the picked file goes to the second.
        chrome.onShowFileChooser(web, second::add, images());
        // The first callback got exactly one null, so a pending request is settled before a new
        // one replaces it.
        assertEquals(Collections.singletonList((Uri[]) null), first);
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/1");
        // The started request is answered with RESULT_OK and the picked Uri as data; the second
        // callback gets it as a one-element array.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, second.size());
        assertArrayEquals(new Uri[]{picked}, second.get(0));

        // Cancelled: the page gets null.
        List<Uri[]> third = new ArrayList<>();
        chrome.onShowFileChooser(web, third::add, images());
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result with no data intent still gives the waiting callback exactly one
        // null.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList((Uri[]) null), third);
    }

    @Test
    public void aFailedPageShowsTheErrorViewWhoseTapReloads() {
        open();
        View errorView = page.getDialog().findViewById(R.id.netErrorView);
        // The error view stays hidden until a load fails.
        assertEquals(View.GONE, errorView.getVisibility());

        // A failed image leaves the page; a failed page swaps in the error view.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(false), error());
        // An error on a subresource leaves the error view hidden and the loaded URL unchanged.
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onReceivedError(web, request(true), error());
        assertEquals(View.VISIBLE, errorView.getVisibility());
        // A main-frame failure shows the error view and loads about:blank in place of the failed
        // page.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

        // Tapping the error view hides it and loads the page's URL again.
        errorView.performClick();
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
    }

    private static WebChromeClient.FileChooserParams images() {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() {
                return MODE_OPEN;
            }

            @Override public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            @Override public boolean isCaptureEnabled() {
                return false;
            }

            @Override public CharSequence getTitle() {
                return null;
            }

            @Override public String getFilenameHint() {
                return null;
            }

            // Only getAcceptTypes and createIntent carry data; the other methods return fixed
            // minimal values.
            @Override public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
            }
        };
    }

    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() {
                // Main-frame requests use the page URL, others an image on the same host.
                return Uri.parse(mainFrame ? URL : "http://test-sdk-api.example/logo.png");
            }

            @Override public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override public boolean isRedirect() {
                return false;
            }

            @Override public boolean hasGesture() {
                return false;
            }

            @Override public String getMethod() {
                return "GET";
            }

            @Override public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static WebResourceError error() {
        // The code and description are fixed; only the request's isForMainFrame differs between
        // the two errors the test sends.
        return new WebResourceError() {
            @Override public int getErrorCode() {
                return -2;
            }

            @Override public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }
}
