/*
 * Main-looper handler that finishes a screenshot save started by CaptureHelper.saveImage. Below Q
 * it first writes GPS EXIF tags when a location was supplied. On what 0 it publishes the saved
 * URI, shows a success notice, starts a media scan below Q and frees the root view's drawing
 * cache. In every case it clears CaptureHelper.saving.
 */
package app.capture;

import android.content.Context;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.io.IOException;

import kr.dradavan.light.R;

class ImageSaveHandler extends Handler {
    /**
     * The same one-element array the saver fills with the URI before sending the message.
     */
    final String[] uris;
    final Location location;
    final String folder;
    final String fileName;
    final boolean showPath;
    final Context context;
    final View view;

    ImageSaveHandler (
            Looper looper, Location location,
            String folder, String fileName, String[] uris,
            boolean showPath, Context context, View view) {
        super(looper);
        this.location   = location;
        this.folder     = folder;
        this.fileName   = fileName;
        this.uris       = uris;
        this.showPath   = showPath;
        this.context    = context;
        this.view       = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // EXIF is written through the file path, so it is skipped from Q on, and also when no
        // location was given.
        if (location != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                ExifInterface attr = new ExifInterface(folder + fileName);
                attr.setAttribute(ExifInterface.TAG_GPS_LATITUDE, CaptureHelper.toExifCoordinate(location.getLatitude()));
                attr.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() < 0 ? "S" : "N");
                attr.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, CaptureHelper.toExifCoordinate(location.getLongitude()));
                attr.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() < 0 ? "W" : "E");

                attr.saveAttributes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // Any other what value, such as the -1 sent on failure, skips to resetting the saving
            // flag.
            if (msg.what == 0) {
                CaptureHelper.lastUri = uris[0];

                if (showPath) {
                    CaptureHelper.showNotice(context, view, context.getString(R.string.capture_done) + "\n" + CaptureHelper.lastPath);
                } else {
                    CaptureHelper.showToastOrSnackbar(context, view, context.getString(R.string.capture_done));
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    CaptureHelper.scanFile(context, folder + fileName, "image/jpeg");
                }

                // Releases the drawing cache that saveImage built; this happens only on success.
                view.getRootView().destroyDrawingCache();
            }
        } catch(NullPointerException e1) {
            e1.printStackTrace();
            CaptureHelper.showMessage(context, view, context.getString(R.string.save_nofile), true);
        }

        CaptureHelper.saving = false;
    }
}
