/*
 * Checks which XDTrackerManager calls reach TapDB by reading the log lines Robolectric's ShadowLog
 * holds under the TapDB tag. Each test first calls init to turn TapDB on or off, then makes
 * tracking calls; trackAll makes each of eight calls once. The logged lines are then compared
 * against the expected calls and arguments.
 */
package com.xd.cn.common.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XDTrackerManagerTest {
    /**
     * getInstance gives the same tracker to every test, so each test sets its mode with init
     * before tracking.
     */
    private final XDTrackerManager tracker = XDTrackerManager.getInstance();

    private static List<String> tapDB() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TapDB")) {
            calls.add(item.msg);
        }
        return calls;
    }

    private void trackAll() {
        tracker.trackUser("100001");
        tracker.trackUser("r1", "勇者", "s1", 12);
        tracker.trackPaymentSuccess("p1", "6.05", "o1", "CNY");
        tracker.eventCompletedTutorial();
        tracker.eventCreateRole();
        tracker.trackPurchaseEvent("o1", "p1", "6.05", "CNY", "1");
        tracker.trackEvent("level_up", Collections.<String, Object>singletonMap("level", 13));
        tracker.trackAchievement();
    }

    @Test
    public void nothingReachesTapDBWhenTheConfigTurnsItOff() {
        tracker.init(false);
        trackAll();
        assertTrue(tapDB().toString(), tapDB().isEmpty());
    }

    @Test
    public void userRolePaymentInCentsAndEventsReachTapDB() {
        tracker.init(true);
        trackAll();
        List<String> calls = tapDB();
        // Eight calls give six lines. The two payment calls produce a single onCharge line, and
        // the tutorial and create-role events log nothing under TapDB.
        assertEquals(calls.toString(), 6, calls.size());
        // The price string 6.05 arrives at onCharge as 605, the amount in cents. The two-argument
        // trackUser call alone yields setServer and setLevel.
        assertEquals("[setUser userId=100001, setServer server=s1, setLevel level=12,"
                + " onCharge orderId=o1 product=p1 amount=605 currency=CNY payment=]", calls.subList(0, 4).toString());
        assertEquals("trackEvent name=level_up properties={\"level\":13}", calls.get(4));
        // Only the prefix is checked, as the rest of this line is not fixed by the test.
        assertTrue(calls.get(5), calls.get(5).startsWith("trackEvent name=tds_archivement "));
    }

    @Test
    public void aPaymentWithoutANumericPriceIsNotCharged() {
        tracker.init(true);
        tracker.trackPaymentSuccess("p1", "六元", "o2", "CNY");
        assertTrue(tapDB().toString(), tapDB().isEmpty());
    }
}
