/*
 * Sets up the AppsFlyer SDK and sends game events and purchases to it. init stores the activity,
 * turns on debug logging in the ENV_Pre build, and registers conversion and purchase-validation
 * listeners that only log. It then initializes the SDK with the dev key and starts it. trackEvent
 * and trackOrderRevenue take base64-encoded JSON from the game and decode it through the stored
 * activity, so init must run first. Purchases go to validation with their Play signature and
 * receipt, along with a price and currency looked up by product id.
 */
package com.cocos.game.google;

import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.cocos.game.AppActivity;
import com.cocos.game.BuildDefine;
import com.cocos.game.CustomUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlyerLibMgr {

    private static String TAG = "FlyerLibMgr";
    /**
     * Set by init. It is used for decoding and as the context for every SDK call.
     */
    private AppActivity mainActivity = null;
    public void init(AppActivity appActivity) {
        this.mainActivity = appActivity;
        Log.e(TAG, "init flyerlib sdk!!!");
        // Debug logging is on only in the ENV_Pre build. Other builds keep the SDK default.
        if (BuildDefine.CUR_ENV == CustomUtils.ENV_Pre) {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.d(TAG,"error onAppOpenAttribution : " );
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG,"error onAttributionFailure : " + errorMessage);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG,"error getting conversion data: " + errorMessage);
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d(TAG, "Conversion attribute: " + attrName + " = " + conversionData.get(attrName));
                }
                // requireNonNull throws NullPointerException when the conversion data has no
                // af_status entry.
                String conversion_data = Objects.requireNonNull(conversionData.get("af_status")).toString();
                // result of the Organic check is not used
                conversion_data.equals("Organic");
            }};
        // Registered once here, this listener receives the outcomes of the
        // validateAndLogInAppPurchase calls made in trackOrderRevenue.
        AppsFlyerLib.getInstance().registerValidatorListener(this.mainActivity, new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
                Log.d(TAG, "Purchase validated successfully");
            }
            @Override
            public void onValidateInAppFailure(String error) {
                Log.d(TAG, "onValidateInAppFailure called: " + error);
            }
        });
        // init hands over the conversion listener. start then sends the launch, whose outcome
        // arrives at the request listener below.
        AppsFlyerLib.getInstance().init(CustomUtils.FlyerLibDevKey, listener,this.mainActivity);
        AppsFlyerLib.getInstance().start(appActivity, CustomUtils.FlyerLibDevKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "Launch sent successfully, got 200 response code from server");
            }

            @Override
            public void onError(int i, @NonNull String s) {
                Log.e(TAG, "Launch failed to be sent:\n" +
                        "Error code: " + i + "\n"
                        + "Error description: " + s);
            }
        });
    }

    public void trackAdRevenue(MaxAd ad) {
    }

    /**
     * Takes base64 of JSON such as {"eventName":"lvl","eventKeys":["score"],"eventValues":[120]},
     * which logs event lvl with {score: 120}. Values keep their JSON type here, but keys must be
     * strings. Missing arrays or a values array shorter than the keys throw JSONException, which
     * is logged, and the event is not sent.
     */
    public void trackEvent(String eventStr){

        try {
            String decoded = mainActivity.base64Decode(eventStr);
            Log.d(TAG, "Event sent : " + decoded);
            JSONObject jsonObject = new JSONObject(decoded);
            String eventName = (String)jsonObject.get("eventName");
            JSONArray eventKeys = jsonObject.getJSONArray("eventKeys");
            JSONArray eventValues = jsonObject.getJSONArray("eventValues");

            // A duplicate key keeps the value from its last occurrence.
            Map<String, Object> eventValue = new HashMap<String, Object>();
            if(eventKeys !=null) {
                for (int i = 0; i < eventKeys.length(); i++) {
                    eventValue.put((String)eventKeys.get(i), eventValues.get(i));
                }
            }
            // The callback captures decoded, so the log on success shows the same payload that was
            // sent.
            AppsFlyerLib.getInstance().logEvent(this.mainActivity, eventName, eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "Event sent successfully: " + decoded);
                }

                @Override
                public void onError(int i, @NonNull String s) {
                    Log.e(TAG, "Event failed to be sent:\n" +
                            "Error code: " + i + "\n"
                            + "Error description: " + s);
                }
            });
        } catch (final JSONException e) {
            Log.e(TAG, "trackEvent Faild: " + e.toString());
        }
    }

    public void trackOrderRevenue(String orderRevenue){
        // 测试或预览环境不进行上报
        if(BuildDefine.CUR_ENV == CustomUtils.ENV_Pre ||
                CustomUtils.SDK_NAME == "preview"||
                CustomUtils.SDK_NAME == "develop"){
            Log.d(TAG, "测试环境不上传支付======");
        }else{
            try {
                // Decoding happens inside the production branch, so the test-build log above never
                // shows the payload.
                String decoded = mainActivity.base64Decode(orderRevenue);
                Log.e(TAG, "验证支付" + decoded);
                JSONObject jsonObject = new JSONObject(decoded);
                String orderId = (String)jsonObject.get("orderId");
                String productId = (String)jsonObject.get("productId");
                String signature = (String)jsonObject.get("signature");
                String originalJson = (String)jsonObject.get("originalJson");
                Map<String, String> map = new HashMap<String, String>();
                // order_id is the only extra parameter sent with the validation.
                map.put("order_id", orderId);
                String publicKey = CustomUtils.GP_PUBLIC_KEY;

                // The price is the product's priceMicros turned into a decimal string, so 1990000
                // becomes "1990000". The currency comes from the same productId lookup.
                String price = ""+GooglePlayManager.getInstace().pay.priceMicros(productId);
                AppsFlyerLib.getInstance().validateAndLogInAppPurchase(mainActivity,
                        publicKey,
                        signature,
                        originalJson,
                        price, GooglePlayManager.getInstace().pay.currencyCode(productId), map);

            } catch (JSONException e) {
                Log.e(TAG, "trackOrderRevenue Faild: " + e.toString());
            }
        }
    }
}
