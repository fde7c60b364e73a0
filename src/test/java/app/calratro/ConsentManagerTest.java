package app.calratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import rennonix.com.photochecker.model.SettingsStore;
import rennonix.com.photochecker.view.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private boolean analyticsOn() {
        boolean on = FirebaseAnalytics.getInstance(app).isCollectionEnabled();
        assertEquals(on, FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        return on;
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void iabTcfAndGppKeysTurnAnalyticsOnAndOff() {
        // Each step flips the outcome, as only a change is passed on.
        prefs.edit().putInt("IABTCF_gdprApplies", 0).apply();
        assertTrue(analyticsOn());
        prefs.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "1101").apply();
        assertFalse(analyticsOn());
        prefs.edit().putString("IABTCF_PurposeConsents", "1111").apply();
        assertTrue(analyticsOn());
        prefs.edit().putString("IABGPP_HDR_GppString", "DBABMA~CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA").apply();
        assertFalse(analyticsOn());
        prefs.edit().putString("IABGPP_HDR_GppString", "DBABL~BVQqAAAAAg").apply();
        assertTrue(analyticsOn());
        prefs.edit().remove("IABTCF_gdprApplies").apply();
        assertFalse(analyticsOn());
        prefs.edit().putInt("IABTCF_gdprApplies", 1).apply();
        assertTrue(analyticsOn());
        // Age-limited data keeps analytics off whatever was consented.
        prefs.edit().putBoolean("use_age_limited_data", true).putString("IABTCF_PurposeConsents", "11111").apply();
        assertFalse(analyticsOn());
    }

    @Test
    public void consentFormAndPrivacyOptionsRunThroughTheConsentSdk() throws Exception {
        prefs.edit().putString("consent_stand_in_choice", "granted").apply();
        SettingsStore.setAgreedToLegalInfo();
        SettingsStore.setShareImageTutorialViewed(true);
        ConsentManager consent = ConsentManager.getInstance();

        // The camera screen asks for consent at start; the form answers it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> prefs.contains("IABTCF_PurposeConsents"));
        assertEquals("11111111111", prefs.getString("IABTCF_PurposeConsents", null));
        assertTrue(consent.isPrivacyOptionsRequired());
        assertTrue(analyticsOn());
        consent.getConsentStream().test().assertValueCount(1);

        // The privacy options form answers again.
        prefs.edit().putString("consent_stand_in_choice", "denied").apply();
        consent.requestConsent(activity);
        assertEquals("00000000000", prefs.getString("IABTCF_PurposeConsents", null));
        assertFalse(analyticsOn());

        // Where GDPR does not apply, there are no privacy options: asking shows one error dialog.
        prefs.edit().putString("consent_stand_in_choice", "not_required").apply();
        consent.runWhenReady(activity);
        idleUntil(() -> !consent.isPrivacyOptionsRequired());
        assertFalse(consent.isPrivacyOptionsRequired());
        consent.requestConsent(activity);
        consent.requestConsent(activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Privacy options form is not required.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
