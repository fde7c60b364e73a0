package rennonix.com.photochecker.view;

import io.reactivex.rxjava3.functions.Consumer;

class CueHandler implements Consumer<String> {
    private final ShareImageTutorialActivity activity;

    CueHandler(ShareImageTutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(String videoId) throws Exception {
        activity.cueVideo(videoId);
    }
}
