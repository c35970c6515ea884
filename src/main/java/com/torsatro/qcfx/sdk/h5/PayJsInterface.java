package com.torsatro.qcfx.sdk.h5;

/**
 * What the cashier page calls on its "android" bridge.
 */
public interface PayJsInterface {
    String getExtInfo();

    String getOfficialOrderInfo();

    String getOrderParams();

    void evokePayment(int payType, String paymentUrl);

    void onPaymentResult(String json);

    String getToken();

    void closeOfficialPayWindow();
}
