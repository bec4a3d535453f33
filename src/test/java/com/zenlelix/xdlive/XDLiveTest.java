/*
 * Drives XDLive's open and close calls against a Robolectric activity. Before that, the XD SDK is
 * initialised and signed in as a guest against a local server, started once per JVM. Each test
 * checks three things: the URL the dialog's WebView last loaded, with app_id and the SDK access
 * token appended; the open and closed events the registered callback records; and the activity's
 * requested orientation. live() idles the main looper before looking up the dialog tagged "home",
 * because dialog shows and dismissals take effect only once pending main-thread work runs.
 */
package com.zenlelix.xdlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.xd.cn.account.XDAccount;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.common.R;
import com.xd.cn.common.XDSDK;
import com.xd.cn.common.base.XDCallback;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.config.XDConfig;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import stubserver.SdkServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class XDLiveTest {
    /**
     * Static, so the server starts and the SDK initialises only once for all test instances. SDK
     * state such as the sign-in carries over from test to test.
     */
    private static boolean started;
    /**
     * New for each test, since JUnit builds one instance per test method. The callback set in
     * setUp records into it.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before each test, so events holds only this test's open and close notifications.
        XDLive.setCallback(new XDLive.XDLiveCallback() {
            @Override
            public void onXDLiveOpen() {
                events.add("open");
            }

            @Override
            public void onXDLiveClosed() {
                events.add("closed");
            }
        });
    }

    @AfterClass
    public static void stopServer() {
        // The server started in signIn stops once, after the last test of the class.
        SdkServer.stop();
    }

    /** Init with protocol agreement and a guest sign-in, as a game does; once per JVM. */
    private static void signIn() {
        if (!started) {
            started = true;
            TestSupport.startServer();
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            // The dynamic proxy answers every XDCallback method with null. The SDK gets a callback
            // without the test handling any of its events.
            XDSDK.setCallback((XDCallback) Proxy.newProxyInstance(XDCallback.class.getClassLoader(),
                    new Class<?>[]{XDCallback.class}, (proxy, method, args) -> null));
            XDSDK.initSDK(game, new XDConfig.Builder().setClientId("stub-client-id").build());
            // Init shows a dialog tagged "ask agree protocol". The test waits for it, then clicks
            // agree, and only after that does init complete.
            await("the protocol dialog", () -> dialogOf(game, "ask agree protocol") != null);
            dialogOf(game, "ask agree protocol").getDialog().findViewById(R.id.btn_agree).performClick();
            await("init", XDSDK::isInitialized);
        }
        // signedOutOnlyLogs may have logged out, so a guest sign-in is repeated whenever the SDK
        // reports no user, even after init.
        if (!XDSDK.isLoggedIn()) {
            final List<XDUser> users = new ArrayList<>();
            // Sign-in answers asynchronously. The lambda records whatever user arrives, null
            // included, so await stops on any result.
            XDAccount.loginByType(LoginEntryType.GUEST, (user, error) -> users.add(user));
            await("guest sign-in", () -> !users.isEmpty());
            assertTrue(XDSDK.isLoggedIn());
        }
    }

    private static DialogFragment dialogOf(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Returns the fragment only while its dialog is showing. A dismissed dialog, or one whose
        // show is not yet committed, counts as absent (null).
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing() ? fragment : null;
    }

    private DialogFragment live() {
        // Dialog commits and dismissals wait on the paused main looper; idling here runs them
        // before the lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialogOf(activity, "home");
    }

    /**
     * Depth-first search that returns the first view of the type, the view itself included, or
     * null when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String pageUrl() {
        View root = live().getDialog().getWindow().getDecorView();
        return shadowOf(find(root, WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void openShowsTheHomePageWithAppIdAndTokenAndCloseDismissesIt() {
        signIn();
        XDLive.openXDLive(activity, "app-1");
        // With no URL given, the home URL resource is used, and app_id and token follow a '?'.
        assertEquals(activity.getString(R.string.xdlive_home_url) + "?app_id=app-1&token=" + XDSDK.getAccessToken(),
                pageUrl());
        assertEquals("[open]", events.toString());

        XDLive.closeXDLive();
        assertNull(live());
        assertEquals("[open, closed]", events.toString());
    }

    @Test
    public void urlOverloadsKeepTheirUrlAndForceThenRestoreOrientation() {
        signIn();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // This URL already has a query, so it is kept, and app_id and token follow with '&'.
        XDLive.openXDLive(activity, "app-2", "http://live.example/room?r=9", XDLive.XDLiveOrientationLandscape);
        assertEquals("http://live.example/room?r=9&app_id=app-2&token=" + XDSDK.getAccessToken(), pageUrl());
        // The landscape option forces landscape while the page shows. Closing restores the
        // orientation set before, SENSOR here.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // The first TextView in the dialog's tree is the close control. Clicking it closes the
        // page and fires "closed" just as closeXDLive does.
        TextView close = find(live().getDialog().getWindow().getDecorView(), TextView.class);
        close.performClick();
        assertNull(live());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        assertEquals("[open, closed]", events.toString());

        // An empty URL falls back to the home URL.
        XDLive.openXDLive(activity, "app-3", "");
        assertEquals(activity.getString(R.string.xdlive_home_url) + "?app_id=app-3&token=" + XDSDK.getAccessToken(),
                pageUrl());
        XDLive.closeXDLive();
        assertNull(live());
    }

    /** show() commits later: a close or a second open before then finds no dialog yet. */
    @Test
    public void closeOrReopenBeforeTheDialogExists() {
        signIn();
        XDLive.openXDLive(activity, "app-6");
        // The close runs before the looper has idled, so no dialog exists yet. After idling, the
        // pending show must still leave no page showing.
        XDLive.closeXDLive();
        assertNull(live());

        XDLive.openXDLive(activity, "app-6");
        // Two opens with nothing idled between them must end with the second app id showing.
        XDLive.openXDLive(activity, "app-7");
        assertEquals(activity.getString(R.string.xdlive_home_url) + "?app_id=app-7&token=" + XDSDK.getAccessToken(),
                pageUrl());
        // A single fragment shows the first open's dialog was not left behind.
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        find(live().getDialog().getWindow().getDecorView(), TextView.class).performClick();
        assertNull(live());
    }

    @Test
    public void reopenWhileAPageShowsThenCloseClosesTheNewPage() {
        signIn();
        XDLive.openXDLive(activity, "room-a");
        // Idling here lets the first page show before the reopen, unlike the test above.
        live();
        XDLive.openXDLive(activity, "room-b");
        live();
        XDLive.closeXDLive();
        assertNull(live());
        // Reopening closes the showing page first, so each page reports open and then closed.
        assertEquals("[open, closed, open, closed]", events.toString());
    }

    @Test
    public void signedOutOnlyLogs() {
        // Tests run in no fixed order, so an earlier test may have signed in; sign out first.
        if (XDSDK.isLoggedIn()) {
            XDAccount.logout();
            await("sign-out", () -> !XDSDK.isLoggedIn());
        }
        XDLive.openXDLive(activity, "app-5");
        assertNull(live());
        // Nothing opens and the callback is not called. The refusal shows as the first log message
        // under the XDLive tag.
        assertTrue(events.isEmpty());
        assertEquals("Zenlelix Live can not be used without xdsdk logged in",
                ShadowLog.getLogsForTag("XDLive").get(0).msg);
    }
}
