package app.calratro;

import X3.g_2;
import X3.j_2;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public abstract class BitmapLoader {
    static Bitmap applyExifOrientation(Bitmap bitmap, Uri uri,Context context) {
        return rotateBitmapByExif(bitmap, uri, context);
    }

    /**
     * Writes fileName + ".png" into the app's internal files directory and overwrites any file
     * with that name. Any exception is passed to g_2.q instead of being thrown.
     */
    public static g_2 saveBitmapAsPng(final Bitmap bitmap, final String fileName, final Context context) {
        return g_2.k(new Callable<j_2>() {
            @Override
            public j_2 call() {
                File directory = context.getFilesDir();
                File filepath = new File(directory, fileName + ".png");
                try {
                    OutputStream os = new FileOutputStream(filepath);
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.flush();
                    os.close();
                    return g_2.A(filepath);
                } catch (Exception e) {
                    return g_2.q(e);
                }
            }
        });
    }

    /**
     * Returns the largest power of two that still leaves both decoded sides at least the target.
     * For example, a 4000x3000 image with target 1000x750 gives 2, which decodes to 2000x1500. A
     * source already within the target gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > targetHeight || width > targetWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > targetHeight || (halfWidth / inSampleSize) > targetWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static g_2 loadScaledBitmap(final Uri uri, final Integer targetWidth, final Context context) {
        return decodeScaledBitmap(uri, targetWidth, null, context);
    }

    /**
     * At least one target must be non-null. If both are null, the callable returns null.
     */
    private static g_2 decodeScaledBitmap(final Uri uri, final Integer targetWidth, final Integer targetHeight, final Context context) {
        return g_2.k(new Callable<j_2>() {
            @Override
            public j_2 call() throws IOException {
                float aspectRatio;
                Integer tHeight;
                Integer tWidth;
                tWidth = targetWidth;
                tHeight = targetHeight;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the bounds. The stream is consumed by this pass, so a
                // second stream is opened for the real decode.
                options.inJustDecodeBounds = true;
                ContentResolver resolver = context.getContentResolver();
                InputStream streamForMeasurement = resolver.openInputStream(uri);
                BitmapFactory.decodeStream(streamForMeasurement, null, options);
                if (streamForMeasurement != null) {
                    streamForMeasurement.close();
                }
                int width = options.outWidth;
                int height = options.outHeight;
                // Example: 4000x3000 gives a ratio of 1.333. A target width of 1000 then gives a
                // target height of 750, truncated toward zero.
                aspectRatio = (float) width / (float) height;
                // Derive the missing dimension from the image's aspect ratio
                if (tHeight == null && tWidth != null) {
                    tHeight = Integer.valueOf((int) (tWidth.intValue() / aspectRatio));
                } else if (tWidth == null && tHeight != null) {
                    tWidth = Integer.valueOf((int) (tHeight.intValue() * aspectRatio));
                }
                if (tWidth == null || tHeight == null) {
                    return null;
                }
                options.inSampleSize = BitmapLoader.calculateInSampleSize(options, tWidth.intValue(), tHeight.intValue());
                options.inJustDecodeBounds = false;
                InputStream streamForLoading = resolver.openInputStream(uri);
                try {
                    Bitmap bitmap = BitmapLoader.applyExifOrientation(BitmapFactory.decodeStream(streamForLoading, null, options), uri,context);
                    return g_2.A(bitmap);
                } catch (OutOfMemoryError error) {
                    return g_2.q(error);
                } finally {
                    if (streamForLoading != null) {
                        streamForLoading.close();
                    }
                }
            }
        });
    }

    /**
     * Opens a third stream on the uri only to read orientation. On IOException the unrotated
     * bitmap is returned.
     */
    private static Bitmap rotateBitmapByExif(Bitmap bitmap, Uri uri, Context context) {
        try {
            try (InputStream input = context.getContentResolver().openInputStream(uri)) {
                S.a_2 ei = new S.a_2(input);
                int orientation = ei.k("Orientation", 0);
                Matrix matrix = new Matrix();
                // EXIF orientation values
                switch (orientation) {
                    case 6:
                        matrix.setRotate(90);
                        break;
                    case 3:
                        matrix.setRotate(180);
                        break;
                    case 8:
                        matrix.setRotate(-90);
                        break;
                    // Values 2, 4, 5 and 7 add a horizontal mirror after any rotation. Any other
                    // value returns the input untouched.
                    case 2:
                        matrix.setScale(-1, 1);
                        break;
                    case 4:
                        matrix.setRotate(180);
                        matrix.postScale(-1, 1);
                        break;
                    case 5:
                        matrix.setRotate(90);
                        matrix.postScale(-1, 1);
                        break;
                    case 7:
                        matrix.setRotate(-90);
                        matrix.postScale(-1, 1);
                        break;
                    default:
                        return bitmap;
                }
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The input bitmap is recycled once the transformed copy exists, so callers must
                // use only the returned bitmap.
                bitmap.recycle();
                return rotatedBitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Unlike rotateBitmapByExif, this leaves the original alive; the caller owns and must release
     * both bitmaps.
     */
    public static Bitmap rotateBitmap(Bitmap original, int angle) {
        int w = original.getWidth();
        int h = original.getHeight();
        Matrix m = new Matrix();
        m.setRotate(angle);
        return Bitmap.createBitmap(original, 0, 0, w, h, m, true);
    }
}
