/*
 * Starts a payment for an order by building a signed query URL, fetching it, and opening a web
 * page for the payment the server returns. YPServiceStart stores the listener in a static field,
 * issues the request through upload, registers a receiver for the "main.air.com.youpay.code"
 * broadcast, then sets the static flag statu. The listener gets a code either from a direct "9"
 * reply or from the first matching broadcast, and both paths clear statu so the receiver stops
 * forwarding. Because both fields are static, a new start replaces the previous listener.
 */
package main.air.com.youpay.util;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import main.air.com.youpay.activity.WebActivity;
import main.air.com.youpay.bean.OrderInfo;
import main.air.com.youpay.http.HttpCallback;
import main.air.com.youpay.http.MyAsyncHttpClient;
import main.air.com.youpay.http.OnYPayCodeListener;

import org.json.JSONObject;

public class YPServiceSDK {

    /**
     * True from a start until a code is delivered; onReceive forwards broadcasts only while it is
     * set.
     */
    private static boolean statu = false;
    private static OnYPayCodeListener listener;

    /**
     * @param context
     * @param info            包含应该由cp提供的关于平台的信息和接口交互的需要的信息
     * @param mListener:要回调
     */

    public static void YPServiceStart(Context context, OrderInfo info, OnYPayCodeListener mListener) {

        // A null order does nothing: no request, no receiver, and the listener is left unchanged.
        if (info != null) {
            String sign;
            // A sign supplied with the order is used as is; otherwise it is the MD5 of appid,
            // orderid, fee, tongbu_url and appKey concatenated in that order with no separators.
            if (info.getSign() != null && !info.getSign().equals("")) {
                sign = info.getSign();
            } else {
                sign = MD5.md5(info.getAppid() + info.getOrderid() + info.getFee() + info.getTongbu_url() + info.getAppKey());
            }

            String pathUrl = "http://pay.example/dealpay.php";
            String path = pathUrl + "?appid=" + info.getAppid() + "&orderid=" + info.getOrderid() + "&subject="
                    + info.getSubject() + "&body=" + info.getBody() + "&fee=" + info.getFee() + "&tongbu_url="
                    + info.getTongbu_url() + "&cpparam=" + info.getCpparam() + "&clientip=" + info.getClientip()
                    + "&back_url=" + info.getBack_url() + "&sign=" + sign + "&paytype=" + info.getPaytype()
                    + "&sfrom=app" + "&appname=" + AppUtils.getAppName(context) + "&appbs=" + context.getPackageName()
                    + "&mode=AND";
            // Stored before the request so the response callback and the receiver both report to
            // this call's listener.
            listener = mListener;
            upload(path, context, info);
            YPServiceSDK.MyReceiver yBroadCastReceiver = new YPServiceSDK.MyReceiver();
            IntentFilter mFilter = new IntentFilter("main.air.com.youpay.code");
            context.registerReceiver(yBroadCastReceiver, mFilter);

            // Set last, after the receiver is registered, to mark a payment that is awaiting its
            // code.
            statu = true;
        }

    }

    /**
     * Each outcome dismisses the progress dialog before acting on the result.
     */
    private static void upload(String path, final Context mContext, final OrderInfo info) {
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, null, "加载中...");
        MyAsyncHttpClient mHttp = new MyAsyncHttpClient(mContext);
        mHttp.get(path, new HttpCallback() {

            @Override
            public void success(final String message) {

                // type, passed last to WebActivity, is 1 when the order brought its own sign and 0
                // when the SDK computed it.
                int type = 0;

                if (info.getSign() != null && !info.getSign().equals("")) {
                    type = 1;
                }
                progressDialog.dismiss();
                // With a null listener, "9" falls through to the quote branch, where substring(0,
                // -1) throws and the error toast shows.
                if (message.equals("9") && listener != null) {
                    statu = false;
                    listener.onYPayCode("9");
                    return;
                }
                // On code "success" msg is the page to open, on "fail" msg is shown as a toast,
                // and any other code does nothing.
                if (message.startsWith("{")) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        if (jsonObject.getString("code").equals("success")) {
                            Uri uri = Uri.parse(jsonObject.getString("msg"));
                            WebActivity.startAction(mContext, uri.toString(), String.valueOf(info.getAppid()), info.getOrderid(), info.getAppKey(), type);
                        } else if (jsonObject.getString("code").equals("fail")) {
                            ToastUtil.show(mContext, jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a missing code or msg key lands here.
                        e.printStackTrace();
                        ToastUtil.show(mContext, "请求错误");
                        Log.e("TAG", "请求错误");
                    }
                } else {
                    try {
                        System.out.println("");
                        // the relative payment path is the text between the first and last single quote
                        String url = message.substring(message.indexOf("'") + 1, message.lastIndexOf("'"));
                        // For example, body "go('a/b.php')" yields "a/b.php"; with fewer than two
                        // quotes the substring bounds are invalid, so it throws and the catch
                        // shows the error.
                        String url2 = "http://pay.example/" + url;
                        WebActivity.startAction(mContext, url2, String.valueOf(info.getAppid()), info.getOrderid(), info.getAppKey(), type);
                    } catch (Exception e) {
                        ToastUtil.show(mContext, "请求错误");
                    }
                }
            }

            @Override
            public void fail() {
                // fail and error act alike: the listener is not called and statu stays set.
                progressDialog.dismiss();
                ToastUtil.show(mContext, "请求错误");
            }

            @Override
            public void error() {
                progressDialog.dismiss();
                ToastUtil.show(mContext, "请求错误");
            }
        });
    }

    public static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (statu && intent != null && listener != null) {
                // Cleared before the call so later broadcasts are dropped; code is null if the
                // intent has no broadCode extra.
                statu = false;
                String code = intent.getStringExtra("broadCode");
                listener.onYPayCode(code);
            }
        }
    }


    /**
     * Any exception, such as a null WifiManager, yields an empty string instead of an address.
     */
    public static String getLocalIpAddress(Context context) {

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();

            return int2ip(ipAddress);
        } catch (Exception ex) {
            return "";
        }
    }

    // the lowest byte holds the first octet
    public static String int2ip(int ipInt) {

        StringBuilder sb = new StringBuilder();

        sb.append(ipInt & 0xFF).append(".");

        sb.append((ipInt >> 8) & 0xFF).append(".");

        sb.append((ipInt >> 16) & 0xFF).append(".");

        // The shift carries the sign bit, but the 0xFF mask keeps the top byte within 0 to 255.
        sb.append((ipInt >> 24) & 0xFF);

        return sb.toString();

    }
}
