// Stand-in (Play Billing): the listener of a sku details query.
package com.android.billingclient.api;

import java.util.List;

public interface s {
    void a(g_2 billingResult, List<SkuDetails> skuDetails);
}
