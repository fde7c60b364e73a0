// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): logged events
// and the collection flag are kept in memory and written to the Android log (nothing is sent).
// One instance per application.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context appContext;
    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private boolean collectionEnabled = true;

    private FirebaseAnalytics(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new FirebaseAnalytics(appContext);
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        // Any name is kept; the SDK drops events whose name breaks its rules, such as one longer
        // than 40 characters.
        events.add(Pair.create(name, params));
        Log.i("FirebaseAnalytics", "event: " + name + (params != null ? " " + params : "")
                + (collectionEnabled ? "" : " (collection disabled)"));
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i("FirebaseAnalytics", "collection enabled: " + enabled);
    }

    public synchronized boolean isCollectionEnabled() {
        return collectionEnabled;
    }

    /**
     * The events kept so far, oldest first: name and parameters (null when none).
     */
    public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
        // The SDK has no getLoggedEvents; this copy lets callers read what was logged.
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
