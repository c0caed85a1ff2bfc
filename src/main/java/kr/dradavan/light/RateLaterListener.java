package kr.dradavan.light;

import android.content.DialogInterface;

// Rating prompt: Later leaves, as back would, and asks again on a later launch

class RateLaterListener implements DialogInterface.OnClickListener {
    private final SmartLight smartLight;

    RateLaterListener(SmartLight smartLight) {
        this.smartLight = smartLight;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        smartLight.finish();
    }
}
