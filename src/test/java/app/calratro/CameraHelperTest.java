package app.calratro;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraHelperTest {
    @Test
    public void previewSizePrefersTheRequestedRatioThenTheClosestHeight() {
        Camera camera = Camera.open();
        Camera.Size wide = camera.new Size(1920, 1080);
        Camera.Size vga = camera.new Size(640, 480);
        Camera.Size small = camera.new Size(320, 240);

        assertEquals(wide, CameraHelper.chooseBestPreviewSize(Arrays.asList(vga, wide), 1280, 720));
        assertEquals(vga, CameraHelper.chooseBestPreviewSize(Arrays.asList(small, vga), 1280, 720));
        camera.release();
    }
}
