package main.air.com.youpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

import main.air.com.youpay.http.HttpCallback;
import main.air.com.youpay.http.MyAsyncHttpClient;
import main.air.com.youpay.util.MD5;
import main.air.com.youpay.util.ScreenUtils;
import main.air.com.youpay.util.ToastUtil;

public class WebActivity extends Activity{
    /**
     * Created in onCreate, then configured and loaded by setWebData.
     */
    private WebView zfWeb;
    /**
     * These four are read from the launching intent and stay null when the intent lacks them;
     * upload signs appid, orderid and appkey.
     */
    private String url = null;
    private String appid = null;
    private String orderid = null;
    private String appkey = null;
    /**
     * Created on the main thread in onCreate, so messages posted from the h5Pay background thread
     * are handled on the main thread.
     */
    private MyHandler mHandler;
    /**
     * Shown by show() after an external app is launched and closed by showDismiss().
     */
    ProgressDialog progressDialog;
    /**
     * Shown while the first page loads; closed in onPageFinished, in the weixin launch failure
     * path and in onDestroy.
     */
    ProgressDialog progressDialog2;
    /**
     * True once parseScheme has launched an external app; it blocks the back key and lets
     * getUpLoad keep polling.
     */
    private boolean statu = false;
    /**
     * Cleared by the first handled message, so MyHandler broadcasts and finishes at most once.
     */
    private boolean sendStatu = true;
    /**
     * Set by onResume while statu is true; from then on a second pending "0" reply ends polling.
     */
    private boolean resumeStatu = false;
    private boolean secondStatu = false;
    private boolean openWeixin = true;
    /**
     * When 1, no server polling runs and the activity closes without a broadcast.
     */
    private int type = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Vertical layout: a 50dp dark title bar with a back label on the left and a centred
        // title, then the WebView filling the rest.
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.WHITE);
        RelativeLayout linearTitle = new RelativeLayout(this);
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(this, 50));
        linearTitle.setPadding(ScreenUtils.dp2px(this, 12), 0, 0, 0);
        linearTitle.setLayoutParams(linearParams);
        linearTitle.setBackgroundColor(0xFF3B3B3B);
        TextView textView = new TextView(this);
        RelativeLayout.LayoutParams lptextView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lptextView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        lptextView.addRule(RelativeLayout.CENTER_VERTICAL);
        textView.setText("返回");
        textView.setTypeface(Typeface.DEFAULT);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(16);
        textView.setTextColor(Color.WHITE);
        TextView textView2 = new TextView(this);
        RelativeLayout.LayoutParams lptextView2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lptextView2.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView2.setText("付款");
        textView2.setTypeface(Typeface.DEFAULT);
        textView2.setTextSize(18);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView2.setTextColor(Color.WHITE);
        linearTitle.addView(textView,lptextView);
        linearTitle.addView(textView2,lptextView2);

        zfWeb = new WebView(this);
        zfWeb.setLayoutParams(params);
        linearLayout.addView(linearTitle,linearParams);
        linearLayout.addView(zfWeb);
        setContentView(linearLayout);
        // The back label reports "2", which disposeStatu keeps as "2", and the handler then closes
        // the activity.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStatu("2");
                statu = false;
            }
        });
        progressDialog2 =  ProgressDialog.show(this, null, "加载中...");
        mHandler = new MyHandler();
        Intent intent =getIntent();
        // A missing type extra defaults to 0, which enables polling.
        if(intent!=null){
            url =intent.getStringExtra("url");
            appid = intent.getStringExtra("appid");
            orderid = intent.getStringExtra("orderid");
            appkey = intent.getStringExtra("appkey");
            type = intent.getIntExtra("type",0);
        }
        setWebData();

    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Later messages, such as a poll reply arriving after the back key was pressed, are
            // ignored.
            if(sendStatu){
                showDismiss();
                Log.e("web", "send");
                sendStatu = false;
                String code =(String) msg.getData().get("code");
                // "100" is sent only by the h5Pay path when type is 1, so the activity closes
                // without broadcasting.
                if(code.equals("100")){
                    finish();
                    return;
                }
                // Example: an h5Pay code of "9000" becomes "1" and is broadcast as broadCode "1".
                code = disposeStatu(code);
                Intent intent = new Intent();
                intent.putExtra("broadCode", code);
                intent.setAction("main.air.com.youpay.code");
                WebActivity.this.sendBroadcast(intent);
                finish();
            }

        }
    }

    /**
     * Folds the Alipay SDK result codes and this class's own "0", "1" and "2" into "0", "1" or
     * "2". For example, "8000" gives "0", while "4000", "5000", "6001" and any unlisted code give
     * "2".
     */
    private String disposeStatu(String code){
    	 String statu;
        if(code.equals("9000")){
            statu = "1";
        }else if(code.equals("8000")){
            statu = "0";
        }else if(code.equals("4000")){
            statu = "2";
        }else if(code.equals("5000")){
            statu = "2";
        }else if(code.equals("6001")){
            statu = "2";
        }else if(code.equals("1")){
            statu = "1";
        }else if(code.equals("2")){
            statu = "2";
        }else if(code.equals("0")){
            statu = "0";
        }else{
            statu = "2";
        }
        return statu;
    }

    private void setWebData() {
        // With no url nothing is loaded, and the loading dialog stays up until onDestroy.
        if(url==null)return;
        if(url.contains("weixin://")){
            Log.e("weixin",url);
            parseScheme(url);
            return;
        }
        WebSettings webSettings = zfWeb.getSettings();
        webSettings.setBuiltInZoomControls(false);
        // No cache is used, and cookies are refused below, so every load fetches fresh from the
        // server.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        CookieManager.getInstance().setAcceptCookie(false);
        webSettings.setNeedInitialFocus(true);
        zfWeb.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        zfWeb.loadUrl(url);
        Log.e("12356", url);
        zfWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }
        });

        zfWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, but only the first one finds the dialog still
                // showing.
                if(progressDialog2 != null && progressDialog2.isShowing()){
                    progressDialog2.dismiss();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("12345678", url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning true cancels the load, so after a weixin launch the page cannot
                // navigate anywhere.
                if(!openWeixin)return true;
                Log.e("Loading",url);
                final PayTask task = new PayTask(WebActivity.this);
                // A non-empty result means the SDK recognised the URL as an H5 payment and
                // extracted its order info.
                final String ex = task.fetchOrderInfoFromH5PayUrl(url);
                if (!TextUtils.isEmpty(ex)) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The payment runs off the main thread; its result returns through
                            // sendStatu and mHandler.
                            H5PayResultModel result = task.h5Pay(ex, true);
                            // With type 1 the real result is replaced by "100", which closes the
                            // activity without a broadcast.
                            if(type!=1){
                                sendStatu(result.getResultCode());
                            }else{
                                sendStatu("100");
                            }
                        }
                    }).start();
                } else {
                    if (!parseScheme(url)) {
                        // Any other URL gets the default handling, which lets the WebView load it
                        // itself.
                        return super.shouldOverrideUrlLoading(zfWeb, url);
                    }
                }

                // True stops the WebView from loading the URL, because it was handed to the SDK or
                // an external app.
                return true;
            }



            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }



        });
    }

    /**
     * Returns true whenever the URL matches either scheme, even if the launch fails. It returns
     * false otherwise, so the caller falls back to loading the URL in the WebView.
     */
    public boolean parseScheme(String url){
        Log.e("123",url);
        if(url.contains("platformapi/startapp")){
            try {
                // Parses an intent: URI, adds CATEGORY_BROWSABLE and clears any explicit
                // component, so the system resolves the target app itself.
                Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                startActivity(intent);
                // Blocks the back key and enables polling until a result is reported.
                statu = true;
                 show();
                // With type 1 the activity closes right away with no polling and no broadcast.
                if(type!=1){
                    upload();
                }else{
                    finish();
                }

            } catch (Exception e) {
                ToastUtil.show(this, "无法跳转到支付宝，请检查您是否安装了支付宝！");
            }
           return true;
        }else if(url.contains("weixin://")){
            // Cleared before the launch attempt, so later navigation is cancelled even if the
            // launch fails.
            openWeixin = false;
            try {
                Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                startActivity(intent);
                statu = true;
                 show();
                if(type!=1){
                    upload();
                }else{
                    finish();
                }

            } catch (Exception e) {
                ToastUtil.show(this, "无法跳转到微信，请检查您是否安装了微信！");
                // Both dialogs are closed so the page can be used again after the failed launch.
                showDismiss();
                if(progressDialog2 != null && progressDialog2.isShowing()){
                    progressDialog2.dismiss();
                }

            }
            return true;
        }
        return false;
    }

    /**
     * Asks the server for the order state. The sign is the MD5 of appid, orderid and appkey joined
     * in that order; appkey itself is not sent. The method returns early only when all three are
     * null.
     */
    private void upload(){
        if(appid==null&&orderid ==null&&appkey ==null)return;
        String key = appid+orderid+appkey;
        String sign = MD5.md5(key);
        String path = "http://sanfang.example/dealpay_order.php?appid="+appid+"&orderid="+orderid+"&sign="+sign;
        MyAsyncHttpClient mHttp= new MyAsyncHttpClient(this);
        mHttp.get(path, new HttpCallback() {
            @Override
            public void success(String message) {
                // "0" is a pending reply and starts another poll. Before onResume sets
                // resumeStatu, polling repeats every 3 seconds while statu is true. After resume,
                // the first "0" sets secondStatu and polls again, and the next "0" reports "0".
                if(message.equals("0")){
                    if(resumeStatu){
                        if(secondStatu){
                            sendStatu("0");
                            statu = false;
                            resumeStatu = false;
                            secondStatu = false;
                        }else{
                            secondStatu = true;
                            getUpLoad();
                        }
                    }else{
                        getUpLoad();
                    }
                }else if(message.equals("1")){
                    sendStatu("1");
                    statu = false;
                }else if(message.equals("2")){
                    sendStatu("2");
                    statu = false;
                }else if(message.equals("3")){
                    sendStatu("2");
                    statu = false;
                }else if(message.equals("4")){
                    sendStatu("2");
                    statu = false;
                }else{
                    sendStatu("2");
                    statu = false;
                }
            }
            @Override
            public void fail() {
                sendStatu("2");
                statu = false;
            }
            @Override
            public void error() {
                sendStatu("2");
                statu = false;
            }
        });
    }

    /**
     * Wraps the code in a Bundle under "code" and posts it to mHandler, so it can be called from
     * the h5Pay background thread.
     */
    private void sendStatu(String code){
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("code",code);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Blocks the calling thread for 3000 ms and then polls again, but only while statu is still
     * true and type is not 1.
     */
    private void getUpLoad(){
        if(statu){
            try {
                Thread.sleep(3000);
                if(type!=1)upload();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The extra keys used here must match the ones onCreate reads.
     */
    public static void startAction(Context context, String url,String appid, String orderid, String appkey,int type) {
		Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("appid", appid);
        intent.putExtra("orderid", orderid);
        intent.putExtra("appkey", appkey);
        intent.putExtra("type", type);
		context.startActivity(intent);
	}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. While an external app is pending it does nothing;
        // otherwise it reports "2" and the handler closes the activity.
        if(keyCode ==KeyEvent.KEYCODE_BACK){
            if(statu){
                return true;
            }else{
                sendStatu("2");
                statu = false;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because onResume also runs at first start, resumeStatu is set only after parseScheme has
        // set statu, for example when returning from the launched app.
        if(statu){
            resumeStatu = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are closed before the activity is destroyed, so no dialog window outlives
        // it.
        showDismiss();
        if(progressDialog2 != null && progressDialog2.isShowing()){
            progressDialog2.dismiss();
        }
        super.onDestroy();
    }

    private void show(){
        // A new dialog is created only when none is showing, so repeated launches do not stack
        // dialogs.
        if(progressDialog == null||!progressDialog.isShowing()){
             progressDialog  = ProgressDialog.show(this, null, "加载中...");
        }
    }

    private void showDismiss(){
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

}
