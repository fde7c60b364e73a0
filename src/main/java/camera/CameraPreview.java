/*
 * Owns one camera for a SurfaceView preview: the constructor opens it and sizes the view,
 * surfaceCreated attaches the surface and starts the preview, surfaceDestroyed stops and releases
 * it. mCamera and previewStarted are the shared state that requestFocus and the getters read, and
 * both change with the surface's life, so a caller should check isCameraAvailable before using
 * getmCamera or requestFocus.
 */
package camera;

import app.calratro.CameraHelper;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live preview of the default back camera (CameraHelper.openDefault) in a SurfaceView. The preview
 * size is the one CameraHelper.chooseBestPreviewSize picks for the screen, and the view's size keeps
 * its aspect ratio across the screen's width (portrait) or height (landscape). The camera is
 * released when the surface goes away and opened again when it comes back. Without a camera the
 * view fills the screen, shows nothing and getmCamera returns null.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera;
    private boolean previewStarted;
    /**
     * Start at the screen size and stay there when no camera or no preview size is found.
     */
    private int previewWidth;
    private int previewHeight;

    public CameraPreview(Context context) {
        super(context);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        previewWidth = metrics.widthPixels;
        previewHeight = metrics.heightPixels;
        openCamera();
        getHolder().addCallback(this);
    }

    private void openCamera() {
        mCamera = CameraHelper.openDefault();
        if (mCamera == null) {
            return;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // A square screen counts as landscape.
        boolean portrait = screenHeight > screenWidth;
        Camera.Parameters parameters = mCamera.getParameters();
        // Camera sizes are given in the sensor's landscape orientation.
        Camera.Size size = CameraHelper.chooseBestPreviewSize(parameters.getSupportedPreviewSizes(),
                Math.max(screenWidth, screenHeight), Math.min(screenWidth, screenHeight));
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            if (portrait) {
                previewWidth = screenWidth;
                // Height follows the camera's ratio across the full width: a 1280x720 size on a
                // 1080-wide screen gives 1080*1280/720 = 1920; integer division drops any
                // fraction.
                previewHeight = screenWidth * size.width / size.height;
            } else {
                // Width follows the ratio across the full height: 1080 high with 1280x720 gives
                // 1920 wide.
                previewWidth = screenHeight * size.width / size.height;
                previewHeight = screenHeight;
            }
        }

        // On a portrait screen the landscape sensor image is turned a quarter, the picture too.
        int rotation = portrait ? 90 : 0;
        // setRotation turns saved pictures and setDisplayOrientation the on-screen preview; both
        // take the same angle.
        parameters.setRotation(rotation);
        mCamera.setParameters(parameters);
        mCamera.setDisplayOrientation(rotation);
    }

    public Camera getmCamera() {
        return mCamera;
    }

    public boolean isCameraAvailable() {
        return mCamera != null;
    }

    /**
     * True once the surface has shown the preview. The camera itself stops the preview after
     * takePicture, which this does not track.
     */
    public boolean isPreviewStarted() {
        return previewStarted;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * Autofocus needs a running preview; without one the callback is told at once that focus
     * failed. Needs a camera.
     */
    public void requestFocus(Camera.AutoFocusCallback callback) {
        if (previewStarted) {
            mCamera.autoFocus(callback);
        } else {
            callback.onAutoFocus(false, mCamera);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A camera released by surfaceDestroyed is opened again here, which also recomputes
        // previewWidth and previewHeight.
        if (mCamera == null) {
            openCamera();
        }
        if (mCamera == null) {
            return;
        }

        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            // Set only after startPreview returns; an IOException leaves it false, so requestFocus
            // then reports failure.
            previewStarted = true;
        } catch (IOException e) {
            Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * The preview size is fixed when the camera opens, so a surface change needs nothing.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        previewStarted = false;
        if (mCamera != null) {
            // The preview stops before release, and mCamera is cleared so the next surfaceCreated
            // reopens it.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
