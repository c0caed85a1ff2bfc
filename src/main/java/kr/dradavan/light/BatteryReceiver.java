/*
 * Turns battery broadcasts into a percentage and Celsius and Fahrenheit text on the SmartLight
 * activity. It then refreshes the first two toolbar items, but only once the menu exists.
 */
package kr.dradavan.light;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import app.capture.AppUtils;

// Battery level and temperature for the toolbar

class BatteryReceiver extends BroadcastReceiver {
    private final SmartLight smartLight;

    BatteryReceiver(SmartLight smartLight) {
        this.smartLight = smartLight;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.hasExtra(BatteryManager.EXTRA_LEVEL)) {
            return; // ACTION_BATTERY_LOW carries no level
        }

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Temperature arrives in tenths of a degree: 312 gives 31.2, and 31.2 * 9 / 5 + 32 gives
        // 88.16 for the Fahrenheit text.
        float celsius = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;

        // Integer arithmetic with the multiply first: level 45 of scale 50 gives 4500 / 50 = 90.
        smartLight.batteryLevel = level * 100 / scale;
        smartLight.temperature = AppUtils.decimal1digitFormat.format(celsius);
        smartLight.fahrenheit = AppUtils.decimal1digitFormat.format(celsius * 9 / 5 + 32);

        // Before the menu is created only the fields change, and the toolbar catches up on a later
        // broadcast.
        if (smartLight.menu != null) {
            smartLight.menu.getItem(0).setIcon(smartLight.batteryIcon(smartLight.batteryLevel));
            smartLight.menu.getItem(1).setTitle(smartLight.batteryLevel + "%    ");
        }
    }
}
