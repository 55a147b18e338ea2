// Stand-in (Play Billing): the parameters of a product details query.
package com.android.billingclient.api;

import java.util.List;

public class p {
    List<b_2> products;

    public static a a() {
        return new a();
    }

    public static class a {
        private final p params = new p();

        public a b(List<b_2> products) {
            params.products = products;
            return this;
        }

        public p a() {
            return params;
        }
    }

    public static class b_2 {
        String id;
        String type;

        public static a a() {
            return new a();
        }

        public static class a {
            private final b_2 product = new b_2();

            public a b(String id) {
                product.id = id;
                return this;
            }

            public a c(String type) {
                product.type = type;
                return this;
            }

            public b_2 a() {
                return product;
            }
        }
    }
}
