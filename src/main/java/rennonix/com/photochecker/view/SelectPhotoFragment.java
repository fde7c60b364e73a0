/*
 * Shows the device's photos in a grid and hands the one the user picks back to the previous
 * screen. GalleryViewModel drives it: the fragment forwards taps and activity results to the
 * presenter, and subscribeToErrors turns the presenter's streams into actions such as launching
 * the permission request or the gallery picker, swapping the permission notice and the grid,
 * setting the grid adapter, and returning the picked Uri as a fragment result. The banner stream
 * both loads the ad once and controls whether its container is shown.
 */
package rennonix.com.photochecker.view;

import app.calratro.BrowserUtils;

import ui.AdManager;
import ui.UnitValue;

import app.viewmodel.GalleryViewModel;

import adapter.PhotoAdapter;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import rennonix.com.photochecker.R;

public class SelectPhotoFragment extends BaseFragmentRx<GalleryViewModel> {

    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.no_permission_view) View noPermissionView;
    @BindView(R.id.ad_view) ViewGroup adView;
    @BindView(R.id.ad_view_container) ViewGroup adViewContainer;

    /**
     * Both launchers are registered during construction, before the fragment starts, as the
     * Activity Result API requires; their callbacks feed the results back into the presenter.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::handlePermissionResult);
    private final ActivityResultLauncher<Intent> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleGalleryResult);

    @Override
    protected int getLayoutId() {
        return R.layout.select_photo_fragment;
    }

    @Override
    protected void setupRootLayout(View root) {
        super.setupRootLayout(root);

        // Columns are however many 100dp cells fit the full screen width, rounded down; for
        // example 1080px at density 2.625 gives 262.5px per cell and 4 columns.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int screenWidthPx = displayMetrics.widthPixels;
        int imageWidthDp = 100;
        float imageWidthPx = imageWidthDp * displayMetrics.density;
        int columns = (int) (screenWidthPx / imageWidthPx);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
    }

    @Override
    protected GalleryViewModel createPresenter() {
        // Casts the host activity to MainActivity to hand its Flutter engine host to the
        // presenter.
        return new GalleryViewModel(((MainActivity) requireActivity()).getFlutterEngineHost());
    }

    @OnClick
    void galleryTapped() {
        presenter.onSelectPhotoTapped();
    }

    @OnClick
    void openDeviceSettingsTapped() {
        presenter.openGallery();
    }

    private void handleGalleryResult(ActivityResult result) {
        presenter.onPhotoPicked(result);
    }

    private void handlePermissionResult(Boolean granted) {
        if (granted) {
            presenter.showPhotos();
        } else {
            presenter.showLoading();
        }
    }

    @Override
    protected void subscribeToErrors() {
        super.subscribeToErrors();

        // Each presenter stream triggers one UI action; handlers that take a UnitValue ignore it.
        addDisposable(presenter.getPhotoTapped().subscribe(given -> openGalleryPicker(given)));
        addDisposable(presenter.getPermissionGranted().subscribe(given -> requestStoragePermission(given)));
        addDisposable(presenter.getLoading().subscribe(given -> updatePermissionState(given)));
        addDisposable(presenter.getGalleryOpened().subscribe(given -> openAppSettings(given)));
        addDisposable(presenter.getPhotos().subscribe(given -> showPhotoAdapter(given)));
        addDisposable(presenter.getPickedPhotos().subscribe(given -> returnSelectedPhoto(given)));

        // The ad is requested only for the first true value: filter drops false values and take(1)
        // ends the subscription after one load, while the second subscription follows every value
        // to show or hide the container and shows errors as a toast.
        addDisposable(presenter.getBannerState()
                .filter(given -> unboxBoolean(given))
                .take(1L)
                .subscribe(given -> loadBannerAd(given)));

        addDisposable(presenter.getBannerState()
                .subscribe(given -> setAdContainerVisible(given), given -> showError(given)));
    }

    private void openGalleryPicker(UnitValue given) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image MIME type is accepted; the picked item comes back through pickImageLauncher to
        // handleGalleryResult.
        intent.setType("image/*");
        pickImageLauncher.launch(intent);
    }

    private void requestStoragePermission(UnitValue given) {
        permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * True shows the permission notice in place of the grid; false shows the grid and hides the
     * notice.
     */
    private void updatePermissionState(Boolean permissionNeeded) {
        noPermissionView.setVisibility(permissionNeeded ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(permissionNeeded ? View.GONE : View.VISIBLE);
    }

    private void openAppSettings(UnitValue given) {
        BrowserUtils.openAppSettings(getActivity());
    }

    private void showPhotoAdapter(PhotoAdapter given) {
        recyclerView.setAdapter(given);
    }

    private void returnSelectedPhoto(Uri given) {
        Bundle bundle = new Bundle();
        // The receiver must register for the key SELECT_PHOTO_REQUEST on the same parent fragment
        // manager and read the Uri under the key URI.
        bundle.putParcelable("URI", given);
        getParentFragmentManager().setFragmentResult("SELECT_PHOTO_REQUEST", bundle);

        // The result is handed over first, and only then is popBackStack called on the activity's fragment
        // manager.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Unboxes for the filter; a null Boolean would throw a NullPointerException here.
     */
    private static boolean unboxBoolean(Boolean value) {
        return value;
    }

    private void loadBannerAd(Boolean given) {
        AdManager.showBanner(adView, getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // After the banner is requested, the banner view's layout height is replaced with the
        // height AdManager reports.
        ViewGroup.LayoutParams params = adView.getLayoutParams();
        params.height = AdManager.getAdHeight(getActivity());
        adView.setLayoutParams(params);
    }

    private void showError(Throwable given) {
        showToast(given.getLocalizedMessage());
    }

    private void setAdContainerVisible(Boolean given) {
        adViewContainer.setVisibility(given ? View.VISIBLE : View.GONE);
    }
}
