/*
 * Signs in through XDCoreTest and picks the "not verified" item of the anti-addiction startup
 * dialog to reach the exit dialog. It then presses the dialog's controls in turn: the copy span,
 * the report centre button and the return button. A second exit dialog is then reached the same
 * way, and its switch account button is pressed. Each press is followed by idling the main looper,
 * so the dialogs and fragments it opens exist before the checks. SdkServer is stopped once after
 * all tests of the class.
 */
package com.xd.cn.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.xd.cn.common.R;
import com.xd.cn.common.XDCoreTest;
import com.xd.cn.common.XDSDK;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.global.GlobalUserStore;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stubserver.SdkServer;

/** E2: the dialog shown when real-name verification is left unfinished (anti-addiction 9002). */
@RunWith(RobolectricTestRunner.class)
public class DialogExitRealNameConfirmTest {

    /**
     * The fragment tag awaitDialog waits for when the exit dialog is shown.
     */
    private static final String TAG = "Exit Real Name Confirm";

    @AfterClass
    public static void stopServer() {
        SdkServer.stop();
    }

    @Test
    public void copiesIdOpensReportCentreReturnsToRealNameAndSwitchesAccount() {
        Activity activity = XDCoreTest.ready();
        DialogFragment exit = unverified(activity, XDCoreTest.signIn());
        String userId = GlobalUserStore.INSTANCE.getXDUser().getId();

        // The copy icon after the ID puts the ID on the clipboard.
        TextView tips = exit.getDialog().findViewById(R.id.tv_content_tips);
        assertEquals("你的实名认证已中断。如需帮助，请联系客服并提供你的用户 ID：" + userId + "  ", tips.getText().toString());
        Spanned text = (Spanned) tips.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        // The second of the two clickable spans is the one that copies the ID.
        spans[1].onClick(tips);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(userId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Report centre: the configured report page over the dialog.
        click(exit, R.id.btn_go_report_center);
        DialogFragment page = (DialogFragment) exit.getChildFragmentManager().findFragmentByTag("Customer Service Dialog");
        assertEquals("客服", XDCoreTest.text(page, R.id.webTitleTextView));
        // The page must load reportUrl from the stored server config rather than a fixed address.
        assertEquals(GlobalConfigStore.INSTANCE.getServerConfig().reportUrl, XDCoreTest.loadedUrl(page));
        page.dismiss();

        // Back to the real-name check for the same user.
        ShadowLog.reset();
        // ShadowLog was reset just before, so the startup line checked below can only come from
        // this return.
        click(exit, R.id.btn_return_real_name);
        assertFalse(exit.isAdded());
        AlertDialog startup = XDCoreTest.awaitAntiAddictionDialog();
        // The restarted check is for the same user ID the exit dialog showed.
        assertTrue(XDCoreTest.logged("AntiAddiction", "startup userId=" + userId + " isTapUser=false tapToken="));

        // Switch account: signed out, and the game is told.
        exit = unverified(activity, startup);
        List<String> events = XDCoreTest.events();
        // Counting before the click proves that exactly one event, switchAccount, is added.
        int before = events.size();
        click(exit, R.id.tv_switch_account_button);
        assertEquals("switchAccount", events.get(events.size() - 1));
        assertEquals(before + 1, events.size());
        assertFalse(XDSDK.isLoggedIn());
        assertFalse(exit.isAdded());
    }

    /** Picks "not verified" in the anti-addiction stand-in; returns the dialog that follows. */
    private static DialogFragment unverified(Activity activity, AlertDialog startup) {
        // Clicking the list item through the shadow answers the startup dialog; awaitDialog then
        // waits for the exit dialog by its tag.
        shadowOf(startup).clickOnItem(4);
        return XDCoreTest.awaitDialog(activity, TAG);
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so the next check sees its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
