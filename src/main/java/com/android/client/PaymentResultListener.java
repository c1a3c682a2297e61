package com.android.client;

/**
 * The game's listener for the outcome of a payment, by fee id.
 */
public interface PaymentResultListener {
    void onPaymentSuccess(int feeId);

    void onPaymentFail(int feeId);

    void onPaymentCanceled(int feeId);
}
