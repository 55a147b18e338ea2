// Stand-in (Play Billing): a product's details and its one-time offer.
package com.android.billingclient.api;

public class k {
    private final String id;
    private final a offer;

    k(String[] item) {
        id = item[0];
        offer = new a(item[1], Long.parseLong(item[2]), item[3]);
    }

    public String b() {
        return id;
    }

    public a a() {
        return offer;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + id + " " + offer.price + "}";
    }

    public static class a {
        private final String price;
        private final long micros;
        private final String currency;

        a(String price, long micros, String currency) {
            this.price = price;
            this.micros = micros;
            this.currency = currency;
        }

        public String a() {
            return price;
        }

        public long b() {
            return micros;
        }

        public String c() {
            return currency;
        }
    }
}
