package rennonix.com.photochecker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.BackendServerSetup;

import io.reactivex.rxjava3.observers.TestObserver;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rennonix.com.photochecker.R;
import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.model.ConfigAwait;
import rennonix.com.photochecker.model.SettingsStore;
import rennonix.com.photochecker.model.retrofit_service.BackendConfig;

@RunWith(RobolectricTestRunner.class)
public class TutorialScreensTest extends BackendServerSetup {

    private static void awaitConfig() {
        ConfigAwait.config();
    }

    @Test
    public void cameraTutorialButtonShowsTheTutorialWhoseWatchButtonOpensTheVideoScreen() {
        SettingsStore.setShareImageTutorialViewed(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitConfig();
        SettingsStore.setShareImageTutorialViewed(false);

        activity.findViewById(R.id.tutorial_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.currentFragment() instanceof ShareImageTutorialFragment);
        assertTrue(SettingsStore.getShareImageTutorialViewedObservable().blockingFirst());
        assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());
        View watch = activity.findViewById(R.id.watch_tutorial_button);
        assertEquals(View.VISIBLE, watch.getVisibility());
        watch.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageTutorialActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void tutorialScreenCuesTheConfigVideoAndWatchOpensIt() {
        awaitConfig();
        ShareImageTutorialActivity activity = Robolectric.buildActivity(ShareImageTutorialActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("aqz-KE-bpKQ", activity.youTubePlayer.getCuedVideo());
        assertEquals(activity.youTubePlayerView.getWidth() * 9 / 16, activity.youTubePlayerView.getLayoutParams().height);
        assertEquals(View.VISIBLE, activity.youTubePlayerView.getVisibility());
        assertEquals(View.VISIBLE, activity.banner.getVisibility());
        assertEquals(View.VISIBLE, activity.watchTutorialButton.getVisibility());
        activity.watchTutorialButton.performClick();
        assertEquals("https://www.youtube.com/watch?v=aqz-KE-bpKQ", shadowOf(activity).getNextStartedActivity().getDataString());

        // A player error hides the player; the watch button stays.
        activity.viewModel.onPlayerError();
        assertEquals(View.GONE, activity.youTubePlayerView.getVisibility());
        assertEquals(View.VISIBLE, activity.watchTutorialButton.getVisibility());
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
        // Lets the click guard's reset run, so the next test's taps count.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tutorialScreensFollowEachConfigThatComesIn() throws Exception {
        awaitConfig();
        SettingsStore.setShareImageTutorialViewed(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tutorial_button).performClick();
        ShareImageTutorialActivity screen = Robolectric.buildActivity(ShareImageTutorialActivity.class).setup().get();
        // The app and its camera screen each fetch the config as they start: lets both come in
        // (or 3 s pass) first, so neither lands between the fetches below.
        TestObserver<BackendConfig> startFetches = BackendClient.getConfigRelay().skip(1).test();
        for (int i = 0; i < 150 && startFetches.values().size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File noVideo = File.createTempFile("config", ".json");
        Files.write(noVideo.toPath(), "{\"params\": {\"SHOW_SHARE_IMAGE_TUTORIAL_BANNER\": false}}".getBytes());
        System.setProperty("photochecker.backend.config", noVideo.getPath());
        try {
            ConfigAwait.fetch();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, activity.findViewById(R.id.watch_tutorial_button).getVisibility());
            assertEquals(View.GONE, screen.banner.getVisibility());
            ShareImageTutorialActivity next = Robolectric.buildActivity(ShareImageTutorialActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, next.youTubePlayerView.getVisibility());
            assertEquals(View.GONE, next.watchTutorialButton.getVisibility());

            System.clearProperty("photochecker.backend.config");
            ConfigAwait.fetch();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.watch_tutorial_button).getVisibility());
            assertEquals(View.VISIBLE, screen.banner.getVisibility());
        } finally {
            System.clearProperty("photochecker.backend.config");
        }
    }
}
