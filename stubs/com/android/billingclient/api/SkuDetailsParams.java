// Stand-in (Play Billing): the parameters of an sku details query.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    List<String> ids;
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> ids) {
            params.ids = ids;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * The library throws when the type or list is unset; this builds anyway.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
