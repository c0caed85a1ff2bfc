/*
 * Drives the main activity as a user would, through the navigation drawer, the settings screen,
 * dialogs, permission answers and taps that play tones, and checks what it started, saved or
 * showed. setUp gives every test a device with flash and a front camera and resets two static
 * SmartLight flags, since static state is not reset by an activity's lifecycle. Started activities
 * are read one at a time from the application's queue with nextStarted, so a check sees the oldest
 * start not yet read and every earlier start must be drained first. Launch-count features are
 * reached by writing smartcount before a start.
 */
package kr.dradavan.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;

// Drawer (tool switch, menu), settings, expiry notice, rating prompt, permission notice and sounds, as a user runs them

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * The developer's store search, opened both by the expiry notice's OK and by the drawer's
     * more-apps item.
     */
    private static final String STORE_SEARCH = "market://search?q=pub:\"Example Studio\"";

    @Before
    public void setUp() {
        Device.setUp(true, true);
        // Static flags outlive an activity, so each test starts from the same zoom and flip state.
        SmartLight.zoomEnabled = true;
        SmartLight.flipped = false;
    }

    @Test
    public void headerItemReopensTheAppInThatTool() {
        ActivityController<SmartLight> controller = Device.launch(SmartLight.class);
        SmartLight smartLight = controller.get();
        header(smartLight, R.id.layout_0).performClick(); // the current tool: nothing
        assertFalse(smartLight.isFinishing());

        // Picking another tool saves it as lightkind and finishes; the restart is not started at
        // once, since nextStarted is still null after destroy and the start only appears after 200
        // ms of looper time.
        header(smartLight, R.id.layout_2).performClick();
        assertEquals("2", Device.prefs().getString("lightkind", "0"));
        assertTrue(smartLight.isFinishing());
        controller.pause().stop().destroy();
        assertNull(nextStarted());
        idleFor(200);
        assertStarted(SmartLight.class, nextStarted());
        // The new start reads lightkind 2 and titles its bar with the mirror.
        assertEquals("Mirror", Device.start(SmartLight.class).getSupportActionBar().getTitle());
    }

    @Test
    public void drawerMenuStartsEachItemsAppOrGoesOnWithout() {
        // The network country feeds the feedback subject, which ends with it.
        shadowOf((TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("kr");
        SmartLight smartLight = Device.start(SmartLight.class);

        Intent chooser = select(smartLight, R.id.drawer_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser; the share intent itself rides in EXTRA_INTENT, and its
        // text ends with the app's store page address and a newline.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=kr.dradavan.light\n"));
        Intent mail = select(smartLight, R.id.drawer_feedback);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject joins the app name and version, the device model and the network country set
        // above.
        assertEquals("[Smart Light 1.0] " + Build.MODEL + ". kr", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertStarted(PrefActivity.class, select(smartLight, R.id.drawer_settings));
        assertEquals("https://example.com/smart-light", select(smartLight, R.id.drawer_blog).getDataString());
        assertEquals("vnd.youtube:smartlightdemo", select(smartLight, R.id.drawer_youtube).getDataString());
        assertEquals(STORE_SEARCH, select(smartLight, R.id.drawer_moreapps).getDataString());

        // with no app to open them, only the app's own settings screen opens and the app goes on
        shadowOf(Device.app()).checkActivities(true);
        // With checkActivities on, a start that no installed activity matches is refused, so each
        // item takes its no-app path; items are picked in menu order.
        Menu menu = drawer(smartLight).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            smartLight.onNavigationItemSelected(menu.getItem(i));
        }
        assertStarted(PrefActivity.class, nextStarted());
        // One start for the whole menu: every other item went on without starting anything and
        // without ending the activity.
        assertNull(nextStarted());
        assertFalse(smartLight.isFinishing());
    }

    @Test
    public void settingsShowTheCodesDefaultsAndApplyAtNextStart() {
        // Built directly, since the settings screen needs none of launch's surface, focus or
        // service steps.
        PrefActivity settings = Robolectric.buildActivity(PrefActivity.class).setup().get();
        // The values the screen shows on a fresh app with nothing saved yet.
        for (String key : new String[] { "onstartflash", "onscreenoff", "iscameraapi" }) {
            assertFalse(key, ((CheckBoxPreference) settings.findPreference(key)).isChecked());
        }
        for (String key : new String[] { "iseffectlight", "isbattery" }) {
            assertTrue(key, ((CheckBoxPreference) settings.findPreference(key)).isChecked());
        }
        assertEquals("0", ((ListPreference) settings.findPreference("flashtime")).getValue());
        assertEquals("0", ((ListPreference) settings.findPreference("lightkind")).getValue());

        // "Tool at start" (the 7th item), then the magnifier
        settings.getListView().performItemClick(null, 6, 6);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the magnifier, as the title at the next start shows.
        shadowOf(choices).clickOnItem(1);
        choices.dismiss(); // the pick posts this on the dialog's window, which Robolectric does not attach
        Device.idle();
        // The pick is only saved; a fresh start reads it and opens in that tool.
        assertEquals("Magnifier", Device.start(SmartLight.class).getSupportActionBar().getTitle());
    }

    @Test
    public void expiryNoticeLeadsToTheStoreOrCloses() {
        Device.start(SmartLight.class);
        // The notice is up as soon as the activity has started.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(Device.app().getString(R.string.expire_error), shadowOf(notice).getMessage());
        // OK goes through ExpireOkListener to the developer's store search.
        click(notice, AlertDialog.BUTTON_POSITIVE);
        assertEquals(STORE_SEARCH, nextStarted().getDataString());

        // A second start shows a fresh notice; its negative button just dismisses it and starts
        // nothing.
        Device.start(SmartLight.class);
        notice = ShadowAlertDialog.getLatestAlertDialog();
        click(notice, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(notice.isShowing());
    }

    @Test
    public void ratingPromptOnBackAtItsLaunches() {
        // launch 8: Later leaves and asks again
        SmartLight smartLight = launchNumber(8);
        // At a prompting launch back shows the dialog instead of leaving.
        smartLight.onBackPressed();
        assertEquals("Rate Smart Light", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Neutral is Later (RateLaterListener), which finishes as back would.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(smartLight.isFinishing());

        // launch 12: OK opens the store page and asks no more, so back at 16 leaves
        launchNumber(12).onBackPressed();
        // Positive opens the app's own store page and stops the prompt, so launch 16, otherwise a
        // prompting launch, leaves on back.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=kr.dradavan.light", nextStarted().getDataString());
        smartLight = launchNumber(16);
        smartLight.onBackPressed();
        assertTrue(smartLight.isFinishing());
    }

    @Test
    public void oldAppIsOfferedForRemovalOnlyAtCheckLaunches() {
        // The older app's package is present with a launcher activity, which is what the check
        // looks for.
        Device.install("kr.sira.flash");

        // Launch 5 is a check launch: only the uninstall screen for that package opens, with a
        // toast.
        launchNumber(5);
        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:kr.sira.flash", uninstall.getDataString());
        assertNull(nextStarted());
        assertEquals(Device.app().getString(R.string.remove_free), ShadowToast.getTextOfLatestToast());

        // Launch 3 offers nothing though the package is still installed.
        launchNumber(3);
        assertNull(nextStarted());
    }

    @Test
    public void refusedCameraShowsNoticeAndGrantedRestarts() {
        // Tool 1 gives the camera notice; with iscameraapi the flashlight gives the LED notice
        // instead (see the test below).
        Device.prefs().edit().putString("lightkind", "1").commit();
        SmartLight smartLight = startRefused();
        // Request code 1 is what answer passes back.
        assertEquals(1, shadowOf(smartLight).getLastRequestedPermission().requestCode);

        answer(smartLight, PackageManager.PERMISSION_DENIED);
        // A denial with no rationale shows the camera notice with a Settings action.
        assertEquals(smartLight.getText(R.string.permission_camera), snackbar(smartLight, R.id.snackbar_text).getText());
        TextView action = snackbar(smartLight, R.id.snackbar_action);
        assertEquals("Settings", action.getText().toString());
        action.performClick();
        // Compared through toUri(0), since Intent does not define equals on its contents.
        assertEquals(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:kr.dradavan.light")).toUri(0), nextStarted().toUri(0));

        // A grant finishes the activity; the restart only appears after a second of looper time.
        answer(smartLight, PackageManager.PERMISSION_GRANTED);
        assertTrue(smartLight.isFinishing());
        idleFor(1000);
        assertStarted(SmartLight.class, nextStarted());
    }

    @Test
    public void tapsPlaySoundsOnlyWhenEffectsAreOn() {
        // The played-tone list is static, so the count is taken first and only the increase is
        // checked.
        int played = ShadowToneGenerator.getPlayedTones().size();
        Device.start(SmartLight.class).findViewById(R.id.button_led).performClick();
        assertEquals(played + 1, ShadowToneGenerator.getPlayedTones().size());

        // A fresh start reads the option as off; FreezeTracker.track then returns before playing,
        // so the count stays.
        Device.prefs().edit().putBoolean("iseffectlight", false).commit();
        Device.start(SmartLight.class).findViewById(R.id.button_led).performClick();
        assertEquals(played + 1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void switchToMagnifierFreesTheLedKeptOnForScreenOff() {
        // onscreenoff keeps the LED on when the screen goes off; switching tool must still turn
        // the torch off.
        Device.prefs().edit().putBoolean("onscreenoff", true).commit();
        SmartLight smartLight = Device.start(SmartLight.class);
        smartLight.findViewById(R.id.button_led).performClick();
        assertTrue(Device.torchOn());
        header(smartLight, R.id.layout_1).performClick();
        assertFalse(Device.torchOn());
    }

    @Test
    public void ratingPromptOnlyAtLaunches8To20EveryFourth() {
        // 7, 9 and 24 are not prompting launches (24 is past the last), so back leaves at once.
        for (int launch : new int[] { 7, 9, 24 }) {
            SmartLight smartLight = launchNumber(launch);
            smartLight.onBackPressed();
            assertTrue(smartLight.isFinishing());
        }

        // launch 20, the last: No thanks leaves and asks no more
        SmartLight smartLight = launchNumber(20);
        smartLight.onBackPressed();
        // Not finishing yet shows the prompt is up.
        assertFalse(smartLight.isFinishing());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(smartLight.isFinishing());
        // smartcomment false is what stops any later prompt.
        assertFalse(Device.prefs().getBoolean("smartcomment", true));
    }

    @Test
    public void refusedLedPermissionFallsBackToTheTorchAndRationaleNeedsNoSettings() {
        // A denial with iscameraapi on turns the option off, so the LED goes back to the camera2
        // torch.
        Device.prefs().edit().putBoolean("iscameraapi", true).commit();
        SmartLight smartLight = startRefused();
        answer(smartLight, PackageManager.PERMISSION_DENIED);
        assertEquals(smartLight.getText(R.string.permission_led), snackbar(smartLight, R.id.snackbar_text).getText());
        assertFalse(Device.prefs().getBoolean("iscameraapi", true));

        // With a rationale to show, the notice is a plain denial and the Settings action is
        // hidden.
        shadowOf(Device.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answer(smartLight, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied (camera)", snackbar(smartLight, R.id.snackbar_text).getText().toString());
        assertEquals(View.GONE, snackbar(smartLight, R.id.snackbar_action).getVisibility());
    }

    private static NavigationView drawer(SmartLight smartLight) {
        return smartLight.findViewById(R.id.drawer_view);
    }

    private static View header(SmartLight smartLight, int id) {
        // Tool items live in the first header view, not in the menu.
        return drawer(smartLight).getHeaderView(0).findViewById(id);
    }

    // Picks a drawer menu item; returns the activity it started
    private static Intent select(SmartLight smartLight, int id) {
        // Calls the listener directly instead of clicking, then returns the next start, or null if
        // the item started nothing.
        smartLight.onNavigationItemSelected(drawer(smartLight).getMenu().findItem(id));
        return nextStarted();
    }

    private static void assertStarted(Class<?> activityClass, Intent intent) {
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
    }

    private static Intent nextStarted() {
        // Each call consumes one queued start, oldest first.
        return shadowOf(Device.app()).getNextStartedActivity();
    }

    private static void click(AlertDialog dialog, int button) {
        // Idles so work the button posts has run before the test checks.
        dialog.getButton(button).performClick();
        Device.idle();
    }

    // Starts the app for the given launch (the counter is kept in smartcount)
    private static SmartLight launchNumber(int launch) {
        // Stores launch - 1 because the start counts itself: launchNumber(8) writes 7 and the app
        // counts this start as 8.
        Device.prefs().edit().putInt("smartcount", launch - 1).commit();
        return Device.start(SmartLight.class);
    }

    // Starts the app without the camera permission; it asks for it
    private static SmartLight startRefused() {
        // Denied before the start, which then asks through the request-permissions activity; that
        // start is drained here so later checks see only what follows.
        shadowOf(Device.app()).denyPermissions(Manifest.permission.CAMERA);
        SmartLight smartLight = Device.start(SmartLight.class);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        return smartLight;
    }

    private static void answer(SmartLight smartLight, int result) {
        // Request code 1 matches the one the app asked with.
        smartLight.onRequestPermissionsResult(1, new String[] { Manifest.permission.CAMERA }, new int[] { result });
        Device.idle();
    }

    private static TextView snackbar(SmartLight activity, int id) {
        // Snackbar views sit in the decor view, outside the activity's content view.
        return activity.getWindow().getDecorView().findViewById(id);
    }

    private static void idleFor(long millis) {
        // Moves the looper clock in milliseconds so delayed posts, such as a restart, come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
