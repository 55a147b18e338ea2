// Stand-in (AppLovin MAX): a rewarded ad unit. Each load fills one ad; showing it plays it as a
// person watching to the end, and it is not ready again until the next load fills. Events come on
// the main looper. Only a test sets unfilledLoads (that many loads fail, as with no network) or
// failNextShow (the next show fails to display).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    public static int unfilledLoads;
    public static boolean failNextShow;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (unfilledLoads > 0) {
                unfilledLoads--;
                listener.onAdLoadFailed(adUnitId, new MaxError());
                return;
            }
            ad = new MaxAd(adUnitId);
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        MaxAd shown = ad;
        ad = null;
        if (failNextShow) {
            failNextShow = false;
            main.post(() -> listener.onAdDisplayFailed(shown, new MaxError()));
            return;
        }
        main.post(() -> {
            listener.onAdDisplayed(shown);
            listener.onRewardedVideoStarted(shown);
            listener.onRewardedVideoCompleted(shown);
            listener.onUserRewarded(shown, new MaxReward());
            revenueListener.onAdRevenuePaid(shown);
            listener.onAdHidden(shown);
        });
    }
}
