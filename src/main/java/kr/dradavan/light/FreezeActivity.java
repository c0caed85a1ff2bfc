/*
 * Shows a frozen frame from the magnifier (lightKind 1) or mirror (lightKind 2) and lets the user
 * zoom, flip, save and share it. The bitmap is captured once in onCreate and kept in a field.
 * onResume shows it in the touch view, and onPause detaches it. Zoom goes from 0 to 5 and is
 * changed by buttons or volume keys. Each change is pushed to the seek bar and image through
 * static helpers that reach static view references. Actions send numeric codes to effectPlayer,
 * which starts in onCreate and is released by a task posted from onDestroy.
 */
package kr.dradavan.light;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.capture.AppUtils;
import app.capture.CaptureHelper;

public class FreezeActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Static so setSeekProgress can reach it without an instance; the helper checks for null.
	 */
	private static SeekBar seekBar;	
	private Bitmap bitmap;   
	/**
	 * Receives codes 0 (flip, share), 1 (zoom), 2 (save), 5 (storage denied) and 6 (back).
	 */
	private FreezeTracker effectPlayer = new FreezeTracker(this);
	private static ImageView zoomInButton, zoomOutButton;
	private ImageView flipButton, shareButton;
	/**
	 * Kept between 0 and 5 by the zoom handlers. It is static, so onCreate resets it to 0 for each
	 * new screen.
	 */
	protected static int zoomLevel = 0;		// for fixed zoomin/zoomout
	/**
	 * Assigned in onResume and nulled in onPause, so setImageZoom does nothing while the activity
	 * is paused.
	 */
	private static ImgViewTouch touchView;	// to set fixed zoom and flip for bitmap
	
	// After Activity is destroyed
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (effectPlayer != null) {
			Handler handler = new Handler(Looper.getMainLooper()); 
			// With zero delay the release runs on the main looper after onDestroy returns.
			handler.postDelayed(new TrackerReleaseTask(effectPlayer), 0);
		}
	}
	
	/**
	 * At 5 only zoom-out looks active, at 0 only zoom-in, and in between both. Needs onCreate to
	 * have assigned both buttons.
	 */
	protected static void updateZoomButtons() {
		if (zoomLevel == 5) {
			zoomInButton.setImageResource(R.drawable.light_zoomin_off);
			zoomOutButton.setImageResource(R.drawable.light_zoomout_on);
		}
		else if (zoomLevel == 0) {
			zoomInButton.setImageResource(R.drawable.light_zoomin_on);
			zoomOutButton.setImageResource(R.drawable.light_zoomout_off);
		}
		else {
			zoomInButton.setImageResource(R.drawable.light_zoomin_on);
			zoomOutButton.setImageResource(R.drawable.light_zoomout_on);
		}
	}
	
	static void setSeekProgress(int value) {
		if (seekBar != null) 
 			seekBar.setProgress(value);
	}
	
	static void setImageZoom(final int value) {
		if (touchView != null) 
 			touchView.zoomTo(value);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_freeze);

		final ImageView btnBack = findViewById(R.id.button_back);
		btnBack.setOnClickListener(this);
		final ImageView btnDownload = findViewById(R.id.button_download);
		btnDownload.setOnClickListener(this);

		zoomOutButton = findViewById(R.id.button_zoomout);
		zoomInButton = findViewById(R.id.button_zoomin);
		zoomOutButton.setOnClickListener(this);
		zoomInButton.setOnClickListener(this);
		flipButton = findViewById(R.id.button_flip);
		flipButton.setOnClickListener(this);
		shareButton = findViewById(R.id.button_share);
		shareButton.setOnClickListener(this);

		// Top padding equal to the toolbar height places flip and share below the bar.
		int barHeight = AppUtils.getToolbarHeight(this, false);
		flipButton.setPadding(10, barHeight, 10, 10);
		shareButton.setPadding(10, barHeight, 10, 10);

		zoomLevel = 0;
		seekBar = findViewById(R.id.seekbar_zoom);
		seekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb0));

		// Locks orientation to match SmartLight.landscape, and changes it only when the current
		// request differs.
		if (SmartLight.landscape) {		// landscape
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Without mounted storage the download icon shows its off state and the word_save label is
		// shown.
		if (!CaptureHelper.isStorageMounted()) {
			btnDownload.setImageResource(R.drawable.light_download_off);
			findViewById(R.id.word_save).setVisibility(View.VISIBLE);
		}

		// get bitmap from freeze mode of magnifier and mirror
		if (SmartLight.lightKind == 1) {
			// The magnifier frame is converted by CameraMag.convertFrame.
			bitmap = CameraMag.convertFrame();
		}
		else if (SmartLight.lightKind == 2) {
			// If mirrorTexture is null the bitmap stays null. SmartLight.flipped then passes the
			// result through CaptureHelper.flipHorizontal.
			if (SmartLight.mirrorTexture != null)
				bitmap = SmartLight.mirrorTexture.getBitmap();
			if(SmartLight.flipped)
				bitmap = CaptureHelper.flipHorizontal(bitmap);
		}

		effectPlayer.start();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// lightKind 1 gets the magnifier title; any other value gets the mirror title.
		getSupportActionBar().setTitle(SmartLight.lightKind == 1  ? R.string.tool_magnifier : R.string.tool_mirror);

		// Opaque black (alpha ff) navigation bar.
		getWindow().setNavigationBarColor(0xff000000);
	}

	/**
	 * Root insets exist only once the window is attached, which is why the cutout check runs here
	 * and not in onCreate.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// show status bar on devices with a display cutout
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowInsets wi = getWindow().getDecorView().getRootWindowInsets();
			if (wi != null) {
				Object cutout = wi.getDisplayCutout();
				// On P+ with a display cutout in portrait, the status bar is shown again: through
				// the insets controller from S, or by clearing FLAG_FULLSCREEN before that.
				if (cutout != null && !SmartLight.landscape) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        WindowInsetsController controller = getWindow().getInsetsController();
                        if (controller != null)
                            controller.show(WindowInsets.Type.statusBars());
                    }
                    else
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

				}
			}
		}
	}

	@Override
	public void onClick(View view) {   
        switch(view.getId()) {
        	case R.id.button_download:
            	// The permission request runs first. If access is not yet held, nothing more
            	// happens here and saving is left to onRequestPermissionsResult.
            	AppUtils.requestStoragePermission(this);
                
                if (CaptureHelper.hasStoragePermission(this)) {
	                
	                if (CaptureHelper.isStorageMounted() && SmartLight.effectEnabled && effectPlayer != null)
	                	effectPlayer.track(2);
	                // The share button appears only after saveBitmapSilently reports success.
	                if (CaptureHelper.saveBitmapSilently(this, findViewById(R.id.freeze_layout), bitmap, SmartLight.lightKind == 1 ? "magnifier" : "mirror")) {
	                    if (shareButton != null)
	                        shareButton.setVisibility(View.VISIBLE);
                    }
                    // show saved file path
                    final TextView capturePath = findViewById(R.id.light_capturepath);
                    // The saved path is shown for 8000 ms and then cleared by a main-looper task.
                    capturePath.setText(CaptureHelper.getLastPath());
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {       
                            if (capturePath != null) {
                                capturePath.setText("");
                            }            
                        }
                    }, 8000);

                }
		        break;
        	case R.id.button_back:
        		if (SmartLight.effectEnabled && effectPlayer != null)
        			effectPlayer.track(6);
        		finish();
        		break;
        	case R.id.button_flip:
        		if (SmartLight.effectEnabled && effectPlayer != null)
        			effectPlayer.track(0);
        		// The flipped bitmap replaces the field, so a later save or resume uses the
        		// flipped image.
        		bitmap = CaptureHelper.flipHorizontal(bitmap);
        		((ImgViewTouch)findViewById(R.id.imageview_touch)).setImageBitmap(bitmap);

        		break;
        	case R.id.button_share:
        		if (SmartLight.effectEnabled && effectPlayer != null)
        			effectPlayer.track(0);
        		CaptureHelper.shareImage(this);
        		break;
        	case R.id.button_zoomin:
        		if (SmartLight.effectEnabled && effectPlayer != null)
        			effectPlayer.track(1);
				// Zoom-in stops at 5 (for example 3→4, 5→5). Seek bar and image are both updated
				// so they agree.
				zoomLevel = (zoomLevel == 5) ? zoomLevel : zoomLevel+1;
				setSeekProgress(zoomLevel);
				setImageZoom(zoomLevel);
				break;
        	case R.id.button_zoomout:
        		if (SmartLight.effectEnabled && effectPlayer != null)
        			effectPlayer.track(1);
				// Zoom-out stops at 0 (for example 2→1, 0→0).
				zoomLevel = (zoomLevel == 0) ? 0 : zoomLevel-1;
				setSeekProgress(zoomLevel);
				setImageZoom(zoomLevel);
				break;
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {         
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	    		if (SmartLight.effectEnabled && effectPlayer != null)
	    			effectPlayer.track(6);
	    		finish();
	    		break;
	    }
	   
	    // Home finishes the activity and the item is still passed to the superclass.
	    return super.onOptionsItemSelected(item);
	}
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The volume keys are consumed (return true), so they zoom instead of changing the
            // system volume. They use the same 0–5 clamp as the buttons.
            case KeyEvent.KEYCODE_VOLUME_UP:    // volume up for zoomin
        		if (SmartLight.effectEnabled && effectPlayer != null)
        			effectPlayer.track(1);
				zoomLevel = (zoomLevel == 5) ? zoomLevel : zoomLevel+1;
				setSeekProgress(zoomLevel);
				setImageZoom(zoomLevel);
				return true;
	        case KeyEvent.KEYCODE_VOLUME_DOWN:    // volume down for zoomout
        		if (SmartLight.effectEnabled && effectPlayer != null)
        			effectPlayer.track(1);
				zoomLevel = (zoomLevel == 0) ? 0 : zoomLevel-1;
				setSeekProgress(zoomLevel);
				setImageZoom(zoomLevel);
				return true;
        }
        
        return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Looked up again on every resume because onPause nulls the static reference.
		touchView = findViewById(R.id.imageview_touch);
		((ImgViewTouch)findViewById(R.id.imageview_touch)).setImageBitmap(bitmap);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Drops the drawing cache and drawable while paused. The bitmap field is kept and set
		// again in onResume.
		if (touchView != null) {
			touchView.destroyDrawingCache();
			touchView.setImageDrawable(null);
			touchView = null;
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    switch (requestCode) {
	        case 2: {
	            // An empty result array, as when the request is cancelled, is treated as a denial.
	            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
	            	if (CaptureHelper.isStorageMounted() && SmartLight.effectEnabled && effectPlayer != null)
	                	effectPlayer.track(2);

	                if (CaptureHelper.saveBitmapSilently(this, findViewById(R.id.freeze_layout), bitmap, SmartLight.lightKind == 1 ? "magnifier" : "mirror")) {
	                    if (shareButton != null)
	                        shareButton.setVisibility(View.VISIBLE);
                    }
	            }
	            else {
	            	// shouldShowRequestPermissionRationale returns false once the user has chosen
	            	// not to be asked again, so in that case the snackbar points to the app
	            	// settings.
	            	if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
	            		AppUtils.showSnackbar(findViewById(R.id.freeze_layout), getString(R.string.permission_error) + " (storage)");
	            	else
		            	AppUtils.showSettingsSnackbar(this, findViewById(R.id.freeze_layout), getString(R.string.permission_storage));
	            	
	            	if (effectPlayer != null)
	            		effectPlayer.track(5);
	            }
	            break;
	        }
	    }
	}
	
}
