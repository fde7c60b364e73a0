package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import backend.BackendServerSetup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import rennonix.com.photochecker.R;
import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.model.ConfigAwait;
import rennonix.com.photochecker.model.SettingsStore;
import rennonix.com.photochecker.model.retrofit_service.BackendConfig;
import rennonix.com.photochecker.view.MainActivity;
import rennonix.com.photochecker.view.StartFragment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest extends BackendServerSetup {

    /**
     * A returning user's start; consent (not required) lets AdManager.initialize run, and
     * MainActivity then holds its AdManager.
     */
    private static MainActivity startApp() throws InterruptedException {
        SettingsStore.setShareImageTutorialViewed(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 500 && activity.getAdManager() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The served config (interstitial interval 180 s) is the one in force.
        ConfigAwait.fetch();
        return activity;
    }

    /**
     * The channel of a Flutter page, whose Dart side the test plays.
     */
    private static MethodChannel channel(MainActivity activity, String engineKey) {
        Bundle state = new Bundle();
        activity.getFlutterEngineHost().saveState(state);
        return FlutterEngineCache.getInstance().get(state.getString(engineKey))
                .getDartExecutor().getBinaryMessenger().getMethodChannel("method_channel");
    }

    private static List<String> events(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(activity).getLoggedEvents()) {
            names.add(event.first);
        }
        return names;
    }

    @Test
    public void bannerLoadsOnceAdsAreInitializedUnlessProIsPurchased() throws Exception {
        MainActivity activity = startApp();
        ViewGroup container = activity.findViewById(R.id.adsview);
        int[] loads = new int[1];

        // The camera screen shows its banner at the adaptive height.
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(AdManager.getAdHeight(activity), container.getLayoutParams().height);
        assertEquals((int) (50 * activity.getResources().getDisplayMetrics().density), AdManager.getAdHeight(activity));
        AdManager.loadBannerAd(new AdView(activity), () -> loads[0]++);
        assertEquals(1, loads[0]);

        MethodChannel iap = channel(activity, "iapEngineId");
        iap.deliver(new MethodCall("setProPurchase", true));
        AdManager.loadBannerAd(new AdView(activity), () -> loads[0]++);
        assertEquals(1, loads[0]);
        // AdManager keeps the last host process-wide; the next test's first AdManager reads it.
        iap.deliver(new MethodCall("setProPurchase", false));
    }

    @Test
    public void firstInterstitialShowsWhenDueAndItsDismissalRestartsTheDelayAndOffersRemovingAds() throws Exception {
        MainActivity activity = startApp();
        AdManager adManager = activity.getAdManager();

        adManager.showFirstInterstitial(activity);
        assertTrue(activity.isBusy());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isBusy());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertTrue(events(activity).contains("disable_ads_alert_shown"));

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentFragment() instanceof StartFragment);
        assertTrue(events(activity).contains("disable_ads_alert_confirmed"));

        // The config's interval (180 s) now has to pass first.
        adManager.showFirstInterstitial(activity);
        assertFalse(activity.isBusy());
    }

    @Test
    public void secondInterstitialFollowsTheConfigAndADeclinedAlertStaysAway() throws Exception {
        MainActivity activity = startApp();
        AdManager adManager = activity.getAdManager();

        adManager.showSecondInterstitial(activity);
        assertTrue(activity.isBusy());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsStore.isDisableAdsPopupDeclined());

        ShadowAlertDialog.reset();
        adManager.showSecondInterstitial(activity);
        assertTrue(activity.isBusy());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        BackendConfig served = BackendClient.getConfigRelay().getValue();
        BackendClient.getConfigRelay().accept(new Gson().fromJson("{\"params\":{\"SHOW_SHARED_IMAGE_INTERSTITIAL\":false}}", BackendConfig.class));
        try {
            adManager.showSecondInterstitial(activity);
            assertFalse(activity.isBusy());
        } finally {
            BackendClient.getConfigRelay().accept(served);
        }
    }

    @Test
    public void searchPageLoadsAndShowsTheRewardedAdAndGetsTheReward() throws Exception {
        MainActivity activity = startApp();
        MethodChannel search = channel(activity, "searchResultsEngineId");

        MethodChannel.Reply none = search.deliver(new MethodCall("showRewardedAd", null));
        assertEquals(false, none.getValue());
        assertTrue(events(activity).contains("no_rewarded_ad"));

        search.deliver(new MethodCall("loadRewardedAd", null));
        assertEquals(true, search.deliver(new MethodCall("isRewardedAdLoaded", null)).getValue());
        MethodChannel.Reply shown = search.deliver(new MethodCall("showRewardedAd", null));
        assertTrue(activity.isBusy());
        assertFalse(shown.isAnswered());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, shown.getValue());
        assertFalse(activity.isBusy());
        assertEquals(false, search.deliver(new MethodCall("isRewardedAdLoaded", null)).getValue());
        List<MethodCall> sent = search.getSentCalls();
        assertEquals("checkIfShouldLoadRewardedAd", sent.get(sent.size() - 1).method);
    }

    @Test
    public void tagConfigurationFollowsTheAgeLimitedSetting() {
        AdManager.applyTagConfiguration();
        assertEquals(0, MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("use_age_limited_data", true).apply();
        AdManager.applyTagConfiguration();
        assertEquals(1, MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());
    }
}
