/*
 * A frame view that inflates its own layout and, when tapped, opens a fixed web page in a Custom
 * Tab and logs an analytics event chosen by its location. While attached to a window, its
 * visibility follows each BackendConfig from BackendClient's config relay: it shows only while the
 * config allows the entertainment ad. That subscription starts in onAttachedToWindow and is
 * disposed in onDetachedFromWindow. The static subscribeVisibility waits for the first config that
 * allows the ad, then binds the browser's Custom Tabs service, whose ChromeTabConnection warms up
 * the same page.
 */
package rennonix.com.photochecker.view;

import ui.AnalyticsLogger;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

import io.reactivex.rxjava3.disposables.Disposable;

import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.model.retrofit_service.BackendConfig;

public class GamezopView extends FrameLayout {
    /**
     * Chooses which analytics event a tap logs.
     */
    enum Location {
        GOOGLE,
        OTHER,
    }

    private static final Uri gamezopUri = Uri.parse("https://www.gamezop.com/?id=YOUR_GAMEZOP_ID");

    /**
     * Set on attach and disposed on detach, so onDetachedFromWindow relies on attach having run
     * first.
     */
    private Disposable visibilitySubscription;
    /**
     * Null until setLocation is called; taps then log no event.
     */
    private Location location;

    /**
     * Only the constructor used when inflating from XML is defined.
     */
    public GamezopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), 2131492915, this);
        setOnClickListener(this::onGamezopClicked);
    }

    private void onGamezopClicked(View unused) {
        CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
        // The page opens whatever the location is; the event is logged in addition.
        intent.launchUrl(getContext(), gamezopUri);

        if (location != null) {
            // GOOGLE logs one event and any other value logs the second.
            String locationString = location == Location.GOOGLE ? "gamezop_tapped_on_google" : "gamezop_tapped_on_other";
            AnalyticsLogger.logEvent(locationString);
        }
    }

    private void applyVisibility(BackendConfig config) {
        setVisibility(config.shouldShowPhotoDetailsEntertainmentAd() ? VISIBLE : GONE);
    }

    static Uri getGamezopUri() {
        return gamezopUri;
    }

    private static void openInChromeTab(Context context, BackendConfig config) {
        // Binds the browser package named in the call; ChromeTabConnection then warms it up.
        CustomTabsClient.bindCustomTabsService(context, "com.android.chrome", new ChromeTabConnection());
    }

    public static void subscribeVisibility(Context context) {
        // Only the first config that allows the ad triggers the bind; later configs are ignored.
        BackendClient.getConfigRelay()
                .filter(config -> config.shouldShowPhotoDetailsEntertainmentAd())
                .take(1)
                .subscribe(config -> openInChromeTab(context, config));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        visibilitySubscription = BackendClient.getConfigRelay().subscribe(this::applyVisibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        visibilitySubscription.dispose();
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
