/*
 * Shows a live camera preview and keeps the latest NV21 frame so it can be converted into a
 * rotated ARGB bitmap on demand. surfaceCreated opens the camera. surfaceChanged runs once per
 * created surface: it picks the orientation and a preview size, starts the preview, builds a
 * CameraController, registers this view for frames, and may resize itself to match the preview
 * aspect ratio. Focus, zoom and flash calls forward to that controller and do nothing until it
 * exists. Preview size, rotation and the last frame live in static fields, so the static
 * convertFrame can read them without an instance.
 */
package kr.dradavan.light;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.camera.CameraController;
import app.camera.CameraHelper;

public class CameraMag extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final Context context;
    private final SurfaceHolder holder;
    private Camera camera;
    private Camera.Parameters parameters;
    private CameraController controller;
    private boolean portrait = true;
    private boolean previewStarted = false;

    /**
     * Zero until surfaceChanged picks a size; convertFrame returns null while either dimension is
     * zero.
     */
    private static int previewWidth;
    private static int previewHeight;
    /**
     * Replaced by each non-null onPreviewFrame call and read as-is by convertFrame.
     */
    private static byte[] frameData;
    /**
     * Once set, later surface changes with no camera stop showing the busy message.
     */
    private boolean cameraBusy = false;
    private boolean autoFocusOk = true;
    private boolean zoomOk = true;
    private boolean flashOk = true;
    /**
     * Degrees from CameraHelper.getDisplayOrientation(0); rotationIndex adds quarter turns on top
     * of this.
     */
    private static int baseRotation;
    private static int rotationIndex;
    private AutoFocusListener autoFocusListener = null;
    private ZoomListener zoomListener = null;
    private StateListener stateListener = null;

    public abstract static class AutoFocusListener {
        public abstract void onAutoFocusChanged(boolean start);
    }

    public abstract static class ZoomListener {
        public abstract void onZoomLevelChanged(int level);
    }

    public abstract static class StateListener {
        public abstract void onAutoFocusChanged(int state);
    }

    // Converts the last NV21 preview frame into a rotated ARGB bitmap
    public static Bitmap convertFrame() {
        if (previewWidth != 0 && previewHeight != 0) {
            // The first frameSize bytes are the Y plane. Interleaved V and U bytes follow at half
            // resolution both across and down.
            int frameSize = previewWidth * previewHeight;
            int[] rgb;
            byte[] frame;
            try {
                rgb = new int[frameSize];

                frame = frameData;
                int pos = 0;
                if (frame != null) {
                    for (int j = 0; j < previewHeight; j++) {
                        // Two image rows share one chroma row. For example, at width 640, rows 4
                        // and 5 both read from frameSize + 2*640.
                        int offset = frameSize + (j >> 1) * previewWidth;
                        int u = 0;
                        int v = 0;
                        for (int i = 0; i < previewWidth; i++) {
                            // Fixed-point luma scaled by 1024; values below 16 give negative
                            // results, which are clamped to 0.
                            int y1192 = 1192 * (((int) frame[pos] & 255) - 16);
                            if (y1192 < 0) {
                                y1192 = 0;
                            }

                            // every 2 pixels share an UV value
                            if ((i & 1) == 0) {
                                if (offset > frame.length - 1) {
                                    // may be max value is already reached
                                    break;
                                }
                                // Within each pair V comes first, so v is read before u.
                                v = ((int) frame[offset++] & 255) - 128;
                                u = ((int) frame[offset++] & 255) - 128;
                            }

                            int r = (y1192 + 1634 * v);
                            int g = (y1192 - 833 * v - 400 * u);
                            int b = (y1192 + 2066 * u);

                            // Clamping each channel to 262143, the largest 18-bit value,
                            // guarantees that bits 10 to 17 hold the 8-bit result.
                            if (r < 0) {
                                r = 0;
                            } else if (r > 262143) {
                                r = 262143;
                            }
                            if (g < 0) {
                                g = 0;
                            } else if (g > 262143) {
                                g = 262143;
                            }
                            if (b < 0) {
                                b = 0;
                            } else if (b > 262143) {
                                b = 262143;
                            }

                            // Each shift moves bits 10 to 17 of a channel into its ARGB byte, in
                            // effect dividing by 1024: r<<6 lands in bits 16 to 23, g>>2 in 8 to
                            // 15, b>>10 in 0 to 7. So r = 262143 gives red 255. If no frame has
                            // arrived, rgb stays all zero and the bitmap is fully transparent.
                            rgb[pos] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);

                            pos++;
                        }
                    }
                }

                // rotationIndex is used as stored; for example, baseRotation 90 with index 1
                // rotates by 180.
                int rotation = baseRotation + rotationIndex * 90;
                return rotateBitmap(Bitmap.createBitmap(rgb, previewWidth, previewHeight, Bitmap.Config.ARGB_8888), rotation);
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the error is logged, a collection is requested and null is
                // returned.
                e.printStackTrace();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Rotates about the centre with filtering. When a new bitmap comes back, the input is
     * recycled, so callers must use only the returned one. On OutOfMemoryError the unrotated input
     * is returned.
     */
    private static Bitmap rotateBitmap (Bitmap bitmap, int rotation) {
        if (rotation == 0 || bitmap == null) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, bitmap.getWidth()/2.0f, bitmap.getHeight()/2.0f);
        try {
            Bitmap bmOut = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bmOut != bitmap) {
                bitmap.recycle();
                bitmap = bmOut;
            }
        } catch (OutOfMemoryError ignored) {}

        return bitmap;
    }

    /**
     * Scales the preview so its height equals screenHeight and centres it with a margin, which
     * goes negative when the scaled preview is wider than the screen. For example, a 640x480
     * preview on a 1080x1920 surface gets width 2560 and leftMargin (1080-2560)/2 = -740.
     */
    private void layoutPreview(int screenWidth, int screenHeight) {
        RelativeLayout.LayoutParams layout;

        if (portrait) {
            int newWidth = (int) (previewWidth * (screenHeight / ((float) previewHeight)));
            layout = new RelativeLayout.LayoutParams(newWidth, screenHeight);
            layout.leftMargin = (screenWidth - (int) (previewWidth * (screenHeight / (float) previewHeight)))/2;
        } else {
            // The non-portrait branch receives the width and height that surfaceChanged swapped.
            // The view is screenHeight wide and the scaled length tall, centred with topMargin.
            int newHeight = (int) (previewWidth * (screenHeight / ((float) previewHeight)));
            layout = new RelativeLayout.LayoutParams(screenHeight, newHeight);
            layout.topMargin = (screenWidth - (int) (previewWidth * (screenHeight / (float) previewHeight)))/2;
        }
        setLayoutParams(layout);
    }

    /**
     * Passes -1, -1 with the current orientation flag, whereas focusAt passes the touch
     * coordinates with false.
     */
    public void focusCenter() {
        if (controller != null) {
            controller.showFocusIndicator(-1, -1, portrait);
        }
    }

    public void focusAt(float x, float y) {
        if (controller != null) {
            controller.showFocusIndicator(x, y, false);
        }
    }

    public CameraMag(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * Stores the index without reducing it and without touching the camera. convertFrame reads it,
     * and surfaceChanged applies it when it is above zero.
     */
    public static void setRotation(int rotation) {
        rotationIndex = rotation;
    }

    public void setAutoFocusListener(AutoFocusListener listener) {
        autoFocusListener = listener;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public void setZoomListener(ZoomListener listener) {
        zoomListener = listener;
    }

    public void turnOffFlash() {
        if (controller != null) {
            controller.turnOffFlash();
        }
    }

    public void turnOnFlash() {
        if (controller != null) {
            controller.turnOnFlash();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Null frames are skipped, so the previous frame stays available to convertFrame.
        if (data != null) {
            frameData = data;
        }
    }

    public void scheduleAutoFocus(int delay) {
        if (controller != null) {
            controller.scheduleAutoFocus(delay);
        }
    }

    /**
     * Reduces the index to 0..3 and sets (baseRotation + index*90) mod 360. For example, base 90
     * with rotation 7 gives index 3, 360 degrees, then 0. With no camera the resulting
     * RuntimeException is caught and logged.
     */
    public void setDisplayRotation(int rotation) {
        rotationIndex = rotation % 4;
        try {
            int displayRotation = (baseRotation + rotationIndex * 90) % 360;
            camera.setDisplayOrientation(displayRotation);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs camera and parameters already set, which surfaceChanged ensures. Builds a fresh
     * controller each time, passing SmartLight.effectPlayer only when SmartLight.effectEnabled.
     * Each capability result changes SmartLight state only when the matching listener is
     * registered. The casts require those listeners to be SmartLight's own handler classes.
     */
    private void applyControllerState() {
        controller = new CameraController(camera, parameters, SmartLight.effectEnabled ? SmartLight.effectPlayer : null, context);
        autoFocusOk = controller.isAutoFocusSupported();
        zoomOk = controller.isZoomSupported();
        flashOk = controller.isFlashSupported();

        if (autoFocusListener != null) {
            if (!autoFocusOk) {
                ((SmartLight.AutoFocusHandler) autoFocusListener).smartLight.autoFocusEnabled = false;
                if (SmartLight.autoFocusButton != null) {
                    SmartLight.autoFocusButton.setImageResource(R.drawable.light_autofocus_no);
                    SmartLight.autoFocusButton.setClickable(false);
                }
            } else {
                // With autofocus supported, a first autofocus is scheduled with delay 1500 through
                // SmartLight.magnifierView.
                SmartLight.magnifierView.scheduleAutoFocus(1500);
            }
        }

        if (zoomListener != null) {
            if (!zoomOk) {
                SmartLight.zoomEnabled = false;
                if (SmartLight.zoomOutButton != null) {
                    SmartLight.zoomOutButton.setImageResource(R.drawable.light_zoomout_no);
                    SmartLight.zoomOutButton.setClickable(false);
                }
                if (SmartLight.zoomInButton != null) {
                    SmartLight.zoomInButton.setImageResource(R.drawable.light_zoomin_no);
                    SmartLight.zoomInButton.setClickable(false);
                }
            } else {
                // Applies the stored SmartLight.zoomLevel to the newly built controller.
                SmartLight.magnifierView.setZoomLevel(SmartLight.zoomLevel);
            }
        }

        if (stateListener != null) {
            if (!flashOk) {
                ((SmartLight.LedStateHandler) stateListener).smartLight.hasLed = false;
                if (((SmartLight.LedStateHandler) stateListener).smartLight.flashButton != null) {
                    ((SmartLight.LedStateHandler) stateListener).smartLight.flashButton.setVisibility(GONE);
                    ((SmartLight.LedStateHandler) stateListener).smartLight.findViewById(R.id.word_flash).setVisibility(GONE);
                }
            }
        }
    }

    public void setZoomLevel(int zoomLevel) {
        if (controller != null) {
            controller.setZoomLevel(zoomLevel);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        // Once a preview has started on this surface, later size changes are ignored;
        // surfaceCreated and surfaceDestroyed clear the flag.
        if (previewStarted) {
            return;
        }

        try {
            if (camera != null) {
                CameraHelper helper = new CameraHelper(context);
                try {
                    parameters = camera.getParameters();
                    // A base of 0 or 180 counts as portrait; otherwise width and height are
                    // swapped below, before the size search and the layout.
                    baseRotation = helper.getDisplayOrientation(0);
                    portrait = baseRotation == 0 || baseRotation == 180;

                    if (baseRotation != 0) {
                        camera.setDisplayOrientation(baseRotation);
                    }
                    if (!portrait) { // swap width and height when not portrait
                        int i = width;
                        width = height;
                        height = i;
                    }
                } catch(RuntimeException e) {
                    e.printStackTrace();
                }

                if (rotationIndex > 0) { // rotate 90°, 180°, 270°
                    setDisplayRotation(rotationIndex);
                }

                // The best size is tried first and the closest size second; if both are null, the
                // surface size itself is used.
                Camera.Size previewSizeOptimal = helper.findBestPreviewSize(width, height, parameters);
                if (previewSizeOptimal == null) {
                    previewSizeOptimal = helper.findClosestPreviewSize(width, height, parameters);
                }

                if (previewSizeOptimal == null) {
                    previewWidth = width;
                    previewHeight = height;
                } else {
                    previewWidth = previewSizeOptimal.width;
                    previewHeight = previewSizeOptimal.height;
                }
                // Tries three sizes in turn: the chosen size, the camera's current preview size,
                // then 320x240. previewWidth and previewHeight end up holding the last size tried,
                // even if every attempt fails.
                try {
                    parameters.setPreviewSize(previewWidth, previewHeight);
                    camera.setParameters(parameters);
                    camera.startPreview();
                    previewStarted = true;
                } catch(RuntimeException e) {
                    previewWidth = camera.getParameters().getPreviewSize().width;
                    previewHeight = camera.getParameters().getPreviewSize().height;
                    try {
                        parameters.setPreviewSize(previewWidth, previewHeight);
                        camera.setParameters(parameters);
                        camera.startPreview();
                        previewStarted = true;
                    } catch(RuntimeException e2) {
                        previewWidth = 320;
                        previewHeight = 240;
                        try {
                            parameters.setPreviewSize(previewWidth, previewHeight);
                            camera.setParameters(parameters);
                            camera.startPreview();
                            previewStarted = true;
                        } catch(RuntimeException e3) {
                            e3.printStackTrace();
                        }
                    }
                }

            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && !cameraBusy) {
                // The camera could not be opened while permission is granted, so it is reported as
                // busy.
                Toast.makeText(context, context.getString(R.string.camera_busy_error), Toast.LENGTH_LONG).show();
            } else {
                // Reached when permission is missing or the message was already suppressed.
                cameraBusy = true;
            }

            // Registering the preview callback is what fills frameData for convertFrame.
            if (camera != null) {
                applyControllerState();
                camera.setPreviewCallback(this);
            }
            // Relayout happens when the preview is wider than the surface by over 0.115 in ratio,
            // or differs by over 0.1725 either way. For example, 640x480 (1.333) on 1080x1920
            // (0.5625) differs by 0.77 and triggers it.
            float cameraRatio = previewWidth / (float) previewHeight;
            float screenRatio = width / (float) height;
            if (Math.abs(cameraRatio - screenRatio) > 0.115f && previewWidth / (float) previewHeight > screenRatio ||
                    Math.abs(previewWidth / (float) previewHeight - screenRatio) > 0.1725f) {
                layoutPreview(width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Clearing the flag lets the next surfaceChanged configure this camera.
        previewStarted = false;
        if (camera == null) {
            try {
                camera = Camera.open();
                camera.setPreviewDisplay(this.holder);
            } catch (Exception e) {
                if (camera != null) camera.release();
                camera = null;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        if (camera != null) {
            try {
                // The callback is removed before stopping and releasing the camera, so no frame
                // arrives for a released camera.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            camera = null;
            parameters = null;
            // The controller is released together with the camera it wraps.
            if (controller != null) controller.release();
        }
        previewStarted = false;
    }
}
