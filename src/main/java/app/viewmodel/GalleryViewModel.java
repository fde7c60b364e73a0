/*
 * Drives a photo-picking gallery screen through Rx streams: UI calls push into subjects, and the
 * view subscribes to the typed getters. emitDefaultEvent runs the storage permission check. That
 * check either queries MediaStore and loads the URIs into photoStore, or turns loading on and
 * fires permissionGranted once. getPickedPhotos joins taps on adapter items with URIs returned
 * from the system picker, and bannerState combines purchase status with backend config.
 */
package app.viewmodel;

import ui.UnitValue;

import ui.AnalyticsLogger;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import io.reactivex.rxjava3.subjects.PublishSubject;

import app.calratro.FlutterEngineHost;

import adapter.PhotoAdapter;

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

    private final PublishSubject photoTapped = PublishSubject.create();

    private final PublishSubject pickedUris = PublishSubject.create();

    /**
     * Completed after its first emission, so a later permission check cannot push another event
     * through it.
     */
    private final PublishSubject permissionGranted = PublishSubject.create();

    /**
     * Starts at FALSE, so each new subscriber to getLoading receives the current loading flag at
     * once.
     */
    private final BehaviorSubject loading = BehaviorSubject.createDefault(Boolean.FALSE);

    private final PublishSubject galleryOpened = PublishSubject.create();

    /**
     * One adapter serves the whole view model: showPhotos replaces its items and getPickedPhotos
     * reads its item clicks.
     */
    private final PhotoAdapter photoStore = new PhotoAdapter(App.getContext());

    private final Observable bannerState;

    /**
     * Emits this same adapter once to each subscriber and then completes.
     */
    private final Observable photos = Observable.just(photoStore);

    public GalleryViewModel(FlutterEngineHost engineHost) {
        Observable flattenerLeftSide = engineHost.getProPurchasedStream();
        Observable flattenerRightSide = BackendClient.getConfigRelay();

        // combineLatest emits only after both sources have emitted, then again on every update.
        // For example, not purchased (false) with shouldShowSelectPhotoBanner true gives true,
        // while a purchase forces false.
        bannerState = Observable.combineLatest(flattenerLeftSide, flattenerRightSide,
                (otherProPurchased, configResponse) -> !((Boolean) otherProPurchased)
                        && ((BackendConfig) configResponse).shouldShowSelectPhotoBanner()
        );
    }

    /**
     * With the permission granted, photos load at once. Without it, loading is switched on and
     * permissionGranted emits one unit before onComplete() is called on it.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(App.getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showPhotos();
        } else {
            showLoading();
            permissionGranted.onNext(UnitValue.INSTANCE);
            permissionGranted.onComplete();
        }
    }

    public Observable<Boolean> getBannerState() {
        return bannerState;
    }

    public Observable<Boolean> getLoading() {
        // Only a typed view of the subject; the cast holds because only Booleans are pushed into
        // loading.
        return loading.map(it -> (Boolean) it);
    }

    /**
     * Returns content URIs for every external image, newest DATE_TAKEN first, reading only the _ID
     * column.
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
            // For example, ID 42 yields EXTERNAL_CONTENT_URI with /42 appended.
            Uri contentUri = ContentUris.withAppendedId(externalUri, imageID);
            listOfFilesUri.add(contentUri);
        }

        cursor.close();
        return listOfFilesUri;
    }

    public void onPhotoPicked(ActivityResult result) {
        // Cancelled or failed picker results are dropped without emitting.
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }

        Intent intent = result.getData();
        final Uri uri = intent.getData();

        pickedUris.onNext(uri);
    }

    public void openGallery() {
        galleryOpened.onNext(UnitValue.INSTANCE);
    }

    public void showPhotos() {
        // Loading is cleared first; the query then runs synchronously on the calling thread before
        // setItems.
        loading.onNext(Boolean.FALSE);
        photoStore.setItems(queryImageUris(App.getContext()));
    }

    public void showLoading() {
        loading.onNext(Boolean.TRUE);
    }

    @Override
    public void emitDefaultEvent() {
        // The parent runs first, so the permission check and any photo loading follow the base
        // event.
        super.emitDefaultEvent();

        checkStoragePermission();
    }

    public void onSelectPhotoTapped() {
        AnalyticsLogger.logEvent("select_photo_gallery_tapped");

        photoTapped.onNext(UnitValue.INSTANCE);
    }

    public Observable<PhotoAdapter> getPhotos() {
        return photos;
    }

    public Observable<UnitValue> getGalleryOpened() {
        return galleryOpened.map(it -> (UnitValue) it);
    }

    public Observable<UnitValue> getPhotoTapped() {
        return photoTapped.map(it -> (UnitValue) it);
    }

    /**
     * Built from photoStore.getItemClicks() and the URIs pushed by onPhotoPicked.
     */
    public Observable<Uri> getPickedPhotos() {
        return Observable.merge(photoStore.getItemClicks(), pickedUris);
    }

    public Observable<UnitValue> getPermissionGranted() {
        return permissionGranted.map(it -> (UnitValue) it);
    }

}
