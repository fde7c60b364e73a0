package rennonix.com.photochecker.view;

/**
 * Posted on the scroll view; tells the view model the layout is complete, which answers with the
 * scroll to the bottom.
 */
class ScrollToBottomTask implements Runnable {
    private final ShareImageTutorialActivity activity;

    ScrollToBottomTask(ShareImageTutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.emitState();
    }
}
