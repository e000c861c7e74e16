package main.air.com.youpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Map;

import main.air.com.youpay.activity.WebActivity;

import org.junit.Test;

public class StartPaymentTest extends HostAppTest {

    @Test
    public void signedOrderOpensThePayPageTheServerAnswered() {
        Intent page = startPage(order("order1"));

        assertNotNull("no pay page opened", page);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://pay.example/pay.php?orderid=order1", page.getStringExtra("url"));
        Map<String, String> query = server.payQueries().get(0);
        assertEquals("32a8d427b6d282a2bea22734f86afb11", query.get("sign"));
        assertEquals("app", query.get("sfrom"));
        assertEquals(host.getPackageName(), query.get("appbs"));
        assertEquals("AND", query.get("mode"));
    }
}
