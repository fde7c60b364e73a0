/*
 * Drives MainActivity's camera screen under Robolectric with native graphics, against the
 * per-class backend server. Each test launches through startApp, with or without a share intent;
 * startApp waits for the config, idles the looper and keeps the current CameraFragment in camera.
 * Helpers click views, answer permission requests and activity results through Robolectric
 * shadows, and poll with waitFor until image loading or navigation has happened. Tests that change
 * system properties or files the app reads restore them in finally blocks, so later tests see the
 * shared server and config again.
 */
package rennonix.com.photochecker.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import backend.BackendServerSetup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import camera.CameraPreview;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import rennonix.com.photochecker.R;
import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.model.ConfigAwait;
import rennonix.com.photochecker.model.SettingsStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFragmentTest extends BackendServerSetup {
    private MainActivity activity;
    /**
     * The CameraFragment that startApp found, or null when another screen was current. Later
     * screen changes do not update it.
     */
    private CameraFragment camera;

    @Before
    public void returningUser() {
        // Marking the tutorial as viewed makes a start go straight to the camera screen. The
        // tutorial test clears this again.
        SettingsStore.setShareImageTutorialViewed(true);
    }

    private void startApp(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits until a config has come in from the backend, so every test starts with one
        // present.
        ConfigAwait.config();
        idle();
        camera = activity.currentFragment() instanceof CameraFragment ? (CameraFragment) activity.currentFragment() : null;
    }

    private static void idle() {
        // Moves the main looper one second forward in simulated time, so tasks posted with delays
        // of up to a second also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 20 ms sleep followed by a one-second looper advance. The final
        // assert turns a timeout into a failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static byte[] picture(String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    private static Uri pictureFile() throws Exception {
        // Always the same file in the app cache, so each call rewrites it and returns an equal
        // Uri. The useThisPicture test relies on this when it compares the arguments.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.write(file.toPath(), picture("png"));
        return Uri.fromFile(file);
    }

    private static Intent share(Uri uri) {
        // The form a share from another app takes: ACTION_SEND, with the image Uri as
        // EXTRA_STREAM.
        return new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri);
    }

    /**
     * Fetches the config as the app does, on a network thread, and waits for it.
     */
    private static void refreshConfig() throws InterruptedException {
        AtomicBoolean fetched = new AtomicBoolean();
        // The flag is atomic because the callback sets it on another thread while waitFor reads it
        // on the test thread.
        SettingsStore.refreshRemoteConfig(() -> fetched.set(true));
        waitFor(fetched::get);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void waitForImage() throws InterruptedException {
        waitFor(() -> visibility(R.id.image_preview_iv) == View.VISIBLE);
    }

    private ShadowActivity.PermissionsRequest answerPermission(int result) {
        // Answers only the latest request and gives a single result, so it suits requests for one
        // permission. The request is returned so the caller can check what was asked.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{ result });
        idle();
        return request;
    }

    @Test
    public void captureAsksForTheCameraThenShowsTheShot() throws Exception {
        startApp(null);
        activity.findViewById(R.id.capture_button).performClick();
        // The camera is granted in the shadow application and also reported through the result
        // callback.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertArrayEquals(new String[]{ Manifest.permission.CAMERA }, answerPermission(PackageManager.PERMISSION_GRANTED).requestedPermissions);
        CameraPreview preview = camera.getCameraPreview();
        assertSame(preview, camera.cameraPreviewLayout.getChildAt(0));

        // Robolectric's camera hands the JPEG callback no bytes: a real shot's bytes stand in.
        Camera.PictureCallback shot = camera.pictureCallback;
        byte[] jpeg = picture("jpg");
        camera.pictureCallback = (data, device) -> shot.onPictureTaken(jpeg, device);
        activity.findViewById(R.id.capture_button).performClick();
        // Right after the second click the presenter is not ready, and the image appears only
        // later, hence waitForImage.
        assertFalse(camera.presenter.isReady());
        waitForImage();

        // After the shot, the capture button is hidden but keeps its space, the action buttons
        // show and the preview leaves the layout.
        assertEquals(View.INVISIBLE, visibility(R.id.capture_button));
        assertEquals(View.VISIBLE, visibility(R.id.button_layout));
        assertEquals(View.GONE, visibility(R.id.camera_preview_layout));
    }

    @Test
    public void galleryAsksForStorageThenShowsThePickedImage() throws Exception {
        startApp(null);
        activity.findViewById(R.id.gallery_button).performClick();
        // Storage is denied here, yet the picker still opens.
        assertArrayEquals(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, answerPermission(PackageManager.PERMISSION_DENIED).requestedPermissions);
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        Uri picked = pictureFile();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        waitForImage();

        assertEquals(picked, camera.presenter.getImageUri());
    }

    @Test
    public void cropReplacesTheShownImage() throws Exception {
        startApp(share(pictureFile()));
        waitForImage();
        activity.findViewById(R.id.crop_button).performClick();
        idle();
        Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The uCrop activity is built with the crop intent, and its result code and intent are
        // passed back to the camera screen.
        Activity cropScreen = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        idle();

        assertTrue(camera.presenter.getImageUri().getPath().endsWith("cropped_image.png"));
        waitForImage();
    }

    /**
     * Without a place for pictures, a crop shows why and starts nothing, and a cancelled crop
     * is ignored.
     */
    @Test
    public void cropWithoutPictureStorageShowsTheErrorAndItsCancelIsIgnored() throws Exception {
        startApp(share(pictureFile()));
        waitForImage();
        File pictures = ContextCompat.getExternalFilesDirs(activity, Environment.DIRECTORY_PICTURES)[0];
        File files = pictures.getParentFile();
        // The pictures folder and its parent are deleted and a plain file is put at the parent's
        // path, so the app cannot create the folder. The single assert checks that all three steps
        // worked.
        assertTrue(pictures.delete() && files.delete() && files.createNewFile());
        try {
            activity.findViewById(R.id.crop_button).performClick();
            idle();
            assertEquals("Can't create directory for photo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertNull(shadowOf(activity).peekNextStartedActivityForResult());
            // A cancelled result with no data must be handled without throwing.
            camera.presenter.handleActivityResult(69, Activity.RESULT_CANCELED, null);
        } finally {
            // Removing the blocking file lets later tests create the folder again.
            files.delete();
        }
    }

    @Test
    public void useThisPictureOpensTheResultsForTheUpload() throws Exception {
        startApp(null);
        // Gives the presenter a picked image directly as an activity result, without going through
        // the gallery button.
        camera.presenter.handleActivityResult(15001, Activity.RESULT_OK, new Intent().setData(pictureFile()));
        waitForImage();
        activity.findViewById(R.id.use_this_button).performClick();
        // The loading signal turns on when the upload starts and is off again once the results
        // screen shows.
        assertTrue(camera.presenter.getLoadingSignal().blockingFirst());
        waitFor(() -> activity.currentFragment() instanceof TabBarFragment);

        Bundle arguments = activity.currentFragment().getArguments();
        assertEquals(pictureFile().toString(), arguments.getString("IMAGE_URI"));
        // The uploaded URL points into the images path of the per-class server, so the upload
        // really went there.
        assertTrue(arguments.getString("UPLOADED_IMAGE_URL").startsWith(server.getBaseUrl() + "images/"));
        assertFalse(arguments.getBoolean("SHOULD_SHOW_SHARED_IMAGE_INTERSTITIAL"));
        assertFalse(camera.presenter.getLoadingSignal().blockingFirst());
    }

    @Test
    public void refusedUploadShowsTheServersMessageAndNoResults() throws Exception {
        startApp(share(pictureFile()));
        // A backend that refuses every upload with its reason.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] reason = "Blocked by the content filter".getBytes(StandardCharsets.UTF_8);
            // Answers with an error status and puts the reason in the body; the app's alert must
            // show that text.
            exchange.sendResponseHeaders(451, reason.length);
            exchange.getResponseBody().write(reason);
            exchange.close();
        });
        refusing.start();
        // BackendClient takes its base URL from this property, so the next upload goes to the
        // refusing server. finally points the property back and stops that server whatever the
        // outcome.
        System.setProperty("photochecker.backend.url", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
        try {
            activity.findViewById(R.id.use_this_button).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            System.setProperty("photochecker.backend.url", server.getBaseUrl());
            refusing.stop(0);
        }

        assertEquals("Blocked by the content filter", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refusal leaves the camera screen in place and turns loading off.
        assertTrue(activity.currentFragment() instanceof CameraFragment);
        assertFalse(camera.presenter.getLoadingSignal().blockingFirst());
    }

    @Test
    public void sharedImageIsSearchedAsShared() throws Exception {
        startApp(share(pictureFile()));
        waitForImage();
        activity.findViewById(R.id.use_this_button).performClick();
        waitFor(() -> activity.currentFragment() instanceof TabBarFragment);

        // Only an image that came in by share sets the interstitial flag for the results screen.
        assertTrue(activity.currentFragment().getArguments().getBoolean("SHOULD_SHOW_SHARED_IMAGE_INTERSTITIAL"));
    }

    /** How many listeners of the given field the object holds (a list, or the framework's array). */
    private static int listeners(Class<?> type, Object holder, String field) throws Exception {
        // Reads a private field by reflection and calls size on the value's own class, so that
        // class must declare size itself. A missing field or method throws and fails the test.
        Field list = type.getDeclaredField(field);
        list.setAccessible(true);
        Object value = list.get(holder);
        Method size = value.getClass().getDeclaredMethod("size");
        size.setAccessible(true);
        return (Integer) size.invoke(value);
    }

    private int layoutListeners() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Counts the global layout listeners on the view tree of the activity's content root.
        return listeners(ViewTreeObserver.class, content.getChildAt(0).getViewTreeObserver(), "mOnGlobalLayoutListeners");
    }

    /**
     * A share that arrives while the app runs, after the app was opened by one, shows on a new
     * camera screen with the back stack empty, and each share is logged once.
     */
    @Test
    public void shareWhileRunningShowsOnANewCameraScreenAndIsLoggedOnce() throws Exception {
        startApp(share(pictureFile()));
        int layoutListeners = layoutListeners();
        // Opening the menu first puts a screen above the camera screen, which the new share must
        // clear.
        activity.showMenu();
        idle();
        activity.onNewIntent(share(pictureFile()));
        idle();
        waitForImage();

        assertTrue(activity.currentFragment() instanceof CameraFragment);
        assertNotSame(camera, activity.currentFragment());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // One image_shared_to_app event comes from the launch share and one from the share while
        // running.
        assertEquals(2, FirebaseAnalytics.getInstance(activity).getLoggedEvents().stream()
                .filter(event -> event.first.equals("image_shared_to_app")).count());
        // Screens that are gone leave no listeners on the activity.
        assertEquals(layoutListeners, layoutListeners());
        // Exactly one back-stack listener remains, so the replaced screens did not leave theirs
        // registered.
        assertEquals(1, listeners(FragmentManager.class, activity.getSupportFragmentManager(), "mBackStackChangeListeners"));
    }

    @Test
    public void takeAnotherPictureGoesBackToThePreview() throws Exception {
        // Camera permission is granted up front, so going back to the preview opens the camera
        // without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        startApp(share(pictureFile()));
        waitForImage();
        // The hidden preview's surface goes away and takes the camera with it.
        CameraPreview preview = camera.getCameraPreview();
        preview.surfaceDestroyed(preview.getHolder());
        activity.findViewById(R.id.take_another_button).performClick();
        idle();

        // The shot is gone, the preview and capture button show, and the action buttons are hidden
        // but keep their space.
        assertEquals(View.GONE, visibility(R.id.image_preview_iv));
        assertEquals(View.VISIBLE, visibility(R.id.camera_preview_layout));
        assertEquals(View.VISIBLE, visibility(R.id.capture_button));
        assertEquals(View.INVISIBLE, visibility(R.id.button_layout));
    }

    @Test
    public void sharedFlagGoesWithANewPicture() throws Exception {
        startApp(share(pictureFile()));
        camera.presenter.handleActivityResult(15001, Activity.RESULT_OK, new Intent().setData(pictureFile()));
        activity.findViewById(R.id.use_this_button).performClick();
        waitFor(() -> activity.currentFragment() instanceof TabBarFragment);

        // False because the searched picture is the new one, not the shared one.
        assertFalse(activity.currentFragment().getArguments().getBoolean("SHOULD_SHOW_SHARED_IMAGE_INTERSTITIAL"));
    }

    @Test
    public void selferShowsWhileTheConfigAsksOnceAndItsYesOpensTheStore() throws Exception {
        startApp(null);
        assertEquals(View.VISIBLE, visibility(R.id.selfer_button));
        // The backend serves the config file named by this property. The test writes a copy with
        // the selfer flag off and points the property at that copy.
        String served = System.getProperty("photochecker.backend.config");
        File noSelfer = File.createTempFile("config", ".json");
        // The replace needs the exact text, with one space after the colon. If the file's spacing
        // differs, nothing changes and the GONE assert fails.
        Files.write(noSelfer.toPath(), new String(Files.readAllBytes(Paths.get(served)), StandardCharsets.UTF_8)
                .replace("\"SHOW_SELFER_ON_CAMERA\": true", "\"SHOW_SELFER_ON_CAMERA\": false").getBytes(StandardCharsets.UTF_8));
        System.setProperty("photochecker.backend.config", noSelfer.getPath());
        try {
            refreshConfig();
            assertEquals(View.GONE, visibility(R.id.selfer_button));
        } finally {
            // Restores the original file and fetches again, so the remaining steps and later tests
            // see the flag on.
            System.setProperty("photochecker.backend.config", served);
            refreshConfig();
        }
        assertEquals(View.VISIBLE, visibility(R.id.selfer_button));
        activity.findViewById(R.id.selfer_button).performClick();
        // Accepting the dialog opens the store page for the other app and hides the button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("https://play.google.com/store/apps/details?id=com.appsmotor.photoeverysecond", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, visibility(R.id.selfer_button));
        // The button stays hidden after a fresh start, so the answer is kept across launches.
        startApp(null);
        assertEquals(View.GONE, visibility(R.id.selfer_button));
    }

    @Test
    public void firstStartShowsTheTutorialThenItsDotHidesAndMoreOpensTheMenu() throws Exception {
        // With the flag cleared, the start shows the tutorial first, so the activity is built here
        // without startApp.
        SettingsStore.setShareImageTutorialViewed(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.currentFragment() instanceof ShareImageTutorialFragment);
        // Viewing the tutorial also records the legal agreement that the consent form waits for.
        assertTrue(SettingsStore.hasAgreedToLegalInfo());

        // Popping the tutorial returns to the camera screen, whose unread dot is now gone.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        assertEquals(View.GONE, visibility(R.id.tutorial_unread_indicator));
        activity.findViewById(R.id.tutorial_button).performClick();
        idle();
        assertTrue(activity.currentFragment() instanceof ShareImageTutorialFragment);
        activity.getSupportFragmentManager().popBackStack();
        idle();
        activity.findViewById(R.id.more_button).performClick();
        idle();
        assertTrue(activity.currentFragment() instanceof MoreFragment);
    }

    @Test
    public void importBannerShowsUntilProIsPurchased() throws Exception {
        startApp(null);
        assertEquals(View.VISIBLE, visibility(R.id.adsview));

        Bundle state = new Bundle();
        // The host writes an engine id into the saved state under iapEngineId, and that id finds
        // the engine in FlutterEngineCache.
        activity.getFlutterEngineHost().saveState(state);
        // Delivering setProPurchase with true on that engine's method_channel marks pro as bought,
        // which hides the banner.
        FlutterEngineCache.getInstance().get(state.getString("iapEngineId")).getDartExecutor().getBinaryMessenger()
                .getMethodChannel("method_channel").deliver(new MethodCall("setProPurchase", true));
        idle();
        assertEquals(View.GONE, visibility(R.id.adsview));
    }
}
