// Stand-in (Play Billing): the parameters of a product details query.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    List<Product> products;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        /**
         * Nothing is checked here; the library's builders throw on a missing id or type, or on a
         * list mixing types.
         */
        public Builder setProductList(List<Product> products) {
            params.products = products;
            return this;
        }

        public QueryProductDetailsParams build() {
            return params;
        }
    }

    public static class Product {
        String id;
        String type;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final Product product = new Product();

            public Builder setProductId(String id) {
                product.id = id;
                return this;
            }

            public Builder setProductType(String type) {
                product.type = type;
                return this;
            }

            public Product build() {
                return product;
            }
        }
    }
}
