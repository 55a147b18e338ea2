/*
 * Connects the Play Billing library to the game's JavaScript layer. It opens a BillingClient,
 * loads product details for a comma-separated list of ids, launches purchases, reports purchased
 * and failed results to JS through evalToJs, and consumes a purchase when JS hands its token back.
 * Every successful connection runs reConnectService, which either fetches product details or
 * replays a buy that was queued while disconnected. Two API paths run side by side: ProductDetails
 * in proDetails and the older SkuDetails in skuDetailsMap. isSupportProductDetails chooses between
 * them again on each call, so the same productId is looked up in whichever map that check picks.
 */
package com.cocos.game.google;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cocos.game.AppActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {
    private static String TAG = "GooglePay";

    private AppActivity mainActive = null;
    public PurchasesUpdatedListener purchasesUpdatedListener = null;
    public BillingClient mBillingClient = null;

    /**
     * Set to true only when setup returns OK, and set back to false by reInitBillingClient on a
     * disconnect or failed setup; buy, both queries and isSupportProductDetails all check it
     * first.
     */
    private boolean s_isConnectGooglePlay = false;

    /**
     * Product id to ProductDetails, filled by the details query; once it holds any entry, later
     * cusQuerySkuDetailsAsync calls return without querying again.
     */
    private Map<String, ProductDetails> proDetails= new HashMap<String, ProductDetails>();
    /**
     * Purchases in the PURCHASED state keyed by purchase token, added by both the update listener
     * and the purchase query; an entry is removed only after its consumption returns OK.
     */
    private Map<String, Purchase> purchaseMap= new HashMap<String, Purchase>();

    private List<String> cfg_productIds = new ArrayList<>();

    /**
     * Holds a single buy requested while disconnected; reBuy replays it and then clears both
     * fields, and a second request made while still disconnected overwrites the first.
     */
    private String wait_productId = null;
    private String wait_orderId = null;
    /**
     * Becomes true once any details query returns OK; queryPurchaseAsync does nothing until then.
     */
    private Boolean m_isInit = false;

    private Map<String, SkuDetails> skuDetailsMap= new HashMap<String, SkuDetails>();

    /**
     * Must run before anything else, because every callback uses mainActive for toasts, base64 and
     * JS calls; it also starts the first connection.
     */
    public void init(AppActivity mainActive_){
        mainActive = mainActive_;
        initBillingClient();
    }

    /**
     * Returns base64 of a JSON object holding productId, formatted price, currency code and price
     * in micros, or "" when the product is not in the selected map or building the JSON throws.
     */
    public String googleShopStore(String productId){
        try
        {
            JSONObject jsonObj = new JSONObject();
            
            if(isSupportProductDetails()){
                ProductDetails details = proDetails.get(productId);
                if (details != null)
                {
                    jsonObj.put("productId",  details.getProductId());
                    jsonObj.put("price", details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    jsonObj.put("currencyCode", details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    jsonObj.put("priceMicros", details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                    return mainActive.base64Encode(jsonObj.toString());
                }
            }else{
                SkuDetails details = skuDetailsMap.get(productId);
                if (details != null)
                {
                    jsonObj.put("productId",  details.getSku());
                    jsonObj.put("price", details.getPrice());
                    jsonObj.put("currencyCode", details.getPriceCurrencyCode());
                    jsonObj.put("priceMicros", details.getPriceAmountMicros());
                    return mainActive.base64Encode(jsonObj.toString());
                }
            }

        } catch (JSONException e) {
            //Pass
        }

        return "";
    }

    /**
     * Converts micros to currency units by dividing by one million, so 4990000 micros gives 4.99;
     * the product must already be loaded in the map that isSupportProductDetails selects.
     */
    public double priceMicros(String productId){
        if(isSupportProductDetails()){
            return proDetails.get(productId).getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1E06;
        }else{
            return skuDetailsMap.get(productId).getPriceAmountMicros()/1E06;
        }
    }

    /**
     * Drops the listener and client so the next initBillingClient builds fresh ones; clearing the
     * flag makes buy queue its request and reconnect rather than launch. The detail maps are kept,
     * so a reconnect can skip the details query.
     */
    private void reInitBillingClient(){
        s_isConnectGooglePlay = false;
        purchasesUpdatedListener = null;
        mBillingClient = null;
    }

    /**
     * Creates the listener and client only when they are missing, so repeated calls reuse them; it
     * always calls startConnection, and the result arrives later in billingStateListener.
     */
    public void initBillingClient()
    {
        //用于查询已购项或处理/回应购买请求.
        if (purchasesUpdatedListener == null)
        {
            // Receives the outcome of every flow launched by buy; each PURCHASED item is cached by
            // token and sent to JS as sdk_Pay_onFeePurchase with its base64 JSON and product id.
            purchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
                {
                    Log.d(TAG, "onPurchasesUpdated,code=" + billingResult.getResponseCode() + ",message=" + billingResult.getDebugMessage());

                    // 新交易 处理已经完成的交易
                    if(billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases){
                            Log.d(TAG, "initBillingClient_purStat: " + purchase.getPurchaseState() + "token=" + purchase.getPurchaseToken());
                            // Any other state, such as pending, is not cached and is reported to
                            // JS as a failure with hasVerify true.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                purchaseMap.put(purchase.getPurchaseToken(), purchase);

                                String originalJson = purchase.getOriginalJson();
                                String originalJsonEncode = mainActive.base64Encode(originalJson);
                                Log.d(TAG, "initBillingClient=originalJson=" + purchase.getOriginalJson());

                                // Only the first product id is reported; buy always launches a
                                // flow for a single product.
                                String productID = purchase.getProducts().get(0);

                                mainActive.evalToJs(String.format("sdk_Pay_onFeePurchase(\"%s\",\"%s\")", originalJsonEncode, productID));
                            } else {
                                Log.d(TAG, "initBillingClient_purStat_Faild: " + purchase.getPurchaseState());
                                _payCancel(true ,"");
                            }
                        }

                        Log.d(TAG, purchases.toString());
                    }
                    else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                        Log.d(TAG, "取消支付");
                        Toast.makeText(mainActive, "Payment cancel", Toast.LENGTH_LONG).show();
                        _payCancel(true ,"");
                    } else {
                        Log.d(TAG, "支付错误");
                        Toast.makeText(mainActive, "Payment failed", Toast.LENGTH_LONG).show();
                        _payCancel(false ,"支付错误");
                    }
                }
            };
        }

        if (mBillingClient == null)
        {
            Log.d(TAG, "初始化谷歌支付");
            //初始化BillingClient
            BillingClient.Builder builder = BillingClient.newBuilder(mainActive);
            // Attaching the listener here is what routes purchase results into
            // purchasesUpdatedListener.
            builder.setListener(purchasesUpdatedListener);
            builder.enablePendingPurchases();
            mBillingClient = builder.build();
        }
        //开始建立链接
        startConnection();
    }

    /**
     * When connected, launches the purchase flow for productId with orderId attached as the
     * account identifier on the params. Otherwise it stores the request and reconnects, and the
     * request is retried by reBuy once setup or the details query finishes.
     */
    public void buy(String productId, String orderId)
    {
        Log.d(TAG, "GooglePlay buy["+productId+"]orderId = " + orderId + ", 状态： " + s_isConnectGooglePlay);
        if (s_isConnectGooglePlay)
        {
            BillingFlowParams billingParams = null;
            if(isSupportProductDetails()){
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                BillingFlowParams.ProductDetailsParams.Builder builder2 = BillingFlowParams.ProductDetailsParams.newBuilder();
                // proDetails must already hold productId, or the details query has not yet
                // succeeded for it.
                builder2.setProductDetails(proDetails.get(productId));
                productDetailsParamsList.add(builder2.build());

                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setProductDetailsParamsList(productDetailsParamsList);
                builder.setObfuscatedAccountId(orderId);
                billingParams = builder.build();
            }else{
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetailsMap.get(productId));
                builder.setObfuscatedAccountId(orderId);
                billingParams = builder.build();
            }

            // An OK result only means the purchase screen opened; the outcome comes later through
            // purchasesUpdatedListener. A launch failure is only logged, and JS is not told.
            BillingResult billingResult = mBillingClient.launchBillingFlow(mainActive, billingParams);
            if(billingResult.getResponseCode() == BillingResponseCode.OK){
                Log.d(TAG, "发起支付: 发起支付完成");
            }else{
                Log.d(TAG, "发起支付: 发起支付失败");
            }
        }
        else
        {
            Log.d(TAG, "GooglePlay Fee service connect state = " + s_isConnectGooglePlay);
            this.wait_productId = productId;
            this.wait_orderId = orderId;
            initBillingClient();
        }
    }

    /**
     * Called after connection setup and after each successful details query; it does nothing when
     * no buy is queued.
     */
    private void reBuy() {
        Log.e("支付重连", String.valueOf(wait_productId));
        if (wait_productId!= null)
        {
            buy(wait_productId, wait_orderId);
            wait_orderId = null;
            wait_productId = null;
        }

    }

    /**
     * When the map chosen by isSupportProductDetails is empty, it starts a details query, which
     * ends in reBuy; otherwise it buys right away. For example, after a disconnect the maps keep
     * their entries, so the reconnect goes straight to reBuy.
     */
    private void reConnectService()
    {
        int fetchDetailCount = 0;
        Log.d(TAG, "支付重连： " + proDetails.size());
        if(isSupportProductDetails()) {
            fetchDetailCount = proDetails.size();
        }else{
            fetchDetailCount = skuDetailsMap.size();
        }

        if (fetchDetailCount == 0)
        {
            cusQuerySkuDetailsAsync(false, null);
        }
        else
        {
            reBuy();
        }


    }

    /**
     * Setup results and disconnects from startConnection land here.
     */
    private BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            Log.d(TAG, "支付服务连接==" +billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                Log.d(TAG, "支付服务连接成功");
                // The flag has to be set before reConnectService, because cusQuerySkuDetailsAsync
                // returns early without it and isSupportProductDetails answers false.
                s_isConnectGooglePlay = true;
                reConnectService();
            } else {
                // On a failed setup the client is discarded and JS is told with hasVerify false;
                // the next buy call reconnects.
                reInitBillingClient();
                Toast.makeText(mainActive, "Payment disconnect", Toast.LENGTH_LONG).show();
                _payCancel(false ,"");
            }
        }
        @Override
        public void onBillingServiceDisconnected() {
            Log.d(TAG, "onBillingServiceDisconnected");
            Toast.makeText(mainActive, "Payment disconnect", Toast.LENGTH_LONG).show();
            // JS is notified only if the connection had been up, since a failed setup was already
            // reported in onBillingSetupFinished.
            if(s_isConnectGooglePlay){
                _payCancel(false ,"");
            }
            reInitBillingClient();
        }
    };


    private void startConnection() //建立链接
    {
      //连接谷歌服务
        Log.d(TAG, "startConnection: 连接");
        // Uses mBillingClient, so initBillingClient must have built the client first.
        mBillingClient.startConnection(billingStateListener);
    }

    /**
     * %b turns hasVerify into true or false, and error is inserted between quotes as given; for
     * example (true, "") produces sdk_Pay_onFeeFaild("true","").
     */
    private void _payCancel(Boolean hasVerify, String error) {
        mainActive.evalToJs(String.format("sdk_Pay_onFeeFaild(\"%b\",\"%s\")", hasVerify ,error));
    }

    /**
     * Returns silently unless details are loaded, the connection is up and a client exists. It is
     * run from onResume, and after a details query when that query asks for it.
     */
    public void queryPurchaseAsync() {
        Log.d(TAG, "queryPurchaseAsync11 ===" +  m_isInit +"," + s_isConnectGooglePlay);
        if(m_isInit && s_isConnectGooglePlay && mBillingClient != null)
        {
            if(isSupportProductDetails())
            {
                //querypurchaseAsync() 新版查询一次性消耗类商品的已购买商品 productType:ProductType.INAPP（普通商品）;ProductType.SUBS（订阅商品）
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), purchaseResListener);
            }else{
                //queryPurchaseAsync() 老版查询一次性消耗类商品的已购买商品
                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchaseResListener);
            }
        }
    }

    /**
     * Handles queried purchases the same way as purchasesUpdatedListener but shows no toasts; a
     * non-OK result is only logged. Purchases not yet consumed are reported to JS again on every
     * query.
     */
    private PurchasesResponseListener purchaseResListener = new PurchasesResponseListener(){
        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list)
        {
            Log.d(TAG, "queryPurchaseAsync, onPurchasesUpdated");

            Log.d(TAG, "ResponseCode," + billingResult.getResponseCode());
            Log.d(TAG, "DebugMessage," + billingResult.getDebugMessage());

            if(billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    Log.d(TAG, "purchaseResListener_purStat: " + purchase.getPurchaseState() + "token=" + purchase.getPurchaseToken());
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        purchaseMap.put(purchase.getPurchaseToken(), purchase);

                        String originalJson = purchase.getOriginalJson();
                        String originalJsonEncode = mainActive.base64Encode(originalJson);
                        String productID = purchase.getProducts().get(0);
                        Log.d(TAG, "purchaseResListener=originalJson=" + purchase.getOriginalJson());
                        mainActive.evalToJs(String.format("sdk_Pay_onFeePurchase(\"%s\",\"%s\")", originalJsonEncode, productID));
                    } else {
                        Log.d(TAG, "purchaseResListener_purStat_Faild: " + purchase.getPurchaseState());
                        _payCancel(true ,"");
                    }
                }
            }
        }
    };


    /**
     * Returns the currency code from whichever map isSupportProductDetails selects; the product
     * must already be loaded.
     */
    public String currencyCode(String productId){
        if(isSupportProductDetails())
        {
            return proDetails.get(productId).getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }else{
            return skuDetailsMap.get(productId).getPriceCurrencyCode();
        }
    }


    /**
     * paramBase64Encode decodes to comma-separated product ids; for example "gem_1,gem_2" gives
     * two INAPP products. The call returns without querying when disconnected or when the selected
     * map already holds entries.
     */
    public void cusQuerySkuDetailsAsync(Boolean bQueryPurchase,  String paramBase64Encode)
    {
        if (!s_isConnectGooglePlay)
            return;

        String paramStr = mainActive.base64Decode(paramBase64Encode);
        if(isSupportProductDetails())
        {
            //需要查询的商品sku   检查重复查询。
            if (proDetails.size() > 0)
            {
                return;
            }
            // Arrays.asList gives a fixed-size list backed by the split array.
            cfg_productIds = Arrays.asList(paramStr.split(","));
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

            for (int i = 0; i < cfg_productIds.size(); i++)
            {
                String id = cfg_productIds.get(i);
                QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
                builder.setProductId(id);
                builder.setProductType(BillingClient.ProductType.INAPP);
                productList.add(builder.build());
            }
            //商品详细参数
            QueryProductDetailsParams.Builder builder_2 = QueryProductDetailsParams.newBuilder();
            builder_2.setProductList(productList);
            // The details arrive asynchronously in the listener below.
            QueryProductDetailsParams params = builder_2.build();

            //异步查询商品详情
            mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    // A failure is only logged: m_isInit stays false and a queued buy stays queued
                    // until the next reconnect runs the query again.
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        m_isInit = true;

                        Log.d(TAG, "queryProductDetailsAsync, productDetailsList = " + productDetailsList.toString());
                        //成功查询数据 刷新商品数据
                        for (ProductDetails details : productDetailsList) {
                            proDetails.put(details.getProductId(), details);
                        }

                        // The purchase query runs only after m_isInit is set, because
                        // queryPurchaseAsync checks that flag.
                        if (bQueryPurchase)
                        {
                            queryPurchaseAsync();
                        }
                        reBuy();
                        return;
                    }
                    Log.d(TAG, "cusQuerySkuDetailsAsync 请求失败 + " + billingResult.toString());
                }
            });
        }
        else
        {
            cusQuerySkuDetailsAsync_after(bQueryPurchase, paramStr);
        }
    };

    /**
     * Follows the same flow as the ProductDetails path using the older SkuDetails API, keyed by
     * getSku; a non-OK result leaves skuDetailsMap empty, so the next reconnect queries again.
     */
    private void cusQuerySkuDetailsAsync_after(Boolean bQueryPurchase,  String paramStr)
    {
        if (skuDetailsMap.size() == 0) {
            cfg_productIds = Arrays.asList(paramStr.split(","));
            // set what type of product you are querying.
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            Log.e(TAG, "查询展示的商品" + mBillingClient.isReady());

            builder.setSkusList(cfg_productIds).setType(BillingClient.SkuType.INAPP);
            mBillingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() { // 最终查询完成后的回调
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) // 返回skuId 和 价格
                {
                    Log.e(TAG, "querySkuDetailsAsync, responseCode = " + billingResult.getResponseCode());
                    Log.e(TAG, "querySkuDetailsAsync, debugMessage = " + billingResult.getDebugMessage());
                    // 检查回复结果码
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        Log.e(TAG, "querySkuDetailsAsync, skuDetailsList = " + skuDetailsList.toString());
                        // 成功查询数据
                        m_isInit = true;

                        for (SkuDetails skuDetails : skuDetailsList) {
                            skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                        }
                        // 按需查询已购商品
                        if (bQueryPurchase) {
                            queryPurchaseAsync();
                        }
                        reBuy();
                        return;
                    }
                }
            });
        }
    }

    /**
     * JS passes back a purchase token; a token not in purchaseMap, either never cached or already
     * consumed, is ignored.
     */
    public void consume(String token)
    {
        Purchase purchase = purchaseMap.get(token);
        if(purchase != null)
        {
            handlePurchase(purchase, true);
        }
    }

    /**
     * Consumes the purchase so the item can be bought again. When consumption returns OK,
     * bProvideGood is set and the cached purchase is PURCHASED, JS receives
     * sdk_Pay_onFeePurchaseSuccess with the base64 JSON. After any OK result the token is removed
     * from the cache.
     */
    private void handlePurchase(Purchase purchase, Boolean bProvideGood) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams consumeParams = builder.build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                if (result.getResponseCode() == BillingResponseCode.OK)
                {
                    // The purchase is looked up again by the token the library returns, not taken
                    // from the captured parameter.
                    Purchase purchase2 = purchaseMap.get(purchaseToken);
                    // 校验订单成功后进行 发贵 服务器事件通知逻辑
                    if(bProvideGood)
                    {
                        if(purchase2.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                        {
                            //发贵
                            Log.d(TAG, "handlePurchase=originalJson=" + purchase2.getOriginalJson());
                            String originalJsonEncode = mainActive.base64Encode(purchase2.getOriginalJson());
                            mainActive.evalToJs(String.format("sdk_Pay_onFeePurchaseSuccess(\"%s\")", originalJsonEncode));
                            Log.d(TAG, "onConsumeResponse: " + purchaseToken);
                        }
                    }
                    // A non-OK result skips this removal, so the entry stays cached and JS can
                    // call consume again.
                    purchaseMap.remove(purchaseToken);
                }
            }
        };
        Log.d(TAG, "消耗商品: " + purchase.getPurchaseToken());
        mBillingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Re-queries purchases when the activity resumes, so purchases not yet consumed are reported
     * to JS again.
     */
    public void onResume()
    {
        Log.e(TAG, "onResume: " + m_isInit);
        queryPurchaseAsync();
    }

    /**
     * Answers false when there is no client or no connection, so before connecting every lookup
     * goes to the SkuDetails path. Otherwise it asks the client about PRODUCT_DETAILS support on
     * every call.
     */
    private Boolean isSupportProductDetails(){
        if(mBillingClient == null || !s_isConnectGooglePlay){
            return false;
        }
        return mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingResponseCode.OK;
    }
}
