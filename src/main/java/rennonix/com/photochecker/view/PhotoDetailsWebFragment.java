/*
 * Shows a search result page in a WebView under a collapsible header, and connects the view
 * model's streams to the views. The view model is built from the fragment arguments and the web
 * view's scroll subjects. subscribeToErrors then turns its observables into header slides,
 * promotion panels, link dialogs, host text and back-button visibility. showHeader and hideHeader
 * share the headerShown and animating flags, and the promotion methods share promotionsShown and
 * promotionsHiding. The inner WebViewClient saves and restores scroll offsets per history index,
 * and after each page loads it sends the page HTML back to the view model through a JavaScript
 * bridge.
 */
package rennonix.com.photochecker.view;

import app.calratro.BrowserUtils;
import app.calratro.DialogHelper;
import app.calratro.Toaster;
import app.calratro.ViewAnimations;

import app.viewmodel.SearchResultViewModel;

import ui.AnalyticsLogger;
import ui.UnitValue;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.jakewharton.rxbinding4.view.RxView;

import rennonix.com.photochecker.R;

import java.util.HashMap;

import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

public class PhotoDetailsWebFragment extends BaseFragmentRx<SearchResultViewModel> {

    /**
     * A constant false, so every !skipAnimation branch in showHeader, hideHeader and canShowHeader
     * always runs, and translateThen always receives false.
     */
    private static final boolean skipAnimation = false;
    /**
     * Null until the header is first shown or hidden. Both showHeader and hideHeader let null
     * through, so the first call of either one always proceeds.
     */
    private Boolean headerShown;
    private boolean resumed;
    /**
     * hideHeader emits here after each hide. subscribeToErrors turns each emission into showing
     * the scroll-to-header button when the latest headerEnabled value is true.
     */
    private Subject<UnitValue> scrollSubject = BehaviorSubject.create();
    /**
     * Maps a WebView history index to the scrollY the page had when the user moved forward from
     * it. onPageStarted fills it, and onPageCommitVisible reads and removes each entry once.
     */
    private final HashMap<Integer, Integer> scrollPositions = new HashMap<>();
    /**
     * Each of these two flags is set while its slide animation runs and cleared by that
     * animation's completion callback; the can-show and can-hide checks read them.
     */
    private boolean promotionsShown = false;
    private boolean promotionsHiding = false;

    @BindView(R.id.ad_view)
    ViewGroup adView;
    @BindView(R.id.go_back_web_view_button)
    ImageButton goBackWebViewButton;
    @BindView(R.id.go_forward_web_view_button)
    ImageButton goForwardWebViewButton;
    @BindView(R.id.web_view)
    ScrollAwareWebView webView;
    @BindView(R.id.web_view_progress_bar)
    View webViewProgressBar;
    @BindView(R.id.content_layout)
    View contentLayout;
    @BindView(R.id.scroll_to_content_button)
    ImageView scrollToContentButton;
    @BindView(R.id.scroll_to_header_button)
    View scrollToHeaderButton;
    @BindView(R.id.header_view)
    View headerView;
    @BindView(R.id.search_iv_nav_bar)
    ImageView searchIvNavBar;
    @BindView(R.id.nav_bar_view)
    View navBarView;
    @BindView(R.id.search_iv)
    ImageView searchIv;
    @BindView(R.id.back_button)
    View backButton;
    @BindView(R.id.host_tv)
    TextView hostTv;
    @BindView(R.id.promotions_overlay)
    View promotionsOverlay;
    @BindView(R.id.promotions_view)
    View promotionsView;
    @BindView(R.id.promotions_ihancer_view)
    View promotionsIhancerView;
    @BindView(R.id.open_ihancer_button)
    View openIhancerButton;
    @BindView(R.id.disable_ads_tv)
    TextView disableAdsTV;

    /**
     * The bundle keys written here must match the ones createPresenter reads back.
     */
    public static Fragment newInstance(
            final String uploadedImageUrl, final String url,
            final SearchResultViewModel.SearchEngine type, final boolean shouldShowSharedImageInterstitial) {
        final Fragment fragment = new PhotoDetailsWebFragment();
        final Bundle b = new Bundle();
        b.putString("UPLOADED_IMAGE_URL", uploadedImageUrl);
        b.putString("URL", url);
        b.putSerializable("TYPE", type);
        b.putBoolean("SHOULD_SHOW_SHARED_IMAGE_INTERSTITIAL", shouldShowSharedImageInterstitial);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * True from the start of a header show or hide until the web view's translation callback
     * clears it. While it is set, any further showHeader or hideHeader call returns at once, so
     * that request is dropped, not queued.
     */
    private boolean animating = false;

    /**
     * Reads webView's scroll subjects, so the views must already be bound when this runs. The last
     * lambda lets the view model ask for storage permission, and the answer comes back through
     * interstitialSubject.
     */
    @Override
    protected SearchResultViewModel createPresenter() {
        final Bundle b = getArguments();
        return new SearchResultViewModel(
                b.getString("UPLOADED_IMAGE_URL"),
                b.getString("URL"),
                (SearchResultViewModel.SearchEngine) b.getSerializable("TYPE"),
                webView.getScrolledBelowOffsetSubject(),
                webView.getScrolledAboveOffsetSubject(),
                interstitialSubject.map(v -> v),
                (MainActivity) requireActivity(),
                () -> this.requestStoragePermission()
        );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_details_web;
    }

    @Override
    protected void setupRootLayout(final View view) {
        super.setupRootLayout(view);
        initWebView();
    }

    private void initWebView() {
        // JavaScript must be on, and the bridge name must match "window.ANDROID_INTERFACE" in the
        // script that onPageFinished injects; otherwise processHTML is never called.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "ANDROID_INTERFACE");
        webView.setWebViewClient(new PhotoWebViewClient());
        // Without this registration, onCreateContextMenu would not run on a long press in the
        // page.
        registerForContextMenu(webView);
    }

    @Override
    protected void subscribeToErrors() {
        super.subscribeToErrors();
        // match search icon in header to height of header
        headerView.post(this::matchSearchIconHeight);
        // load urls requested by the view model
        addDisposable(presenter.urlToLoad().subscribe(uri -> webView.loadUrl(uri)));
        addDisposable(presenter.ratePromptRequests().subscribe(ignore -> DialogHelper.promptRate((MainActivity) getActivity())));
        // The activity may be gone if the request arrives after the fragment detaches, so the URL
        // is then dropped.
        addDisposable(presenter.openInBrowserRequests().subscribe(url -> {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            BrowserUtils.openUrl(activity, url);
        }));
        addDisposable(presenter.openLinkAlertRequests()
                .subscribe(url -> {
                    // show an alert about opening the link in a browser
                    DialogHelper.showAlertById(null, R.string.search_actions_open_or_search_alert_title,
                            R.string.search_actions_view_alert_message, R.string.search_actions_button_text,
                            true, getActivity(), () -> {
                                // Positive button: the view model opens the link.
                                presenter.onOpenLinkAccepted();
                                AnalyticsLogger.logEvent("open_link_in_browser_alert_accepted");
                            }, () -> {
                                // Negative button: the view model searches the URL instead.
                                presenter.onSearchUrlRequested();
                                AnalyticsLogger.logEvent("open_link_in_browser_alert_declined");
                            });
                    AnalyticsLogger.logEvent("open_link_in_browser_alert_shown");
                }));
        // Two subscriptions on headerEnabled. Every false value hides the header once the header
        // view has been laid out. Only the very first value, and only if it is true, shows the
        // header without animation; later changes to true are handled by the scroll and tap
        // streams below.
        addDisposable(presenter.headerEnabled()
                .filter(enabled -> !enabled)
                .subscribe(this::postHideHeader,
                        error -> showError(error)));
        // show the header once it becomes enabled
        addDisposable(presenter.headerEnabled()
                .take(1)
                .filter(enabled -> enabled)
                .subscribe(this::postShowHeader));
        // hide the header when scrolled below the offset
        addDisposable(webView.getScrolledBelowObservable()
                .withLatestFrom(presenter.hideHeaderOnScrollEnabled(), (scrolledBelow, enabled) -> enabled)
                .filter(enabled -> enabled)
                .subscribe(scrolledBelow -> onScrolledBelow(scrolledBelow)));
        // show the header when scrolled to top or when the scroll to header button is tapped
        final Observable<?> scrollToHeaderObservable = RxView.clicks(scrollToHeaderButton).share();
        // A scroll to the top while a finger is down, or a tap on the scroll-to-header button,
        // shows the header, but only if the latest headerEnabled value is true. withLatestFrom
        // drops these events until headerEnabled has emitted once. share() lets this stream and
        // the next one use one click listener.
        addDisposable(Observable.merge(
                webView.getScrolledToTopObservable()
                        .filter(this::canShowHeader),
                scrollToHeaderObservable)
                .withLatestFrom(presenter.headerEnabled(),
                        (scrolledToTop, enabled) -> enabled)
                .filter(scrolledToTop -> scrolledToTop)
                .subscribe(scrolledToTop -> showHeader(true)));
        // The same tap calls flingScroll with zero velocity, then animates the scroll back to 0,
        // so the page sits under the header as it reappears.
        addDisposable(scrollToHeaderObservable.subscribe(ignore -> {
            webView.flingScroll(0, 0);
            flingToTop(ignore);
        }));
        // hide the scroll to header button when scrolled to top while the header is disabled
        addDisposable(webView.getScrolledToTopObservable()
                .withLatestFrom(presenter.headerEnabled(),
                        (scrolledToTop, enabled) -> enabled)
                .subscribe(scrolledToTop -> {
                    if (!scrolledToTop) {
                        scrollToHeaderButton.setVisibility(View.GONE);
                    }
                }));
        // For each focus event, flatMap subscribes to readyState and emits on each true value.
        // Merged with context-menu creation, these emissions hide the header.
        final Observable<UnitValue> offerObservable = webView.getFocusReceivedObservable()
                .flatMap(o -> buildOfferObservable(o));
        // hide header when a context menu is created or the web view receives focus
        addDisposable(Observable.merge(
                webView.getContextMenuCreatedObservable(),
                offerObservable)
                .subscribe(ignore -> hideHeader(true)));
        // take(1) ends the whole chain after the first page URL, so headerEnabled is read only
        // once. The lambda's scrolledToTop is really the enabled flag. If the user has not touched
        // the page yet, its scroll is reset to 0, and the header is shown when enabled.
        addDisposable(presenter.pageUrls()
                .flatMap(uri -> presenter.headerEnabled())
                .take(1)
                .subscribe(scrolledToTop -> {
                    if (scrolledToTop) {
                        ViewAnimations.slideIn(scrollToContentButton);
                        AnalyticsLogger.logEvent("close_photo_details_header_btn_shown");
                    }

                    if (!webView.hasTouched()) {
                        webView.setScrollY(0);
                        if (scrolledToTop) {
                            showHeader(true);
                        }
                    }
                }));
        // show scroll to header button after the header is hidden
        addDisposable(scrollSubject
                .withLatestFrom(presenter.headerEnabled(), (ignore, enabled) -> enabled)
                .filter(enabled -> enabled)
                .subscribe(enabled -> showScrollToHeaderButton()));
        // show promotions as needed
        addDisposable(presenter.showPromotionsRequests()
                .filter(show -> canShowPromotions(show))
                .subscribe(show -> onPromotionsShown(show)));
        // A hide passes only while the panel is visible and no hide is running. The show stream
        // above needs the panel not visible and not already being shown. Both checks ignore their
        // argument.
        addDisposable(presenter.hidePromotionsRequests()
                .filter(show -> canHidePromotions(show))
                .subscribe(show -> onPromotionsDismissed(show)));
        // listen for promotions visibility
        addDisposable(presenter.ihancerPromotionVisible()
                .subscribe(visible -> setPromotionsIhancerVisibility(visible)));
        // Each tap is logged, then opens in the browser the URL that presenter.ihancerUrl emits.
        addDisposable(RxView.clicks(openIhancerButton)
                .doOnNext(ignore -> {
                    AnalyticsLogger.logTap("ihancer_tapped_on_promotions");
                })
                .flatMap(ignore -> presenter.ihancerUrl())
                .subscribe(url -> BrowserUtils.openUrl(getActivity(), url)));

        // shareText only shows the message as a toast.
        subscribeResult(presenter.toastMessages(), msg -> shareText(msg));

        // back-button
        addDisposable(presenter.backButtonVisible()
                .subscribe(visible -> setBackButtonVisible(visible)));
        // update host name
        addDisposable(presenter.hostName()
                .subscribe(host -> setHostText(host)));
        // Passes the offset to the web view once, at subscription time.
        webView.setScrolledToBottomOffset(
                presenter.getScrolledToBottomOffset());
    }

    /**
     * Ignores its argument and emits one UnitValue for each true value from readyState; false
     * values are dropped.
     */
    private ObservableSource<UnitValue> buildOfferObservable(final UnitValue none) {
        return presenter.readyState()
                .filter(ready -> ready)
                .map(ignore -> UnitValue.INSTANCE);
    }

    private void setPromotionsIhancerVisibility(final Boolean show) {
        promotionsIhancerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setHostText(final String host) {
        hostTv.setText(host);
    }

    private void setBackButtonVisible(final Boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the WebView's last hit test; getExtra holds the URL of the pressed element. The view
     * model decides from the hit type and URL whether to add the single item with id 1, and
     * supplies its title.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final WebView.HitTestResult result = webView.getHitTestResult();
        final String imageUrl = result.getExtra();
        if (presenter.canShowContextMenu(result.getType(), imageUrl)) {
            String menuItemTitle = presenter.getContextMenuLabel(imageUrl);
            MenuItem openInNewWindow = menu.add(Menu.NONE, 
                    1, 
                    Menu.NONE, 
                    menuItemTitle);
            openInNewWindow.setOnMenuItemClickListener(item -> onContextMenuItemClicked(imageUrl, item));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        // The nav buttons are refreshed because history may have changed while the fragment was
        // paused.
        super.onResume();
        resumed = true;
        updateNavButtons();
    }

    /**
     * Posting waits until the header view has been laid out, so getHeaderOffset reads real heights
     * and not zero.
     */
    private void postShowHeader(final Boolean enabled) {
        headerView.post(() -> showHeaderNoAnimation());
    }

    // hide the header once the header view is laid out
    private void postHideHeader(final Boolean enabled) {
        headerView.post(() -> hideHeaderIfAtTop());
    }

    private void clearAnimatingAfterShow() {
        animating = false;
    }

    private void showHeaderNoAnimation() {
        showHeader(false);
    }

    /**
     * Returns early if the header is already shown or an animation is running. It moves the web
     * view and the header by the header offset over 300 ms, or 0 ms without animation, and scrolls
     * the page to the top. It also gives the web view the offset as its top offset, so scroll
     * offsets count from below the header.
     */
    private void showHeader(final boolean animation) {
        if (headerShown != null && headerShown) {
            return;
        }

        if (animating) {
            return;
        }

        final float headerOffset = getHeaderOffset();
        // Only the web view's translation passes a callback, so its end alone clears this flag;
        // the header's animation passes null.
        animating = true;

        hideScrollToHeaderButton(animation);

        final long duration = animation ? 300L : 0L;
        ViewAnimations.translateThen(
                webView,
                duration,
                skipAnimation,
                this::clearAnimatingAfterShow,
                0, headerOffset);
        ViewAnimations.animateScrollY(
                webView,
                0);
        ViewAnimations.translateThen(
                headerView,
                duration,
                skipAnimation,
                null,
                -headerOffset, 0);
        ViewAnimations.flashFor(headerView, duration);
        if (!skipAnimation) {
            webView.setTopOffset((int) headerOffset);
        }

        // The view brought forward last ends up on top, so the promotions stay above the nav bar
        // and header, and these stay above the page.
        headerView.bringToFront();
        navBarView.bringToFront();
        promotionsOverlay.bringToFront();
        promotionsView.bringToFront();

        headerShown = true;

        hideKeyboard();
        webView.clearFocus();
    }

    /**
     * Makes the search icon as tall as the header; it runs from a post so the header has been
     * measured.
     */
    private void matchSearchIconHeight() {
        ViewGroup.LayoutParams lp = searchIv.getLayoutParams();
        lp.height = headerView.getHeight();
        searchIv.setLayoutParams(lp);
    }

    private boolean onContextMenuItemClicked(final String imageUrl, final MenuItem item) {
        presenter.onContextMenuItemSelected(imageUrl, this);
        return false;
    }

    private boolean canShowPromotions(final UnitValue none) {
        return !promotionsShown && promotionsView.getVisibility() != View.VISIBLE;
    }

    private boolean canHidePromotions(final UnitValue none) {
        return !promotionsHiding && promotionsView.getVisibility() == View.VISIBLE;
    }

    /**
     * Clearing the animations first cancels any half-finished hide. promotionsShown stays true
     * while the slide-in runs. The callback then clears both flags, and from then on the panel's
     * VISIBLE state alone blocks another show.
     */
    private void showPromotions() {
        promotionsShown = true;
        promotionsOverlay.clearAnimation();
        ViewAnimations.flash(promotionsOverlay);
        promotionsView.clearAnimation();
        ViewAnimations.slideInThen(promotionsView, this::clearPromotionsShowing);
        AnalyticsLogger.logEvent("promotions_shown_on_web");
    }

    /**
     * promotionsHiding blocks repeat hide requests until the slide-out ends. The callback also
     * clears promotionsShown, so a later show request can pass once the panel is no longer
     * visible.
     */
    private void hidePromotions() {
        promotionsHiding = true;
        promotionsOverlay.clearAnimation();
        ViewAnimations.fadeOut(promotionsOverlay);
        promotionsView.clearAnimation();
        ViewAnimations.slideOutThen(promotionsView, this::clearPromotionsHiding);
    }

    private void clearPromotionsHiding() {
        promotionsHiding = false;
        promotionsShown = false;
    }

    private void clearPromotionsShowing() {
        promotionsShown = false;
        promotionsHiding = false;
    }

    /**
     * Consumes the back press while the WebView has an earlier page. Returning false leaves the
     * press to the caller.
     */
    @Override
    public boolean handleBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    private void onPromotionsShown(final UnitValue show) {
        showPromotions();
    }

    private void onPromotionsDismissed(final UnitValue show) {
        hidePromotions();
    }

    /**
     * Always hides the header with animation. The scroll-to-header button appears here only when
     * the page is scrolled down and the header view is not visible.
     */
    private void onScrolledBelow(final Boolean scrolledBelow) {
        hideHeader(true);
        if (webView.getScrollY() > 0 && headerView.getVisibility() != View.VISIBLE) {
            showScrollToHeaderButton();
        }
    }

    /**
     * Since skipAnimation is false, this only checks that a finger is on the web view, so a scroll
     * to top with no touch does not reopen the header.
     */
    private boolean canShowHeader(final UnitValue none) {
        return !skipAnimation && webView.isTouchDown();
    }

    /**
     * Hides the header at once. The scroll-to-header button is removed only when the page is at
     * scroll 0.
     */
    private void hideHeaderIfAtTop() {
        hideHeader(false);
        if (webView.getScrollY() == 0) {
            hideScrollToHeaderButton(true);
        }
    }

    private void flingToTop(final Object ignore) {
        ViewAnimations.animateScrollY(webView,
                0);
    }

    /**
     * Works like showHeader in reverse: returns if the header is already hidden or an animation is
     * running. It slides the web view back to 0 and the header up by the offset, and sets the web
     * view's top offset to 0. It then brings the content and promotions above the header. The
     * scrollSubject emission comes even when no animation is used.
     */
    private void hideHeader(final boolean animate) {
        if (headerShown != null && !headerShown) {
            return;
        }

        if (animating) {
            return;
        }

        final float headerOffset = getHeaderOffset();
        animating = true;

        final long duration = animate ? 300L : 0L;
        ViewAnimations.translateThen(
                webView,
                duration,
                skipAnimation,
                this::clearAnimatingAfterHide,
                headerOffset, 0);
        ViewAnimations.translateThen(
                headerView,
                duration,
                skipAnimation,
                null,
                0, -headerOffset);
        ViewAnimations.fadeOutFor(headerView, duration);
        if (!skipAnimation) {
            webView.setTopOffset(0);
        }

        contentLayout.bringToFront();
        promotionsOverlay.bringToFront();
        promotionsView.bringToFront();

        headerShown = false;

        scrollSubject.onNext(UnitValue.INSTANCE);
    }

    private void clearAnimatingAfterHide() {
        animating = false;
    }

    private void showError(final Throwable error) {
        showToast(error.getLocalizedMessage());
    }

    /**
     * Only the part of the header taller than the nav bar slides, so the nav bar stays in view.
     * Example: header 200 px and nav bar 56 px give 144; before layout both are 0 and the offset
     * is 0.
     */
    private int getHeaderOffset() {
        return headerView.getHeight() - navBarView.getHeight();
    }

    private void showScrollToHeaderButton() {
        scrollToHeaderButton.setVisibility(View.VISIBLE);
    }

    private void hideScrollToHeaderButton(final boolean animate) {
        scrollToHeaderButton.setVisibility(View.GONE);
    }

    @OnClick
    void moreTapped() {
        showFragment(MoreFragment.newInstance());
    }

    @OnClick
    void disableAdsTapped(final View view) {
        presenter.openPurchaseScreen((MainActivity) requireActivity());
        AnalyticsLogger.logEvent("disable_ads_button_tapped_on_web_search");
    }

    /**
     * The view model is told first, then the header is hidden with animation.
     */
    @OnClick
    void scrollToContentTapped() {
        presenter.onScrollToContentTapped();
        hideHeader(true);
        AnalyticsLogger.logEvent("close_photo_details_header_btn_tapped");
    }

    @OnClick
    void promotionsCloseTapped() {
        // Hides the panel without the canHidePromotions check, then marks onboarding as done in
        // the view model.
        hidePromotions();
        presenter.onOnboardingDone();
    }

    @OnClick
    void openLinkInBrowserTapped() {
        // Hands the URL of the page on screen to the view model.
        presenter.onImageSelected(webView.getUrl());
        AnalyticsLogger.logEvent("open_search_link_in_browser_tapped");
    }

    @OnClick
    void goBackWebViewTapped() {
        webView.goBack();
    }

    @OnClick
    void goForwardWebViewTapped() {
        webView.goForward();
    }

    @OnClick
    void refreshWebViewTapped() {
        webView.reload();
    }

    private void onHtmlReceived(final String html) {
        presenter.processHtml(html);
    }

    /**
     * The script injected in onPageFinished calls this on a WebView background thread, so it
     * switches to the UI thread before the view model sees the HTML. A null page or a detached
     * fragment ends the call.
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void processHTML(final String html) {
        final Activity activity = getActivity();
        if (html == null || activity == null) {
            return;
        }
        activity.runOnUiThread(() -> PhotoDetailsWebFragment.this.onHtmlReceived(html));
    }

    /**
     * Saves a page's scroll offset when the user moves forward from it, and restores that offset
     * when the page is shown again.
     */
    private class PhotoWebViewClient extends WebViewClient {

        /**
         * Null until the first page commits, so onPageStarted saves nothing before that.
         */
        private Integer lastHistoryIndex;

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Returning true stops the WebView from loading any URL whose scheme is not http or
            // https, and nothing else is done with it; http and https URLs load in place.
            return !url.startsWith("http://") && !url.startsWith("https://");
        }

        @Override
        public void doUpdateVisitedHistory(final WebView view, final String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageCommitVisible(final WebView view, final String url) {
            super.onPageCommitVisible(view, url);
            // If the entry now shown has a saved offset, it is restored in a posted task and then
            // removed, so each saved offset is used once.
            final int historyIndex = webView.getHistoryIndex();
            final Integer scrollY = scrollPositions.get(historyIndex);
            if (scrollY != null) {
                webView.post(() -> loadScrollPosition(scrollY));
                scrollPositions.remove(historyIndex);
            }
            lastHistoryIndex = historyIndex;
        }

        private void loadScrollPosition(final Integer scrollY) {
            ViewAnimations.animateScrollY(webView,
                    scrollY);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the progress bar and reports the history index. It then injects a script that
            // wraps the html element's innerHTML in html tags and passes the text to processHTML.
            ViewAnimations.slideOut(webViewProgressBar);
            updateNavButtons();
            presenter.onPageFinished(webView.getHistoryIndex());
            view.loadUrl(
                    "javascript:window.ANDROID_INTERFACE.processHTML('<html>'+"
                            + "document.getElementsByTagName('html')[0].innerHTML+'</html>');");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The host name is recorded at page start, before the page has loaded.
            presenter.recordHostName(url);

            ViewAnimations.slideIn(webViewProgressBar);
            updateNavButtons();

            // Only forward moves save the old page's scroll offset. Example: lastHistoryIndex 2,
            // index now 3 and scrollY 800 put 2 mapped to 800. A back move gives a lower index, so
            // nothing is saved.
            final int historyIndex = webView.getHistoryIndex();
            if (lastHistoryIndex != null && historyIndex > lastHistoryIndex) {
                scrollPositions.put(historyIndex - 1, webView.getScrollY());
                lastHistoryIndex = historyIndex;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Shows the description only while the fragment is resumed, so a paused screen shows
            // no toasts.
            if (resumed) {
                showToast(description);
            }
        }
    }

    /**
     * Runs on resume and at every page start and finish, so the buttons follow the WebView's
     * history.
     */
    private void updateNavButtons() {
        if (webView.canGoBack()) {
            enableButton(goBackWebViewButton);
        } else {
            disableButton(goBackWebViewButton);
        }

        if (webView.canGoForward()) {
            enableButton(goForwardWebViewButton);
        } else {
            disableButton(goForwardWebViewButton);
        }
    }

    /**
     * A disabled button is also drawn at half opacity.
     */
    private void disableButton(final ImageButton button) {
        button.setEnabled(false);
        button.setAlpha(.5f);
    }

    private void enableButton(final ImageButton button) {
        button.setEnabled(true);
        button.setAlpha(1f);
    }

    private void shareText(final String text) {
        Toaster.showMessageToast(getContext(), text);
    }

    /**
     * Carries the result of the storage-permission request, true when granted, into the mapped
     * stream that createPresenter hands to the view model.
     */
    private PublishSubject interstitialSubject = PublishSubject.create();

    /**
     * Called by the view model through the lambda given in createPresenter.
     */
    private void requestStoragePermission() {
        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Registered during construction, since registerForActivityResult must be called before the
     * fragment is created. Its callback receives whether the permission was granted.
     */
    private final ActivityResultLauncher permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(), this::publishInterstitialChoice);

    private void publishInterstitialChoice(Boolean shouldSave) {
        interstitialSubject.onNext(shouldSave);
    }
}
