// Stand-in (Facebook SDK): starts the Facebook share screen with the photo for a result; the
// answer returns only through CallbackManager.onActivityResult.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result("post_" + System.nanoTime()));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(SharePhotoContent content) {
        Intent intent = new Intent("com.facebook.SHARE");
        // Only the first photo's bitmap is passed on here, while the SDK's dialog shares every
        // photo in the content.
        intent.putExtra("photo", content.getPhotos().get(0).getBitmap());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
