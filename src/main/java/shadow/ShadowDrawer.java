/*
 * Paints soft shadows for rounded shapes using one colour at alpha 68, 20 and 0: drawCorner fills
 * a corner with a radial gradient and drawEdge fills a straight band with a vertical linear one.
 * Both widen the caller's RectF in place and apply the matrix only between save and restore. The
 * gradient arrays are static, so all instances share them and each call rewrites them.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowDrawer {

    private final Path arcPath = new Path();

    private final Paint arcPaint;
    private final Paint solidPaint;
    private final Paint linearPaint;

    private int middleColor;
    private int endColor;
    private int startColor;
    private final static int[] radialColors = new int[4];
    /**
     * Stops 0 and 3 are fixed; drawCorner rewrites stops 1 and 2.
     */
    private final static float[] radialStops = new float[]{0, 0, 0.5f, 1};
    private final static int[] linearColors = new int[3];
    private final static float[] linearStops = new float[]{0, 0.5f, 1};

    public ShadowDrawer() {
        this(0xFF000000);
    }

    public ShadowDrawer(int shadowColor) {
        setColors(shadowColor);
        arcPaint = new Paint(Paint.DITHER_FLAG);
        arcPaint.setStyle(Paint.Style.FILL);

        solidPaint = new Paint();
        solidPaint.setColor(endColor);

        linearPaint = new Paint(arcPaint);
    }

    public void drawCorner(final Canvas canvas, final Matrix concat, RectF bounds, int shadowSize, float startAngle, float sweepAngle) {
        boolean invert = false;
        // A negative sweep selects the inverted corner: bounds stay as given, nothing is clipped
        // and the shadow darkens towards the rim.
        if (sweepAngle < 0)
            invert = true;
        Path arcPath = this.arcPath;

        if (invert) {
            radialColors[0] = 0;
            radialColors[1] = startColor;
            radialColors[2] = middleColor;
            radialColors[3] = endColor;
        } else {
            // Saves the pie wedge of the original bounds as the hole, then grows bounds by
            // shadowSize on each side so the gradient covers the ring around it.
            arcPath.rewind();
            arcPath.moveTo(bounds.centerX(), bounds.centerY());
            arcPath.arcTo(bounds, startAngle, sweepAngle);
            arcPath.close();
            bounds.inset(-shadowSize, -shadowSize);
            radialColors[0] = 0;
            radialColors[1] = endColor;
            radialColors[2] = middleColor;
            radialColors[3] = startColor;
        }
        // Example: width 20 and shadowSize 10 grow to width 40, radius 20 and offset 0.5, giving
        // stops 0, 0.5, 0.75, 1.
        float offset = 1 - ((float) shadowSize) / (bounds.width() / 2);
        radialStops[1] = offset;
        radialStops[2] = offset + (1 - offset) / 2;
        arcPaint.setShader(new RadialGradient(bounds.centerX(), bounds.centerY(), (bounds.width()) / 2,
                radialColors, radialStops, Shader.TileMode.CLAMP));

        canvas.save();
        canvas.concat(concat);
        if (!invert) {
            canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
        }
        canvas.drawArc(bounds, startAngle, sweepAngle, true, arcPaint);
        canvas.restore();
    }

    public void drawEdge(final Canvas canvas, final Matrix concat, RectF bounds, int shadowSize) {
        // Moves the top up by shadowSize and keeps the bottom: top 100, bottom 100 and size 8
        // become 92 to 100, fading from transparent at the top to endColor at the bottom.
        bounds.bottom += shadowSize;
        bounds.offset(0, -shadowSize);
        linearColors[0] = startColor;
        linearColors[1] = middleColor;
        linearColors[2] = endColor;

        linearPaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
                linearColors, linearStops, Shader.TileMode.CLAMP));

        canvas.save();
        canvas.concat(concat);
        canvas.drawRect(bounds, linearPaint);
        canvas.restore();
    }

    public Paint getSolidPaint() {
        return solidPaint;
    }

    public void setColors(int shadowColor) {
        endColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        middleColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        startColor = ColorUtils.setAlphaComponent(shadowColor, 0);
    }

}
