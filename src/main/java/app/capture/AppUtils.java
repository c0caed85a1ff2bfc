/*
 * Gathers static helpers used across the app. They format numbers and the current time, answer
 * feature and permission questions, compute toolbar heights, and open outside apps or the system
 * settings page. They also show snackbars, derive a short device id and vibrate. Every method is
 * stateless apart from reading the context or build constants it is given. Most catch platform
 * exceptions locally and print them instead of passing them on.
 */
package app.capture;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.util.GregorianCalendar;

import kr.dradavan.light.R;

// 유틸리티 클래스

public class AppUtils {
    /**
     * Groups thousands: 1234567 is formatted as "1,234,567", with separators following the default
     * locale.
     */
    public static final DecimalFormat integerFormat = new DecimalFormat("#,###");

    /**
     * Always one decimal place: 3.14159 becomes "3.1" and 2 becomes "2.0".
     */
    public static final DecimalFormat decimal1digitFormat = new DecimalFormat("0.0");


    // 현재 날짜와 시각 포맷 (HH:MM:SS)

    public static String formatTimeWithSeconds(Context context) {
        // 시각 형식 설정
        long datetime = System.currentTimeMillis();
        String timeformat;

        // 시:분에서 초까지 입력
        try {
            // The system formatter shows hours and minutes only, so its minutes text is found and
            // replaced with minutes and seconds. Example: a time shown as 10:42 becomes 10:42:07
            // when the seconds are 07.
            timeformat = DateUtils.formatDateTime(context, datetime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
            timeformat = timeformat.replace(DateFormat.format(":mm", datetime),
                    DateFormat.format(":mm:ss", datetime));

        } catch (NullPointerException e) {
            e.printStackTrace();
            // On a null from the formatter the caller gets "-" instead of an exception.
            timeformat = "-";
        }

        return timeformat;
    }

    // 나침반 센서 지원 여부 검사

    public static boolean hasCompass(Context context) {
        // Besides the system compass feature, a fixed list of model names is also treated as
        // having a compass.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)
                || Build.MODEL.equals("KFAPWA") || Build.MODEL.equals("KFTHWA") || Build.MODEL.equals("KFJWA")
                || Build.MODEL.equals("GT-S7562") || Build.MODEL.equals("GT-I8190") || Build.MODEL.equals("GT-I9190")) { // *.compass
            return true;
        } else {
            return false;
        }
    }

    // 카메라 권한 확보

    public static void requestCameraPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is what the activity's permission result handler receives for the
            // camera.
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, 1);
        }
    }

    // 저장 권한 확보

    public static void requestStoragePermission(Activity activity) {
        // From API 29 no storage permission is requested at all; below that, request code 2 is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
        }
    }

    // get statusbar & tool bar Height

    public static int getToolbarHeight(Context context, boolean isStatusbar) {
        // Base heights in dp: 48 for the status bar and 56 for the toolbar.
        float buttonHeight = isStatusbar ? 48 : 56;
        boolean isLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean isXLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        // Exactly one of the two size masks matching picks the tablet height of 64 dp. For a large
        // screen only the large mask matches, and for an extra-large screen only the extra-large
        // mask does, so both get 64.
        if (isLarge ^ isXLarge) {
            buttonHeight = 64;
        }

        // Converts dp to pixels: 56 dp at a density of 3.0 gives 168 px.
        return (int) (context.getResources().getDisplayMetrics().density * buttonHeight);
    }

    // 개발자 정보 열기

    public static void openDeveloperStore(Context context, String name) {
        Intent storeIntent;

        try {
            // Each recognised store name maps to its own app link. Any other name, or a missing
            // store app, falls back to a web page, and a failure there too is only printed.
            if (name.equals("Amazon")) {
                storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?s=\"Example Studio\""));
            } else if (name.equals("Onestore")) {
                storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("onestore://common/search/\"Example Studio\""));
            } else if (name.equals("Google")) {
                storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Studio\""));
            } else {
                storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            }
            context.startActivity(storeIntent);

        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));

            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }

    // 유투브 비디오 호출

    public static void openYoutubeVideo(Context context, String url) {
        Intent youtubeIntent;

        try {
            // On one manufacturer a web link is opened; elsewhere the app scheme is used with the
            // video id also passed as an extra.
            if (Build.MANUFACTURER.equals("Amazon")) {
                youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + url));

            } else {
                youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + url));
                youtubeIntent.putExtra("VIDEO_ID", url);
            }

            context.startActivity(youtubeIntent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 스낵바 알리기

    public static void showSnackbar(View anchorView, String msg) {
        if (anchorView == null) {
            return;
        }

        try {
            Snackbar.make(anchorView, msg, Snackbar.LENGTH_LONG)
                    .show();

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // 설정 보기 스낵바 알리기

    public static void showSettingsSnackbar(final Context context, View anchorView, String msg) {
        showSettingsSnackbarWithColor(context, anchorView, msg, false);
    }

    private static void showSettingsSnackbarWithColor(final Context context, View anchorView, String msg, final boolean isRed) {
        if (context == null || anchorView == null) return;

        try {
            // The red variant stays until dismissed and colours its action red; the plain one
            // disappears after the long duration.
            Snackbar snackView = Snackbar.make(anchorView, msg, isRed ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG)
                    .setAction(context.getString(R.string.menu_settings), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The action opens this app's details page in system settings so
                                // the user can grant permissions there.
                                context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });

            TextView snackText = (TextView) snackView.getView().findViewById(R.id.snackbar_text);
            // Lifts the default line cap so longer messages are shown in full.
            snackText.setMaxLines(4);

            if (isRed) {
                snackView.setActionTextColor(Color.RED);
            }

            snackView.show();

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static void showRedSettingsSnackbar(final Context context, View anchorView, String msg) {
        showSettingsSnackbarWithColor(context, anchorView, msg, true);
    }

    // 디바이스 아이디 추출

    public static String getDeviceId() {
        String model = Build.MODEL;
        String serial = Build.SERIAL;
        // Short or missing values are replaced so that both substrings below always have two
        // characters to take.
        if (model == null || model.length() < 2) model = "AA";
        if (serial == null || serial.length() < 2) serial = "abcdef";
        // Joins the last two characters of the model and of the serial. Example: model "XY12" and
        // serial "00AB9" give "12B9".
        return model.substring(model.length()-2, model.length()) + serial.substring(serial.length()-2, serial.length());
    }

    // 진동

    public static void vibrate(Context context, int vibrateLevel) {
        try {
            // vibrateLevel is the duration in milliseconds; from API 26 it is wrapped in a
            // one-shot effect at default amplitude.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(vibrateLevel, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrateLevel);
            }
            
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * GregorianCalendar months count from 0, so the month argument is one less than the calendar
     * month.
     */
    public static final GregorianCalendar releaseDate = new GregorianCalendar(2022, 10, 30);

}
