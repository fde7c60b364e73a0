package app.viewmodel;

import ui.UnitValue;

import ui.AnalyticsLogger;

import X3.g_2;

import r4.a_2;

import r4.b_2;

import app.calratro.FlutterEngineHost;

import gallery.PhotoStore;

import rennonix.com.photochecker.App;

import rennonix.com.photochecker.model.BackendClient;

import rennonix.com.photochecker.model.retrofit_service.BackendConfig;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class GalleryViewModel extends BasePresenter {

    private final b_2 photoTapped = b_2.e0();

    private final b_2 pickedUris = b_2.e0();

    private final b_2 permissionGranted = b_2.e0();

    private final a_2 loading = a_2.f0(Boolean.FALSE);

    private final b_2 galleryOpened = b_2.e0();

    private final PhotoStore photoStore = new PhotoStore(App.c());

    private final g_2 bannerState;

    private final g_2 photos = g_2.A(photoStore);

    public GalleryViewModel(FlutterEngineHost engineHost) {
        g_2 flattenerLeftSide = engineHost.getProPurchasedStream();
        g_2 flattenerRightSide = BackendClient.getConfigRelay();

        // The banner is true only when Pro was not bought and the backend config asks for the
        // select-photo banner.
        bannerState = g_2.g(flattenerLeftSide, flattenerRightSide,
                (otherProPurchased, configResponse) -> !((Boolean) otherProPurchased)
                        && ((BackendConfig) configResponse).shouldShowSelectPhotoBanner()
        );
    }

    /**
     * With the permission granted, photos load at once. Without it, loading is switched on and
     * permissionGranted emits one unit before b() is called on it.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(App.c(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showPhotos();
        } else {
            showLoading();
            permissionGranted.a(UnitValue.INSTANCE);
            permissionGranted.b();
        }
    }

    public g_2 getBannerState() {
        return bannerState;
    }

    public g_2 getLoading() {
        return loading.B(it -> (Boolean) it);
    }

    /**
     * Builds content URIs for every external image, newest DATE_TAKEN first. Gives an empty list
     * when the query returns no rows.
     */
    private ArrayList queryImageUris(final Context context) {
        final String[] projection = {MediaStore.Images.Media._ID};
        Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = context.getContentResolver()
                .query(externalUri, projection, null, null,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");

        int columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

        final ArrayList listOfFilesUri = new ArrayList<>();

        while (cursor.moveToNext()) {
            long imageID = cursor.getLong(columnIndexID);
            Uri contentUri = ContentUris.withAppendedId(externalUri, imageID);
            listOfFilesUri.add(contentUri);
        }

        cursor.close();
        return listOfFilesUri;
    }

    public void onPhotoPicked(ActivityResult result) {
        // Cancelled or failed picks return here, so nothing reaches pickedUris.
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }

        Intent intent = result.getData();
        final Uri uri = intent.getData();

        pickedUris.a(uri);
    }

    public void openGallery() {
        galleryOpened.a(UnitValue.INSTANCE);
    }

    /**
     * Loading is cleared first, then the image query runs on the calling thread before the store
     * is updated.
     */
    public void showPhotos() {
        loading.a(Boolean.FALSE);
        photoStore.z(queryImageUris(App.c()));
    }

    public void showLoading() {
        loading.a(Boolean.TRUE);
    }

    /**
     * The permission check runs only after the base default event has been emitted.
     */
    @Override
    public void emitDefaultEvent() {
        super.emitDefaultEvent();

        checkStoragePermission();
    }

    public void onSelectPhotoTapped() {
        AnalyticsLogger.logEvent("select_photo_gallery_tapped");

        photoTapped.a(UnitValue.INSTANCE);
    }

    public g_2 getPhotos() {
        return photos;
    }

    public g_2 getGalleryOpened() {
        return galleryOpened.B(it -> (UnitValue) it);
    }

    public g_2 getPhotoTapped() {
        return photoTapped.B(it -> (UnitValue) it);
    }

    /**
     * Built from photoStore.v() and the URIs pushed by onPhotoPicked.
     */
    public g_2 getPickedPhotos() {
        return g_2.D(photoStore.v(), pickedUris);
    }

    public g_2 getPermissionGranted() {
        return permissionGranted.B(it -> (UnitValue) it);
    }

}
