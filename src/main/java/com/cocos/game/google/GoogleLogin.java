/*
 * Signs the player into Google Play Games and reports the player to the game. init must be called
 * first: it starts the SDK, creates the sign-in client and begins the silent check that sets
 * isLogin. signIn and initsdk both consult isLogin, and when it is true the current player is
 * fetched and passed to CusNative.generatorPlayerInfo with type 1. A failed, cancelled or
 * unauthenticated interactive sign-in calls sdk_Login_onSignFaild("1") in JavaScript.
 */
package com.cocos.game.google;

import android.content.Intent;
import android.util.Log;

import com.cocos.game.AppActivity;
import com.cocos.game.CusNative;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Task;

/**
 * Play Games sign-in. init runs a silent authentication check, and isLogin records its result and
 * that of a successful sign-in.
 */
public class GoogleLogin {
    private static final String TAG = "GoogleLogin";
    private AppActivity mainActive = null;
    private GamesSignInClient signInClient = null;
    /**
     * Written from asynchronous task callbacks. Until the silent check finishes it reads false, so
     * an early signIn opens the interactive flow.
     */
    private Boolean isLogin = false;

    public void init(AppActivity appActivity){

        Log.d(TAG, "init");
        this.mainActive = appActivity;
        // Initialize the SDK
        PlayGamesSdk.initialize(this.mainActive);
        // Create the client used to sign in.
        signInClient = PlayGames.getGamesSignInClient(this.mainActive);

        this.checkAuthentication();
    }

    /**
     * Does nothing while not signed in, and no failure is reported.
     */
    public void initsdk(){
        Log.d(TAG, "initsdk==" + isLogin);
        if(isLogin) {
            // 已经登录成功,直接取
            getCurrrentPlayer();
        }
    }

    public void signIn(){
        this.__signIn();
    }

    private void __signIn(){
        Log.d(TAG, "signIn: " + isLogin);
        if(isLogin){    // 已经登录
            getCurrrentPlayer();
        }else{
            Task<AuthenticationResult> signInTask = signInClient.signIn();
            // The completion listener fires for every outcome but answers only a finished task;
            // a failed or cancelled task is answered by the failure or cancel listener alone.
            signInTask.addOnCompleteListener(result -> handleSignInResult(result));
            signInTask.addOnFailureListener( e -> onSignInFailure(e));
            signInTask.addOnCanceledListener(() -> onSignInCanceled());
        }
    }

    private void handleSignInResult(Task<AuthenticationResult> task) {
        Log.d(TAG, "signIn result 完成");
        boolean isSuccess = task.isSuccessful();
        // A successful task that is not authenticated takes the else-if branch and reports "1". An
        // unsuccessful task takes neither branch, because the failure or cancel listener reports
        // it, so the game gets a single failure call.
        if(isSuccess && task.getResult().isAuthenticated())
        {   // Login
            isLogin = true;
            getCurrrentPlayer();
        }else if(isSuccess){
            loginFaild("1");
        }
    }

    private void onSignInFailure(Exception e){
        Log.d(TAG, "_signIn failure!!" );
        loginFaild("1");
    }
    private void onSignInCanceled(){
        Log.d(TAG, "_signIn cancel!!" );
        loginFaild("1");
    }

    /**
     * Fetches the player only when GooglePlayManager.isSDKInit is true. When the flag is false, or
     * the task fails, nothing is sent to the game.
     */
    private void getCurrrentPlayer(){
        Task<Player> mTask = null;
        if(PlayGames.getPlayersClient(this.mainActive) != null && GooglePlayManager.isSDKInit) {
            mTask = PlayGames.getPlayersClient(this.mainActive).getCurrentPlayer();
            mTask.addOnCompleteListener((task) -> {
                if (task.isSuccessful()) {
                    Log.d(TAG, "mTask = " + task.getResult().toString());
                    Player player = task.getResult();
                    // 上报玩家信息
                    // A player without a profile image has no icon URI, and is reported with no avatar.
                    String iconUri = player.getIconImageUri() == null ? "" : player.getIconImageUri().toString();
                    CusNative.generatorPlayerInfo(player.getPlayerId(), player.getDisplayName(), iconUri, 1);
                    CusNative.showToast("google login> currentlayer, " + player.getPlayerId());
                }else{
                    // 登录失败
                    Log.d(TAG, "getCurrentPlayer faild, " + task.toString());
                }
            });
        }
    }

    private void checkAuthentication() {

        // Checks the existing authentication state without starting a sign-in.
        Task<AuthenticationResult> signInTask = signInClient.isAuthenticated();
        signInTask.addOnCompleteListener((task -> handleAuthenticationResult(task)));
    }

    /**
     * A failed check sets isLogin to false without calling loginFaild, so the game hears nothing
     * until signIn runs.
     */
    private void handleAuthenticationResult(Task<AuthenticationResult> task) {
        Log.d(TAG, "startSignIntent result 完成");
        boolean isSuccess = task.isSuccessful();
        if(isSuccess && task.getResult().isAuthenticated())
        {
            Log.d(TAG, "success: " + task.getResult().toString());
            isLogin = true;
        }else{
            Log.d(TAG, "faild11: " + task.toString());
            isLogin = false;
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent intent){
    }

    /**
     * Same JavaScript callback as the Facebook path, so retcode "1" becomes
     * sdk_Login_onSignFaild("1").
     */
    private void loginFaild(String retcode){
        String command = String.format("sdk_Login_onSignFaild(\"%s\")", retcode);
        this.mainActive.evalToJs(command);
    }
}
