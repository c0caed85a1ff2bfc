/*
 * Keeps the default camera open while its surface exists, so the flash can be switched as a torch.
 * surfaceCreated opens the camera and binds it to this surface. surfaceChanged then caches its
 * parameters, or warns that the camera is busy. turnOn and turnOff act only once both camera and
 * parameters are set. surfaceDestroyed stops and releases the camera and clears both fields, after
 * which the switches do nothing.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.camera.FlashController;

public class CameraFlash extends SurfaceView implements SurfaceHolder.Callback {
    private final Context context;
    private final SurfaceHolder holder;
    private Camera camera;
    /**
     * Assigned only in surfaceChanged, so turnOn and turnOff have no effect before the first
     * surface change.
     */
    private Camera.Parameters parameters;

    public CameraFlash(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
    }

    protected void turnOff() {
        if (camera != null && parameters != null) {
            FlashController helper = new FlashController(camera, parameters);
            helper.turnOff();
        }
    }

    protected void turnOn() {
        if (camera != null && parameters != null) {
            FlashController helper = new FlashController(camera, parameters, "torch");
            helper.turnOn();
            try {
                // The preview is started only after the torch parameters are applied through
                // FlashController.
                camera.startPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
                try {
                    // If startPreview fails at the current size, this retries once with a 160x120
                    // preview; a second failure is only logged.
                    parameters.setPreviewSize(160, 120);
                    camera.setParameters(parameters);
                    camera.startPreview();
                } catch (RuntimeException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            if (camera != null) {
                parameters = camera.getParameters();
            }
            // A null camera here means Camera.open failed in surfaceCreated. The busy message
            // appears only when camera permission is granted, so a denied permission stays silent.
            if (camera == null) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, context.getString(R.string.camera_busy_error), Toast.LENGTH_LONG).show();
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        if (camera == null) {
            try {
                camera = Camera.open();
                camera.setPreviewDisplay(this.holder);
            } catch (Exception e) {
                // Releases a half-opened camera when binding the preview fails, leaving camera
                // null for surfaceChanged to report.
                if (camera != null) camera.release();
                camera = null;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            camera = null;
            parameters = null;
        }
    }
}
