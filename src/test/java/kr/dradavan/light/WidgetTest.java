/*
 * The tests play both the user and the system around the torch widget. tap() clicks the widget
 * icon, catches the intent it starts and runs FlashWMain through its lifecycle. runServices() then
 * hands queued start commands to a single ServiceController kept in the service field, and on a
 * stop request destroys it, keeping its shadow in stoppedService. FlashWService keeps its state in
 * static fields that outlive a test, so setUp resets them before each one. awaitRelease() waits in
 * real time for the service's release thread to finish.
 */
package kr.dradavan.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

// The torch widget on the home screen: FlashWProvider places it, a tap starts FlashWMain, FlashWService keeps the
// torch and FlashWReceiver shows its state. The widget classes are instrumented so that their System.currentTimeMillis
// (150 ms tap guard, timer deadline) follows Robolectric's clock, as it follows the real one on a device.

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class, instrumentedPackages = "kr.dradavan.light.FlashW")
public class WidgetTest {
    /**
     * Id of the widget created in setUp; widgetIcon reads the widget's view by this id.
     */
    private int widgetId;
    private ServiceController<FlashWService> service;   // the running FlashWService, as the system keeps it
    /**
     * Shadow of the last service destroyed by runServices; a test can set it to null to see
     * whether another stop happens.
     */
    private ShadowService stoppedService;

    // The launcher updates every widget of a provider; Robolectric's widget host only updates them by id
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up every widget id bound to the provider, so an update sent by component
            // reaches the widget created in setUp.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Before
    public void setUp() {
        Device.setUp(true, true);
        FlashWService.started = false;
        FlashWService.busy = false;
        FlashWService.flashOn = false;
        FlashWService.lastToggle = -1000; // no tap yet (Robolectric's clock starts near 0)
        FlashWService.useCameraApi = false;
        FlashWService.serviceRunning = false;
        FlashWService.closeScreenActive = false;
        FlashWService.stopDisabled = false;
        FlashWService.camera = null;
        FlashWService.cameraParams = null;
        FlashWService.torchController = null;
        // firstForeground is written through reflection because, unlike the other fields, it is
        // not assigned directly.
        ReflectionHelpers.setStaticField(FlashWService.class, "firstForeground", true);
        // Each test binds a new FlashWProvider widget with the flash_widget layout.
        widgetId = shadowOf(AppWidgetManager.getInstance(Device.app())).createWidget(FlashWProvider.class, R.layout.flash_widget);
    }

    @Test
    public void placedWidgetStartsTheTorchToggle() {
        widgetIcon().performClick();

        Intent started = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(FlashWMain.class.getName(), started.getComponent().getClassName());
        // Before the torch has been used, the widget shows the off icon.
        assertEquals(R.drawable.flash_widget_off, shadowOf(widgetIcon().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapsTurnTheTorchOnAndOff() {
        tap();
        assertTrue(Device.torchOn());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(Device.app().getString(R.string.notice_turnoff), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.flash_widget_on, shadowOf(widgetIcon().getDrawable()).getCreatedFromResId());

        // Moves the clock 200 ms on, past the 150 ms guard, so the second tap is accepted.
        idleFor(200);
        tap();
        awaitRelease();
        assertFalse(Device.torchOn());
        // A null service means runServices received a stop request and destroyed the service.
        assertNull(service);
        assertTrue(stoppedService.isForegroundStopped());
        assertFalse(FlashWService.serviceRunning);
        assertFalse(releaseThreadRuns());
        assertEquals(R.drawable.flash_widget_off, shadowOf(widgetIcon().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void timerTurnsTheTorchOffByItself() {
        Device.prefs().edit().putString("flashtime", "10").commit();
        tap();
        // The reference is kept because FlashWService.camera is cleared once the camera is
        // released, and the test still checks this object afterwards.
        Camera camera = FlashWService.camera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // With flashtime "10", 10000 ms of idling reaches the timer's deadline; runServices then
        // delivers the start and stop requests the timer queued.
        idleFor(10000);
        runServices();
        awaitRelease();
        // The released camera object can no longer be asked, so the flash mode is read from the
        // device's parameters for camera 0.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Device.cameraParameters(0).getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(service);
        assertEquals(R.drawable.flash_widget_off, shadowOf(widgetIcon().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutLedTheScreenLightsUntilItsButton() {
        Device.prefs().edit().putBoolean("isled", false).commit();
        ActivityController<FlashWMain> main = tap();
        // A brightness of 1.0 is full screen brightness, which is the light when there is no LED.
        assertEquals(1.0f, main.get().getWindow().getAttributes().screenBrightness, 0);
        assertFalse(main.get().isFinishing());

        main.get().findViewById(R.id.button_screen).performClick();
        assertTrue(main.get().isFinishing());
        assertFalse(Device.torchOn());
        assertNull(service);
    }

    @Test
    public void closeStopsTheRunningServiceOnly() {
        tap();
        // FlashWClose is started while the service from the tap is running.
        ActivityController<FlashWClose> close = start(FlashWClose.class);
        assertNull(service);
        assertFalse(FlashWService.serviceRunning);
        assertTrue(close.get().isFinishing());

        // Cleared so that a second destroy would show up; with no service left, the second close
        // must stop nothing.
        stoppedService = null;
        close = start(FlashWClose.class);
        assertTrue(close.get().isFinishing());
        assertNull(service);
        assertNull(stoppedService);
    }

    @Test
    public void tapWithin150msOfTheLastIsIgnored() {
        tap();
        idleUntil(FlashWService.lastToggle + 149);
        tap();
        assertTrue(Device.torchOn());
        assertNull(shadowOf(Device.app()).getNextStartedService());

        // The gap is now exactly 150 ms, which already counts as a new tap, so the torch goes off.
        idleUntil(FlashWService.lastToggle + 150);
        tap();
        awaitRelease();
        assertFalse(Device.torchOn());
    }

    @Test
    public void earlierTimerDoesNotCutANewerLightShort() {
        Device.prefs().edit().putString("flashtime", "10").commit();
        tap();
        idleFor(4000);
        tap();
        awaitRelease();
        idleFor(4000);
        tap();
        Camera camera = FlashWService.camera;

        idleFor(2000); // the first timer runs out: the light on since 2 s stays
        runServices();
        assertTrue(FlashWService.flashOn);
        assertNotNull(service);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        idleFor(8000);
        runServices();
        awaitRelease();
        assertTrue(shadowOf(camera).isReleased());
    }

    /**
     * Looked up on each call, so it shows the view from the widget's latest update.
     */
    private ImageView widgetIcon() {
        return (ImageView) shadowOf(AppWidgetManager.getInstance(Device.app())).getViewFor(widgetId).findViewById(R.id.icon_widget);
    }

    // The user taps the widget: its pending intent starts FlashWMain, which closes once its window has focus
    private ActivityController<FlashWMain> tap() {
        widgetIcon().performClick();
        Intent intent = shadowOf(Device.app()).getNextStartedActivity();
        return run(Robolectric.buildActivity(FlashWMain.class, intent));
    }

    private <T extends Activity> ActivityController<T> start(Class<T> activityClass) {
        return run(Robolectric.buildActivity(activityClass));
    }

    // As the system runs an activity: one that finishes in onCreate goes straight to onDestroy
    private <T extends Activity> ActivityController<T> run(ActivityController<T> controller) {
        // An activity that calls finish in onCreate is destroyed straight away, without being
        // started or resumed.
        controller.create();
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
            Device.createSurfaces(controller.get().getWindow().getDecorView());
            // FlashWMain closes once its window has focus, so finishing is checked again after
            // focus is given and the activity is then taken down.
            controller.windowFocusChanged(true);
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
            }
        }
        // Services started by the activity only run when runServices hands on their intents.
        runServices();
        return controller;
    }

    // The system's part: start commands go to the running service (created first), a stop destroys it
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(Device.app()).getNextStartedService()) != null) {
            // The service is created only once; later start commands go to the same instance until
            // a stop destroys it.
            if (service == null) {
                service = Robolectric.buildService(FlashWService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        // A stop request that arrives with no service running is removed from the queue and
        // otherwise ignored.
        if (shadowOf(Device.app()).getNextStoppedService() != null && service != null) {
            stoppedService = shadowOf(service.destroy().get());
            service = null;
        }
        Device.idle();
    }

    // FlashWService frees the torch or camera on a thread of its own: wait for it to end, at most 10 s
    private static void awaitRelease() {
        // The deadline uses System.nanoTime in this uninstrumented test class, so it counts real
        // time while the release thread runs; Robolectric's clock does not move here.
        long end = System.nanoTime() + 10_000_000_000L;
        while ((FlashWService.busy || FlashWService.torchController != null || FlashWService.camera != null || releaseThreadRuns())
                && System.nanoTime() < end) {
            Device.idle();
            // Gives the release thread a chance to run between polls.
            Thread.yield();
        }
        // Runs whatever the release thread posted to the main looper before it ended.
        Device.idle();
    }

    /**
     * Scans the stack of every live thread for a frame of FlashWService or one of its nested or
     * anonymous classes, whose names share that prefix.
     */
    private static boolean releaseThreadRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(FlashWService.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // The widget classes' clock (ShadowSystem: System.currentTimeMillis in instrumented classes)
    private static void idleUntil(long time) {
        // Converts an absolute time on the widget classes' clock into the idle time still needed
        // to reach it.
        idleFor(time - ShadowSystem.currentTimeMillis());
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by the given span and runs every task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
