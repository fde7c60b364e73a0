package ui;

import android.app.Activity;

/**
 * Interface for classes that can provide an Activity instance
 */
public interface ActivityProvider {
    /**
     * Gets the activity instance
     * @return The activity
     */
    Activity getActivity();
}
