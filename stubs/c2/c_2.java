// Stand-in for the Google Mobile Ads SDK's RewardedAd (generated name c2.c_2). A load answers at once
// with an ad; showing it runs onAdShowedFullScreenContent at once and then, from the main looper, the
// reward listener and onAdDismissedFullScreenContent, as if the user watched it and closed it. An ad
// shows once; a second show fails.
package c2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class c_2 {
    private final String adUnitId;
    private H1.k_2 callback;
    private boolean shown;

    private c_2(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * load.
     */
    public static void b(Context context, String adUnitId, H1.g_2 request, d_2 loadCallback) {
        Log.i("Ads", "rewarded ad loaded: unit " + adUnitId);
        loadCallback.b(new c_2(adUnitId));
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
    public void d(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            if (callback != null) {
                callback.c(new H1.b_2("The ad has already been shown."));
            }
            return;
        }
        shown = true;
        Log.i("Ads", "rewarded ad shown: unit " + adUnitId);
        if (callback != null) {
            callback.e();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            rewardListener.onUserEarnedReward(new RewardItem());
            if (callback != null) {
                callback.b();
            }
        });
    }
}
