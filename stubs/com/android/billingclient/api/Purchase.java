// Stand-in (Play Billing): a paid purchase, with the original JSON that the store signs.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Purchase {
    private static int orders;
    private final String productId;
    private final String token = UUID.randomUUID().toString();
    private final String json;

    Purchase(String productId, String gameOrderId) {
        this.productId = productId;
        try {
            json = new JSONObject().put("orderId", "GPA.0000-" + (++orders)).put("productId", productId)
                    .put("purchaseToken", token).put("obfuscatedAccountId", gameOrderId)
                    .put("purchaseState", 0).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String a() {
        return json;
    }

    // 1: purchased.
    public int b() {
        return 1;
    }

    public String c() {
        return token;
    }

    public String d() {
        return productId;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + json;
    }
}
