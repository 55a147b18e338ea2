// Stand-in (Play Billing): the parameters of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public class f_2 {
    List<b_2> products;
    SkuDetails sku;
    String accountId;

    public static a a() {
        return new a();
    }

    public static class a {
        private final f_2 params = new f_2();

        public a c(List<b_2> products) {
            params.products = products;
            return this;
        }

        public a d(SkuDetails sku) {
            params.sku = sku;
            return this;
        }

        // The game's order id.
        public a b(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public f_2 a() {
            return params;
        }
    }

    public static class b_2 {
        k details;

        public static a a() {
            return new a();
        }

        public static class a {
            private final b_2 params = new b_2();

            public a b(k details) {
                params.details = details;
                return this;
            }

            public b_2 a() {
                return params;
            }
        }
    }
}
