// Stand-in for the Play Billing client (the store is not rebuilt here), under the names that
// GooglePay calls. It sells the products of catalog.csv beside it and answers on the main looper,
// as the real client does. A purchase is unpaid (cancelled) unless a test's own call sets
// nextPurchaseCode.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class c_2 {
    /** The account's paid purchases that are not consumed yet, by token. */
    public static final Map<String, Purchase> owned = new LinkedHashMap<>();
    /** Answer of the next purchase: 1 (cancelled) unless a test sets 0 (paid) or an error code. */
    public static int nextPurchaseCode = 1;
    /** Feature "fff" (product details); a test may turn it off for the older sku-details path. */
    public static boolean productDetailsSupported = true;

    static final Map<String, String[]> catalog = new LinkedHashMap<>();
    private static final List<c_2> connected = new ArrayList<>();

    static {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c_2.class.getResourceAsStream("catalog.csv")))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] product = line.split(",");
                catalog.put(product[0], product);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context app;
    private final o purchasesListener;
    private e_2 stateListener;

    private c_2(Context context, o purchasesListener) {
        this.app = context.getApplicationContext();
        this.purchasesListener = purchasesListener;
    }

    public static class a {
        private final Context context;
        private o listener;

        private a(Context context) {
            this.context = context;
        }

        public a c(o listener) {
            this.listener = listener;
            return this;
        }

        // Pending purchases: this store has none.
        public a b() {
            return this;
        }

        public c_2 a() {
            return new c_2(context, listener);
        }
    }

    public static a e(Context context) {
        return new a(context);
    }

    private static g_2 ok() {
        return new g_2(0, "");
    }

    public void j(e_2 listener) {
        stateListener = listener;
        main.post(() -> {
            if (!connected.contains(this)) connected.add(this);
            listener.a(ok());
        });
    }

    /** The store's service drops the connections of the app, as Play's does when it restarts. */
    public static void disconnect(Context context) {
        for (c_2 client : new ArrayList<>(connected)) {
            if (client.app != context.getApplicationContext()) continue;
            connected.remove(client);
            client.stateListener.onBillingServiceDisconnected();
        }
    }

    public g_2 b(String feature) {
        return new g_2(feature.equals("fff") && productDetailsSupported ? 0 : -2, "");
    }

    public boolean c() {
        return connected.contains(this);
    }

    public g_2 d(Activity activity, f_2 params) {
        String productId = params.sku != null ? params.sku.e() : params.products.get(0).details.b();
        int code = nextPurchaseCode;
        nextPurchaseCode = 1;
        main.post(() -> {
            if (code == 0) {
                Purchase purchase = new Purchase(productId, params.accountId);
                owned.put(purchase.c(), purchase);
                purchasesListener.a(ok(), Collections.singletonList(purchase));
            } else {
                purchasesListener.a(new g_2(code, code == 1 ? "User canceled" : "Store error"), null);
            }
        });
        return ok();
    }

    public void f(p params, l listener) {
        List<k> found = new ArrayList<>();
        for (p.b_2 product : params.products) {
            String[] item = catalog.get(product.id);
            if (item != null) found.add(new k(item));
        }
        main.post(() -> listener.a(ok(), found));
    }

    public void i(r params, s listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String id : params.ids) {
            String[] item = catalog.get(id);
            if (item != null) found.add(new SkuDetails(item));
        }
        main.post(() -> listener.a(ok(), found));
    }

    public void g(q params, n listener) {
        h(params.type, listener);
    }

    public void h(String type, n listener) {
        List<Purchase> purchases = new ArrayList<>(owned.values());
        main.post(() -> listener.a(ok(), purchases));
    }

    public void a(h params, i listener) {
        main.post(() -> listener.a(owned.remove(params.token) != null ? ok() : new g_2(8, "Item not owned"), params.token));
    }
}
