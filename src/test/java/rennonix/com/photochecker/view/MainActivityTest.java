/*
 * Starts the main activity under Robolectric with native graphics and checks that a returning user
 * lands on the camera screen with its capture button shown. The @Before step marks the share
 * tutorial as seen before the activity is built, so nothing covers the camera.
 */
package rennonix.com.photochecker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rennonix.com.photochecker.R;
import rennonix.com.photochecker.model.SettingsStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Before
    public void returningUser() {
        // A first start puts the share tutorial over the camera; a returning user sees the camera.
        SettingsStore.setShareImageTutorialViewed(true);
    }

    @Test
    public void startShowsTheCameraScreen() {
        // setup() takes the activity through create, start and resume, so its first fragment is
        // already attached when the assertions run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.currentFragment() instanceof CameraFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.capture_button).getVisibility());
    }
}
