package rennonix.com.photochecker.view;

/**
 * Posted on the player view, so the player's size is sent only after layout.
 */
class EmitPlayerSizeTask implements Runnable {
    private final ShareImageTutorialActivity activity;

    EmitPlayerSizeTask(ShareImageTutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.emitPlayerSize();
    }
}
