/*
 * Callback through which a payment's result arrives as a short string code.
 */
package main.air.com.youpay.http;

public interface OnYPayCodeListener {

    public void onYPayCode(String code);
}
