/*
 * Stores false under "smartcomment" so the rating prompt stops, then finishes the activity.
 */
package kr.dradavan.light;

import android.content.DialogInterface;
import android.content.SharedPreferences;

// Rating prompt: No thanks asks no more and leaves, as back would

class RateNoListener implements DialogInterface.OnClickListener {
    private final SharedPreferences.Editor prefsEditor;
    private final SmartLight smartLight;

    RateNoListener(SharedPreferences.Editor prefsEditor, SmartLight smartLight) {
        this.prefsEditor = prefsEditor;
        this.smartLight = smartLight;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        prefsEditor.putBoolean("smartcomment", false);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the click does not wait on storage.
        prefsEditor.apply();
        smartLight.finish();
    }
}
