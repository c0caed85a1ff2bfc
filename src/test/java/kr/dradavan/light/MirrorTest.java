/*
 * Robolectric tests for the mirror screen of SmartLight, run with native graphics so views and
 * bitmaps draw real pixels that can be read back. setUp resets the static mirror and capture
 * state; each test launches the screen, works its buttons and bar, then reads the front camera's
 * parameters through Device.cameraParameters(1), the TextureView's transform, drawn pixels or
 * saved bytes. Two doubles supply what Robolectric lacks: ScreenFrame gives TextureView.getBitmap
 * a half-red, half-blue frame so a flip shows up in saved pixels, and MediaStoreStandIn,
 * registered under the "media" authority, takes inserts and file opens, with switches that make
 * either fail. MagnifierTest reuses MediaStoreStandIn.
 */
package kr.dradavan.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import app.capture.CaptureHelper;

// The mirror (lightkind 2): front camera preview, brightness, effects, flip, border light, save, share and freeze

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorTest {

    @Before
    public void setUp() {
        Device.prefs().edit().putString("lightkind", "2").commit();
        // Progress 4 is the bar's starting point, exposure 0, as barSetsTheBrightness asserts.
        SmartLight.mirrorProgress = 4;
        SmartLight.flipped = false;
        SmartLight.landscape = false;
        ReflectionHelpers.setStaticField(CaptureHelper.class, "lastUri", "");
        // All of CaptureHelper's static capture state is cleared so that no earlier test's save
        // shows here.
        ReflectionHelpers.setStaticField(CaptureHelper.class, "saving", false);
        ReflectionHelpers.setStaticField(CaptureHelper.class, "lastPath", "");
    }

    @Test
    public void previewsTheFrontCameraWhileTheTextureIsThere() {
        SmartLight smartLight = launchMirror();
        Camera camera = frontCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        // For a front sensor at 270 and rotation 0, the mirrored rule gives (360 - 270) % 360 =
        // 90.
        assertEquals(90, shadowOf(camera).getDisplayOrientation()); // upright: sensor at 270, mirrored

        // the texture goes (the host tells the listener when the view loses its window or hardware layer)
        texture(smartLight).getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void withoutFrontCameraSaysSoAndOpensTheFlashlight() {
        // Unlike launchMirror's setUp(true, true), this device has no front camera, so the screen
        // falls back to the flashlight.
        Device.setUp(true, false);
        SmartLight smartLight = Device.start(SmartLight.class);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There is no Front camera"));
        assertEquals(smartLight.getString(R.string.tool_flashlight), smartLight.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, smartLight.findViewById(R.id.button_led).getVisibility());
    }

    @Test
    public void barSetsTheBrightness() {
        SmartLight smartLight = launchMirror();
        SeekBar bar = smartLight.findViewById(R.id.seekbar_bw);
        assertEquals(4, bar.getProgress());
        // Progress 0..8 maps onto exposure -6..6, 1.5 a step from the middle: progress 8 gives (8
        // - 4) × 1.5 = 6.
        assertEquals(0, Device.cameraParameters(1).getExposureCompensation()); // the middle of -6..6

        bar.setProgress(8);
        assertEquals(6, Device.cameraParameters(1).getExposureCompensation());
    }

    @Test
    public void effectButtonStepsTheColourEffects() {
        SmartLight smartLight = launchMirror();
        // Each click steps to the next effect and wraps from negative back to none.
        for (String effect : new String[] {"mono", "sepia", "negative", "none"}) {
            smartLight.findViewById(R.id.button_effect).performClick();
            assertEquals(effect, Device.cameraParameters(1).getColorEffect());
        }
    }

    @Test
    public void flipMirrorsThePictureAndIsRemembered() {
        SmartLight smartLight = launchMirror();
        smartLight.findViewById(R.id.button_flip).performClick();
        // Scale -1 then a shift by the width sends x to width - x: 0 goes to the right edge.
        assertEquals(mirrored(smartLight), texture(smartLight).getTransform(null));
        assertTrue(Device.prefs().getBoolean("isflipped", false));

        // A new activity reads isflipped back and applies the same transform.
        SmartLight next = Device.start(SmartLight.class);
        assertEquals(mirrored(next), texture(next).getTransform(null));
    }

    @Test
    public void borderButtonCyclesBrightDimOff() {
        SmartLight smartLight = launchMirror();
        View border = smartLight.findViewById(R.id.view_border);
        ImageView button = smartLight.findViewById(R.id.button_borderlight);

        button.performClick();
        assertEquals(View.VISIBLE, border.getVisibility());
        assertEquals(R.drawable.light_border_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Bright is opaque white; dim keeps white with alpha 0xC0, 192 of 255.
        assertEquals(0xFFFFFFFF, borderPixel(border));
        button.performClick();
        assertEquals(View.VISIBLE, border.getVisibility());
        assertEquals(0xC0FFFFFF, borderPixel(border));
        button.performClick();
        assertEquals(View.INVISIBLE, border.getVisibility());
        assertEquals(R.drawable.light_border_off, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(shadows = ScreenFrame.class)
    public void savesSharesAndFreezesTheFrameAsSeen() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreStandIn store = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // Flipped before launch, so the saved red-left, blue-right frame comes out blue on the
        // left.
        Device.prefs().edit().putBoolean("isflipped", true).commit();
        SmartLight smartLight = launchMirror();

        smartLight.findViewById(R.id.button_save).performClick();
        Device.idle();
        assertEquals(smartLight.getString(R.string.capture_done), ShadowToast.getTextOfLatestToast());
        byte[] saved = Files.readAllBytes(store.file.toPath());
        // (8, 48) lies in the left half of the picture.
        assertTrue(isBlue(BitmapFactory.decodeByteArray(saved, 0, saved.length).getPixel(8, 48))); // mirrored: blue left
        TextView path = smartLight.findViewById(R.id.light_capturepath);
        assertTrue(path.getText().toString().contains("/smart-tools/mirror_"));
        View share = smartLight.findViewById(R.id.button_share);
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        Intent send = shadowOf(smartLight).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share sends exactly the URI the store's insert returned.
        assertEquals(store.uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        smartLight.findViewById(R.id.button_freeze).performClick();
        FreezeActivity freeze = Robolectric.buildActivity(FreezeActivity.class, shadowOf(smartLight).getNextStartedActivity()).setup().get();
        ImageView frozen = freeze.findViewById(R.id.imageview_touch);
        // The freeze screen shows the same flipped frame: blue on the left.
        assertTrue(isBlue(((BitmapDrawable) frozen.getDrawable()).getBitmap().getPixel(8, 48)));
    }

    @Test
    @Config(shadows = ScreenFrame.class)
    public void failedSaveIsReportedAndNotShared() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreStandIn store = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        SmartLight smartLight = launchMirror();
        // Switched after launch so only the save is affected; an unopenable file must report
        // save_nofile and leave the path empty.
        store.full = true; // the file can't be written
        smartLight.findViewById(R.id.button_save).performClick();
        Device.idle();
        assertEquals(smartLight.getString(R.string.save_nofile), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) smartLight.findViewById(R.id.light_capturepath)).getText().toString());

        store.noEntry = true; // the store makes no entry for it
        smartLight.findViewById(R.id.button_save).performClick();
        Device.idle();
        smartLight.findViewById(R.id.button_share).performClick();
        assertEquals(smartLight.getString(R.string.share_nothing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brightnessChosenBeforeThePreviewIsAppliedWhenItComes() {
        // Progress 2 gives (2 - 4) × 1.5 = -3, which must reach the camera once the preview comes.
        SmartLight.mirrorProgress = 2; // left at 2 on the last mirror screen
        launchMirror();
        assertEquals(-3, Device.cameraParameters(1).getExposureCompensation());
    }

    @Test
    public void effectButtonDoesNothingWithoutAllEffects() {
        Device.setUp(true, true);
        // negative is missing from this list, so the button leaves the effect at none.
        Device.cameraParameters(1).set("effect-values", "none,mono,sepia");
        SmartLight smartLight = Device.start(SmartLight.class);

        smartLight.findViewById(R.id.button_effect).performClick();
        assertEquals("none", Device.cameraParameters(1).getColorEffect());
    }

    private static SmartLight launchMirror() {
        Device.setUp(true, true);
        return Device.start(SmartLight.class);
    }

    // The camera that the mirror holds
    private static Camera frontCamera() {
        // The camera is read from the mirror's static controller object, by reflection.
        Object controller = ReflectionHelpers.getStaticField(SmartLight.class, "mirrorController");
        return ReflectionHelpers.getField(controller, "camera");
    }

    private static TextureView texture(SmartLight smartLight) {
        return smartLight.findViewById(R.id.texture_mirror);
    }

    // Left and right swapped within the texture's width
    private static Matrix mirrored(SmartLight smartLight) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        // The shift follows the scale, so the flipped picture lands back inside 0..width.
        matrix.postTranslate(texture(smartLight).getWidth(), 0);
        return matrix;
    }

    // The colour at the middle of the left edge of the border light
    private static int borderPixel(View border) {
        // The border is drawn into its own bitmap; x 1 at half the height is on the left edge.
        Bitmap bitmap = Bitmap.createBitmap(border.getWidth(), border.getHeight(), Bitmap.Config.ARGB_8888);
        border.draw(new Canvas(bitmap));
        return bitmap.getPixel(1, border.getHeight() / 2);
    }

    private static boolean isBlue(int pixel) {
        // Loose thresholds so a lossy JPEG decode of pure blue still passes while red fails.
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
    }

    // On a device TextureView.getBitmap() gives the frame on screen; Robolectric's TextureView has no hardware
    // layer and gives null. This one gives a frame: red on the left, blue on the right.
    @Implements(TextureView.class)
    public static class ScreenFrame extends ShadowTextureView {
        @Implementation
        protected Bitmap getBitmap() {
            Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.RED);
            Canvas canvas = new Canvas(frame);
            // The clip limits drawColor to x 32..63, the right half.
            canvas.clipRect(32, 0, 64, 64);
            canvas.drawColor(Color.BLUE);
            return frame;
        }
    }

    // The media store that the pictures go to (none in Robolectric): keeps the last one in a file. When full it
    // can't open the file; with noEntry it makes no entry for it.
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The last file openFile created, read back by the save test.
         */
        File file;
        /**
         * The last URI insert returned; share is expected to send this one.
         */
        Uri uri;
        /**
         * Tests set these after launch to make the next save fail at opening the file or at making
         * the entry.
         */
        boolean full;
        boolean noEntry;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri contentUri, ContentValues values) {
            // Returning null leaves uri at any earlier value.
            if (noEntry) {
                return null;
            }
            uri = ContentUris.withAppendedId(contentUri, 1);
            return uri;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri fileUri, String mode) throws FileNotFoundException {
            if (full) {
                // FileNotFoundException is what a provider's openFile reports when it cannot open
                // the file.
                throw new FileNotFoundException("no space left");
            }
            try {
                // A new temp file for each open, so file always holds the latest picture.
                file = File.createTempFile("mirror", ".jpg");
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            // parseMode turns the caller's mode string, such as "w", into open flags.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri updateUri, ContentValues values, String selection, String[] selectionArgs) {
            // Any update reports one row changed.
            return 1;
        }

        @Override
        public Cursor query(Uri queryUri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri typeUri) {
            return null;
        }

        @Override
        public int delete(Uri deleteUri, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
