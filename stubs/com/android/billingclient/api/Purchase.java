// Stand-in (Play Billing): a paid purchase, with the original JSON that the store signs.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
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

    public String getOriginalJson() {
        return json;
    }

    /**
     * This is always PURCHASED here; the library reads the state from the JSON and can report
     * PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return token;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + json;
    }
}
