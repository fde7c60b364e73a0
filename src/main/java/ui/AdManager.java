package ui;

import H1.h_2;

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

import c2.c_2;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import rennonix.com.photochecker.R;
import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.model.SettingsStore;
import rennonix.com.photochecker.view.MainActivity;

import java.lang.ref.WeakReference;

public class AdManager {

    private static final Observable adsEnabledStream;
    /**
     * Starts false. initialize sets it to true once.
     */
    private static final BehaviorSubject adsEnabledSubject = BehaviorSubject.createDefault(false);

    static {
        // The lambdas reduce each value to the flag and then to UnitValue.INSTANCE, so subscribers
        // get a signal without the flag.
        adsEnabledStream = adsEnabledSubject.filter(enabled -> (Boolean) enabled).map(enabled -> UnitValue.INSTANCE);
    }

    private final CompositeDisposable frequencyLimiter;

    /**
     * This stays null until initialize runs. isPurchased dereferences it, so initialize must come
     * first.
     */
    private static WeakReference<FlutterEngineHost> activityRef;

    private c_2 interstitial;
    private boolean interstitialLoading = false;
    private boolean adShowing = false;
    private U1.a_2 firstInterstitial;
    private U1.a_2 secondInterstitial;

    public AdManager(MainActivity activity) {
        frequencyLimiter = new CompositeDisposable();
        loadFirstInterstitial(activity);
        loadSecondInterstitial(activity);
        preloadAds(activity);
    }

    private static h_2 getAdSize(Context ctx) {
        int w = getScreenWidthDp();
        return h_2.a(ctx, w);
    }

    public static int getAdHeight(final Activity activity) {
        final h_2 size = getAdSize(activity);
        final Resources resources = activity.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // The value from b() is scaled by density and truncated. For example, 50 at density 2.75
        // gives 137.
        return (int)(size.b() * metrics.density);
    }

    private static int getScreenWidthDp() {
        final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Uses system display metrics, not ctx. For example, 1080 px at density 2.625 gives 411.
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static Observable getAdsEnabledStream() {
        return adsEnabledStream;
    }

    public static void initialize(MainActivity activity) {
        activityRef = new WeakReference<>(activity.getFlutterEngineHost());
        // The host reference is refreshed on every call, while the SDK setup runs only on the
        // first.
        if (isAdsEnabled()) {
            return;
        }
        MobileAds.b(activity);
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

    public static void loadBannerAd(AdView adView, Runnable adLoadedCallback) {
        if (isPurchased() || !isAdsEnabled()) {
            return;
        }
        // A one-element array lets the listener change the flag. The callback runs at most once
        // per loadBannerAd call, even if n fires again.
        final boolean[] calledAdLoadedCallback = new boolean[]{false};
        adView.setAdListener(new H1.d_2() {
            @Override
            public void n() {
                super.n();
                if (adLoadedCallback != null && !calledAdLoadedCallback[0]) {
                    adLoadedCallback.run();
                }
                calledAdLoadedCallback[0] = true;
            }
        });
        adView.b(createAdRequest());
    }

    private void preloadAds(MainActivity activity) {
        if (shouldSkipAds()) {
            return;
        }
        activity.getFlutterEngineHost().requestRewardedAdCheck();
    }

    private boolean shouldSkipAds() {
        // Skips when purchased, while a load is in flight, or while an ad is held. So at most one
        // load or ad exists at a time.
        return isPurchased() || interstitialLoading || hasInterstitial();
    }

    public boolean hasInterstitial() {
        return interstitial != null;
    }

    public void loadInterstitial(MainActivity activity) {
        if (shouldSkipAds()) {
            return;
        }
        // Set before the request and cleared in both the failure and the success callback.
        interstitialLoading = true;
        final c2.d_2 loadCallback = new c2.d_2() {
            @Override
            public void a(H1.l_2 error) {
                interstitialLoading = false;
                interstitial = null;
            }
            @Override
            public void b(c_2 interstitialAd) {
                interstitialLoading = false;
                interstitial = interstitialAd;
                interstitial.c(new H1.k_2() {
                    @Override
                    public void b() {
                        adShowing = false;
                        interstitial = null;
                        preloadAds(activity);
                    }
                    @Override
                    public void c(H1.b_2 error) {
                        interstitial = null;
                    }
                    @Override
                    public void e() {
                        adShowing = true;
                    }
                });
            }
        };
        c_2.b(activity, "YOUR_REWARDED_AD_UNIT_ID", createAdRequest(), loadCallback);
    }

    /**
     * Returns false without running callback, so the caller must run it then. When true, callback
     * runs from the ad's lambda.
     */
    public boolean showInterstitialOrRun(MainActivity activity, Runnable callback) {
        if (hasInterstitial()) {
            interstitial.d(activity, (reward) -> {
                callback.run();
            });
            return true;
        }
        preloadAds(activity);
        return false;
    }

    private static H1.g_2 createAdRequest() {
        return new H1.g_2.a_2().g();
    }

    private void loadFirstInterstitial(MainActivity activity) {
        loadAd(activity, "YOUR_FIRST_INTERSTITIAL_AD_UNIT_ID", (adReadyCallback) -> {
            setFirstInterstitial(adReadyCallback);
        }, () -> {
            reloadFirstInterstitial(activity);
        });
    }

    private void loadAd(MainActivity activity, String adUnitID, AdReadyCallback adReadyCallback, Runnable afterDismiss) {
        if (isPurchased()) {
            return;
        }
        // The held ad is cleared before the request. Until the load returns, the show methods find
        // none and start another load.
        adReadyCallback.onReady(null);
        U1.a_2.b(activity, adUnitID, createAdRequest(), new U1.b_2() {
            @Override
            public void b(U1.a_2 ad) {
                adReadyCallback.onReady(ad);
                ad.c(new H1.k_2() {
                    @Override
                    public void b() {
                        adShowing = false;
                        // After dismissal, the held ad is cleared, the reload runs, and then the
                        // remove-ads alert may appear.
                        adReadyCallback.onReady(null);
                        afterDismiss.run();
                        showDisableAdsAlert(activity);
                    }
                    @Override
                    public void e() {
                        adShowing = true;
                    }
                });
            }
        });
    }

    private void loadSecondInterstitial(MainActivity activity) {
        loadAd(activity, "YOUR_SECOND_INTERSTITIAL_AD_UNIT_ID", (adReadyCallback) -> {
            setSecondInterstitial(adReadyCallback);
        }, () -> {
            reloadSecondInterstitial(activity);
        });
    }

    public void showFirstInterstitial(MainActivity activity) {
        if (isPurchased() || !SettingsStore.isInterstitialDue()) {
            return;
        }
        if (firstInterstitial != null) {
            firstInterstitial.e(activity);
            return;
        }
        loadFirstInterstitial(activity);
    }

    private void setFirstInterstitial(U1.a_2 firstInterstitial) {
        this.firstInterstitial = firstInterstitial;
    }

    private void reloadFirstInterstitial(MainActivity activity) {
        loadFirstInterstitial(activity);
        // The due delay restarts only after the first interstitial is dismissed.
        SettingsStore.resetInterstitialDelay(activity);
    }

    public void showSecondInterstitial(MainActivity activity) {
        if (isPurchased() || !BackendClient.shouldShowSharedImageInterstitial()) {
            return;
        }
        if (secondInterstitial != null) {
            secondInterstitial.e(activity);
            return;
        }
        loadSecondInterstitial(activity);
    }

    private void setSecondInterstitial(U1.a_2 secondInterstitial) {
        this.secondInterstitial = secondInterstitial;
    }

    private void reloadSecondInterstitial(MainActivity activity) {
        loadSecondInterstitial(activity);
    }

    public static Observable getAdsObservable(final MainActivity activity) {
        final Observable purchasedSubject = activity.getFlutterEngineHost().getProPurchasedStream();
        final Observable purchasedConnection = purchasedSubject.filter(purchased -> (Boolean) purchased).map(purchased -> !(Boolean) purchased);
        // Both sources yield "not purchased", so a true emission means ads may show.
        final Observable adsEnabledConnection = Observable.combineLatest(purchasedSubject, getAdsEnabledStream(), (purchased, unit) -> !(Boolean) purchased);
        return Observable.merge(purchasedConnection, adsEnabledConnection);
    }

    interface AdReadyCallback {
        void onReady(U1.a_2 ad);
    }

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

    public static void applyTagConfiguration() {
        // Uses 1 when age-limited data is wanted, otherwise 0.
        final int setting = SettingsStore.shouldUseAgeLimitedData() ? 1 : 0;
        MobileAds.c(MobileAds.a().f().d(setting).a());
    }

    public static void showBanner(ViewGroup container, Activity activity, String adUnitID) {
        if (!isAdsEnabled()) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitID);
        adView.setAdSize(getAdSize(activity));
        container.addView(adView);
        // Purchase is checked in loadBannerAd, after the view has already been added to the
        // container.
        loadBannerAd(adView, null);
    }

    public void release() {
        frequencyLimiter.dispose();
    }
}
