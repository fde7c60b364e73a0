package app.calratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rennonix.com.photochecker.model.SettingsStore;
import rennonix.com.photochecker.view.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    private static MethodChannel searchChannel(MainActivity activity) {
        Bundle state = new Bundle();
        activity.getFlutterEngineHost().saveState(state);
        return FlutterEngineCache.getInstance().get(state.getString("searchResultsEngineId"))
                .getDartExecutor().getBinaryMessenger().getMethodChannel("method_channel");
    }

    private static int rateAttempts(MainActivity activity) {
        int count = 0;
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(activity).getLoggedEvents()) {
            count += event.first.equals("rate_app_attempt") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void ratePromptLaunchesTheReviewFlowOnceAndNotWhileAnAdShows() throws Exception {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playStore);
        SettingsStore.setShareImageTutorialViewed(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 500 && activity.getAdManager() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        MethodChannel search = searchChannel(activity);

        search.deliver(new MethodCall("loadRewardedAd", null));
        search.deliver(new MethodCall("showRewardedAd", null));
        search.deliver(new MethodCall("rateApp", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(SettingsStore.hasBeenAskedToRateApp());

        search.deliver(new MethodCall("rateApp", null));
        shadowOf(Looper.getMainLooper()).idle();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), review.getComponent().getClassName());
        assertNotNull(review.getParcelableExtra("confirmation_intent"));
        assertTrue(SettingsStore.hasBeenAskedToRateApp());
        assertEquals(1, rateAttempts(activity));

        search.deliver(new MethodCall("rateApp", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, rateAttempts(activity));
    }

    @Test
    public void withoutThePlayStoreTheReviewIsANoOpThatStillCountsAsAsked() {
        SettingsStore.setShareImageTutorialViewed(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        DialogHelper.promptRate(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(SettingsStore.hasBeenAskedToRateApp());
    }
}
