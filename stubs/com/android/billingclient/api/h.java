// Stand-in (Play Billing): the parameters of a consume.
package com.android.billingclient.api;

public class h {
    String token;

    public static a b() {
        return new a();
    }

    public static class a {
        private final h params = new h();

        public a b(String token) {
            params.token = token;
            return this;
        }

        public h a() {
            return params;
        }
    }
}
