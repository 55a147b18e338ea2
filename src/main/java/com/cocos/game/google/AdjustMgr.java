/*
 * Connects the Adjust attribution SDK to the game activity and forwards game events to it. init
 * must run first. It stores the activity and builds a config whose environment and log level
 * follow BuildDefine.CUR_ENV. It then attaches callbacks that only log, starts the SDK, and on API
 * 29 and later registers lifecycle callbacks that pause and resume it. trackEvents and
 * trackOrderRevenue both take base64-wrapped JSON from the game side and decode it through the
 * stored activity. Purchase revenue is looked up by product id through GooglePlayManager's pay
 * object.
 */
package com.cocos.game.google;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.cocos.game.AppActivity;
import com.cocos.game.BuildDefine;
import com.cocos.game.CustomUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdjustMgr {

    /**
     * Static so that the nested static lifecycle class can log under the same tag.
     */
    private static String TAG = "AdJustSdk";
    /**
     * Set by init. trackEvents and trackOrderRevenue dereference it for base64 decoding, so both
     * need init to have run.
     */
    private AppActivity mainActive = null;
    
    public void init(AppActivity appActivity){
        this.mainActive = appActivity;
        Log.d(TAG, "init adjust sdk!");
        // Any CUR_ENV other than ENV_Pro, including pre-release builds, reports to the sandbox
        // environment.
        String environment = "sandbox";
        if(BuildDefine.CUR_ENV == CustomUtils.ENV_Pro)
            environment = "production";
        AdjustConfig config = new AdjustConfig(appActivity, CustomUtils.AdjustDevKey, environment);

        // Non-production builds get full SDK logging, and production suppresses it.
        if(BuildDefine.CUR_ENV != CustomUtils.ENV_Pro)
            config.setLogLevel(LogLevel.VERBOSE);
        else
            config.setLogLevel(LogLevel.SUPRESS);

        // None of the five listeners below sends anything back to the game; each only writes the
        // response to the log.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // Called when the attribution information gets changed
                Log.d(TAG, "onAttributionChanged " + attribution.toString());
            }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                // Called when an event is successfully tracked
                Log.d(TAG, "onFinishedEventTrackingSucceeded" + eventSuccessResponseData.toString());
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                // Called when an event has not been successfully tracked.
                Log.d(TAG, "onFinishedEventTrackingFailed" + eventFailureResponseData.toString());
            }
        });
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                // Called when a session has been successfully tracked.
                Log.d(TAG, "onFinishedSessionTrackingSucceeded" + sessionSuccessResponseData.toString());
            }
        });
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                // Called when a session is not successfully tracked.
                Log.d(TAG, "onFinishedSessionTrackingFailed" + sessionFailureResponseData.toString());
            }
        });
        // onCreate consumes the config, so every setter above has to run before this call.
        Adjust.onCreate(config);
        // Activity.registerActivityLifecycleCallbacks exists only from API 29. On older devices
        // this class therefore makes no Adjust.onResume or onPause calls.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q){
            appActivity.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }
    }

    /**
     * Passes an already-built revenue object straight to the SDK, with no decoding and no
     * environment check, unlike the order path below.
     */
    public void trackAdRevenue(AdjustAdRevenue adRevenue){
        Adjust.trackAdRevenue(adRevenue);
    }
    public void trackEvents(String evtStr){
        try {
            evtStr = mainActive.base64Decode(evtStr);
            JSONObject jsonObject = new JSONObject(evtStr);
            // A missing eventName, or malformed JSON after decoding, throws JSONException. The
            // catch below logs it and nothing is tracked.
            String eventName = (String)jsonObject.get("eventName");
            AdjustEvent adjustEvent = new AdjustEvent(eventName);

            // Both arrays are required, because getJSONArray throws when a key is absent. That
            // exception is caught and the event is dropped.
            JSONArray eventKeys = jsonObject.getJSONArray("eventKeys");
            JSONArray eventValues = jsonObject.getJSONArray("eventValues");
            if(eventKeys !=null) {
                for (int i = 0; i < eventKeys.length(); i++) {
                    // Keys and values pair by index and must be JSON strings for the casts. For
                    // example, eventKeys ["lv"] with eventValues ["3"] adds callback parameter
                    // lv=3. A values array shorter than the keys makes get(i) throw, which drops
                    // the whole event.
                    adjustEvent.addCallbackParameter((String)eventKeys.get(i), (String) eventValues.get(i));
                }
            }

            Log.d(TAG, "普通事件上报: " + evtStr);
            Adjust.trackEvent(adjustEvent);
        } catch (JSONException e) {
            Log.e(TAG, "自定义上报失败1" + e.toString());
        }
    }


    // 支付上报
    public void trackOrderRevenue(String orderRevenue){
        // Decoding happens before the environment check, so the test-build log below shows the
        // readable payload.
        orderRevenue = mainActive.base64Decode(orderRevenue);
        // 测试或预览环境不进行上报
        if(BuildDefine.CUR_ENV == CustomUtils.ENV_Pre ||
                CustomUtils.SDK_NAME == "preview"||
                CustomUtils.SDK_NAME == "develop"){
            Log.d(TAG, "测试环境不上传支付======" + orderRevenue);
        }else{
            try {
                JSONObject reveJsonObj = new JSONObject(orderRevenue);
                String eventName = (String)reveJsonObj.get("eventName");
                // The payload needs eventName, an integer price, orderId and productId. A missing
                // key throws JSONException and the report is skipped.
                int price = (Integer)reveJsonObj.get("price");
                String orderId = (String)reveJsonObj.get("orderId");
                String productId = (String)reveJsonObj.get("productId");
                // 获取商品信息
                String info = GooglePlayManager.getInstace().pay.googleShopStore(productId);
                info = mainActive.base64Decode(info);
                JSONObject shopStoreInfo = new JSONObject(info);
                AdjustEvent adjustEvent = new AdjustEvent(eventName);
                // The amount is priceMicros for the product and the currency is its currency code.
                // Both are looked up by productId in the pay object.
                adjustEvent.setRevenue(GooglePlayManager.getInstace().pay.priceMicros(productId), GooglePlayManager.getInstace().pay.currencyCode(productId));
                adjustEvent.setOrderId(orderId);
                Log.d(TAG, "收入上报: currency = " + adjustEvent.currency +", price = " + adjustEvent.revenue);
                Adjust.trackEvent(adjustEvent);
            } catch (JSONException e) {
                Log.e(TAG, "自定义上报失败2" + e.toString());
            }
        }
    }

    /**
     * Forwards the registered activity's pause and resume to Adjust.onPause and Adjust.onResume,
     * so the SDK knows when the game is in the foreground. The other callbacks only log.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
            Log.d(TAG, "onActivityCreated");
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            Log.d(TAG, "onActivityDestroyed");
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            Log.d(TAG, "onActivityPaused");
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            Log.d(TAG, "onActivityResumed");
            Adjust.onResume();
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
            Log.d(TAG, "onActivitySaveInstanceState");
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            Log.d(TAG, "onActivityStarted");
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            Log.d(TAG, "onActivityStopped");
        }
    }
}
