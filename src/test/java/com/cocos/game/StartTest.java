/*
 * Calls AppHost.start() once and then, right after it returns, checks that each service came up:
 * the billing client is ready, isRewardAdLoad(0) gives 1, two log tags hold their success lines,
 * Adjust is enabled, and fireAnalytics and fb_mgr are set.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.cocos.game.google.GooglePlayManager;

import org.junit.Test;

public class StartTest extends ScriptTest {
    @Test
    public void startCreatesAndStartsEveryWrapper() throws Exception {
        AppHost.start();
        GooglePlayManager manager = GooglePlayManager.getInstace();
        assertTrue(manager.pay.mBillingClient.isReady());
        assertEquals(1, GooglePlayManager.isRewardAdLoad(0));
        assertTrue(logs("FlyerLibMgr").contains("Launch sent successfully, got 200 response code from server"));
        assertTrue(Adjust.isEnabled());
        assertTrue(logs("GoogleLogin").contains("startSignIntent result 完成"));
        assertTrue(manager.fireAnalytics != null && manager.fb_mgr != null);
    }
}
