package com.alipay.sdk.app;

/** Lets a test stand for a user who completes the Alipay payment (the app itself never can). */
public final class PayTaskTestAccess {
    private PayTaskTestAccess() {
    }

    public static void setPaid(boolean paid) {
        PayTask.paid = paid;
    }
}
