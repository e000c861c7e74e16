// Stand-in for Alipay's SDK (a billing service's client): the result of an H5 payment.
package com.alipay.sdk.util;

public class H5PayResultModel {

    private final String resultCode;

    public H5PayResultModel(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCode() {
        return resultCode;
    }
}
