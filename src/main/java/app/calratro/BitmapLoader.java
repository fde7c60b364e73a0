/*
 * Loads images from content URIs as downsampled bitmaps, corrects their EXIF orientation, rotates
 * bitmaps and saves them as PNG files. Loading and saving are wrapped in Observable.defer, so no
 * I/O happens until something subscribes, and each subscription repeats the work. loadScaledBitmap
 * first reads only the image bounds and turns them into a sample size through
 * calculateInSampleSize. It then decodes the image and passes the result through
 * applyExifOrientation, which reopens the same URI to read its EXIF tags. A load therefore opens
 * the URI three times, so it must stay readable for the whole load.
 */
package app.calratro;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Supplier;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BitmapLoader {
    /**
     * Delegates to rotateBitmapByExif. When a new bitmap is returned, the argument has already
     * been recycled and must not be used again.
     */
    static Bitmap applyExifOrientation(Bitmap bitmap, Uri uri,Context context) {
        return rotateBitmapByExif(bitmap, uri, context);
    }

    /**
     * Writes fileName + ".png" into the app's internal files directory and overwrites any file
     * with that name. Any exception is passed to Observable.error instead of being thrown.
     */
    public static Observable saveBitmapAsPng(final Bitmap bitmap, final String fileName, final Context context) {
        // Compression runs at subscription time and emits the written File. PNG is lossless, so
        // the quality value of 100 does not change the output.
        return Observable.defer(new Supplier<ObservableSource<?>>() {
            @Override
            public ObservableSource<?> get() {
                File directory = context.getFilesDir();
                File filepath = new File(directory, fileName + ".png");
                try (OutputStream os = new FileOutputStream(filepath)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.flush();
                    return Observable.just(filepath);
                } catch (Exception e) {
                    return Observable.error(e);
                }
            }
        });
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the targets, using
     * outWidth and outHeight from a bounds-only decode. Example: a 4000x3000 image with target
     * 1000x750 gives halves 2000 and 1500. At 1, 1500 > 750 and 2000 > 1000, so the size doubles
     * to 2. At 2, 750 is not above 750, so 2 is returned and the decode comes out at 2000x1500.
     * The result stays 1 when the image exceeds neither target, or when either half is already at
     * or below its target.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > targetHeight || width > targetWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > targetHeight && (halfWidth / inSampleSize) > targetWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Only the width is fixed here; decodeScaledBitmap derives the height from the image's aspect
     * ratio.
     */
    public static Observable loadScaledBitmap(final Uri uri, final Integer targetWidth, final Context context) {
        return decodeScaledBitmap(uri, targetWidth, null, context);
    }

    private static Observable decodeScaledBitmap(final Uri uri, final Integer targetWidth, final Integer targetHeight, final Context context) {
        return Observable.defer(new Supplier<ObservableSource<?>>() {
            @Override
            public ObservableSource<?> get() throws IOException {
                float aspectRatio;
                Integer tHeight;
                Integer tWidth;
                tWidth = targetWidth;
                tHeight = targetHeight;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass fills only outWidth and outHeight and allocates no pixels. It
                // consumes the stream, so the full decode has to open a new one.
                options.inJustDecodeBounds = true;
                ContentResolver resolver = context.getContentResolver();
                InputStream streamForMeasurement = resolver.openInputStream(uri);
                BitmapFactory.decodeStream(streamForMeasurement, null, options);
                if (streamForMeasurement != null) {
                    streamForMeasurement.close();
                }
                int width = options.outWidth;
                int height = options.outHeight;
                aspectRatio = (float) width / (float) height;
                // Derive the missing dimension from the image's aspect ratio
                if (tHeight == null && tWidth != null) {
                    // Example: a 4000x3000 image has a ratio of 1.333, so a width of 1000 gives a
                    // height of (int)(1000 / 1.333) = 750. The cast truncates any fraction.
                    tHeight = Integer.valueOf((int) (tWidth.intValue() / aspectRatio));
                } else if (tWidth == null && tHeight != null) {
                    tWidth = Integer.valueOf((int) (tHeight.intValue() * aspectRatio));
                }
                if (tWidth == null || tHeight == null) {
                    return null;
                }
                // The sample size is computed while options still hold the bounds from the first
                // pass. inJustDecodeBounds must be cleared before the real decode, or no pixels
                // would be returned.
                options.inSampleSize = BitmapLoader.calculateInSampleSize(options, tWidth.intValue(), tHeight.intValue());
                options.inJustDecodeBounds = false;
                InputStream streamForLoading = resolver.openInputStream(uri);
                try {
                    Bitmap bitmap = BitmapLoader.applyExifOrientation(BitmapFactory.decodeStream(streamForLoading, null, options), uri,context);
                    return Observable.just(bitmap);
                } catch (OutOfMemoryError error) {
                    return Observable.error(error);
                } finally {
                    if (streamForLoading != null) {
                        streamForLoading.close();
                    }
                }
            }
        });
    }

    /**
     * Reads the EXIF Orientation tag and builds a matrix for it: 6, 3 and 8 rotate, 2 mirrors
     * horizontally, and 4, 5 and 7 rotate and then mirror. A missing tag (read as 0), 1 or any
     * other value returns the input untouched. When a matrix is applied, the original is recycled,
     * so callers must use only the returned bitmap. If reading EXIF fails, the original is
     * returned unchanged.
     */
    private static Bitmap rotateBitmapByExif(Bitmap bitmap, Uri uri, Context context) {
        try {
            try (InputStream input = context.getContentResolver().openInputStream(uri)) {
                ExifInterface ei = new ExifInterface(input);
                int orientation = ei.getAttributeInt("Orientation", 0);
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
                bitmap.recycle();
                return rotatedBitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns a new rotated bitmap with filtering. The original is not recycled, so the caller
     * still owns it; for 90 or 270 degrees the width and height swap.
     */
    public static Bitmap rotateBitmap(Bitmap original, int angle) {
        int w = original.getWidth();
        int h = original.getHeight();
        Matrix m = new Matrix();
        m.setRotate(angle);
        return Bitmap.createBitmap(original, 0, 0, w, h, m, true);
    }
}
