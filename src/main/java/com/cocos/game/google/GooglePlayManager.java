/*
 * Serves as a single facade that the game's scripts call through static methods, each of which
 * fetches the lazily created instance and forwards to an instance method or a helper object. init
 * stores the activity and runs _initSDK, which builds the analytics, payment, reward-ad,
 * attribution, Facebook and login helpers once each and then sets isInit. The payment, ad and
 * tracking forwarders do nothing, or return "" or 0, until that flag is set. initSDK must come
 * after init because it calls g_login and fb_mgr directly. Store review runs in two asynchronous
 * steps: a request caches ReviewInfo and a 0/1 flag, and a later launch reports completion back to
 * scripts through evalToJs.
 */
package com.cocos.game.google;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cocos.game.AppActivity;
import com.cocos.game.CusNative;
import com.cocos.game.CustomUtils;
import com.cocos.game.google.ads.LovinRewardVieos;
import com.cocos.game.google.firebase.FirebaseManager;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;

public class GooglePlayManager {
    static public boolean isSDKInit = false;
    private static String TAG = "GooglePlayManger";
    static public GooglePlayManager Instance;
    /**
     * The first call creates the shared instance and every later call returns that same object;
     * there is no locking around the creation.
     */
    static public GooglePlayManager getInstace()
    {
        if(Instance == null)
        {
            Instance = new GooglePlayManager();
        }
        return Instance;
    }
    private AppActivity mainActive = null;
    /**
     * Set only at the end of _initSDK, after every helper exists, and checked by the payment, ad
     * and tracking forwarders before they touch a helper.
     */
    private Boolean isInit = false;
    public GooglePay pay = null;
    public LovinRewardVieos ads;
    public FlyerLibMgr flyerlib;
    public GoogleLogin g_login = null;
    public FacebookManager fb_mgr;

    // google商店评价相关
    private ReviewInfo m_appraise_reviewInfo = null;
    private ReviewManager m_appraise_mgr = null;

    /**
     * 0 means a review prompt may be shown and 1 means it may not. It is set to 1 when the request
     * fails, when the result reports a no-op, or after a review flow ends.
     */
    public int m_isAppRaise = 0;

    /**
     * Creates GooglePay only once and hands it the stored activity, so mainActive must already be
     * set; _initSDK calls this after init stores the activity.
     */
    private void _initPay()
    {
        if(pay == null)
        {
            // google pay
            pay = new GooglePay();
            pay.init(mainActive);
        }
    }
    // 初始化google商店评价配置,isShow是否表示完成后是否显示google原始评价
    public void _initReviewFactory(Boolean isShow)
    {
        Log.d(TAG, "_initReviewFactory");
        // The manager is built once from the stored activity and reused, but every call issues a
        // fresh requestReviewFlow. As a result, showGoogleAppraise always re-fetches ReviewInfo
        // before anything is shown.
        if (m_appraise_mgr == null)
        {
            m_appraise_mgr = ReviewManagerFactory.create(getInstace().mainActive);
        }
        Task<ReviewInfo> request = m_appraise_mgr.requestReviewFlow();
        // The listener runs when the asynchronous request finishes, carrying isShow so one request
        // path serves both initSDK (no display) and showGoogleAppraise (display).
        request.addOnCompleteListener(task -> handleReviewRequest(isShow, task));
    }

    // 注册评价回调,isShow是否表示完成后是否显示google原始评价
    private void handleReviewRequest(Boolean isShow, Task<ReviewInfo> task)
    {
        if (task.isSuccessful())
        {
            m_appraise_reviewInfo = task.getResult();
            // The no-op state is found by searching the result's text. For example, text
            // containing isNoOp=true gives an index of 0 or more, so m_isAppRaise becomes 1; any
            // other text gives -1 and the flag becomes 0.
            int findIndex = m_appraise_reviewInfo.toString().indexOf("isNoOp=true");
            m_isAppRaise =findIndex < 0 ? 0 : 1;
            Log.d(TAG, "评价相关: " + m_appraise_reviewInfo.toString() + ",findIndex = " + findIndex);
            // Launches only for a showGoogleAppraise request whose result is not a no-op, so an
            // empty prompt is never launched.
            if (isShow && m_isAppRaise == 0)
            {
                _showGoogleAppraise();
            }
        }
        else
        {
            // A failed request leaves any ReviewInfo cached by an earlier success in place, so
            // _showGoogleAppraise could still launch with it.
            m_isAppRaise = 1;
        }
    }
    public void _showGoogleAppraise()
    {
        Log.d(TAG, "_showGoogleAppraise");
        // Launching needs a ReviewInfo from a successful request; before the first success this
        // only logs an error and scripts get no callback.
        if (m_appraise_reviewInfo != null)
        {
            AppActivity activity = getInstace().mainActive;
            Task<Void> flow = m_appraise_mgr.launchReviewFlow(activity, m_appraise_reviewInfo);
            flow.addOnCompleteListener(task -> onReviewFlowComplete(activity, task));
        }
        else
        {
            Log.e(TAG, "m_appraise_reviewInfo init faild");
        }
    }
    private void onReviewFlowComplete(AppActivity activity, Task task)
    {
        Log.d(TAG, "评价完成");
        // The task result is not checked, so any finished flow marks the review as done and
        // notifies scripts through sdk_onApplicationAppraiseResult with no arguments.
        m_isAppRaise = 1;
        String command = String.format("sdk_onApplicationAppraiseResult()");
        activity.evalToJs(command);
    }

    // 客户端事件埋点 trackEvent
    static public void trackEvent(String gameEvent){
    }

    /**
     * Must run after init, since g_login and fb_mgr exist only once _initSDK has run. Until its
     * review request completes, isGoogleAppraise keeps returning the initial 0.
     */
    static public void initSDK()
    {

        Log.d(TAG, "初始化sdk" );
        // 初始化google商店评价配置
        isSDKInit = true;
        getInstace()._initReviewFactory(false);
        getInstace().g_login.initsdk();
        getInstace().fb_mgr.initsdk();

    }

    // 请求google商店评价,1 表示不能进行评论(已经进行过评价或者今天被评论过)
    static public int isGoogleAppraise()
    {
        return getInstace().m_isAppRaise;
    }

    // 展示google商店评价
    static public void showGoogleAppraise()
    {
        // Always issues a new request; the prompt itself appears later in handleReviewRequest if
        // the result allows it.
        getInstace()._initReviewFactory(true);
    }

    // 调起商店
    static public void updateGame(){
        // The store page is opened from a Runnable posted with runOnUiThread, so the activity
        // starts on the UI thread whichever thread the script call arrives on.
        final Runnable runnableNative = new Runnable() {
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.game"));
                getInstace().mainActive.startActivity(intent);
            }
        };
        getInstace().mainActive.runOnUiThread(runnableNative);
    }

    // 支付
    static public void buyProduct(String productId,String orderID,String reservedInfo) {
        Log.d(TAG, "购买==" + productId+",orderID="+orderID);
        getInstace()._paybuyProduct(productId, orderID, reservedInfo);
    }
    public void _paybuyProduct(String productId,String orderID,String reservedInfo)
    {
        // Before _initSDK finishes, the purchase request is dropped and no callback is made from
        // here.
        if(isInit) pay.buy(productId,orderID);
    }

    // 耗品消耗
    static public void consume(String purchaseToken) {
        getInstace()._payconsume(purchaseToken);
    }
    public void _payconsume(String purchaseToken)
    {
        if(isInit) pay.consume(purchaseToken);
    }

    // 查询本地存储商品
    public String _paygoogleShopStore(String params)
    {
        if(isInit) {
            // Returns the helper's string once initialised and "" before that, so callers see the
            // same value as an empty store.
            return pay.googleShopStore(params);
        }
        return "";
    }

    // 查询本地存储商品
    static public String googleShopStore(String params){
        return getInstace()._paygoogleShopStore(params);
    }

    // 开始查询商品
    public void _paycusQuerySkuDetailsAsync(String params)
    {
        if(isInit) pay.cusQuerySkuDetailsAsync(true,params);
    }

    // 查询sku商品购买信息
    static public void querySkuDetailsAsync(String params)
    {
        getInstace()._paycusQuerySkuDetailsAsync(params);
    }

    public void _adsshowRewardedVideo(String sceneName)
    {
        if(isInit) ads.showRewardVideoAd(sceneName);
    }
    // 显示奖励广告
    static public void showRewardedVideo(String sceneName)
    {
        Log.d(TAG, "showRewardedVideo: " + sceneName);
        getInstace()._adsshowRewardedVideo(sceneName);
    }

    public int _adsisRewardAdLoad(int rewardtype)
    {
        // Returns 0 before init, the same value the ad helper gives for an ad that is not loaded.
        if(isInit) return ads.isRewardAdLoad(rewardtype);
        return 0;
    }

    // 奖励广告是否加载
    static public int isRewardAdLoad(int rewardType){
        return getInstace()._adsisRewardAdLoad(rewardType);
    }

    public void _flyerlibtrackEvent(String gameEvent) {
        if(isInit) flyerlib.trackEvent(gameEvent);
    }

    // 客户端事件埋点 trackEvent
    static public void flyerTrackEvents(String gameEvent){
        getInstace()._flyerlibtrackEvent(gameEvent);
    }

    public void _flyerlibtrackOrderRevenue(String orderJson) {
        if(isInit) flyerlib.trackOrderRevenue(orderJson);

    }

    // 客户端事件埋点 trackEvent
    static public void trackOrderRevenue(String orderJson){
        getInstace()._flyerlibtrackOrderRevenue(orderJson);
    }


    // 上报事件
    public void _firebaseTrackEvents(String gameEvent){
        // The Firebase forwarders below all use the same isInit guard, so events, properties, the
        // user id and default parameters sent before init are lost.
        if (isInit) fireAnalytics.trackEvents(gameEvent);
    }
    // 上报自定义事件
    static public void firebaseTrackEvents(String gameEvent){
        getInstace()._firebaseTrackEvents(gameEvent);
    }
    // 设置用户属性
    public void _setUserProperty(String params){
        if (isInit) fireAnalytics.setUserProperty(params);
    }
    static public void firebaseSetUserProperty(String params){
        getInstace()._setUserProperty(params);
    }
    // 上报userID
    public void _firebaseSetUserID(String userID){
        if (isInit) fireAnalytics.setUserId(userID);
    }
    static public void firebaseSetUserID(String userId){
        getInstace()._firebaseSetUserID(userId);
    }
    // 设置默认事件参数
    public void _setDefaultEventParamers(String paramers){
        if (isInit) fireAnalytics.setDefaultEventParamers(paramers);
    }
    static public void firebaseDefaultEventParameters(String paramers){
        getInstace()._setDefaultEventParamers(paramers);
    }

    public void _adjustEvents(String eventData)
    {
        // The adjust forwarders drop their data before init in the same way.
        if (isInit) adjust.trackEvents(eventData);
    }

    static public void adjustEvents(String eventData)
    {
        getInstace()._adjustEvents(eventData);

    }

    public void _adjustOrderRevenue(String param)
    {
        if (isInit) adjust.trackOrderRevenue(param);
    }

    static public void adjustOrderRevenue(String param)
    {
        getInstace()._adjustOrderRevenue(param);

    }


    // 登录: 1 google, 2 facebook
    static public void signIn(int type) {
        Log.d(TAG, "signIn: " + type);
        // Type 1 selects Google and 2 selects Facebook; any other value is ignored. There is no
        // isInit check, so init must already have created both login helpers.
        switch (type)
        {
            case 1:
                getInstace().g_login.signIn();
                break;
            case 2:
                getInstace().fb_mgr.signIn();
                break;
        }
    }


    // 关注facebook粉丝页 https://www.facebook.com/公共主页名称/
    static public void jumptoFacebookPublicPage(){
                CusNative.jumptoApplicationPage(CustomUtils.FacebookPackage, "fb://facewebmodal/f?href=https://www.facebook.com/ExampleStudio");
    }
    //关注instagram公众号https://www.instagram.com/账号/
    static public void jumptoInstgramPublicPage() {
                CusNative.jumptoApplicationPage(CustomUtils.InsgramPackage, "https://www.instagram.com/examplestudio/");
    }
    //关注Twitter公众号
    static public void jumptoTwittrPublicPage() {
                CusNative.jumptoApplicationPage(CustomUtils.TwitterPackage, "https://twitter.com/examplestudio");
    }
    //关注TikTok公众号
    static public void jumptoTiktokPublicPage() {
                ArrayList<String> array = new ArrayList<>();
                array.add("com.zhiliaoapp.musically");
                array.add("com.ss.android.ugc.trill");
                // Tries the two package names in order and opens the page with the first one
                // CusNative reports as installed; if neither is installed, nothing happens.
                for (int i = 0; i < array.size(); i++) {
                    String head = array.get(i);
                    if (CusNative.checkAppInstalled(head)) {
                        String tiktocklink = "https://www.tiktok.com/@examplestudio";
                        CusNative.jumptoApplicationPage(head,tiktocklink);
                        break;
                    }
                }
    }
    //facebook分享照片
    static public void facebookPhotoShareContent( String photoPath) {
                // The trailing 0 here and 1 in facebookInsPhotoShareContent are the only
                // difference between the two photo shares.
                getInstace().fb_mgr.sharePhotoContent(photoPath,0);
    }
    //facebook instagram分享照片
    static public void facebookInsPhotoShareContent( String photoPath) {
                getInstace().fb_mgr.sharePhotoContent(photoPath,1);
    }
    static public void facebookLinKShareContent() {
                getInstace().fb_mgr.shareLinkContent();
    }
    // 结束回调
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Forwards only to fb_mgr, which exists only after init, so this must not be reached
        // before init.
        fb_mgr.onActivityResult(requestCode, resultCode, data);
    }
    // 初始化接口
    public void init(AppActivity mainActive)
    {
        this.mainActive = mainActive;
        // The activity is stored first because every helper's init in _initSDK receives it.
        _initSDK();
    }

    // 重新打开唤醒回调接口
    public void onResume()
    {
        GooglePlayManager manager = getInstace();
        // The pay null check means a resume before init is ignored.
        if(manager.pay != null) manager.pay.onResume();
    }

    // 初始化sdk
    public void _initSDK(){
        // Each helper is created only when its field is null, so a repeated call recreates
        // nothing. fireAnalytics comes first because the reward-ad revenue listener reaches it
        // through the singleton.
        if(fireAnalytics == null)
        {
            fireAnalytics = new FirebaseManager();
            fireAnalytics.init(mainActive);
        }
        _initPay();
        if(ads == null)
        {
            ads = new LovinRewardVieos();
            ads.init(mainActive);
        }
        if (flyerlib == null)
        {
            flyerlib = new FlyerLibMgr();
            flyerlib.init(mainActive);
        }
        if(adjust == null)
        {
            adjust = new AdjustMgr();
            adjust.init(mainActive);
        }
        if(fb_mgr == null)
        {
            fb_mgr =  new FacebookManager();
            fb_mgr.init(mainActive);
        }
        if (g_login == null)
        {
            // google login
            g_login = new GoogleLogin();
            g_login.init(mainActive);
        }
        // Set last, so the guarded forwarders start working only once every helper above exists.
        isInit = true;
    }

    public FirebaseManager fireAnalytics;
    public AdjustMgr adjust;
}
