package rennonix.com.photochecker.view;

import android.view.View;

class OnWatchClickListener implements View.OnClickListener {
    private final ShareImageTutorialActivity activity;

    OnWatchClickListener(ShareImageTutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onWatchTapped(view);
    }
}
