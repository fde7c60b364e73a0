/*
 * Static access to the app's persistent flags, the interstitial timing and the config refresh.
 * Reads and writes go to the default SharedPreferences of App.getContext, so App.onCreate must
 * have run first; writes use apply, which updates memory at once and saves in the background. The
 * share-tutorial flag is also mirrored in a BehaviorRelay so screens can follow it live.
 */
package rennonix.com.photochecker.model;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.jakewharton.rxrelay3.BehaviorRelay;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import rennonix.com.photochecker.App;

/**
 * Flags and counters kept in the app's default SharedPreferences; every flag starts false.
 */
public abstract class SettingsStore {
    /**
     * These strings are the stored keys; changing one loses the saved value on existing installs.
     */
    private static final String AGREED_TO_LEGAL_INFO = "agreed_to_legal_info";
    private static final String PRO_VERSION_PURCHASED = "pro_version_purchased";
    private static final String PRO_VERSION_PURCHASED_V2 = "pro_version_purchased_v2";
    private static final String PRO_SUBSCRIPTION_PURCHASED = "pro_subscription_purchased";
    private static final String ASKED_TO_RATE_APP = "asked_to_rate_app";
    private static final String INTERSTITIAL_DUE_TIME = "interstitial_due_time";
    private static final String DISABLE_ADS_POPUP_DECLINED = "disable_ads_popup_declined";
    private static final String SHARE_IMAGE_TUTORIAL_VIEWED = "share_image_tutorial_viewed";
    private static final String SELFER_ALERT_SHOWN_ON_CAMERA = "selfer_alert_shown_on_camera";
    private static final String USE_AGE_LIMITED_DATA = "use_age_limited_data";

    /**
     * Empty until first read through the observable or set; afterwards it replays the current
     * value to new subscribers.
     */
    private static final BehaviorRelay<Boolean> shareImageTutorialViewed = BehaviorRelay.create();

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    private static boolean getFlag(String key) {
        // A key never written reads as false.
        return getPreferences().getBoolean(key, false);
    }

    private static void setFlag(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * Fetches the config through BackendClient; the callback then runs on the main thread,
     * whether the fetch succeeded or not.
     */
    public static void refreshRemoteConfig(Runnable callback) {
        // The error handler keeps a failed fetch from reaching RxJava's global error handler; the
        // relay then keeps its previous config.
        BackendClient.fetchConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> callback.run(), error -> callback.run());
    }

    public static boolean hasAgreedToLegalInfo() {
        return getFlag(AGREED_TO_LEGAL_INFO);
    }

    public static void setAgreedToLegalInfo() {
        setFlag(AGREED_TO_LEGAL_INFO, true);
    }

    public static boolean isProVersionPurchased() {
        return getFlag(PRO_VERSION_PURCHASED);
    }

    public static void setProVersionPurchased(boolean purchased) {
        setFlag(PRO_VERSION_PURCHASED, purchased);
    }

    public static boolean isProVersionPurchasedV2() {
        return getFlag(PRO_VERSION_PURCHASED_V2);
    }

    public static boolean isProSubscriptionPurchased() {
        return getFlag(PRO_SUBSCRIPTION_PURCHASED);
    }

    public static void setProSubscriptionPurchased(boolean purchased) {
        setFlag(PRO_SUBSCRIPTION_PURCHASED, purchased);
    }

    public static boolean hasBeenAskedToRateApp() {
        return getFlag(ASKED_TO_RATE_APP);
    }

    public static void markAskedToRateApp() {
        setFlag(ASKED_TO_RATE_APP, true);
    }

    /**
     * Due once the delay set by resetInterstitialDelay has passed; a negative interval in the
     * config (its default) means never.
     */
    public static boolean isInterstitialDue() {
        // Before any resetInterstitialDelay the stored time is 0, so with an interval of 0 or more
        // an interstitial is due at once.
        return BackendClient.getInterstitialInterval() >= 0
                && System.currentTimeMillis() >= getPreferences().getLong(INTERSTITIAL_DUE_TIME, 0);
    }

    /**
     * The next interstitial is due the config's interval, in seconds, from now.
     */
    public static void resetInterstitialDelay(Activity activity) {
        // An interval of 60 stores now plus 60,000 ms; 1000L keeps the product in long arithmetic.
        long dueTime = System.currentTimeMillis() + BackendClient.getInterstitialInterval() * 1000L;
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(INTERSTITIAL_DUE_TIME, dueTime).apply();
    }

    public static boolean isDisableAdsPopupDeclined() {
        return getFlag(DISABLE_ADS_POPUP_DECLINED);
    }

    public static void setDisableAdsPopupDeclined(boolean declined) {
        setFlag(DISABLE_ADS_POPUP_DECLINED, declined);
    }

    public static void setShareImageTutorialViewed(boolean viewed) {
        setFlag(SHARE_IMAGE_TUTORIAL_VIEWED, viewed);
        // The relay follows the write, and apply has already updated memory, so subscribers and
        // later reads agree.
        shareImageTutorialViewed.accept(viewed);
    }

    /**
     * Starts with the stored value, then follows setShareImageTutorialViewed.
     */
    public static Observable<Boolean> getShareImageTutorialViewedObservable() {
        // Seeds from storage only when the relay is empty; if setShareImageTutorialViewed ran
        // first, the stored value is not read here.
        if (!shareImageTutorialViewed.hasValue()) {
            shareImageTutorialViewed.accept(getFlag(SHARE_IMAGE_TUTORIAL_VIEWED));
        }
        return shareImageTutorialViewed;
    }

    public static boolean isSelferAlertShownOnCamera() {
        return getFlag(SELFER_ALERT_SHOWN_ON_CAMERA);
    }

    public static void markSelferAlertShownOnCamera() {
        setFlag(SELFER_ALERT_SHOWN_ON_CAMERA, true);
    }

    public static boolean shouldUseAgeLimitedData() {
        return getFlag(USE_AGE_LIMITED_DATA);
    }
}
