/*
 * Checks that YPServiceSDK.getLocalIpAddress returns the Wi-Fi connection's address as dotted
 * text. The shadowed WifiManager is given a connection with a private IPv4 address, and the same
 * text must come back.
 */
package main.air.com.youpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

import main.air.com.youpay.util.YPServiceSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

public class ClientIpTest extends HostAppTest {

    @Test
    public void wifiAddressAsDottedText() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Robolectric's WifiInfo shadow stores the address given here, and the manager's shadow
        // returns this info as its connection.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        WifiManager wifi = (WifiManager) host.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("192.168.1.20", YPServiceSDK.getLocalIpAddress(host));
    }
}
