// Stand-in (Play Billing): the listener of a purchases query.
package com.android.billingclient.api;

import java.util.List;

public interface n {
    void a(g_2 billingResult, List<Purchase> purchases);
}
