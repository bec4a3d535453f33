/*
 * Drives the user centre, AccountSafeFragment, opened by XDAccount.openUserCenter. It covers the
 * header, the copyable id, the bind rows built from the server's answer, binding and unbinding
 * TapTap, and deleting an account. open waits for the bind rows and then empties EVENTS, so each
 * exact EVENTS check covers only what happened inside the centre. A removal goes through two child
 * dialogs: an AccountSimpleContentDialog whose title is checked and whose left button goes on,
 * then an AccountConfirmDialog whose right button submits a typed word. boundOnServer reads the
 * bound list through getUser to confirm each change was saved.
 */
package com.xd.cn.account.ui;

import static com.xd.cn.account.AccountFlow.EVENTS;
import static com.xd.cn.account.AccountFlow.activity;
import static com.xd.cn.account.AccountFlow.dialogOf;
import static com.xd.cn.account.AccountFlow.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;

import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xd.cn.account.AccountFlow;
import com.xd.cn.account.AccountFlow.Result;
import com.xd.cn.account.XDAccount;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.common.R;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.global.GlobalUserStore;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountSafeFragmentTest {

    @Before
    public void setUp() {
        AccountFlow.begin();
    }

    @Test
    public void userCenterShowsAccountIdAndBindListFromTheServer() {
        XDUser tap = signIn(LoginEntryType.TAP_TAP, "小甲");
        View screen = open();
        assertEquals("当前登录（TapTap账号）", text(screen, R.id.tv_safe_current_login));
        TextView id = screen.findViewById(R.id.tv_safe_current_login_info);
        assertEquals("ID：" + tap.getId(), id.getText().toString());
        // The copied text is the bare id, without the "ID：" prefix the label shows.
        id.performClick();
        assertEquals(tap.getId(), ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        ViewGroup rows = screen.findViewById(R.id.ll_bind_container);
        // A TapTap user has one row, tagged "TapTap" and offering "解绑", and the delete link stays
        // hidden.
        assertEquals(1, rows.getChildCount());
        assertEquals("TapTap", rows.getChildAt(0).getTag());
        assertEquals("解绑", text(rows.getChildAt(0), R.id.tv_account_unbind));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_account_safe_delete).getVisibility());
    }

    @Test
    public void bindTapTapThenUnbindItWithTheExactConfirmText() {
        XDAccount.logout();
        signIn(LoginEntryType.GUEST, null);
        View screen = open();
        // A guest sees the delete link, and the single row offers "绑定".
        assertEquals("当前登录（游客账号）", text(screen, R.id.tv_safe_current_login));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_account_safe_delete).getVisibility());
        assertEquals("绑定", rowAction(screen).getText().toString());

        // The bind click leads to TapTap authorization; the row flips once the server answers, and
        // EVENTS gets code 4097 for TAPTAP.
        rowAction(screen).performClick();
        AccountFlow.authorizeTap("小乙");
        await("the TapTap row bound", () -> "解绑".equals(rowAction(screen).getText().toString()));
        assertTrue(EVENTS.contains("status:4097:TAPTAP"));
        assertEquals(Arrays.asList("Guest", "TapTap"), boundOnServer());

        rowAction(screen).performClick();
        DialogFragment confirm = acceptFirstDialog("解除绑定");
        EditText input = confirm.getView().findViewById(R.id.et_alert_confirm);
        // The trailing space makes the text differ from "确认", so the input error shows and the
        // dialog stays open; only the exact text goes on.
        input.setText("确认 ");
        press(confirm, 1);
        assertEquals(View.VISIBLE, confirm.getView().findViewById(R.id.tv_alert_input_error).getVisibility());
        assertTrue(confirm.getDialog().isShowing());
        input.setText("确认");
        press(confirm, 1);
        await("the TapTap row unbound", () -> "绑定".equals(rowAction(screen).getText().toString()));
        // Unbinding reports code 4098, and because open emptied EVENTS the list holds only the
        // bind and the unbind.
        assertEquals(Arrays.asList("status:4097:TAPTAP", "status:4098:TAPTAP"), EVENTS);
        assertEquals(Arrays.asList("Guest"), boundOnServer());
    }

    @Test
    public void unbindingTheOnlyEntrySignedInWithDeletesAndReturnsToSignIn() {
        signIn(LoginEntryType.TAP_TAP, "小丙");
        View screen = open();
        rowAction(screen).performClick();
        // TapTap is both the only bound entry and the one signed in with, so the first dialog is
        // titled for unbind-and-delete and the word is "删除". Afterwards the centre closes,
        // "logout" follows the 4098 event and the access token is gone.
        confirm(acceptFirstDialog("解除绑定并删除账号"), "删除");
        await("the user center to close", () -> dialogOf(AccountSafeFragment.TAG) == null);
        assertEquals(Arrays.asList("status:4098:TAPTAP", "logout"), EVENTS);
        assertNull(GlobalUserStore.INSTANCE.getAccessToken());
    }

    @Test
    public void guestDeletionRemovesTheServerAccount() {
        XDAccount.logout();
        XDUser guest = signIn(LoginEntryType.GUEST, null);
        View screen = open();
        screen.findViewById(R.id.tv_account_safe_delete).performClick();
        confirm(acceptFirstDialog("删除账号"), "删除");
        await("the user center to close", () -> dialogOf(AccountSafeFragment.TAG) == null);
        assertEquals(Arrays.asList("status:4098:Guest", "logout"), EVENTS);
        // A new guest sign-in after deletion gets a different id, showing the old server account
        // was removed.
        assertNotEquals(guest.getId(), signIn(LoginEntryType.GUEST, null).getId());
    }

    @Test
    public void withoutASignInTokenTheCentreClosesItself() {
        XDAccount.logout();
        XDAccount.openUserCenter();
        // Without a sign-in token the centre removes itself once posted work runs, and the
        // activity is not finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(AccountSafeFragment.TAG));
        assertFalse(activity.isFinishing());
    }

    private static View open() {
        XDAccount.openUserCenter();
        // The bind container fills only after the server's answer, so a first child means the rows
        // are built.
        await("the user center", () -> dialogOf(AccountSafeFragment.TAG) != null && ((ViewGroup) dialogOf(AccountSafeFragment.TAG)
                .getView().findViewById(R.id.ll_bind_container)).getChildCount() > 0);
        // Emptied here so events from opening the centre never reach the tests' exact-list checks.
        EVENTS.clear();
        return dialogOf(AccountSafeFragment.TAG).getView();
    }

    private static TextView rowAction(View screen) {
        // The first row's action text is what flips between bind and unbind.
        return ((ViewGroup) screen.findViewById(R.id.ll_bind_container)).getChildAt(0).findViewById(R.id.tv_account_unbind);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static DialogFragment child(String tag) {
        DialogFragment f = (DialogFragment) dialogOf(AccountSafeFragment.TAG).getChildFragmentManager().findFragmentByTag(tag);
        // A fragment found by tag whose dialog is missing or hidden counts as absent, so awaits on
        // this wait for the dialog on screen.
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    /** Checks the first dialog's title and takes its left (going on) button; returns the typed-confirmation dialog. */
    private static DialogFragment acceptFirstDialog(String title) {
        await("the first dialog", () -> child(AccountSimpleContentDialog.TAG) != null);
        DialogFragment first = child(AccountSimpleContentDialog.TAG);
        assertEquals(title, text(first.getView(), R.id.tv_alert_un_attach_title));
        // The left button goes on, and the confirm dialog then appears as another child of the
        // centre.
        press(first, 0);
        await("the confirm dialog", () -> child(AccountConfirmDialog.TAG) != null);
        return child(AccountConfirmDialog.TAG);
    }

    private static void confirm(DialogFragment confirm, String typed) {
        ((EditText) confirm.getView().findViewById(R.id.et_alert_confirm)).setText(typed);
        // The right button (1) submits the typed text.
        press(confirm, 1);
    }

    /** Clicks the alert's left (0) or right (1) button. */
    private static void press(DialogFragment alert, int which) {
        ((ViewGroup) ((ViewGroup) alert.getView()).getChildAt(1)).getChildAt(which).performClick();
    }

    private static List<String> boundOnServer() {
        Result<XDUser> user = new Result<>();
        XDAccount.getUser(user);
        // The list comes from getUser's answer, not from the rows on screen.
        return user.await().getBoundAccounts();
    }
}
