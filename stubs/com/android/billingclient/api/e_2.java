// Stand-in (Play Billing): the client's connection state listener.
package com.android.billingclient.api;

public interface e_2 {
    void a(g_2 billingResult);

    void onBillingServiceDisconnected();
}
