package rennonix.com.photochecker.view;

import com.google.android.youtube.player.YouTubePlayer;

/**
 * Hands the initialized player to the activity, which cues on it from then on.
 */
class PlayerInitListener implements YouTubePlayer.OnInitializedListener {
    private final ShareImageTutorialActivity activity;

    PlayerInitListener(ShareImageTutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        activity.youTubePlayer = player;
        activity.viewModel.onPlayerReady();
    }
}
