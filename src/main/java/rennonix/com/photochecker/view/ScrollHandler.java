package rennonix.com.photochecker.view;

import rennonix.com.photochecker.model.TutorialState;

import io.reactivex.rxjava3.functions.Consumer;

class ScrollHandler implements Consumer<TutorialState> {
    private final ShareImageTutorialActivity activity;

    ScrollHandler(ShareImageTutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(TutorialState state) throws Exception {
        activity.scrollToBottom(state);
    }
}
