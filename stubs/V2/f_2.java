// Stand-in for the User Messaging Platform (consent) SDK's UserMessagingPlatform (generated name
// V2.f_2). Its consent form shows no UI: the user's answer is the setting that c_2 describes, and
// the form stores it as the IAB TCF purpose consents. Listeners are answered at once.
package V2;

import android.app.Activity;
import android.content.Context;

public class f_2 {
    private static c_2 consentInformation;

    /**
     * getConsentInformation: one per application.
     */
    public static synchronized c_2 a(Context context) {
        Context appContext = context.getApplicationContext();
        if (consentInformation == null || consentInformation.context != appContext) {
            consentInformation = new c_2(appContext);
        }
        return consentInformation;
    }

    /**
     * loadAndShowConsentFormIfRequired: the form is answered only while consent is required.
     */
    public static void b(Activity activity, OnConsentFormDismissedListener listener) {
        c_2 info = a(activity);
        if (info.isConsentRequired()) {
            info.recordFormAnswer();
        }
        listener.onConsentFormDismissed(null);
    }

    /**
     * showPrivacyOptionsForm: the form is answered again when privacy options are required, and
     * fails otherwise.
     */
    public static void c(Activity activity, OnConsentFormDismissedListener listener) {
        c_2 info = a(activity);
        if (info.b() != c_2.c_3.REQUIRED) {
            listener.onConsentFormDismissed(new e_2("Privacy options form is not required."));
            return;
        }
        info.recordFormAnswer();
        listener.onConsentFormDismissed(null);
    }

    /**
     * ConsentForm.OnConsentFormDismissedListener: formError is null when the form closed normally.
     */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(e_2 formError);
    }
}
