// Stand-in (Play Billing): the parameters of a purchases query.
package com.android.billingclient.api;

public class q {
    String type;

    public static a a() {
        return new a();
    }

    public static class a {
        private final q params = new q();

        public a b(String type) {
            params.type = type;
            return this;
        }

        public q a() {
            return params;
        }
    }
}
