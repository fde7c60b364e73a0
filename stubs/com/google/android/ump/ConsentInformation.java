// Stand-in for the User Messaging Platform (consent) SDK's ConsentInformation. Where the real SDK
// asks Google's servers, this one reads a setting: the String key "consent_stand_in_choice" in the
// app's default SharedPreferences. "granted" or "denied": the user is where GDPR applies and
// answers the consent form so; absent or "not_required": GDPR does not apply; any other value: the
// consent info update fails. Like the real SDK's CMP it writes the IAB TCF keys to the default
// SharedPreferences: IABTCF_gdprApplies on each update, and IABTCF_PurposeConsents when the form is
// answered (see UserMessagingPlatform). Consent counts as obtained once IABTCF_PurposeConsents is
// stored. Users tagged under the age of consent are not asked.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    public static final String SETTING_KEY = "consent_stand_in_choice";

    final Context context;
    private final SharedPreferences prefs;
    private PrivacyOptionsRequirementStatus privacyOptionsStatus = PrivacyOptionsRequirementStatus.UNKNOWN;
    private boolean consentRequired;

    ConsentInformation(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Answers at once on the calling thread.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        String choice = getChoice();
        boolean gdprApplies = choice.equals("granted") || choice.equals("denied");
        if (!gdprApplies && !choice.equals("not_required")) {
            onFailure.onConsentInfoUpdateFailure(new FormError("Unknown value of " + SETTING_KEY + ": " + choice));
            return;
        }
        prefs.edit().putInt("IABTCF_gdprApplies", gdprApplies ? 1 : 0).apply();
        boolean asked = gdprApplies && !params.tagForUnderAgeOfConsent;
        privacyOptionsStatus = asked ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        consentRequired = asked && !prefs.contains("IABTCF_PurposeConsents");
        // The SDK answers later, on the main thread, so code after the call runs first there, not
        // last as here.
        onSuccess.onConsentInfoUpdateSuccess();
    }

    /**
     * UNKNOWN until the first successful update.
     */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsStatus;
    }

    /**
     * True once consent is obtained or known not to be required.
     */
    public boolean canRequestAds() {
        return privacyOptionsStatus != PrivacyOptionsRequirementStatus.UNKNOWN && !consentRequired;
    }

    String getChoice() {
        return prefs.getString(SETTING_KEY, "not_required");
    }

    boolean isConsentRequired() {
        return consentRequired;
    }

    /**
     * The consent form's answer, from the setting: every purpose consented ("granted") or none.
     */
    void recordFormAnswer() {
        String purposes = getChoice().equals("granted") ? "11111111111" : "00000000000";
        // Only this key and IABTCF_gdprApplies are written, while a TCF CMP also stores
        // IABTCF_TCString and the vendor consent keys.
        prefs.edit().putString("IABTCF_PurposeConsents", purposes).apply();
        consentRequired = false;
    }

    public enum PrivacyOptionsRequirementStatus {
        NOT_REQUIRED, REQUIRED, UNKNOWN
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
