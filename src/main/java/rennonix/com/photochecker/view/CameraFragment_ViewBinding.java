/*
 * Connects the camera screen's layout to CameraFragment. Each required view is looked up by id and
 * stored in the fragment's field, and a tap calls the matching fragment handler through a
 * ClickGuard listener. The base binding runs first, then these views are bound in a fixed order. A
 * missing required view throws with the description string naming the field and method, so the
 * layout must contain every id used here. The views that get listeners are also kept in this
 * object's fields.
 */
package rennonix.com.photochecker.view;

import butterknife.internal.Utils;

import click.ClickGuard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import rennonix.com.photochecker.R;

public class CameraFragment_ViewBinding extends BaseFragmentRx_ViewBinding {
    /**
     * The fragment whose fields and handlers this binding fills.
     */
    private CameraFragment target;

    /**
     * The views that receive click listeners here, kept alongside the target.
     */
    private View selferButtonView;
    private View captureButtonView;
    private View moreButtonView;
    private View takeAnotherButtonView;
    private View useThisButtonView;
    private View cropButtonView;
    private View galleryButtonView;
    private View tutorialButtonView;

    public CameraFragment_ViewBinding(final CameraFragment target, View source) {
        // The base class binds its own views before these.
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView fails with the quoted description if source has no view with this id.
        view = Utils.findRequiredView(source, R.id.selfer_button, "field 'selferButton' and method 'selferTapped'");
        target.selferButton = view;
        this.selferButtonView = view;
        // Each listener installed here is a ClickGuard whose onClicked forwards to exactly one
        // fragment handler.
        view.setOnClickListener(new ClickGuard() {
            @Override
            public void onClicked(View clickedView) {
                target.selferTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_button, "field 'captureButton' and method 'captureTapped'");
        target.captureButton = view;
        this.captureButtonView = view;
        view.setOnClickListener(new ClickGuard() {
            @Override
            public void onClicked(View clickedView) {
                target.captureTapped();
            }
        });
        // findRequiredViewAsType also casts the view to the given class, so a layout view of
        // another type fails here.
        target.cameraPreviewLayout = Utils.findRequiredViewAsType(source, R.id.camera_preview_layout, "field 'cameraPreviewLayout'", FrameLayout.class);
        target.imagePreviewIv = Utils.findRequiredViewAsType(source, R.id.image_preview_iv, "field 'imagePreviewIv'", ImageView.class);
        target.pictureTakenButtonsLayout = Utils.findRequiredView(source, R.id.button_layout, "field 'pictureTakenButtonsLayout'");
        target.adViewContainer = Utils.findRequiredViewAsType(source, R.id.adsview, "field 'adViewContainer'", ViewGroup.class);
        target.progressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
        target.tutorialUnreadIndicator = Utils.findRequiredView(source, R.id.tutorial_unread_indicator, "field 'tutorialUnreadIndicator'");
        // The remaining buttons get only a listener, not a fragment field.
        view = Utils.findRequiredView(source, R.id.more_button, "method 'moreTapped'");
        this.moreButtonView = view;
        view.setOnClickListener(new ClickGuard() {
            @Override
            public void onClicked(View clickedView) {
                target.moreTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.take_another_button, "method 'takeAnotherPictureTapped'");
        this.takeAnotherButtonView = view;
        view.setOnClickListener(new ClickGuard() {
            @Override
            public void onClicked(View clickedView) {
                target.takeAnotherPictureTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.use_this_button, "method 'useThisPictureTapped'");
        this.useThisButtonView = view;
        view.setOnClickListener(new ClickGuard() {
            @Override
            public void onClicked(View clickedView) {
                target.useThisPictureTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.crop_button, "method 'cropTapped'");
        this.cropButtonView = view;
        view.setOnClickListener(new ClickGuard() {
            @Override
            public void onClicked(View clickedView) {
                target.cropTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_button, "method 'galleryTapped'");
        this.galleryButtonView = view;
        view.setOnClickListener(new ClickGuard() {
            @Override
            public void onClicked(View clickedView) {
                target.galleryTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.tutorial_button, "method 'tutorialTapped'");
        this.tutorialButtonView = view;
        view.setOnClickListener(new ClickGuard() {
            @Override
            public void onClicked(View clickedView) {
                target.tutorialTapped();
            }
        });
    }
}
