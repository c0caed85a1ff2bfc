/*
 * Receives the "Smart_Light_Pro" broadcast that FlashWService sends on each start. It rebuilds the
 * widget views with the launch intent and an on or off icon taken from the "flash led" extra, and
 * pushes them to every FlashWProvider instance.
 */
package kr.dradavan.light;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

// AppWidgetProvider is a BroadcastReceiver

public class FlashWReceiver extends BroadcastReceiver {
	
	@Override
	// called when broadcast event is received from FlashWService
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("Smart_Light_Pro")) {
			// updateAppWidget replaces the whole view set, so the click intent must be bound again
			// here or the icon would stop launching FlashWMain.
			final PendingIntent piLaunch = PendingIntent.getActivity(context, 0, new Intent(context, FlashWMain.class),
					PendingIntent.FLAG_IMMUTABLE);

			// update all instances of widget
			final RemoteViews rvs = new RemoteViews(context.getPackageName(), R.layout.flash_widget);
			rvs.setOnClickPendingIntent(R.id.icon_widget, piLaunch);

			String notifyString = intent.getStringExtra("flash led");
			// Only "on" shows the lit icon; any other value shows the off icon.
			if (notifyString.equals("on"))
				rvs.setImageViewResource(R.id.icon_widget, R.drawable.flash_widget_on);
			else
				rvs.setImageViewResource(R.id.icon_widget, R.drawable.flash_widget_off);

			// Updating by ComponentName reaches every placed instance of the widget without
			// needing their ids.
			final ComponentName cn = new ComponentName(context, FlashWProvider.class);
			final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			widgetManager.updateAppWidget(cn, rvs);
		}
	}

}
