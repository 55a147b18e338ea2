/*
 * Checks that analytics calls reach the Adjust, AppsFlyer and Firebase SDKs with the right names
 * and values, reading each SDK's own log tag. Each test starts the app in a Pre build after
 * querying gems_60, and the build is set back to Pro afterwards. Because the SDKs log from their
 * own threads, awaitLog polls for a line instead of reading the log once.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AnalyticsTest extends ScriptTest {
    /**
     * A purchase record in the form the scripts send it; its signature is not one the game's key
     * accepts, so AppsFlyer's validation reports it as invalid.
     */
    private static final String ORDER = "{\"eventName\":\"rev456\",\"price\":99,\"orderId\":\"order-1\",\"productId\":\"gems_60\","
            + "\"signature\":\"c2lnbmF0dXJl\",\"originalJson\":\"{}\"}";

    // Adjust is started once a JVM; a Pre build starts it in the sandbox with its verbose log.
    @Before
    public void preBuild() throws Exception {
        BuildDefine.CUR_ENV = CustomUtils.ENV_Pre;
        AppHost.start();
        AppHost.call("querySkuDetailsAsync " + base64("gems_60"));
    }

    @After
    public void releaseBuild() {
        // CUR_ENV is a static shared by every test in the JVM, so it is reset even when a test
        // fails and later classes see the released build.
        BuildDefine.CUR_ENV = CustomUtils.ENV_Pro;
    }

    @Test
    public void adjustEventReachesAdjustWithItsCallbackParameters() throws Exception {
        AppHost.call("adjustEvents " + base64("{\"eventName\":\"abc123\",\"eventKeys\":[\"level\"],\"eventValues\":[\"3\"]}"));
        assertTrue(awaitLog("Adjust", "Path:      /event").contains("callback_params  {\"level\":\"3\"}"));
    }

    @Test
    public void orderRevenueReportsTheStorePriceWithTheOrder() throws Exception {
        // Switched after start: the revenue calls read the environment at call time, so these
        // reports are not skipped.
        BuildDefine.CUR_ENV = CustomUtils.ENV_Pro;
        AppHost.call("adjustOrderRevenue " + base64(ORDER));
        awaitLog("Adjust", "(event(0.99000 USD, 'rev456'))");
        awaitLog("Adjust", "Added order ID 'order-1'");
        AppHost.call("trackOrderRevenue " + base64(ORDER));
        assertTrue(logs("AppsFlyer").contains("purchase 0.99 USD {order_id=order-1} invalid"));
        assertTrue(logs("FlyerLibMgr").contains("onValidateInAppFailure called: Invalid purchase signature"));
    }

    @Test
    public void revenueReportsAreSkippedInThePreBuild() throws Exception {
        AppHost.call("adjustOrderRevenue " + base64(ORDER));
        AppHost.call("trackOrderRevenue " + base64(ORDER));
        assertTrue(logs("AdJustSdk").contains("测试环境不上传支付======" + ORDER));
        assertTrue(logs("FlyerLibMgr").contains("测试环境不上传支付======"));
        assertEquals(0, logs("AppsFlyer").stream().filter(m -> m.startsWith("purchase")).count());
        // An absent line cannot be awaited, so the test gives Adjust's threads half a second
        // before checking that rev456 never reached it.
        Thread.sleep(500);
        assertFalse(logs("Adjust").toString().contains("rev456"));
    }

    @Test
    public void flyerEventsKeepTheirValueTypes() throws Exception {
        AppHost.call("flyerTrackEvents " + base64("{\"eventName\":\"af_level\",\"eventKeys\":[\"level\",\"stage\"],\"eventValues\":[3,\"forest\"]}"));
        String logged = logs("AppsFlyer").get(logs("AppsFlyer").size() - 1);
        // The logged values follow the event name as JSON; 3 must stay an Integer and forest a
        // String.
        JSONObject values = new JSONObject(logged.substring("logEvent af_level ".length()));
        assertEquals(3, values.get("level"));
        assertEquals("forest", values.get("stage"));
    }

    @Test
    public void firebaseEventsMergeDefaultsUserAndTypedValues() throws Exception {
        AppHost.call("firebaseDefaultEventParameters " + base64("{\"channel\":\"google\",\"build\":42,\"beta\":true}"));
        AppHost.call("firebaseSetUserID player-42");
        AppHost.call("firebaseSetUserProperty " + base64("{\"vip\":3,\"country\":\"US\"}"));
        AppHost.call("firebaseTrackEvents " + base64("{\"eventName\":\"level_up\",\"eventKeys\":[\"level\",\"coins\",\"ratio\"],\"eventValues\":[3,\"100\",0.5]}"));
        // An event that has keys but no eventValues is not logged at all.
        AppHost.call("firebaseTrackEvents " + base64("{\"eventName\":\"no_values\",\"eventKeys\":[\"level\"]}"));
        // The default parameters and the typed event values share one map, with the user ID and
        // user properties after it; the expected line holds no beta key.
        assertEquals("logEvent level_up {build=42, channel=google, coins=100, level=3, ratio=0.5} user player-42 {country=US, vip=3}",
                awaitLog("FirebaseAnalytics", "level_up"));
        assertFalse(logs("FirebaseAnalytics").toString().contains("no_values"));
    }
}
