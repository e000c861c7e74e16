/*
 * Checks that, once a payment has started, a broadcast with action main.air.com.youpay.code hands
 * its broadCode extra to the listener, and that a second broadcast adds nothing.
 */
package main.air.com.youpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;

public class DeliveryTest extends HostAppTest {

    @Test
    public void resultReachesTheListenerOnce() {
        start(order("deliver1"));
        host.sendBroadcast(new Intent("main.air.com.youpay.code").putExtra("broadCode", "1"));
        host.sendBroadcast(new Intent("main.air.com.youpay.code").putExtra("broadCode", "2"));
        // Runs the queued main-looper work so both broadcasts are delivered before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1"), codes);
    }
}
