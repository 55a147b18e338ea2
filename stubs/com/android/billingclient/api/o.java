// Stand-in (Play Billing): the listener of a purchase updates.
package com.android.billingclient.api;

import java.util.List;

public interface o {
    void a(g_2 billingResult, List<Purchase> purchases);
}
