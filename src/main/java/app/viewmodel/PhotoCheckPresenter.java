/*
 * Drives an image search screen: an image arrives from the camera, the photo picker, a crop or a
 * share, setImageSource records it, and startUpload sends a scaled copy to BackendClient, passes
 * the result to the Flutter host and emits an UploadRequest. Everything the view reacts to leaves
 * through Rx subjects and observables it subscribes to. Camera, gallery and crop round-trips
 * return through handleActivityResult. The constructor already needs the fragment's activity to be
 * a MainActivity, and registers the photo picker, so it must run before the fragment passes the
 * created state.
 */
package app.viewmodel;

import app.calratro.BitmapLoader;
import app.calratro.BrowserUtils;
import app.calratro.ConsentManager;
import app.calratro.FlutterEngineHost;

import ui.ActivityProvider;
import ui.AdManager;
import ui.AnalyticsLogger;
import ui.LegalUrls;
import ui.UnitValue;
import ui.UriPair;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.yalantis.ucrop.UCrop;

import rennonix.com.photochecker.App;
import rennonix.com.photochecker.model.BackendClient;
import rennonix.com.photochecker.model.ContentFilterException;
import rennonix.com.photochecker.model.SettingsStore;
import rennonix.com.photochecker.model.retrofit_service.BackendConfig;
import rennonix.com.photochecker.model.retrofit_service.PhotoUploadResponse;
import rennonix.com.photochecker.view.MainActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoCheckPresenter extends BasePresenter {
    /**
     * The image the next upload uses; while null, startUpload only reports an error.
     */
    private Uri imageUri;
    private ImageSource imageSource;
    /**
     * Source side of the crop pair built in startCrop; set for camera, gallery and shared images
     * but left unchanged after a crop.
     */
    private Uri outputUri;
    /**
     * Response of the last successful upload; startUpload reuses it instead of uploading again,
     * and setImageSource clears it so a new image is always sent.
     */
    private PhotoUploadResponse uploadResponse;
    private final NavigationListener navigationListener;
    private final ActivityProvider fragment;
    /**
     * BehaviorSubjects replay their latest value to a late subscriber, while the PublishSubjects
     * deliver only to subscribers present at emission time.
     */
    private final Subject uriRelay;
    private final Subject shareRelay;
    private final Subject uploadRelay;
    /**
     * Carries the content uri of photo_output.jpg, where the next camera shot is to be written;
     * exposed through getCropState.
     */
    private final Subject cropRelay;
    /**
     * True while an upload runs; both the success and the error path set it back to false.
     */
    private final Subject loadingRelay;
    /**
     * Fed by onCancelRequested and filtered into searchResult.
     */
    private final Subject retryRelay;
    private final Subject filterRelay;
    private final Subject reloadRelay;
    private final Subject errorRelay;
    /**
     * Shared image passed at construction; onStop applies it through handleSharedImage.
     */
    private final Uri initialUri;
    private final Observable cameraEnabled;
    private final Observable uploadState;
    private final Observable bannerState;
    private final Observable pickerEnabled;
    private final Observable searchResult;
    private final ActivityResultLauncher<PickVisualMediaRequest> galleryLauncher;
    /**
     * True for a shared image; copied into each UploadRequest and cleared by consumeSharedFlag.
     */
    private boolean fromShare;
    /**
     * Set after each upload request and cleared by consumeSharedFlag, so searchResult passes at
     * most one retry event per upload.
     */
    private boolean uploaded;
    /**
     * Keeps onStartupRequested to one call per presenter even though consent may emit many times.
     */
    private boolean startupShown;
    /**
     * Camera and gallery relays are PublishSubjects, so an event sent with no subscriber attached
     * is lost.
     */
    private final Subject<UnitValue> cameraLaunchRelay = PublishSubject.create();
    private final Subject<UnitValue> cameraCaptureRelay = PublishSubject.create();
    private final Subject<Integer> cameraPermissionRelay = PublishSubject.create();
    private final Subject<UnitValue> galleryPickRelay = PublishSubject.create();
    private final Subject<Integer> storagePermissionRelay = PublishSubject.create();
    private final Subject<UnitValue> resumeRelay = PublishSubject.create();
    /**
     * Cleared by pause when a shot is taken and set again by resume, so a second shot is dropped
     * while one is in progress or shown.
     */
    private boolean ready = true;

    private boolean isUploaded(UnitValue value) {
        return this.uploaded;
    }

    /**
     * The request is emitted before uploaded is set, so a subscriber that reacts synchronously
     * still sees uploaded as false.
     */
    private void requestUpload(PhotoUploadResponse response) {
        PhotoCheckPresenter.UploadRequest request = new PhotoCheckPresenter.UploadRequest(this.imageUri, response.getImgUrl(), this.fromShare);
        this.uploadRelay.onNext(request);
        this.uploaded = true;
    }

    /**
     * Writes the bitmap to scaled_image.png on the io scheduler; the file it emits is what
     * BackendClient.uploadImage receives in uploadImageFromUri.
     */
    private static ObservableSource scaleBitmapForUpload(Bitmap bitmap) {
        Context context = App.getContext();
        String fileName = "scaled_image.png";
        Observable observable = BitmapLoader.saveBitmapAsPng(bitmap, fileName, context);
        Scheduler scheduler = Schedulers.io();
        return observable.subscribeOn(scheduler);
    }

    /**
     * A response without an image url or without a search response becomes an error carrying a
     * string resource message, which onErrorResumeNext then hands to handleUploadError.
     */
    private static ObservableSource toUploadResult(PhotoUploadResponse response) {
        if (response.getImgUrl() == null || response.getSearchResponse() == null) {
            Context context = App.getContext();
            int resourceId = 2131820707;
            String errorMessage = context.getString(resourceId);
            Exception exception = new Exception(errorMessage);
            return Observable.error(exception);
        } else {
            Observable instance = Observable.just(response);
            return instance;
        }
    }

    /**
     * Caching the response here lets a second startUpload for the same image skip the network; the
     * image url and the shouldShowIhancer flag reach the Flutter host before loading ends.
     */
    private void showUploadResult(PhotoUploadResponse response) {
        this.uploadResponse = response;
        FlutterEngineHost flutterEngineHost = ((MainActivity) this.fragment.getActivity()).getFlutterEngineHost();
        flutterEngineHost.sendUploadedImageUrl(response.getImgUrl());
        boolean shouldShow = BackendClient.shouldShowIhancer();
        flutterEngineHost.sendIhancerReceived(shouldShow);
        Subject subject = this.loadingRelay;
        Boolean value = Boolean.FALSE;
        subject.onNext(value);
    }

    /**
     * Content filter rejections go to errorRelay with their message, every other error to
     * showError; returning an empty stream completes the upload without a value, so requestUpload
     * never runs and the subscriber sees no error.
     */
    private ObservableSource handleUploadError(Throwable throwable) {
        if (throwable instanceof ContentFilterException) {
            Subject subject = this.errorRelay;
            String message = throwable.getLocalizedMessage();
            subject.onNext(message);
        } else {
            this.showError(throwable);
        }

        Boolean value = Boolean.FALSE;
        this.loadingRelay.onNext(value);
        return Observable.empty();
    }

    /**
     * Runs on every consent emission, so AdManager.initialize may run more than once; only the
     * startup request is limited by startupShown.
     */
    private void onActivityReady(Activity activity, UnitValue value) {
        AdManager.initialize((MainActivity) activity);
        if (!this.startupShown) {
            this.navigationListener.onStartupRequested();
            this.startupShown = true;
        }
    }

    private boolean hasAgreedToLegalInfo() {
        return SettingsStore.hasAgreedToLegalInfo();
    }

    private File getCropOutputFile() {
        return createPhotoFile("crop_image_output.png");
    }

    /**
     * Files live in the first external files directory for pictures, created on demand; when it is
     * missing or cannot be made, the error is shown and null is returned.
     */
    private File createPhotoFile(String name) {
        String type = Environment.DIRECTORY_PICTURES;
        Context context = App.getContext();
        File appDirectory = getExternalDir(context, type);
        if (appDirectory != null && (appDirectory.exists() || appDirectory.mkdirs())) {
            File file = new File(appDirectory, name);
            return file;
        }

        RuntimeException exception = new RuntimeException("Can't create directory for photo");
        this.showError(exception);
        return null;
    }

    /**
     * Clearing uploadResponse makes the next startUpload send this image instead of reusing the
     * previous result.
     */
    private void setImageSource(Uri uri, ImageSource source) {
        this.uploadResponse = null;
        this.imageUri = uri;
        this.imageSource = source;
        // A shared image's flag goes with it when another image takes its place.
        this.fromShare = source == ImageSource.SHARED;
        Subject subject = this.uriRelay;
        subject.onNext(uri);
    }

    private File getPhotoOutputFile() {
        return createPhotoFile("photo_output.jpg");
    }

    private void showConsentFormIfRequired() {
        ConsentManager.getInstance().showFormIfRequired(this.fragment.getActivity());
    }

    /**
     * The loading flag turns true when the stream is built, not when it is subscribed. On the io
     * scheduler the bitmap is loaded for width 300, saved as PNG and uploaded; observeOn then
     * moves validation, showUploadResult and error handling to the main thread.
     */
    private Observable uploadImageFromUri(Uri uri) {
        Subject subject = this.loadingRelay;
        Boolean value = Boolean.TRUE;
        subject.onNext(value);
        Context context = App.getContext();
        int width = 300;
        Observable observable = BitmapLoader.loadScaledBitmap(uri, width, context);
        Scheduler ioScheduler = Schedulers.io();
        observable = observable.subscribeOn(ioScheduler);
        observable = observable.flatMap(bitmap -> PhotoCheckPresenter.scaleBitmapForUpload((Bitmap) bitmap));
        observable = observable.flatMap(file -> BackendClient.uploadImage((File) file));
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        observable = observable.observeOn(mainScheduler);
        observable = observable.flatMap(response -> PhotoCheckPresenter.toUploadResult((PhotoUploadResponse) response));
        observable = observable.doOnNext(response -> this.showUploadResult((PhotoUploadResponse) response));
        observable = observable.onErrorResumeNext(throwable -> this.handleUploadError((Throwable) throwable));

        return observable;
    }

    /**
     * Index 0 is the primary external storage; its entry can be null when that storage is
     * unavailable, which createPhotoFile treats like a missing directory.
     */
    private File getExternalDir(Context context, String type) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, type);
        if (dirs.length > 0) {
            return dirs[0];
        }
        return null;
    }

    private FlutterEngineHost getFlutterEngineHost() {
        return ((MainActivity) this.fragment.getActivity()).getFlutterEngineHost();
    }

    /**
     * Returns a content uri through the app's FileProvider; a file outside the provider's
     * configured paths makes getUriForFile throw IllegalArgumentException.
     */
    private Uri getFileUri(File file) {
        Context context = App.getContext();
        String authority = "rennonix.com.photochecker.fileprovider";
        return FileProvider.getUriForFile(context, authority, file);
    }

    /**
     * Does nothing without an initial uri. Because onStop calls it, each stop re-applies the same
     * shared image and, through setImageSource, drops any cached upload response.
     */
    private void handleSharedImage() {
        Uri uri = this.initialUri;
        if (uri == null) {
            return;
        } else {
            this.outputUri = uri;
            this.fromShare = true;
            PhotoCheckPresenter.ImageSource source = PhotoCheckPresenter.ImageSource.SHARED;
            this.setImageSource(uri, source);
            String eventName = "image_shared_to_app";
            AnalyticsLogger.logEvent(eventName);
        }
    }

    private static String passThroughString(String value) {
        if (value == null) {
            return null;
        } else {
            return value;
        }
    }

    private static UnitValue passThroughState(UnitValue value) {
        return value;
    }

    private static void recordSearchStart(UnitValue value) {
        SettingsStore.markSelferAlertShownOnCamera();
    }

    private static UnitValue identityState(UnitValue value) {
        return value;
    }

    private static boolean unboxBoolean(Boolean value) {
        return value.booleanValue();
    }

    private static Boolean negate(Boolean value) {
        boolean isFalse = value.booleanValue() == false;
        return Boolean.valueOf(isFalse);
    }

    private static Boolean negateValue(Boolean value) {
        boolean isFalse = value.booleanValue() == false;
        return Boolean.valueOf(isFalse);
    }

    private static boolean isTrue(Boolean value) {
        boolean b = value.booleanValue();
        return b;
    }

    private static Uri identityUri(Uri uri) {
        return uri;
    }

    /**
     * True only when the backend config turns the camera alert on and SettingsStore has not yet
     * recorded it as shown; for example enabled and already shown gives false.
     */
    private static Boolean shouldShowSelfer(BackendConfig config) {
        boolean show = config.showSelferOnCamera();
        if (show) {
            boolean alreadyShown = SettingsStore.isSelferAlertShownOnCamera();
            if (!alreadyShown) {
                return true;
            }
        }

        return false;
    }

    /**
     * Any reload event maps to false, which turns the camera options state off.
     */
    private static Boolean alwaysFalse(UnitValue value) {
        return false;
    }

    /**
     * A shared image emits on filterRelay and returns false, holding back searchResult; any other
     * image returns true. Both cases reset uploaded and fromShare, so a gallery upload followed by
     * two cancel requests lets only the first past isUploaded.
     */
    private boolean consumeSharedFlag(UnitValue unit) {
        boolean fromShareValue = this.fromShare;
        boolean useCachedResult = true;
        if (fromShareValue) {
            Subject subject = this.filterRelay;
            UnitValue value = UnitValue.INSTANCE;
            subject.onNext(value);
            useCachedResult = false;
        }

        this.uploaded = false;
        this.fromShare = false;
        return useCachedResult;
    }

    /**
     * Any of import blocked, pro purchased or the banner turned off in config gives false; not
     * blocked, not purchased and banner enabled gives true. The ads stream's value is not read;
     * its emissions only trigger a new computation.
     */
    private static Boolean shouldShowImportBanner(boolean importBlocked, Boolean proPurchased, BackendConfig config, UnitValue value) {
        if (importBlocked) {
            return false;
        }

        boolean purchased = proPurchased.booleanValue();
        if (purchased) {
            return false;
        }

        boolean shouldShow = config.shouldShowImportImageBanner();
        if (!shouldShow) {
            return false;
        }

        return true;
    }

    /**
     * A share tutorial event counts as agreement to the legal info, may show the consent form, and
     * hides the picker by emitting false.
     */
    private Boolean resetSearchState(UnitValue unit) {
        SettingsStore.setAgreedToLegalInfo();
        this.showConsentFormIfRequired();
        return false;
    }

    /**
     * The photo picker delivers null when nothing was chosen, so a cancelled pick leaves the
     * current image in place.
     */
    private void handleGalleryUri(Uri uri) {
        if (uri != null) {
            this.setGalleryImage(uri);
        }
    }

    // Request codes: 69 crop, 15000 camera capture, 15001 gallery pick; result codes: -1 OK, 0 cancelled
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK and cancelled results are acted on; any other result code is ignored, as is an
        // OK result with an unknown request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != 15000) {
                if (requestCode != 15001) {
                    switch (requestCode) {
                        case UCrop.REQUEST_CROP:
                            File input = this.createPhotoFile("cropped_image.png");
                            if (input == null) {
                                return;
                            }

                            // An existing cropped_image.png is removed first so renameTo does not
                            // meet an existing target; the crop output then takes that name.
                            boolean deleted = input.exists();
                            if (deleted) {
                                input.delete();
                            }

                            File output = this.getCropOutputFile();
                            output.renameTo(input);
                            // A file uri is used here rather than a FileProvider uri, and the
                            // current source is kept, so analytics still name where the image came
                            // from.
                            Uri uri = Uri.fromFile(input);
                            ImageSource source = this.imageSource;
                            this.setImageSource(uri, source);
                            break;
                        default:
                            break;
                    }
                    return;
                }

                // data must be non-null here, since its uri is read without a check.
                Uri uri = data.getData();
                this.setGalleryImage(uri);
                return;
            }

            // The shot is moved from photo_output.jpg to photo.jpg, leaving the output name free
            // for the next capture; its FileProvider uri becomes both the crop source and the
            // current image.
            File input = this.createPhotoFile("photo.jpg");
            if (input == null) {
                return;
            }

            boolean deleted = input.exists();
            if (deleted) {
                input.delete();
            }

            File output = this.getPhotoOutputFile();
            if (output == null) {
                return;
            }

            output.renameTo(input);
            Uri uri = this.getFileUri(input);
            this.outputUri = uri;
            PhotoCheckPresenter.ImageSource source = PhotoCheckPresenter.ImageSource.CAMERA;
            this.setImageSource(uri, source);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == UCrop.REQUEST_CROP) {
                File input = this.getCropOutputFile();
                boolean exists = input != null && input.exists();
                if (exists) {
                    input.delete();
                }
            }
        }
    }

    /**
     * Logs an analytics event for the image source, then either replays the cached response or
     * uploads the image; a successful result reaches requestUpload, which emits the UploadRequest.
     */
    public void startUpload() {
        // Reported through the base presenter's messageSink; nothing is uploaded.
        if (this.imageUri == null) {
            String message = "Image URI is null";
            this.messageSink.onNext(message);
            return;
        }

        PhotoCheckPresenter.ImageSource source = this.imageSource;
        if (source != null) {
            int sourceIndex = source.ordinal();
            String eventName = null;
            // Ordinals follow ImageSource order, 0 CAMERA, 1 GALLERY, 2 SHARED, so reordering the
            // enum changes which event is logged.
            switch (sourceIndex) {
                case 0:
                    eventName = "camera_image_searched";
                    break;
                case 1:
                    eventName = "gallery_image_searched";
                    break;
                case 2:
                    eventName = "shared_image_searched";
                    break;
                default:
                    break;
            }

            AnalyticsLogger.logEvent(eventName);
        }

        PhotoUploadResponse cachedResponse = this.uploadResponse;
        Observable uploadObservable = null;
        if (cachedResponse != null) {
            uploadObservable = Observable.just(cachedResponse);
        } else {
            uploadObservable = this.uploadImageFromUri(this.imageUri);
        }

        this.addSubscription(uploadObservable.subscribe(response -> this.requestUpload((PhotoUploadResponse) response)));
    }

    /**
     * For subscribers of getCameraOptionsState or getSelferState, a reload event marks the camera
     * alert as shown and turns the camera options state false.
     */
    public void onBannerShown() {
        Subject subject = this.reloadRelay;
        UnitValue value = UnitValue.INSTANCE;
        subject.onNext(value);
    }

    public Observable<Boolean> getCameraBannerStream() {
        return this.bannerState;
    }

    /**
     * Opens a fixed store listing for another app through BrowserUtils.
     */
    public void openImageEnhancerStore(Activity activity) {
        String url = "https://play.google.com/store/apps/details?id=com.appsmotor.photoeverysecond";
        BrowserUtils.openUrl(activity, url);
    }

    /**
     * Returns without emitting when the pictures directory is unavailable; outputUri is null if no
     * image has been set. The finished crop comes back through handleActivityResult under
     * UCrop.REQUEST_CROP, which moves the output to cropped_image.png.
     */
    public void startCrop() {
        File outputFile = this.getCropOutputFile();
        if (outputFile == null) {
            return;
        }
        // Pairs the current output URI with the crop output file for cropping.
        Uri shareUri = Uri.fromFile(outputFile);
        Uri previousUri = this.outputUri;
        UriPair pair = new UriPair(previousUri, shareUri);
        this.shareRelay.onNext(pair);
    }

    /**
     * A stale photo_output.jpg is deleted before its FileProvider uri is emitted as the target for
     * the next shot, which handleActivityResult later moves to photo.jpg.
     */
    public void sendCropUri() {
        File output = this.getPhotoOutputFile();
        if (output == null) {
            return;
        }

        boolean exists = output.exists();
        if (exists) {
            output.delete();
        }

        Uri uri = this.getFileUri(output);
        this.cropRelay.onNext(uri);
    }

    /**
     * Reads the Flutter host's current pro purchase state.
     */
    public boolean isUploadAllowed() {
        FlutterEngineHost host = this.getFlutterEngineHost();
        boolean purchased = host.isProPurchased();
        return purchased;
    }

    /**
     * The event reaches getSearchResult only after an upload, as filtered by isUploaded and
     * consumeSharedFlag.
     */
    public void onCancelRequested() {
        Subject subject = this.retryRelay;
        UnitValue value = UnitValue.INSTANCE;
        subject.onNext(value);
    }

    /**
     * Opens the system photo picker for images only; its result arrives in handleGalleryUri.
     */
    public void pickFromGallery() {
        ActivityResultLauncher<PickVisualMediaRequest> launcher = this.galleryLauncher;
        PickVisualMediaRequest.Builder request = new PickVisualMediaRequest.Builder();
        PickVisualMediaRequest pickRequest = request.setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
        launcher.launch(pickRequest);
    }

    public Uri getImageUri() {
        return this.imageUri;
    }

    public Observable getUploadFlow() {
        return this.uploadState;
    }

    /**
     * The BehaviorSubject itself is returned, so a late subscriber gets only the latest
     * UploadRequest.
     */
    public Observable<UploadRequest> getSearchRequestSignal() {
        return this.uploadRelay;
    }

    public Observable<Uri> getUriDisplaySignal() {
        return this.uriRelay;
    }

    public Observable<Boolean> getLoadingSignal() {
        return this.loadingRelay;
    }

    /**
     * Returns the share image tutorial viewed stream from SettingsStore.
     */
    public Observable<Boolean> getBackendConfigStream() {
        return SettingsStore.getShareImageTutorialViewedObservable();
    }

    public Observable getErrorState() {
        Subject observable = this.errorRelay;
        return observable.map(value -> PhotoCheckPresenter.passThroughString((String) value));
    }

    public Observable getSearchResult() {
        return this.searchResult;
    }

    public Observable getShowBanner() {
        return this.pickerEnabled;
    }

    /**
     * Every subscriber marks the camera alert as shown on each reload event it receives.
     */
    public Observable getSelferState() {
        Observable mapped = this.reloadRelay.map(it -> passThroughState((UnitValue) it));
        return mapped.doOnNext(unit -> PhotoCheckPresenter.recordSearchStart((UnitValue) unit));
    }

    public Observable<Boolean> getCameraOptionsState() {
        return this.cameraEnabled;
    }

    public Observable getFilterState() {
        Subject observable = this.filterRelay;
        return observable.map(value -> PhotoCheckPresenter.identityState((UnitValue) value));
    }

    public Observable<UriPair> getCropLaunchSignal() {
        return this.shareRelay;
    }

    public Observable getCropState() {
        Subject observable = this.cropRelay;
        return observable.map(value -> PhotoCheckPresenter.identityUri((Uri) value));
    }

    public void setGalleryImage(Uri uri) {
        this.outputUri = uri;
        PhotoCheckPresenter.ImageSource source = PhotoCheckPresenter.ImageSource.GALLERY;
        this.setImageSource(uri, source);
    }

    /**
     * Each stop applies the initial shared image again, asks ConsentManager to run for the current
     * activity and adds a consent subscription that initializes ads with that activity.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.handleSharedImage();
        final Activity activity = this.fragment.getActivity();
        ConsentManager.getInstance().runWhenReady(activity);
        ConsentManager manager = ConsentManager.getInstance();
        Observable consentStream = manager.getConsentStream();
        this.addSubscription(consentStream.subscribe(it -> this.onActivityReady(activity, (UnitValue) it)));

        // Without prior agreement the form waits until resetSearchState records it on a share
        // tutorial event.
        if (this.hasAgreedToLegalInfo()) {
            this.showConsentFormIfRequired();
        }
    }

    @Override
    public void disposeAll() {
        super.disposeAll();
    }

    public PhotoCheckPresenter(boolean importBlocked, NavigationListener navigationListener, ActivityProvider fragment, Observable shareTutorialState, Uri initialUri, Fragment pickerFragment) {
        this.uriRelay = BehaviorSubject.create();
        this.shareRelay = BehaviorSubject.create();
        this.uploadRelay = BehaviorSubject.create();
        this.cropRelay = BehaviorSubject.create();
        this.loadingRelay = BehaviorSubject.create();
        this.retryRelay = PublishSubject.create();
        this.filterRelay = PublishSubject.create();
        this.reloadRelay = PublishSubject.create();
        this.errorRelay = PublishSubject.create();
        // Starts with false, follows shouldShowSelfer for each config, and drops to false on each
        // reload; for example alert enabled and not yet shown gives true until onBannerShown.
        this.cameraEnabled = Observable.merge(
                Observable.just(Boolean.FALSE),
                BackendClient.getConfigRelay().map(value -> shouldShowSelfer(value)),
                this.getSelferState().map(unit -> alwaysFalse((UnitValue) unit)));
        // Emits one LegalUrls and completes.
        this.uploadState = Observable.just(new LegalUrls());
        // A cancel request passes only after an upload and only for a non-shared image; for a
        // shared one it becomes a filter state event instead.
        this.searchResult = this.retryRelay
                .filter(unit -> isUploaded((UnitValue) unit))
                .filter(unit -> consumeSharedFlag((UnitValue) unit));

        this.navigationListener = navigationListener;
        this.fragment = fragment;
        this.initialUri = initialUri;

        // Requires the activity to be attached and to be a MainActivity at construction time.
        Observable proPurchasedStream = this.getFlutterEngineHost().getProPurchasedStream();
        // Three merged sources: false at once when import is blocked, false whenever pro becomes
        // purchased, and the shouldShowImportBanner rule, which emits only after the pro, config
        // and ads streams have each emitted once.
        this.bannerState = Observable.merge(
                Observable.just(importBlocked)
                        .filter(value -> unboxBoolean(value))
                        .map(value -> negate(value)),
                proPurchasedStream
                        .filter(value -> isTrue((Boolean) value))
                        .map(value -> negateValue((Boolean) value)),
                Observable.combineLatest(proPurchasedStream, BackendClient.getConfigRelay(), AdManager.getAdsEnabledStream(),
                        (flag, config, unit) -> shouldShowImportBanner(importBlocked, (Boolean) flag, config, (UnitValue) unit)));
        // Starts with true when the legal info is not yet agreed, otherwise false, and emits false
        // on each share tutorial event.
        this.pickerEnabled = Observable.merge(
                BehaviorSubject.createDefault(!this.hasAgreedToLegalInfo()),
                shareTutorialState.map(unit -> resetSearchState((UnitValue) unit)));
        this.galleryLauncher = pickerFragment.registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                result -> handleGalleryUri(result));
    }

    /**
     * The preview starts at once when the camera permission is already granted.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (hasPermission(Manifest.permission.CAMERA)) {
            this.cameraLaunchRelay.onNext(UnitValue.INSTANCE);
        }
    }

    /**
     * Checks against the application context, so the result reflects the app's current grant.
     */
    private static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(App.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Without the camera permission, it is asked for under request code 15000 and a grant starts
     * the preview; with it, the shot is taken.
     */
    public void onCameraRequested() {
        if (hasPermission(Manifest.permission.CAMERA)) {
            this.cameraCaptureRelay.onNext(UnitValue.INSTANCE);
        } else {
            this.cameraPermissionRelay.onNext(15000);
        }
    }

    /**
     * Without the storage permission, it is asked for under request code 15001 first.
     */
    public void onGalleryRequested() {
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            this.galleryPickRelay.onNext(UnitValue.INSTANCE);
        } else {
            this.storagePermissionRelay.onNext(15001);
        }
    }

    /**
     * After the storage request the picker opens whatever the answer: the picker hands back a uri
     * the app may read, and newer Android versions no longer grant that permission.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, counts as not granted; a
        // denied camera request starts nothing.
        if (requestCode == 15000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.cameraLaunchRelay.onNext(UnitValue.INSTANCE);
        } else if (requestCode == 15001) {
            this.galleryPickRelay.onNext(UnitValue.INSTANCE);
        }
    }

    /**
     * The JPEG is written to photo_output.jpg and then takes the camera capture path of
     * handleActivityResult (request code 15000).
     */
    public void processCapturedBytes(byte[] data, Activity activity) {
        // A missing directory was already reported by createPhotoFile.
        File output = this.getPhotoOutputFile();
        if (output == null) {
            return;
        }

        // The stream is closed by try-with-resources; on a write failure the error is shown and no
        // result is processed.
        try (FileOutputStream stream = new FileOutputStream(output)) {
            stream.write(data);
        } catch (IOException e) {
            this.showError(e);
            return;
        }

        // -1 is RESULT_OK, and null data is enough because the camera branch never reads the
        // intent.
        this.handleActivityResult(15000, -1, null);
    }

    public boolean isReady() {
        return this.ready;
    }

    public void pause() {
        this.ready = false;
    }

    /**
     * Back to the live preview for another picture.
     */
    public void resume() {
        this.ready = true;
        this.resumeRelay.onNext(UnitValue.INSTANCE);
    }

    /**
     * Like the no-argument form but for a uri given later; setImageSource sets fromShare from the
     * SHARED source.
     */
    public void handleSharedImage(Uri uri) {
        this.outputUri = uri;
        this.setImageSource(uri, ImageSource.SHARED);
        AnalyticsLogger.logEvent("image_shared_to_app");
    }

    public Observable<UnitValue> getCameraLaunchSignal() {
        return this.cameraLaunchRelay;
    }

    public Observable<UnitValue> getCameraCaptureSignal() {
        return this.cameraCaptureRelay;
    }

    /**
     * Emits the request code under which the camera permission is to be asked for.
     */
    public Observable<Integer> getCropPreviewSignal() {
        return this.cameraPermissionRelay;
    }

    public Observable<UnitValue> getGalleryPickSignal() {
        return this.galleryPickRelay;
    }

    /**
     * Emits the request code under which the storage permission is to be asked for.
     */
    public Observable<Integer> getReadStoragePermissionSignal() {
        return this.storagePermissionRelay;
    }

    public Observable<UnitValue> getResumeSignal() {
        return this.resumeRelay;
    }

    /**
     * Returns the same subject as getResumeSignal, so each resume emits on both.
     */
    public Observable<UnitValue> getSearchSignal() {
        return this.resumeRelay;
    }

    /**
     * This and getBannerDismissStream return the streams of getSearchResult and getFilterState
     * under other names.
     */
    public Observable<UnitValue> getResultStream() {
        return this.getSearchResult();
    }

    public Observable<UnitValue> getBannerDismissStream() {
        return this.getFilterState();
    }

    /**
     * startUpload maps ordinals 0, 1 and 2 to analytics event names, so the order of these
     * constants matters.
     */
    static enum ImageSource {
        CAMERA,
        GALLERY,
        SHARED;

    }

    /**
     * Immutable result of a successful upload: the local image uri, the image url from the backend
     * response, and whether the image came from a share.
     */
    public static class UploadRequest {
        private final Uri uri;
        private final String imageUrl;
        private final boolean shared;

        UploadRequest(Uri uri, String imageUrl, boolean shared) {
            this.uri = uri;
            this.imageUrl = imageUrl;
            this.shared = shared;
        }

        public String getImageUrl() {
            return this.imageUrl;
        }

        public Uri getUri() {
            return this.uri;
        }

        public boolean isShared() {
            return this.shared;
        }
    }
}
