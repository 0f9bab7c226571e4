package com.syvolin.cloud.newCloud.event;

/**
 * Posted on the RxBus when a payment app reports its outcome; ChinaPurchaseActivity passes the
 * code to onPayResult. The codes are those of AliPayTask: 5000 paid, 5001 failed, 5002 cancelled,
 * 5003 waiting for confirmation.
 */
public class PayResultEvent {
    private final int resultCode;

    public PayResultEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
