/*
 * Started service that acts on the toggle state FlashWMain writes into its static fields. Every
 * start broadcasts flashOn to FlashWReceiver so the widget icon follows. When flashOn is false, a
 * background thread turns off and releases the camera or TorchController while busy is set.
 * onCreate posts a notification while the light is on. On O+ it becomes a foreground service once
 * per lifetime; onDestroy resets that gate.
 */
package kr.dradavan.light;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import app.camera.FlashController;
import app.camera.TorchController;

public class FlashWService extends Service {
	
	/**
	 * started is owned by FlashWMain instances; busy is true only while the release thread runs,
	 * and FlashWMain ignores launches then.
	 */
	protected static boolean started = false, busy = false;
	protected static boolean useCameraApi = false;
	protected static long lastToggle;
	/**
	 * Limits startForeground to the first onCreate with the light on; onDestroy sets it back to
	 * true.
	 */
	private static boolean firstForeground = true;
	
	protected static TorchController torchController;
	/**
	 * Legacy camera handle and cached parameters, turned off, released and nulled on the off path.
	 */
	protected static Camera camera;
	protected static Camera.Parameters cameraParams;
	protected static boolean flashOn = false;
	protected static boolean serviceRunning = false, closeScreenActive = false, stopDisabled = false;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

    @Override
    public void onCreate (){
    	super.onCreate();
    	serviceRunning = true;

    	NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // show notification while flash is on
    	if (flashOn) {
	    	// Tapping the notification opens FlashWMain, which toggles the light again.
	    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, FlashWMain.class),
					PendingIntent.FLAG_IMMUTABLE);
	         
	        int API_VERSION = Build.VERSION.SDK_INT;
			// A channel is required from O; creating one that already exists with the same id does
			// not add another.
			if (API_VERSION >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("my_channel_flash",
						"Flashlight Channel",
				NotificationManager.IMPORTANCE_LOW);
				nm.createNotificationChannel(channel);
			}
			Notification n = new NotificationCompat.Builder(this, "my_channel_flash")
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.flash_notice)
					.setContentTitle("Smart Flashlight")
					.setContentText(getString(R.string.notice_turnoff))
					.build();
			
			if (API_VERSION >= Build.VERSION_CODES.O) {
                // Refreshing lastToggle makes FlashWMain's 150 ms debounce count from the moment
                // the service came up.
                lastToggle = System.currentTimeMillis();
                if (firstForeground) {
					startForeground(1, n);
                    firstForeground = false;
				}
			}
			else if (useCameraApi)
		    	nm.notify(R.drawable.flash_notice, n);
    	}

    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	serviceRunning = false;

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		stopForeground(true);
            firstForeground = true;
		}
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// The state broadcast is sent on every start, whether the light is on or off.
    	Intent i = new Intent(this, FlashWReceiver.class);
        i.setAction("Smart_Light_Pro");
        i.putExtra("flash led",  flashOn ? "on" : "off");
    	sendBroadcast(i);
		

    	// release camera
		if (flashOn == false) {
			// Release work runs off the main thread. Looper.prepare gives the thread a queue, and
			// calling quitSafely before loop makes loop deliver what is already due and return, so
			// the thread ends.
			new Thread(new Runnable() {
			     public void run() {
			    	 Looper.prepare();
			    	 
			    	 busy = true;
			    	 if (useCameraApi) {
				    	 if (camera != null) {
				    		 // Parameters are fetched from the camera only if none were cached.
				    		 if (cameraParams == null)
				    			 cameraParams = camera.getParameters();
				    		 
				    		 FlashController cameraFlash = new FlashController(camera, cameraParams);
				    		 cameraFlash.turnOff();

				    		 try {
				    			 camera.release();
				    			 camera = null;
				    			 cameraParams = null;
				    		 }
				    		 catch(Exception e) {
				    			 // The handle is dropped even when release throws, so a later run
				    			 // does not release it again.
				    			 camera = null;
				    			 e.printStackTrace();
				    		 }
	                    }
			    	 }
			    	 else if (torchController != null) {
                        FlashWService.torchController.turnOff();
                        FlashWService.torchController = null;
                    }
			    	 busy = false;

			    	 Looper.myLooper().quitSafely();
			    	 Looper.loop();
			     }
			}).start();
    	} 

    	// remove notification when flash is off
    	NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the pre-O camera-API notification; on O+ the foreground notification goes in
        // onDestroy via stopForeground.
        if (flashOn ==false && useCameraApi)
        	nm.cancel(R.drawable.flash_notice);

        // If the process is killed, the service is not restarted; the static state stays as
        // FlashWMain left it.
        return START_NOT_STICKY;
    }

}
