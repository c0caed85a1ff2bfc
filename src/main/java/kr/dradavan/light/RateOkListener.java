/*
 * Stores false under "smartcomment" so the rating prompt stops, then opens a market link built
 * from this app's package name.
 */
package kr.dradavan.light;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

// Rating prompt: OK opens this app's store page and asks no more

class RateOkListener implements DialogInterface.OnClickListener {
    private final SmartLight smartLight;
    private final SharedPreferences.Editor prefsEditor;

    RateOkListener(SmartLight smartLight, SharedPreferences.Editor prefsEditor) {
        this.smartLight = smartLight;
        this.prefsEditor = prefsEditor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is saved before the launch, so the prompt stays off even if no app can open the
        // link.
        prefsEditor.putBoolean("smartcomment", false);
        prefsEditor.apply();
        // If no installed app handles market links, ActivityNotFoundException is logged and the
        // activity stays where it was.
        try {
            smartLight.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + smartLight.getPackageName())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
