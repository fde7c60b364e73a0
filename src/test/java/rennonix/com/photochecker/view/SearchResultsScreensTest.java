/*
 * Opens the search results screens the way an upload does and checks their tabs, web page
 * controls, ads, prompts and pages that Flutter hosts. A class-level setup serves a config with
 * SHOW_ALTERNATE_BN_SEARCH_2 on through the photochecker.backend.config property, and each test
 * waits on ConfigAwait before it builds the activity. loadPage plays page loads by pushing a
 * history entry and then calling the page's WebViewClient in start, commit and finish order. Every
 * helper idles the main looper so posted work settles before assertions. Flutter calls reach the
 * screens through the method_channel of engines kept in FlutterEngineCache.
 */
package rennonix.com.photochecker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServerSetup;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import rennonix.com.photochecker.R;
import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.model.ConfigAwait;
import rennonix.com.photochecker.model.SettingsStore;

/**
 * The search results screens as an upload opens them (TabBarFragment.newInstance as CameraFragment
 * calls it), with the backend stand-in's config. The web engine's page loads are played through
 * the page's WebViewClient, as the engine reports them.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsScreensTest extends BackendServerSetup {
    private MainActivity activity;

    /**
     * The served config with SHOW_ALTERNATE_BN_SEARCH_2 on, so the first tab is the web page.
     */
    @BeforeClass
    public static void serveTheConfigWithTheWebPage() throws Exception {
        // The temporary copy is deleted on JVM exit. The property stays set for every test in the
        // class and is cleared in the @AfterClass method.
        File config = File.createTempFile("config_web", ".json");
        config.deleteOnExit();
        // Only this exact text, with one space after the colon, is replaced; any other spelling
        // leaves the flag as served.
        Files.writeString(config.toPath(), Files.readString(Paths.get("stubs/backend/config_android.json"))
                .replace("\"SHOW_ALTERNATE_BN_SEARCH_2\": false", "\"SHOW_ALTERNATE_BN_SEARCH_2\": true"));
        System.setProperty("photochecker.backend.config", config.getPath());
    }

    @AfterClass
    public static void dropTheConfigWithTheWebPage() {
        System.clearProperty("photochecker.backend.config");
    }

    @Before
    public void returningUserWithConfig() throws Exception {
        SettingsStore.setShareImageTutorialViewed(true);
        // Done before the activity is built, so the config with the web page flag is in when the
        // camera screen starts.
        ConfigAwait.config(config -> config.showAlternateBNSearch());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private TabBarFragment showResults() {
        return showResults(false);
    }

    private TabBarFragment showResults(boolean shared) {
        // The first argument is a local file URI and the second the uploaded image URL on the test
        // server, which the web search embeds encoded. shared chooses the shared-picture path
        // checked by the interstitial test.
        activity.showFragment(TabBarFragment.newInstance("file:///photo.png", server.getBaseUrl() + "images/1.png", shared));
        idle();
        return (TabBarFragment) activity.currentFragment();
    }

    private static Fragment page(TabBarFragment tabs, int position) {
        // Child fragments are indexed in the order the pager added them: 0 is the web page and 1
        // the Other panel, as the tabs test checks.
        return tabs.getChildFragmentManager().getFragments().get(position);
    }

    /**
     * The web page with its first page (the search) loaded.
     */
    private View webPage() {
        View page = page(showResults(), 0).getView();
        WebView webView = page.findViewById(R.id.web_view);
        // The URL the fragment last loaded, the search, becomes the first history entry.
        loadPage(webView, shadowOf(webView).getLastLoadedUrl());
        return page;
    }

    /**
     * Plays a page load as the web engine reports it: a new history entry, then the client calls.
     */
    private static void loadPage(WebView webView, String url) {
        ShadowWebView shadow = shadowOf(webView);
        WebViewClient client = shadow.getWebViewClient();
        // Pushed before the callbacks, so the history they may read already holds the new page.
        shadow.pushEntryToHistory(url);
        client.onPageStarted(webView, url, null);
        client.onPageCommitVisible(webView, url);
        client.onPageFinished(webView, url);
        idle();
    }

    private List<String> events() {
        // Event names only, in logging order, covering everything logged so far.
        return FirebaseAnalytics.getInstance(activity).getLoggedEvents().stream().map(event -> event.first).collect(Collectors.toList());
    }

    @Test
    public void tabsShowTheWebPageAndOtherAndLogOtherOnce() {
        TabBarFragment tabs = showResults();
        ViewPager pager = tabs.getView().findViewById(R.id.view_pager);

        assertEquals(2, pager.getAdapter().getCount());
        // The first tab is titled with the search engine's name and the second is Other.
        assertEquals("Bing", pager.getAdapter().getPageTitle(0));
        assertEquals("Other", pager.getAdapter().getPageTitle(1));
        assertTrue(page(tabs, 0) instanceof PhotoDetailsWebFragment);
        assertTrue(page(tabs, 1) instanceof PhotoDetailsOtherFragment);
        // Returning to Other a second time must not log other_search_shown again.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        idle();
        assertEquals(1, events().stream().filter("other_search_shown"::equals).count());
    }

    @Test
    public void webPageLoadsTheSearchShowsItsHostAndNavigates() {
        View page = page(showResults(), 0).getView();
        WebView webView = page.findViewById(R.id.web_view);
        // The first load is the search URL, which carries the uploaded image's URL encoded with
        // Uri.encode.
        String search = shadowOf(webView).getLastLoadedUrl();
        assertTrue(search, search.startsWith("https://www.bing.com/") && search.contains(Uri.encode(server.getBaseUrl() + "images/1.png")));
        loadPage(webView, search);
        // A second page gives the history an entry to go back to, so back is enabled and forward
        // is not.
        loadPage(webView, "https://example.com/result");
        assertEquals("example.com", ((TextView) page.findViewById(R.id.host_tv)).getText().toString());

        View back = page.findViewById(R.id.go_back_web_view_button);
        View forward = page.findViewById(R.id.go_forward_web_view_button);
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());
        // A disabled control is drawn at half alpha.
        assertEquals(0.5f, forward.getAlpha(), 0f);
        click(back);
        // The click only asks the WebView to go back; the finish callback is played by hand so the
        // buttons refresh from the new history position.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, search);
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());
        click(forward);
        click(page.findViewById(R.id.refresh_web_view_button));
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // Back goes back in the page's history before it leaves the screen.
        activity.onBackPressed();
        idle();
        assertTrue(activity.currentFragment() instanceof TabBarFragment);
        // Two goBack calls: one from the button and one from this back press, which the page takes
        // instead of closing the screen.
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        // With no history left, this back press leaves the results for the camera.
        activity.onBackPressed();
        idle();
        assertTrue(activity.currentFragment() instanceof CameraFragment);
    }

    @Test
    public void backOnAPageThatTheSearchPageOpenedReturnsToTheTabs() {
        showResults();
        Bundle engines = new Bundle();
        activity.getFlutterEngineHost().saveState(engines);
        // openUrl on the search results engine's channel carries a page URL and an image URL and
        // opens a separate page with a back button.
        channel(engines.getString("searchResultsEngineId"))
                .deliver(new MethodCall("openUrl", List.of("https://result.example/page", "https://img.example/a.png")));
        idle();
        View page = activity.currentFragment().getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.back_button).getVisibility());

        // Tapping back_btn returns to the tabs, not to the camera.
        click(page.findViewById(R.id.back_btn));
        assertTrue(activity.currentFragment() instanceof TabBarFragment);
    }

    private static long secondInterstitialsShown() {
        // Counts log lines under the Ads tag that name the second unit, so a repeated show gives a
        // count above 1.
        return ShadowLog.getLogsForTag("Ads").stream()
                .filter(log -> log.msg.equals("interstitial shown: unit YOUR_SECOND_INTERSTITIAL_AD_UNIT_ID")).count();
    }

    /**
     * With ads enabled, a shared picture's web page shows the second interstitial as it first
     * opens; a gallery picture's shows none.
     */
    @Test
    public void sharedPicturesPageShowsTheSecondInterstitialOnceAndAGalleryPicturesNone() {
        showResults(false);
        assertEquals(0, secondInterstitialsShown());
        // Only the shared picture's page shows it.
        showResults(true);
        assertEquals(1, secondInterstitialsShown());
        // Opening and closing the menu brings the page back without a second show.
        activity.showMenu();
        idle();
        activity.dismissMenu();
        idle();
        assertEquals(1, secondInterstitialsShown());
    }

    @Test
    public void headerHidesOnScrollDownAndComesBackFromItsButtonOrAtTheTop() {
        View page = webPage();
        WebView webView = page.findViewById(R.id.web_view);
        View header = page.findViewById(R.id.header_view);
        View toHeader = page.findViewById(R.id.scroll_to_header_button);
        assertEquals(View.VISIBLE, header.getVisibility());

        // Scrolling down 300 px hides the header and shows the button that scrolls back to it.
        webView.setScrollY(300);
        idle();
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(View.VISIBLE, toHeader.getVisibility());
        // The button restores the header and scrolls the page back to 0.
        click(toHeader);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(0, webView.getScrollY());

        webView.setScrollY(300);
        idle();
        assertEquals(View.GONE, header.getVisibility());
        // A touch down comes before the scroll to the top, as in a user's drag; reaching y = 0
        // then shows the header again.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        webView.setScrollY(0);
        idle();
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    /**
     * The image search asks for the storage permission; granted, the due interstitial shows and
     * the next one waits for the config's interval.
     */
    @Test
    public void contextMenuOnAnImageSearchesItAndThePermissionAnswerReachesTheInterstitial() {
        View page = webPage();
        WebView webView = page.findViewById(R.id.web_view);
        // Makes the long-pressed spot an image at this URL, so createContextMenu offers the image
        // search item.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://example.com/cat.jpg"));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        webView.createContextMenu(menu);
        assertEquals("Search this image", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        idle();
        // Expects the URL built for that image by the app's own search URL builder.
        assertEquals(app.viewmodel.SearchResultViewModel.buildSearchUrl(app.viewmodel.SearchResultViewModel.SearchEngine.BING, "https://example.com/cat.jpg"), shadowOf(webView).getLastLoadedUrl());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertTrue(SettingsStore.isInterstitialDue());
        // The grant goes through the activity's callback with the request's own code, so the
        // screen that asked receives it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertFalse(SettingsStore.isInterstitialDue());
    }

    @Test
    public void openInBrowserOpensThePageBehindTheAlert() {
        View page = webPage();
        WebView webView = page.findViewById(R.id.web_view);
        loadPage(webView, "https://example.com/result");
        // Robolectric's WebView reports the last loadUrl (the page-finished script) as its url;
        // the engine keeps the page's.
        shadowOf(webView).pushEntryToHistory("https://example.com/result");

        // Tapping the host opens a confirm alert first; no intent starts until its positive button
        // is pressed.
        click(page.findViewById(R.id.host_tv));
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/result", opened.getDataString());
        // Accepting the alert logs its own event besides starting the view intent.
        assertTrue(events().contains("open_link_in_browser_alert_accepted"));
    }

    @Test
    public void promotionsShowAfterTheDelayAndOffsetAndCloseFromTheirButton() {
        // The computation scheduler is replaced by a TestScheduler, so the promotions delay passes
        // through advanceTimeBy instead of real time. reset in finally restores the default
        // handlers for later tests.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            View page = webPage();
            WebView webView = page.findViewById(R.id.web_view);
            View promotions = page.findViewById(R.id.promotions_view);
            webView.setScrollY(100);
            idle();
            // A scroll before the delay has passed keeps promotions hidden.
            assertEquals(View.GONE, promotions.getVisibility());
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            // Five seconds later, a further scroll shows them.
            webView.setScrollY(200);
            idle();
            assertEquals(View.VISIBLE, promotions.getVisibility());

            click(page.findViewById(R.id.promotions_close_view));
            // Closed promotions become INVISIBLE rather than GONE, and later scrolls do not bring
            // them back.
            assertEquals(View.INVISIBLE, promotions.getVisibility());
            webView.setScrollY(300);
            idle();
            assertEquals(View.INVISIBLE, promotions.getVisibility());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void ratePromptIsAskedWhenItsIntervalIsDue() {
        WebView webView = webPage().findViewById(R.id.web_view);
        // Two more pages after the search do not trigger the prompt; the third one asks and logs
        // rate_app_attempt.
        loadPage(webView, "https://example.com/1");
        loadPage(webView, "https://example.com/2");
        assertFalse(SettingsStore.hasBeenAskedToRateApp());
        loadPage(webView, "https://example.com/3");
        assertTrue(SettingsStore.hasBeenAskedToRateApp());
        assertTrue(events().contains("rate_app_attempt"));
    }

    @Test
    public void otherPanelsFollowTheConfigAndOpenTheirLinks() {
        View other = page(showResults(), 1).getView();
        // panels and links are parallel arrays: tapping panels[i] must start a view intent for
        // links[i]. The first link embeds the uploaded image URL, encoded.
        int[] panels = {R.id.face_sherlock_layout, R.id.actor_sherlock_layout, R.id.ihancer_layout, R.id.selfer_layout, R.id.gamezop_view};
        String[] links = {"https://image-lookup.example?image_url=" + Uri.encode(server.getBaseUrl() + "images/1.png"),
                "https://play.google.com/store/apps/details?id=com.example.actor", "https://enhancer.example",
                "https://play.google.com/store/apps/details?id=com.example.photoapp", "https://www.gamezop.com/?id=YOUR_GAMEZOP_ID"};
        assertEquals(View.VISIBLE, other.findViewById(R.id.adView).getVisibility());
        for (int i = 0; i < panels.length; i++) {
            assertEquals(View.VISIBLE, other.findViewById(panels[i]).getVisibility());
            click(other.findViewById(panels[i]));
            assertEquals(links[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }
        // Each tap logs one event, in panel order, so they are the last five events.
        assertEquals(List.of("face_sherlock_tapped_on_other", "actor_sherlock_tapped_on_other", "ihancer_tapped_on_other",
                "selfer_tapped_on_other", "gamezop_tapped_on_other"), events().subList(events().size() - 5, events().size()));
    }

    @Test
    public void flutterPageShowsTheSearchAndItsBannersFollowLockAndPro() {
        // The Flutter results page is shown directly; its search is a FlutterFragment that takes
        // its cached engine id from its arguments.
        activity.showFragment(PhotoDetailsFlutterFragment.newInstance());
        idle();
        Fragment flutterPage = activity.currentFragment();
        View banner = flutterPage.getView().findViewById(R.id.adView);
        View searchBanner = flutterPage.getView().findViewById(R.id.search_results_ad_container);
        Fragment search = flutterPage.getChildFragmentManager().findFragmentById(R.id.result_container);
        assertTrue(search instanceof FlutterFragment);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.VISIBLE, searchBanner.getVisibility());

        // Locking the search swaps the banners: the page banner shows and the search banner hides.
        channel(search.getArguments().getString("cached_engine_id")).deliver(new MethodCall("setSearchLocked", true));
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, searchBanner.getVisibility());

        Bundle engines = new Bundle();
        activity.getFlutterEngineHost().saveState(engines);
        MethodChannel iap = channel(engines.getString("iapEngineId"));
        // A purchase hides both banners, whatever the lock state.
        iap.deliver(new MethodCall("setProPurchase", true));
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, searchBanner.getVisibility());
        // AdManager keeps the host it was last initialized with: leave it unpaid for later tests.
        iap.deliver(new MethodCall("setProPurchase", false));
    }

    /**
     * Looks up a cached engine by id and returns its method_channel. An id not in the cache makes
     * get return null, so the chained call throws.
     */
    private static MethodChannel channel(String engineId) {
        return FlutterEngineCache.getInstance().get(engineId).getDartExecutor().getBinaryMessenger().getMethodChannel("method_channel");
    }
}
