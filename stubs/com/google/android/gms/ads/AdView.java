// Stand-in for the Google Mobile Ads SDK's banner view (com.google.android.gms.ads.AdView). It can be
// made in code or inflated from a layout; a load answers its listener's onAdLoaded at once, with no
// network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        // A missing ad unit ID or size is only logged here, while the SDK throws
        // IllegalStateException if either is unset when loadAd is called.
        Log.i("Ads", "banner loaded: unit " + adUnitId + (adSize != null ? ", height " + adSize.getHeight() + "dp" : ""));
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
