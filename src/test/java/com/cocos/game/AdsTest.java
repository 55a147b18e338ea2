/*
 * Drives the rewarded-video calls through AppHost, as the scripts would, and checks the answers
 * the engine bridge logged, the loaded count from isRewardAdLoad and the stored revenue total.
 * MaxRewardedAd is steered by its static fields: unfilledLoads is set before the app starts, and
 * failNextShow is set before the show it should affect.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.applovin.mediation.ads.MaxRewardedAd;

import com.cocos.game.google.GooglePlayManager;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.List;

public class AdsTest extends ScriptTest {
    @Test
    public void rewardedVideoWatchedToTheEndAnswersProgressAndClose() throws Exception {
        AppHost.start();
        assertEquals(1, AppHost.call("isRewardAdLoad 0"));
        AppHost.call("showRewardedVideo shop");
        List<String> answers = answers();
        // One full watch gives three answers in order: start, complete, then the close with its
        // result code and a Base64 JSON second argument.
        assertEquals(3, answers.size());
        assertTrue(payload(answers.get(0), 0).getBoolean("ad_start"));
        assertTrue(payload(answers.get(1), 0).getBoolean("ad_complete"));
        assertTrue(answers.get(2).startsWith("sdk_onRewardAdClosed(\"" + CustomUtils.AD_PLAYRS_SUCCESS + "\","));
        // Index 1 reads the second quoted argument, because splitting
        // sdk_onRewardAdClosed("1","X") on quotes puts X at position 3.
        JSONObject closed = payload(answers.get(2), 1);
        assertEquals(CustomUtils.GP_VIDEO_IDS[0], closed.getString("ad_unit"));
        assertEquals("shop", closed.getString("scene"));
        assertEquals("AppLovin", closed.getString("network"));
        assertEquals(0.006, closed.getDouble("revenue"), 1e-9);
        // Another ad is loaded after the close, so the count is back to 1.
        assertEquals(1, AppHost.call("isRewardAdLoad 0"));
    }

    @Test
    public void showWithNoAdReadyAnswersNotReady() throws Exception {
        AppHost.start();
        // These are called directly rather than through AppHost.call, so the main looper does not
        // run between the two shows; the first answer logged is then NOTREADY, and no ad is left
        // loaded.
        GooglePlayManager.showRewardedVideo("shop");
        GooglePlayManager.showRewardedVideo("bonus");
        assertEquals(0, GooglePlayManager.isRewardAdLoad(0));
        assertEquals("sdk_onRewardAdClosed(\"" + CustomUtils.AD_PLAYRS_NOTREADY + "\")", answers().get(0));
    }

    @Test
    public void failedLoadIsLoadedAgainLater() throws Exception {
        MaxRewardedAd.unfilledLoads = 2;
        AppHost.start();
        assertEquals(0, AppHost.call("isRewardAdLoad 0"));
        // Advancing the looper's clock by a minute lets the later loads run after the two unfilled
        // ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, AppHost.call("isRewardAdLoad 0"));
    }

    @Test
    public void adThatFailsToDisplayAnswersNotReadyAndLoadsAnother() throws Exception {
        AppHost.start();
        MaxRewardedAd.failNextShow = true;
        AppHost.call("showRewardedVideo shop");
        assertEquals(List.of("sdk_onRewardAdClosed(\"" + CustomUtils.AD_PLAYRS_NOTREADY + "\")"), answers());
        assertEquals(1, AppHost.call("isRewardAdLoad 0"));
    }

    @Test
    public void adRevenueAddsUpUntilOneCentIsReported() throws Exception {
        SharedPreferences total = AppHost.start().getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
        AppHost.call("showRewardedVideo shop");
        // 0.006 is below one cent, so it is kept in the preference and no Total_Ads_Revenue_001
        // event is sent.
        assertEquals(0.006, total.getFloat("TaichiTroasCache", 0), 1e-6);
        assertFalse(logs("FirebaseAnalytics").toString().contains("Total_Ads_Revenue_001"));
        AppHost.call("showRewardedVideo shop");
        // 0.006 + 0.006 = 0.012 reaches one cent, so the total is sent and the stored total is
        // reset to 0.
        assertEquals(0, total.getFloat("TaichiTroasCache", -1), 0);
        assertTrue(awaitLog("FirebaseAnalytics", "logEvent Total_Ads_Revenue_001").contains("value=0.012"));
        assertEquals(4, logs("FirebaseAnalytics").stream().filter(m -> m.contains("ad_unit_name=")).count());
    }
}
