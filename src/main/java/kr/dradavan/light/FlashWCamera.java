/*
 * Opens the default camera into FlashWService's static fields and turns the torch on as soon as
 * the surface has a size. The camera and its parameters therefore live in FlashWService, not in
 * this view. surfaceCreated opens and binds the camera. surfaceChanged caches the parameters and
 * lights the torch, or shows the busy message. surfaceDestroyed does nothing, so the camera stays
 * open in those fields after the surface is gone.
 */
package kr.dradavan.light;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.camera.FlashController;

public class FlashWCamera extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Context context;

    public FlashWCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Static, so it can run without a view instance. It acts only when both shared fields are set,
     * starts the preview after torch mode, and retries once at 160x120 if the preview fails.
     */
    protected static void turnOnTorch() {
        if (FlashWService.camera != null && FlashWService.cameraParams != null) {
            FlashController helper = new FlashController(FlashWService.camera, FlashWService.cameraParams, "torch");
            helper.turnOn();
            try {
                FlashWService.camera.startPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
                try {
                    FlashWService.cameraParams.setPreviewSize(160, 120);
                    FlashWService.camera.setParameters(FlashWService.cameraParams);
                    FlashWService.camera.startPreview();
                } catch (RuntimeException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            if (FlashWService.camera != null) {
                FlashWService.cameraParams = FlashWService.camera.getParameters();
            }

            // A null camera means the open in surfaceCreated failed. The busy message appears only
            // when camera permission is granted.
            if (FlashWService.camera == null) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, context.getString(R.string.camera_busy_error), Toast.LENGTH_LONG).show();
                }
            } else {
                turnOnTorch();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A camera already held in FlashWService is reused rather than opened again.
        if (FlashWService.camera == null) {
            try {
                FlashWService.camera = Camera.open();
                FlashWService.camera.setPreviewDisplay(this.holder);
            } catch (Exception e) {
                // On failure the half-opened camera is released and the shared field cleared, so
                // surfaceChanged reports the camera as busy.
                if (FlashWService.camera != null) FlashWService.camera.release();
                FlashWService.camera = null;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { }
}
