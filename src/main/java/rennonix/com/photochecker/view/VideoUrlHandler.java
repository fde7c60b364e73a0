package rennonix.com.photochecker.view;

import io.reactivex.rxjava3.functions.Consumer;

class VideoUrlHandler implements Consumer<String> {
    private final ShareImageTutorialActivity activity;

    VideoUrlHandler(ShareImageTutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(String url) throws Exception {
        activity.loadVideo(url);
    }
}
