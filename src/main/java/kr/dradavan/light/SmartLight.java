/*
 * Runs a three-tool activity picked by the stored "lightkind" preference: 0 is a flashlight that
 * drives either the camera LED or a full-brightness coloured screen, 1 is a back-camera magnifier
 * with zoom, flash, focus and capture, and 2 is a front-camera mirror with flip, effect and
 * capture. onCreate reads preferences, locks the orientation and inflates the magnifier or mirror
 * layout. When locking the orientation forces a recreation, it sets restarting, and every later
 * lifecycle callback returns early. onStart inflates the flashlight layout, picks the LED driver
 * and attaches the battery, shake and camera listeners. Choosing another tool in the drawer header
 * stores the kind, finishes, and onDestroy starts a fresh instance.
 */
package kr.dradavan.light;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import app.camera.ShakeDetector;
import app.camera.TorchController;
import app.capture.AppUtils;
import app.capture.CaptureHelper;
import app.capture.ColorPalette;
import app.capture.DeviceScreenSpec;

/**
 * Every button in all three layouts, and every palette cell, is wired to this instance, so onClick
 * dispatches on view id. Drawer menu items go to onNavigationItemSelected. Because ids from
 * different layouts share one switch, a case may run only when its layout is the one inflated.
 */
public class SmartLight extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Recreated and started in each onStart and handed to TrackerReleaseTask in onStop. Buttons
     * call track with small integer codes (0, 1, 3, 5) only when effectEnabled is set and this
     * reference is non-null.
     */
    public static FreezeTracker effectPlayer;
    /**
     * Reloaded from the "iseffectlight" preference in each onStart; every track call is gated on
     * it.
     */
    public static boolean effectEnabled = true;

    /**
     * Persisted as "islandscape". In multi-window mode it is recomputed from the window's real
     * width and height instead of being read from preferences.
     */
    static boolean landscape;
    /**
     * When false, bindFlashViews greys out and unhooks both zoom buttons, and the pinch and
     * volume-key zoom paths skip their work.
     */
    static boolean zoomEnabled = true;
    /**
     * Zoom step kept in the range 0 to 5; each increment and decrement site clamps it by hand. It
     * is persisted as "zoomnum" for the magnifier. In mirror mode the zoom listener copies the
     * seek bar progress into it.
     */
    static int zoomLevel;
    /**
     * Shared through static fields so that static helpers such as setMagnifierZoom and
     * updateZoomButtons can reach the current views without an instance.
     */
    static CameraMag magnifierView;
    static ImageView zoomOutButton, zoomInButton, autoFocusButton;
    /**
     * True shows the normal magnifier controls. False shows the compact portrait frame built by
     * setFullscreenLayout, which hides rotate and autofocus. It is persisted as "isscreenfull" and
     * reapplied in onResume.
     */
    static boolean screenFull = true;
    private static View finderView;
    /**
     * Launch counter stored as "smartcount". It is bumped once per fresh start and sometimes a
     * second time. It schedules the no-LED snackbar, the removal prompts, the periodic checks and
     * the rating dialog.
     */
    static int launchCount;
    static boolean smartCheck;
    /**
     * Initial mirror seek bar position, applied to both the bar and the MirrorController when the
     * mirror layout is built.
     */
    static int mirrorProgress = 4;
    /**
     * 0 flashlight, 1 magnifier, 2 mirror. onCreate may rewrite it for the session when the needed
     * camera is missing.
     */
    static int lightKind;
    protected static TextureView mirrorTexture;
    private static MirrorController mirrorController;
    protected static boolean flipped;
    /**
     * Border light cycle position: 0 hidden, 1 shown, 2 redrawn, and the third press wraps back to
     * 0.
     */
    static int borderState;
    /**
     * Incremented by the rotate button. Because the field is static, its value outlives recreation
     * of the activity within the process and is applied again through CameraMag.setRotation in
     * onCreate.
     */
    private static int rotation;
    private NavigationView navigationView;
    private SharedPreferences prefs;
    /**
     * Set when the requested orientation differs from the current one, so the system will recreate
     * the activity. Setup and teardown are skipped for this doomed instance.
     */
    private boolean restarting = false;
    /**
     * Toolbar height, used as top padding so overlay buttons sit below the toolbar.
     */
    private int topPadding = 0;
    /**
     * Set by the tool switcher just before finish; onDestroy reads it to start the activity again.
     */
    private boolean relaunch = false;
    private CameraFlash flashSurface;
    private ImageView mainButton;
    private ImageView barButton;
    private ImageView colorButton;
    private ImageView sosButton;
    private TorchController ledController = null;
    /**
     * Selects the LED driver. True uses the CameraFlash surface view; false uses TorchController.
     * It is forced true below Android M.
     */
    private boolean cameraApi = false;
    boolean hasLed = true;
    boolean flashOn = false;
    boolean sosOn = false;
    private boolean screenOn = false;
    /**
     * 0 shows the LED layout, 1 shows the coloured-screen layout. It is persisted as "lastscreen"
     * and forced to 1 when there is no LED.
     */
    private int screenMode = 0;
    /**
     * Main-thread handler on which blinkRunnable is posted and removed for the auto-off timer.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Auto-off delay in seconds, read from "flashtime". onResume keeps only multiples of 10; 0
     * disables the timer.
     */
    private int flashTime = 0;
    private BroadcastReceiver batteryReceiver;
    boolean batteryEnabled = true;
    int batteryLevel = 0;
    /**
     * Auto-on request from "onstartflash". onWindowFocusChanged consumes it, and onPause reloads
     * it from preferences.
     */
    private boolean startFlash = false;
    /**
     * From "onscreenoff". It lets the LED stay lit through onPause on the paths that check it.
     */
    private boolean screenOffEnabled = false;
    private int screenColor = Color.WHITE;
    /**
     * Colour saved when the palette opens, so cancelling through back, the bar button, onPause or
     * the timer can restore it.
     */
    private int previousColor = Color.WHITE;
    private boolean colorButtonEnabled = true;
    private boolean palletOpen = false;
    boolean autoFocusEnabled = true;
    private SeekBarZoom zoomSeekBar;
    private boolean tablet = false;
    /**
     * Horizontal shift in pixels applied after the mirror's horizontal flip. The size listener
     * sets it to the finder width, or to 0.
     */
    int flipOffset = 0;
    private boolean hasFrontCamera = true;
    private boolean hasCamera = true;
    /**
     * Pinch state: 0 idle, 1 one finger down, 2 two fingers far enough apart to zoom.
     */
    private int touchState = 0;
    /**
     * Stays true only while no second pointer has touched down, so a plain tap on release triggers
     * tap-to-focus.
     */
    private boolean touchFirst = true;
    /**
     * Finger spacing when the second pointer went down, the denominator of the pinch ratio.
     */
    private float startDistance = 1.0f;
    /**
     * Last pinch bucket (-5 to 5) reached in this gesture; zoom moves one level each time the
     * bucket changes.
     */
    private int zoomStep = 0;
    RelativeLayout rootLayout;
    private SharedPreferences.Editor prefsEditor;
    private ShakeDetector shakeDetector;
    Menu menu;
    ImageView flashButton;
    private ImageView rotateButton, shareButton, saveButton, flipButton;
    ImageView fullscreenButton;
    SeekBar bwSeekBar;
    ImageView effectButton;
    private View borderView;
    private ImageView borderLightButton;
    /**
     * Limits the rating dialog to one showing per activity instance.
     */
    private boolean ratingShown = false;
    String temperature, fahrenheit;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared preferences editor below is reused by every later method that persists state.
        super.onCreate(savedInstanceState);

        // Prepare App infomation
        final Resources res = getResources();
        prefs = PreferenceManager.getDefaultSharedPreferences(SmartLight.this);
        prefsEditor = prefs.edit();
        // Orientation preference read first, because the orientation lock decision further down
        // depends on it.
        landscape = prefs.getBoolean("islandscape", false);

        // Multi Window mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            // In a split window the pane shape decides the orientation: a pane wider than tall
            // counts as landscape, whatever the stored preference says.
            landscape = res.getDisplayMetrics().heightPixels < res.getDisplayMetrics().widthPixels;
        }
        // The kind is stored as a string, so a non-numeric value would make parseInt throw here.
        lightKind = Integer.parseInt(prefs.getString("lightkind", "0"));
        tablet = prefs.getBoolean("issensor30", false);

        // Prepare
        String devicewidth = prefs.getString("devicewidth", "0");
        // A stored width of "0" (the default) marks the first run, which triggers the device probe
        // below.
        final float prevDeviceWidth = Float.parseFloat(devicewidth);
        final Configuration config = res.getConfiguration();

        // Set screen orientation
        if (landscape) {
            // Configuration orientation is 1 for portrait and 2 for landscape. An odd value while
            // landscape is wanted means the lock below will rotate and recreate the activity.
            // restarting lets this instance skip all UI work. Example: the device is held upright
            // (1) with "islandscape" true, so 1 % 2 == 1 and restarting becomes true.
            if (config.orientation % 2 == 1) {
                restarting = true;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            landscape = true;
        } else {
            // Mirror case: an even value (2, landscape) while portrait is wanted means the
            // portrait lock will recreate the activity.
            if (config.orientation % 2 == 0) {
                restarting = true;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // LED availability cached from the first-run probe. Without an LED only the screen light
        // exists, so screenMode is forced to 1.
        hasLed = prefs.getBoolean("isled", true);
        if (hasLed) {
            screenMode = prefs.getInt("lastscreen", 0);
        } else {
            screenMode = 1;
        }
        startFlash = prefs.getBoolean("onstartflash", false);
        // Auto-on applies only to the flashlight. It marks the LED on when the LED layout will be
        // shown, and otherwise marks the screen on. The light itself is switched on later in
        // onWindowFocusChanged.
        if (startFlash && lightKind == 0) {
            if (screenMode == 0 && hasLed) {
                flashOn = true;
            } else {
                screenOn = true;
            }
        }
        screenColor = prefs.getInt("screencolor", Color.WHITE);
        zoomLevel = prefs.getInt("zoomnum", 0);
        screenFull = prefs.getBoolean("isscreenfull", true);

        // First run: check the device
        if (prevDeviceWidth == 0) {
            DeviceScreenSpec deviceSpec = new DeviceScreenSpec(this);
            float deviceWidth = deviceSpec.getDisplayWidth();
            // The LED flag starts from the probe's getScalable result and is then cleared if the
            // platform reports no camera flash feature.
            hasLed = deviceSpec.getScalable();
            tablet = deviceSpec.isTablet();

            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                hasLed = false;
                screenMode = 1;
            }

            // Device specific issues
            if (deviceWidth > 170.0f || (tablet && (deviceWidth > 150.0f || deviceWidth < 0.0f))) { // display width
                landscape = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                restarting = true;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // OS version
                // Below Android M only the camera-surface LED driver is used, so the preference is
                // preset to match onStart's forced choice.
                prefsEditor.putBoolean("iscameraapi", true);
            }

            // Store values
            prefsEditor.putLong("smarttime", System.currentTimeMillis());
            // Persisting a non-zero width stops the first-run probe from repeating.
            prefsEditor.putString("devicewidth", "" + deviceWidth);
            prefsEditor.putBoolean("issensor30", tablet);
            prefsEditor.putBoolean("isled", hasLed);
            prefsEditor.putBoolean("islandscape", landscape);
            prefsEditor.apply();
        }

        // Need Rating?
        smartCheck = prefs.getBoolean("smartcheck", false);
        // When IntroCheck reports 0 and the flag is not yet set, the flag is set and persisted.
        if (IntroCheck.lastResponse == 0 && !smartCheck) {
            prefsEditor.putBoolean("smartcheck", true);
            smartCheck = true;
        }
        // launchCount in this log still holds the static value left by any earlier instance,
        // because it is reloaded from preferences on the next line.
        Log.i("PowerManager", "Ulight "+launchCount+" : "+IntroCheck.licenseChecked+", "+IntroCheck.lastResponse+"->"+smartCheck);

        launchCount = prefs.getInt("smartcount", 0);
        // A non-null bundle means recreation, for example after rotation, so only fresh starts
        // advance the counter.
        if (savedInstanceState == null) {
            prefsEditor.putInt("smartcount", ++launchCount);
            prefsEditor.apply();
        }

        // Restart -> no needs to reset UI
        if (restarting) return;

        // Runs on launches 1, 11, 21 and so on, each a count that leaves remainder 1 when divided
        // by 10.
        if (launchCount % 10 == 1) {

            final String appName = getString(R.string.app_light_ver);
            if (appName.contains("智能")) {
                finish();
                System.exit(0);
            }

            // Check country and reset Rating
            if (smartCheck) {
                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = defaultPrefs.edit();
                String countryIso = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getNetworkCountryIso();
                String prevIso = defaultPrefs.getString("smartcountry", "");
                // One specific device model is reported as country "us", whatever its network
                // says.
                if (Build.MODEL.equals("AIR-910")) countryIso = "us";

                // Check country
                editor.putString("smartconnect", AppUtils.getDeviceId());
                if (prevIso.length() == 0) {
                    editor.putString("smartcountry", countryIso);
                }
                editor.apply();

                // Ready for Rating
                prefsEditor.putInt("smartcount", ++launchCount);

            } else {
                // Branch without smartCheck: only the platform SDK level is recorded.
                prefsEditor.putInt("sdkversion", Build.VERSION.SDK_INT);
            }
        }
        // One apply commits the counter and any keys queued above in a single write.
        prefsEditor.apply();

        /*   Starting main UI   */

        // Show "No LED found"
        if (lightKind == 0 && !hasLed && launchCount <= 2) {
            AppUtils.showSnackbar(findViewById(android.R.id.content), getString(R.string.no_led));
        }

        // Prepare for Full screen mode
        topPadding = AppUtils.getToolbarHeight(this, landscape);

        // Choose main screen
        hasFrontCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        // A device with only a front camera cannot run the magnifier, so that choice becomes the
        // mirror for this session; the stored preference is left unchanged.
        if (hasFrontCamera && !hasCamera && lightKind == 1) {
            lightKind = 2;
        }
        // Mirror without a front camera falls back to a portrait flashlight after a toast and a
        // 150 ms vibration. That layout is inflated in onStart, not here.
        if (lightKind == 2 && !hasFrontCamera) {
            Toast.makeText(SmartLight.this, "There is no Front camera!!\nYou cannot use a Mirror app.", Toast.LENGTH_LONG).show();
            AppUtils.vibrate(this, 150);
            lightKind = 0;
            landscape = false;
        }

        // Choose screen layout
        if (lightKind == 2) {

            // Mirror
            setContentView(R.layout.drawer_mirror);

            flipped = prefs.getBoolean("isflipped", false);
            mirrorTexture = (TextureView) findViewById(R.id.texture_mirror);
            // The controller is the TextureView's surface listener, so camera preview setup
            // follows the texture's surface lifecycle. A non-opaque texture lets views behind it
            // show through.
            mirrorController = new MirrorController(this);
            mirrorTexture.setSurfaceTextureListener(mirrorController);
            mirrorTexture.setOpaque(false);
            finderView = findViewById(R.id.finder_mirror);

            bwSeekBar = (SeekBar) findViewById(R.id.seekbar_bw);
            final Drawable seekThumb = res.getDrawable(R.drawable.seekbar_thumb);
            bwSeekBar.setThumb(seekThumb);

            saveButton = (ImageView) findViewById(R.id.button_save);
            saveButton.setOnClickListener(this);
            // With no mounted storage, the save button shows its disabled icon and the label is
            // made visible.
            if (!CaptureHelper.isStorageMounted()) {
                saveButton.setImageResource(R.drawable.light_save_off);
                findViewById(R.id.word_save).setVisibility(View.VISIBLE);
            }
            ImageView freezeButton = (ImageView) findViewById(R.id.button_freeze);
            freezeButton.setOnClickListener(this);
            effectButton = (ImageView) findViewById(R.id.button_effect);
            effectButton.setOnClickListener(this);
            flipButton = (ImageView) findViewById(R.id.button_flip);
            flipButton.setPadding(10,topPadding,10,10);
            flipButton.setOnClickListener(this);
            borderView = findViewById(R.id.view_border);
            borderLightButton = (ImageView) findViewById(R.id.button_borderlight);
            borderLightButton.setOnClickListener(this);
            // Each new mirror layout starts with the border light hidden, so the cycle begins
            // again at 0.
            borderState = 0;

            shareButton = (ImageView) findViewById(R.id.button_share);
            shareButton.setOnClickListener(SmartLight.this);
            shareButton.setPadding(10,topPadding,10,10);

            // The seek bar and the controller start at the same value, so the first frame matches
            // the visible bar.
            bwSeekBar.setProgress(mirrorProgress);
            if (mirrorController != null) {
                mirrorController.setProgress(mirrorProgress);
            }

            // Must follow setContentView, because it finds the toolbar and drawer in the newly
            // inflated layout. The action bar title can be set only after setSupportActionBar has
            // run inside it.
            setupNavigation();
            getSupportActionBar().setTitle(R.string.tool_mirror);
            finderView.setBackgroundColor(Color.TRANSPARENT);

        } else if (lightKind == 1) {

            // Magnifier
            CameraMag.setRotation(rotation);
            setContentView(R.layout.drawer_magnifier);
            magnifierView = (CameraMag) findViewById(R.id.preview_magnifier);
            finderView = findViewById(R.id.finder_magnifier);

            setupNavigation();
            getSupportActionBar().setTitle(R.string.tool_magnifier);
            finderView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Check expiration
        if (System.currentTimeMillis() > AppUtils.releaseDate.getTimeInMillis() + 1000L*60*60*24*365) {
            new AlertDialog.Builder(SmartLight.this)
                    .setTitle("Notification")
                    .setIcon(R.mipmap.icon)
                    .setMessage(R.string.expire_error)
                    .setPositiveButton(R.string.ok, new ExpireOkListener(this))
                    .setNegativeButton(R.string.rate_later, new ExpireLaterListener())
                    .show();
        }

        // Remove duplicated apps
        if (launchCount <= 10 && launchCount % 3 == 2 && savedInstanceState == null) {
            boolean hasOldApps = false;
            if (getPackageManager().getLaunchIntentForPackage("kr.sira.mirror") != null) {
                hasOldApps = true;
                Uri uninstallUri = Uri.fromParts("package", "kr.sira.mirror", null);
                startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uninstallUri));
            }
            if (getPackageManager().getLaunchIntentForPackage("kr.sira.magnifier") != null) {
                hasOldApps = true;
                Uri uninstallUri = Uri.fromParts("package", "kr.sira.magnifier", null);
                startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uninstallUri));
            }
            if (getPackageManager().getLaunchIntentForPackage("kr.sira.flash") != null) {
                hasOldApps = true;
                Uri uninstallUri = Uri.fromParts("package", "kr.sira.flash", null);
                startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uninstallUri));
            }
            if (hasOldApps) {
                Toast.makeText(SmartLight.this, getString(R.string.remove_free), Toast.LENGTH_LONG).show();
            }
        }

        // The magnifier and mirror need the camera, so permission is requested at every creation.
        // The outcome is handled in onRequestPermissionsResult.
        if (lightKind != 0) AppUtils.requestCameraPermission(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A recreation is pending, so no receivers, listeners or layouts are attached.
        if (restarting) return;

        batteryEnabled = prefs.getBoolean("isbattery", true);
        // Battery display is a flashlight-only feature, whatever the preference says.
        if (lightKind != 0) batteryEnabled = false;

        // Battery status receiver
        if (lightKind == 0) {
            // On a second onStart after onStop the menu already exists. Items 0 and 1 are the
            // battery icon and the percentage added in onCreateOptionsMenu.
            if (menu != null) {
                menu.getItem(0).setVisible(batteryEnabled);
                menu.getItem(1).setVisible(batteryEnabled);
            }
            if (batteryEnabled) {
                // Listens for battery changes and low-battery alerts. onStop unregisters it while
                // batteryEnabled is still true.
                batteryReceiver = new BatteryReceiver(this);
                IntentFilter filters = new IntentFilter();
                filters.addAction(Intent.ACTION_BATTERY_CHANGED);
                filters.addAction(Intent.ACTION_BATTERY_LOW);
                registerReceiver(batteryReceiver, filters);
            }
        }
        colorButtonEnabled = true;
        effectEnabled = prefs.getBoolean("iseffectlight", true);

        // Check for LED driver
        screenOffEnabled = prefs.getBoolean("onscreenoff", false);
        // Chooses the LED driver. Below M the camera-surface path is forced and persisted. From M
        // on, TorchController is used unless "iscameraapi" asks for the surface path, which needs
        // camera permission and clears flashOn unless auto-start is pending.
        if (lightKind == 0) {
            final int sdkVersion = Build.VERSION.SDK_INT;
            cameraApi = prefs.getBoolean("iscameraapi", false);
            if (sdkVersion < Build.VERSION_CODES.M) {
                cameraApi = true;
                prefsEditor.putBoolean("iscameraapi", true);
                prefsEditor.apply();
            }
            if (hasLed) {
                if (!cameraApi && sdkVersion >= Build.VERSION_CODES.M) {
                    ledController = new TorchController(this);
                } else {
                    AppUtils.requestCameraPermission(this);
                    cameraApi = true;
                    if (!startFlash) {
                        flashOn = false;
                    }
                }
            }

            // Display screen layout
            if (hasLed && screenMode == 0) {
                setupFlashLayout();
            } else {
                setupScreenLayout();
            }
        } else if (lightKind == 1) {
            // A shake schedules an autofocus with argument 10, but only while autofocus is idle
            // and the preview exists.
            shakeDetector = new ShakeDetector(SmartLight.this);
            shakeDetector.startListening(new ShakeDetector.ShakeListener() {
                @Override
                public void onShake() {
                    if (autoFocusEnabled && magnifierView != null) magnifierView.scheduleAutoFocus(10);
                }
            });
            // The focus listener toggles button state while focusing. The zoom listener keeps the
            // static zoomLevel in step with the view, and the state listener enables or disables
            // the zoom bar.
            magnifierView.setAutoFocusListener(new AutoFocusHandler());
            magnifierView.setZoomListener(new CameraMag.ZoomListener() {
                @Override
                public void onZoomLevelChanged(int level) {
                    zoomLevel = level;
                }
            });
            magnifierView.setStateListener(new LedStateHandler());
        } else if (lightKind == 2) {
            // Non-negative progress reported by the controller is pushed to the seek bar.
            mirrorController.setFrameListener(new MirrorController.FrameListener() {
                @Override
                public void onFrameChanged(int progress) {
                    if (progress < 0) {
                        progress = bwSeekBar.getProgress();
                    } else {
                        bwSeekBar.setProgress(progress);
                    }
                }
            });
            mirrorController.setStateListener(new MirrorController.StateListener() {
                @Override
                public void onSizeChanged(boolean changed) {
                    if (changed) {
                        flipOffset = finderView.getMeasuredWidth();
                    } else {
                        flipOffset = 0;
                    }
                }
            });
            mirrorController.setZoomListener(new MirrorController.ZoomListener() {
                @Override
                public void onZoomLevelChanged() {
                    // In mirror mode the zoom level is read back from the seek bar rather than
                    // passed in.
                    zoomLevel = bwSeekBar.getProgress();
                }
            });
        }

        // A fresh tracker is created at each start, and onStop releases the one it sees.
        effectPlayer = new FreezeTracker(this);
        effectPlayer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (restarting) return;

        if (lightKind == 0) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException.
            // That exception is logged instead of crashing. onCreateOptionsMenu clears
            // batteryEnabled when it has already unregistered, so this step is skipped then.
            if (batteryEnabled && batteryReceiver != null) {
                try {
                    unregisterReceiver(batteryReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } else if (lightKind == 1) {
            if (shakeDetector != null) {
                shakeDetector.stopListening();
            }
        }
        if (effectPlayer != null) {
            // The release is posted with zero delay, so it runs on the main looper after the
            // current message finishes, not inline in onStop.
            new Handler(Looper.getMainLooper()).postDelayed(new TrackerReleaseTask(effectPlayer), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (restarting) return;

        if (lightKind == 0) {
            // Persisted so the next start opens the same LED or screen mode.
            prefsEditor.putInt("lastscreen", screenMode);
            // Only the camera-surface LED is switched off here. Whether the TorchController LED
            // goes off is decided in onPause.
            if (hasLed && flashOn && cameraApi) turnOffFlash();
        } else if (lightKind == 1) {
            prefsEditor.putInt("zoomnum", zoomLevel);
            prefsEditor.putBoolean("isscreenfull", screenFull);
        }
        // The next start reads these values: zoom and layout state for the magnifier, last screen
        // for the flashlight.
        prefsEditor.apply();

        // Relaunch after the light kind was changed
        if (relaunch) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getApplicationContext(), SmartLight.class));
                }
            }, 200);
        }
    }

    /**
     * Focus callback: while focusing (start true), autofocus requests are blocked, the button
     * shows its off icon, share is hidden and the layout toggle is disabled. All of this is
     * reversed when focusing ends.
     */
    class AutoFocusHandler extends CameraMag.AutoFocusListener {
        final SmartLight smartLight = SmartLight.this;

        @Override
        public void onAutoFocusChanged(boolean start) {
            autoFocusEnabled = !start;
            if (autoFocusButton != null) {
                autoFocusButton.setImageResource(start ? R.drawable.light_autofocus_off : R.drawable.light_autofocus_on);
            }
            if (shareButton != null) {
                shareButton.setVisibility(start ? View.INVISIBLE : View.VISIBLE);
                if (fullscreenButton != null) fullscreenButton.setEnabled(!start);
            }
        }
    }

    /**
     * State 1 from the magnifier enables the zoom seek bar; any other state disables it.
     */
    class LedStateHandler extends CameraMag.StateListener {
        final SmartLight smartLight = SmartLight.this;

        @Override
        public void onAutoFocusChanged(int state) {
            if (state == 1) {
                zoomSeekBar.setEnabled(true);
            } else {
                zoomSeekBar.setEnabled(false);
            }
        }
    }

    /**
     * Mirrors the preview by scaling x by -1 and then shifting it right by flipOffset. Example
     * with a 1080 px offset: a pixel at x = 100 maps to -100 and then to 980, so the flipped image
     * fills 0 to 1080 again. An identity matrix undoes the flip.
     */
    final void applyFlip() {
        Matrix matrix = new Matrix();
        if (flipped) {
            matrix.setScale(-1, 1);
            matrix.postTranslate(flipOffset,0);
        }
        mirrorTexture.setTransform(matrix);
    }

    /**
     * Static so that code holding no activity reference can drive the mirror zoom; it does nothing
     * before a controller exists.
     */
    protected static void setMirrorZoom(int zoomLevel) {
        if (mirrorController != null) mirrorController.setProgress(zoomLevel);
    }

    /**
     * Switches off whichever LED driver cameraApi selected. Only that driver is ever created, so
     * each branch guards against null. Icons and flashOn are left to the caller.
     */
    final void turnOffFlash() {
        if (cameraApi) {
            if (flashSurface != null) flashSurface.turnOff();
        } else {
            if (ledController != null) ledController.turnOff();
        }
    }

    /**
     * Static counterpart that lights the LED through a given instance's driver. It changes neither
     * icons nor flashOn.
     */
    static void setFlashOn(@NonNull SmartLight smartLight) {
        if (smartLight.cameraApi) {
            if (smartLight.flashSurface != null) smartLight.flashSurface.turnOn();
        } else {
            if (smartLight.ledController != null) smartLight.ledController.turnOn();
        }
    }

    /**
     * Maps a battery percentage to the icon for its band. Each band is the ten points below its
     * threshold, except the first two (0 to 4, 5 to 9). Example: 47 falls below 50 and gets the 45
     * icon. 98 gets the 95 icon. 99 or above, and anything larger, gets the full icon. Negative
     * values get the empty icon.
     */
    final int batteryIcon(int level) {
        if (level < 5) {
            return R.drawable.action_battery00;
        } else if (level < 10) {
            return R.drawable.action_battery05;
        } else if (level < 20) {
            return R.drawable.action_battery15;
        } else if (level < 30) {
            return R.drawable.action_battery25;
        } else if (level < 40) {
            return R.drawable.action_battery35;
        } else if (level < 50) {
            return R.drawable.action_battery45;
        } else if (level < 60) {
            return R.drawable.action_battery55;
        } else if (level < 70) {
            return R.drawable.action_battery65;
        } else if (level < 80) {
            return R.drawable.action_battery75;
        } else if (level < 90) {
            return R.drawable.action_battery85;
        } else if (level < 99) {
            return R.drawable.action_battery95;
        } else {
            return R.drawable.action_battery100;
        }
    }

    /**
     * Binds the magnifier controls after the magnifier layout is inflated. onResume calls it each
     * time. The flash icon set depends on whether the full or compact layout is showing.
     */
    private void bindFlashViews() {
        final Resources res = getResources();

        zoomSeekBar = (SeekBarZoom) findViewById(R.id.seekbar_zoom);
        final Drawable seekThumb = res.getDrawable(R.drawable.seekbar_thumb0);
        zoomSeekBar.setThumb(seekThumb);

        flashButton = (ImageView) findViewById(R.id.button_flash);
        flashButton.setOnClickListener(this);
        if (flashOn) {
            flashButton.setImageResource((screenFull || landscape) ? R.drawable.light_flash_on : R.drawable.flash_on);
        } else {
            flashButton.setImageResource((screenFull || landscape) ? R.drawable.light_flash_off : R.drawable.flash_off);
        }

        zoomOutButton = (ImageView) findViewById(R.id.button_zoomout);
        zoomInButton = (ImageView) findViewById(R.id.button_zoomin);
        // With zoom disabled, both buttons show their no-zoom icons and are made unclickable, and
        // no listener is attached.
        if (!zoomEnabled) {
            zoomOutButton.setImageResource(R.drawable.light_zoomout_no);
            zoomOutButton.setClickable(false);
            zoomInButton.setImageResource(R.drawable.light_zoomin_no);
            zoomInButton.setClickable(false);
        } else {
            zoomOutButton.setOnClickListener(SmartLight.this);
            zoomInButton.setOnClickListener(SmartLight.this);
        }
        autoFocusButton = (ImageView) findViewById(R.id.button_autofocus);
        autoFocusButton.setOnClickListener(this);

        saveButton = (ImageView) findViewById(R.id.button_save);
        saveButton.setOnClickListener(this);
        if (!CaptureHelper.isStorageMounted()) {
            saveButton.setImageResource(R.drawable.light_save_off);
            findViewById(R.id.word_save).setVisibility(View.VISIBLE);
        }
        ImageView freezeButton = (ImageView) findViewById(R.id.button_freeze);
        freezeButton.setOnClickListener(this);
        // The layout toggle exists only in portrait. In landscape fullscreenButton stays null, and
        // its users guard or catch for that.
        if (!landscape) {
            fullscreenButton = (ImageView) findViewById(R.id.button_fullscreen);
            if (fullscreenButton != null) fullscreenButton.setOnClickListener(this);
        }

        rotateButton = (ImageView) findViewById(R.id.button_rotate);
        rotateButton.setPadding(10,topPadding,10,10);
        rotateButton.setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.button_share);
        shareButton.setOnClickListener(this);
        shareButton.setPadding(10,topPadding,10,10);
    }

    /**
     * Refreshes the zoom button icons for the current level. At 5 zoom-in shows off, at 0 zoom-out
     * shows off, and in between both show on. Nothing happens when zoom is disabled or the buttons
     * are not bound.
     */
    static void updateZoomButtons() {
        if (zoomEnabled && zoomInButton != null && zoomOutButton != null) {
            if (zoomLevel == 5) {
                zoomInButton.setImageResource(R.drawable.light_zoomin_off);
                zoomOutButton.setImageResource(R.drawable.light_zoomout_on);
            } else {
                zoomInButton.setImageResource(R.drawable.light_zoomin_on);
                if (zoomLevel == 0) {
                    zoomOutButton.setImageResource(R.drawable.light_zoomout_off);
                } else {
                    zoomOutButton.setImageResource(R.drawable.light_zoomout_on);
                }
            }
        }
    }

    /**
     * Builds the compact portrait magnifier frame. The background is chosen from the long-to-short
     * screen ratio. Example: 2400×1080 gives 2.22, so the 19 background and a bottom padding of
     * topPadding are used. 1920×1080 gives 1.78, so the 17 background and topPadding are used. A
     * 1.6 ratio gives the 16 background and no padding change.
     */
    private void setFullscreenLayout() {
        final int portWidth = getResources().getDisplayMetrics().widthPixels;
        final int portHeight = getResources().getDisplayMetrics().heightPixels;
        final float longsRatio = (Math.max(portWidth, portHeight)*1.0f)/Math.min(portWidth, portHeight);
        // A display already wider than tall is treated as landscape: the flag is persisted and no
        // compact layout is built.
        if (portWidth > portHeight) {
            landscape = true;
            prefsEditor.putBoolean("islandscape", landscape);
            prefsEditor.apply();
            return;
        }
        // Views missing from the current layout throw NullPointerException here. It is logged, so
        // any steps before the missing view stay applied.
        try {
            autoFocusButton.setVisibility(View.INVISIBLE);
            findViewById(R.id.word_autofocus).setVisibility(View.INVISIBLE);
            rotateButton.setVisibility(View.INVISIBLE);
            finderView.setBackgroundResource((longsRatio > 1.9) ? R.drawable.bg_mag_19 : ((longsRatio > 1.71) ? R.drawable.bg_mag_17 : R.drawable.bg_mag_16));
            flashButton.setImageResource(flashOn ? R.drawable.flash_on : R.drawable.flash_off);
            if (longsRatio > 1.7) {
                flashButton.setPadding(0,0,0,topPadding);
            } else if (longsRatio > 1.6) {
                flashButton.setPadding(0,0,0,topPadding*2/3);
            }
            fullscreenButton.setImageResource(R.drawable.light_screen_cam);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        final int sdk = Build.VERSION.SDK_INT;
        // On Android P and later, a portrait window on a display with a cutout gets its status bar
        // back. Android S and later use the insets controller; older versions clear the fullscreen
        // flag.
        if (sdk >= Build.VERSION_CODES.P) {
            WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
            if (insets != null && insets.getDisplayCutout() != null) {
                if (!landscape && !restarting) {
                    if (sdk >= Build.VERSION_CODES.S) {
                        WindowInsetsController controller = getWindow().getInsetsController();
                        if (controller != null) controller.show(WindowInsets.Type.statusBars());
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
            }
        }
    }

    /**
     * Inflates the LED layout and binds its buttons again. The CameraFlash surface is visible only
     * on the camera-surface path, and the SOS icon is restored if blinking is running.
     */
    private void setupFlashLayout() {
        setContentView(R.layout.drawer_flash_led_camera);

        flashSurface = (CameraFlash) findViewById(R.id.flash_surface);
        flashSurface.setVisibility(cameraApi ? View.VISIBLE : View.GONE);

        rootLayout = (RelativeLayout) findViewById(R.id.layout_led);
        mainButton = (ImageView) findViewById(R.id.button_led);
        mainButton.setOnClickListener(this);
        barButton = (ImageView) findViewById(R.id.bar_led);
        barButton.setOnClickListener(this);
        sosButton = (ImageView) findViewById(R.id.button_sos);
        sosButton.setOnClickListener(this);
        if (sosOn && sosButton != null) {
            sosButton.setImageResource(R.drawable.sos_on);
        }
        setupNavigation();
        getSupportActionBar().setTitle(R.string.tool_flashlight);
    }

    /**
     * Shows the off state and switches the LED off; flashOn must be updated by the caller.
     */
    private void turnOffLight() {
        if (mainButton != null) mainButton.setImageResource(R.drawable.led_off);
        if (sosButton != null) sosButton.setImageResource(R.drawable.sos_off);
        turnOffFlash();
        if (rootLayout != null) rootLayout.setBackgroundResource(R.drawable.bg_flash_off);
    }

    /**
     * Shows the on state and lights the LED through the selected driver. As with turnOffLight,
     * callers set flashOn.
     */
    private void turnOnLight() {
        if (mainButton != null) mainButton.setImageResource(R.drawable.led_on);
        if (sosButton != null) sosButton.setImageResource(R.drawable.sos_bright);

        if (cameraApi) {
            if (flashSurface != null) flashSurface.turnOn();
        } else {
            if (ledController != null) ledController.turnOn();
        }
        if (rootLayout != null) rootLayout.setBackgroundResource(R.drawable.bg_flash_on);
    }

    /**
     * Inflates the screen-light layout. Without an LED the switch-to-LED bar and its label are
     * hidden, because there is no other mode to go to.
     */
    private void setupScreenLayout() {
        setContentView(R.layout.drawer_flash_screen);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_screen);
        mainButton = (ImageView) findViewById(R.id.button_screen);
        mainButton.setOnClickListener(this);
        barButton = (ImageView) findViewById(R.id.bar_screen);
        if (hasLed) {
            barButton.setOnClickListener(this);
        } else {
            barButton.setVisibility(View.INVISIBLE);
            findViewById(R.id.word_bar_screen).setVisibility(View.INVISIBLE);
        }

        colorButton = (ImageView) findViewById(R.id.button_color);
        // The palette is a grid of 96 cells (8 rows, with columns 1 to 9 and a to c). Every cell
        // is wired to onClick, where a single case maps its id to a colour through ColorPalette.
        if (colorButtonEnabled) {
            colorButton.setOnClickListener(SmartLight.this);
            colorButton.setPadding(topPadding/4, topPadding+5, 5, 5);

            final ImageView closeButton = (ImageView) findViewById(R.id.button_close); closeButton.setOnClickListener(SmartLight.this);
            final LinearLayout pallet11 = (LinearLayout) findViewById(R.id.pallet_11); pallet11.setOnClickListener(SmartLight.this);
            final LinearLayout pallet21 = (LinearLayout) findViewById(R.id.pallet_21); pallet21.setOnClickListener(SmartLight.this);
            final LinearLayout pallet31 = (LinearLayout) findViewById(R.id.pallet_31); pallet31.setOnClickListener(SmartLight.this);
            final LinearLayout pallet41 = (LinearLayout) findViewById(R.id.pallet_41); pallet41.setOnClickListener(SmartLight.this);
            final LinearLayout pallet51 = (LinearLayout) findViewById(R.id.pallet_51); pallet51.setOnClickListener(SmartLight.this);
            final LinearLayout pallet61 = (LinearLayout) findViewById(R.id.pallet_61); pallet61.setOnClickListener(SmartLight.this);
            final LinearLayout pallet71 = (LinearLayout) findViewById(R.id.pallet_71); pallet71.setOnClickListener(SmartLight.this);
            final LinearLayout pallet81 = (LinearLayout) findViewById(R.id.pallet_81); pallet81.setOnClickListener(SmartLight.this);
            final LinearLayout pallet12 = (LinearLayout) findViewById(R.id.pallet_12); pallet12.setOnClickListener(SmartLight.this);
            final LinearLayout pallet22 = (LinearLayout) findViewById(R.id.pallet_22); pallet22.setOnClickListener(SmartLight.this);
            final LinearLayout pallet32 = (LinearLayout) findViewById(R.id.pallet_32); pallet32.setOnClickListener(SmartLight.this);
            final LinearLayout pallet42 = (LinearLayout) findViewById(R.id.pallet_42); pallet42.setOnClickListener(SmartLight.this);
            final LinearLayout pallet52 = (LinearLayout) findViewById(R.id.pallet_52); pallet52.setOnClickListener(SmartLight.this);
            final LinearLayout pallet62 = (LinearLayout) findViewById(R.id.pallet_62); pallet62.setOnClickListener(SmartLight.this);
            final LinearLayout pallet72 = (LinearLayout) findViewById(R.id.pallet_72); pallet72.setOnClickListener(SmartLight.this);
            final LinearLayout pallet82 = (LinearLayout) findViewById(R.id.pallet_82); pallet82.setOnClickListener(SmartLight.this);
            final LinearLayout pallet13 = (LinearLayout) findViewById(R.id.pallet_13); pallet13.setOnClickListener(SmartLight.this);
            final LinearLayout pallet23 = (LinearLayout) findViewById(R.id.pallet_23); pallet23.setOnClickListener(SmartLight.this);
            final LinearLayout pallet33 = (LinearLayout) findViewById(R.id.pallet_33); pallet33.setOnClickListener(SmartLight.this);
            final LinearLayout pallet43 = (LinearLayout) findViewById(R.id.pallet_43); pallet43.setOnClickListener(SmartLight.this);
            final LinearLayout pallet53 = (LinearLayout) findViewById(R.id.pallet_53); pallet53.setOnClickListener(SmartLight.this);
            final LinearLayout pallet63 = (LinearLayout) findViewById(R.id.pallet_63); pallet63.setOnClickListener(SmartLight.this);
            final LinearLayout pallet73 = (LinearLayout) findViewById(R.id.pallet_73); pallet73.setOnClickListener(SmartLight.this);
            final LinearLayout pallet83 = (LinearLayout) findViewById(R.id.pallet_83); pallet83.setOnClickListener(SmartLight.this);
            final LinearLayout pallet14 = (LinearLayout) findViewById(R.id.pallet_14); pallet14.setOnClickListener(SmartLight.this);
            final LinearLayout pallet24 = (LinearLayout) findViewById(R.id.pallet_24); pallet24.setOnClickListener(SmartLight.this);
            final LinearLayout pallet34 = (LinearLayout) findViewById(R.id.pallet_34); pallet34.setOnClickListener(SmartLight.this);
            final LinearLayout pallet44 = (LinearLayout) findViewById(R.id.pallet_44); pallet44.setOnClickListener(SmartLight.this);
            final LinearLayout pallet54 = (LinearLayout) findViewById(R.id.pallet_54); pallet54.setOnClickListener(SmartLight.this);
            final LinearLayout pallet64 = (LinearLayout) findViewById(R.id.pallet_64); pallet64.setOnClickListener(SmartLight.this);
            final LinearLayout pallet74 = (LinearLayout) findViewById(R.id.pallet_74); pallet74.setOnClickListener(SmartLight.this);
            final LinearLayout pallet84 = (LinearLayout) findViewById(R.id.pallet_84); pallet84.setOnClickListener(SmartLight.this);
            final LinearLayout pallet15 = (LinearLayout) findViewById(R.id.pallet_15); pallet15.setOnClickListener(SmartLight.this);
            final LinearLayout pallet25 = (LinearLayout) findViewById(R.id.pallet_25); pallet25.setOnClickListener(SmartLight.this);
            final LinearLayout pallet35 = (LinearLayout) findViewById(R.id.pallet_35); pallet35.setOnClickListener(SmartLight.this);
            final LinearLayout pallet45 = (LinearLayout) findViewById(R.id.pallet_45); pallet45.setOnClickListener(SmartLight.this);
            final LinearLayout pallet55 = (LinearLayout) findViewById(R.id.pallet_55); pallet55.setOnClickListener(SmartLight.this);
            final LinearLayout pallet65 = (LinearLayout) findViewById(R.id.pallet_65); pallet65.setOnClickListener(SmartLight.this);
            final LinearLayout pallet75 = (LinearLayout) findViewById(R.id.pallet_75); pallet75.setOnClickListener(SmartLight.this);
            final LinearLayout pallet85 = (LinearLayout) findViewById(R.id.pallet_85); pallet85.setOnClickListener(SmartLight.this);
            final LinearLayout pallet16 = (LinearLayout) findViewById(R.id.pallet_16); pallet16.setOnClickListener(SmartLight.this);
            final LinearLayout pallet26 = (LinearLayout) findViewById(R.id.pallet_26); pallet26.setOnClickListener(SmartLight.this);
            final LinearLayout pallet36 = (LinearLayout) findViewById(R.id.pallet_36); pallet36.setOnClickListener(SmartLight.this);
            final LinearLayout pallet46 = (LinearLayout) findViewById(R.id.pallet_46); pallet46.setOnClickListener(SmartLight.this);
            final LinearLayout pallet56 = (LinearLayout) findViewById(R.id.pallet_56); pallet56.setOnClickListener(SmartLight.this);
            final LinearLayout pallet66 = (LinearLayout) findViewById(R.id.pallet_66); pallet66.setOnClickListener(SmartLight.this);
            final LinearLayout pallet76 = (LinearLayout) findViewById(R.id.pallet_76); pallet76.setOnClickListener(SmartLight.this);
            final LinearLayout pallet86 = (LinearLayout) findViewById(R.id.pallet_86); pallet86.setOnClickListener(SmartLight.this);
            final LinearLayout pallet17 = (LinearLayout) findViewById(R.id.pallet_17); pallet17.setOnClickListener(SmartLight.this);
            final LinearLayout pallet27 = (LinearLayout) findViewById(R.id.pallet_27); pallet27.setOnClickListener(SmartLight.this);
            final LinearLayout pallet37 = (LinearLayout) findViewById(R.id.pallet_37); pallet37.setOnClickListener(SmartLight.this);
            final LinearLayout pallet47 = (LinearLayout) findViewById(R.id.pallet_47); pallet47.setOnClickListener(SmartLight.this);
            final LinearLayout pallet57 = (LinearLayout) findViewById(R.id.pallet_57); pallet57.setOnClickListener(SmartLight.this);
            final LinearLayout pallet67 = (LinearLayout) findViewById(R.id.pallet_67); pallet67.setOnClickListener(SmartLight.this);
            final LinearLayout pallet77 = (LinearLayout) findViewById(R.id.pallet_77); pallet77.setOnClickListener(SmartLight.this);
            final LinearLayout pallet87 = (LinearLayout) findViewById(R.id.pallet_87); pallet87.setOnClickListener(SmartLight.this);
            final LinearLayout pallet18 = (LinearLayout) findViewById(R.id.pallet_18); pallet18.setOnClickListener(SmartLight.this);
            final LinearLayout pallet28 = (LinearLayout) findViewById(R.id.pallet_28); pallet28.setOnClickListener(SmartLight.this);
            final LinearLayout pallet38 = (LinearLayout) findViewById(R.id.pallet_38); pallet38.setOnClickListener(SmartLight.this);
            final LinearLayout pallet48 = (LinearLayout) findViewById(R.id.pallet_48); pallet48.setOnClickListener(SmartLight.this);
            final LinearLayout pallet58 = (LinearLayout) findViewById(R.id.pallet_58); pallet58.setOnClickListener(SmartLight.this);
            final LinearLayout pallet68 = (LinearLayout) findViewById(R.id.pallet_68); pallet68.setOnClickListener(SmartLight.this);
            final LinearLayout pallet78 = (LinearLayout) findViewById(R.id.pallet_78); pallet78.setOnClickListener(SmartLight.this);
            final LinearLayout pallet88 = (LinearLayout) findViewById(R.id.pallet_88); pallet88.setOnClickListener(SmartLight.this);
            final LinearLayout pallet19 = (LinearLayout) findViewById(R.id.pallet_19); pallet19.setOnClickListener(SmartLight.this);
            final LinearLayout pallet29 = (LinearLayout) findViewById(R.id.pallet_29); pallet29.setOnClickListener(SmartLight.this);
            final LinearLayout pallet39 = (LinearLayout) findViewById(R.id.pallet_39); pallet39.setOnClickListener(SmartLight.this);
            final LinearLayout pallet49 = (LinearLayout) findViewById(R.id.pallet_49); pallet49.setOnClickListener(SmartLight.this);
            final LinearLayout pallet59 = (LinearLayout) findViewById(R.id.pallet_59); pallet59.setOnClickListener(SmartLight.this);
            final LinearLayout pallet69 = (LinearLayout) findViewById(R.id.pallet_69); pallet69.setOnClickListener(SmartLight.this);
            final LinearLayout pallet79 = (LinearLayout) findViewById(R.id.pallet_79); pallet79.setOnClickListener(SmartLight.this);
            final LinearLayout pallet89 = (LinearLayout) findViewById(R.id.pallet_89); pallet89.setOnClickListener(SmartLight.this);
            final LinearLayout pallet1a = (LinearLayout) findViewById(R.id.pallet_1a); pallet1a.setOnClickListener(SmartLight.this);
            final LinearLayout pallet2a = (LinearLayout) findViewById(R.id.pallet_2a); pallet2a.setOnClickListener(SmartLight.this);
            final LinearLayout pallet3a = (LinearLayout) findViewById(R.id.pallet_3a); pallet3a.setOnClickListener(SmartLight.this);
            final LinearLayout pallet4a = (LinearLayout) findViewById(R.id.pallet_4a); pallet4a.setOnClickListener(SmartLight.this);
            final LinearLayout pallet5a = (LinearLayout) findViewById(R.id.pallet_5a); pallet5a.setOnClickListener(SmartLight.this);
            final LinearLayout pallet6a = (LinearLayout) findViewById(R.id.pallet_6a); pallet6a.setOnClickListener(SmartLight.this);
            final LinearLayout pallet7a = (LinearLayout) findViewById(R.id.pallet_7a); pallet7a.setOnClickListener(SmartLight.this);
            final LinearLayout pallet8a = (LinearLayout) findViewById(R.id.pallet_8a); pallet8a.setOnClickListener(SmartLight.this);
            final LinearLayout pallet1b = (LinearLayout) findViewById(R.id.pallet_1b); pallet1b.setOnClickListener(SmartLight.this);
            final LinearLayout pallet2b = (LinearLayout) findViewById(R.id.pallet_2b); pallet2b.setOnClickListener(SmartLight.this);
            final LinearLayout pallet3b = (LinearLayout) findViewById(R.id.pallet_3b); pallet3b.setOnClickListener(SmartLight.this);
            final LinearLayout pallet4b = (LinearLayout) findViewById(R.id.pallet_4b); pallet4b.setOnClickListener(SmartLight.this);
            final LinearLayout pallet5b = (LinearLayout) findViewById(R.id.pallet_5b); pallet5b.setOnClickListener(SmartLight.this);
            final LinearLayout pallet6b = (LinearLayout) findViewById(R.id.pallet_6b); pallet6b.setOnClickListener(SmartLight.this);
            final LinearLayout pallet7b = (LinearLayout) findViewById(R.id.pallet_7b); pallet7b.setOnClickListener(SmartLight.this);
            final LinearLayout pallet8b = (LinearLayout) findViewById(R.id.pallet_8b); pallet8b.setOnClickListener(SmartLight.this);
            final LinearLayout pallet1c = (LinearLayout) findViewById(R.id.pallet_1c); pallet1c.setOnClickListener(SmartLight.this);
            final LinearLayout pallet2c = (LinearLayout) findViewById(R.id.pallet_2c); pallet2c.setOnClickListener(SmartLight.this);
            final LinearLayout pallet3c = (LinearLayout) findViewById(R.id.pallet_3c); pallet3c.setOnClickListener(SmartLight.this);
            final LinearLayout pallet4c = (LinearLayout) findViewById(R.id.pallet_4c); pallet4c.setOnClickListener(SmartLight.this);
            final LinearLayout pallet5c = (LinearLayout) findViewById(R.id.pallet_5c); pallet5c.setOnClickListener(SmartLight.this);
            final LinearLayout pallet6c = (LinearLayout) findViewById(R.id.pallet_6c); pallet6c.setOnClickListener(SmartLight.this);
            final LinearLayout pallet7c = (LinearLayout) findViewById(R.id.pallet_7c); pallet7c.setOnClickListener(SmartLight.this);
            final LinearLayout pallet8c = (LinearLayout) findViewById(R.id.pallet_8c); pallet8c.setOnClickListener(SmartLight.this);
        }

        setupNavigation();
        getSupportActionBar().setTitle(R.string.tool_flashlight);
    }

    private void turnOffScreen() {
        // A negative brightness hands control back to the system setting; 1.0 in turnOnScreen
        // forces full brightness.
        setBrightness(-1.0f);
        if (mainButton != null) mainButton.setImageResource(R.drawable.screen_off);
        if (barButton != null) barButton.setImageResource(R.drawable.bar_screen_off);
        if (rootLayout != null) {
            rootLayout.setBackgroundResource(R.drawable.bg_screen_off);
            // The navigation bar is coloured to match the light, black when off and screenColor
            // when on, so the whole screen reads as one surface.
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        if (colorButtonEnabled && colorButton != null) {
            colorButton.setVisibility(View.INVISIBLE);
            findViewById(R.id.word_color).setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Lights the screen in the chosen colour at full brightness and shows the colour button;
     * screenOn is set by the caller.
     */
    private void turnOnScreen() {
        setBrightness(1.0f);
        if (mainButton != null) mainButton.setImageResource(R.drawable.screen_on);
        if (barButton != null) barButton.setImageResource(R.drawable.bar_screen_on);
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(screenColor);
            getWindow().setNavigationBarColor(screenColor);
        }
        if (colorButtonEnabled && colorButton != null) {
            colorButton.setVisibility(View.VISIBLE);
            findViewById(R.id.word_color).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes only this window's brightness override through its layout attributes; the system
     * setting is untouched.
     */
    private void setBrightness(float value) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = value;
        window.setAttributes(layoutParams);
    }

    /**
     * Back works in stages. It first closes an open drawer, then cancels an open palette, then may
     * show the rating dialog once, and only then leaves.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if ((lightKind == 0 && colorButtonEnabled) && palletOpen) {
            palletOpen = false;
            final LinearLayout palletScreen = (LinearLayout) findViewById(R.id.pallet_screen);
            palletScreen.setVisibility(View.INVISIBLE);
            final ImageView closeButton = (ImageView) findViewById(R.id.button_close);
            closeButton.setVisibility(View.INVISIBLE);
            if (previousColor != screenColor) {
                final LinearLayout pallet = (LinearLayout) findViewById(ColorPalette.getPalletIdForColor(screenColor));
                pallet.setBackgroundColor(screenColor);
                if (rootLayout != null) {
                    rootLayout.setBackgroundColor(previousColor);
                    getWindow().setNavigationBarColor(previousColor);
                }
                screenColor = previousColor;
            }
        } else {
            // Rating request
            boolean ratingEnabled = prefs.getBoolean("smartcomment", true);
            // The rating prompt appears only at counts 8, 12, 16 and 20 and only once per
            // instance. Example: count 10 gives (10 − 8) % 4 = 2, so back exits normally.
            if (!ratingShown && ratingEnabled && launchCount >= 8 && (launchCount-8) % 4 == 0 && launchCount <= 20) {
                // The light theme is set only while the dialog is built, then switched back to the
                // transparent theme.
                setTheme(R.style.MyTheme_LIGHT);
                final SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(SmartLight.this).edit();
                AlertDialog.Builder clAlert = new AlertDialog.Builder(this);
                clAlert.setTitle(R.string.rate_title);
                clAlert.setIcon(R.drawable.ic_star);
                clAlert.setMessage(getString(R.string.rate_msg));
                clAlert.setCancelable(true);
                clAlert.setPositiveButton(R.string.ok, new RateOkListener(this, prefsEditor));
                clAlert.setNegativeButton(R.string.rate_nothanks, new RateNoListener(prefsEditor, this));
                clAlert.setNeutralButton(R.string.rate_later, new RateLaterListener(this));
                clAlert.show();
                setTheme(R.style.MyTheme_TRANSPARENT_d);
                ratingShown = true;
            } else {
                super.onBackPressed();
                // Clearing sosOn on exit marks SOS as stopped; the flag is also checked elsewhere.
                if (sosOn) {
                    sosOn = false;
                }
            }
        }
    }

    /**
     * Distance between the first two pointers. If they cannot be read, it returns 0, which is
     * below the 10 px threshold, so the gesture is ignored.
     */
    private float pointerDistance(MotionEvent motionEvent) {
        try {
            float distanceX = motionEvent.getX(0) - motionEvent.getX(1);
            float distanceY = motionEvent.getY(0) - motionEvent.getY(1);
            return (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 0.0f;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        // Only the magnifier handles touches. The event is consumed in every mode, because the
        // method always returns true.
        if (lightKind != 0 && lightKind != 2) {
            if (zoomEnabled) {
                int motionAction = motionEvent.getAction() & MotionEvent.ACTION_MASK;
                switch (motionAction) {
                    case MotionEvent.ACTION_DOWN: {
                        touchState = 1;
                        touchFirst = true;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        startDistance = pointerDistance(motionEvent);
                        // The second finger starts a pinch only when it lands more than 10 px from
                        // the first. In every case it cancels tap-to-focus for this gesture.
                        if (startDistance > 10f) { // Two fingers
                            touchState = 2;
                            zoomStep = 0;
                        }
                        touchFirst = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {

                        // Zooming
                        if (touchState == 2) {
                            final float distance = pointerDistance(motionEvent);
                            if (distance > 10f) {
                                // Pinch ratio is current spacing over starting spacing, bucketed
                                // from -5 to 5. Each bucket change moves zoom by exactly one
                                // level, however many buckets were crossed. Example: start 200 px,
                                // now 300 px gives 1.5, bucket 2. From bucket 1 that raises zoom
                                // by one.
                                final float pinchDistance = distance / startDistance;
                                int newZoom;
                                if (pinchDistance >= 1) {
                                    if (pinchDistance > 2.54f) newZoom = 5;
                                    else if (pinchDistance > 2.11f) newZoom = 4;
                                    else if (pinchDistance > 1.75f) newZoom = 3;
                                    else if (pinchDistance > 1.45f) newZoom = 2;
                                    else if (pinchDistance > 1.2f) newZoom = 1;
                                    else newZoom = 0;
                                } else {
                                    if (pinchDistance < 0.39f) newZoom = -5;
                                    else if (pinchDistance < 0.47f) newZoom = -4;
                                    else if (pinchDistance < 0.57f) newZoom = -3;
                                    else if (pinchDistance < 0.69f) newZoom = -2;
                                    else if (pinchDistance < 0.83f) newZoom = -1;
                                    else newZoom = 0;
                                }
                                if (zoomStep != newZoom) {
                                    if (newZoom > zoomStep) { // zoom in 0~5
                                        // Clamped to 0 to 5 by hand; the seek bar then receives
                                        // the new level.
                                        zoomLevel = (zoomLevel == 5) ? 5 : zoomLevel + 1;
                                    } else if (newZoom < zoomStep) { // zoom out
                                        zoomLevel = (zoomLevel == 0) ? 0 : zoomLevel - 1;
                                    }
                                    if (zoomSeekBar != null) zoomSeekBar.setProgress(zoomLevel);
                                    zoomStep = newZoom;
                                }
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        touchState = 0;
                        // A one-finger tap focuses at the touch point and then schedules autofocus
                        // with argument 100, but only while autofocus is idle.
                        if (touchFirst  && autoFocusEnabled) {
                            if (magnifierView != null) {
                                magnifierView.focusAt(motionEvent.getX(), motionEvent.getY());
                                magnifierView.scheduleAutoFocus(100);
                            }
                        }
                        break;
                    }
                    // Lifting one of two fingers ends the pinch; a new second touch is needed to
                    // zoom again.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchState = 0;
                        break;
                }
            }

        }
        return true;
    }

    @Override
    public void onClick(View buttonView) {
        switch (buttonView.getId()) {
            // Magnifier flash toggle. The icon set follows the layout, and the camera flash is
            // driven through the preview view.
            case R.id.button_flash: {
                if (effectEnabled && effectPlayer != null) effectPlayer.track(0);
                if (!flashOn) {
                    flashButton.setImageResource((screenFull || landscape) ? R.drawable.light_flash_on : R.drawable.flash_on);
                    magnifierView.turnOnFlash();
                } else {
                    flashButton.setImageResource((screenFull || landscape) ? R.drawable.light_flash_off : R.drawable.flash_off);
                    magnifierView.turnOffFlash();
                }
                flashOn = !flashOn;
                break;
            }
            case R.id.button_zoomout: {
                if (effectEnabled && effectPlayer != null) effectPlayer.track(1);
                zoomLevel = (zoomLevel == 0) ? 0 : zoomLevel - 1;
                zoomSeekBar.setProgress(zoomLevel);
                break;
            }
            case R.id.button_zoomin: {
                if (effectEnabled && effectPlayer != null) effectPlayer.track(1);
                zoomLevel = (zoomLevel == 5) ? 5 : zoomLevel + 1;
                zoomSeekBar.setProgress(zoomLevel);
                break;
            }
            case R.id.button_save: {
                // Storage permission is requested on every press. If it is already granted, the
                // save happens now; otherwise the granted-result path repeats the save with the
                // final flag true.
                AppUtils.requestStoragePermission(this);
                if (CaptureHelper.hasStoragePermission(this)) {
                    if (CaptureHelper.isStorageMounted() && effectEnabled && effectPlayer != null) {
                        effectPlayer.track(3);
                    }
                    final View mainView = findViewById(android.R.id.content);
                    if (lightKind == 2) {
                        if (mirrorTexture != null) {
                            // A mirror capture is taken from the texture and flipped horizontally
                            // when the preview is flipped, so the saved picture matches the
                            // screen.
                            Bitmap capturedFrame = mirrorTexture.getBitmap();
                            capturedFrame = flipped ? CaptureHelper.flipHorizontal(capturedFrame) : capturedFrame;
                            if (CaptureHelper.saveBitmap(this, mainView, capturedFrame, "mirror", false)) {
                                if (shareButton != null) shareButton.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (lightKind == 1) {
                        if (!screenFull) {
                            final int portWidth = getResources().getDisplayMetrics().widthPixels;
                            final int portHeight = getResources().getDisplayMetrics().heightPixels;
                            final float longsRatio = (Math.max(portWidth, portHeight)*1.0f)/Math.min(portWidth, portHeight);
                            if (magnifierView != null) {
                                // The live frame is set as the preview's background while
                                // saveImage runs on the content view, and then cleared. In the
                                // compact layout the finder frame is also refreshed first.
                                magnifierView.setBackgroundDrawable(new BitmapDrawable(getResources(), CameraMag.convertFrame()));
                                if (finderView != null) {
                                    finderView.setBackgroundResource((longsRatio > 1.9) ? R.drawable.bg_mag_19 : ((longsRatio > 1.71) ? R.drawable.bg_mag_17 : R.drawable.bg_mag_16));
                                }
                                boolean saved = CaptureHelper.saveImage(this, mainView, "magnifier", false);
                                magnifierView.setBackgroundDrawable(null);
                                if (saved && shareButton != null) {
                                    shareButton.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (magnifierView != null) {
                                magnifierView.setBackgroundDrawable(new BitmapDrawable(getResources(), CameraMag.convertFrame()));
                                boolean saved = CaptureHelper.saveImage(this, mainView, "magnifier", false);
                                magnifierView.setBackgroundDrawable(null);
                                if (saved && shareButton != null) {
                                    shareButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    // The saved path is shown for 8000 ms and then cleared.
                    final TextView pathView = (TextView) findViewById(R.id.light_capturepath);
                    pathView.setText(CaptureHelper.getLastPath());
                    Handler capturePathHandler = new Handler(Looper.getMainLooper());
                    capturePathHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pathView != null) pathView.setText("");
                        }
                    }, 8000);
                }
                break;
            }
            // The main LED toggle stops SOS first. Turning on arms the auto-off timer for
            // flashTime × 1000 ms (30 gives 30,000 ms), and turning off cancels it.
            case R.id.button_led: {
                if (effectEnabled && effectPlayer != null) effectPlayer.track(0);
                if (!flashOn) {
                    if (sosOn) {
                        sosOn = false;
                        if (sosButton != null) sosButton.setImageResource(R.drawable.sos_off);
                    }
                    turnOnLight();
                    if (flashTime > 0 && handler != null && blinkRunnable != null) {
                        handler.postDelayed(blinkRunnable, flashTime * 1000);
                    }
                    flashOn = true;
                } else {
                    turnOffLight();
                    if (flashTime > 0 && handler != null && blinkRunnable != null) {
                        handler.removeCallbacks(blinkRunnable);
                    }
                    flashOn = false;
                }
                break;
            }
            // Switches to the screen light. The LED is switched off here only on the
            // TorchController path. screenMode becomes 1, so onDestroy persists it.
            case R.id.bar_led: {
                if (effectEnabled && effectPlayer != null) effectPlayer.track(0);
                if (sosOn) {
                    sosOn = false;
                }
                if (hasLed && flashOn && !cameraApi) {
                    turnOffFlash();
                }
                setupScreenLayout();
                flashOn = false;
                screenMode = 1;
                break;
            }
            // While the palette is open, tapping the screen button does not switch the light off,
            // so colours can be previewed.
            case R.id.button_screen: {
                if (effectEnabled && effectPlayer != null) effectPlayer.track(0);
                if (!screenOn) {
                    turnOnScreen();
                    screenOn = true;
                    if (flashTime > 0 && handler != null && blinkRunnable != null) {
                        handler.postDelayed(blinkRunnable, flashTime * 1000);
                    }
                } else {
                    if (!palletOpen) {
                        turnOffScreen();
                        screenOn = false;
                        if (flashTime > 0 && handler != null && blinkRunnable != null) {
                            handler.removeCallbacks(blinkRunnable);
                        }
                    }
                }
                break;
            }
            // Back to the LED layout. An open palette is cancelled first, and brightness is handed
            // back to the system, because the LED layout does not manage it.
            case R.id.bar_screen: {
                if (effectEnabled && effectPlayer != null) effectPlayer.track(0);
                if (palletOpen) {
                    LinearLayout pallet = (LinearLayout) findViewById(ColorPalette.getPalletIdForColor(screenColor));
                    pallet.setBackgroundColor(screenColor);
                    if (rootLayout != null) {
                        rootLayout.setBackgroundColor(previousColor);
                        getWindow().setNavigationBarColor(previousColor);
                    }
                    screenColor = previousColor;
                    palletOpen = false;
                }
                setBrightness(-1.0f);
                setupFlashLayout();
                screenOn = false;
                screenMode = 0;
                break;
            }
            // The close and colour buttons share one toggle. Opening saves the current colour for
            // cancelling and highlights its cell. Closing keeps the previewed colour and persists
            // it as "screencolor".
            case R.id.button_close:
            case R.id.button_color: {
                if (effectEnabled && effectPlayer != null) effectPlayer.track(0);
                palletOpen = !palletOpen;
                final LinearLayout palletScreen = (LinearLayout) findViewById(R.id.pallet_screen);
                palletScreen.setVisibility(palletOpen ? View.VISIBLE : View.INVISIBLE);
                final ImageView closeButton = (ImageView) findViewById(R.id.button_close);
                closeButton.setVisibility(palletOpen ? View.VISIBLE : View.INVISIBLE);
                if (palletOpen) {
                    previousColor = screenColor;

                    final LinearLayout palletLayout = (LinearLayout) findViewById(R.id.layout_pallet);
                    palletLayout.setBackgroundColor(screenColor);

                    final LinearLayout pallet = (LinearLayout) findViewById(ColorPalette.getPalletIdForColor(screenColor));
                    pallet.setBackgroundResource(R.drawable.bg_pallet);

                } else {
                    prefsEditor.putInt("screencolor", screenColor);
                    prefsEditor.apply();
                }
                break;
            }
            case R.id.pallet_11:
            case R.id.pallet_12:
            case R.id.pallet_13:
            case R.id.pallet_14:
            case R.id.pallet_15:
            case R.id.pallet_16:
            case R.id.pallet_17:
            case R.id.pallet_18:

            case R.id.pallet_21:
            case R.id.pallet_22:
            case R.id.pallet_23:
            case R.id.pallet_24:
            case R.id.pallet_25:
            case R.id.pallet_26:
            case R.id.pallet_27:
            case R.id.pallet_28:

            case R.id.pallet_31:
            case R.id.pallet_32:
            case R.id.pallet_33:
            case R.id.pallet_34:
            case R.id.pallet_35:
            case R.id.pallet_36:
            case R.id.pallet_37:
            case R.id.pallet_38:

            case R.id.pallet_41:
            case R.id.pallet_42:
            case R.id.pallet_43:
            case R.id.pallet_44:
            case R.id.pallet_45:
            case R.id.pallet_46:
            case R.id.pallet_47:
            case R.id.pallet_48:

            case R.id.pallet_51:
            case R.id.pallet_52:
            case R.id.pallet_53:
            case R.id.pallet_54:
            case R.id.pallet_55:
            case R.id.pallet_56:
            case R.id.pallet_57:
            case R.id.pallet_58:

            case R.id.pallet_61:
            case R.id.pallet_62:
            case R.id.pallet_63:
            case R.id.pallet_64:
            case R.id.pallet_65:
            case R.id.pallet_66:
            case R.id.pallet_67:
            case R.id.pallet_68:

            case R.id.pallet_71:
            case R.id.pallet_72:
            case R.id.pallet_73:
            case R.id.pallet_74:
            case R.id.pallet_75:
            case R.id.pallet_76:
            case R.id.pallet_77:
            case R.id.pallet_78:

            case R.id.pallet_81:
            case R.id.pallet_82:
            case R.id.pallet_83:
            case R.id.pallet_84:
            case R.id.pallet_85:
            case R.id.pallet_86:
            case R.id.pallet_87:
            case R.id.pallet_88:

            case R.id.pallet_19:
            case R.id.pallet_29:
            case R.id.pallet_39:
            case R.id.pallet_49:
            case R.id.pallet_59:
            case R.id.pallet_69:
            case R.id.pallet_79:
            case R.id.pallet_89:

            case R.id.pallet_1a:
            case R.id.pallet_2a:
            case R.id.pallet_3a:
            case R.id.pallet_4a:
            case R.id.pallet_5a:
            case R.id.pallet_6a:
            case R.id.pallet_7a:
            case R.id.pallet_8a:

            case R.id.pallet_1b:
            case R.id.pallet_2b:
            case R.id.pallet_3b:
            case R.id.pallet_4b:
            case R.id.pallet_5b:
            case R.id.pallet_6b:
            case R.id.pallet_7b:
            case R.id.pallet_8b:

            case R.id.pallet_1c:
            case R.id.pallet_2c:
            case R.id.pallet_3c:
            case R.id.pallet_4c:
            case R.id.pallet_5c:
            case R.id.pallet_6c:
            case R.id.pallet_7c:
            case R.id.pallet_8c: {

                // Picking a cell previews its colour at once, highlights that cell and repaints
                // the previously chosen cell plainly. It updates screenColor without saving it;
                // only closing the palette persists it.
                final int colorAction = ColorPalette.getColorForPallet(buttonView.getId());
                if (rootLayout != null) {
                    rootLayout.setBackgroundColor(colorAction);
                    getWindow().setNavigationBarColor(colorAction);
                }

                final LinearLayout pallet1 = (LinearLayout) findViewById(R.id.layout_pallet);
                pallet1.setBackgroundColor(colorAction);
                final LinearLayout pallet2 = (LinearLayout) findViewById(buttonView.getId());
                pallet2.setBackgroundResource(R.drawable.bg_pallet);
                final LinearLayout pallet3 = (LinearLayout) findViewById(ColorPalette.getPalletIdForColor(screenColor));
                pallet3.setBackgroundColor(screenColor);
                screenColor = colorAction;
                break;
            }
            // Toggles between the full controls and the compact portrait frame, then flips
            // screenFull to record which one is now showing.
            case R.id.button_fullscreen: {
                if (effectEnabled && effectPlayer != null) effectPlayer.track(0);
                if (screenFull) {
                    setFullscreenLayout();
                } else {
                    finderView.setBackgroundColor(Color.TRANSPARENT);
                    flashButton.setImageResource(flashOn ? R.drawable.light_flash_on : R.drawable.light_flash_off);
                    flashButton.setPadding(0, 0, 0, 0);
                    fullscreenButton.setImageResource(R.drawable.light_screen_ui);
                    rotateButton.setVisibility(View.VISIBLE);
                    autoFocusButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.word_autofocus).setVisibility(View.VISIBLE);
                }
                screenFull = !screenFull;
                break;
            }
            case R.id.button_rotate: {
                if (effectEnabled && effectPlayer != null) effectPlayer.track(0);
                // Each press advances the static rotation, which the preview receives and which
                // survives recreation.
                ++rotation;
                magnifierView.setDisplayRotation(rotation);
                break;
            }
            // Ignored while a focus cycle is running. Otherwise it focuses at the centre and
            // schedules autofocus with argument 100.
            case R.id.button_autofocus: {
                if (autoFocusEnabled) {
                    magnifierView.focusCenter();
                    if (effectEnabled && effectPlayer != null) effectPlayer.track(0);
                    magnifierView.scheduleAutoFocus(100);
                }
                break;
            }
            case R.id.button_share: {
                if (effectEnabled && effectPlayer != null) effectPlayer.track(0);
                CaptureHelper.shareImage(this);
                break;
            }
            // SOS replaces any steady light and cancels its timer. Stopping SOS here only clears
            // the flag and icon. Starting launches a new SosBlinker thread, which is given this
            // activity and the pattern string.
            case R.id.button_sos: {
                if (effectEnabled && effectPlayer != null) effectPlayer.track(0);
                if (flashOn) {
                    turnOffLight();
                    if (flashTime > 0 && handler != null && blinkRunnable != null) {
                        handler.removeCallbacks(blinkRunnable);
                    }
                    flashOn = false;
                }
                if (sosOn) {
                    sosOn = false;
                    if (sosButton != null) sosButton.setImageResource(R.drawable.sos_off);
                } else {
                    if (sosButton != null) sosButton.setImageResource(R.drawable.sos_on);
                    // SOS blinking
                    sosOn = true;
                    Thread sosThread = new SosBlinker(this, "0111022201110");
                    sosThread.start();
                }
                break;
            }
            case R.id.button_freeze: {
                if (effectEnabled && effectPlayer != null) effectPlayer.track(0);
                startActivity(new Intent(this, FreezeActivity.class));
                break;
            }
            case R.id.button_effect: {
                if (effectEnabled && effectPlayer != null) effectPlayer.track(0);
                mirrorController.toggleEffect();
                break;
            }
            // The flip state is applied at once and persisted as "isflipped" for the next mirror
            // start.
            case R.id.button_flip: {
                if (effectEnabled && effectPlayer != null) effectPlayer.track(0);
                flipped = !flipped;
                applyFlip();
                prefsEditor.putBoolean("isflipped", flipped);
                prefsEditor.apply();
                break;
            }
            // Three presses cycle the border view: show it, redraw it, then hide it and reset to
            // 0.
            case R.id.button_borderlight: {
                if (++borderState == 1) {
                    borderView.setVisibility(View.VISIBLE);
                    borderLightButton.setImageResource(R.drawable.light_border_on);
                } else if (borderState == 2) {
                    borderView.postInvalidate();
                } else if (borderState == 3) {
                    borderView.setVisibility(View.INVISIBLE);
                    borderLightButton.setImageResource(R.drawable.light_border_off);
                    borderState = 0;
                }
                if (effectEnabled && effectPlayer != null) effectPlayer.track(0);
                break;
            }
        }
    }

    /**
     * Runs when the window gains focus, which is after the flashlight layout exists. Auto-on is
     * honoured only when startFlash is set, and then startFlash is cleared. Without auto-on, when
     * the LED layout uses TorchController, the LED is forced off.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;
        if (lightKind == 0) {
            if (!hasFocus || startFlash || !hasLed || (screenMode != 0 || cameraApi)) {
                if (!startFlash) return;
                // Screen mode, or no LED: light the screen and arm the timer only if onCreate
                // marked it on. LED mode does the same with flashOn.
                if (!hasLed || screenMode != 0) {
                    if (!screenOn) return;
                    turnOnScreen();
                    if (flashTime > 0 && handler != null && blinkRunnable != null) {
                        handler.postDelayed(blinkRunnable, flashTime * 1000);
                    }
                } else {
                    if (!flashOn) return;
                    turnOnLight();
                    if (flashTime > 0 && handler != null && blinkRunnable != null) {
                        handler.postDelayed(blinkRunnable, flashTime * 1000);
                    }
                }
                startFlash = false;
            } else {
                turnOffLight();
                flashOn = false;
            }
        }
    }

    /**
     * Static zoom hook for the magnifier; it does nothing before the preview view exists.
     */
    static void setMagnifierZoom(int level) {
        if (magnifierView != null) magnifierView.setZoomLevel(level);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // On Android P and later in portrait, a display cutout hides the battery items and
        // unregisters the receiver. Clearing batteryEnabled also keeps onStop from unregistering
        // it a second time.
        if (lightKind == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && batteryEnabled) {
            if (!landscape) {
                WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
                if (insets != null && insets.getDisplayCutout() != null) {
                    batteryEnabled = false;
                    if (batteryReceiver != null) {
                        try {
                            unregisterReceiver(batteryReceiver);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Item ids 1 to 3 are added in order. Menu index 0 is the battery icon, 1 is the
        // percentage text and 2 is the orientation toggle; onStart and onPrepareOptionsMenu
        // address them by these indexes.
        MenuItemCompat.setShowAsAction(menu.add(0, 1, 0, R.string.pref_battery)
                .setVisible(batteryEnabled)
                .setIcon(batteryIcon(batteryLevel)), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(menu.add(0, 2, 0, batteryLevel + "%    ")
                .setVisible(batteryEnabled), MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, 3, 0, R.string.menu_landscape).setIcon(R.drawable.drawer_mode);

        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1:
            case 2:
                // Battery icon and percentage both show level and temperature. The temperature
                // strings stay null until something assigns them.
                Toast.makeText(SmartLight.this, batteryLevel + "%,  " + temperature + "°C (" + fahrenheit + "°F)", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                if (effectEnabled && effectPlayer != null) effectPlayer.track(1);
                // Flips and persists the orientation. The new lock makes the system recreate the
                // activity, which then reads the stored value.
                landscape = !landscape;
                prefsEditor.putBoolean("islandscape", landscape);
                prefsEditor.apply();
                setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Index 2 is the orientation item, so its title always names the orientation the tap would
        // switch to.
        menu.getItem(2).setTitle(landscape ? R.string.menu_portrait : R.string.menu_landscape);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the camera branch. A grant finishes this instance and starts a new one after
        // 1000 ms, so the camera opens with permission.
        if (requestCode == 1) {

            // Camera permission
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                finish();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getApplicationContext(), SmartLight.class));
                    }
                }, 1000);
                return;
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                AppUtils.showSnackbar(lightKind == 0 ? rootLayout : finderView, getString(R.string.permission_error) + " (camera)");
            } else if (lightKind == 0) {
                AppUtils.showRedSettingsSnackbar(this, rootLayout, getString(R.string.permission_led));
                if (cameraApi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cameraApi = false;
                    prefsEditor.putBoolean("iscameraapi", false);
                    prefsEditor.apply();
                }
            } else {
                AppUtils.showRedSettingsSnackbar(this, finderView, getString(R.string.permission_camera));
            }
            if (effectPlayer != null) effectPlayer.track(5);

        } else if (requestCode == 2) {

            // Storage permission
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (CaptureHelper.isStorageMounted() && effectEnabled && effectPlayer != null) {
                    effectPlayer.track(3);
                }
                final View mainView = findViewById(android.R.id.content);
                if (lightKind == 2) {
                    if (mirrorTexture != null) {
                        Bitmap capturedFrame = mirrorTexture.getBitmap();
                        capturedFrame = flipped ? CaptureHelper.flipHorizontal(capturedFrame) : capturedFrame;
                        if (CaptureHelper.saveBitmap(this, mainView, capturedFrame, "mirror", true)) {
                            if (shareButton != null) shareButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (lightKind == 1) {
                    if (!screenFull) {
                        final int portWidth = getResources().getDisplayMetrics().widthPixels;
                        final int portHeight = getResources().getDisplayMetrics().heightPixels;
                        final float longsRatio = (Math.max(portWidth, portHeight)*1.0f)/Math.min(portWidth, portHeight);
                        if (magnifierView != null) {
                            magnifierView.setBackgroundDrawable(new BitmapDrawable(getResources(), CameraMag.convertFrame()));
                            if (finderView != null) {
                                finderView.setBackgroundResource((longsRatio > 1.9) ? R.drawable.bg_mag_19 : ((longsRatio > 1.71) ? R.drawable.bg_mag_17 : R.drawable.bg_mag_16));
                            }
                            boolean saved = CaptureHelper.saveImage(this, mainView, "magnifier", true);
                            magnifierView.setBackgroundDrawable(null);
                            if (saved && shareButton != null) {
                                shareButton.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (magnifierView != null) {
                            magnifierView.setBackgroundDrawable(new BitmapDrawable(getResources(), CameraMag.convertFrame()));
                            boolean saved = CaptureHelper.saveImage(this, mainView, "magnifier", true);
                            magnifierView.setBackgroundDrawable(null);
                            if (saved && shareButton != null) {
                                shareButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                return;
            }
            // A denial gets a plain snackbar when a rationale may be shown, or a settings snackbar
            // when the system will no longer ask.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppUtils.showSnackbar(finderView, getString(R.string.permission_error) + " (storage)");
            } else {
                AppUtils.showSettingsSnackbar(this, finderView, getString(R.string.permission_storage));
            }
            if (effectPlayer != null) effectPlayer.track(5);
        }
    }

    @SuppressLint("NonConstantResourceId")
	@Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        try {
            // Each drawer item starts an external activity. A missing handler or a security
            // refusal is logged, and the drawer still closes.
            switch (menuItem.getItemId()) {
                case R.id.drawer_share:
                    Intent sIntent = new Intent(Intent.ACTION_SEND);
                    sIntent.setType("text/*");
                    sIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                    sIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg) + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName() + "\n");
                    Intent mainIntent = Intent.createChooser(sIntent, getString(R.string.menu_sharevia));
                    startActivity(mainIntent);
                    break;

                case R.id.drawer_feedback:
                    Intent cIntent = new Intent(Intent.ACTION_SEND);
                    String smsCountry = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getNetworkCountryIso();
                    cIntent.setType("text/plain");
                    cIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.my_email) } );
                    // The feedback subject carries the app label, device model and network
                    // country. The separator before the country depends on smartCheck and
                    // AppUtils.hasCompass.
                    cIntent.putExtra(Intent.EXTRA_SUBJECT, "["+getString(R.string.app_light_ver) + "] " + Build.MODEL + (smartCheck ? " " : (AppUtils.hasCompass(this)? ", " : ". ")) + smsCountry);
                    cIntent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(cIntent);
                    break;

                case R.id.drawer_settings:
                    Intent prefintent =new Intent(this, PrefActivity.class);
                    startActivity(prefintent);
                    break;

                case R.id.drawer_blog:
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.my_homepage_light)));
                    startActivity(intent);
                    break;

                case R.id.drawer_youtube:
                    AppUtils.openYoutubeVideo(this, getString(R.string.my_youtube_light));
                    break;

                case R.id.drawer_moreapps:
                    AppUtils.openDeveloperStore(this, "Google");
                    break;

                default:
                    break;
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Installs the toolbar and drawer toggle for the layout just inflated, so every layout setup
     * calls it after setContentView. The header's three tiles switch tools; a tile whose camera is
     * missing gets no listener.
     */
    private void setupNavigation() {
        final Resources res = getResources();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.drawer_view);
        navigationView.setNavigationItemSelectedListener(SmartLight.this);
        View drawerHeader = navigationView.getHeaderView(0);
        if (drawerHeader != null && buttonClickListener != null) {
            drawerHeader.findViewById(R.id.layout_0).setOnClickListener(buttonClickListener);
        }
        drawerHeader.findViewById(R.id.layout_1).setOnClickListener(hasCamera ? buttonClickListener : null);
        drawerHeader.findViewById(R.id.layout_2).setOnClickListener(hasFrontCamera ? buttonClickListener : null);
        // The current tool's tile is shaded as selected, with separate grey shades for night mode
        // and day mode.
        final boolean isDarkModeOn = (res.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        final int selected = (isDarkModeOn ? Color.rgb(0xd0,0xd0,0xd0) : Color.rgb(0xbd,0xbd,0xbd));
        final int notSelected = (isDarkModeOn ? Color.rgb(0x8a,0x8a,0x8a) : Color.rgb(0xee,0xee,0xee));
        drawerHeader.findViewById(R.id.layout_0).setBackgroundColor((lightKind == 0) ? selected : notSelected);
        drawerHeader.findViewById(R.id.layout_1).setBackgroundColor((lightKind == 1) ? selected : notSelected);
        drawerHeader.findViewById(R.id.layout_2).setBackgroundColor((lightKind == 2) ? selected : notSelected);

        // Version text
        try {
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final TextView drawText = (TextView) drawerHeader.findViewById(R.id.drawer_text);
            if (drawText != null) {
                // The header shows the version label followed by the package versionName. A failed
                // package lookup is logged and leaves the header text as it was.
                final String versionString = getString(R.string.navigation_version).concat(pkgInfo.versionName);
                drawText.setText(versionString);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.appBar).setOutlineProvider(null);
        getWindow().setNavigationBarColor(Color.BLACK);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume setup is skipped while a recreation is pending.
        if (restarting) return;

        try {
            if (lightKind == 0) {
                // The auto-off delay accepts only multiples of 10. Example: "30" is kept, "45"
                // becomes 0 (no timer). A non-numeric value would throw NumberFormatException,
                // which this catch does not handle.
                flashTime = Integer.parseInt(prefs.getString("flashtime", "0"));
                if (flashTime % 10 != 0) flashTime = 0;
            } else if (lightKind == 1) {
                // The magnifier views are bound again on each resume, then synced to zoomLevel,
                // and the compact frame is rebuilt when it was last in use.
                bindFlashViews();
                if (zoomSeekBar != null) zoomSeekBar.setProgress(zoomLevel);
                if (zoomSeekBar != null) zoomSeekBar.updateThumb(zoomLevel);
                updateZoomButtons();
                if (!screenFull && !landscape) {
                    setFullscreenLayout();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // When IntroCheck reports 0 and licenseChecked is false, smartCheck is cleared for this
        // process.
        if (IntroCheck.lastResponse == 0 && !IntroCheck.licenseChecked) {
            smartCheck = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (restarting) return;

        // Pausing the flashlight: from M on, the LED goes off on the camera-surface path, or when
        // screen-off mode is disabled. Below M it goes off unless screen-off mode is enabled. The
        // timer is cancelled whenever the light goes off.
        if (lightKind == 0) {
            if (hasLed && flashOn) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (cameraApi || !screenOffEnabled)) {
                    turnOffLight();
                    if (flashTime > 0 && handler != null && blinkRunnable != null) {
                        handler.removeCallbacks(blinkRunnable);
                    }
                    flashOn = false;
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (!screenOffEnabled)) {
                    turnOffLight();
                    if (flashTime > 0 && handler != null && blinkRunnable != null) {
                        handler.removeCallbacks(blinkRunnable);
                    }
                    flashOn = false;
                }
            } else if (screenOn) {
                if (flashTime > 0 && handler != null && blinkRunnable != null) {
                    handler.removeCallbacks(blinkRunnable);
                }
                screenOn = false;
                setBrightness(-1.0f);
                if (colorButtonEnabled && palletOpen) {
                    palletOpen = false;
                    final LinearLayout palletScreen = (LinearLayout) findViewById(R.id.pallet_screen);
                    palletScreen.setVisibility(View.INVISIBLE);
                    final ImageView closeButton = (ImageView) findViewById(R.id.button_close);
                    closeButton.setVisibility(View.INVISIBLE);

                    if (previousColor != screenColor) {
                        screenColor = previousColor;
                    }
                }
            }
            // Reloading auto-on makes the light come back on at the next focus, since
            // onWindowFocusChanged consumed it.
            startFlash = prefs.getBoolean("onstartflash", false);
        } else if (lightKind == 1) {
            // The magnifier flash is switched off on pause, but only when an LED exists and the
            // flash is on.
            if (!hasLed || !flashOn) return;
            if (magnifierView != null) magnifierView.turnOffFlash();
            flashOn = false;
        }
    }

    /**
     * Tool switcher for the drawer header tiles. Tapping the current tool returns early. Otherwise
     * the new kind is stored, relaunch is set and the activity finishes, and onDestroy starts a
     * fresh instance. Tile 0 falls through to the default break, leaving basicMode at 0.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int basicMode = 0;
            switch (view.getId()) {
                case R.id.layout_0:
                    if (lightKind == 0) return;
                default:
                    break;
                case R.id.layout_1:
                    if (lightKind == 1) return;
                    // Before moving to the magnifier, a lit TorchController LED on M or later is
                    // switched off and its timer cancelled.
                    if (lightKind == 0 && hasLed && flashOn && !cameraApi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        turnOffLight();
                        if (flashTime > 0 && handler != null && blinkRunnable != null) {
                            handler.removeCallbacks(blinkRunnable);
                        }
                        flashOn = false;
                    }
                    basicMode = 1;
                    break;
                case R.id.layout_2:
                    if (lightKind == 2) return;
                    basicMode = 2;
                    break;
            }

            if (effectEnabled && effectPlayer != null) effectPlayer.track(0);
            prefsEditor.putString("lightkind", ""+basicMode);
            prefsEditor.apply();
            relaunch = true;
            finish();
        }
    };

    /**
     * Auto-off, run flashTime seconds after the light came on. It switches off whichever light is
     * active and cancels an open palette. At 1800 s or more (30 minutes) it also finishes the
     * activity.
     */
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (screenMode == 0 && flashOn) {
                turnOffLight();
                flashOn = false;
            } else if (screenMode == 1 && screenOn) {
                turnOffScreen();
                screenOn = false;
                if (palletOpen) {
                    palletOpen = false;
                    final LinearLayout palletScreen = (LinearLayout) findViewById(R.id.pallet_screen);
                    palletScreen.setVisibility(View.INVISIBLE);
                    final ImageView closeButton = (ImageView) findViewById(R.id.button_close);
                    closeButton.setVisibility(View.INVISIBLE);

                    if (previousColor != screenColor) {
                        final LinearLayout pallet = (LinearLayout) findViewById(ColorPalette.getPalletIdForColor(screenColor));
                        pallet.setBackgroundColor(screenColor);
                        screenColor = previousColor;
                    }
                }
            }
            if (flashTime >= 1800) finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // In the magnifier the volume keys step zoom down and up within 0 to 5 and consume the
        // key. In every other case the system's normal volume handling runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (lightKind == 1 && zoomEnabled) {
                    if (effectEnabled && effectPlayer != null) effectPlayer.track(1);
                    zoomLevel = (zoomLevel == 0) ? 0 : zoomLevel - 1;
                    if (zoomSeekBar != null)  zoomSeekBar.setProgress(zoomLevel);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (lightKind == 1 && zoomEnabled) {
                    if (effectEnabled && effectPlayer != null) effectPlayer.track(1);
                    zoomLevel = (zoomLevel == 5) ? 5 : zoomLevel + 1;
                    if (zoomSeekBar != null) zoomSeekBar.setProgress(zoomLevel);
                    return true;
                }
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
