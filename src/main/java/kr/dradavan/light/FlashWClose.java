/*
 * Closes the running FlashWService from a short-lived screen, sharing state through the service's
 * static flags. Creation either claims closeScreenActive or finishes at once when no service runs
 * or another close screen holds it with stopping disabled. Resuming clears serviceRunning and
 * sends start then stop to the service unless stopping is disabled; gaining focus finishes the
 * screen, and destruction releases closeScreenActive.
 */
package kr.dradavan.light;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FlashWClose extends Activity {
    private static Intent serviceIntent;
    private Boolean restoreServiceFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (FlashWService.serviceRunning) {
            if (FlashWService.closeScreenActive && FlashWService.stopDisabled) {
                // Leaves closeScreenActive set so that destruction does not release the other
                // screen's claim.
                restoreServiceFlag = false;
                finish();
            } else {
                FlashWService.closeScreenActive = true;
                serviceIntent = new Intent(this, FlashWService.class);
            }
        } else {
            restoreServiceFlag = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (restoreServiceFlag) FlashWService.closeScreenActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (FlashWService.stopDisabled) return;
        FlashWService.serviceRunning = false;
        startService(serviceIntent);
        stopService(serviceIntent);
    }

    // finish as soon as the window gains focus
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            restoreServiceFlag = true;
            finish();
        }
    }

}
