// Stand-in (Play Billing): a response code and its message.
package com.android.billingclient.api;

public class g_2 {
    private final int code;
    private final String message;

    g_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int b() {
        return code;
    }

    public String a() {
        return message;
    }

    @Override
    public String toString() {
        return "BillingResult{" + code + ", " + message + "}";
    }
}
