// Small working replacement for the AppsFlyer SDK, which does not run here: it logs what it is
// given, answers an organic install, and checks a purchase's Play signature (SHA1withRSA over the
// original JSON) with the game's Base64 public key. Answers come on the main looper.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debug;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean debug) {
        this.debug = debug;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        if (debug) Log.d(TAG, "init " + devKey);
        return this;
    }

    /**
     * Every start succeeds without sending a request, and it reports the same first-launch data
     * each time, so is_first_launch stays true on later launches, unlike the real SDK.
     */
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Organic");
        conversion.put("is_first_launch", true);
        main.post(() -> {
            listener.onSuccess();
            if (conversionListener != null) conversionListener.onConversionDataSuccess(conversion);
        });
    }

    /**
     * This always succeeds; the event is only written to the log and never sent.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        Log.i(TAG, "logEvent " + eventName + " " + new JSONObject(eventValues));
        main.post(listener::onSuccess);
    }

    /**
     * The check runs locally on the calling thread; the real SDK validates a purchase through its
     * servers.
     */
    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                            String price, String currency, Map<String, String> additionalParameters) {
        boolean valid;
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            valid = verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            Log.w(TAG, "validateAndLogInAppPurchase: " + e);
            valid = false;
        }
        Log.i(TAG, "purchase " + price + " " + currency + " " + additionalParameters + (valid ? " valid" : " invalid"));
        boolean result = valid;
        main.post(() -> {
            if (result) validatorListener.onValidateInApp();
            else validatorListener.onValidateInAppFailure("Invalid purchase signature");
        });
    }
}
