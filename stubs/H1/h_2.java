// Stand-in for the Google Mobile Ads SDK's AdSize (generated name H1.h_2): the anchored adaptive
// banner size for a width, whose height is never more than 15% of the screen height or 90dp and
// never less than 50dp.
package H1;

import android.content.Context;
import android.util.DisplayMetrics;

public final class h_2 {
    private final int height;

    private h_2(int height) {
        this.height = height;
    }

    /**
     * getCurrentOrientationAnchoredAdaptiveBannerAdSize: width in dp.
     */
    public static h_2 a(Context context, int width) {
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
        return new h_2(Math.max(Math.min(height, maxHeight), 50));
    }

    /**
     * getHeight, in dp.
     */
    public int b() {
        return height;
    }
}
