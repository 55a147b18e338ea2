// Stand-in (Play Billing): a product's details as the older sku query gives them.
package com.android.billingclient.api;

public class SkuDetails {
    private final String[] item;

    SkuDetails(String[] item) {
        this.item = item;
    }

    public String getSku() {
        return item[0];
    }

    public String getPrice() {
        return item[1];
    }

    public long getPriceAmountMicros() {
        return Long.parseLong(item[2]);
    }

    public String getPriceCurrencyCode() {
        return item[3];
    }

    @Override
    public String toString() {
        return "SkuDetails{" + item[0] + " " + item[1] + "}";
    }
}
