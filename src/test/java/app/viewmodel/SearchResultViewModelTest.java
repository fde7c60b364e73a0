/*
 * Tests SearchResultViewModel under Robolectric, with one backend server per class. Each model is
 * built through a helper that first waits for the fetched config, because the rate interval and
 * the open-link alert come from it. The tests subscribe TestObservers to the model's request
 * streams, call its event methods and check what each stream received. The last test also starts
 * MainActivity, to answer a context-menu choice on a screen that has no AdManager.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import backend.BackendServerSetup;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Notification;
import io.reactivex.rxjava3.observers.TestObserver;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.model.ConfigAwait;
import rennonix.com.photochecker.view.MainActivity;

/**
 * The rules of the web results page, with the backend stand-in's config (rate interval 3, the
 * open-link alert on).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultViewModelTest extends BackendServerSetup {
    private static final String PAGE = "https://example.com/page";

    /**
     * Waits for the config before the model is built, so the model reads the served settings. The
     * two never-emitting streams keep those inputs silent; only the interstitial choice and the
     * permission callback differ between tests.
     */
    private static SearchResultViewModel viewModel(Observable<Boolean> interstitialChoice, Runnable requestStoragePermission) throws InterruptedException {
        ConfigAwait.config();
        return new SearchResultViewModel("https://host/image.png", null, SearchResultViewModel.SearchEngine.BING,
                Observable.never(), Observable.never(), interstitialChoice, null, requestStoragePermission);
    }

    @Test
    public void ratePromptComesEveryIntervalThPageFurtherIntoTheHistory() throws Exception {
        SearchResultViewModel viewModel = viewModel(Observable.never(), () -> { });
        TestObserver<?> prompts = viewModel.ratePromptRequests().test();

        // With interval 3, history indexes 0 to 2 prompt nothing and index 3 prompts once.
        viewModel.onPageFinished(0);
        viewModel.onPageFinished(1);
        viewModel.onPageFinished(2);
        prompts.assertValueCount(0);
        viewModel.onPageFinished(3);
        prompts.assertValueCount(1);
        // Back and forward again, or a reload, is no new page.
        viewModel.onPageFinished(2);
        viewModel.onPageFinished(3);
        viewModel.onPageFinished(3);
        prompts.assertValueCount(1);
        // Indexes 4 and 5 never finished, yet 6 prompts, because it is one interval past 3, the
        // last index that prompted.
        viewModel.onPageFinished(6);
        prompts.assertValueCount(2);
    }

    @Test
    public void openLinkGoesThroughTheAlertWhoseAnswersOpenOrSearchIt() throws Exception {
        SearchResultViewModel viewModel = viewModel(Observable.never(), () -> { });
        TestObserver<?> toasts = viewModel.toastMessages().test();
        TestObserver<String> alerts = viewModel.openLinkAlertRequests().test();
        TestObserver<String> browser = viewModel.openInBrowserRequests().test();
        TestObserver<String> loads = viewModel.urlToLoad().test();

        viewModel.onImageSelected(null);
        // Toasts arrive as RxJava Notification objects, so the message is read from the value of
        // the first one.
        assertEquals("Could not open the app.", ((Notification<?>) toasts.values().get(0)).getValue());
        viewModel.onImageSelected(PAGE);
        alerts.assertValue(PAGE);
        browser.assertNoValues();
        viewModel.onOpenLinkAccepted();
        browser.assertValue(PAGE);
        viewModel.onSearchUrlRequested();
        // The search URL is the value at index 1 of loads. It must equal buildSearchUrl for the
        // same engine and page.
        assertEquals(SearchResultViewModel.buildSearchUrl(SearchResultViewModel.SearchEngine.BING, PAGE), loads.values().get(1));
    }

    @Test
    public void contextMenuOnlyForWebImagesAndItsInterstitialChoiceCopesWithoutAds() throws Exception {
        PublishSubject<Boolean> choice = PublishSubject.create();
        AtomicInteger permissionRequests = new AtomicInteger();
        SearchResultViewModel viewModel = viewModel(choice, permissionRequests::incrementAndGet);

        assertTrue(viewModel.canShowContextMenu(WebView.HitTestResult.IMAGE_TYPE, "https://example.com/cat.jpg"));
        assertTrue(viewModel.canShowContextMenu(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "http://example.com/cat.jpg"));
        assertFalse(viewModel.canShowContextMenu(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/"));
        // An image hit with a data: URL gets no menu, and neither does a null URL; only image hits
        // with an http or https URL do.
        assertFalse(viewModel.canShowContextMenu(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,AAAA"));
        assertFalse(viewModel.canShowContextMenu(WebView.HitTestResult.IMAGE_TYPE, null));

        // A screen opened before ads were enabled has no AdManager: the answer shows nothing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment page = new Fragment();
        activity.showFragment(page);
        shadowOf(Looper.getMainLooper()).idle();
        viewModel.onContextMenuItemSelected("https://example.com/cat.jpg", page);
        // Choosing the item asks for storage permission exactly once, through the callback that
        // was passed to the constructor.
        assertEquals(1, permissionRequests.get());
        List<Throwable> crashes = new ArrayList<>();
        // RxJava sends errors that reach no subscriber to this handler, so an empty list shows the
        // answer raised nothing. The reset in finally keeps the handler from leaking into later
        // tests.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            choice.onNext(true);
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals(List.of(), crashes);
    }
}
