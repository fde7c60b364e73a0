// Stand-in for the Google Mobile Ads SDK's banner view (com.google.android.gms.ads.AdView). It can be
// made in code or inflated from a layout; a load answers its listener's onAdLoaded at once, with no
// network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private H1.d_2 adListener;
    private String adUnitId;
    private H1.h_2 adSize;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(H1.d_2 adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(H1.h_2 adSize) {
        this.adSize = adSize;
    }

    /**
     * loadAd.
     */
    public void b(H1.g_2 request) {
        Log.i("Ads", "banner loaded: unit " + adUnitId + (adSize != null ? ", height " + adSize.b() + "dp" : ""));
        if (adListener != null) {
            adListener.n();
        }
    }
}
