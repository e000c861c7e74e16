/*
 * Receives one of three request outcomes: response text, no network, or failed response.
 */
package main.air.com.youpay.http;

public interface HttpCallback {

    public void success(String message);

    public void fail();

    public void error();
}
