/*
 * Checks SCEWebView, which puts a WebView on top of the game in the SDL content view of a
 * CELauncher. setRect sizes and places it, loadUrl and loadHtmlString load content, and setVisible
 * toggles it. Its client lets http links load in the view and overrides a market: link. The second
 * test shows that setRect coordinates are given in the game surface's fixed size and are scaled to
 * the surface's laid-out pixels.
 */
package sce.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.welnerix.launcher.CELauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SCEWebViewTest {
    private CELauncher launcher;
    private ViewGroup content;

    /** A game surface rendering at a fixed size, as SDL's surface does. */
    static class FixedSurface extends View {
        /**
         * In the second test, this fixed 1280x720 size against a 640x360 layout gives the factor
         * of one half that the expected sizes and positions use.
         */
        private final int mFixedWidth = 1280;
        private final int mFixedHeight = 720;

        FixedSurface(Context context) {
            super(context);
        }
    }

    @Before
    public void setUp() {
        launcher = Robolectric.buildActivity(CELauncher.class).setup().get();
        content = (ViewGroup) SDLActivity.getContentView();
    }

    private WebView webView() {
        // The web view is added after the game surface, so it is the content view's last child.
        return (WebView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void aWebViewOverTheGamePlacesLoadsAndHides() {
        SCEWebView view = new SCEWebView(launcher);
        view.setRect(10, 20, 300, 200);
        WebView web = webView();
        // One child for the game surface plus the new web view.
        assertEquals(2, content.getChildCount());
        assertEquals(300, web.getLayoutParams().width);
        assertEquals(200, web.getLayoutParams().height);
        assertEquals(10f, web.getX(), 0f);
        assertEquals(20f, web.getY(), 0f);

        view.loadUrl("https://news.example/today");
        assertEquals("https://news.example/today", shadowOf(web).getLastLoadedUrl());
        view.loadHtmlString("<p>notice?</p>");
        ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
        // The markup arrives base64-encoded with mime type text/html, and decoding gives back the
        // exact text.
        assertEquals("<p>notice?</p>", new String(Base64.decode(data.data, Base64.DEFAULT)));
        assertEquals("text/html", data.mimeType);
        assertEquals("base64", data.encoding);

        view.setVisible(false);
        assertEquals(View.INVISIBLE, web.getVisibility());
        view.setVisible(true);
        assertEquals(View.VISIBLE, web.getVisibility());

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "http://news.example/next"));
        // Only the market: link is overridden, so the view does not load it itself. Http links
        // load in place.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
    }

    @Test
    public void coordinatesInTheSurfacesFixedSizeMapToViewPixels() {
        // Swaps the surface at index 0 for one of known fixed size, laid out at 640x360.
        content.removeViewAt(0);
        View surface = new FixedSurface(launcher);
        content.addView(surface, 0);
        surface.layout(0, 0, 640, 360);
        SCEWebView view = new SCEWebView(launcher);
        // Worked through: the factor is 640 / 1280 = 0.5. That maps x 100 to 50, y 50 to 25 and
        // height 400 to 200. Width 801 maps to 400.5, and the fraction is dropped to give 400.
        view.setRect(100, 50, 801, 400);
        WebView web = webView();
        assertEquals(400, web.getLayoutParams().width);
        assertEquals(200, web.getLayoutParams().height);
        assertEquals(50f, web.getX(), 0f);
        assertEquals(25f, web.getY(), 0f);
    }
}
