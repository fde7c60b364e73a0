/*
 * Wraps Firebase Analytics in static calls: every logging method funnels into logEventWithParams,
 * which does nothing until initialize has stored the instance.
 */
package ui;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class AnalyticsLogger {
    private static FirebaseAnalytics analytics;
    public static void initialize(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String event) {
        logEventWithParams(event, null);
    }

    /**
     * Logs the element name itself as the event name, exactly like logEvent.
     */
    public static void logTap(String element) {
        logEventWithParams(element, null);
    }

    public static void logEventWithParams(String event, Bundle params) {
        if (analytics == null) {
            return;
        }
        analytics.logEvent(event, params);
    }

    public static void logMoreWebsiteTapped() {
        logEventWithParams("photo_sherlock_website_tapped_on_more", null);
    }

    public static void logVersusTapped() {
        logEventWithParams("versus_tapped_on_more", null);
    }

    /**
     * Switches Analytics and Crashlytics collection together, but before initialize it is ignored
     * entirely, Crashlytics included.
     */
    public static void setAnalyticsEnabled(boolean enabled) {
        if (analytics == null) {
            return;
        }
        analytics.setAnalyticsCollectionEnabled(enabled);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled);
    }
}
