package app.calratro;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {
    @Test
    public void sampleSizeIsTheLargestPowerOfTwoThatKeepsBothSidesAtTheTarget() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;

        assertEquals(2, BitmapLoader.calculateInSampleSize(options, 1000, 750));
        assertEquals(1, BitmapLoader.calculateInSampleSize(options, 4000, 3000));
    }

    @Test
    public void loadedImageIsTurnedByItsExifOrientation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "wide.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap loaded = (Bitmap) BitmapLoader.loadScaledBitmap(Uri.fromFile(file), 40, context).blockingFirst();

        assertEquals(20, loaded.getWidth());
        assertEquals(40, loaded.getHeight());
    }

    @Test
    public void bitmapIsSavedAsPngInTheFilesDirectoryOrTheErrorIsPassedOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);

        File saved = (File) BitmapLoader.saveBitmapAsPng(bitmap, "upload", context).blockingFirst();

        assertEquals(new File(context.getFilesDir(), "upload.png"), saved);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(saved)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals("image/png", options.outMimeType);
        assertEquals(30, options.outWidth);
        BitmapLoader.saveBitmapAsPng(bitmap, "missing/upload", context).test().assertError(FileNotFoundException.class);
    }
}
