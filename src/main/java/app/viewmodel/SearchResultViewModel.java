/*
 * Holds the state and event streams of one search-result web page, which the view subscribes to,
 * and takes the view's callbacks in return. The start URL and every later search pass through
 * urlToLoad; page finishes, link taps and alert answers feed subjects that the view turns into
 * prompts, browser launches and toasts. Backend rules come from BackendClient's static getters,
 * read at the moment each rule is checked. An AdManager, when present, shows interstitials on the
 * activity.
 */
package app.viewmodel;

import app.calratro.ShareIntents;

import ui.AdManager;
import ui.UnitValue;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import io.reactivex.rxjava3.core.Notification;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import rennonix.com.photochecker.App;
import rennonix.com.photochecker.R;
import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.view.MainActivity;

import java.util.concurrent.TimeUnit;

/**
 * Drives the web page of one search result: what it loads, its header, promotions, the open-link
 * alert, the rate prompt and the interstitial, with the rules taken from the backend config.
 */
public class SearchResultViewModel extends BasePresenter {

    /**
     * BING builds an image search for a given image URL; URL marks a plain page, which hides the
     * photo header and shows the back button.
     */
    public enum SearchEngine {
        BING, URL
    }

    private static final String BING_SEARCH_URL = "https://www.bing.com/images/search?view=detailv2&iss=sbi";
    private static final String IHANCER_URL = "https://play.google.com/store/apps/details?id=com.example.enhancer";

    private final SearchEngine type;
    private final MainActivity activity;
    private final AdManager adManager;
    private final Runnable requestStoragePermission;
    /**
     * A BehaviorSubject, so a view that subscribes late still gets the current URL; each new
     * search replaces it.
     */
    private final Subject<String> urlToLoad;
    /**
     * These PublishSubjects drop any event sent while no view is subscribed.
     */
    private final Subject<String> pageUrls = PublishSubject.create();
    /**
     * Starts false and turns true at the first processHtml; nothing sets it back.
     */
    private final Subject<Boolean> ready = BehaviorSubject.createDefault(false);
    private final Subject<Boolean> hideHeaderOnScroll = BehaviorSubject.createDefault(false);
    private final Subject<UnitValue> ratePrompts = PublishSubject.create();
    private final Subject<String> openInBrowser = PublishSubject.create();
    private final Subject<String> openLinkAlert = PublishSubject.create();
    private final Subject<Notification<String>> toasts = PublishSubject.create();
    private final Observable<UnitValue> showPromotions;
    private final Observable<UnitValue> hidePromotions;
    /**
     * Checked per scroll event, so after onOnboardingDone no further promotions are asked for,
     * even on an existing subscription.
     */
    private boolean onboardingDone;
    /**
     * The last link given to onImageSelected, which both alert answers use.
     */
    private String pendingUrl;
    /**
     * Highest history index seen by onPageFinished; it starts at 0, so index 0 never asks for the
     * rate prompt.
     */
    private int lastHistoryIndex;

    /**
     * The page loads url when one is given, otherwise the engine's search for uploadedImageUrl.
     * Promotions are asked for while scrolled below the config's offset, once the config's delay
     * (seconds) has passed. An interstitial choice of true shows the interstitial. The page's
     * AdManager is the activity's, null when the screen opened before ads were enabled.
     */
    public SearchResultViewModel(String uploadedImageUrl, String url, SearchEngine type,
            Observable<?> scrolledBelowOffset, Observable<?> scrolledAboveOffset,
            Observable<Boolean> interstitialChoice, MainActivity activity, Runnable requestStoragePermission) {
        super();
        this.type = type;
        this.activity = activity;
        // A null activity leaves adManager null, which turns every interstitial request into
        // nothing.
        this.adManager = activity != null ? activity.getAdManager() : null;
        this.requestStoragePermission = requestStoragePermission;
        // The default is built now, so the first subscriber gets a URL at once.
        urlToLoad = BehaviorSubject.createDefault(url != null ? url : buildSearchUrl(type, uploadedImageUrl));
        Integer delay = BackendClient.getBnPromotionsDelay();
        Observable<?> shown = scrolledBelowOffset;
        // A null or non-positive delay lets scroll events through from the start. With a delay of
        // 5, below-offset events in the first 5 seconds after the view subscribes are dropped;
        // each subscription gets its own timer.
        if (delay != null && delay > 0) {
            shown = shown.skipUntil(Observable.timer(delay, TimeUnit.SECONDS));
        }
        // The delay is read once, here, so a config fetched later does not change it.
        showPromotions = shown.filter(ignore -> !onboardingDone).map(ignore -> UnitValue.INSTANCE);
        hidePromotions = scrolledAboveOffset.map(ignore -> UnitValue.INSTANCE);
        // Each true from interstitialChoice asks for the first interstitial; false does nothing.
        addSubscription(interstitialChoice.subscribe(this::onInterstitialChoice));
    }

    /**
     * Without an engine the image is searched on the app's website.
     */
    public static String buildSearchUrl(SearchEngine engine, String imageUrl) {
        if (engine == null) {
            return ShareIntents.buildImageSearchUrl(imageUrl);
        }
        // appendQueryParameter encodes the value, so an image URL with its own query string stays
        // one q parameter.
        return Uri.parse(BING_SEARCH_URL).buildUpon()
                .appendQueryParameter("q", "imgurl:" + imageUrl)
                .build().toString();
    }

    /**
     * A shared image's page asks for the second interstitial once, as it first opens.
     */
    @Override
    public void onCreate(Bundle arguments) {
        // Removing the key means a later onCreate with this same Bundle skips the interstitial.
        if (arguments.getBoolean("SHOULD_SHOW_SHARED_IMAGE_INTERSTITIAL") && adManager != null) {
            arguments.remove("SHOULD_SHOW_SHARED_IMAGE_INTERSTITIAL");
            adManager.showSecondInterstitial(activity);
        }
    }

    /**
     * Without an AdManager nothing shows.
     */
    private void onInterstitialChoice(Boolean show) {
        if (show && adManager != null) {
            adManager.showFirstInterstitial(activity);
        }
    }

    public Observable<String> urlToLoad() {
        return urlToLoad;
    }

    public Observable<UnitValue> ratePromptRequests() {
        return ratePrompts;
    }

    public Observable<String> openInBrowserRequests() {
        return openInBrowser;
    }

    public Observable<String> openLinkAlertRequests() {
        return openLinkAlert;
    }

    /**
     * A plain url page has no photo header.
     */
    public Observable<Boolean> headerEnabled() {
        return Observable.just(type != SearchEngine.URL);
    }

    /**
     * Off until the first page has finished or the header was closed by hand, so scrolls while
     * the first page loads leave the header up.
     */
    public Observable<Boolean> hideHeaderOnScrollEnabled() {
        return hideHeaderOnScroll;
    }

    public Observable<String> pageUrls() {
        return pageUrls;
    }

    public Observable<UnitValue> showPromotionsRequests() {
        return showPromotions;
    }

    public Observable<UnitValue> hidePromotionsRequests() {
        return hidePromotions;
    }

    public Observable<Boolean> ihancerPromotionVisible() {
        return Observable.just(BackendClient.shouldShowIhancer());
    }

    public Observable<String> ihancerUrl() {
        return Observable.just(IHANCER_URL);
    }

    public Observable<Notification<String>> toastMessages() {
        return toasts;
    }

    /**
     * The search engine's page sits in a tab that has its own back button.
     */
    public Observable<Boolean> backButtonVisible() {
        return Observable.just(type == SearchEngine.URL);
    }

    public Observable<String> hostName() {
        // RxJava forbids null items and Uri.getHost is null for URLs with no host part, so an
        // empty name is sent instead.
        return pageUrls.map(url -> {
            String host = Uri.parse(url).getHost();
            return host != null ? host : "";
        });
    }

    public Observable<Boolean> readyState() {
        return ready;
    }

    public Integer getScrolledToBottomOffset() {
        return BackendClient.getOffsetToShowPromotions();
    }

    public boolean canShowContextMenu(int hitType, String imageUrl) {
        // The http prefix also admits https; a data: source, for example, gets no menu.
        return (hitType == WebView.HitTestResult.IMAGE_TYPE || hitType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
                && imageUrl != null && imageUrl.startsWith("http");
    }

    public String getContextMenuLabel(String imageUrl) {
        return App.getContext().getString(R.string.search_image_context_menu);
    }

    /**
     * Searches the image in this page and asks for the storage permission, whose answer is the
     * interstitial choice (the interstitial keeps its own interval, in seconds).
     */
    public void onContextMenuItemSelected(String imageUrl, Fragment fragment) {
        // The new URL replaces urlToLoad's value before the permission request runs.
        urlToLoad.onNext(buildSearchUrl(SearchEngine.BING, imageUrl));
        requestStoragePermission.run();
    }

    /**
     * The disable-ads tap leads to the purchase screen.
     */
    public void openPurchaseScreen(MainActivity activity) {
        activity.openPurchaseScreen();
    }

    /**
     * "Open link" on the alert: the page waiting behind it goes to the browser.
     */
    public void onOpenLinkAccepted() {
        // pendingUrl is the link most recently passed to onImageSelected.
        openInBrowser.onNext(pendingUrl);
    }

    /**
     * "Search image" on the alert: the link is searched as an image in this page instead.
     */
    public void onSearchUrlRequested() {
        urlToLoad.onNext(buildSearchUrl(SearchEngine.BING, pendingUrl));
    }

    public void onImageSelected(String url) {
        // A null link becomes a could-not-launch toast and leaves pendingUrl unchanged.
        if (url == null) {
            toasts.onNext(Notification.createOnNext(App.getContext().getString(R.string.could_not_launch)));
            return;
        }
        pendingUrl = url;
        // Read per tap; with the alert off the link goes straight to the browser and the alert
        // answers are never called.
        if (BackendClient.showOpenLinkInBrowserAlert()) {
            openLinkAlert.onNext(url);
        } else {
            openInBrowser.onNext(url);
        }
    }

    public void onScrollToContentTapped() {
        // Lets the header hide on scroll even before the first page has finished.
        hideHeaderOnScroll.onNext(true);
    }

    public void onOnboardingDone() {
        onboardingDone = true;
    }

    public void processHtml(String html) {
        ready.onNext(true);
    }

    /**
     * Called as each page finishes. Every rate-interval-th page further into the history asks for
     * the rate prompt.
     */
    public void onPageFinished(int historyIndex) {
        // Set on every finish, back navigation included, before the history check.
        hideHeaderOnScroll.onNext(true);
        // Going back or reloading reports an index no higher than before and never prompts; only
        // new depth counts.
        if (historyIndex <= lastHistoryIndex) {
            return;
        }
        lastHistoryIndex = historyIndex;
        int interval = BackendClient.getAskToRateAppInterval();
        // With interval 3, reaching indices 3, 6 and 9 prompts and 4 or 5 does not; an interval of
        // 0 or less turns the prompt off.
        if (interval > 0 && historyIndex % interval == 0) {
            ratePrompts.onNext(UnitValue.INSTANCE);
        }
    }

    public void recordHostName(String url) {
        pageUrls.onNext(url);
    }
}
