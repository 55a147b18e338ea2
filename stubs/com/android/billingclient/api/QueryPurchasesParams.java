// Stand-in (Play Billing): the parameters of a purchases query.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String type) {
            params.type = type;
            return this;
        }

        /**
         * This builds with no type; the library's build throws when the product type was not set.
         */
        public QueryPurchasesParams build() {
            return params;
        }
    }
}
