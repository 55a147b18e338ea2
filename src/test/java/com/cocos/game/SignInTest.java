/*
 * Checks sign-in through Play Games (type 1) and Facebook (type 2): the script gets either a
 * Base64 player record or the FAILED call. Each test resets the static flags on GamesSignInClient,
 * Player and GraphRequest, starts a new run, and calls initSDK before signing in.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.facebook.GraphRequest;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.Player;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class SignInTest extends ScriptTest {
    private static final String FAILED = "sdk_Login_onSignFaild(\"1\")";

    @Before
    public void freshDevice() throws Exception {
        GamesSignInClient.authenticated = false;
        Player.hasIcon = true;
        GraphRequest.offline = false;
        AppHost.start();
        AppHost.call("initSDK");
    }

    /**
     * Checks the call's name, then decodes its first quoted argument into the player's fields.
     */
    private static void assertPlayer(String answer, String id, String name, String avatar, int type) throws Exception {
        assertEquals("sdk_Login_onSignSuccess", answer.substring(0, answer.indexOf('(')));
        JSONObject player = payload(answer, 0);
        assertEquals(id, player.getString("id"));
        assertEquals(name, player.getString("name"));
        assertEquals(avatar, player.getString("avatar"));
        assertEquals(type, player.getInt("type"));
    }

    @Test
    public void playGamesSignInReportsThePlayerAndTheNextRunSeesIt() throws Exception {
        AppHost.call("signIn 1");
        String icon = "content://com.google.android.gms.games.background/images/player_icon";
        assertPlayer(answers().get(0), "g01234567890", "Play Player", icon, 1);
        // A new run's initSDK reports the signed-in player again without another signIn.
        AppHost.start();
        AppHost.call("initSDK");
        assertEquals(2, answers().size());
        assertPlayer(answers().get(1), "g01234567890", "Play Player", icon, 1);
    }

    @Test
    public void playGamesPlayerWithoutProfileImageIsReportedWithNoAvatar() throws Exception {
        Player.hasIcon = false;
        AppHost.call("signIn 1");
        assertPlayer(answers().get(0), "g01234567890", "Play Player", "", 1);
    }

    @Test
    public void failedOrCancelledPlayGamesSignInAnswersOnce() throws Exception {
        // A failure and a cancel each answer FAILED exactly once, so the two attempts give two
        // answers.
        GamesSignInClient.nextSignIn = GamesSignInClient.FAIL;
        AppHost.call("signIn 1");
        assertEquals(List.of(FAILED), answers());
        GamesSignInClient.nextSignIn = GamesSignInClient.CANCEL;
        AppHost.call("signIn 1");
        assertEquals(List.of(FAILED, FAILED), answers());
    }

    @Test
    public void facebookLoginAnswersThroughTheActivityResult() throws Exception {
        AppHost.call("signIn 2");
        // Facebook's login is a separate screen, so nothing is answered until that screen is
        // finished.
        assertEquals(List.of(), answers());
        AppHost.comeBack(Activity.RESULT_OK);
        assertPlayer(answers().get(0), "100000000000001", "Facebook Player", "", 2);
    }

    @Test
    public void facebookLoginWithoutNetworkAnswersFailureAndInitSdkReportsThePlayerLater() throws Exception {
        GraphRequest.offline = true;
        AppHost.call("signIn 2");
        // Offline, the profile request after login fails and the script gets FAILED; once back
        // online, initSDK reports the same player.
        AppHost.comeBack(Activity.RESULT_OK);
        assertEquals(List.of(FAILED), answers());
        GraphRequest.offline = false;
        AppHost.call("initSDK");
        assertPlayer(answers().get(1), "100000000000001", "Facebook Player", "", 2);
    }

    @Test
    public void cancelledFacebookLoginAnswersFailure() throws Exception {
        AppHost.call("signIn 2");
        // Cancelling the login screen answers FAILED.
        AppHost.comeBack(Activity.RESULT_CANCELED);
        assertEquals(List.of(FAILED), answers());
    }
}
