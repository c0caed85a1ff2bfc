/*
 * Starts one activity of the app, chosen and set up by system properties, and reports what it
 * shows. The tool kind and a launch count go into the preferences before the start, and another
 * app can be installed first. After the start the window is drawn into a bitmap and saved as a PNG
 * under target. Then the visible texts, any showing dialog, the latest toast, every activity the
 * app started and the torch state are printed.
 */
package kr.dradavan.light;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

// The start (README): runs the app in Robolectric on a device with a back camera with flash and a front camera,
// writes a screenshot of the window and prints the texts on screen.
//   mvn -q test -Dtest=StartApp -Dlightkind=0|1|2       SmartLight with that tool
//   mvn -q test -Dtest=StartApp -Dactivity=FlashWMain   another activity of the manifest
//   -Dlaunch=5 -Dinstalled=kr.sira.flash                the app's fifth launch, with that other app installed

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "SmartLight");
        String lightKind = System.getProperty("lightkind", "0");
        Device.setUp(true, true);
        Device.setBattery(80, 300);
        Device.prefs().edit().putString("lightkind", lightKind)
                .putInt("smartcount", Integer.getInteger("launch", 1) - 1).apply();
        if (System.getProperty("installed") != null) {
            Device.install(System.getProperty("installed"));
        }

        // The name is resolved inside kr.dradavan.light; an unknown name throws
        // ClassNotFoundException, and a class that is not an Activity throws ClassCastException
        // from asSubclass.
        Activity activity = Device.start(Class.forName("kr.dradavan.light." + name).asSubclass(Activity.class));

        View window = activity.getWindow().getDecorView();
        // A window that has not been laid out measures 0, and createBitmap rejects a zero width or
        // height, so each side is at least 1 pixel.
        Bitmap screenshot = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // For SmartLight the tool kind is added to the name, for example start-SmartLight-1.png;
        // other activities give start-FlashWMain.png and the like.
        File file = new File("target", "start-" + name + ("SmartLight".equals(name) ? "-" + lightKind : "") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : "") + ", screenshot " + file.getAbsolutePath());
        printTexts(window);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText()
                    + " / " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Each call removes one intent from the queue of started activities, so the loop prints
        // all of them and stops at null.
        for (Intent started; (started = shadowOf(Device.app()).getNextStartedActivity()) != null; ) {
            System.out.println("Started: " + started.getAction() + " " + started.getDataString());
        }
        System.out.println("Torch: " + (Device.torchOn() ? "on" : "off"));
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView, skipping any view that
     * is INVISIBLE or GONE together with all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
