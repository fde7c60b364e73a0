package shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShadowDrawerTest {
    private final Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(bitmap);

    private int alpha(int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y));
    }

    @Test
    public void edgeShadowFadesUpwardInTheSetColour() {
        ShadowDrawer drawer = new ShadowDrawer();
        drawer.setColors(Color.RED);
        RectF edge = new RectF(0, 20, 40, 30);

        drawer.drawEdge(canvas, new Matrix(), edge, 10);

        // The rect grew upward by the shadow size: from clear at its top to alpha 68 at its bottom.
        assertEquals(new RectF(0, 10, 40, 30), edge);
        assertEquals(0, alpha(5, 5));
        assertTrue(alpha(5, 11) < alpha(5, 20) && alpha(5, 20) < alpha(5, 29));
        assertEquals(68, alpha(5, 29), 4);
        int pixel = bitmap.getPixel(5, 29);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) == 0 && Color.blue(pixel) == 0);
    }

    @Test
    public void cornerShadowRingsTheCornerOutsideItsBounds() {
        ShadowDrawer drawer = new ShadowDrawer();
        RectF corner = new RectF(10, 10, 30, 30);

        // The top left quarter of a circle of radius 10 around (20, 20), with a shadow of 5.
        drawer.drawCorner(canvas, new Matrix(), corner, 5, 180, 90);

        assertEquals(new RectF(5, 5, 35, 35), corner);
        assertEquals(0, alpha(15, 15));
        assertTrue(alpha(12, 12) > 40);
        assertEquals(0, alpha(7, 7));
        assertEquals(0, alpha(32, 32));
        assertEquals(0, bitmap.getPixel(12, 12) & 0xFFFFFF);
    }
}
