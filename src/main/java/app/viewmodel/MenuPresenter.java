/*
 * Builds the settings menu into one shared MenuAdapter and exposes it, along with a version label,
 * pro status and a config-driven flag. onCreate subscribes to a merge of the state streams, and
 * every emission rebuilds the item list from scratch, with one build right away. onCreate also
 * sets the version label, so getVersionText returns null before onCreate runs. The host is held
 * through a weak reference, and items that depend on it are left out once it is gone. Menu clicks
 * pass through analytics logging on the way to the view.
 */
package app.viewmodel;

import app.calratro.ConsentManager;
import app.calratro.FlutterEngineHost;

import ui.AnalyticsLogger;
import ui.LegalUrls;
import ui.SettingsItem;
import ui.UnitValue;

import adapter.MenuAdapter;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import rennonix.com.photochecker.App;
import rennonix.com.photochecker.R;
import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.view.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

//presenter provides viewmodel (observables)
public class MenuPresenter extends BasePresenter {

    /**
     * Only this one adapter instance is ever emitted, and rebuilds change its contents through
     * setItems rather than emitting a new adapter.
     */
    private MenuAdapter menuSource = new MenuAdapter(App.getContext());

    private Observable menuItems = Observable.just(menuSource);
    /**
     * Maps every config the relay emits. No error handling is applied.
     */
    private final Observable alternateSearchEnabled = BackendClient.getConfigRelay().map(config -> config.showAlternateBNSearch());
    private final Observable sherlockApps = Observable.just(new LegalUrls());
    private Observable versionLabel;

    private final Observable proStatus;
    private final Observable subscriptionStatus;
    private final WeakReference activityRef;

    /**
     * Only the website action is logged. Every other action passes through with no side effect.
     */
    private static void onItemSelected(SettingsItem.MenuAction action) {
        switch (action) {
            case PHOTO_SHERLOCK_WEBSITE:
                AnalyticsLogger.logMoreWebsiteTapped();
                break;
        }

    }

    /**
     * Reads the current state synchronously instead of using the emitted values. The item order is
     * fixed, and the conditional items are inserted in place.
     */
    private void buildMenuItems() {

        //prepare the menu items
        List menuItems = new ArrayList<>();
        Context context = App.getContext();

        SettingsItem semantics = new SettingsItem(context.getString(R.string.menu_item_semantic_settings), SettingsItem.MenuAction.SAY_ABOUT_APP);
        menuItems.add(semantics);

        // Returns null once the host has been garbage collected. Both pro-related items are then
        // omitted.
        FlutterEngineHost host = (FlutterEngineHost) activityRef.get();
        if (host != null && !host.isProPurchased()) {
                SettingsItem ads = new SettingsItem(context.getString(R.string.menu_item_get_first_pro), SettingsItem.MenuAction.GET_PRO_VERSION);
                menuItems.add(ads);
        }

        if (host != null && host.isProSubscribed()) {
            SettingsItem googleP = new SettingsItem(context.getString(R.string.menu_item_subscription_settings), SettingsItem.MenuAction.MANAGE_SUBSCRIPTIONS);
            menuItems.add(googleP);
        }

        // getFlavorName returns BackendClient's our-apps URL, and any non-null value adds the
        // entry.
        String flavor = getFlavorName();
        if (flavor != null) {
            SettingsItem ourApps = new SettingsItem(context.getString(R.string.menu_item_our_apps), SettingsItem.MenuAction.OUR_APPS);
            menuItems.add(ourApps);
        }

        SettingsItem instagram = new SettingsItem(
                context.getString(R.string.f_instagram),
                SettingsItem.MenuAction.APPSMOTOR_INSTAGRAM,
                ContextCompat.getDrawable(context, R.drawable.v_instagram));
        menuItems.add(instagram);


        if (BackendClient.showMoreLink()) {
            SettingsItem moreWeb = new SettingsItem(context.getString(R.string.photo_sherlock_web),
                    SettingsItem.MenuAction.PHOTO_SHERLOCK_WEBSITE,
                    ContextCompat.getDrawable(context, R.drawable.v_global_search));
            menuItems.add(moreWeb);
        }

        if (ConsentManager.getInstance().isPrivacyOptionsRequired()) {
            SettingsItem privacy = new SettingsItem(context.getString(R.string.menu_ads_settings), SettingsItem.MenuAction.PRIVACY_SETTINGS);
            menuItems.add(privacy);
        }

        menuSource.setItems(menuItems);

    }

    private void observeState() {
        //rebuild the menu whenever pro status, subscription, consent or backend config emit
        Observable latest = Observable.mergeArray(
                Observable.just(UnitValue.INSTANCE),
                proStatus,
                subscriptionStatus,
                ConsentManager.getInstance().getRequiredStream(),
                BackendClient.getConfigRelay());
        Disposable d = latest.subscribe(this::onStateChanged);
        // Registered with the base composite so that disposeAll stops further rebuilds.
        addSubscription(d);
    }

    private void loadVersionText() {
        Context context = App.getContext();
        String versionName;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For example, version name 2.1 with version code 45 gives the text "2.1(45)".
            versionName = info.versionName + "(" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "n/a";
        }
        String finalText = context.getString(R.string.version) + ": " + versionName;
        // This is the only assignment of versionLabel, so it stays null until onCreate has run.
        versionLabel = Observable.just(finalText);
    }

    private void onStateChanged(Object ignore) {
        buildMenuItems();
    }

    /**
     * Asks ConsentManager for consent using the given activity.
     */
    public void startBilling(Activity a) {
        ConsentManager.getInstance().requestConsent(a);
    }

    public MenuPresenter(MainActivity activity) {
        super();
        FlutterEngineHost host = activity.getFlutterEngineHost();
        // Only the host is held weakly. The two streams below are captured strongly at
        // construction.
        this.activityRef = new WeakReference<>(host);
        this.proStatus = host.getProPurchasedStream();
        this.subscriptionStatus = host.getProSubscriptionStream();
    }


    @Override
    public void onCreate(Bundle b) {
        // Subscribes before the version text is loaded. The immediate first emission builds the
        // menu during this call if the merge emits on the calling thread.
        observeState();
        loadVersionText();
    }

    public Observable<MenuAdapter> getMenuItems() {
        return menuItems;
    }

    public Observable<String> getVersionText() {
        return versionLabel;
    }
    public Observable<Boolean> getProStatus() {
        return proStatus;
    }
    public Observable<LegalUrls> getSherlockApps() {
        return sherlockApps;
    }
    public String getFlavorName() {
        return BackendClient.getOurAppsUrl();
    }
    public Observable<Boolean> getAlternateSearch() {
        return alternateSearchEnabled;
    }

    public Observable<SettingsItem.MenuAction> getMenuClicks() {
        // doOnNext runs for each subscriber's chain, so two subscribers log the same click twice.
        return menuSource.getItemClicks().doOnNext(action -> onItemSelected(action));
    }
}
