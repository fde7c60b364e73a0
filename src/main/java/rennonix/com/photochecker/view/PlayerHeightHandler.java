package rennonix.com.photochecker.view;

import io.reactivex.rxjava3.functions.Consumer;

class PlayerHeightHandler implements Consumer<Integer> {
    private final ShareImageTutorialActivity activity;

    PlayerHeightHandler(ShareImageTutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Integer height) throws Exception {
        activity.setPlayerHeight(height);
    }
}
