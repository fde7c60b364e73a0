// Stand-in for the Google Mobile Ads SDK's AdSize: the anchored adaptive
// banner size for a width, whose height is never more than 15% of the screen height or 90dp and
// never less than 50dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    /**
     * Only the height is kept; the SDK's AdSize also keeps the width and returns it from getWidth.
     */
    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /**
     * The width is in dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeightDp = Math.round(metrics.heightPixels / metrics.density);
        int maxHeight = Math.min(90, Math.round(screenHeightDp * 0.15f));
        int height;
        if (width > 655) {
            height = Math.round(width / 728f * 90f);
        } else if (width > 632) {
            height = 81;
        } else if (width > 526) {
            height = Math.round(width / 468f * 60f);
        } else if (width > 432) {
            height = 68;
        } else {
            height = Math.round(width / 320f * 50f);
        }
        return new AdSize(Math.max(Math.min(height, maxHeight), 50));
    }

    /**
     * In dp.
     */
    public int getHeight() {
        return height;
    }
}
