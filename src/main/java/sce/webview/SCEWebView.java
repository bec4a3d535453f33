/*
 * Overlays an Android WebView on an SDL activity's content view, then lets native-side callers
 * position, size, show and load it. The constructor posts a UI-thread task that creates the view,
 * adds it to the layout and computes inverse scale factors. Each setter posts its work to the UI
 * thread as well, so queued calls run in call order after that setup task. The view and the scale
 * factors are assigned only inside that setup task.
 */
package sce.webview;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;

import org.libsdl.app.SDLActivity;

public class SCEWebView {

    private WebView mWebView;
    private SDLActivity mActivity;
    /**
     * Inverses of the ratio between the fixed render size and the real view size, used to turn
     * caller coordinates into view pixels; they stay 1 when reflection fails.
     */
    private float mOneOverScaleX, mOneOverScaleY;

    public SCEWebView(SDLActivity sActivity) {

        mActivity = sActivity;

        sActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ViewGroup parentViewGroup = (ViewGroup) SDLActivity.getContentView();
                View contentView = parentViewGroup.getChildAt(0);

                // Try to get fixed width/height fields, to write proper coordinates inside setRect()
                // Ugly hack!
                float scaleX = 1.0f;
                float scaleY = 1.0f;

                // Reads the private mFixedWidth/mFixedHeight fields of the content view's class;
                // any exception (field absent, access denied) leaves both scales at 1.
                try {

                    Field fixedWidth = contentView.getClass().getDeclaredField("mFixedWidth");
                    Field fixedHeight = contentView.getClass().getDeclaredField("mFixedHeight");

                    fixedWidth.setAccessible(true);
                    fixedHeight.setAccessible(true);

                    int fw = fixedWidth.getInt(contentView);
                    int fh = fixedHeight.getInt(contentView);

                    // Example: a fixed width of 1280 on a 2560-pixel-wide view gives scaleX 0.5,
                    // so mOneOverScaleX becomes 2.
                    scaleX = fw / (float)contentView.getWidth();
                    scaleY = fh / (float)contentView.getHeight();

                } catch (Exception e) {}

                mOneOverScaleX = 1.0f / scaleX;
                mOneOverScaleY = 1.0f / scaleY;

                Context context = mActivity;

                try {
                    mWebView = new WebView(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // The initial 100x100 size gives the view LayoutParams, which setSize later reads
                // and modifies.
                parentViewGroup.addView(mWebView, 100, 100);

                // Configure webview: enable JavaScript, keep network URLs inside the view
                WebSettings webSettings = mWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);

                mWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true cancels navigation, so only http and https URLs load in
                        // this view and all other schemes are dropped.
                        return !URLUtil.isNetworkUrl(url);
                    }
                });

                mWebView.setWebChromeClient(new WebChromeClient() {

                });

            }
        });
    }

    public void setSize(int width, int height) {

        final int w = width;
        final int h = height;

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ViewGroup.LayoutParams lp = mWebView.getLayoutParams();

                // With an inverse scale of 2, w = 640 becomes 1280 pixels; the cast truncates any
                // fraction.
                lp.width = (int) (w * mOneOverScaleX);
                lp.height = (int) (h * mOneOverScaleY);

                mWebView.setLayoutParams(lp);
            }
        });
    }

    public void setPos(int x, int y) {

        final int px = x;
        final int py = y;

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Position uses the same inverse scales as size, so callers pass coordinates in
                // the fixed render space.
                mWebView.setX((int)(px * mOneOverScaleX));
                mWebView.setY((int)(py * mOneOverScaleY));
            }
        });
    }

    /**
     * Size is queued before position, and both run on the UI thread in that order.
     */
    public void setRect(int x, int y, int width, int height) {
        setSize(width, height);
        setPos(x, y);
    }

    public void loadUrl(String url) {

        final String u = url;

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mWebView.loadUrl(u);
            }
        });

    }

    public void loadHtmlString(String html) {

        final String strHtml = html;

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // The bytes use the platform default charset; base64 keeps characters such as '#'
                // and '%' in the markup from being read as URL syntax by loadData.
                String encodedHtml = Base64.encodeToString(strHtml.getBytes(), Base64.NO_PADDING);
                mWebView.loadData(encodedHtml, "text/html", "base64");
            }
        });
    }

    public void setVisible(boolean isVisible) {

        final boolean visible = isVisible;

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if(visible) {
                    mWebView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the page but keeps its layout space, unlike GONE.
                    mWebView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

}
