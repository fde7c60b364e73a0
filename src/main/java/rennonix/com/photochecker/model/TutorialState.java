package rennonix.com.photochecker.model;

/**
 * Tutorial screen states that the activity reports to TutorialViewModel. COMPLETE is sent once the
 * resized player has been laid out, and asks for the scroll to the bottom.
 */
public enum TutorialState {
    COMPLETE
}
