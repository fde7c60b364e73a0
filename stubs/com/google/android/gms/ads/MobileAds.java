// Stand-in for the Google Mobile Ads SDK's MobileAds: initialization (logged) and the request
// configuration, kept in memory.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration(-1);

    public static void initialize(Context context) {
        // Only logs; the SDK starts itself and its mediation adapters in the background.
        Log.i("Ads", "Mobile Ads initialized for " + context.getPackageName());
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
        Log.i("Ads", "tagForUnderAgeOfConsent = " + configuration.getTagForUnderAgeOfConsent());
    }
}
