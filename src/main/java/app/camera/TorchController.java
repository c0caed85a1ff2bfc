/*
 * Turns the torch on or off through camera2 without opening a camera session. The constructor
 * picks the first back-facing camera that reports a flash unit. The public switches do nothing
 * below API 23 or when no such camera was found. Errors while searching or switching are printed
 * and swallowed.
 */
package app.camera;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

public class TorchController {
    private String cameraId = null;
    private final CameraManager cameraManager;

    @RequiresApi(Build.VERSION_CODES.M)
    public TorchController(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        // 뒷면 카메라에 플래시가 있어야 함

        if (cameraId == null) {
            try {
                for (String id : cameraManager.getCameraIdList()) {
                    CameraCharacteristics c = cameraManager.getCameraCharacteristics(id);
                    Boolean flashIsAvailable = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    Integer orientation = c.get(CameraCharacteristics.LENS_FACING);

                    if (flashIsAvailable != null && flashIsAvailable && orientation != null
                            && orientation == CameraCharacteristics.LENS_FACING_BACK) {
                        cameraId = id;
                        break;
                    }
                }

            } catch (Exception|AssertionError e) {
                // Any failure during the scan leaves no camera selected, even if one was found
                // before the error.
                cameraId = null;
                e.printStackTrace();
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private void setTorch(Boolean isTorchOn) {
        try {
            if (cameraManager != null && cameraId != null) {
                // setTorchMode works without opening the camera, and the mode applies only to the
                // selected id.
                cameraManager.setTorchMode(cameraId, isTorchOn);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void turnOff() {
        // The version check guards the API-23-only call, so older devices get a silent no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTorch(false);
        }
    }

    public void turnOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTorch(true);
        }
    }
}
