// Stand-in for Alipay's SDK (a billing service's client). It recognises Alipay H5 cashier URLs and answers
// every payment unpaid ("6001", cancelled) unless a test's own call to setNextResultCode says otherwise.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    private static final String UNPAID = "6001";
    private static String nextResultCode = UNPAID;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result code of the next h5Pay. */
    public static synchronized void setNextResultCode(String code) {
        nextResultCode = code;
    }

    /** The order part (query) of an Alipay H5 cashier URL; "" for any other URL. */
    public String fetchOrderInfoFromH5PayUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String query = uri.getEncodedQuery();
        if (host == null || query == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return "";
        }
        return query;
    }

    public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            String code = nextResultCode;
            nextResultCode = UNPAID;
            return new H5PayResultModel(code);
        }
    }
}
