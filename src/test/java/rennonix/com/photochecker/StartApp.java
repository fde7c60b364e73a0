/*
 * startBackend runs once, before start. start then drains the main looper, so the first screen is
 * laid out before it is measured. It then draws the decor view into a bitmap of the same size and
 * writes that bitmap as a PNG.
 */
package rennonix.com.photochecker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;

import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rennonix.com.photochecker.view.MainActivity;

/**
 * The start command (README): starts the backend stand-in on 127.0.0.1, launches MainActivity
 * under Robolectric, writes a screenshot of the first screen to target/screenshot.png and prints
 * which screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @BeforeClass
    public static void startBackend() throws Exception {
        // Integer.getInteger reads photochecker.backend.port and falls back to 8765 when the
        // property is unset or not a number.
        BackendServer server = BackendServer.start(Integer.getInteger("photochecker.backend.port", 8765));
        System.setProperty("photochecker.backend.url", server.getBaseUrl());
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Draining the looper runs pending fragment transactions and layout, so the decor view has
        // a size and currentFragment is the screen that shows.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        // The target directory must already exist, because FileOutputStream throws when the parent
        // directory is missing.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing: " + activity.currentFragment().getClass().getSimpleName()
                + " (screenshot: target/screenshot.png)");
    }
}
