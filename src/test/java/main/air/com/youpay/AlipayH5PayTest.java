/*
 * Checks the code the pay page reports when it is sent to an Alipay H5 cashier URL. The default
 * unpaid result gives 2, a paid result set beforehand gives 1, and an order that carries its own
 * sign only closes the page, with no code at all.
 */
package main.air.com.youpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;

import java.util.List;

import main.air.com.youpay.activity.WebActivity;
import main.air.com.youpay.bean.OrderInfo;

import org.junit.Test;

public class AlipayH5PayTest extends HostAppTest {

    private static final String CASHIER = "https://mclient.alipay.com/cashier/mobilepay.htm?order=h5";

    /**
     * Asserts that the page's client takes over the cashier URL, waits until the page finishes,
     * then returns every code the listener got.
     */
    private List<String> payOnCashier(OrderInfo info) {
        WebActivity page = openPage(info).get();
        assertTrue(navigate(page, CASHIER));
        idleUntil(page::isFinishing);
        assertTrue(page.isFinishing());
        return codes;
    }

    @Test
    public void unpaidCashierGivesTwo() {
        assertEquals(List.of("2"), payOnCashier(order("h5a")));
    }

    @Test
    public void paidCashierGivesOne() {
        // Makes only the next h5Pay answer paid; the following one is unpaid again.
        PayTask.setNextResultCode("9000");
        assertEquals(List.of("1"), payOnCashier(order("h5b")));
    }

    @Test
    public void callersOwnSignOnlyClosesThePage() {
        OrderInfo info = order("h5c");
        info.setSign("cafe01");
        assertEquals(List.of(), payOnCashier(info));
    }
}
