/*
 * Opens a device camera through the legacy android.hardware.Camera API and picks a preview size
 * for a requested width and height. Both open paths turn any exception into a null return. The
 * size chooser first keeps only sizes whose aspect ratio is within 0.1 of the requested ratio,
 * then takes the one whose height is nearest the requested height. If no size passes the ratio
 * test, it picks the nearest height among all sizes.
 */
package app.calratro;

import android.hardware.Camera;

import java.util.List;

public abstract class CameraHelper {
    /**
     * idCamera is compared with CameraInfo.facing, so it takes a facing constant such as
     * CAMERA_FACING_FRONT, not a camera index; returns null when no camera matches or opening
     * throws.
     */
    static private Camera getCameraInstance(int idCamera) {
        Camera c = null;
        try {

            // attempt to get a Camera instance
            int nbCameras = Camera.getNumberOfCameras();

            // One CameraInfo is reused, and getCameraInfo overwrites its fields for each index in
            // turn.
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < nbCameras; i++) {

                Camera.getCameraInfo(i, info);

                // Stops at the first matching camera, so with two front cameras the lower index is
                // opened.
                if (info.facing == idCamera) {
                    c = Camera.open(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Camera is not available (in use or does not exist)
            c = null;
        }
        return c;
    }

    static public Camera openDefault() {
        try {
            return Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static public Camera openFrontFacing() {
        return getCameraInstance(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static Camera.Size chooseBestPreviewSize(List<Camera.Size> sizes, int pro_width, int pro_height) {
        // A null list returns null, and an empty list also returns null because best is never
        // assigned.
        if (sizes == null) return null;

        Camera.Size best = null;

        double minDiff = Double.MAX_VALUE;


        for (Camera.Size size : sizes) {
            double aspectRatio = (double) size.width / size.height;
            double projectAspectRatio = (double) pro_width / pro_height;
            // Example: for 1280x720 the target ratio is 1.778, so 640x480 (1.333, off by 0.44) is
            // skipped while 1920x1080 (1.778) is kept with a height difference of 360.
            if (Math.abs(aspectRatio - projectAspectRatio) > 0.1) {
                continue;
            }

            // The strict less-than keeps the earliest size when two heights are equally close.
            if (Math.abs(size.height - pro_height) < minDiff) {
                best = size;
                minDiff = Math.abs(size.height - pro_height);
            }
        }


        // Runs only when every size failed the ratio test; it repeats the nearest-height search
        // without the ratio filter.
        if (best == null) {

            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {

                if (Math.abs(size.height - pro_height) < minDiff) {
                    best = size;
                    minDiff = Math.abs(size.height - pro_height);
                }
            }
        }

        return best;

    }
}
