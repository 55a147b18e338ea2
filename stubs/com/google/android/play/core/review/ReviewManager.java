// Stand-in (Play in-app review): the review card is shown at once and the flow completes; a test's
// own call may make the next request fail.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    public static boolean reviewed;
    public static boolean failNextRequest;

    public Task<ReviewInfo> requestReviewFlow() {
        if (failNextRequest) {
            failNextRequest = false;
            return Tasks.forException(new IllegalStateException("Review request failed"));
        }
        return Tasks.forResult(new ReviewInfo(reviewed));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        Log.i("ReviewManager", "review card shown for " + activity.getPackageName());
        reviewed = true;
        return Tasks.forResult(null);
    }
}
