// Stand-in (Facebook SDK): the profile of the logged-in account, loaded later than the login; none
// until then, or when it cannot be loaded (GraphRequest.offline).
package com.facebook;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class Profile {
    private static Profile current;
    private final String id;
    private final String name;

    private Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static void fetchProfileForCurrentAccessToken() {
        AccessToken token = AccessToken.current;
        current = null;
        if (GraphRequest.offline) return;
        new Handler(Looper.getMainLooper()).post(() -> current = new Profile(token.userId, token.userName));
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getPictureUri() {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture");
    }
}
