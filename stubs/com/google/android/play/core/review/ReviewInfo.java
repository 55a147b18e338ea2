// Stand-in (Play in-app review): a no-op info once this player has reviewed, as Play's quota does.
package com.google.android.play.core.review;

public class ReviewInfo {
    private final boolean noOp;

    ReviewInfo(boolean noOp) {
        this.noOp = noOp;
    }

    @Override
    public String toString() {
        return "ReviewInfo{isNoOp=" + noOp + "}";
    }
}
