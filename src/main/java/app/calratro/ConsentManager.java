/*
 * Singleton that tracks privacy consent and publishes it through RxJava subjects. init loads
 * default SharedPreferences, registers for changes and re-derives the analytics flag from the
 * stored IAB TCF and GPP values whenever one of three keys changes. runWhenReady waits for
 * SettingsStore's remote config refresh, then requests consent info from the User Messaging
 * Platform. When that request succeeds, it records whether privacy options are required and, if
 * legal info has been agreed, shows the consent form if needed. consentStream emits a UnitValue
 * whenever ads may be requested, and requiredStream replays the latest requirement flag.
 */
package app.calratro;

import ui.AnalyticsLogger;
import ui.UnitValue;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.Subject;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import rennonix.com.photochecker.model.SettingsStore;

import java.util.Arrays;
import java.util.List;

public class ConsentManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final static ConsentManager instance = new ConsentManager();
    /**
     * Set only in onConsentReady, so showFormIfRequired does nothing until a consent info update
     * has succeeded.
     */
    private boolean started;
    /**
     * Starts at false, which consentStream filters out, so subscribers receive nothing until
     * refreshConsentState pushes true; later subscribers then get UnitValue at once because the
     * subject replays its last value.
     */
    private final Subject consentSubject = BehaviorSubject.createDefault(false);
    /**
     * Default false makes isPrivacyOptionsRequired return false before any consent info update.
     */
    private final BehaviorSubject requiredSubject = BehaviorSubject.createDefault(false);
    private final Observable consentStream = consentSubject.filter(value -> asBoolean((Boolean) value))
            .map(value -> defaultResult((Boolean) value));
    private final Observable requiredStream = requiredSubject.map(value -> passThrough((Boolean) value));
    /**
     * Null until the first refresh, so the first call always reaches AnalyticsLogger.
     */
    private Boolean lastConsent;
    private SharedPreferences prefs;
    private ConsentInformation consentInformation;

    private ConsentManager() {
    }

    private void setConsentFlag(boolean hasConsent) {
        // Skips repeated values, so AnalyticsLogger is called only when the flag changes.
        if (lastConsent != null && lastConsent == hasConsent) {
            return;
        }

        AnalyticsLogger.setAnalyticsEnabled(hasConsent);
        lastConsent = hasConsent;
    }

    private void refreshConsentState() {
        // Nothing is emitted when ads cannot be requested; in this class the subject only ever
        // receives true.
        if (!consentInformation.canRequestAds()) {
            return;
        }

        consentSubject.onNext(true);
    }

    private boolean shouldUseAgeLimitedData() {
        return SettingsStore.shouldUseAgeLimitedData();
    }

    private void updateRequiredState() {
        boolean required = consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        requiredSubject.onNext(required);
    }

    public static ConsentManager getInstance() {
        return instance;
    }

    private void logConsentError(Activity activity, String message, boolean showDialog) {
        Log.e("Privacy consent error", message);
        if (showDialog)
            DialogHelper.showConsentDialog(message, activity);
    }

    private void handleFormError(Activity activity, FormError formError, boolean showDialogOnType) {
        // A null FormError means the step succeeded, so nothing is logged.
        if (formError == null) {
            return;
        }
        // Consent gathering failed.
        logConsentError(activity, formError.getMessage(), showDialogOnType);
    }

    private void onFormDismissed(Activity activity, FormError formError) {
        // The consent state is refreshed before any error is logged; errors here are logged
        // without a dialog.
        refreshConsentState();
        // Consent has been gathered.
        handleFormError(activity, formError, false);
    }

    private static boolean asBoolean(Boolean value) {
        return value;
    }

    private static UnitValue defaultResult(Boolean value) {
        return UnitValue.INSTANCE;
    }

    private static Boolean passThrough(Boolean value) {
        return value;
    }

    private void onConsentReady(Activity activity) {
        started = true;
        updateRequiredState();
        if (!SettingsStore.hasAgreedToLegalInfo()) {
            return;
        }
        showFormIfRequired(activity);
    }

    private void onConsentInfoUpdateFailed(Activity activity, FormError formError) {
        handleFormError(activity, formError, false);
        refreshConsentState();
    }

    private void loadConsentForm(Activity activity) {

        // consentInformation is first assigned here, and refreshConsentState, updateRequiredState
        // and the callbacks rely on it.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity); // Set tag for underage of
        // consent. false means users are not underage.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(shouldUseAgeLimitedData())
                .build();

        // Check the consent status of the user.
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> onConsentReady(activity),
                formError -> onConsentInfoUpdateFailed(activity, formError));

        // The update request completes through callbacks, so these calls read the status
        // consentInformation already holds, letting the streams update before the callback
        // arrives.
        refreshConsentState();
        updateRequiredState();

    }

    private void onConsentError(Activity activity, FormError formError) {
        // Handle the error.
        handleFormError(activity, formError, true);
    }

    public void requestConsent(Activity activity) {
        // Unlike the load paths, errors from the privacy options form are also shown to the user
        // in a dialog.
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> onConsentError(activity, formError));
    }

    abstract static class PreferenceKeys {
        /**
         * Only changes to these three keys trigger refreshFromPreferences.
         */
        static final List keys = Arrays.asList("IABTCF_gdprApplies", "IABTCF_PurposeConsents", "IABGPP_HDR_GppString");
    }

    public void refreshFromPreferences() {
        // Tri-state: null when the key is absent, otherwise true only for a stored 1.
        Boolean isGdprRelevant = prefs.contains("IABTCF_gdprApplies") ? prefs.getInt("IABTCF_gdprApplies", 0) == 1 : null;
        boolean consentOk = false;
        if (isGdprRelevant != null) {
            String consents = prefs.getString("IABTCF_PurposeConsents", "");
            // Example: gdprApplies 1 with consents "1111" gives true, "11011" gives false because
            // it contains a 0, and gdprApplies 0 gives true whatever the consents. If the key is
            // absent, consentOk stays false.
            consentOk |= !isGdprRelevant || (!consents.isEmpty() && !consents.contains("0"));
        }
        String gppGeneralNotice = prefs.contains("IABGPP_HDR_GppString") ? prefs.getString("IABGPP_HDR_GppString", "") : null;
        // When a GPP string is stored, it must equal this fixed value; when none is stored,
        // consentOk is unchanged. The &= can only turn true into false.
        consentOk &= gppGeneralNotice == null || gppGeneralNotice.equals("DBABL~BVQqAAAAAg");

        // When shouldUseAgeLimitedData() is true, the flag is always false, whatever the stored
        // consent.
        boolean hasGivenAdsConsent = consentOk && !shouldUseAgeLimitedData();
        setConsentFlag(hasGivenAdsConsent);
    }

    public void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
        refreshFromPreferences();
    }

    public Observable getConsentStream() {
        return consentStream;
    }

    public Observable getRequiredStream() {
        return requiredStream;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key is not in the list and is ignored.
        if (!PreferenceKeys.keys.contains(key)) {
            return;
        }
        refreshFromPreferences();
    }

    public boolean isPrivacyOptionsRequired() {
        // The cast cannot meet null, because the subject starts with false.
        return (Boolean) requiredSubject.getValue();
    }

    public void showFormIfRequired(Activity activity) {
        if (!started) {
            return;
        }

        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> onFormDismissed(activity, formError));
    }

    public void runWhenReady(Activity activity) {
        // loadConsentForm runs only from the callback given to refreshRemoteConfig, not directly.
        SettingsStore.refreshRemoteConfig(() -> loadConsentForm(activity));
    }
}
