/*
 * Wraps an asynchronous HTTP client so a GET reports its outcome through an HttpCallback. A
 * network check runs first: with no connection the user sees a toast and fail() is called, and no
 * request is sent. Otherwise the body is decoded as UTF-8 and handed to success(), while a failed
 * response calls error() with no details.
 */
package main.air.com.youpay.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import main.air.com.youpay.util.NetworkUtil;
import main.air.com.youpay.util.ToastUtil;

public class MyAsyncHttpClient {
    private Context mContext;
    private AsyncHttpClient mHttpClient;
    /**
     * Created once and never filled in this class, so every GET sends it empty and queries must be
     * in the URL.
     */
    private RequestParams params;

    public MyAsyncHttpClient(Context context) {
        this.mContext = context;
        mHttpClient = new AsyncHttpClient();
        params = new RequestParams();
    }

    /**
     * Returns at once; the callback runs later from the response handler, and a null callback is
     * skipped.
     */
    public void get(String url, final HttpCallback callback) {

        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtil.show(mContext, "请检查网络连接！");
            if (null != callback) {
                callback.fail();
            }
            return;
        }
        mHttpClient.get(mContext, url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Log.e("", new String(bytes));
                String result = "";
                try {
                    // If UTF-8 were unsupported, result would stay empty and success() would
                    // receive "".
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (null != callback) {
                    callback.success(result);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes,
                                  Throwable throwable) {
                String result = "";
                try {
                    // A failure can arrive without a body, so null bytes become an empty array
                    // before decoding.
                    result = new String(null == bytes ? new byte[0] : bytes, "UTF-8");
                    Log.e("error", result);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (null != callback) {
                    callback.error();
                }
            }
        });

    }
}
