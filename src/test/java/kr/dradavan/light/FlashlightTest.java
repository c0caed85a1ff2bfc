/*
 * Tests the flashlight tool through its buttons, toolbar menu and palette, checking the camera2
 * torch, drawables, window brightness and saved preferences that result. Each test saves lightkind
 * 0 and resets two static SmartLight flags, then start builds the device with or without flash and
 * launches. Timers run on the paused main looper, so idleFor moves it in whole seconds and a
 * timed-off light shows at exactly its second. SOS runs on a real SosBlinker thread that sleeps in
 * real time, so those tests wait on it with bounded joins while idling the looper.
 */
package kr.dradavan.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

// The flashlight tool (lightkind 0): LED, SOS, auto-off, screen light, battery, orientation, light at start

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

    @Before
    public void setUp() {
        Device.prefs().edit().putString("lightkind", "0").commit();
        // Static flags outlive an activity; resetting them keeps orientation and tone effects from
        // leaking between tests.
        SmartLight.landscape = false;
        SmartLight.effectEnabled = true;
    }

    @After
    public void tearDown() throws InterruptedException {
        // A blinker still running would keep switching the torch after its test; this waits for it
        // and fails the test if it does not end.
        joinSosBlinkers();
    }

    @Test
    public void ledButtonTurnsTorchOnAndOff() {
        SmartLight smartLight = start(true);
        View led = smartLight.findViewById(R.id.button_led);

        led.performClick();
        assertTrue(Device.torchOn());
        // The panel background follows the LED state, on and then off.
        assertEquals(R.drawable.bg_flash_on, background(smartLight, R.id.layout_led));

        led.performClick();
        assertFalse(Device.torchOn());
        assertEquals(R.drawable.bg_flash_off, background(smartLight, R.id.layout_led));
    }

    @Test
    public void sosBlinksUntilTappedAgain() throws InterruptedException {
        SmartLight smartLight = start(true);
        View sos = smartLight.findViewById(R.id.button_sos);

        sos.performClick();
        // The SOS icon changes at once, before any blink.
        assertEquals(R.drawable.sos_on, image(smartLight, R.id.button_sos));
        Thread blinker = sosBlinker();
        // The thread lights the torch for a signal and turns it off after it unless the LED took
        // over, so seeing on and then off shows one full blink.
        awaitTorch(blinker, true);
        awaitTorch(blinker, false);

        sos.performClick();
        // The second tap clears sosOn; the thread sees it at its next check and ends, leaving the
        // torch off.
        joinSosBlinkers();
        assertFalse(Device.torchOn());
        assertEquals(R.drawable.sos_off, image(smartLight, R.id.button_sos));
    }

    @Test
    public void lightTurnsItselfOffAfterFlashTime() {
        // flashtime is in seconds: the light is still on at 9 seconds and off at 10.
        Device.prefs().edit().putString("flashtime", "10").commit();
        SmartLight smartLight = start(true);

        smartLight.findViewById(R.id.button_led).performClick();
        idleFor(9);
        assertTrue(Device.torchOn());
        idleFor(1);
        assertFalse(Device.torchOn());
        assertEquals(R.drawable.led_off, image(smartLight, R.id.button_led));
        // A short timer turns the light off and resets the button image but leaves the activity
        // running.
        assertFalse(smartLight.isFinishing());
    }

    @Test
    public void screenLightShinesInChosenColour() {
        SmartLight smartLight = start(true);
        // bar_led leads from the LED panel to the screen light.
        smartLight.findViewById(R.id.bar_led).performClick();

        // screen on at full brightness, white
        smartLight.findViewById(R.id.button_screen).performClick();
        // 1.0 overrides the system brightness to full; BRIGHTNESS_OVERRIDE_NONE later hands it
        // back.
        assertEquals(1.0f, smartLight.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(Color.WHITE, colour(smartLight, R.id.layout_screen));
        assertEquals(View.VISIBLE, smartLight.findViewById(R.id.word_color).getVisibility());

        // palette: a cell previews its colour, closing keeps it
        smartLight.findViewById(R.id.button_color).performClick();
        assertEquals(View.VISIBLE, smartLight.findViewById(R.id.pallet_screen).getVisibility());
        smartLight.findViewById(R.id.pallet_21).performClick();
        // The tapped cell's colour shows at once on the lit screen as opaque ARGB.
        assertEquals(0xFFFF0000, colour(smartLight, R.id.layout_screen));
        smartLight.findViewById(R.id.button_close).performClick();
        assertEquals(View.INVISIBLE, smartLight.findViewById(R.id.pallet_screen).getVisibility());
        // Closing keeps the preview and saves it under screencolor for later starts.
        assertEquals(0xFFFF0000, Device.prefs().getInt("screencolor", 0));

        smartLight.findViewById(R.id.button_screen).performClick();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, smartLight.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(R.drawable.bg_screen_off, background(smartLight, R.id.layout_screen));
        assertEquals(View.INVISIBLE, smartLight.findViewById(R.id.word_color).getVisibility());

        // the bar leads back to the LED
        smartLight.findViewById(R.id.bar_screen).performClick();
        smartLight.findViewById(R.id.button_led).performClick();
        assertTrue(Device.torchOn());
    }

    @Test
    public void toolbarShowsBatteryAndTapToastsTemperature() {
        // Level 80 of 100 at 300 tenths, so 30.0 °C.
        Device.setBattery(80, 300);
        SmartLight smartLight = start(true);
        Menu menu = toolbarMenu(smartLight);
        // Items 1 and 2 show the battery icon and percent; item 3 is the orientation switch.
        assertTrue(menu.findItem(1).isVisible() && menu.findItem(2).isVisible());
        assertEquals(R.drawable.action_battery85, shadowOf(menu.findItem(1).getIcon()).getCreatedFromResId());
        // The percent is padded with four trailing spaces.
        assertEquals("80%    ", menu.findItem(2).getTitle().toString());

        smartLight.onOptionsItemSelected(menu.findItem(1));
        // Fahrenheit is C x 9/5 + 32: 30.0 gives 86.0.
        assertEquals("80%,  30.0°C (86.0°F)", ShadowToast.getTextOfLatestToast());

        // a new level shows at once
        smartLight.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 12).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, -55));
        Device.idle();
        assertEquals(R.drawable.action_battery15, shadowOf(menu.findItem(1).getIcon()).getCreatedFromResId());
        smartLight.onOptionsItemSelected(menu.findItem(2));
        // -55 tenths is -5.5 °C; -5.5 x 9/5 + 32 = 22.1 °F.
        assertEquals("12%,  -5.5°C (22.1°F)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuSwitchesOrientationAndRemembersIt() {
        SmartLight smartLight = start(true);
        // Item 3 switches to landscape and saves islandscape.
        smartLight.onOptionsItemSelected(toolbarMenu(smartLight).findItem(3));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, smartLight.getRequestedOrientation());
        assertTrue(Device.prefs().getBoolean("islandscape", false));

        // the next start is in landscape, and the item leads back to portrait
        RuntimeEnvironment.setQualifiers("+land");
        smartLight = Device.start(SmartLight.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, smartLight.getRequestedOrientation());
        Menu menu = toolbarMenu(smartLight);
        // Called by hand so the item's title is refreshed for the current orientation.
        smartLight.onPrepareOptionsMenu(menu);
        assertEquals(smartLight.getString(R.string.menu_portrait), menu.findItem(3).getTitle().toString());
        smartLight.onOptionsItemSelected(menu.findItem(3));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, smartLight.getRequestedOrientation());
        assertFalse(Device.prefs().getBoolean("islandscape", true));
    }

    @Test
    public void lightIsOnAtStartWhenAsked() {
        Device.prefs().edit().putBoolean("onstartflash", true).commit();
        SmartLight smartLight = start(true);
        // onstartflash lights the torch during the start, with no tap.
        assertTrue(Device.torchOn());
        assertEquals(R.drawable.led_on, image(smartLight, R.id.button_led));
    }

    // Rules the jobs rest on

    @Test
    public void cameraApiSetsTorchFlashMode() {
        Device.prefs().edit().putBoolean("iscameraapi", true).commit();
        SmartLight smartLight = start(true);
        View led = smartLight.findViewById(R.id.button_led);

        // Through the old camera API the LED is a flash mode, so the camera2 torch stays off; the
        // second tap sets the mode to off.
        led.performClick();
        assertEquals("torch", Device.cameraParameters(0).getFlashMode());
        assertFalse(Device.torchOn());
        led.performClick();
        assertEquals("off", Device.cameraParameters(0).getFlashMode());
    }

    @Test
    @Config(shadows = MagnifierTest.DisplayRefused.class)
    public void cameraApiCameraThatRefusesThePreviewIsReleased() {
        Device.prefs().edit().putBoolean("iscameraapi", true).commit();
        start(true);
        // The shadow refuses the preview display; the camera it refused must have been released.
        assertTrue(shadowOf(MagnifierTest.DisplayRefused.refused).isReleased());
    }

    @Test
    public void withoutFlashTheScreenLightOpensWithNotice() {
        SmartLight smartLight = start(false);
        // Without flash the no-LED notice is on screen, the bar and label leading back to the LED
        // are hidden, and the screen light still works.
        assertTrue(hasText(smartLight.getWindow().getDecorView(), smartLight.getString(R.string.no_led)));
        assertEquals(View.INVISIBLE, smartLight.findViewById(R.id.bar_screen).getVisibility());
        assertEquals(View.INVISIBLE, smartLight.findViewById(R.id.word_bar_screen).getVisibility());
        smartLight.findViewById(R.id.button_screen).performClick();
        assertEquals(1.0f, smartLight.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void timerOnlyForMultiplesOfTenAndLongOnesEndTheActivity() {
        Device.prefs().edit().putString("flashtime", "15").commit();
        SmartLight smartLight = start(true);
        smartLight.findViewById(R.id.button_led).performClick();
        // 15 is not a multiple of ten, so no timer is set and the torch is still on after an hour.
        idleFor(3600);
        assertTrue(Device.torchOn());

        // 1800 seconds is a long timer: at exactly 1800 s it ends the screen light and finishes
        // the activity.
        Device.prefs().edit().putString("flashtime", "1800").commit();
        smartLight = Device.start(SmartLight.class);
        smartLight.findViewById(R.id.bar_led).performClick();
        smartLight.findViewById(R.id.button_screen).performClick();
        idleFor(1799);
        assertFalse(smartLight.isFinishing());
        idleFor(1);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, smartLight.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(smartLight.isFinishing());
    }

    @Test
    public void ledDuringSosTakesTheLightOver() throws InterruptedException {
        SmartLight smartLight = start(true);
        smartLight.findViewById(R.id.button_sos).performClick();
        awaitTorch(sosBlinker(), true);

        // The LED tap ends SOS and keeps the torch on; the blinker skips its own turn-off because
        // flashOn is set.
        smartLight.findViewById(R.id.button_led).performClick();
        joinSosBlinkers();
        assertTrue(Device.torchOn());
        assertEquals(R.drawable.bg_flash_on, background(smartLight, R.id.layout_led));
    }

    @Test
    public void screenModeStartsLitInSavedColourAndBackRestoresIt() {
        // lastscreen 1 together with onstartflash starts in screen mode, lit at full brightness in
        // the saved colour.
        Device.prefs().edit().putInt("screencolor", 0xFFFF0000).putInt("lastscreen", 1)
                .putBoolean("onstartflash", true).commit();
        SmartLight smartLight = start(true);
        assertEquals(1.0f, smartLight.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(0xFFFF0000, colour(smartLight, R.id.layout_screen));

        // back while the palette is open drops the previewed colour
        smartLight.findViewById(R.id.button_color).performClick();
        smartLight.findViewById(R.id.pallet_28).performClick();
        assertEquals(0xFF0054FF, colour(smartLight, R.id.layout_screen));
        // Back first closes the palette and restores the saved colour instead of leaving.
        smartLight.onBackPressed();
        assertEquals(0xFFFF0000, colour(smartLight, R.id.layout_screen));
        assertEquals(View.INVISIBLE, smartLight.findViewById(R.id.pallet_screen).getVisibility());
        assertFalse(smartLight.isFinishing());
    }

    private static SmartLight start(boolean flash) {
        // A new device per start, never with a front camera; flash decides between the LED and the
        // no-LED notice.
        Device.setUp(flash, false);
        return Device.start(SmartLight.class);
    }

    private static void idleFor(int seconds) {
        // Seconds, unlike DrawerTest's milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Menu toolbarMenu(SmartLight smartLight) {
        return ((Toolbar) smartLight.findViewById(R.id.toolbar)).getMenu();
    }

    private static int background(SmartLight smartLight, int id) {
        // The resource id the background drawable was created from.
        return shadowOf(smartLight.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static int colour(SmartLight smartLight, int id) {
        // Screen light colours are ColorDrawables, so the ARGB is read directly.
        return ((ColorDrawable) smartLight.findViewById(id).getBackground()).getColor();
    }

    private static int image(SmartLight smartLight, int id) {
        return shadowOf(((ImageView) smartLight.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Depth-first over the view tree for a TextView with exactly this text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    // The running SOS thread
    private static Thread sosBlinker() {
        // Searches every live thread; returns the first alive SosBlinker, or null when none runs.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SosBlinker && thread.isAlive()) return thread;
        }
        return null;
    }

    // SosBlinker is a real thread: wait on it (bounded) until the torch changes, idling the main looper meanwhile
    private static void awaitTorch(Thread blinker, boolean on) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms join, about five seconds; idling runs
        // main-thread work while the join waits out the thread's sleeps.
        for (int i = 0; Device.torchOn() != on; i++) {
            assertTrue("torch never turned " + (on ? "on" : "off"), i < 500);
            Device.idle();
            blinker.join(10);
        }
    }

    // Waits (bounded) for any SOS thread to end
    private static void joinSosBlinkers() throws InterruptedException {
        // Looks again after each join, so every blinker left is waited for, each up to five
        // seconds before the test fails.
        for (Thread blinker = sosBlinker(); blinker != null; blinker = sosBlinker()) {
            blinker.join(5000);
            assertFalse("SOS still blinking", blinker.isAlive());
        }
    }
}
