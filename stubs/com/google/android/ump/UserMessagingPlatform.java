// Stand-in for the User Messaging Platform (consent) SDK's UserMessagingPlatform. Its consent form
// shows no UI: the user's answer is the setting that ConsentInformation describes, and the form
// stores it as the IAB TCF purpose consents. Listeners are answered at once.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    /**
     * One per application.
     */
    public static synchronized ConsentInformation getConsentInformation(Context context) {
        Context appContext = context.getApplicationContext();
        if (consentInformation == null || consentInformation.context != appContext) {
            consentInformation = new ConsentInformation(appContext);
        }
        return consentInformation;
    }

    /**
     * The form is answered only while consent is required.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.isConsentRequired()) {
            info.recordFormAnswer();
        }
        listener.onConsentFormDismissed(null);
    }

    /**
     * The form is answered again when privacy options are required, and fails otherwise.
     */
    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            listener.onConsentFormDismissed(new FormError("Privacy options form is not required."));
            return;
        }
        // Answering again rewrites the same purposes, since the setting decides; the SDK's form
        // lets the user change the choice.
        info.recordFormAnswer();
        listener.onConsentFormDismissed(null);
    }

    /**
     * As ConsentForm.OnConsentFormDismissedListener: formError is null when the form closed
     * normally.
     */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
