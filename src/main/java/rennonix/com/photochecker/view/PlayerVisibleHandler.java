package rennonix.com.photochecker.view;

import io.reactivex.rxjava3.functions.Consumer;

class PlayerVisibleHandler implements Consumer<Boolean> {
    private final ShareImageTutorialActivity activity;

    PlayerVisibleHandler(ShareImageTutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Boolean visible) throws Exception {
        activity.setPlayerVisible(visible);
    }
}
