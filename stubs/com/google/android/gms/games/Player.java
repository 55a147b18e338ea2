// Stand-in (Play Games Services v2): the device's player; a test may take away its profile image.
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
    public static boolean hasIcon = true;

    public String getPlayerId() {
        return "g01234567890";
    }

    public String getDisplayName() {
        return "Play Player";
    }

    public Uri getIconImageUri() {
        if (!hasIcon) return null;
        return Uri.parse("content://com.google.android.gms.games.background/images/player_icon");
    }

    @Override
    public String toString() {
        return "Player{" + getPlayerId() + ", " + getDisplayName() + "}";
    }
}
