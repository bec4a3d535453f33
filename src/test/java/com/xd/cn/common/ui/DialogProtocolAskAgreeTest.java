/*
 * Tests the dialog that asks the user to agree to protocols. Its link line opens protocol pages as
 * child dialogs, a link that is not http opens nothing, and the disagree button still works after
 * the activity is recreated. The first test reaches the dialog through a full initSDK against the
 * server. The others build it directly with DialogProtocolAskAgree.newInstance and show it under
 * the same tag. tapLink finds a clickable span by the exact text it covers and runs it.
 */
package com.xd.cn.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.xd.cn.common.R;
import com.xd.cn.common.XDCoreTest;
import com.xd.cn.common.XDSDK;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.entities.ProtocolBean;
import com.xd.cn.common.entities.ProtocolTipsInfo;
import com.xd.cn.common.widget.TDSToastManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import stubserver.SdkServer;
import support.TestSupport;

/** E1: the protocol names in the ask dialog open their pages. */
@RunWith(RobolectricTestRunner.class)
public class DialogProtocolAskAgreeTest {

    /** Closes what the test left open: Robolectric drops queued work between tests. */
    @After
    public void idle() {
        TDSToastManager.instance().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @AfterClass
    public static void stopServer() {
        SdkServer.stop();
    }

    @Test
    public void protocolNamesOpenTheirPages() {
        // This is the only test that calls initSDK, so it is the only one that starts the server;
        // the class stops it after all tests.
        TestSupport.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XDSDK.setCallback(new XDCoreTest.Recorder());
        XDSDK.initSDK(activity, new XDConfig.Builder().setClientId("stub-client-id").build());
        // awaitDialog waits until the ask dialog is shown under ASK_TAG.
        DialogFragment ask = XDCoreTest.awaitDialog(activity, XDCoreTest.ASK_TAG);

        tapLink(ask, "隐私政策");
        DialogFragment page = (DialogFragment) ask.getChildFragmentManager().findFragmentByTag("Privacy Dialog");
        assertEquals("隐私政策", XDCoreTest.text(page, R.id.webTitleTextView));
        // The privacy page loads the link init received for that protocol.
        assertEquals("http://test-sdk-api.example/protocol/privacy", XDCoreTest.loadedUrl(page));
    }

    @Test
    public void aLinkThatIsNotHttpOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProtocolBean protocol = new ProtocolBean();
        protocol.key = "agreement";
        protocol.version = 1;
        protocol.name = "用户协议";
        // A javascript: link is the case under test: tapping its name must not add the Privacy
        // Dialog child fragment.
        protocol.link = "javascript:alert(1)";
        ProtocolTipsInfo tips = new ProtocolTipsInfo();
        tips.title = "欢迎";
        tips.content = "请阅读协议。";
        // The line holds the protocol name, the text tapLink expects a span to cover.
        tips.linkTip = "请阅读《用户协议》。";
        DialogProtocolAskAgree ask = DialogProtocolAskAgree.newInstance(Collections.singletonList(protocol), tips, null);
        ask.show(activity.getFragmentManager(), XDCoreTest.ASK_TAG);
        // Idling lets the show transaction run, so getDialog returns the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        tapLink(ask, "用户协议");
        assertNull(ask.getChildFragmentManager().findFragmentByTag("Privacy Dialog"));
    }

    @Test
    public void aRecreatedDialogStillShowsTheDisagreeTip() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Empty protocols and tips are enough here, as only the disagree button is used.
        DialogProtocolAskAgree.newInstance(Collections.<ProtocolBean>emptyList(), new ProtocolTipsInfo(), null)
                .show(controller.get().getFragmentManager(), XDCoreTest.ASK_TAG);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity, so the dialog found below is the one the fragment
        // manager restored, not the instance shown above.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // Looked up again by tag because the earlier instance belonged to the destroyed activity.
        DialogFragment ask = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag(XDCoreTest.ASK_TAG);
        ask.getDialog().findViewById(R.id.btn_disagree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Not Agree Tips child shows the restored dialog still handles the disagree click.
        assertNotNull(ask.getChildFragmentManager().findFragmentByTag("Not Agree Tips"));
    }

    /** Taps the link over {@code name} in the dialog's link line. */
    private static void tapLink(DialogFragment ask, String name) {
        TextView links = ask.getDialog().findViewById(R.id.tv_protocol_link_tips);
        Spanned text = (Spanned) links.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Compares the exact covered text, so punctuation around the name in the line does not
            // count.
            if (name.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
                span.onClick(links);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Throwing rather than returning makes a missing link fail the test, instead of letting a
        // later null check pass.
        throw new AssertionError("no link over " + name + " in " + text);
    }
}
