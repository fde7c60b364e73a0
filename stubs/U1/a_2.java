// Stand-in for the Google Mobile Ads SDK's InterstitialAd (generated name U1.a_2). A load answers at
// once with an ad; showing it runs onAdShowedFullScreenContent at once and, as if the user closed it,
// onAdDismissedFullScreenContent from the main looper. An ad shows once; a second show fails.
package U1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class a_2 {
    private final String adUnitId;
    private H1.k_2 callback;
    private boolean shown;

    private a_2(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * load.
     */
    public static void b(Context context, String adUnitId, H1.g_2 request, b_2 loadCallback) {
        Log.i("Ads", "interstitial loaded: unit " + adUnitId);
        loadCallback.b(new a_2(adUnitId));
    }

    /**
     * setFullScreenContentCallback.
     */
    public void c(H1.k_2 callback) {
        this.callback = callback;
    }

    /**
     * show.
     */
    public void e(Activity activity) {
        if (shown) {
            if (callback != null) {
                callback.c(new H1.b_2("The ad has already been shown."));
            }
            return;
        }
        shown = true;
        Log.i("Ads", "interstitial shown: unit " + adUnitId);
        if (callback != null) {
            callback.e();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.b();
            }
        });
    }
}
