// Stand-in (Play Billing): the listener of a consume.
package com.android.billingclient.api;

public interface i {
    void a(g_2 billingResult, String purchaseToken);
}
