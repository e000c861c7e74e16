/*
 * Checks the pay page: it loads the URL from the server's answer, and both its back button and the
 * back key end it with code 2 sent to the listener.
 */
package main.air.com.youpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import java.util.List;

import main.air.com.youpay.activity.WebActivity;

import org.junit.Test;

public class PayPageTest extends HostAppTest {

    @Test
    public void pageLoadsTheAnsweredUrl() {
        WebActivity page = openPage(order("page1")).get();
        assertEquals("http://pay.example/pay.php?orderid=page1", shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void backButtonEndsThePageWithTwo() {
        WebActivity page = openPage(order("page2")).get();
        backButton(page).performClick();
        idleUntil(() -> !codes.isEmpty());
        assertEquals(List.of("2"), codes);
        assertTrue(page.isFinishing());
    }

    @Test
    public void backKeyEndsThePageWithTwo() {
        WebActivity page = openPage(order("page3")).get();
        // The return value must be true, showing that the page itself consumed the back key.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idleUntil(() -> !codes.isEmpty());
        assertEquals(List.of("2"), codes);
        assertTrue(page.isFinishing());
    }
}
