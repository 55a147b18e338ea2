/*
 * Handles Facebook login and photo sharing for the game activity. init stores the activity and
 * creates one CallbackManager, then builds the share dialog and registers the login callback
 * against that manager. Both callbacks are driven by the activity results that onActivityResult
 * forwards to the manager. After a login succeeds, the player's id and name come from the current
 * Profile or, while it is not loaded, from a Graph "me" request, and are passed to
 * CusNative.generatorPlayerInfo with type 2. Errors and cancels call sdk_Login_onSignFaild("1") in
 * JavaScript, and sharing flips the image vertically before sending it to the share dialog or an
 * Instagram feed intent.
 */
package com.cocos.game.google;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cocos.game.AppActivity;
import com.cocos.game.CusNative;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
    private AppActivity mainActive = null;
    /**
     * Created in init and shared by the login callback and the share-dialog callback.
     * onActivityResult skips forwarding while it is still null.
     */
    private CallbackManager callbackManager;
    /**
     * Set only by a successful login. initsdk and _grapRequest both read it.
     */
    private AccessToken accessToken;
    private static String TAG = "FacebookManager";


    private static String PUBLIC_PROFILE = "public_profile";
    private static String PUBLISH_ACTIONS = "publish_actions";
    private static String EMAIL = "email";
    private static String USER_POSTS = "user_posts";
    private static String APP = "app";


    private ShareDialog shareDialog;

    /**
     * Order matters here: callbackManager must exist before createShareDialog and __initSdk
     * register against it.
     */
    public void init(AppActivity appActivity){
        this.mainActive = appActivity;
        // 创建callbackManager
        callbackManager = CallbackManager.Factory.create();
        // 初始化分享
        createShareDialog();
        __initSdk();
    }

    /**
     * Reports the player again only when a login in this process left an unexpired token.
     * Otherwise it does nothing.
     */
    public void initsdk(){
        Log.d(TAG, "initsdk");
        if(accessToken != null && !accessToken.isExpired()){
            getPlayerInfo();
        }
    }

    public void signIn(){
        Log.d(TAG, "signIn");
        __signIn();
    }

    /**
     * Login and share results reach their callbacks only through this forwarding.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // url分享未实现
    public void shareLinkContent(){

    }

    //  type  0:facebook  1:instagram
    public void sharePhotoContent(String photoPath, int type){
        // Process bitmap
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // ARGB_8888 with inScaled false keeps full colour and the file's own pixel size, with no
        // density scaling. decodeFile returns null when the path cannot be decoded, and
        // bmp.getWidth would then throw.
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inScaled = false;
        Bitmap bmp = BitmapFactory.decodeFile(photoPath, opts);
        // 上下翻转位图
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Scale (1, -1) reverses the rows while keeping the same size, so in a 100x50 image the
        // top row becomes the bottom row.
        matrix.setScale(1, -1);
        Bitmap flipBmp = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);
        // A type other than 0 or 1 decodes and flips the image, then shares nothing.
        switch(type){
            case 0:
                _fbBitmapPhotoShare(flipBmp);
                break;
            case 1:
                _insSharePhotoContent(flipBmp);
                break;
        }
    }

    /**
     * Registered once from init, and this one callback handles every later login.
     */
    private void __initSdk() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "FacebookLogin onError: " + " " + error.toString());
                // Errors and cancels both report code "1", so the game cannot tell them apart.
                loginFaild("1");
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // 注册登录响应，成功
                accessToken = loginResult.getAccessToken();
                Log.d(TAG, "FacebookLogin onSuccess: " + accessToken + ","  +loginResult.getAccessToken().getToken());
                // 刷新当前用户资料
                Profile.fetchProfileForCurrentAccessToken();
                if(accessToken != null && !accessToken.isExpired()){
                    if(Profile.getCurrentProfile() == null){                         // 资料尚未获取
                        _grapRequest();
                    }else{
                        // 资料已存在
                        getPlayerInfo();
                    }
                }
            }
            @Override
            public void onCancel() {
                // 取消登陆
                Log.d(TAG, "FacebookLogin: onCancel" );
                loginFaild("1");
            }
        });
    }
    /**
     * Asks only for public_profile. The outcome arrives at the callback registered in __initSdk
     * once onActivityResult forwards it.
     */
    private void __signIn(){
        // 请求只读权限 public_profile
        LoginManager.getInstance().logInWithReadPermissions(this.mainActive, Arrays.asList(PUBLIC_PROFILE));
    }

    /**
     * The share outcome is only logged by the dialog callback set up in createShareDialog.
     */
    private void _fbBitmapPhotoShare(Bitmap bmp) {

        SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
        photoBuilder.setBitmap(bmp);
        SharePhoto photo = photoBuilder.build();
        SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder();
        contentBuilder.addPhoto(photo);
        SharePhotoContent content = contentBuilder.build();
        shareDialog.show(content);
    }

    /**
     * Fetches id and name for accessToken and runs the callback when the request completes.
     * Players reported from this path get an empty avatar URL, and the toast and report happen
     * without checking GooglePlayManager.isSDKInit.
     */
    private void _grapRequest(){

        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback(){
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A failed request has no JSON.
                        if (response.getJSONObject() == null) {
                            loginFaild("1");
                            return;
                        }
                        try {
                            // getString throws JSONException when a field is absent, which reports
                            // login failure "1".
                            String LoginFirstName = response.getJSONObject().getString("name");
                            String LoginId = response.getJSONObject().getString("id");

                            Log.d(TAG,"LoginFirstName: "+ LoginFirstName);
                            Log.d(TAG,"LoginId: "+ LoginId);
                            CusNative.showToast("fb login> currentlayer, " + LoginId);
                            // 上报玩家信息
                            CusNative.generatorPlayerInfo(LoginId, LoginFirstName, "", 2);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loginFaild("1");
                        }

                    }
                });
        // 请求字段 id,name
        Bundle parameters = new Bundle();
        // Limits the response to the two fields the callback reads.
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void _insSharePhotoContent(Bitmap bitmap){
        // Only a return value of 1 counts as installed. Any other value just logs.
        if(CusNative.isInstagramAppInstalled() == 1){
            createInstagramIntent("image/*", bitmap);
        }else{
            Log.d(TAG, "instagram app not installed!");
        }
    }

    private void createInstagramIntent(String type, Bitmap bitmap){
        String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
        // Create the new Intent using the Instagram 'Add to feed' action.
        Intent share = new Intent("com.instagram.share.ADD_TO_FEED");
        share.putExtra("source_application", FACEBOOK_APP_ID);

        // Set the MIME type
        share = share.setType(type);
        // Saves the bitmap into the device image store under a timestamped title. The returned
        // content URI string is what the receiving app reads.
        String bitmapPath = MediaStore.Images.Media.insertImage(this.mainActive.getContentResolver(),bitmap, "PandaNoodle_" +System.currentTimeMillis(), null);
        Uri uri = Uri.parse(bitmapPath);
        share.setDataAndType(uri, type);
        // Start the Intent.
        share.putExtra(Intent.EXTRA_STREAM,uri);
        // Read access is granted both through the intent flag and explicitly to the
        // com.instagram.android package, so that package can open the URI.
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.mainActive.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Started for a result with request code 112, so the outcome comes back through the
        // activity's onActivityResult.
        this.mainActive.startActivityForResult(share, 112);
    }

    /**
     * The null check keeps a single dialog and callback registration even if this is called again.
     */
    private void createShareDialog(){
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this.mainActive);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onError(@NonNull FacebookException error) {
                    Log.d(TAG, "onError: " + error);
                }

                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d(TAG, "onSuccess" +  result.toString());
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "onCancel");
                }
            });
        }
    }


    /**
     * When no Profile is loaded, it falls back to the Graph request, the same as at login. With a
     * profile, the player is reported only when GooglePlayManager.isSDKInit is true; otherwise the
     * details are just logged.
     */
    private void getPlayerInfo(){
        Log.d(TAG, "getPlayerInfo");
        Profile user = Profile.getCurrentProfile();
        // 资料尚未获取 (its request failed): id and name come from a Graph request, as at login.
        if (user == null) {
            _grapRequest();
            return;
        }
        Log.d(TAG, "id = " + user.getId());
        Log.d(TAG, "name = " + user.getName());
        Log.d(TAG, "headurl = " + user.getPictureUri());
        if(GooglePlayManager.isSDKInit) {
            CusNative.showToast("fb login> currentlayer, " + user.getId());
            // 上报玩家信息
            CusNative.generatorPlayerInfo(user.getId(), user.getName(),String.valueOf(user.getPictureUri()), 2);
        }
    }

    /**
     * Builds the JavaScript call, so retcode "1" yields sdk_Login_onSignFaild("1"), which the
     * activity evaluates.
     */
    private void loginFaild(String retcode){
        String command = String.format("sdk_Login_onSignFaild(\"%s\")", retcode);
        this.mainActive.evalToJs(command);
    }
}
