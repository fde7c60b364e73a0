// Stand-in for the YouTube Android Player API's YouTubePlayer: keeps the video it was asked to cue.
package com.google.android.youtube.player;

public final class YouTubePlayer {
    private String cuedVideo;

    YouTubePlayer() {
    }

    /**
     * Loads the video's thumbnail without playing it.
     */
    public void cueVideo(String videoId) {
        cuedVideo = videoId;
    }

    /**
     * The library's YouTubePlayer is an interface with no getter for the cued video.
     */
    public String getCuedVideo() {
        return cuedVideo;
    }

    /**
     * What initialize reports to.
     */
    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
    }

    /**
     * What a player is initialized from (YouTubePlayerView).
     */
    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }
}
