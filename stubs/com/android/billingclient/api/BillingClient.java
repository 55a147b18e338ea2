// Stand-in for the Play Billing client (the store is not rebuilt here). It sells the products of
// catalog.csv beside it and answers on the main looper, as the real client does. A purchase is
// unpaid (cancelled) unless a test's own call sets nextPurchaseCode.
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

public class BillingClient {
    /** The account's paid purchases that are not consumed yet, by token. */
    public static final Map<String, Purchase> owned = new LinkedHashMap<>();
    /** Answer of the next purchase: cancelled unless a test sets OK (paid) or an error code. */
    public static int nextPurchaseCode = BillingResponseCode.USER_CANCELED;
    /** FeatureType.PRODUCT_DETAILS; a test may turn it off for the older sku-details path. */
    public static boolean productDetailsSupported = true;

    static final Map<String, String[]> catalog = new LinkedHashMap<>();
    private static final List<BillingClient> connected = new ArrayList<>();

    static {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(BillingClient.class.getResourceAsStream("catalog.csv")))) {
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
    private final PurchasesUpdatedListener purchasesListener;
    private BillingClientStateListener stateListener;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesListener) {
        this.app = context.getApplicationContext();
        this.purchasesListener = purchasesListener;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        // Pending purchases: this store has none.
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Every connection succeeds on the next main-looper turn without any Play service behind it,
     * and the list of connected clients is static, so all instances share it.
     */
    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        main.post(() -> {
            if (!connected.contains(this)) connected.add(this);
            listener.onBillingSetupFinished(ok());
        });
    }

    /** The store's service drops the connections of the app, as Play's does when it restarts. */
    public static void disconnect(Context context) {
        for (BillingClient client : new ArrayList<>(connected)) {
            if (client.app != context.getApplicationContext()) continue;
            connected.remove(client);
            client.stateListener.onBillingServiceDisconnected();
        }
    }

    /**
     * Only PRODUCT_DETAILS can be supported here; any other feature answers FEATURE_NOT_SUPPORTED,
     * and the connection state is never checked.
     */
    public BillingResult isFeatureSupported(String feature) {
        boolean supported = feature.equals(FeatureType.PRODUCT_DETAILS) && productDetailsSupported;
        return new BillingResult(supported ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    public boolean isReady() {
        return connected.contains(this);
    }

    /**
     * Unlike the library, which answers SERVICE_DISCONNECTED when the client is not ready, this
     * returns OK even before setup finishes. When a sku is set, the product list is ignored.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.sku != null ? params.sku.getSku() : params.products.get(0).details.getProductId();
        int code = nextPurchaseCode;
        nextPurchaseCode = BillingResponseCode.USER_CANCELED;
        main.post(() -> {
            if (code == BillingResponseCode.OK) {
                Purchase purchase = new Purchase(productId, params.accountId);
                owned.put(purchase.getPurchaseToken(), purchase);
                purchasesListener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
            } else {
                purchasesListener.onPurchasesUpdated(new BillingResult(code, code == BillingResponseCode.USER_CANCELED ? "User canceled" : "Store error"), null);
            }
        });
        return ok();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            String[] item = catalog.get(product.id);
            if (item != null) found.add(new ProductDetails(item));
        }
        main.post(() -> listener.onProductDetailsResponse(ok(), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String id : params.ids) {
            String[] item = catalog.get(id);
            if (item != null) found.add(new SkuDetails(item));
        }
        main.post(() -> listener.onSkuDetailsResponse(ok(), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.type, listener);
    }

    /**
     * The type is ignored: every owned purchase is returned, whichever client or account bought
     * it.
     */
    public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(owned.values());
        main.post(() -> listener.onQueryPurchasesResponse(ok(), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        main.post(() -> listener.onConsumeResponse(owned.remove(params.token) != null ? ok()
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.token));
    }

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface FeatureType {
        String PRODUCT_DETAILS = "fff";
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }
}
