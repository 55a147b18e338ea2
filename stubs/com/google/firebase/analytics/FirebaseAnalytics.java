// Small working replacement for Firebase Analytics, which needs Google Play services: it keeps the
// user id, user properties and default parameters, and logs each event with its parameters merged
// over the defaults.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private final Map<String, String> userProperties = new TreeMap<>();
    private final Bundle defaults = new Bundle();
    private String userId;

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle event = new Bundle(defaults);
        event.putAll(params);
        Map<String, Object> values = new TreeMap<>();
        for (String key : event.keySet()) values.put(key, event.get(key));
        Log.i(TAG, "logEvent " + name + " " + values + " user " + userId + " " + userProperties);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        // A null value is stored here as null, while Firebase removes the property on null.
        userProperties.put(name, value);
    }

    public void setDefaultEventParameters(Bundle params) {
        // A null bundle throws here and null values are kept, while Firebase clears the defaults
        // or that key.
        defaults.putAll(params);
    }

    public static class Param {
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_SOURCE = "ad_source";
        public static final String AD_FORMAT = "ad_format";
        public static final String AD_UNIT_NAME = "ad_unit_name";
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }

    public static class Event {
        public static final String AD_IMPRESSION = "ad_impression";
    }
}
