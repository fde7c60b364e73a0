/*
 * Manages AdMob banners, one rewarded ad and two interstitial slots, and holds them back once the
 * host reports a pro purchase. initialize must run first: it stores the weak host reference that
 * isPurchased reads, and it sets a static BehaviorSubject to true after MobileAds.initialize. Each
 * instance starts loading both interstitials when it is built. Every full-screen ad clears its
 * slot on dismissal and loads a replacement, while the shared adShowing flag tracks whether one is
 * on screen.
 */
package ui;

import app.calratro.DialogHelper;
import app.calratro.FlutterEngineHost;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import rennonix.com.photochecker.R;
import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.model.SettingsStore;
import rennonix.com.photochecker.view.MainActivity;

import java.lang.ref.WeakReference;

public class AdManager {

    /**
     * Emits UnitValue.INSTANCE each time the subject turns true; because a BehaviorSubject replays
     * its latest value, a late subscriber gets one emission at once after ads are enabled, and
     * none before.
     */
    private static final Observable adsEnabledStream;
    private static final BehaviorSubject adsEnabledSubject = BehaviorSubject.createDefault(false);

    static {
        adsEnabledStream = adsEnabledSubject.filter(enabled -> (Boolean) enabled).map(enabled -> UnitValue.INSTANCE);
    }

    private final CompositeDisposable frequencyLimiter;

    /**
     * Static and weak, so the manager does not keep the host alive; isPurchased treats a collected
     * host as not purchased.
     */
    private static WeakReference<FlutterEngineHost> activityRef;

    private RewardedAd rewardedAd;
    /**
     * Set before a rewarded load starts and cleared by either load callback, so shouldSkipAds
     * refuses a second concurrent load.
     */
    private boolean rewardedAdLoading = false;
    /**
     * Shared by rewarded and interstitial callbacks: true from onAdShowedFullScreenContent until
     * the ad is dismissed.
     */
    private boolean adShowing = false;
    private InterstitialAd firstInterstitial;
    private InterstitialAd secondInterstitial;

    public AdManager(MainActivity activity) {
        frequencyLimiter = new CompositeDisposable();
        loadFirstInterstitial(activity);
        loadSecondInterstitial(activity);
        preloadAds(activity);
    }

    private static AdSize getAdSize(Context ctx) {
        int w = getScreenWidthDp();
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, w);
    }

    public static int getAdHeight(final Activity activity) {
        final AdSize size = getAdSize(activity);
        final Resources resources = activity.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // The value from getHeight() is scaled by density and truncated. For example, 50 at density
        // 2.75 gives 137.
        return (int)(size.getHeight() * metrics.density);
    }

    /**
     * Uses the system display metrics, not the activity's, and truncates: 1080 pixels at density
     * 2.75 gives 392 dp.
     */
    private static int getScreenWidthDp() {
        final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static Observable getAdsEnabledStream() {
        return adsEnabledStream;
    }

    /**
     * Refreshes the host reference on every call but initializes the SDK only once, since this
     * class never sets the subject back to false.
     */
    public static void initialize(MainActivity activity) {
        activityRef = new WeakReference<>(activity.getFlutterEngineHost());
        if (isAdsEnabled()) {
            return;
        }
        MobileAds.initialize(activity);
        adsEnabledSubject.onNext(true);
    }

    private static boolean isAdsEnabled() {
        return (Boolean) adsEnabledSubject.getValue();
    }

    private static boolean isPurchased() {
        FlutterEngineHost host = activityRef.get();
        if (host == null) {
            return false;
        }
        return host.isProPurchased();
    }

    public boolean isAdShowing() {
        return adShowing;
    }

    /**
     * Does nothing when purchased or before initialize has enabled ads; otherwise it replaces the
     * view's listener and starts a load.
     */
    public static void loadBannerAd(AdView adView, Runnable adLoadedCallback) {
        if (isPurchased() || !isAdsEnabled()) {
            return;
        }
        // A one-element array lets the listener change the flag. The callback runs at most once
        // per loadBannerAd call, even if onAdLoaded fires again.
        final boolean[] calledAdLoadedCallback = new boolean[]{false};
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (adLoadedCallback != null && !calledAdLoadedCallback[0]) {
                    adLoadedCallback.run();
                }
                calledAdLoadedCallback[0] = true;
            }
        });
        adView.loadAd(createAdRequest());
    }

    /**
     * Loads nothing itself: it asks the host to start a rewarded check, and only when no rewarded
     * ad is held, none is loading and there is no purchase.
     */
    private void preloadAds(MainActivity activity) {
        if (shouldSkipAds()) {
            return;
        }
        activity.getFlutterEngineHost().requestRewardedAdCheck();
    }

    private boolean shouldSkipAds() {
        return isPurchased() || rewardedAdLoading || hasRewardedAd();
    }

    public boolean hasRewardedAd() {
        return rewardedAd != null;
    }

    /**
     * Marks the load in flight, then stores the ad on success. On dismissal it clears the slot and
     * asks for a new one, while a failed show only clears the slot.
     */
    public void loadRewardedAd(MainActivity activity) {
        if (shouldSkipAds()) {
            return;
        }
        rewardedAdLoading = true;
        final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                rewardedAdLoading = false;
                rewardedAd = null;
            }
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAdLoading = false;
                rewardedAd = ad;
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        adShowing = false;
                        rewardedAd = null;
                        preloadAds(activity);
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        rewardedAd = null;
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        adShowing = true;
                    }
                });
            }
        };
        RewardedAd.load(activity, "YOUR_REWARDED_AD_UNIT_ID", createAdRequest(), loadCallback);
    }

    /**
     * Shows the held rewarded ad and returns true, running callback only when the user earns the
     * reward; with no ad it runs nothing, requests a preload and returns false so the caller can
     * react.
     */
    public boolean showRewardedAdOrRun(MainActivity activity, Runnable callback) {
        if (hasRewardedAd()) {
            rewardedAd.show(activity, (reward) -> {
                callback.run();
            });
            return true;
        }
        preloadAds(activity);
        return false;
    }

    private static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    private void loadFirstInterstitial(MainActivity activity) {
        loadAd(activity, "YOUR_FIRST_INTERSTITIAL_AD_UNIT_ID", (ad) -> {
            setFirstInterstitial(ad);
        }, () -> {
            reloadFirstInterstitial(activity);
        });
    }

    /**
     * Clears the slot through onReady(null) before loading, so a stale ad cannot be shown while
     * the new one loads. On dismissal the slot is cleared, afterDismiss reloads it and the
     * remove-ads prompt is offered. A failed load leaves the slot null until the next show call
     * loads again.
     */
    private void loadAd(MainActivity activity, String adUnitID, AdReadyCallback adReadyCallback, Runnable afterDismiss) {
        if (isPurchased()) {
            return;
        }
        adReadyCallback.onReady(null);
        InterstitialAd.load(activity, adUnitID, createAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                adReadyCallback.onReady(ad);
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        adShowing = false;
                        adReadyCallback.onReady(null);
                        afterDismiss.run();
                        showDisableAdsAlert(activity);
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        adShowing = true;
                    }
                });
            }
        });
    }

    private void loadSecondInterstitial(MainActivity activity) {
        loadAd(activity, "YOUR_SECOND_INTERSTITIAL_AD_UNIT_ID", (ad) -> {
            setSecondInterstitial(ad);
        }, () -> {
            reloadSecondInterstitial(activity);
        });
    }

    /**
     * Shows only when not purchased and SettingsStore says an interstitial is due; if the slot is
     * still empty it starts a load and shows nothing this time.
     */
    public void showFirstInterstitial(MainActivity activity) {
        if (isPurchased() || !SettingsStore.isInterstitialDue()) {
            return;
        }
        if (firstInterstitial != null) {
            firstInterstitial.show(activity);
            return;
        }
        loadFirstInterstitial(activity);
    }

    private void setFirstInterstitial(InterstitialAd firstInterstitial) {
        this.firstInterstitial = firstInterstitial;
    }

    /**
     * Runs after the first interstitial is dismissed: it loads a new ad and also resets the
     * interstitial delay in SettingsStore, which the second slot's reload does not do.
     */
    private void reloadFirstInterstitial(MainActivity activity) {
        loadFirstInterstitial(activity);
        SettingsStore.resetInterstitialDelay(activity);
    }

    /**
     * Same pattern as the first slot, gated by BackendClient.shouldShowSharedImageInterstitial
     * instead of the stored delay.
     */
    public void showSecondInterstitial(MainActivity activity) {
        if (isPurchased() || !BackendClient.shouldShowSharedImageInterstitial()) {
            return;
        }
        if (secondInterstitial != null) {
            secondInterstitial.show(activity);
            return;
        }
        loadSecondInterstitial(activity);
    }

    private void setSecondInterstitial(InterstitialAd secondInterstitial) {
        this.secondInterstitial = secondInterstitial;
    }

    private void reloadSecondInterstitial(MainActivity activity) {
        loadSecondInterstitial(activity);
    }

    /**
     * Emits !purchased. The combineLatest branch emits on each change once both sources have
     * emitted, so it stays silent until ads are enabled; the filtered branch emits false on every
     * purchase regardless. Example: enabled and unpurchased gives true, then a purchase yields
     * false from both branches.
     */
    public static Observable getAdsObservable(final MainActivity activity) {
        final Observable purchasedSubject = activity.getFlutterEngineHost().getProPurchasedStream();
        final Observable purchasedConnection = purchasedSubject.filter(purchased -> (Boolean) purchased).map(purchased -> !(Boolean) purchased);
        final Observable adsEnabledConnection = Observable.combineLatest(purchasedSubject, getAdsEnabledStream(), (purchased, unit) -> !(Boolean) purchased);
        return Observable.merge(purchasedConnection, adsEnabledConnection);
    }

    interface AdReadyCallback {
        void onReady(InterstitialAd ad);
    }

    /**
     * Skipped once declined or after a purchase. Confirming logs an event and opens the purchase
     * screen; declining stores the flag, so the prompt is not offered again.
     */
    private void showDisableAdsAlert(MainActivity activity) {
        if (SettingsStore.isDisableAdsPopupDeclined() || isPurchased()) {
            return;
        }
        DialogHelper.showAlertById(null, R.string.lbl_remove_ads, R.string.disable_ads, R.string.remove_all_ads, false, activity, () -> {
            AnalyticsLogger.logEvent("disable_ads_alert_confirmed");
            activity.openPurchaseScreen();
        }, () -> {
            SettingsStore.setDisableAdsPopupDeclined(true);
        });
        AnalyticsLogger.logEvent("disable_ads_alert_shown");
    }

    /**
     * Rebuilds the current global request configuration so its other settings stay, setting the
     * under-age-of-consent tag to 1 when age-limited data is wanted and 0 otherwise.
     */
    public static void applyTagConfiguration() {
        final int setting = SettingsStore.shouldUseAgeLimitedData() ? 1 : 0;
        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setTagForUnderAgeOfConsent(setting).build());
    }

    /**
     * Adds the AdView to the container whenever ads are enabled; loadBannerAd then declines to
     * load it for a purchased user.
     */
    public static void showBanner(ViewGroup container, Activity activity, String adUnitID) {
        if (!isAdsEnabled()) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitID);
        adView.setAdSize(getAdSize(activity));
        container.addView(adView);
        loadBannerAd(adView, null);
    }

    public void release() {
        frequencyLimiter.dispose();
    }
}
