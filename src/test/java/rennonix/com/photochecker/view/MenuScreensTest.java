/*
 * Drives the menu, our-apps and select-photo screens of the main activity under Robolectric,
 * against the backend server that BackendServerSetup provides, and checks rows, links, started
 * intents and logged events. Each test starts through startApp, which waits for the consent check
 * that follows the first config fetch. configArrives then refetches a rewritten config, so a
 * screen already on display can react to one flag. tap idles the main looper after each click, so
 * handlers and fragment transactions finish before any assertion. Purchases are played as
 * setProPurchase calls on the method channel of the cached purchase engine.
 */
package rennonix.com.photochecker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServerSetup;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import rennonix.com.photochecker.R;
import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.model.ConfigAwait;
import rennonix.com.photochecker.model.SettingsStore;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MenuScreensTest extends BackendServerSetup {

    @Before
    public void returningUser() {
        // Set before each activity is built, so the camera screen and its more button come up
        // first instead of the share tutorial.
        SettingsStore.setShareImageTutorialViewed(true);
    }

    /**
     * Waits until the config fetch the camera screen starts is in: its consent check then runs,
     * and the consent stand-in writes IABTCF_gdprApplies.
     */
    private static MainActivity startApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Polls at most 1000 times, 10 ms apart, so about ten seconds in all. Sleeping lets work
        // on other threads progress, and each idle runs whatever they posted to the main looper.
        for (int i = 0; i < 1000 && !prefs.contains("IABTCF_gdprApplies"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here, with a clear cause, if the key never appeared within the polling budget.
        assertTrue(prefs.contains("IABTCF_gdprApplies"));
        return activity;
    }

    /** A config arrives while a screen is up (a fetch the app makes), with one flag set as given. */
    private static void configArrives(String flag, boolean on) throws Exception {
        // Copies the served config with one flag flipped by plain text replacement and points
        // photochecker.backend.config at the copy for a single fetch. For example,
        // ("SHOW_SELECT_PHOTO_BANNER", false) turns the text "SHOW_SELECT_PHOTO_BANNER": true into
        // false. The replacement matches only that exact spacing, so a flag written any other way
        // stays as served.
        String json = new String(Files.readAllBytes(Paths.get("stubs/backend/config_android.json")));
        Path file = Files.createTempFile("config", ".json");
        Files.write(file, json.replace("\"" + flag + "\": " + !on, "\"" + flag + "\": " + on).getBytes());
        System.setProperty("photochecker.backend.config", file.toString());
        // The property is cleared in finally, so later fetches in this JVM read the default config
        // again even if fetch throws.
        try {
            ConfigAwait.fetch();
        } finally {
            System.clearProperty("photochecker.backend.config");
        }
        // Lets the listeners of the new config update the screen already shown before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * performClick runs the click listener at once; the idle afterwards flushes the fragment
     * transactions and posted work it started.
     */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads only the rows currently attached as children, in layout order. Rows that were never
     * laid out would be missing from the list.
     */
    private static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_tv)).getText().toString());
        }
        return titles;
    }

    /**
     * Returns the next intent the activity started, or null if the tap started none. Each call
     * takes one intent off the shadow's queue, so it only sees the intent from its own tap.
     */
    private static Intent tapRow(MainActivity activity, int row) {
        tap(((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(row));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuShowsItsItemsAndEachOneActs() throws Exception {
        // Both values are stored before startApp, so the app reads them as it starts and builds
        // its menu from them.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("consent_stand_in_choice", "granted").commit();
        SettingsStore.setProSubscriptionPurchased(true);
        MainActivity activity = startApp();

        tap(activity.findViewById(R.id.more_button));

        assertTrue(activity.currentFragment() instanceof MoreFragment);
        // The taps below address rows by these positions, 0 to 6, so this order must stay as
        // listed.
        assertEquals(List.of("Tell a friend", "Get Pro", "Manage subscription", "Our apps", "Follow us on Instagram",
                "Visit our website", "Ad privacy settings"), rowTitles(activity.findViewById(R.id.recycler_view)));
        TextView legal = activity.findViewById(R.id.legal_info_tv);
        assertEquals("https://legal.example/terms-and-conditions.html", legal.getUrls()[0].getURL());
        assertEquals("https://legal.example/privacy_policy.html", legal.getUrls()[1].getURL());
        assertEquals("Version: 1.0(1)", ((TextView) activity.findViewById(R.id.app_version_tv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.get_pro_tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_warning_tv).getVisibility());
        View row = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0);
        // The cast requires the row background to be a plain color drawable.
        assertEquals(Color.BLACK, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.title_tv)).getCurrentTextColor());

        // Row 0 shares through a chooser; rows 3 to 5 open view intents whose data strings are
        // compared; row 6 is checked through preferences instead of an intent.
        assertEquals(Intent.ACTION_CHOOSER, tapRow(activity, 0).getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", tapRow(activity, 3).getDataString());
        assertEquals("instagram://user?username=example_studio", tapRow(activity, 4).getDataString());
        assertEquals("https://app-site.example/", tapRow(activity, 5).getDataString());
        tapRow(activity, 6);
        // With the "granted" choice stored above, the ad privacy row's consent flow leaves this
        // purpose consents string in default preferences.
        assertEquals("11111111111", prefs.getString("IABTCF_PurposeConsents", null));
        tapRow(activity, 2);
        // Only the last call sent on the purchase channel is checked.
        List<MethodCall> sent = iapChannel(activity).getSentCalls();
        assertEquals("manageSubscriptions", sent.get(sent.size() - 1).method);
        // Get Pro is tapped last because it replaces the menu with StartFragment, after which the
        // row indices no longer point into the menu.
        tapRow(activity, 1);
        assertTrue(activity.currentFragment() instanceof StartFragment);
    }

    @Test
    public void menuFollowsTheConfigAndAPurchase() throws Exception {
        MainActivity activity = startApp();
        tap(activity.findViewById(R.id.more_button));
        // Get Pro must be listed before the purchase, so its absence after the purchase shows the
        // change.
        assertTrue(rowTitles(activity.findViewById(R.id.recycler_view)).contains("Get Pro"));

        // The view is looked up once and checked after each config, so the menu must update this
        // same view in place.
        View disclaimer = activity.findViewById(R.id.search_warning_tv);
        configArrives("SHOW_ALTERNATE_BN_SEARCH_2", true);
        assertEquals(View.VISIBLE, disclaimer.getVisibility());
        configArrives("SHOW_ALTERNATE_BN_SEARCH_2", false);
        assertEquals(View.GONE, disclaimer.getVisibility());
        // Played as if the purchase engine's Dart side had called the host; the idle lets the menu
        // rebuild its rows and show the pro label.
        iapChannel(activity).deliver(new MethodCall("setProPurchase", true));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.get_pro_tv).getVisibility());
        assertFalse(rowTitles(activity.findViewById(R.id.recycler_view)).contains("Get Pro"));
    }

    @Test
    public void ourAppsOpenTheirStorePages() throws Exception {
        MainActivity activity = startApp();
        // The screen is opened directly, not through a menu row.
        activity.showFragment(new OurAppsFragment());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Face search online", "Actor finder", "Image enhancer", "Daily selfie app"),
                rowTitles(activity.findViewById(R.id.recycler_view)));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.facechecker", tapRow(activity, 0).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.actor_sherlock", tapRow(activity, 1).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.imageenhancer", tapRow(activity, 2).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.photoeverysecond", tapRow(activity, 3).getDataString());
        // The last logged event is the image enhancer row's, so the daily selfie row tapped after
        // it logs no analytics event.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        assertEquals("ihancer_tapped_on_our_apps", events.get(events.size() - 1).first);
    }

    /** The device's images as MediaStore keeps them: ids and the time each was taken. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so each provider instance starts with an
            // empty table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the given URI. The first insert into the external images
            // URI returns .../images/media/1.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same image type, whatever its path.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Registers a fresh provider, then inserts one row per timestamp in argument order. It returns
     * the URIs in that same order. For example, devicePhotos(1000, 3000, 2000) returns ids 1, 2
     * and 3, and index 1 (taken at 3000) is the newest.
     */
    private static List<Uri> devicePhotos(long... takenAt) {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        List<Uri> uris = new ArrayList<>();
        for (long time : takenAt) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_TAKEN, time);
            uris.add(RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        }
        return uris;
    }

    private static MainActivity showSelectPhoto(List<Uri> picked) throws Exception {
        MainActivity activity = startApp();
        // The listener is registered before SelectPhotoFragment is shown, so the result posted
        // under SELECT_PHOTO_REQUEST reaches picked, read from its URI key.
        activity.getSupportFragmentManager().setFragmentResultListener("SELECT_PHOTO_REQUEST", activity,
                (key, result) -> picked.add(result.getParcelable("URI")));
        activity.showFragment(new SelectPhotoFragment());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void selectPhotoShowsTheDeviceImagesNewestFirstAndHandsBackTheTappedOne() throws Exception {
        // Granted before the screen opens, so it lists images at once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        List<Uri> photos = devicePhotos(1000, 3000, 2000);
        List<Uri> picked = new ArrayList<>();
        MainActivity activity = showSelectPhoto(picked);

        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_permission_view).getVisibility());
        // One child for each of the three inserted rows.
        assertEquals(3, grid.getChildCount());

        // Child 0 is the newest photo. With times 1000, 3000 and 2000, that is the second one
        // inserted, so photos.get(1) is expected back.
        tap(grid.getChildAt(0));

        assertEquals(List.of(photos.get(1)), picked);
        // After a pick the screen returns to the camera.
        assertTrue(activity.currentFragment() instanceof CameraFragment);
    }

    @Test
    public void selectPhotoWithoutPermissionOffersTheAppSettingsUntilGranted() throws Exception {
        // No permission is granted here, so opening the screen requests it and shows the
        // no-permission view.
        devicePhotos(1000);
        MainActivity activity = showSelectPhoto(new ArrayList<>());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_permission_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());

        tap(activity.findViewById(R.id.open_device_settings_button));

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data names this app's package, so the details page opens for it.
        assertEquals("package:rennonix.com.photochecker", settings.getDataString());

        // The grant is recorded first, then the callback is invoked by hand with the request's own
        // code and permissions, as the system would after its dialog. The screen then loads the
        // single photo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_permission_view).getVisibility());
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void selectPhotoPickerHandsBackItsPhoto() throws Exception {
        List<Uri> picked = new ArrayList<>();
        MainActivity activity = showSelectPhoto(picked);

        // The floating button starts an ACTION_GET_CONTENT picker for a result; receiveResult
        // plays a chosen content URI back as that result.
        tap(activity.findViewById(R.id.fab));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri photo = Uri.parse("content://media/picker/0/photo/7");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(photo), picked);
        // A photo from the picker leads back to the camera, just like a grid pick.
        assertTrue(activity.currentFragment() instanceof CameraFragment);
    }

    @Test
    public void selectPhotoBannerFollowsTheConfigAndAPurchase() throws Exception {
        MainActivity activity = showSelectPhoto(new ArrayList<>());
        View banner = activity.findViewById(R.id.ad_view_container);
        // Shown under the served config before any flag changes.
        assertEquals(View.VISIBLE, banner.getVisibility());

        configArrives("SHOW_SELECT_PHOTO_BANNER", false);
        assertEquals(View.GONE, banner.getVisibility());
        configArrives("SHOW_SELECT_PHOTO_BANNER", true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A purchase hides the banner even though the config still has it on.
        iapChannel(activity).deliver(new MethodCall("setProPurchase", true));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * Gets the purchase engine's id from the state the engine host saves under iapEngineId, then
     * looks it up in FlutterEngineCache to reach its method_channel. The tests use deliver on it
     * for incoming calls and getSentCalls for outgoing ones.
     */
    private static MethodChannel iapChannel(MainActivity activity) {
        Bundle state = new Bundle();
        activity.getFlutterEngineHost().saveState(state);
        return FlutterEngineCache.getInstance().get(state.getString("iapEngineId"))
                .getDartExecutor().getBinaryMessenger().getMethodChannel("method_channel");
    }
}
