/*
 * Robolectric tests that drive the magnifier screen of SmartLight through its buttons, keys, seek
 * bar and touch events, then check the shadow camera's preview, zoom, focus and flash state, the
 * pictures saved and shared, and the freeze screen. setUp gives the static fields and the
 * lightkind preference known values before any activity starts. Each test then opens the screen
 * with launch or Device and keeps it in screen, which the small helpers view, click, image, text
 * and key all read. Timed behaviour is stepped with later, which idles the main looper for a given
 * duration.
 */
package kr.dradavan.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.MediaColumns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;

import com.google.common.collect.Iterables;

import app.capture.CaptureHelper;

// The magnifier (lightkind 1) and its freeze screen. app.camera is instrumented so that its clock (focus and
// shake timing) is the device's clock, which the tests advance.

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.camera")
public class MagnifierTest {
    /**
     * Reassigned whenever a test moves to another activity (FreezeActivity, a second SmartLight),
     * since every view helper looks its id up here.
     */
    private Activity screen; // the activity on screen

    @Before
    public void setUp() {
        SmartLight.zoomEnabled = true; // the rest of the magnifier's state comes from the preferences
        // Rotation is zeroed so the rotate test's quarter turns start from the camera's own 90° in
        // every test.
        ReflectionHelpers.setStaticField(SmartLight.class, "rotation", 0);
        // With no last picture, share has nothing to send until this test saves; the save tests
        // assert share_nothing before their first save.
        ReflectionHelpers.setStaticField(CaptureHelper.class, "lastUri", "");
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock shows the date
        // Storage is mounted by default so the save buttons show their normal icons; the
        // no-storage test unmounts it again before launching.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Device.prefs().edit().putString("lightkind", "1").commit();
    }

    @Test
    public void previewOpensTheBackCameraAndReleasesIt() {
        // the surface, 320x470 turned 90°, is nearest in shape to 480x320
        Device.cameraParameters(0).set("preview-size-values", "320x240,480x320,640x480");
        // 470/320 is about 1.47, against 1.5 for 480x320 and 1.33 for the two other sizes, so
        // 480x320 is chosen.
        ActivityController<SmartLight> controller = launch();
        Camera camera = camera();
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertEquals("480x320", camera.getParameters().get("preview-size"));

        controller.pause().stop(); // the window hides: its surface goes
        // The test plays the host's part and calls surfaceDestroyed itself; release is asserted
        // only after it, the point at which the camera is expected back.
        SmartLight.magnifierView.surfaceDestroyed(SmartLight.magnifierView.getHolder());
        assertTrue(shadowOf(camera).isReleased());
    }

    // No size near the surface's: of those in its shape, the nearest in size
    @Test
    public void previewFarFromTheSurfaceSizeTakesTheNearestOfItsShape() {
        // Both sizes are 1.47 wide for each unit of height, the surface's own shape, so shape ties
        // and size decides: 940x640 is twice 470x320 and 1880x1280 four times.
        Device.cameraParameters(0).set("preview-size-values", "1880x1280,940x640");
        launch();
        assertEquals("940x640", camera().getParameters().get("preview-size"));
    }

    @Test
    @Config(shadows = DisplayRefused.class)
    public void cameraThatRefusesThePreviewIsReleased() {
        launch();
        // The camera is read from the shadow's static field because that is the only handle the
        // test has on the instance that threw.
        assertTrue(shadowOf(DisplayRefused.refused).isReleased());
    }

    @Test
    public void surfaceGoneBeforeItsSizeCameReleasesTheCamera() {
        Device.setUp(true, false);
        Robolectric.buildActivity(SmartLight.class).setup();
        SurfaceHolder holder = SmartLight.magnifierView.getHolder();
        // Only surfaceCreated is sent, never surfaceChanged, so the surface goes before any size
        // reaches the view; the camera opened here must still be released.
        SmartLight.magnifierView.surfaceCreated(holder);
        Camera camera = camera();
        SmartLight.magnifierView.surfaceDestroyed(holder);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void zoomButtonsKeysPinchAndBarStepTheCameraZoom() {
        launch();
        Camera.Parameters parameters = camera().getParameters();
        SeekBar bar = screen.findViewById(R.id.seekbar_zoom);

        // Five levels spread over max-zoom 10 make each level two camera steps: the click gives
        // level 1 (2), the key level 2 (4) and the pinch two more, level 4 (8).
        click(R.id.button_zoomin);
        assertEquals(2, parameters.getZoom()); // level 1 of 5, max-zoom 10
        key(KeyEvent.KEYCODE_VOLUME_UP);
        pinch(100, 130, 150); // fingers apart: two steps
        assertEquals(8, parameters.getZoom());
        // The bar sets the level directly; at level 5 a further click keeps zoom at 5 × 2 = 10 and
        // shows the zoom-in button's off icon.
        bar.setProgress(5);
        click(R.id.button_zoomin);
        assertEquals(10, parameters.getZoom()); // stays at level 5
        assertEquals(R.drawable.light_zoomin_off, image(R.id.button_zoomin));

        pinch(100, 80); // fingers together
        // The pinch's single step down is read back from the bar, which follows the level.
        assertEquals(4, bar.getProgress());
        bar.setProgress(0);
        // At level 0 the key is still consumed (key asserts it) but zoom stays at 0 and zoom-out
        // shows its off icon.
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, parameters.getZoom());
        assertEquals(R.drawable.light_zoomout_off, image(R.id.button_zoomout));
    }

    @Test
    public void tapFocusButtonAndShakeFocusWithMarkAndSound() {
        // The accelerometer is added before launch so that it is among the sensor manager's
        // sensors when the screen starts.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf((SensorManager) Device.app().getSystemService(Activity.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        launch();
        Camera camera = camera();

        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0)); // a tap
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
        // The looper is advanced before the callback is invoked so that any delayed work queued by
        // the tap has run.
        later(200);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // A successful focus shows the green mark and plays the acknowledge tone; the failed one
        // below shows red and plays the negative tone.
        assertEquals(R.drawable.light_focus_g, image(R.id.anim_autofocus));
        assertEquals(ToneGenerator.TONE_PROP_ACK, Iterables.getLast(ShadowToneGenerator.getPlayedTones()).type());

        later(1500); // the mark has gone
        click(R.id.button_autofocus);
        later(200);
        shadowOf(camera).invokeAutoFocusCallback(false, camera);
        assertEquals(R.drawable.light_focus_r, image(R.id.anim_autofocus));
        assertEquals(ToneGenerator.TONE_PROP_NACK, Iterables.getLast(ShadowToneGenerator.getPlayedTones()).type());

        later(2500); // moved, then held still: focuses again
        // Gravity alone lies along z; the single reading {8, 4, 16} is the movement, and the five
        // still readings 100 ms apart after it are the holding still, after which a new focus
        // request is expected.
        float[] still = { 0, 0, 9.8f };
        for (float[] values : new float[][] { still, { 8, 4, 16 }, still, still, still, still, still }) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
            later(100);
        }
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void flashButtonTurnsTheTorchOnAndOff() {
        launch();
        // Each click flips the camera's flash mode between "torch" and "off", and the icon
        // follows.
        click(R.id.button_flash);
        assertEquals("torch", camera().getParameters().getFlashMode());
        assertEquals(R.drawable.light_flash_on, image(R.id.button_flash));
        click(R.id.button_flash);
        assertEquals("off", camera().getParameters().getFlashMode());
        assertEquals(R.drawable.light_flash_off, image(R.id.button_flash));
    }

    @Test
    public void rotateTurnsThePreviewAndTheFullScreenChoiceIsKept() {
        ActivityController<SmartLight> controller = launch();
        // Each tap adds 90° and wraps at 360: 90 → 180 → 270 → 0 → 90.
        for (int orientation : new int[] { 180, 270, 0, 90 }) { // a quarter turn a tap, from the camera's 90°
            click(R.id.button_rotate);
            assertEquals(orientation, shadowOf(camera()).getDisplayOrientation());
        }

        click(R.id.button_fullscreen); // to the framed view
        assertEquals(R.drawable.light_screen_cam, image(R.id.button_fullscreen));
        assertEquals(View.INVISIBLE, view(R.id.button_rotate).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.word_autofocus).getVisibility());
        controller.pause().stop().destroy();

        // A new activity after destroy still shows the framed choice, so the choice outlives the
        // activity.
        screen = Device.start(SmartLight.class);
        assertEquals(R.drawable.light_screen_cam, image(R.id.button_fullscreen));
        click(R.id.button_fullscreen); // back to the full view
        assertEquals(R.drawable.light_screen_ui, image(R.id.button_fullscreen));
        assertEquals(View.VISIBLE, view(R.id.button_rotate).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.word_autofocus).getVisibility());
    }

    @Test
    public void saveWritesAJpegUnderSmartToolsAndShareSendsIt() throws Exception {
        launch();
        assertEquals(View.INVISIBLE, view(R.id.word_save).getVisibility()); // the save icon shows alone
        // Share before any save: lastUri was emptied in setUp, so the toast says there is nothing.
        click(R.id.button_share);
        assertEquals(screen.getString(R.string.share_nothing), ShadowToast.getTextOfLatestToast());

        // A YUV 4:2:0 frame takes 1.5 bytes a pixel: 320 × 240 × 3 / 2 = 115200 bytes, one whole
        // 320x240 frame.
        shadowOf(camera()).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        click(R.id.button_save);
        // The save's queued work is run before its results are checked.
        Device.idle();
        assertEquals(View.VISIBLE, view(R.id.button_share).getVisibility());
        click(R.id.button_share);
        // Eight and six digits are the date and time in the name, taken from the device clock set
        // in setUp.
        assertTrue(text(R.id.light_capturepath).matches(".*/Pictures/smart-tools/magnifier_\\d{8}_\\d{6}\\.jpg"));
        // The shared URI is resolved to a file path through its DATA column, so the written bytes
        // can be read back.
        try (Cursor cursor = screen.getContentResolver().query(sharedPicture(), new String[] { MediaColumns.DATA }, null, null)) {
            assertTrue(cursor.moveToFirst() && cursor.getString(0).contains("/Pictures/smart-tools/magnifier_"));
            try (InputStream in = new FileInputStream(cursor.getString(0))) {
                // The first byte is shifted into the high half: FF then D8 gives 0xffd8.
                assertEquals(0xffd8, in.read() << 8 | in.read()); // JPEG start of image
            }
        }
    }

    // Without storage the save buttons show their placeholder with a word, here and in the frozen view
    @Test
    public void withoutStorageTheSaveButtonsSaySave() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        launch();
        assertEquals(R.drawable.light_save_off, image(R.id.button_save));
        assertEquals(View.VISIBLE, view(R.id.word_save).getVisibility());

        shadowOf(camera()).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        click(R.id.button_freeze);
        // The intent the magnifier started is used to build FreezeActivity, since Robolectric only
        // records started activities.
        screen = Robolectric.buildActivity(FreezeActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, view(R.id.word_save).getVisibility());
    }

    @Test
    public void failedSaveIsReportedAndNotShared() {
        // Mirror's media store double is registered under the "media" authority so that the save's
        // insert and file open reach it.
        MirrorTest.MediaStoreStandIn store = Robolectric.setupContentProvider(MirrorTest.MediaStoreStandIn.class, "media");
        // The capture path starts empty so the failed save can be checked as leaving it at "".
        ReflectionHelpers.setStaticField(CaptureHelper.class, "lastPath", "");
        launch();
        store.full = true; // the file can't be written
        click(R.id.button_save);
        Device.idle();
        assertEquals(screen.getString(R.string.save_nofile), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.light_capturepath));

        // full is left on as well; either way no picture is kept, so share has nothing.
        store.noEntry = true; // the store makes no entry for it
        click(R.id.button_save);
        Device.idle();
        click(R.id.button_share);
        assertEquals(screen.getString(R.string.share_nothing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freezeShowsTheFrameToZoomFlipSaveAndShare() {
        launch();
        shadowOf(camera()).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        click(R.id.button_freeze);
        screen = Robolectric.buildActivity(FreezeActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Device.idle();
        ImageView picture = screen.findViewById(R.id.imageview_touch);
        // The frame comes from the 115200 bytes sent to the preview callback below.
        Bitmap frame = ((BitmapDrawable) picture.getDrawable()).getBitmap(); // the 320x240 frame, turned
        assertEquals("240x320", frame.getWidth() + "x" + frame.getHeight());
        // The image matrix's scale at zoom level 0, the frame fitted to the view.
        float fit = scaleOf(picture);

        click(R.id.button_zoomin);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        // Level 2 is expected at exactly twice the fitted scale, within 0.001.
        assertEquals(fit * 2f, scaleOf(picture), 0.001f); // two levels up, half as large again each
        ((SeekBar) view(R.id.seekbar_zoom)).setProgress(0);
        assertEquals(fit, scaleOf(picture), 0.001f);
        assertEquals(R.drawable.light_zoomout_off, image(R.id.button_zoomout));

        click(R.id.button_flip);
        frame = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // The shadow bitmap's description records the matrix it was made with; scale -1, 1 is a
        // left-right flip.
        assertTrue(shadowOf(frame).getDescription().endsWith("Matrix[pre=[scale -1.0 1.0], set={}, post=[]] with filter"));

        click(R.id.button_download);
        Device.idle();
        assertTrue(text(R.id.light_capturepath).contains("/Pictures/smart-tools/magnifier_"));
        click(R.id.button_share);
        // The saved picture is shared by its media store content URI, not by file path.
        assertTrue(sharedPicture().toString().startsWith("content://media/"));
        click(R.id.button_back);
        assertTrue(screen.isFinishing());
    }

    // A camera without zoom, auto-focus and flash: its controls are off and take no input
    @Test
    public void bareCameraDisablesZoomFocusAndLight() {
        Device.setUp(false, false);
        Device.cameraParameters(0).set("zoom-supported", "false");
        Device.cameraParameters(0).set("focus-mode-values", "fixed");
        screen = Device.start(SmartLight.class);
        assertEquals(R.drawable.light_zoomin_no, image(R.id.button_zoomin));
        assertEquals(R.drawable.light_zoomout_no, image(R.id.button_zoomout));
        assertEquals(R.drawable.light_autofocus_no, image(R.id.button_autofocus));
        assertFalse(view(R.id.button_zoomin).isClickable() || view(R.id.button_zoomout).isClickable()
                || view(R.id.button_autofocus).isClickable());
        assertEquals(View.GONE, view(R.id.button_flash).getVisibility());
        assertEquals(View.GONE, view(R.id.word_flash).getVisibility());

        // Unlike key, this expects the screen not to consume the key, since zoom is off.
        assertFalse(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        pinch(100, 150);
        // The pinch must leave the zoom level untouched.
        assertEquals(0, SmartLight.zoomLevel);
        // Two seconds pass with no tap or shake, and no focus request may follow.
        later(2000);
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
    }

    // The magnifier on a device with a back camera with flash
    private ActivityController<SmartLight> launch() {
        Device.setUp(true, false);
        ActivityController<SmartLight> controller = Device.launch(SmartLight.class);
        screen = controller.get();
        return controller;
    }

    // The camera the magnifier opened
    private static Camera camera() {
        // The magnifier view's private camera field, the instance the shadow assertions act on.
        return ReflectionHelpers.getField(SmartLight.magnifierView, "camera");
    }

    private static void later(long millis) {
        // Idling runs every main-looper task due within the duration and moves the device clock on
        // by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private int image(int id) {
        // The resource id the drawable was created from, so icons can be compared with R.drawable
        // ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void key(int keyCode) {
        // Asserts the screen consumed the key; a test that expects a refusal dispatches the key
        // itself.
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    private static float scaleOf(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // values[0] is the matrix's x scale, which is the zoom as long as the picture is not
        // rotated.
        return values[0];
    }

    // The picture sent through the chooser
    private Uri sharedPicture() {
        // Takes the next started intent off Robolectric's queue, so each call consumes one; the
        // chooser wraps the send intent in EXTRA_INTENT, whose EXTRA_STREAM is the picture.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    // A camera that opens, but can't show its preview on the surface
    @Implements(Camera.class)
    public static class DisplayRefused extends ShadowCamera {
        /**
         * Static because the test holds no reference to the shadow; each refusal overwrites it.
         */
        static Camera refused; // the last camera that refused
        @RealObject private Camera camera;

        @Implementation
        protected void setPreviewDisplay(SurfaceHolder holder) {
            refused = camera;
            // Thrown after recording the camera, as a real camera does when its surface has gone.
            throw new IllegalStateException("the surface is gone");
        }
    }

    // Two fingers put down and moved the given distances apart
    private void pinch(float... distances) {
        // The first finger goes down at the middle of the 320x470 surface, (160, 235).
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 235, 0));
        // Index 1 shifted into the action marks the second finger's ACTION_POINTER_DOWN; the
        // second event onward is ACTION_MOVE.
        int action = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (float distance : distances) {
            MotionEvent.PointerCoords[] fingers = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
            fingers[0].x = fingers[1].x = 160;
            // The fingers sit on one vertical line, symmetric about y 235: for distance 100 they
            // are at 185 and 285.
            fingers[0].y = 235 - distance / 2;
            fingers[1].y = 235 + distance / 2;
            // Two pointers with ids 0 and 1, no meta state, precision 1 in x and y.
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, new int[] { 0, 1 }, fingers, 0, 1, 1, 0, 0, 0, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 235, 0));
    }
}
