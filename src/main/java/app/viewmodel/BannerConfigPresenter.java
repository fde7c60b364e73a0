/*
 * Exposes the streams a view uses to decide which promotional banners to show and which links to
 * open. Each app banner flag starts with the value BackendClient holds when the presenter is
 * built, then follows every config the relay emits. Relay errors end these flag streams quietly
 * instead of reaching the view. The photo-details flag waits for both the ads stream and the
 * config relay before it emits anything. The link streams each emit one fixed string, and the
 * share link is built from the photo URL passed to the constructor.
 */
package app.viewmodel;

import app.calratro.ShareIntents;

import ui.AdManager;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.functions.Function;

import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.model.retrofit_service.BackendConfig;
import rennonix.com.photochecker.view.MainActivity;

public class BannerConfigPresenter extends BasePresenter {

    /**
     * The first value is read once, when the presenter is constructed, not on each subscription.
     * Concat subscribes to the relay only after that value is delivered, so the view gets a flag
     * at once and then one flag per later config.
     */
    private Observable faceSherlockBanner = Observable.concat(
            Observable.just(BackendClient.shouldShowFaceSherlockSearch()),
            BackendClient.getConfigRelay().onErrorResumeWith(Observable.empty())
                    .map(new Function<BackendConfig, Boolean>() {
                        @Override
                        public Boolean apply(BackendConfig config) {
                            return config.shouldShowFaceSherlockSearch();
                        }
                    }));
    /**
     * Same pattern as the face banner: the stored flag first, then per-config updates, with relay
     * errors swallowed.
     */
    private Observable actorSherlockBanner = Observable.concat(
            Observable.just(BackendClient.shouldShowActorSherlockSearch()),
            BackendClient.getConfigRelay().onErrorResumeWith(Observable.empty())
                    .map(new Function<BackendConfig, Boolean>() {
                        @Override
                        public Boolean apply(BackendConfig config) {
                            return config.shouldShowActorSherlockSearch();
                        }
                    }));

    private final Observable ihancerBanner = Observable.concat(
            Observable.just(BackendClient.shouldShowIhancer()),
            BackendClient.getConfigRelay().onErrorResumeWith(Observable.empty())
                    .map(config -> config.shouldShowIhancer()));

    private Observable selferBanner = Observable.concat(
            Observable.just(BackendClient.shouldShowSelfer()),
            BackendClient.getConfigRelay().onErrorResumeWith(Observable.empty())
                    .map(config -> config.shouldShowSelfer()));

    /**
     * Assigned in the constructor because it needs the activity to obtain the ads stream.
     */
    private final Observable photoDetailsBanner;

    /**
     * The result is true only when ads are allowed and the config enables the banner. For example,
     * ads true with the config flag false gives false.
     */
    private static Boolean isPhotoDetailsBannerEnabled(Boolean ads, BackendConfig config) {
        return ads.booleanValue() && config.shouldShowPhotoDetailsOtherBanner();
    }

    private final Observable actorStoreUrl = Observable.just("https://play.google.com/store/apps/details?id=com.example.actor");
    private final Observable ihancerUrl = Observable.just("https://enhancer.example");
    private final Observable photoEverySecondUrl = Observable.just("https://play.google.com/store/apps/details?id=com.example.photoapp");
    /**
     * Set in the constructor, where the photo URL becomes available.
     */
    private Observable shareUrl;

    public BannerConfigPresenter(String photoUrl, MainActivity mainActivity) {
        super();
        shareUrl = Observable.just(ShareIntents.buildImageSearchUrl(photoUrl));
        // combineLatest emits only once both sources have produced a value, then recomputes on
        // every emission from either. Relay errors are not caught here, unlike in the flag streams
        // above.
        photoDetailsBanner = Observable.combineLatest(
            AdManager.getAdsObservable(mainActivity),
            BackendClient.getConfigRelay(),
            (ads, config) -> isPhotoDetailsBannerEnabled((Boolean) ads, config));
    }


    /**
     * Each getter returns the same stream instance, but every subscriber runs its own chain and
     * makes its own relay subscription.
     */
    public Observable getActorSherlockBanner() {
        return actorSherlockBanner;
    }
    public Observable getActorStoreUrl() {
        return actorStoreUrl;
    }
    public Observable getShareUrl() {
        return shareUrl;
    }
    public Observable getFaceSherlockBanner() {
        return faceSherlockBanner;
    }
    public Observable getIhancerUrl() { return ihancerUrl; }
    public Observable<Boolean> getIhancerBanner() { return ihancerBanner; }
    public Observable<String> getPhotoEverySecondUrl() {
        return photoEverySecondUrl;
    }
    public Observable<Boolean> getSelferBanner() {
        return selferBanner;
    }
    public Observable<Boolean> getPhotoDetailsBanner() {
        return photoDetailsBanner;
    }
}
