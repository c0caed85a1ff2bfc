/*
 * Saves screenshots of a view hierarchy, or bitmaps handed in by callers, as JPEG images in a
 * smart-tools pictures folder. On Android Q and later it writes through a MediaStore insert; below
 * Q it writes the file directly. The save methods write on the calling thread and then post a
 * message to a main-looper handler, either ImageSaveHandler or an anonymous one. That handler
 * records lastUri, shows a toast or snackbar and, below Q, starts a media scan. The static fields
 * lastUri, lastPath and saving are shared with ImageSaveHandler: saving keeps saves from
 * overlapping, and lastUri is what shareImage later sends. The rest are helpers for messages,
 * vibration, the watermark, EXIF coordinates and flipping bitmaps.
 */
package app.capture;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import kr.dradavan.light.R;

public class CaptureHelper {
    /**
     * Holds a content URI string on Q and later, or an absolute file path below Q. It stays empty
     * until a save's success message has been handled, and shareImage treats empty as nothing to
     * share.
     */
    static String lastUri = "";
    /**
     * Display form of the last saved image's location, read by the success notices and by
     * getLastPath; a failed save leaves it unchanged.
     */
    static String lastPath = "";
    /**
     * Guard against overlapping saves: it is set before writing and cleared afterwards, and the
     * handlers clear it again. While it is true, the save methods return false without writing
     * anything.
     */
    static boolean saving = false;

    // Formats a coordinate as EXIF rational degrees/minutes/seconds
    static String toExifCoordinate(double value) {
        // Example: 10.515625 gives degrees 10, minutesValue 30.9375 and minutes 30, then (30.9375
        // * 60 - 1800) * 1000 = 56250, so the result is "10/1,30/1,56250/1000,".
        StringBuilder builder = new StringBuilder(20);
        // The sign is dropped here; ImageSaveHandler writes the hemisphere separately into the GPS
        // ref tags.
        double abs = Math.abs(value);
        int degrees = (int) abs;
        double minutesValue = abs * 60.0 - degrees * 60.0;
        int minutes = (int) minutesValue;
        builder.setLength(0);
        return builder.append(degrees).append("/1,").append(minutes).append("/1,")
                .append((int) ((minutesValue * 60.0 - minutes * 60.0) * 1000.0)).append("/1000,").toString();
    }

    /**
     * Long message with no vibration.
     */
    static void showNotice(Context context, View view, String message) {
        showMessage(context, view, message, false);
    }

    static void showToastOrSnackbar(Context context, View view, String message) {
        // Uses a short Toast when notifications are enabled for the app, otherwise a short
        // Snackbar anchored on the given view.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    static void scanFile(Context context, String path, String mimeType) {
        MediaScanClient client = new MediaScanClient(path, mimeType);
        MediaScannerConnection connection = new MediaScannerConnection(context, client);

        try {
            // The client must hold the connection before connect(), because
            // onMediaScannerConnected calls scanFile through it. A failure to connect is only
            // logged.
            client.connection = connection;
            connection.connect();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans one file once the connection is up and disconnects when the scan callback arrives, so
     * every scanFile call uses its own short-lived connection.
     */
    private static final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private final String path;
        private final String mimeType;
        MediaScannerConnection connection;

        MediaScanClient (String path, String mimeType) {
            this.path       = path  ;
            this.mimeType   = mimeType  ;
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(path, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }

    /**
     * Captures the whole window through the root view's drawing cache, stamps the time on it and
     * writes it as JPEG, returning true only when the write finished. A null view returns false
     * with no message. A save already in progress or an existing file of the same name also
     * returns false silently. Unmounted storage, a folder that cannot be created, or a failed
     * write show an error with vibration.
     */
    public static boolean saveImage(Context context, View view, String head, boolean showPath) {
        int id;
        boolean success = false;
        // A one-element array lets the handler, built before the write, read the URI that is
        // filled in after it.
        String[] uris = new String[1];

        if (view != null) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                id = R.string.save_unmounted;
            } else {
                String folder = getSaveDirectory();
                // The timestamp has one-second resolution, so a second save in the same second
                // gets the same name and is refused by the existence check below.
                String fileName = head + "_" + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) + ".jpg";
                File file = new File(folder + fileName);

                // From Q on, the folder check is skipped because MediaStore places the file by
                // RELATIVE_PATH. Below Q the folder must already exist or be created here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || (new File(folder)).isDirectory() || (new File(folder)).mkdirs()) {
                    if ((!saving) && (!file.exists())) {
                        view.getRootView().setDrawingCacheEnabled(true);
                        view.getRootView().buildDrawingCache();
                        Bitmap bmp = view.getRootView().getDrawingCache();

                        // The watermark is drawn in place into the cache bitmap, so the returned
                        // reference is not needed.
                        drawWatermark(context, bmp);

                        // The location is null, so ImageSaveHandler skips its EXIF GPS step.
                        Handler handler = new ImageSaveHandler(Looper.getMainLooper(), null, folder, fileName, uris, showPath, context, view);

                        saving = true;

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/smart-tools");
                                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                                // A pending entry stays hidden from other apps until IS_PENDING is
                                // cleared after the bytes are written.
                                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

                                ContentResolver resolver = context.getContentResolver();
                                Uri source = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                                if (source != null) {
                                    ParcelFileDescriptor pfd = resolver.openFileDescriptor(source, "w", null);
                                    try (FileOutputStream fos = new ParcelFileDescriptor.AutoCloseOutputStream(pfd)) {
                                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    }
                                    // The URI is recorded only after compress has completed and
                                    // the stream has been closed.
                                    uris[0] = source.toString();

                                    contentValues.clear();
                                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                                    resolver.update(source, contentValues, null, null);
                                } else {
                                    // A null insert result is turned into an exception so it takes
                                    // the same failure path as a write error.
                                    throw new FileNotFoundException("no media entry for " + fileName);
                                }
                            } else {
                                try (FileOutputStream fos = new FileOutputStream(file.getAbsolutePath())) {
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                }

                                uris[0] = folder + fileName;
                            }

                            // What 0 tells the handler to publish lastUri and notify the user.
                            handler.sendEmptyMessage(0);
                            success = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The handler treats -1 only as a signal to reset saving; the
                            // user-facing error is shown on the next line.
                            handler.sendEmptyMessage(-1);
                            showMessage(context, view, context.getString(R.string.save_nofile), true);
                        }

                        saving = false;

                        // Example: a folder of "/storage/emulated/0/smart-tools/" becomes "/" +
                        // the menu_storage label + "/smart-tools/"; other folders are kept as they
                        // are.
                        String path = (folder.indexOf("/storage/emulated/0/") == 0) ? folder.replace("/storage/emulated/0/", "/" + context.getString(R.string.menu_storage) + "/") : folder;
                        // When this runs on the main thread, the queued message is handled only
                        // after this method returns, so the success notice reads this new
                        // lastPath.
                        if (success) lastPath = path + fileName;
                    }

                    // Still false when the save was skipped because of the saving flag or an
                    // existing file.
                    return success;
                } else {
                    id = R.string.save_nofolder;
                }
            }

            showMessage(context, view, context.getString(id), true);
        }

        return false;
    }

    public static void shareImage(Context context) {
        // With nothing saved yet, a long toast is shown instead of opening the chooser.
        if (!lastUri.equals("")) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");

                // On Q and later, lastUri is already a content URI from the MediaStore insert.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(lastUri));
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                            FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(lastUri)) :
                            Uri.fromFile(new File(lastUri)));
                    // Lets the receiving app read the wrapped URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                context.startActivity(Intent.createChooser(intent, context.getString(R.string.menu_sharewith)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.share_nothing), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A NullPointerException while reading the storage state is logged and reported as not
     * mounted.
     */
    public static boolean isStorageMounted() {
        boolean ret = false;

        try {
            ret = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }  catch(NullPointerException e1) {
            e1.printStackTrace();
        }

        return ret;
    }

    public static boolean hasStoragePermission(Context context) {
        // Writes on Q and later go through a MediaStore insert, so no runtime storage permission
        // is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        } else {
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Draws the string from AppUtils.formatTimeWithSeconds, at 15 dp in light gray with a dark
     * shadow, horizontally centred near the top of the bitmap. The bitmap is modified in place and
     * the same object is returned. A Canvas throws IllegalStateException for an immutable bitmap;
     * that case, and null text, leave the bitmap untouched.
     */
    private static Bitmap drawWatermark(Context context, Bitmap bitmap) {
        try {
            final String text = AppUtils.formatTimeWithSeconds(context);
            final float scale = context.getResources().getDisplayMetrics().density;
            Canvas canvasWM = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.LTGRAY);
            paint.setTextSize((int) (15 * scale));
            paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

            if (text != null) {
                Rect rectangle = new Rect();
                paint.getTextBounds(text, 0, text.length(), rectangle);
                // The baseline sits one text height plus 1.6 dp, minus 1 px, below the top. At
                // density 2 with a 20 px high text, that is 20 + 3 - 1 = 22.
                canvasWM.drawText(text, (bitmap.getWidth() - rectangle.width()) / 2, rectangle.height() + ((int) (1.6F * scale)) - 1, paint);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static Bitmap flipHorizontal(Bitmap bitmap) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            // A scale of -1 on x mirrors the image left to right.
            matrix.preScale(-1.0F, 1.0F);

            try {
                // On OutOfMemoryError the original bitmap is returned unflipped and still usable.
                Bitmap flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (bitmap != flippedBitmap) {
                    // The input is recycled once a new bitmap exists, so callers must use only the
                    // returned bitmap afterwards.
                    bitmap.recycle();
                    bitmap = flippedBitmap;
                }
            } catch (OutOfMemoryError e) {
                // Ignore
            }
        }

        return bitmap;
    }

    public static String getLastPath() {
        return lastPath;
    }

    /**
     * Below Q this is the external storage root plus smart-tools; from Q on it is the public
     * Pictures folder plus smart-tools, matching the RELATIVE_PATH used for MediaStore inserts.
     * The trailing slash lets callers append a file name directly.
     */
    private static String getSaveDirectory() {
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) :
                Environment.getExternalStorageDirectory().getAbsolutePath())
                + "/smart-tools/";
    }

    /**
     * Shows a long Toast or Snackbar, chosen the same way as in showToastOrSnackbar, and
     * optionally vibrates for 150 ms. Any RuntimeException, for instance from the Snackbar or the
     * vibrator lookup, is only logged.
     */
    static void showMessage(Context context, View view, String message, Boolean vibrate) {
        try {
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } else {
                // A Snackbar shows the message on one line, with each line break turned into two
                // spaces.
                Snackbar.make(view, message.replace("\n", "  "), Snackbar.LENGTH_LONG).show();
            }

            if (vibrate) {
                // From O on, the one-shot VibrationEffect API is used; older versions use the
                // deprecated duration overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150);
                }
            }
        }catch(RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Watermarks the given bitmap and always shows a success notice; showPath decides whether the
     * saved path is appended.
     */
    public static boolean saveBitmap(Context context, View view, Bitmap bitmap, String head, boolean showPath) {
        return saveBitmapInternal(context, view, bitmap, head, true, true, showPath);
    }

    /**
     * Skips the watermark and never appends the path. A short success toast or snackbar is still
     * shown, because notify is passed as true.
     */
    public static boolean saveBitmapSilently(Context context, View view, Bitmap bitmap, String head) {
        return saveBitmapInternal(context, view, bitmap, head, false, true, false);
    }

    /**
     * Writes a caller-supplied bitmap through the same MediaStore or file path as saveImage.
     * Unmounted storage and folder failures show a vibrating error and return false. A save
     * already in progress or an existing file returns false silently. The notice flags are
     * captured by the anonymous handler.
     */
    private static boolean saveBitmapInternal(Context context, View view, Bitmap bitmap, String head, boolean watermark, boolean notify, boolean showPath) {
        String[] uris = new String[1];

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showMessage(context, view, context.getString(R.string.save_unmounted), true);
            return false;
        }

        String folder = getSaveDirectory();
        String fileName = head + "_" + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) + ".jpg";

        File file = new File(folder + fileName);
        // The same folder rule as in saveImage, in negated form: the directory is required only
        // below Q.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && (!(new File(folder)).isDirectory()) && (!(new File(folder)).mkdirs())) {
            showMessage(context, view, context.getString(R.string.save_nofolder), true);
            return false;
        }

        if ((!saving) && (!file.exists())) {
            // The watermark is drawn directly into the caller's bitmap.
            if (watermark) drawWatermark(context, bitmap);

            // Does the same as ImageSaveHandler but without the EXIF step or the drawing-cache
            // cleanup. Any message other than 0 only resets saving.
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        if (msg.what == 0) {
                            lastUri = uris[0];

                            if (notify) {
                                if (showPath) {
                                    showNotice(context, view, context.getString(R.string.capture_done) + "\n" + lastPath);
                                } else {
                                    showToastOrSnackbar(context, view, context.getString(R.string.capture_done));
                                }
                            }
                            // Below Q the new file is not in MediaStore until it has been scanned.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                scanFile(context, folder + fileName, "image/jpeg");
                            }
                        }
                    } catch (NullPointerException e1) {
                        e1.printStackTrace();
                        showMessage(context, view, context.getString(R.string.save_nofile), true);
                    }

                    saving = false;
                }
            };

            saving = true;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/smart-tools");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

                    ContentResolver resolver = context.getContentResolver();
                    Uri source = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                    if (source != null) {
                        ParcelFileDescriptor pfd = resolver.openFileDescriptor(source, "w", null);
                        try (FileOutputStream fos = new ParcelFileDescriptor.AutoCloseOutputStream(pfd)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        }

                        uris[0] = source.toString();

                        contentValues.clear();
                        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        resolver.update(source, contentValues, null, null);
                    } else {
                        throw new FileNotFoundException("no media entry for " + fileName);
                    }
                } else {
                    try (FileOutputStream fos = new FileOutputStream(file.getAbsolutePath())) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }

                    uris[0] = folder + fileName;
                }

                // Queued for the main looper, so the notice runs after lastPath is updated below
                // when the caller is on the main thread.
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(-1);
                showMessage(context, view, context.getString(R.string.save_nofile), true);
                // Returns early so a failed save leaves lastPath unchanged.
                saving = false;
                return false;
            }

            saving = false;

            String path = (folder.indexOf("/storage/emulated/0/") == 0) ? folder.replace("/storage/emulated/0/", "/" + context.getString(R.string.menu_storage) + "/") : folder;
            // Uses the same localized-prefix rewrite as in saveImage.
            lastPath = path + fileName;

            return true;
        } else {
            return false;
        }
    }
}
