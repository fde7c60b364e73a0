package ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// A plain application, whose start does not initialize the logger as the app's does.
@Config(application = Application.class)
public class AnalyticsLoggerTest {
    @Test
    public void eventsReachAnalyticsOnceInitializedAndAreDroppedBefore() {
        Application app = RuntimeEnvironment.getApplication();

        AnalyticsLogger.logEvent("before_initialize");
        AnalyticsLogger.initialize(app);
        AnalyticsLogger.logEvent("camera_selfer_alert_declined");
        AnalyticsLogger.logTap("menu_tapped");

        List<String> names = new ArrayList<>();
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(app).getLoggedEvents()) {
            names.add(event.first);
        }
        assertEquals(List.of("camera_selfer_alert_declined", "menu_tapped"), names);
    }
}
