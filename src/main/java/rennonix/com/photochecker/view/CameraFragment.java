/*
 * Runs the camera screen: it hosts a live camera preview, captures or picks an image, shows it
 * with result buttons, and opens follow-up screens. The fragment holds no flow logic of its own.
 * Taps and system callbacks are passed to a PhotoCheckPresenter, and the presenter's signals,
 * subscribed in subscribeToErrors, drive the views, the camera and the launched activities. A
 * capture starts when the presenter emits its capture signal, which runs focusAndCapture and then
 * takePicture. The JPEG bytes come back through pictureCallback to processCapturedBytes, and
 * permission and activity results are handed back to the presenter through the matching overrides.
 */
package rennonix.com.photochecker.view;

import app.calratro.DialogHelper;
import app.calratro.ViewAnimations;
import app.viewmodel.PhotoCheckPresenter;

import camera.CameraPreview;

import ui.AdManager;
import ui.AnalyticsLogger;
import ui.UnitValue;
import ui.UriPair;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.yalantis.ucrop.UCrop;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

import rennonix.com.photochecker.R;
import rennonix.com.photochecker.model.SettingsStore;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

public class CameraFragment extends BaseFragmentRx<PhotoCheckPresenter> {
    /**
     * Null until setupPreview builds it on the presenter's launch signal, and stays null if the
     * constructor threw; the capture paths and the search handler check for null before using it.
     */
    private CameraPreview cameraPreview;
    /**
     * Kept so onDestroy can remove the same listener instance that onCreate registered on the
     * activity's fragment manager.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;
    @BindView(R.id.adsview)
    ViewGroup adViewContainer;
    @BindView(R.id.camera_preview_layout)
    FrameLayout cameraPreviewLayout;
    @BindView(R.id.capture_button)
    View captureButton;
    @BindView(R.id.image_preview_iv)
    ImageView imagePreviewIv;
    @BindView(R.id.button_layout)
    View pictureTakenButtonsLayout;
    @BindView(R.id.progress_bar)
    View progressBar;
    @BindView(R.id.selfer_button)
    View selferButton;
    @BindView(R.id.tutorial_unread_indicator)
    View tutorialUnreadIndicator;

    /**
     * Passed as the JPEG callback of Camera.takePicture, so data holds the encoded still image,
     * which the presenter processes together with the hosting activity.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            presenter.processCapturedBytes(data, getActivity());
        }
    };

    /**
     * The activity is passed as a method reference, so the presenter reads the current host each
     * time it calls it rather than one captured at creation.
     */
    @Override
    protected PhotoCheckPresenter createPresenter() {
        // The presenter casts the hosting activity to MainActivity, so any other host throws.
        return new PhotoCheckPresenter(false, this::showTutorialIfNew, this::getActivity, tutorialViewedEvents(), null, this);
    }

    private void focusAndCapture() {
        if (cameraPreview == null) {
            return;
        }

        // With the preview already started, or no camera available, the picture is taken at once
        // (takePicture then returns if there is no camera object); otherwise autofocus runs first
        // and onAutoFocus takes the picture.
        if (cameraPreview.isPreviewStarted() || !cameraPreview.isCameraAvailable()) {
            takePicture();
        } else {
            cameraPreview.requestFocus(this::onAutoFocus);
        }
    }

    /**
     * Throws ClassCastException under any other host; showMenu and dismissMenu depend on it.
     */
    private MainActivity getMainActivity() {
        return (MainActivity)getActivity();
    }

    /**
     * Click handlers are wired by CameraFragment_ViewBinding and only forward to the presenter or
     * open another screen; the view changes in this class are made in the signal handlers of
     * subscribeToErrors.
     */
    @OnClick
    void captureTapped() {
        presenter.onCameraRequested();
    }

    @OnClick
    void cropTapped() {
        presenter.startCrop();
    }

    @OnClick
    void galleryTapped() {
        presenter.onGalleryRequested();
    }

    @OnClick
    void moreTapped() {
        showFragment(MoreFragment.newInstance());
    }

    /**
     * Results of activities started from this fragment, such as the gallery pick under request
     * code 15001, reach the presenter after the base handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset the screen whenever the camera is back on top of the stack
        requireActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The listener stays while this screen waits on the back stack, where it is not
                // added; onDestroy removes it.
                if (!isAdded()) {
                    return;
                }
                List<Fragment> currentFragments = requireActivity().getSupportFragmentManager().getFragments();
                // The last added fragment counts as the top screen, and the list is not empty here
                // because this fragment is added. Glide's request-manager fragment can also be the
                // last entry, so it is treated as the camera being on top and the presenter is
                // told to cancel.
                Fragment currentFragment = currentFragments.get(currentFragments.size() - 1);
                if (currentFragment instanceof CameraFragment || currentFragment instanceof SupportRequestManagerFragment) {
                    presenter.onCancelRequested();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy while requireActivity still returns the host; otherwise
        // the activity's manager would keep holding this fragment through the listener.
        requireActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    private void loadImageFromArguments() {
        // getArguments must not be null, so the fragment has to be created with a Bundle; a Bundle
        // without IMAGE_URI simply skips the shared-image path.
        Uri imageUri = getArguments().getParcelable("IMAGE_URI");
        if (imageUri != null) {
            presenter.handleSharedImage(imageUri);
        }
    }

    /**
     * The CAMERA and READ_EXTERNAL_STORAGE requests made in subscribeToErrors use the presenter's
     * request codes, and the answers are handed back here unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        presenter.handlePermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * The focus result is ignored, so a failed focus still takes the picture.
     */
    private void onAutoFocus(boolean success, Camera camera) {
        takePicture();
    }

    /**
     * Shutter callback for takePicture; nothing is done at the moment of capture.
     */
    private void onShutter() {

    }

    private void recreatePreview() {
        setupPreview();
    }

    @OnClick
    void selferTapped() {
        presenter.onBannerShown();
    }

    private void setupPreview() {
        // An exception from the CameraPreview constructor leaves cameraPreview unchanged, and its
        // message is shown as a toast.
        try {
            cameraPreview = new CameraPreview(getContext());
            // The layout is sized to the preview's own width and height and centred; these params
            // require the layout's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(cameraPreview.getPreviewWidth(), cameraPreview.getPreviewHeight());
            previewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            cameraPreviewLayout.setLayoutParams(previewParams);
            // Index 0 places the camera view beneath any other children of the layout.
            cameraPreviewLayout.addView(cameraPreview, 0);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    @OnClick
    void takeAnotherPictureTapped() {
        presenter.resume();
    }

    @Override
    protected void subscribeToErrors() {
        super.subscribeToErrors();

        // Launch signal: a new preview view is built each time it fires.
        addDisposable(presenter.getCameraLaunchSignal().subscribe(new Consumer<UnitValue>() {
            @Override
            public void accept(UnitValue value) {
                recreatePreview();
            }
        }));

        // Capture signal: focus if needed, then shoot.
        addDisposable(presenter.getCameraCaptureSignal().subscribe(new Consumer<UnitValue>() {
            @Override
            public void accept(UnitValue value) {
                focusAndCapture();
            }
        }));

        addDisposable(presenter.getCropPreviewSignal().subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer value) {
                // The emitted integer is the request code for the CAMERA permission request, and
                // the answer returns through onRequestPermissionsResult.
                requestPermissions(new String[]{ Manifest.permission.CAMERA }, value);
            }
        }));

        addDisposable(presenter.getUriDisplaySignal().subscribe(new Consumer<Uri>() {
            @Override
            public void accept(Uri uri) {
                // Both caches are skipped, so each load reads the URI again instead of reusing a
                // cached copy of an earlier image at the same URI.
                Glide.with(CameraFragment.this).load(uri).fitCenter()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .listener(new RequestListener() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {

                                String message = "Image loading failed";

                                if (e != null) {
                                    message += ", message: " + e.getMessage();
                                }

                                // After logging, returning false lets Glide continue with its
                                // default failure handling on the target.
                                Log.d(getString(2131820574), message);

                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

                                return this.showImage((Drawable) resource, model, target, dataSource, isFirstResource);
                            }

                            // Swaps the loaded image in for the live preview, then returns false
                            // so Glide still sets the drawable into imagePreviewIv.
                            boolean showImage(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                imagePreviewIv.setVisibility(View.VISIBLE);
                                cameraPreviewLayout.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(imagePreviewIv);

                // These animations start right after the load is queued, without waiting for it to
                // finish: the capture button leaves and the result buttons arrive.
                ViewAnimations.slideOut(captureButton);
                ViewAnimations.slideInIfHidden(pictureTakenButtonsLayout, null);
            }
        }));

        addDisposable(presenter.getResumeSignal().subscribe(new Consumer<UnitValue>() {
            @Override
            public void accept(UnitValue unitValue) {
                // Resume reverses the display signal: the capture button returns, and the result
                // buttons and the still image leave.
                ViewAnimations.slideInThen(captureButton, null);
                ViewAnimations.slideOut(pictureTakenButtonsLayout);
                imagePreviewIv.setVisibility(View.GONE);
            }
        }));

        addDisposable(presenter.getSearchSignal().subscribe(new Consumer<UnitValue>() {
            @Override
            public void accept(UnitValue unitValue) {
                // The platform camera stops its preview after takePicture, so the preview is
                // restarted here when a camera exists; the layout is shown again either way.
                if (getCameraPreview() != null && getCameraPreview().isCameraAvailable()) {
                    getCameraPreview().getmCamera().startPreview();
                }
                cameraPreviewLayout.setVisibility(View.VISIBLE);
            }
        }));

        addDisposable(presenter.getCropLaunchSignal().subscribe(new Consumer<UriPair>() {
            @Override
            public void accept(UriPair uri) {
                UCrop.Options options = new UCrop.Options();
                options.setAllowedGestures(1, 0, 1);
                // Free-style crop lets the user change the crop frame's proportions.
                options.setFreeStyleCropEnabled(true);
                options.setToolbarTitle(getString(2131820625));
                Resources resources = getActivity().getResources();
                int primary = resources.getColor(2131034171);
                options.setStatusBarColor(primary);
                options.setToolbarColor(primary);
                options.setToolbarWidgetColor(resources.getColor(2131034375));
                options.setActiveControlsWidgetColor(resources.getColor(2131034148));
                // The status bar and toolbar share one colour. UCrop is started from the activity,
                // so its result goes to the activity's onActivityResult rather than this
                // fragment's.
                UCrop.of(uri.getFirstUri(), uri.getSecondUri()).withOptions(options).start(getActivity());
                options.setToolbarWidgetColor(resources.getColor(2131034375));
            }
        }));

        // Search request: opens TabBarFragment for the pending upload.
        addDisposable(presenter.getSearchRequestSignal().subscribe(new Consumer<PhotoCheckPresenter.UploadRequest>() {
            @Override
            public void accept(PhotoCheckPresenter.UploadRequest pendingImage) {
                // The URI goes over as a string, along with the uploaded image URL and the shared flag.
                showFragment(TabBarFragment.newInstance(pendingImage.getUri().toString(), pendingImage.getImageUrl(), pendingImage.isShared()));
            }
        }));

        // Any emission of the selfer state shows the selfer alert dialog.
        addDisposable(presenter.getSelferState().subscribe(__ -> showSelferAlert()));

        addDisposable(presenter.getGalleryPickSignal().subscribe(new Consumer<UnitValue>() {
            @Override
            public void accept(UnitValue value) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                CameraFragment.this.startActivityForResult(intent, 15001);
            }
        }));

        addDisposable(presenter.getReadStoragePermissionSignal().subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer requestCode) {
                // Storage read permission is requested under the presenter's request code.
                requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, requestCode);
            }
        }));

        // Only the first true value loads the banner ad into the container, so the ad is requested
        // at most once per call of this method; later values only change visibility below.
        addDisposable(presenter.getCameraBannerStream().filter(CameraFragment::unwrapBoolean).take(1L).subscribe(this::updateAdVisibility));

        addDisposable(presenter.getCameraOptionsState().subscribe(this::updateSelferButton));
        // Each banner value shows or hides the ad container; a stream error is shown as a toast
        // and ends this subscription.
        addDisposable(presenter.getCameraBannerStream().subscribe(this::updateAdContainerVisibility, this::showError));
        addDisposable(presenter.getLoadingSignal().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean value) {
                // A true value flashes the progress bar and a false value fades it out.
                if (value) {
                    ViewAnimations.flash(progressBar);
                } else {
                    ViewAnimations.fadeOut(progressBar);
                }

                System.out.println("Thread name: " + Thread.currentThread().getName());
            }
        }));

        // A true value hides the unread dot on the tutorial button.
        addDisposable(presenter.getBackendConfigStream().subscribe(this::updateTutorialIndicator));

        // A refused upload's message from the server.
        addDisposable(presenter.getErrorState().subscribe(message -> showToast((String) message)));

        // Results open the activity's menu and the dismiss stream closes it, both through the
        // MainActivity cast.
        addDisposable(presenter.getResultStream().subscribe(this::showMenu));

        addDisposable(presenter.getBannerDismissStream().subscribe(this::dismissMenu));

        // Viewing the share tutorial records the legal agreement, which the consent form waits for.
        addDisposable(presenter.getShowBanner().subscribe());

        // Runs after all subscriptions exist, so whatever handleSharedImage emits finds its
        // listeners.
        loadImageFromArguments();
    }

    /**
     * The startup screen is the share-image tutorial, until it has been viewed once.
     */
    private void showTutorialIfNew() {
        // blockingFirst waits on the calling thread for the stored flag's first value.
        if (!SettingsStore.getShareImageTutorialViewedObservable().blockingFirst()) {
            showFragment(ShareImageTutorialFragment.newInstance());
        }
    }

    /**
     * The share tutorial being viewed, as the events the presenter takes.
     */
    private static Observable<UnitValue> tutorialViewedEvents() {
        // Only true values pass, and each one becomes the single UnitValue instance.
        return SettingsStore.getShareImageTutorialViewedObservable().filter(viewed -> viewed).map(viewed -> UnitValue.INSTANCE);
    }

    private void updateTutorialIndicator(Boolean isSeen) {
        tutorialUnreadIndicator.setVisibility( isSeen ? View.GONE : View.VISIBLE);
    }

    private void showMenu(UnitValue unused) {
        getMainActivity().showMenu();
    }

    private void dismissMenu(UnitValue unused) {
        getMainActivity().dismissMenu();
    }

    /**
     * Handles errors from the banner stream.
     */
    private void showError(Throwable error) {
        showToast(error.getLocalizedMessage());
    }

    private void showSelferAlert() {
        // The numbers are resource ids for the dialog; accepting runs onSelferAccepted and
        // declining runs onSelferDeclined.
        DialogHelper.showAlertById(
                null,
                2131820766,
                2131820785,
                2131820705,
                true, getActivity(),
                this::onSelferAccepted,
                CameraFragment::onSelferDeclined);

        // Logged on showing, separately from the accept and decline events.
        AnalyticsLogger.logEvent("camera_selfer_alert_shown");
    }

    private void onSelferAccepted() {
        presenter.openImageEnhancerStore(getActivity());
        AnalyticsLogger.logEvent("camera_selfer_alert_accepted");
    }

    private static void onSelferDeclined() {
        AnalyticsLogger.logEvent("camera_selfer_alert_declined");
    }

    /**
     * Auto-unboxing means a null value would throw NullPointerException here.
     */
    private static boolean unwrapBoolean(Boolean isNotEmpty) {
        return isNotEmpty;
    }

    /**
     * Loads the banner into the container, then sets the container's height to the one AdManager
     * gives for this activity.
     */
    private void updateAdVisibility(Boolean showAd) {
        AdManager.showBanner(adViewContainer, getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        ViewGroup.LayoutParams layoutParams = adViewContainer.getLayoutParams();
        layoutParams.height = AdManager.getAdHeight(getActivity());
        adViewContainer.setLayoutParams(layoutParams);
    }

    private void updateSelferButton(Boolean isEnabled) {
        selferButton.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    private void updateAdContainerVisibility(Boolean showCameraOptions) {
        adViewContainer.setVisibility(showCameraOptions ? View.VISIBLE : View.GONE);
    }

    private void takePicture() {
        if (cameraPreview == null) {
            return;
        }

        Camera camera = cameraPreview.getmCamera();

        // A picture is taken only when there is a camera object and the presenter is ready; the
        // presenter is paused before the platform call.
        if (camera != null && presenter.isReady()) {
            presenter.pause();
            // No raw callback is given: the JPEG goes to pictureCallback and the shutter event to
            // onShutter.
            camera.takePicture(this::onShutter, null, pictureCallback);
        }
    }

    @OnClick
    void useThisPictureTapped() {
        presenter.startUpload();
    }

    @Override
    protected int getLayoutId() {
        return 2131492896;
    }

    /**
     * Package-level access to the preview; it is null until the first successful setupPreview.
     */
    CameraPreview getCameraPreview() {
        return cameraPreview;
    }

    @OnClick
    void tutorialTapped() {
        AnalyticsLogger.logEvent("tutorial_tapped_on_camera");

        // Opens the tutorial even after it has been viewed, unlike showTutorialIfNew.
        showFragment(ShareImageTutorialFragment.newInstance());
    }
}
