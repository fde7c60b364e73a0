package rennonix.com.photochecker.view;

import io.reactivex.rxjava3.functions.Consumer;

class BannerHandler implements Consumer<Boolean> {
    private final ShareImageTutorialActivity activity;

    BannerHandler(ShareImageTutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Boolean show) throws Exception {
        activity.showBanner(show);
    }
}
