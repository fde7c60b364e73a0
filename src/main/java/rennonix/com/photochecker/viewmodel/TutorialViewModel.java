package rennonix.com.photochecker.viewmodel;

import app.calratro.BrowserUtils;

import android.app.Activity;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.model.TutorialState;
import rennonix.com.photochecker.model.retrofit_service.BackendConfig;

/**
 * Drives ShareImageTutorialActivity: the config's tutorial video is loaded into the player and
 * cued once the player is ready, the player is sized from the measured layout, and the watch
 * button opens the video outside the app. The streams are subjects, so a view must subscribe
 * before start() to see what start emits.
 */
public class TutorialViewModel {

    /**
     * Layout measures taken after layout: the player's width, the scroll view's height, the
     * content's vertical paddings, and the share of the height the player may take.
     */
    public static class PlayerSize {
        private final int layoutWidth;
        private final int layoutHeight;
        private final int layoutPaddings;
        private final float percentHeight;

        public PlayerSize(int layoutWidth, int layoutHeight, int layoutPaddings, float percentHeight) {
            this.layoutWidth = layoutWidth;
            this.layoutHeight = layoutHeight;
            this.layoutPaddings = layoutPaddings;
            this.percentHeight = percentHeight;
        }
    }

    private final Observable<PlayerSize> layoutSizes;
    private final Observable<TutorialState> states;

    private final PublishSubject<String> videoUrl = PublishSubject.create();
    private final PublishSubject<Boolean> playerVisible = PublishSubject.create();
    private final PublishSubject<String> videoToCue = PublishSubject.create();

    /**
     * Read by start(); null when the config names no tutorial video.
     */
    private String videoId;

    public TutorialViewModel(Observable<PlayerSize> layoutSizes, Observable<TutorialState> states) {
        this.layoutSizes = layoutSizes;
        this.states = states;
    }

    private String getWatchUrl() {
        return "https://www.youtube.com/watch?v=" + videoId;
    }

    /**
     * Shows the player only when the config holds a video id, and then asks the view to load it.
     */
    public void start() {
        videoId = BackendClient.getShareImageTutorialVideoId();
        playerVisible.onNext(videoId != null);
        if (videoId != null) {
            videoUrl.onNext(getWatchUrl());
        }
    }

    public void release() {
        videoUrl.onComplete();
        playerVisible.onComplete();
        videoToCue.onComplete();
    }

    /**
     * The player failed to load or cue, so it is hidden; the watch button still opens the video.
     */
    public void onPlayerError() {
        playerVisible.onNext(Boolean.FALSE);
    }

    /**
     * The view holds a player now, so the video can be cued on it.
     */
    public void onPlayerReady() {
        videoToCue.onNext(videoId);
    }

    public void watchTutorial(Activity activity) {
        BrowserUtils.openUrl(activity, getWatchUrl());
    }

    /**
     * The watch button's visibility: once the player has been measured, it shows when there is a
     * tutorial video to watch.
     */
    public Observable<Boolean> playerSize() {
        return layoutSizes.map(size -> videoId != null);
    }

    public Observable<Boolean> bannerVisibility() {
        return BackendClient.getConfigRelay()
                .map(BackendConfig::shouldShowShareImageTutorialBanner);
    }

    /**
     * The player fills the width at the video's 16:9 shape, but takes no more than percentHeight
     * of the scroll view's height less the content paddings. For example, width 1080 gives 607,
     * capped at 0.46 of (1800 - 40), which is 812, so 607.
     */
    public Observable<Integer> playerHeight() {
        return layoutSizes.map(size -> Math.min(size.layoutWidth * 9 / 16,
                (int) ((size.layoutHeight - size.layoutPaddings) * size.percentHeight)));
    }

    public Observable<String> videoUrl() {
        return videoUrl;
    }

    public Observable<Boolean> playerVisibility() {
        return playerVisible;
    }

    public Observable<TutorialState> scrollRequests() {
        return states;
    }

    public Observable<String> videoToCue() {
        return videoToCue;
    }
}
