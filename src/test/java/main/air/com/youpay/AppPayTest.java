/*
 * Covers the pay page handing an app-scheme URL to another app. The tests check the intent that
 * was started, then let the order status held by PayServer decide the code: status "1" gives 1,
 * status "3" gives 2, and the unpaid default gives 0 once the page resumes. The last test checks
 * the toast shown when no activity can handle a weixin URL.
 */
package main.air.com.youpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import main.air.com.youpay.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AppPayTest extends HostAppTest {

    private static final String ALIPAY_APP = "alipays://platformapi/startapp?appId=20000067&order=app";

    @Test
    public void paidOrderLaunchesTheAppAndGivesOne() {
        WebActivity page = openPage(order("app1")).get();
        // The order is marked paid only after the page opens, because opening it stores the
        // default unpaid status.
        server.setStatus("app1", "1");
        navigate(page, ALIPAY_APP);
        assertEquals(ALIPAY_APP, shadowOf(page).getNextStartedActivity().getDataString());
        idleUntil(() -> !codes.isEmpty());
        assertEquals(List.of("1"), codes);
    }

    @Test
    public void unpaidOrderGivesZeroOnceTheUserIsBack() {
        ActivityController<WebActivity> controller = openPage(order("app2"));
        navigate(controller.get(), ALIPAY_APP);
        // A pause and resume act as the user coming back from the other app without paying.
        controller.pause().resume();
        idleUntil(() -> !codes.isEmpty());
        assertEquals(List.of("0"), codes);
    }

    @Test
    public void closedOrderGivesTwo() {
        WebActivity page = openPage(order("app3")).get();
        server.setStatus("app3", "3");
        navigate(page, ALIPAY_APP);
        idleUntil(() -> !codes.isEmpty());
        assertEquals(List.of("2"), codes);
    }

    @Test
    public void weixinPageWithoutTheAppToasts() {
        // The pay answer names a weixin URL as the page to open.
        server.answerNextPay("{\"code\":\"success\",\"msg\":\"weixin://wap/pay?prepayid=app4\"}");
        Intent intent = startPage(order("app4"));
        // Makes Robolectric resolve started intents against known activities, so a weixin intent
        // finds no handler, as when the app is not installed.
        shadowOf(host.getApplication()).checkActivities(true);
        // Built by hand, after checkActivities is on, so the launch the page attempts during setup
        // is checked.
        Robolectric.buildActivity(WebActivity.class, intent).setup();
        assertEquals("无法跳转到微信，请检查您是否安装了微信！", ShadowToast.getTextOfLatestToast());
    }
}
