/*
 * Base for the payment tests. Before each test it resets the shared PayServer and builds a plain
 * host Activity. Subclasses make orders with order, start a payment through YPServiceSDK with
 * codes::add as its listener, and drive the WebActivity that opens. startPage waits for the
 * started intent, openPage builds and sets up the page from it, and navigate passes a URL to the
 * page's WebViewClient. The view helpers depend on the page's layout: a first child group holding
 * the back button, then the WebView as second child.
 */
package main.air.com.youpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import main.air.com.youpay.activity.WebActivity;
import main.air.com.youpay.bean.OrderInfo;
import main.air.com.youpay.util.YPServiceSDK;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import payserver.PayServer;

/** A host app that starts payments against the server stand-in, and collects the codes its listener gets. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostAppTest {

    protected PayServer server;
    protected Activity host;
    /**
     * JUnit makes a fresh instance for each test, so codes never carry over between tests; each
     * listener call appends here.
     */
    protected final List<String> codes = new CopyOnWriteArrayList<>();

    @Before
    public void startHost() throws Exception {
        // Returns the one running server after clearing its statuses, queries and queued answer,
        // so each test starts empty.
        server = PayServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sets every field except sign, clientip, cpparam and back_url, which stay null; order(null)
     * leaves orderid null, which StartPaymentTest uses to get a fail answer.
     */
    protected static OrderInfo order(String orderid) {
        OrderInfo info = new OrderInfo();
        info.setAppid(1001);
        info.setOrderid(orderid);
        info.setSubject("coins");
        info.setBody("100 coins");
        info.setFee("0.01");
        info.setTongbu_url("http://cp.example/notify");
        info.setPaytype("1");
        info.setAppKey("key123");
        return info;
    }

    protected void start(OrderInfo info) {
        YPServiceSDK.YPServiceStart(host, info, codes::add);
    }

    /** Starts the payment and gives the intent of the pay page that it opened, or null. */
    protected Intent startPage(OrderInfo info) {
        start(info);
        Intent[] page = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda keeps it in the array the
        // moment it appears; if none appears within the idleUntil limit, the result is null.
        idleUntil(() -> (page[0] = shadowOf(host).getNextStartedActivity()) != null);
        return page[0];
    }

    protected ActivityController<WebActivity> openPage(OrderInfo info) {
        return Robolectric.buildActivity(WebActivity.class, startPage(info)).setup();
    }

    protected static WebView webView(Activity page) {
        // Child 1 of the page's root layout; child 0 holds the back button.
        return (WebView) content(page).getChildAt(1);
    }

    /** The pay page navigating to url, as its WebView would ask its client. */
    protected static boolean navigate(Activity page, String url) {
        WebView webView = webView(page);
        // Calls the client directly instead of loading the URL, so the result tells whether the
        // page took the URL over.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    protected static TextView backButton(Activity page) {
        return (TextView) ((ViewGroup) content(page).getChildAt(0)).getChildAt(0);
    }

    private static ViewGroup content(Activity page) {
        // The first child of the content frame is the layout the page set as its content.
        return (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Checks done, then runs the main looper and sleeps 50 ms between checks, for up to 10
     * seconds. It returns silently on timeout, so callers must assert the outcome afterwards.
     */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of cutting the wait short.
                throw new AssertionError(e);
            }
        }
    }
}
