/*
 * Checks how starting a payment reacts to the pay server's answers. A success answer opens
 * WebActivity with the answered URL, a bare "9" goes to the listener with no page, and a fail
 * answer toasts its msg. A script with a relative path is resolved against the pay server, and a
 * caller's own sign is sent unchanged with the page given type 1. No network gives two toasts and
 * no request, and a null order does nothing at all.
 */
package main.air.com.youpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.Map;

import main.air.com.youpay.activity.WebActivity;
import main.air.com.youpay.bean.OrderInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartPaymentTest extends HostAppTest {

    @Test
    public void signedOrderOpensThePayPageTheServerAnswered() {
        Intent page = startPage(order("order1"));

        assertNotNull("no pay page opened", page);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://pay.example/pay.php?orderid=order1", page.getStringExtra("url"));
        // The first /dealpay.php query. Its sign comes from the fixed fields of order, so changing
        // any of those fields or the signing rule changes the expected value.
        Map<String, String> query = server.payQueries().get(0);
        assertEquals("32a8d427b6d282a2bea22734f86afb11", query.get("sign"));
        assertEquals("app", query.get("sfrom"));
        assertEquals(host.getPackageName(), query.get("appbs"));
        assertEquals("AND", query.get("mode"));
    }

    @Test
    public void serverAnswerNineGoesToTheListener() {
        server.answerNextPay("9");
        start(order("order2"));
        idleUntil(() -> !codes.isEmpty());
        assertEquals(List.of("9"), codes);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void failAnswerToastsItsMessage() {
        // A null orderid reaches the server as missing, so the server's fail answer supplies the
        // toast text.
        start(order(null));
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("missing orderid", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void quotedPathOpensOnThePayServer() {
        // The answer is a script that sets location.href to a relative path, not JSON.
        server.answerNextPay("<script>location.href='pay/page.php?o=3';</script>");
        assertEquals("http://pay.example/pay/page.php?o=3", startPage(order("order3")).getStringExtra("url"));
    }

    @Test
    public void callersOwnSignIsSentAsItIs() {
        OrderInfo info = order("order4");
        info.setSign("cafe01");
        Intent page = startPage(info);
        assertEquals("cafe01", server.payQueries().get(0).get("sign"));
        assertEquals(1, page.getIntExtra("type", 0));
    }

    @Test
    public void noNetworkToastsAndOpensNoPage() {
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(order("order5"));
        assertTrue(ShadowToast.showedToast("请检查网络连接！"));
        assertTrue(ShadowToast.showedToast("请求错误"));
        assertNull(shadowOf(host).getNextStartedActivity());
        // The network check must stop the request before it reaches the server.
        assertTrue(server.payQueries().isEmpty());
    }

    @Test
    public void noOrderDoesNothing() {
        start(null);
        assertNull(shadowOf(host).getNextStartedActivity());
        // With no order, no receiver may be left registered.
        assertTrue(shadowOf(host.getApplication()).getRegisteredReceivers().isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
