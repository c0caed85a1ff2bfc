/*
 * Runs when the widget is tapped and switches a light on or off: the camera LED through
 * FlashWService, or a full-brightness screen layout when LED mode is off. Its state lives in
 * FlashWService's static fields, and it also uses them to coordinate with the service. onCreate
 * refuses to run while another toggle or a release is in progress. It then reads the preferences.
 * onResume flips flashOn and starts or stops the service. timeoutRunnable switches the light off
 * after the configured number of seconds. In LED mode the activity finishes as soon as it gains
 * focus, so only the service stays alive.
 */
package kr.dradavan.light;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.camera.TorchController;
import app.capture.AppUtils;

public class FlashWMain extends Activity {   
	
	/**
	 * When true, onDestroy clears FlashWService.started so the next tap can run. It is false only
	 * for an instance that bailed out in onCreate, so that instance does not clear the flag owned
	 * by the running one.
	 */
	private Boolean releaseOnDestroy = true;
	/**
	 * Chooses torch mode (true) or screen-light mode (false). It comes from the "isled" preference
	 * and is forced to false when "smartspec" is off.
	 */
	private Boolean isLed = true;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Auto-off delay in seconds; 0 disables the timer.
     */
    private     int flashTime = 0;
    /**
     * Static, so every instance sees it. It is the earliest wall-clock time at which a posted
     * timeoutRunnable may switch the torch off.
     */
    private static long deadline;
    
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        // Another instance still owns the toggle, or the service's release thread is running, so
        // this launch exits without touching any state.
        if (FlashWService.started || FlashWService.busy) {
        	releaseOnDestroy = false;
    		finish();
    		return;
    	}
        
        FlashWService.started = true;
        
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        isLed = sharedPref.getBoolean("isled", true);       
        // The preference is stored as a string, so a non-numeric value makes parseInt throw
        // NumberFormatException.
        flashTime = Integer.parseInt(sharedPref.getString("flashtime", "0"));
        FlashWService.useCameraApi = sharedPref.getBoolean("iscameraapi", false);
    	// A positive timer forces the camera-API path, even when the "iscameraapi" preference is
    	// off.
    	if (flashTime > 0)
    		FlashWService.useCameraApi = true;
		
    	if (!sharedPref.getBoolean("smartspec", true))
    		isLed = false;
    	
    	// Permission is requested only when the camera-API path is about to switch the light on.
    	if (FlashWService.useCameraApi == true && FlashWService.flashOn == false) {
    		AppUtils.requestCameraPermission(this);
	    }

    }

    @Override
    protected void onResume() { 
        super.onResume();
            
        // busy is true while FlashWService's background thread releases the camera or torch.
        if (FlashWService.busy)		// skip while the service is releasing the camera
			return;

        // Torch on/off
		if (isLed == true) {

			try { 
		 		final Intent serviceIntent = new Intent(this, FlashWService.class);
			
		 		// ignore repeated clicks within 150 ms
		 		if (System.currentTimeMillis() < FlashWService.lastToggle + 150)
		 			return;
		 		
                FlashWService.lastToggle = System.currentTimeMillis();
				// flashOn is flipped before the service starts, because the service's onCreate and
				// onStartCommand read it to pick the notification, the widget icon and whether to
				// release.
				FlashWService.flashOn = !FlashWService.flashOn;
		 		
				int API_VERSION = Build.VERSION.SDK_INT;
				// From O onward a foreground-capable start is used; the service's onCreate calls
				// startForeground when flashOn is set.
				if (API_VERSION >= Build.VERSION_CODES.O)
		        	startForegroundService(serviceIntent);
				else
		        	startService(serviceIntent);
			
				if (SmartLight.effectEnabled)
                    AppUtils.vibrate(this, 25);

				// In the M+ path the new TorchController is stored in the service's static field,
				// so the service's release thread can later turn it off.
				if (FlashWService.flashOn) {
					if (FlashWService.useCameraApi)
                        setContentView(R.layout.flash_widget_camera);
		        	else if (API_VERSION >= Build.VERSION_CODES.M)
                        (FlashWService.torchController = new TorchController(this)).turnOn();

		        	// flash off after several secs
					if (flashTime > 0) {
                        // With flashTime = 5, the runnable is posted for 5000 ms and deadline
                        // becomes now + 4900. The 100 ms margin means the posted run passes its
                        // deadline check.
                        handler.postDelayed(timeoutRunnable, flashTime * 1000);
                        deadline = System.currentTimeMillis() + flashTime * 1000 - 100L;
					}

				}
				else {
					// startService already ran with flashOn false, so onStartCommand has begun the
					// release; stopService then ends the service.
					stopService(serviceIntent);

	        		if (flashTime > 0)
                        handler.removeCallbacks(timeoutRunnable);
	        	}
			} 
			catch (SecurityException e) {
				// Flipping back restores flashOn to its value before this tap, so the next tap
				// attempts the same transition again.
				FlashWService.flashOn = !FlashWService.flashOn;
				e.printStackTrace();
			} 
			catch (Exception e) {
				FlashWService.flashOn = !FlashWService.flashOn;
				e.printStackTrace();
			}		        
		}
		else {	// screen light on/off
            // Screen-light mode raises window brightness to the maximum (1.0) before showing the
            // screen layout.
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = 1.0f;
            window.setAttributes(layoutParams);

            setContentView(R.layout.flash_widget_screen);
        	
        	// flash off after several secs
			if (flashTime > 0)
                handler.postDelayed(timeoutRunnable, flashTime * 1000);
			
	        // The screen button cancels the timer and finishes the activity, letting onDestroy
	        // clear started.
	        final ImageView btnback = (ImageView) findViewById(R.id.button_screen);
	        btnback.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	if (flashTime > 0)
						handler.removeCallbacks(timeoutRunnable);

	            	releaseOnDestroy = true;
	            	finish();
	            }
	        });
	        
		}
        
    }
    
    /**
     * In LED mode it switches the torch off through the service; in screen mode it closes the
     * activity. It is posted on the main looper, so it can run after this activity has already
     * finished.
     */
    private Runnable timeoutRunnable = new Runnable() {
    	public void run() {

    		if (isLed == true) {
				// deadline is static, so a runnable left from an earlier tap cannot act early.
				// Example: on at t=0 with 5 s, off at t=2, on again at t=3 gives deadline 7900.
				// The first runnable fires at 5000 and does nothing.
				if (FlashWService.flashOn && System.currentTimeMillis() >= FlashWMain.deadline) {
                    FlashWService.flashOn = false;
		    		
					final Intent serviceIntent = new Intent(FlashWMain.this, FlashWService.class);
			        
		        	try {
	            		// startService can throw IllegalStateException when the app may not start
	            		// services in its current state. The error is only logged, and the
	            		// notification cancel and stopService still run.
	            		startService(serviceIntent);
		        	}
		        	catch (IllegalStateException e) {
		        		e.printStackTrace();
		        	}
	            	
	            	if (FlashWService.useCameraApi) {
		            	final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		            	notificationManager.cancel(R.drawable.flash_notice);
	            	}
	        			        		
	        		stopService(serviceIntent);
	        	}
    		}
    		else {
				releaseOnDestroy = true;
        		finish();
    		}
    	}
    };
 
    @Override
    protected void onDestroy() {
        super.onDestroy();
 
        // Only an instance that actually took ownership releases the started flag.
        if (releaseOnDestroy)
        	FlashWService.started = false;
    }

    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
  
        // finish main after launch service
        if (hasFocus && isLed == true) {
        	releaseOnDestroy = true;
    		finish();
        }
        
    }
    
}
