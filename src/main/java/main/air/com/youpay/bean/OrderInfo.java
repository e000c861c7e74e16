/*
 * Plain mutable holder for one order's parameters: an int app id and eleven string fields, each
 * with a getter and setter that store or return the value as given. Nothing is checked or
 * defaulted here, so every string field stays null until a caller sets it, and the int stays 0.
 */
package main.air.com.youpay.bean;

/**
 * cp提供的订单信息
 */
public class OrderInfo {

    /**
     * The only numeric field, so it reads as 0 rather than null when unset.
     */
    private int appid;
    private String orderid;
    private String subject;
    private String body;
    /**
     * The amount is kept as text, such as "0.01" in the tests, so nothing here parses, rounds or
     * validates it.
     */
    private String fee;
    private String tongbu_url;
    private String cpparam;
    private String clientip;
    private String back_url;
    /**
     * Null unless the caller sets it; StartPaymentTest expects a value set here to reach the pay
     * server unchanged, instead of a computed one.
     */
    private String sign;
    private String paytype;
    /**
     * Held beside the other fields with no check; HostAppTest's orders always set it, while sign,
     * clientip, cpparam and back_url stay null there.
     */
    private String appKey;

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getTongbu_url() {
        return tongbu_url;
    }

    public void setTongbu_url(String tongbu_url) {
        this.tongbu_url = tongbu_url;
    }

    public String getCpparam() {
        return cpparam;
    }

    public void setCpparam(String cpparam) {
        this.cpparam = cpparam;
    }

    public String getClientip() {
        return clientip;
    }

    public void setClientip(String clientip) {
        this.clientip = clientip;
    }

    public String getBack_url() {
        return back_url;
    }

    public void setBack_url(String back_url) {
        this.back_url = back_url;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
