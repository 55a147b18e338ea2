/*
 * Manages one AppLovin MAX rewarded ad and reports its lifecycle to the game scripts. init starts
 * the SDK, and the SDK's completion callback creates the ad, attaches the listeners and starts the
 * first load. After that the ad reloads itself after each hide or display failure, and after each
 * load failure with a growing delay. showRewardVideoAd records the scene name that later reports
 * carry, then either shows a ready ad or reports a not-ready close at once. Reports are JSON
 * objects, base64-encoded by the activity and passed to evalToJs inside JavaScript call strings.
 */
package com.cocos.game.google.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.cocos.game.AppActivity;
import com.cocos.game.CusNative;
import com.cocos.game.CustomUtils;
import com.cocos.game.google.GooglePlayManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public class LovinRewardVieos {

    private static String TAG = "AppLovinSdk";
    private MaxRewardedAd rewardedAd;
    private AppActivity mainActivity;
    /**
     * Set when the user earns the reward and cleared when the next ad loads; onAdHidden reads it
     * to decide whether to send the success close.
     */
    private Boolean isRewardFlag=false;
    /**
     * Replaced on each showRewardVideoAd call and included in every report about the ad that
     * follows.
     */
    private String sceneName = "";
    // Failed loads in a row, for the growing delay before the next load.
    private int retryAttempt = 0;
    /**
     * Sends, for example, {"scene":"shop","ad_start":true} base64-encoded to
     * sdk_Ad_onRewardAdProcess. The following three methods differ only in the JSON key, and a
     * JSONException skips the report silently.
     */
    private void _evalRewardProcess_start(Boolean process)
    {
        try {
            JSONObject product = new JSONObject();
            product.put("scene",sceneName);
            product.put("ad_start",process);

            String pdata = mainActivity.base64Encode(product.toString());
            String command = String.format("sdk_Ad_onRewardAdProcess(\"%s\")", pdata);
            mainActivity.evalToJs(command);
        } catch (JSONException e) {}
    }
    private void _evalRewardProcess_complete(Boolean process)
    {
        try {
            JSONObject product = new JSONObject();
            product.put("scene",sceneName);
            product.put("ad_complete",process);

            String pdata = mainActivity.base64Encode(product.toString());
            String command = String.format("sdk_Ad_onRewardAdProcess(\"%s\")", pdata);
            mainActivity.evalToJs(command);
        } catch (JSONException e) {}
    }
    private void _evalRewardProcess_ready(Boolean process)
    {
        try {
            JSONObject product = new JSONObject();
            product.put("scene",sceneName);
            product.put("is_ready",process);

            String pdata = mainActivity.base64Encode(product.toString());
            String command = String.format("sdk_Ad_onRewardAdProcess(\"%s\")", pdata);
            mainActivity.evalToJs(command);
        } catch (JSONException e) {}
    }

    private void _evalRewardProcess_click(Boolean process)
    {
        try {
            JSONObject product = new JSONObject();
            product.put("scene",sceneName);
            product.put("ad_click",process);

            String pdata = mainActivity.base64Encode(product.toString());
            String command = String.format("sdk_Ad_onRewardAdProcess(\"%s\")", pdata);
            mainActivity.evalToJs(command);
        } catch (JSONException e) {}
    }

    /**
     * Sends only the not-ready code with no scene payload, the same message showRewardVideoAd
     * sends when no ad is ready.
     */
    private void _evalAdClosedFaildTips()
    {
        String command = String.format("sdk_onRewardAdClosed(\"%d\")", CustomUtils.AD_PLAYRS_NOTREADY);
        mainActivity.evalToJs(command);
    }

    private void _createRewardAd()
    {
        // The ad object and its listeners are created only once, even if this method runs again.
        if (rewardedAd == null)
        {
            rewardedAd = MaxRewardedAd.getInstance(CustomUtils.GP_VIDEO_IDS[0], mainActivity);
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad)
                {
                    Log.e(TAG, "onAdLoaded: " + ad.getRevenue() +"Network = "+ ad.getNetworkName());
                    // A freshly loaded ad starts with no reward earned and resets the backoff
                    // counter.
                    isRewardFlag=false;
                    retryAttempt = 0;
                }

                @Override
                public void onRewardedVideoStarted(MaxAd ad)
                {
                    Log.e(TAG, "onRewardedVideoStarted: " + ad.getRevenue());
                    _evalRewardProcess_start(true);
                    // 开始播放状态
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError maxError)
                {
                    Log.e(TAG, "onAdLoadFailed： " + adUnitId + "error"+maxError.toString());
                    // 加载失败: load again after 2, 4, ... up to 64 seconds
                    retryAttempt++;
                    // The exponent is capped at 6: attempt 1 waits 2 s, attempt 3 waits 8 s, and
                    // attempt 6 or later waits 64 s until a load succeeds.
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                    // The reload is posted to the main looper after the delay.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> rewardedAd.loadAd(), delayMillis);
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd maxAd)
                {
                    Log.e(TAG, "onRewardedVideoCompleted: " + maxAd.getRevenue());
                    //观看视屏结束
                    _evalRewardProcess_complete(true);
                }

                @Override
                public void onAdDisplayed(MaxAd ad)
                {
                    Log.e(TAG, "onAdDisplayed" + CustomUtils.GP_VIDEO_IDS[0] + ",ready=" + rewardedAd.isReady());
                    // 显示广告用户观看广告
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError maxError)
                {
                    Log.e(TAG, "onAdDisplayFailed");
                    // Scripts get the not-ready close, and the next show needs a new ad.
                    _evalAdClosedFaildTips();
                    rewardedAd.loadAd();
                }

                @Override
                public void onAdHidden(MaxAd ad)
                {
                    Log.e(TAG, "onAdHidden");
                    // Only a view that earned a reward sends the success code with CusNative's
                    // closed-ad parameters; a view closed early sends no close report from here.
                    // The flag stays set until the next ad loads.
                    if (isRewardFlag)
                    {
                        final String adId = ad.getAdUnitId();
                        final double dprice = ad.getRevenue();
                        final String networkName = ad.getNetworkName();

                        String command = String.format("sdk_onRewardAdClosed(\"%d\",\"%s\")", CustomUtils.AD_PLAYRS_SUCCESS,
                                CusNative.generatorRewardVideoClosedParam2(adId, "", dprice, networkName, sceneName));
                        mainActivity.evalToJs(command);
                    }
                    // Loads the next ad after every hide, so a later show can find one ready.
                    rewardedAd.loadAd();
                }

                @Override
                public void onAdClicked(MaxAd ad)
                {
                    Log.e(TAG, "onAdClicked: " + ad.getRevenue());
                    _evalRewardProcess_click(true);
                }

                @Override
                public void onUserRewarded(MaxAd maxAd, MaxReward maxReward)
                {
                    // 用户观看广告给与奖励
                    isRewardFlag=true;
                    Log.e(TAG, "onUserRewarded: " + maxAd.getRevenue());
                }
            });

            rewardedAd.setRevenueListener(maxAd -> {
                Log.e(TAG, "onAdRevenuePaid" + maxAd.toString());
                // Revenue goes to fireAnalytics through the singleton; _initSDK creates
                // fireAnalytics before this ad helper.
                GooglePlayManager.getInstace().fireAnalytics.onAdvenuePaidTaichi(maxAd);

            });
            rewardedAd.loadAd();
            Log.e(TAG, "拉取广告");
        }

    }

    public void init(AppActivity mainActivity)
    {
        this.mainActivity = mainActivity;
        Log.e(TAG, "init lovin sdk!!!");
        // Ad creation waits for the SDK's completion callback, so isRewardAdLoad returns 0 and
        // shows report not-ready until then.
        AppLovinSdk.getInstance(mainActivity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(mainActivity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.e(TAG, "init lovin sdk complete!!!");
                _createRewardAd();
            }
        });

    }

    //0是未加载完成，1是加载完成
    public int isRewardAdLoad(int adType)
    {
        // Returns 1 only when the ad exists and the SDK reports it ready.
        if (rewardedAd != null && rewardedAd.isReady()) {
            return 1;
        }
        return 0;
    }

    public void showRewardVideoAd(String sceneName)
    {
        // The scene is stored before checking readiness, so it also replaces the scene for reports
        // from an ad already in progress.
        this.sceneName = sceneName;
        Log.e(TAG,"isready:"+(rewardedAd != null && rewardedAd.isReady()));
        if (rewardedAd!= null && rewardedAd.isReady()) {
            Log.e(TAG, "showRewardVideoAd: " + sceneName);
            rewardedAd.showAd();
        }
        else {
            // This path does not start a load itself; it only tells scripts at once that no ad was
            // shown.
            String command = String.format("sdk_onRewardAdClosed(\"%d\")", CustomUtils.AD_PLAYRS_NOTREADY);
            mainActivity.evalToJs(command);
        }
    }
}
