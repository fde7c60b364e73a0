/*
 * Runs two Flutter engines from one engine group, one started at the Dart entrypoint searchResults
 * and one at iap. Both are cached under string ids so fragments can attach to them, and each is
 * reached over a MethodChannel named method_channel. Calls from Dart are dispatched by method name
 * to the activity, the settings store, dialogs and browser helpers, while the public send and
 * notify methods push events back to Dart. Search lock, pro purchase and pro subscription state
 * live in BehaviorSubjects, which the channel handlers update and the app observes through the
 * exposed streams. Engine ids are written by saveState and read back by the constructor under the
 * same bundle keys.
 */
package app.calratro;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import app.viewmodel.SearchResultViewModel;

import ui.AnalyticsLogger;
import ui.LegalUrls;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.model.SettingsStore;
import rennonix.com.photochecker.view.MainActivity;
import rennonix.com.photochecker.view.PhotoDetailsWebFragment;
import rennonix.com.photochecker.view.StartFragment;

import io.flutter.FlutterInjector;
import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Owns the Flutter engines + channels and bridges app state/events to Dart.
 */
public class FlutterEngineHost {
    /**
     * Starts with ValueHolder.of(null), so subscribers get a value before Dart ever calls
     * setSearchLocked. RxJava subjects reject a bare null, so the lock always travels inside a
     * holder.
     */
    private final BehaviorSubject searchLockState = BehaviorSubject.createDefault(ValueHolder.of(null));
    private final Observable searchLockStream = searchLockState.map(lock -> passThroughSearchLock((ValueHolder) lock));
    /**
     * Seeded from either stored purchase flag, so a purchase recorded under either one counts.
     * Later values come only from the setProPurchase call.
     */
    private final BehaviorSubject proPurchasedState = BehaviorSubject.createDefault(SettingsStore.isProVersionPurchased() || SettingsStore.isProVersionPurchasedV2());
    private final Observable proPurchasedStream = proPurchasedState.map(value -> passThroughBoolean((Boolean) value));
    private final BehaviorSubject proSubscriptionState = BehaviorSubject.createDefault(SettingsStore.isProSubscriptionPurchased());
    private final Observable proSubscriptionStream = proSubscriptionState.map(value -> passThroughSubscription((Boolean) value));
    /**
     * Held weakly so this host does not keep a destroyed activity alive. Every handler that uses
     * it checks for null first.
     */
    private final WeakReference<MainActivity> activityRef;
    private final FlutterEngineGroup engineGroup;
    private final String searchEngineId;
    private final MethodChannel searchChannel;
    private final String iapEngineId;
    /**
     * Not final because initIapEngine, which is public, creates the IAP engine and replaces this
     * channel each time it runs.
     */
    private MethodChannel iapChannel;

    public FlutterEngineHost(MainActivity activity, Context context, Bundle savedInstanceState) {
        activityRef = new WeakReference<>(activity);
        engineGroup = new FlutterEngineGroup(context);

        String restoredSearchEngineId = null;
        String restoredIapEngineId = null;

        // Restore engine ids if available
        if (savedInstanceState != null) {
            restoredSearchEngineId = savedInstanceState.getString("searchResultsEngineId");
            restoredIapEngineId = savedInstanceState.getString("iapEngineId");
        }

        // A restored id keeps the same cache key across activity recreation. A new engine is still
        // created and put under that key, replacing any engine already cached there.
        searchEngineId = restoredSearchEngineId != null ? restoredSearchEngineId : UUID.randomUUID().toString();
        FlutterEngine searchEngine = engineGroup.createAndRunEngine(activity, new DartExecutor.DartEntrypoint(
                FlutterInjector.instance().flutterLoader().findAppBundlePath(), "searchResults"));
        FlutterEngineCache.getInstance().put(searchEngineId, searchEngine);
        // The channel must exist before registerSearchHandler installs its handler on it.
        searchChannel = new MethodChannel(searchEngine.getDartExecutor().getBinaryMessenger(), "method_channel");
        registerSearchHandler();

        // Must be assigned before initIapEngine, because that method caches the engine under this
        // field.
        iapEngineId = restoredIapEngineId != null ? restoredIapEngineId : UUID.randomUUID().toString();
        initIapEngine(activity);
    }

    /**
     * Identity functions used by the stream map calls, so each stream emits exactly what its
     * subject holds.
     */
    private static ValueHolder passThroughSearchLock(ValueHolder lock) { return lock; }

    private static Boolean passThroughBoolean(Boolean value) { return value; }

    private static Boolean passThroughSubscription(Boolean value) { return value; }

    /**
     * Handles calls from the IAP engine. The activity local is declared in the close case and
     * reused by later cases, which works because a switch body is a single scope. Each case
     * re-reads the weak reference before using it.
     */
    private void handleIapMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "close":
                MainActivity activity = activityRef.get();
                if (activity == null) break;
                Fragment currentFragment = activity.currentFragment();
                if (currentFragment instanceof StartFragment) {
                    ((StartFragment) currentFragment).onRetryClicked();
                }
                break;
            case "getLegalLinks":
                LegalUrls legalUrls = new LegalUrls();
                result.success(Arrays.asList(legalUrls.getTermsUrl(), legalUrls.getPrivacyPolicyUrl()));
                break;
            case "handleError":
                activity = activityRef.get();
                if (activity == null) break;
                String message = call.arguments();
                DialogHelper.showConsentDialog(message, activity);
                break;
            // Updates the subject first so Java observers see the new value, then tells the search
            // engine that purchases changed, then persists the value through
            // setProVersionPurchased.
            case "setProPurchase":
                boolean purchased = call.arguments();
                proPurchasedState.onNext(purchased);
                searchChannel.invokeMethod("purchasesUpdated", null);
                SettingsStore.setProVersionPurchased(purchased);
                break;
            case "setProSubscriptionPurchase":
                boolean proSubscription = call.arguments();
                SettingsStore.setProSubscriptionPurchased(proSubscription);
                proSubscriptionState.onNext(proSubscription);
                break;
            case "storageContainsProPurchase":
                // Reports only the flag read by isProVersionPurchased, not the combined value the
                // purchase subject was seeded with.
                result.success(SettingsStore.isProVersionPurchased());
                break;
            case "openUrlExternally":
                String url = call.arguments();
                activity = activityRef.get();
                if (activity == null) break;
                BrowserUtils.openUrl(activity, url);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Serves as the deferred reply for showRewardedAd and is sent when the activity calls the
     * callback it was given.
     */
    private static void replyTrue(MethodChannel.Result result) {
        result.success(true);
    }

    /**
     * Handles calls from the search engine. Unknown method names get notImplemented, so Dart sees
     * a missing-plugin error.
     */
    private void handleSearchMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "isProPurchased":
                result.success(isProPurchased());
                break;
            case "isRewardedAdLoaded":
                MainActivity activity = activityRef.get();
                // Replies false when the activity is gone, so Dart is not left waiting.
                if (activity == null) { result.success(false); break; }
                result.success(activity.isRewardedAdLoaded());
                break;
            case "shouldShowOpenAppWebsiteSearchOption":
                result.success(BackendClient.showOpenAppWebsiteSearchOption());
                break;
            case "setSearchLocked":
                Boolean locked = call.arguments();
                searchLockState.onNext(ValueHolder.of(locked));
                break;
            case "openUrl":
                List<String> args = call.arguments();
                activity = activityRef.get();
                if (activity == null) break;
                // Dart must send a list of at least two strings. The second element is passed as
                // the first argument and the first element as the second.
                activity.showFragment(PhotoDetailsWebFragment.newInstance(args.get(1), args.get(0), SearchResultViewModel.SearchEngine.URL,false));
                break;
            case "openPhotoSherlockWebsiteSearch":
                activity = activityRef.get();
                if (activity == null) break;
                BrowserUtils.openUrl(activity, SearchResultViewModel.buildSearchUrl(null, (String) call.arguments));
                break;
            case "openIhancer":
                activity = activityRef.get();
                if (activity == null) break;
                BrowserUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=com.example.enhancer");
                break;
            case "rateApp":
                activity = activityRef.get();
                if (activity == null) break;
                DialogHelper.promptRate(activity);
                break;
            case "loadRewardedAd":
                activity = activityRef.get();
                if (activity == null) break;
                activity.loadRewardedAd();
                break;
            case "showRewardedAd":
                 AnalyticsLogger.logEvent("show_rewarded_ad_requested");
                 activity = activityRef.get();
                 // If the activity accepts the request, the true reply waits for its callback.
                 // Otherwise false is sent at once and a no_rewarded_ad event is logged.
                 if (activity != null && activity.showRewardedAd(() -> replyTrue(result))) break;
                 result.success(false);
                 AnalyticsLogger.logEvent("no_rewarded_ad");
                break;
            case "buyPro":
                activity = activityRef.get();
                if (activity == null) break;
                activity.startPurchase();
                break;
            case "getRateAppLatelyDelay":
                result.success(BackendClient.getRateAppLatelyDelay());
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void registerIapHandler() {
        iapChannel.setMethodCallHandler((call, result) -> handleIapMethodCall(call, result));
    }

    private void registerSearchHandler() {
        searchChannel.setMethodCallHandler((call, result) -> handleSearchMethodCall(call, result));
    }

    public Observable getSearchLockStream() {
        return searchLockStream;
    }

    /**
     * Push calls like this pass no result callback, so any reply from Dart is ignored.
     */
    public void sendIhancerReceived(boolean opened) {
        searchChannel.invokeMethod("showIhancerReceived", opened);
    }

    public void sendUploadedImageUrl(String url) {
        searchChannel.invokeMethod("uploadedImageUrlReceived", url);
    }

    /**
     * Depends on iapChannel, which exists only after initIapEngine has run; the constructor calls
     * it.
     */
    public void notifyAppResumed() {
        iapChannel.invokeMethod("appResumed", null);
    }

    public void requestRewardedAdCheck() {
        searchChannel.invokeMethod("checkIfShouldLoadRewardedAd", null);
    }

    /**
     * Starts a second engine in the same group, caches it under iapEngineId and wires a fresh
     * channel to it. Calling it again replaces both the cached engine and the channel.
     */
    public void initIapEngine(Activity activity) {
        FlutterEngine iapEngine = engineGroup.createAndRunEngine(activity, new DartExecutor.DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), "iap"));
        FlutterEngineCache.getInstance().put(iapEngineId, iapEngine);
        iapChannel = new MethodChannel(iapEngine.getDartExecutor().getBinaryMessenger(), "method_channel");
        registerIapHandler();
    }

    /**
     * Builds a fragment bound to the engine already cached under id, using texture rendering. The
     * flag is passed straight to shouldAttachEngineToActivity, and both callers pass true.
     */
    private Fragment createFragment(String id, boolean delay) {
        return FlutterFragment.withCachedEngine(id)
                .shouldAttachEngineToActivity(delay)
                .renderMode(RenderMode.texture)
                .build();
    }

    public Fragment createIapFragment() {
        return createFragment(iapEngineId, true);
     }

    public Fragment createSearchFragment() {
        return createFragment(searchEngineId, true);
    }

    public Observable getProPurchasedStream() {
        return proPurchasedStream;
    }

    public Observable getProSubscriptionStream() {
        return proSubscriptionStream;
    }

    /**
     * Unboxes the subject's latest value, which is never null because the subject is seeded and
     * only fed booleans.
     */
    public boolean isProPurchased() {
        return (Boolean) proPurchasedState.getValue();
    }

    public boolean isProSubscribed() {
        return (Boolean) proSubscriptionState.getValue();
    }

    public void openManageSubscriptions() {
        iapChannel.invokeMethod("manageSubscriptions", null);
    }

    /**
     * Writes the ids under the same keys the constructor reads, so a recreated host reuses them.
     */
    public void saveState(Bundle outState) {
        outState.putString("searchResultsEngineId", searchEngineId);
        outState.putString("iapEngineId", iapEngineId);
    }


}
