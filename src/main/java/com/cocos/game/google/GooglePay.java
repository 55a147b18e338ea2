package com.cocos.game.google;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.n;
import com.android.billingclient.api.o;
import com.android.billingclient.api.p;
import com.android.billingclient.api.q;
import com.android.billingclient.api.r;
import com.android.billingclient.api.s;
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
    public o purchasesUpdatedListener = null;
    public c_2 mBillingClient = null;

    private boolean s_isConnectGooglePlay = false;

    private Map<String, k> proDetails= new HashMap<String, k>();
    private Map<String, Purchase> purchaseMap= new HashMap<String, Purchase>();

    private List<String> cfg_productIds = new ArrayList<>();

    private String wait_productId = null;
    private String wait_orderId = null;
    private Boolean m_isInit = false;

    private Map<String, SkuDetails> skuDetailsMap= new HashMap<String, SkuDetails>();

    public void init(AppActivity mainActive_){
        mainActive = mainActive_;
        initBillingClient();
    }

    public String googleShopStore(String productId){
        try
        {
            JSONObject jsonObj = new JSONObject();
            
            if(isSupportProductDetails()){
                k details = proDetails.get(productId);
                if (details != null)
                {
                    jsonObj.put("productId",  details.b());
                    jsonObj.put("price", details.a().a());
                    jsonObj.put("currencyCode", details.a().c());
                    jsonObj.put("priceMicros", details.a().b());
                    return mainActive.base64Encode(jsonObj.toString());
                }
            }else{
                SkuDetails details = skuDetailsMap.get(productId);
                if (details != null)
                {
                    jsonObj.put("productId",  details.e());
                    jsonObj.put("price", details.b());
                    jsonObj.put("currencyCode", details.d());
                    jsonObj.put("priceMicros", details.a());
                    return mainActive.base64Encode(jsonObj.toString());
                }
            }

        } catch (JSONException e) {
            //Pass
        }

        return "";
    }

    public double priceMicros(String productId){
        if(isSupportProductDetails()){
            return proDetails.get(productId).a().b()/1E06;
        }else{
            return skuDetailsMap.get(productId).a()/1E06;
        }
    }

    private void reInitBillingClient(){
        s_isConnectGooglePlay = false;
        purchasesUpdatedListener = null;
        mBillingClient = null;
    }

    public void initBillingClient()
    {
        //用于查询已购项或处理/回应购买请求.
        if (purchasesUpdatedListener == null)
        {
            purchasesUpdatedListener = new o() {
                @Override
                public void a(g_2 billingResult, List<Purchase> purchases)
                {
                    Boolean isSuccess = true;
                    Log.d(TAG, "onPurchasesUpdated,code=" + billingResult.b() + ",message=" + billingResult.a());

                    // 新交易 处理已经完成的交易
                    if(billingResult.b() == 0 && purchases != null) {
                        for (Purchase purchase : purchases){
                            Log.d(TAG, "initBillingClient_purStat: " + purchase.b() + "token=" + purchase.c());
                            if (purchase.b() == 1) {
                                purchaseMap.put(purchase.c(), purchase);

                                String originalJson = purchase.a();
                                String originalJsonEncode = mainActive.base64Encode(originalJson);
                                Log.d(TAG, "initBillingClient=originalJson=" + purchase.a());

                                String productID = purchase.d();

                                mainActive.evalToJs(String.format("sdk_Pay_onFeePurchase(\"%s\",\"%s\")", originalJsonEncode, productID));
                            } else {
                                Log.d(TAG, "initBillingClient_purStat_Faild: " + purchase.b());
                                _payCancel(isSuccess ,"");
                            }
                        }

                        Log.d(TAG, purchases.toString());
                    }
                    else if (billingResult.b() == 1) {
                        Log.d(TAG, "取消支付");
                        Toast.makeText(mainActive, "Payment cancel", Toast.LENGTH_LONG).show();
                        _payCancel(isSuccess ,"");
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
            c_2.a builder = c_2.e(mainActive);
            builder.c(purchasesUpdatedListener);
            builder.b();
            mBillingClient = builder.a();
        }
        //开始建立链接
        startConnection();
    }

    public void buy(String productId, String orderId)
    {
        Log.d(TAG, "GooglePlay buy["+productId+"]orderId = " + orderId + ", 状态： " + s_isConnectGooglePlay);
        if (s_isConnectGooglePlay)
        {
            f_2 billingParams = null;
            if(isSupportProductDetails()){
                List<f_2.b_2> productDetailsParamsList = new ArrayList<>();
                f_2.b_2.a builder2 = f_2.b_2.a();
                builder2.b(proDetails.get(productId));
                productDetailsParamsList.add(builder2.a());

                f_2.a builder = f_2.a();
                builder.c(productDetailsParamsList);
                builder.b(orderId);
                billingParams = builder.a();
            }else{
                f_2.a builder = f_2.a();
                builder.d(skuDetailsMap.get(productId));
                builder.b(orderId);
                billingParams = builder.a();
            }

            g_2 responseCode = mBillingClient.d(mainActive, billingParams);
            if(responseCode.b() == 0){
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

    private void reBuy() {
        Log.e("支付重连", String.valueOf(wait_productId));
        if (wait_productId!= null)
        {
            buy(wait_productId, wait_orderId);
            wait_orderId = null;
            wait_productId = null;
        }

    }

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

    private e_2 billingStateListener = new e_2() {
        @Override
        public void a(g_2 billingResult) {
            Log.d(TAG, "支付服务连接==" +billingResult.b());
            if (billingResult.b() == 0) {
                Log.d(TAG, "支付服务连接成功");
                s_isConnectGooglePlay = true;
                reConnectService();
            } else {
                reInitBillingClient();
                Toast.makeText(mainActive, "Payment disconnect", Toast.LENGTH_LONG).show();
                _payCancel(false ,"");
            }
        }
        @Override
        public void onBillingServiceDisconnected() {
            Log.d(TAG, "onBillingServiceDisconnected");
            Toast.makeText(mainActive, "Payment disconnect", Toast.LENGTH_LONG).show();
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
        mBillingClient.j(billingStateListener);
    }

    private void _payCancel(Boolean hasVerify, String error) {
        mainActive.evalToJs(String.format("sdk_Pay_onFeeFaild(\"%b\",\"%s\")", hasVerify ,error));
    }

    public void queryPurchaseAsync() {
        Log.d(TAG, "queryPurchaseAsync11 ===" +  m_isInit +"," + s_isConnectGooglePlay);
        if(m_isInit && s_isConnectGooglePlay && mBillingClient != null)
        {
            if(isSupportProductDetails())
            {
                //querypurchaseAsync() 新版查询一次性消耗类商品的已购买商品 productType:ProductType.INAPP（普通商品）;ProductType.SUBS（订阅商品）
                mBillingClient.g(q.a().b("inapp").a(), purchaseResListener);
            }else{
                //queryPurchaseAsync() 老版查询一次性消耗类商品的已购买商品
                mBillingClient.h("inapp", purchaseResListener);
            }
        }
    }

    private n purchaseResListener = new n(){
        @Override
        public void a(@NonNull g_2 billingResult, @NonNull List<Purchase> list)
        {
            Log.d(TAG, "queryPurchaseAsync, onPurchasesUpdated");

            Log.d(TAG, "ResponseCode," + billingResult.b());
            Log.d(TAG, "DebugMessage," + billingResult.a());

            if(billingResult.b() == 0 && list != null) {
                for (Purchase purchase : list) {
                    Log.d(TAG, "purchaseResListener_purStat: " + purchase.b() + "token=" + purchase.c());
                    if (purchase.b() == 1) {
                        purchaseMap.put(purchase.c(), purchase);

                        String originalJson = purchase.a();
                        String originalJsonEncode = mainActive.base64Encode(originalJson);
                        String productID = purchase.d();
                        Log.d(TAG, "purchaseResListener=originalJson=" + purchase.a());
                        mainActive.evalToJs(String.format("sdk_Pay_onFeePurchase(\"%s\",\"%s\")", originalJsonEncode, productID));
                    } else {
                        Log.d(TAG, "purchaseResListener_purStat_Faild: " + purchase.b());
                        _payCancel(true ,"");
                    }
                }
            }
        }
    };


    public String currencyCode(String productId){
        if(isSupportProductDetails())
        {
            return proDetails.get(productId).a().c();
        }else{
            return skuDetailsMap.get(productId).d();
        }
    }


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
            cfg_productIds = Arrays.asList(paramStr.split(","));
            List<p.b_2> productList = new ArrayList<>();

            for (int i = 0; i < cfg_productIds.size(); i++)
            {
                String id = cfg_productIds.get(i);
                p.b_2.a builder = p.b_2.a();
                builder.b(id);
                builder.c("inapp");
                productList.add(builder.a());
            }
            //商品详细参数
            p.a builder_2 = p.a();
            builder_2.b(productList);
            p params = builder_2.a();

            //异步查询商品详情
            mBillingClient.f(params, new l() {
                @Override
                public void a(g_2 billingResult, List<k> productDetailsList) {
                    if (billingResult.b() == 0) {
                        m_isInit = true;

                        Log.d(TAG, "queryProductDetailsAsync, productDetailsList = " + productDetailsList.toString());
                        //成功查询数据 刷新商品数据
                        for (k details : productDetailsList) {
                            proDetails.put(details.b(), details);
                        }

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

    private void cusQuerySkuDetailsAsync_after(Boolean bQueryPurchase,  String paramStr)
    {
        if (skuDetailsMap.size() == 0) {
            cfg_productIds = Arrays.asList(paramStr.split(","));
            // set what type of product you are querying.
            r.a builder = r.c();
            Log.e(TAG, "查询展示的商品" + mBillingClient.c());

            builder.b(cfg_productIds).c("inapp");
            mBillingClient.i(builder.a(), new s() { // 最终查询完成后的回调
                @Override
                public void a(g_2 billingResult, List<SkuDetails> skuDetailsList) // 返回skuId 和 价格
                {
                    Log.e(TAG, "querySkuDetailsAsync, responseCode = " + billingResult.b());
                    Log.e(TAG, "querySkuDetailsAsync, debugMessage = " + billingResult.a());
                    // 检查回复结果码
                    if (billingResult.b() == 0) {
                        Log.e(TAG, "querySkuDetailsAsync, skuDetailsList = " + skuDetailsList.toString());
                        // 成功查询数据
                        m_isInit = true;

                        for (SkuDetails skuDetails : skuDetailsList) {
                            skuDetailsMap.put(skuDetails.e(), skuDetails);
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

    public void consume(String token)
    {
        Purchase purchase = purchaseMap.get(token);
        if(purchase != null)
        {
            handlePurchase(purchase, true);
        }
    }

    private void handlePurchase(Purchase purchase, Boolean bProvideGood) {
        h.a builder = h.b();
        builder.b(purchase.c());
        h consumeParams = builder.a();

        i listener = new i() {
            @Override
            public void a(g_2 result, String purchaseToken) {
                if (result.b() == 0)
                {
                    Purchase purchase2 = purchaseMap.get(purchaseToken);
                    // 校验订单成功后进行 发贵 服务器事件通知逻辑
                    if(bProvideGood)
                    {
                        if(purchase2.b() == 1)
                        {
                            //发贵
                            Log.d(TAG, "handlePurchase=originalJson=" + purchase2.a());
                            String originalJsonEncode = mainActive.base64Encode(purchase2.a());
                            mainActive.evalToJs(String.format("sdk_Pay_onFeePurchaseSuccess(\"%s\")", originalJsonEncode));
                            Log.d(TAG, "onConsumeResponse: " + purchaseToken);
                        }
                    }
                    purchaseMap.remove(purchaseToken);
                }
            }
        };
        Log.d(TAG, "消耗商品: " + purchase.c());
        mBillingClient.a(consumeParams, listener);
    }

    public void onResume()
    {
        Log.e(TAG, "onResume: " + m_isInit);
        queryPurchaseAsync();
    }

    private Boolean isSupportProductDetails(){
        if(mBillingClient == null || !s_isConnectGooglePlay){
            return false;
        }
        return mBillingClient.b("fff").b() == 0;
    }
}
