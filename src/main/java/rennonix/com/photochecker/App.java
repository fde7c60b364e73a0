/*
 * Application entry point: it stores itself in a static field behind getInstance and getContext,
 * then starts analytics, consent and a remote config fetch whose completion is ignored.
 */
package rennonix.com.photochecker;

import android.app.Application;
import android.content.Context;

import app.calratro.ConsentManager;

import rennonix.com.photochecker.model.SettingsStore;

import ui.AnalyticsLogger;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext throws NullPointerException until this runs, so it comes before the calls
        // below.
        instance = this;
        AnalyticsLogger.initialize(this);
        ConsentManager.getInstance().init(this);
        SettingsStore.refreshRemoteConfig(() -> {});
    }
}
