/*
 * Home-screen widget provider: on each update it builds one RemoteViews whose icon launches
 * FlashWMain, and applies it to all given widget ids. The on/off image is set separately by
 * FlashWReceiver.
 */
package kr.dradavan.light;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

// AppWidgetProvider is a BroadcastReceiver

public class FlashWProvider extends AppWidgetProvider {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final Intent intent = new Intent(context, FlashWMain.class);
		// An immutable PendingIntent with request code 0, pointing at the toggle activity.
		final PendingIntent piLaunch = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		// update all instances of widget
		final RemoteViews rvs = new RemoteViews(context.getPackageName(), R.layout.flash_widget);	
			rvs.setOnClickPendingIntent(R.id.icon_widget, piLaunch);
			// The same views object is applied to every id in a single call.
			appWidgetManager.updateAppWidget(appWidgetIds, rvs);
			
	}

}
