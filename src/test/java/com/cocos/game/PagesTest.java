/*
 * Checks the pages and screens the app opens: the in-app review, the store and social pages, and
 * the Facebook and Instagram photo shares. AppHost records every started intent, so each test
 * reads the latest one, and comeBack delivers the result of a screen started for a result. The
 * setup writes a small PNG into the cache directory for the share tests.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.play.core.review.ReviewManager;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PagesTest extends ScriptTest {
    private String photo;

    @Before
    public void start() throws Exception {
        // The review flag is static, so it is reset before the app starts.
        ReviewManager.reviewed = false;
        Activity activity = AppHost.start();
        // A 1×2 image, red on top and blue below, so that a vertical flip shows in two pixels.
        Bitmap bitmap = Bitmap.createBitmap(1, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(0, 1, Color.BLUE);
        photo = new File(activity.getCacheDir(), "photo.png").getPath();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Intent lastStarted() {
        return AppHost.started.get(AppHost.started.size() - 1);
    }

    @Test
    public void reviewIsShownOnceThenBlocked() throws Exception {
        AppHost.call("initSDK");
        assertEquals(0, AppHost.call("isGoogleAppraise"));
        AppHost.call("showGoogleAppraise");
        assertEquals(List.of("sdk_onApplicationAppraiseResult()"), answers());
        assertEquals(1, AppHost.call("isGoogleAppraise"));
        // A new run of the app still answers 1, so the block outlives the activity, and a second
        // show sends no answer.
        AppHost.start();
        AppHost.call("initSDK");
        assertEquals(1, AppHost.call("isGoogleAppraise"));
        AppHost.call("showGoogleAppraise");
        assertEquals(1, answers().size());
    }

    @Test
    public void failedReviewRequestBlocksTheReview() throws Exception {
        // A review request that fails during initSDK blocks the review at once.
        ReviewManager.failNextRequest = true;
        AppHost.call("initSDK");
        assertEquals(1, AppHost.call("isGoogleAppraise"));
    }

    @Test
    public void storeAndStudioPagesOpenInTheAppWhenInstalled() throws Exception {
        AppHost.call("updateGame");
        assertEquals(Intent.ACTION_VIEW, lastStarted().getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", lastStarted().getDataString());
        AppHost.call("jumptoInstgramPublicPage");
        assertEquals("https://www.instagram.com/examplestudio/", lastStarted().getDataString());
        // Without Instagram installed, the intent has no package and opens in the browser.
        assertNull(lastStarted().getPackage());
        AppHost.install(CustomUtils.InsgramPackage);
        AppHost.call("jumptoInstgramPublicPage");
        assertEquals(CustomUtils.InsgramPackage, lastStarted().getPackage());
    }

    @Test
    public void tiktokOpensTheFirstInstalledApp() throws Exception {
        AppHost.call("jumptoTiktokPublicPage");
        // With neither TikTok app installed, nothing is started.
        assertEquals(0, AppHost.started.size());
        AppHost.install("com.ss.android.ugc.trill");
        AppHost.call("jumptoTiktokPublicPage");
        assertEquals("com.ss.android.ugc.trill", lastStarted().getPackage());
        // With both apps installed, the test expects the second package to be chosen.
        AppHost.install("com.zhiliaoapp.musically");
        AppHost.call("jumptoTiktokPublicPage");
        assertEquals("com.zhiliaoapp.musically", lastStarted().getPackage());
        assertEquals("https://www.tiktok.com/@examplestudio", lastStarted().getDataString());
    }

    @Test
    public void facebookShareShowsTheFlippedPhotoAndAnswersThroughTheActivityResult() throws Exception {
        AppHost.call("facebookPhotoShareContent " + photo);
        // The shared bitmap is flipped top to bottom, so blue is now at (0,0).
        Bitmap shared = lastStarted().getParcelableExtra("photo");
        assertEquals(Color.BLUE, shared.getPixel(0, 0));
        assertEquals(Color.RED, shared.getPixel(0, 1));
        // The share's answer only arrives once its screen is finished and the result is delivered.
        AppHost.comeBack(Activity.RESULT_OK);
        assertTrue(logs("FacebookManager").toString().contains("onSuccessResult{postId="));
    }

    @Test
    public void instagramShareNeedsInstagram() throws Exception {
        AppHost.call("facebookInsPhotoShareContent " + photo);
        // Without Instagram installed, the share starts nothing.
        assertEquals(0, AppHost.started.size());
        AppHost.install(CustomUtils.InsgramPackage);
        AppHost.call("facebookInsPhotoShareContent " + photo);
        Intent share = lastStarted();
        assertEquals("com.instagram.share.ADD_TO_FEED", share.getAction());
        assertEquals("image/*", share.getType());
        // The photo goes to Instagram as a media content URI, both as the intent's data and as
        // EXTRA_STREAM.
        assertTrue(share.getDataString().startsWith("content://media/"));
        assertEquals(share.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
