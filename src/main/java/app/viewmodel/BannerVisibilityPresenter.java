/*
 * Derives two banner visibility flags from the host's pro-purchase and search-lock streams, the
 * ads-enabled stream and the backend config. Pro status is negated and recomputed whenever either
 * pro status or the ads stream emits. The general banner combines that result with the lock flag.
 * The search banner combines it with the inverse of the lock flag and a config switch. Because
 * combineLatest is used, neither flag emits until every source has emitted at least once.
 */
package app.viewmodel;

import app.calratro.FlutterEngineHost;
import app.calratro.ValueHolder;

import ui.AdManager;
import ui.UnitValue;

import io.reactivex.rxjava3.core.Observable;

import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.model.retrofit_service.BackendConfig;
import rennonix.com.photochecker.view.MainActivity;

public class BannerVisibilityPresenter extends BasePresenter {

    private final Observable bannerVisible;
    private final Observable searchBannerVisible;

    /**
     * A holder with a null value counts as false, i.e. unlocked, so a missing value cannot throw
     * during unboxing here.
     */
    private static Observable toFlag(ValueHolder holder) {
        Boolean flag = (Boolean) holder.getValue();
        boolean safeFlag = flag == null ? false : flag.booleanValue();
        return Observable.just(safeFlag);
    }

    /**
     * The second argument only triggers recomputation, and its value is discarded. The result is
     * simply the negated pro flag.
     */
    private static Boolean invert(Boolean first, UnitValue ignore) {
        return !first.booleanValue();
    }

    /**
     * The first argument is the negated pro flag, so the result is true only when pro is not
     * purchased and the search is locked.
     */
    private static Boolean and(Boolean pro, Boolean locked) {
        return pro.booleanValue() && locked.booleanValue();
    }

    /**
     * For example, noPro true, locked false and the config flag true give true. If locked is true,
     * the result is false. This is the opposite lock sense from bannerVisible.
     */
    private static Boolean isSearchBannerEnabled(Boolean noPro, Boolean locked, BackendConfig config) {
        return noPro.booleanValue() && !locked.booleanValue() && config.shouldShowSearchResultsBanner();
    }

    public BannerVisibilityPresenter(MainActivity activity) {
        FlutterEngineHost host = activity.getFlutterEngineHost();
        Observable proStatus = host.getProPurchasedStream();
        // flatMap over a single-value Observable.just acts as a one-to-one map from holder to
        // flag.
        Observable searchLock = host.getSearchLockStream().flatMap(holder -> toFlag((ValueHolder) holder));
        Observable noProAndAllowedAds = Observable.combineLatest(
                proStatus,
                AdManager.getAdsEnabledStream(),
                (flag, ignore) -> invert((Boolean) flag, (UnitValue) ignore));
        this.bannerVisible = Observable.combineLatest(
                noProAndAllowedAds,
                searchLock,
                (pro, locked) -> and((Boolean) pro, (Boolean) locked));
        this.searchBannerVisible = Observable.combineLatest(
                noProAndAllowedAds,
                searchLock,
                BackendClient.getConfigRelay(),
                (noPro, locked, config) -> isSearchBannerEnabled((Boolean) noPro, (Boolean) locked, config));
    }

    public Observable<Boolean> getBannerVisible() {
        return bannerVisible;
    }

    public Observable<Boolean> getSearchBannerVisible() {
        return searchBannerVisible;
    }
}
