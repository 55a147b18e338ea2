/*
 * Forwards game analytics to Firebase Analytics: AppLovin ad revenue, default event parameters,
 * the user ID, user properties and custom events. The activity, preferences and analytics instance
 * used by the other methods are all set in init, so it must be called first. Three methods take a
 * base64 string, decode it through the activity's base64Decode, parse it as JSON and copy
 * supported value types into a Bundle or into user properties. onAdvenuePaidTaichi also keeps a
 * running revenue total in SharedPreferences and logs it as a single event once it reaches the
 * threshold.
 */
package com.cocos.game.google.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.cocos.game.AppActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseManager {
    static String TAG = "FirebaseManager";
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppActivity mainActive = null;
    private SharedPreferences taichiPref;
    private SharedPreferences.Editor taichiSharedPreferencesEditor;

    /**
     * Used both as the preferences file name and as the key of the stored float total inside that
     * file.
     */
    static String TAI_CHI_CACHE="TaichiTroasCache";

    /**
     * One editor is created here and reused by every later commit.
     */
    public void init(AppActivity main) {
        this.mainActive = main;
        taichiPref =
                mainActive.getApplicationContext().getSharedPreferences(TAI_CHI_CACHE, Context.MODE_PRIVATE);
        taichiSharedPreferencesEditor = taichiPref.edit();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(main);
    }

    /*广告*/
    public void onAdRevenuePaid(MaxAd ad) {
        // Logs one ad_impression event with network, format, unit and revenue; the currency is
        // always given as USD.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin");
        params.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
        params.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getFormat().getLabel());
        params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, ad.getAdUnitId());
        params.putDouble(FirebaseAnalytics.Param.VALUE, ad.getRevenue());
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        Log.d(TAG, "广告=" + params.toString());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
    }
    //广告收益累计上报
    public void onAdvenuePaidTaichi(MaxAd ad) {
        double revenue = ad.getRevenue();
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin");
        params.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
        params.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getFormat().getLabel());
        params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, ad.getAdUnitId());
        params.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        // The same bundle is logged under two event names, once under the standard ad impression
        // event and once as Ad_Impression_Revenue.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
        mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", params);


        // Holds the revenue not yet reported, or 0 when nothing is stored; the double sum is
        // narrowed to float before it is compared and saved.
        float adsRevenues =  taichiPref.getFloat(TAI_CHI_CACHE, 0);
        adsRevenues = (float) (adsRevenues+revenue);
        Log.d(TAG, "广告Taichi=" + adsRevenues);
        // Example: a stored 0.006 plus revenue 0.005 gives 0.011, which reaches 0.01, so
        // Total_Ads_Revenue_001 is logged with 0.011 and the total is reset to 0; with revenue
        // 0.003 the sum of 0.009 is saved and carried over to the next impression.
        if (adsRevenues >= 0.01) {
            Bundle parametersRevenue = new Bundle();
            parametersRevenue.putDouble("value", adsRevenues);
            parametersRevenue.putString("currency", "USD");
            mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001", parametersRevenue);
            taichiSharedPreferencesEditor.putFloat(TAI_CHI_CACHE, 0);
            Log.d(TAG, "onAdvenuePaidTaichi Total_Ads_Revenue_001: "+parametersRevenue);
        }else {
            taichiSharedPreferencesEditor.putFloat(TAI_CHI_CACHE, adsRevenues);
        }
        // commit writes synchronously on the calling thread and persists whichever branch's value
        // was put.
        taichiSharedPreferencesEditor.commit();
    }

    /*设置默认属性*/
    public void setDefaultEventParamers(String paramers) {
        try {
            /*解析参数*/
            String decoded = mainActive.base64Decode(paramers);
            Log.d(TAG, "setDefaultEventParamers: "+decoded);
            JSONObject jsonObject = new JSONObject(decoded);
            Bundle params = new Bundle();
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                /*遍历Key和Value*/
                String key = it.next();
                Object value = jsonObject.get(key);
                Log.e(TAG, "setDefaultEventParamers遍历属性: " + key + ", valuetp=" + value.getClass().getName());
                // Only String and Integer values are copied; values of any other runtime type,
                // such as Double or Boolean, are skipped and appear only in the log line above.
                switch (value.getClass().getName()) {
                    case "java.lang.String": {
                        params.putString(key, (String) value);
                        break;
                    }
                    case "java.lang.Integer": {
                        params.putInt(key, (Integer) value);
                        break;
                    }
                }
            }
            // Passes the whole bundle built from this call's JSON as the default event parameters.
            mFirebaseAnalytics.setDefaultEventParameters(params);
        } catch (JSONException e) {
            Log.e(TAG, "自定义上报失败setDefaultEventParamers:" + e.toString());
        }
    }

    /*设置用户ID*/
    public void setUserId(String userId) {
        Log.d(TAG, "上报userId");
        mFirebaseAnalytics.setUserId(userId);
    }

    /*设置用户信息*/
    public void setUserProperty(String paramer) {
        try {
            String decoded = mainActive.base64Decode(paramer);
            Log.d(TAG, "setUserProperty: "+decoded);
            /*解析参数*/
            JSONObject jsonObject = new JSONObject(decoded);
            /*遍历属性*/
            for (Iterator<String> it = jsonObject.keys(); it.hasNext();) {
                /*遍历Key和Value*/
                String key = it.next();
                Object value = jsonObject.get(key);
                /*设置属性值*/
                Log.e(TAG, "遍历属性: "+ key +", valuetp="+value.getClass().getName());
                // Integer values are turned into their decimal string because user properties are
                // set as strings; other types are skipped.
                switch (value.getClass().getName()){
                    case "java.lang.String":{
                        mFirebaseAnalytics.setUserProperty(key,  (String) value);
                        break;
                    }
                    case "java.lang.Integer":{
                        mFirebaseAnalytics.setUserProperty(key,  String.valueOf((int) value));
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "自定义上报失败setUserProperty:" + e.toString());
        }
    }

    //自定义事件
    public void trackEvents(String paramers) {
        try {
            String decoded = mainActive.base64Decode(paramers);
            Log.d(TAG, "trackEvents: "+decoded);
            JSONObject jsonObject = new JSONObject(decoded);
            // A missing eventName key throws JSONException, which is caught below, so no event is
            // logged.
            String eventName=(String) jsonObject.get("eventName");
            Bundle bundle = ansyObjetDataParamters(jsonObject);
            // The bundle is null only when the helper hit a JSONException; in that case the event
            // is dropped.
            if (null != bundle) {
                mFirebaseAnalytics.logEvent(eventName, bundle);
            }
        } catch (JSONException e) {
            Log.e(TAG, "自定义上报失败trackEvents:" + e.toString());
        }
    }


    /*解析参数*/
    private Bundle ansyObjetDataParamters(JSONObject jsonObject){
        Bundle params = new Bundle();
        try {
            /*解析参数*/
            JSONArray dataKey = jsonObject.getJSONArray("eventKeys");
            JSONArray dataValue = jsonObject.getJSONArray("eventValues");

            // The loop runs over the key count, so eventValues needs at least that many entries.
            // Example: eventKeys ["level","score"] with eventValues [3, 1.5] gives putInt for
            // level with 3 and putDouble for score with 1.5.
            for (int index =0;index<dataKey.length();index++){
                Object propertyKey = dataKey.get(index);
                Object propertyValue = dataValue.get(index);
                Log.e(TAG, "ansyObjetDataParamters类型显示: " + propertyValue.getClass().getName() + ", " + propertyValue);
                switch (propertyValue.getClass().getName()) {
                    case "java.lang.String": {
                        params.putString((String) propertyKey, (String) propertyValue);
                        break;
                    }
                    case "java.lang.Integer": {
                        params.putInt((String) propertyKey, (Integer) propertyValue);
                        break;
                    }
                    case "java.lang.Double": {
                        params.putDouble((String) propertyKey, (Double) propertyValue);
                        break;
                    }
                }
            }
            return params;
        }catch (JSONException e) {
            Log.e(TAG, "自定义上报失败ansyObjetDataParamters:" + e.toString());
            // Returning null tells trackEvents not to log the event.
            return null;
        }
    }
}
