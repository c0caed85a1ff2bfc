package kr.dradavan.light;

import android.content.DialogInterface;

import app.capture.AppUtils;

// Expiry notice: OK leads to the store to update

class ExpireOkListener implements DialogInterface.OnClickListener {
    private final SmartLight smartLight;

    ExpireOkListener(SmartLight smartLight) {
        this.smartLight = smartLight;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.openDeveloperStore(smartLight, "Google");
    }
}
