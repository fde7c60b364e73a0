package rennonix.com.photochecker.view;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Shows or hides the watch button as the view model's playerSize stream says.
 */
class PlayerSizeHandler implements Consumer<Boolean> {
    private final ShareImageTutorialActivity activity;

    PlayerSizeHandler(ShareImageTutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Boolean visible) throws Exception {
        activity.setButtonVisible(visible);
    }
}
