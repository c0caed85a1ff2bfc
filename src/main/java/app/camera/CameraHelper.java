/*
 * Holds geometry helpers for a Camera API preview: two ways of choosing a supported preview size
 * for a target area, and the display rotation to pass to the camera. The size searches read only
 * the supported list in the given parameters and return null when there are no parameters. The
 * orientation method combines the camera's mounting angle with the current screen rotation taken
 * through the stored context.
 */
package app.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

// 카메라 제어 (for Camera API)

public class CameraHelper {
    private final Context context;

    public CameraHelper(Context context) {
        this.context = context;
    }

    // 최적의 미리보기 크기 검색 (유사 비율이며 폭의 차이가 가까운 것)

    public Camera.Size findBestPreviewSize(int dstWidth, int dstHeight, Camera.Parameters parameters)
    {
        // Target aspect ratio; every candidate's width/height ratio is compared against it.
        float normalScale = (float) dstWidth/dstHeight;
        // An impossible ratio, so the first size that passes the filters always replaces it.
        float minScale = 100; // default
        int minWidth = 0; // default
        Camera.Size bestSize = null;

        if (parameters == null) return null;

        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            int width = size.width;
            int height = size.height;
            float scale = (float) width/height;

            // Only sizes within half to one and a half times the target in each dimension are
            // considered, and only if their ratio differs by less than 0.115. The closest ratio
            // wins, and ties go to the width nearer the target. If nothing qualifies the result is
            // null.
            if (width <= dstWidth*3/2 && width >= dstWidth/2 && height <= dstHeight*3/2 && height >= dstHeight/2) {
                if (Math.abs(scale - normalScale) < 0.115f) {
                    if (Math.abs(scale - normalScale) < Math.abs(minScale - normalScale) || (Math.abs(scale - normalScale) == Math.abs(minScale - normalScale) && Math.abs(size.width-dstWidth) < Math.abs(minWidth-dstWidth))) {
                        bestSize = size;
                        minScale = scale;
                        minWidth = size.width;
                    }
                }
            }
        }

        return bestSize;
    }

    // 적정 미리보기 검색 (유사 비율과 크기 차이가 가까운 것)

    public Camera.Size findClosestPreviewSize(int dstWidth, int dstHeight, Camera.Parameters parameters)
    {
        float normalScale = (float) dstWidth/dstHeight;
        int minDifference = 100000; // default, calculated by diffrence
        int minDistance = 0; // size difference alone, between equal differences
        Camera.Size bestSize = null;

        if (parameters == null) return null;

        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            int width = size.width;
            int height = size.height;
            float scale = (float) width/height;
            // Unlike findBestPreviewSize, every supported size is a candidate, so a non-empty list
            // always yields a size.
            int difference = Math.abs(dstWidth-width) + Math.abs(dstHeight-height);
            int distance = difference;

            // Weights the size gap by the ratio gap; the int compound assignment truncates.
            // Example: a target of 1280x720 and a size of 1280x960 give a gap of 240 and a ratio
            // gap of about 0.44, so the score is 106. A size with exactly the target ratio scores
            // 0 and then wins by raw distance.
            difference *= Math.abs(scale - normalScale);

            if (bestSize == null || difference < minDifference || (difference == minDifference && distance < minDistance)) {
                bestSize = size;
                minDifference = difference;
                minDistance = distance;
            }
        }

        return bestSize;
    }

    // 카메라 오리엔테이션 설정

    public int getDisplayOrientation(int cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenOrientation = windowManager.getDefaultDisplay().getRotation();

        int degrees = 0;
        // Surface rotation constants are turned into degrees so they can be added to the sensor
        // angle.
        switch (screenOrientation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int displayOrientation;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: sensor at 270 with the screen at 90 gives (270 + 90) % 360 =
            // 0, then the mirror step gives (360 - 0) % 360 = 0.
            displayOrientation = (cameraInfo.orientation + degrees) % 360;
            displayOrientation = (360 - displayOrientation) % 360; // compensate the mirror

        } else { // back-facing
            // Back camera example: sensor at 90 with the screen at 0 gives 90. Adding 360 keeps
            // the result non-negative before the modulo.
            displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
        }

        return displayOrientation;
    }
}
