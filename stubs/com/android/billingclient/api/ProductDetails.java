// Stand-in (Play Billing): a product's details and its one-time offer.
package com.android.billingclient.api;

public class ProductDetails {
    private final String id;
    private final OneTimePurchaseOfferDetails offer;

    /**
     * Every product gets a one-time offer here; the library gives null for subscriptions.
     */
    ProductDetails(String[] item) {
        id = item[0];
        offer = new OneTimePurchaseOfferDetails(item[1], Long.parseLong(item[2]), item[3]);
    }

    public String getProductId() {
        return id;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + id + " " + offer.price + "}";
    }

    public static class OneTimePurchaseOfferDetails {
        private final String price;
        private final long micros;
        private final String currency;

        OneTimePurchaseOfferDetails(String price, long micros, String currency) {
            this.price = price;
            this.micros = micros;
            this.currency = currency;
        }

        public String getFormattedPrice() {
            return price;
        }

        public long getPriceAmountMicros() {
            return micros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }
    }
}
