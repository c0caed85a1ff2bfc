/*
 * Sets the flash mode to torch or off on the given parameters and applies them to the camera.
 * Failures, including a null camera or parameters, are caught and printed, so callers get no error
 * signal.
 */
package app.camera;

import android.hardware.Camera;

// 카메라 플래시 제어


public class FlashController {
    private final Camera camera;
    private final Camera.Parameters parameters;

    /**
     * The third argument is not read; both constructors leave the object in the same state.
     */
    public FlashController(Camera camera, Camera.Parameters parameters, String effectType){
        this.camera = camera;
        this.parameters = parameters;
    }

    public FlashController(Camera camera, Camera.Parameters parameters){
        this.camera = camera;
        this.parameters = parameters;
    }

    public void turnOff() {

        try {
            // Changes the shared parameters object in place, so later setParameters calls by other
            // holders carry this flash mode too.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);

        } catch ( NullPointerException e ) {
            e.printStackTrace();

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void turnOn() {

        try {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);

        } catch ( RuntimeException e ) {
            e.printStackTrace();
        }
    }

}
