/*
 * Opens the front camera when the TextureView surface becomes available and picks and starts a
 * preview size. It then applies the stored brightness through CameraEffects and tells the
 * listeners. The camera is released when the surface is destroyed or setup throws. setProgress and
 * toggleEffect can be called at any time, but they reach the camera only while effects is set,
 * which is from a successful setup until release. Each of the three listener slots holds at most
 * one listener, and a later setter replaces it.
 */
package kr.dradavan.light;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import androidx.annotation.NonNull;

import app.camera.CameraEffects;
import app.camera.CameraHelper;

// Mirror: front camera preview on a TextureView, with brightness and colour effects

public class MirrorController implements TextureView.SurfaceTextureListener {
    private final SmartLight smartLight;
    private Camera camera;
    private CameraEffects effects;
    /**
     * Starts in the middle of the 0..8 range.
     */
    private int progress = 4;
    private FrameListener frameListener = null;
    private StateListener stateListener = null;
    private ZoomListener zoomListener = null;

    public abstract static class FrameListener {
        public abstract void onFrameChanged(int progress);
    }

    public abstract static class StateListener {
        public abstract void onSizeChanged(boolean changed);
    }

    public abstract static class ZoomListener {
        public abstract void onZoomLevelChanged();
    }

    public MirrorController(SmartLight smartLight) {
        this.smartLight = smartLight;
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public void setZoomListener(ZoomListener listener) {
        zoomListener = listener;
    }

    // Brightness 0..8, kept until the camera is open
    public void setProgress(int progress) {
        this.progress = progress;
        if (effects != null) {
            effects.setExposureLevel(progress);
        }
        // The zoom listener hears every brightness change, even when no camera is open.
        if (zoomListener != null) {
            zoomListener.onZoomLevelChanged();
        }
    }

    public void toggleEffect() {
        if (effects != null) {
            effects.nextColorEffect();
        }
    }

    /**
     * Returns the first camera that reports front facing, or -1 when none does, in which case
     * setup stops and no preview appears.
     */
    private static int findFrontCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return -1;
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        int cameraId = findFrontCamera();
        if (cameraId < 0) {
            return;
        }

        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            CameraHelper helper = new CameraHelper(smartLight);
            int orientation = helper.getDisplayOrientation(cameraId);
            camera.setDisplayOrientation(orientation);
            // The helper is given sizes in the sensor's orientation: a 1080x1920 portrait view is
            // looked up as 1920x1080.
            if (orientation == 90 || orientation == 270) { // the sensor is turned against the screen
                int i = width;
                width = height;
                height = i;
            }

            // Falls back to the closest size, and if both lookups return null the camera keeps its
            // default preview size.
            Camera.Size previewSize = helper.findBestPreviewSize(width, height, parameters);
            if (previewSize == null) {
                previewSize = helper.findClosestPreviewSize(width, height, parameters);
            }
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            // Parameters are applied before the texture is attached and the preview started.
            camera.setParameters(parameters);
            camera.setPreviewTexture(surface);
            camera.startPreview();

            // Exposure is set only where the camera supports it, so otherwise the stored progress
            // has no effect on the picture.
            effects = new CameraEffects(camera, parameters);
            effects.isColorEffectSupported();
            if (effects.isExposureSupported()) {
                effects.setExposureLevel(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
            release();
            return;
        }

        // Listeners are called only after a successful setup, and the frame listener receives the
        // current brightness.
        if (frameListener != null) {
            frameListener.onFrameChanged(progress);
        }
        if (stateListener != null) {
            stateListener.onSizeChanged(true);
        }
        smartLight.applyFlip();
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) { }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        // Returning true lets the TextureView release the surface texture, since no more frames
        // will be drawn into it.
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) { }

    /**
     * effects is cleared first so brightness and colour calls stop reaching the camera. Stop and
     * release errors are only logged, and camera is nulled anyway, so a second release does
     * nothing.
     */
    private void release() {
        effects = null;
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            camera = null;
        }
    }
}
