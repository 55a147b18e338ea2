/*
 * Drives purchases through the billing client: querying products, buying them, reporting a paid
 * purchase again on resume, and consuming it. Each test clears BillingClient.owned and turns the
 * ProductDetails API on before starting the app, so no purchase from an earlier test is reported
 * on resume.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.cocos.game.google.GooglePlayManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class BillingTest extends ScriptTest {
    @Before
    public void store() throws Exception {
        BillingClient.owned.clear();
        BillingClient.productDetailsSupported = true;
        AppHost.start();
    }

    /**
     * The unknown ID is queried so that googleShopStore can be seen answering an empty string for
     * it; a known ID answers Base64 JSON of its details.
     */
    private void queryThenShopStore() throws Exception {
        AppHost.call("querySkuDetailsAsync " + base64("gems_60,gems_330,unknown_id"));
        JSONObject gems = decode((String) AppHost.call("googleShopStore gems_330"));
        assertEquals("gems_330", gems.getString("productId"));
        assertEquals("$4.99", gems.getString("price"));
        assertEquals("USD", gems.getString("currencyCode"));
        // 4990000 micros is $4.99 times 1,000,000.
        assertEquals(4990000, gems.getLong("priceMicros"));
        assertEquals("", AppHost.call("googleShopStore unknown_id"));
    }

    @Test
    public void productDetailsQueryFillsTheShopStore() throws Exception {
        queryThenShopStore();
    }

    @Test
    public void skuDetailsPathWhenProductDetailsAreUnsupported() throws Exception {
        // With ProductDetails unsupported, the query takes the SkuDetails path, and the shop store
        // must still hold the same values.
        BillingClient.productDetailsSupported = false;
        queryThenShopStore();
    }

    @Test
    public void queryBeforeInitIsIgnored() throws Exception {
        // Without an instance the query is dropped, so the shop store stays empty.
        GooglePlayManager.Instance = null;
        GooglePlayManager.querySkuDetailsAsync(base64("gems_60"));
        assertEquals("", GooglePlayManager.googleShopStore("gems_60"));
    }

    @Test
    public void unpaidAndFailedPurchasesAnswerFailure() throws Exception {
        queryThenShopStore();
        AppHost.call("buyProduct gems_60 order-1 reserved");
        assertEquals("Payment cancel", ShadowToast.getTextOfLatestToast());
        BillingClient.nextPurchaseCode = BillingResponseCode.ERROR;
        AppHost.call("buyProduct gems_60 order-2 reserved");
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        // The first argument is true for the cancel and false for the error, and only the error
        // carries a message.
        assertEquals(List.of("sdk_Pay_onFeeFaild(\"true\",\"\")", "sdk_Pay_onFeeFaild(\"false\",\"支付错误\")"), answers());
    }

    @Test
    public void paidPurchaseIsReportedOnResumeUntilConsumed() throws Exception {
        queryThenShopStore();
        BillingClient.nextPurchaseCode = BillingResponseCode.OK;
        AppHost.call("buyProduct gems_60 order-7 reserved");
        String paid = answers().get(0);
        JSONObject purchase = payload(paid, 0);
        assertEquals("sdk_Pay_onFeePurchase(\"" + base64(purchase.toString()) + "\",\"gems_60\")", paid);
        assertEquals("order-7", purchase.getString("obfuscatedAccountId"));
        assertEquals("gems_60", purchase.getString("productId"));

        // A resume reports an unconsumed purchase again, so the same answer appears twice.
        AppHost.app.pause().resume();
        AppHost.settle();
        assertEquals(List.of(paid, paid), answers());

        AppHost.call("consume " + purchase.getString("purchaseToken"));
        assertEquals("sdk_Pay_onFeePurchaseSuccess(\"" + base64(purchase.toString()) + "\")", answers().get(2));
        // Once the purchase is consumed, a resume reports nothing more, so there are still three
        // answers.
        AppHost.app.pause().resume();
        AppHost.settle();
        assertEquals(3, answers().size());
    }

    @Test
    public void buyWhileDisconnectedReconnectsAndBuysTheWaitingProduct() throws Exception {
        queryThenShopStore();
        BillingClient.disconnect(AppHost.app.get());
        // A buy made while disconnected reconnects the client and then buys the waiting gems_330,
        // as the log line with order-3 shows; the script gets two failure answers, false and then
        // true.
        AppHost.call("buyProduct gems_330 order-3 reserved");
        assertTrue(GooglePlayManager.getInstace().pay.mBillingClient.isReady());
        assertEquals(List.of("sdk_Pay_onFeeFaild(\"false\",\"\")", "sdk_Pay_onFeeFaild(\"true\",\"\")"), answers());
        assertTrue(logs("GooglePay").contains("GooglePlay buy[gems_330]orderId = order-3, 状态： true"));
    }
}
