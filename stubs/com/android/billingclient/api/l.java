// Stand-in (Play Billing): the listener of a product details query.
package com.android.billingclient.api;

import java.util.List;

public interface l {
    void a(g_2 billingResult, List<k> productDetails);
}
