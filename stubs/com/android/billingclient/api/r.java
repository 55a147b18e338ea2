// Stand-in (Play Billing): the parameters of an sku details query.
package com.android.billingclient.api;

import java.util.List;

public class r {
    List<String> ids;
    String type;

    public static a c() {
        return new a();
    }

    public static class a {
        private final r params = new r();

        public a b(List<String> ids) {
            params.ids = ids;
            return this;
        }

        public a c(String type) {
            params.type = type;
            return this;
        }

        public r a() {
            return params;
        }
    }
}
