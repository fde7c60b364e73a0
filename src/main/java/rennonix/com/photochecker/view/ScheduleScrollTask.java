package rennonix.com.photochecker.view;

/**
 * Posted on the player view after its height changes, so the scroll is scheduled once the new
 * height has taken effect.
 */
class ScheduleScrollTask implements Runnable {
    private final ShareImageTutorialActivity activity;

    ScheduleScrollTask(ShareImageTutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scheduleScrollLayout();
    }
}
