/*
 * Tests payment and exit through the bridge. An unpaid order is answered with code 4, a paid one
 * is logged as successful and reported as a pay event, and with the server's pay switch off a
 * fresh start disables pay and sends no pay request. The exit test checks that exit sends a signed
 * close report and finishes the activity, and that destroying the activity clears the timer
 * handle.
 */
package com.evtalix.h5qp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixvilia.SdkCore;
import com.ixvilia.TimedActivity.TimerHandle;
import com.ixvilia.widget.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayExitTest {
    private final SdkServer server = Page.server();
    /**
     * Relaxed JSON with unquoted keys and single quotes; the price 600 is the amount the pay event
     * must carry.
     */
    private static final String ORDER = "{orderId:'o-1',price:600,nick:'钻石',uid:1001}";

    @Test
    public void unpaidOrderFailsPaidOrderSucceedsSwitchedOffFails() {
        Page page = new Page();
        page.login(1, "adult01", "pass01");
        // Waits until the config reply has turned pay on before placing the order.
        Page.waitFor(() -> ApiConfig.isPayEnabled);
        page.call("Zz2217", "pay", 2, ORDER);
        page.waitForJs("\"code\":4");
        // The server now treats o-1 as paid, so the same order placed again succeeds.
        server.markPaid("o-1");
        page.call("Zz2217", "pay", 3, ORDER);
        Page.waitFor(() -> ShadowLog.getLogsForTag("h5qp").stream().anyMatch(l -> l.msg.equals("支付成功! 订单id:o-1")));
        List<Map<String, String>> events = server.requests("/platform/event");
        Page.waitFor(() -> events.stream().anyMatch(e -> "3".equals(e.get("event_type")) && "600".equals(e.get("pay"))));

        // The switch is read from the next config reply, so a new Page is started to fetch it. It
        // is set back at the end because the server is shared by all tests.
        server.paySwitch = false;
        int pays = server.requests("/pay").size();
        Page restarted = new Page();
        Page.waitFor(() -> !ApiConfig.isPayEnabled);
        restarted.call("Zz2217", "pay", 4, ORDER);
        restarted.waitForJs("\"code\":4");
        // With pay off, the SDK answers code 4 without sending anything to /pay.
        assertEquals(pays, server.requests("/pay").size());
        server.paySwitch = true;
    }

    @Test
    public void exitReportsCloseAndFinishesAndLifecycleReachesTheSdk() {
        Page page = new Page();
        page.login(5, "minor01", "pass02");
        // After login this activity is the SDK's current activity and a timer is running.
        assertSame(page.activity, SdkCore.currentActivity);
        assertNotNull(TimerHandle.instance);
        int closes = server.requests("/report/close").size();
        page.call("Zz2217", "exit", -1, "{}");
        Page.waitFor(() -> server.requests("/report/close").size() == closes + 1);
        assertEquals("true", server.requests("/report/close").get(closes).get("sign_ok"));
        assertTrue(page.activity.isFinishing());
        // Driving the lifecycle through to destroy is what clears the timer handle.
        page.controller.pause().stop().destroy();
        assertNull(TimerHandle.instance);
    }
}
