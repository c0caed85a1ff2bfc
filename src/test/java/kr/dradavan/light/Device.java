/*
 * Prepares a Robolectric device for the app's tests and plays the host's part of an activity
 * start. setUp must run before any activity is built: it declares the camera features, adds the
 * old-API camera infos and parameters, registers one camera2 back camera with its torch off, and
 * grants the camera permission. launch then builds the activity through its lifecycle, fires the
 * surface callbacks a device would, focuses the window, runs the services the start asked for and
 * drains the main looper. The remaining helpers read state the tests check afterwards:
 * preferences, the torch and camera parameters.
 */
package kr.dradavan.light;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

// The device the app runs on in Robolectric: cameras, flash, permission, and the host's part of a start
// (surfaces created, started services run)

final class Device {
    /**
     * Id under which setUp registers the camera2 back camera; torchOn reads the torch of this id
     * only.
     */
    static final String BACK_CAMERA = "0";

    /**
     * Only static helpers; never instantiated.
     */
    private Device() { }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The default preferences file, which the settings screen edits; tests write options here
     * before a start and read what the app saved after it.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static CameraManager cameraManager() {
        return (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
    }

    // A back camera (with or without flash) and, if asked, a front camera; the camera permission granted
    static void setUp(boolean flash, boolean frontCamera) {
        PackageManager packageManager = app().getPackageManager();
        // Flash is reported both as a feature here and in the camera2 characteristics below, so a
        // test's flash choice holds whichever of the two the app reads.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, frontCamera);

        // Old camera API: back camera at index 0 mounted at 90 degrees, front at index 1 at 270;
        // the loop below covers id 1 only when the front camera exists, so it never opens an
        // unregistered id.
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        if (frontCamera) {
            ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        }

        // zoom and colour effects on top of Robolectric's camera parameters (kept per camera id)
        for (int id = 0; id < (frontCamera ? 2 : 1); id++) {
            Camera.Parameters parameters = cameraParameters(id);
            parameters.set("zoom-supported", "true");
            // A zoom range of 0 to 10 that starts at 0.
            parameters.set("max-zoom", "10");
            parameters.set("zoom", "0");
            parameters.set("effect-values", "none,mono,sepia,negative");
            parameters.set("effect", "none");
            // torch is listed so the Camera API path can set it; cameraApiSetsTorchFlashMode reads
            // it back through cameraParameters.
            parameters.set("flash-mode-values", "auto,on,off,torch");
        }

        // The camera2 side has only the back camera; no front camera is registered here even when
        // frontCamera is true.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameraManager()).addCamera(BACK_CAMERA, characteristics);
        try {
            // Records the torch as off up front, so torchOn reads false before the app first
            // touches the torch.
            cameraManager().setTorchMode(BACK_CAMERA, false);
        } catch (CameraAccessException e) {
            // A failure here means the setup itself is broken, so the test stops instead of going
            // on with an unknown torch state.
            throw new IllegalStateException(e);
        }

        // Granted by default; tests that need a refusal deny it again before starting
        // (DrawerTest.startRefused).
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    // The battery's sticky broadcast, as the system keeps it
    static void setBattery(int level, int tenthsCelsius) {
        // Sticky, so a receiver registered later still gets this intent; scale 100 makes level a
        // percent, and temperature is in tenths of a degree, e.g. 300 is 30.0 °C.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius));
    }

    // The parameters that camera id opens with
    static Camera.Parameters cameraParameters(int id) {
        // Goes through Camera.open so the result reflects what the app itself set on the same id,
        // such as flash mode "torch".
        return Camera.open(id).getParameters();
    }

    private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    // Another app installed, with an activity the launcher opens
    static void install(String packageName) {
        // Adding the activity together with a MAIN/LAUNCHER filter lets queries for the package's
        // launcher activity find it.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    static boolean torchOn() {
        // Only the camera2 torch; the Camera API path leaves it off and shows up as a flash mode
        // instead.
        return shadowOf(cameraManager()).getTorchMode(BACK_CAMERA);
    }

    // Starts an activity as the launcher would and lets its screen come up: surfaces created, window focused
    static <T extends Activity> ActivityController<T> launch(Class<T> activityClass) {
        // Order matters: setup runs the lifecycle up to visible so views and listeners exist, then
        // surfaces, then focus, then services the start queued, and idle last so work posted by
        // any of these has run.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        createSurfaces(controller.get().getWindow().getDecorView());
        controller.windowFocusChanged(true);
        runStartedServices();
        idle();
        return controller;
    }

    static <T extends Activity> T start(Class<T> activityClass) {
        // For tests that need only the activity, not its lifecycle controller.
        return launch(activityClass).get();
    }

    static void idle() {
        // Runs the main-looper tasks due now; delayed ones stay queued until a test moves the
        // clock with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Surfaces come up as on a device: SurfaceView callbacks and TextureView listeners
    static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // Iterates a copy, so a callback that adds or removes callbacks while the surface
            // comes up does not disturb the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                // Uses the view's current size, which is 0 x 0 if nothing has laid it out.
                callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
            }
        } else if (view instanceof TextureView) {
            TextureView.SurfaceTextureListener listener = ((TextureView) view).getSurfaceTextureListener();
            if (listener != null) {
                listener.onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        }
    }

    // Runs the services that the app started, as the system would
    @SuppressWarnings("unchecked")
    static void runStartedServices() {
        Intent intent;
        // Each call takes the next queued start, so the loop ends when the queue is empty,
        // including services started by a service run here.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                // Expects an explicit intent; its component's class name is loaded from the test
                // classpath.
                Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Creates the service and delivers one start with no flags and start id 1.
                Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
