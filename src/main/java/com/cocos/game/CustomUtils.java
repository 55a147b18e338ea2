package com.cocos.game;

/**
 * The game's build constants. The keys are placeholders of the form each SDK accepts; the real
 * ones are set by the publisher's build.
 */
public class CustomUtils {
    public static final int ENV_Pro = 1;
    public static final int ENV_Pre = 2;
    public static final String SDK_NAME = "google";

    // Adjust takes an app token of 12 characters.
    public static final String AdjustDevKey = "abcdef123456";
    public static final String FlyerLibDevKey = "YOUR_APPSFLYER_DEV_KEY";
    // Base64 RSA public key of the game's Play Console; purchases are signed with its private key.
    public static final String GP_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
    public static final String[] GP_VIDEO_IDS = {"YOUR_MAX_REWARDED_AD_UNIT_ID"};

    // Results of a rewarded video, as sdk_onRewardAdClosed reports them.
    public static final int AD_PLAYRS_SUCCESS = 1;
    public static final int AD_PLAYRS_NOTREADY = 2;

    public static final String FacebookPackage = "com.facebook.katana";
    public static final String InsgramPackage = "com.instagram.android";
    public static final String TwitterPackage = "com.twitter.android";
}
