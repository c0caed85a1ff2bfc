/*
 * Drives autofocus, zoom and torch for an Android Camera API session, and shows the focus point as
 * an animated icon on the activity. The caller passes in an opened camera and its parameters. The
 * support checks are expected to run first: the enabled flags start true, are only ever cleared
 * there, and the zoom step is only computed there. Focus requests go through scheduleAutoFocus,
 * which throttles and debounces them onto a main-looper handler. The autofocus callback then
 * colours the icon, reports to the tracker and posts a HideFocusTask. release cancels pending
 * focus work and drops the camera references.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kr.dradavan.light.FreezeTracker;
import kr.dradavan.light.R;

// 카메라 제어 (for Camera API)

public final class CameraController {
    private final Activity activity;
    /**
     * Bound to the main looper, so the focus runnable and the hide task run on the UI thread and
     * may touch views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private Camera.Parameters parameters;

    private boolean autoFocusEnabled = true;
    private boolean zoomEnabled = true;
    private boolean flashEnabled = true;
    /**
     * True from the moment a focus is queued until the callback fires or release runs;
     * scheduleAutoFocus reads it to tell a pending request apart from an idle camera.
     */
    private boolean focusing = false;
    /**
     * Starts at 0, so the first request is never blocked by the cooldown window in
     * scheduleAutoFocus.
     */
    private long lastFocusTime = 0;
    /**
     * Hardware zoom units per user level; stays 1 unless isZoomSupported has run.
     */
    private int zoomStep = 1;
    /**
     * Highest level setZoomLevel accepts; it is lowered when the camera rejects a zoom value.
     */
    private int zoomLimit = 5;

    private Animation focusAnimation;
    private FreezeTracker listener = null;

    /**
     * Runs after every focus attempt, including the failure path in focusRunnable. It clears the
     * busy flag and stamps the time the cooldown is measured from.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            focusing = false;
            lastFocusTime = System.currentTimeMillis();

            showFocusResult(success);
        }
    };

    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            // autoFocus can throw on a camera in a bad state; the catch routes that into the same
            // callback so focusing never stays stuck at true.
            try {
                if (camera != null) {
                    camera.autoFocus(autoFocusCallback);
                }

            } catch (RuntimeException e) {
                e.printStackTrace();
                autoFocusCallback.onAutoFocus(false, camera); // reported as a failed focus
            }
        }
    };

    // 오토포커스 후 화면에 아이콘으로 표시하며, 일정 시간 후 감춤

    private void showFocusResult(boolean success) {
        // The icon is looked up on each call, so a layout without it silently skips all feedback.
        final ImageView autoFocusIcon = (ImageView) activity.findViewById(R.id.anim_autofocus);
        if (autoFocusIcon == null) {
            return;
        }

        // A still-running indicator animation is cancelled so the result image is not overwritten
        // by its remaining frames.
        if (focusAnimation != null && !focusAnimation.hasEnded()) {
            autoFocusIcon.clearAnimation();
        }
        // The result is only shown, and the tracker only told, when showFocusIndicator made the
        // icon visible first.
        if (autoFocusIcon.getVisibility() != View.VISIBLE) {
            return;
        }

        // 성공/실패 표시

        autoFocusIcon.setImageResource(success ? R.drawable.light_focus_g : R.drawable.light_focus_r);

        // 초점 결과 전달

        if (listener != null) {
            // The tracker receives 4 for a successful focus and 5 for a failed one.
            listener.onFocusResult(success ? 4 : 5);
        }

        // 1초 후 아이콘을 감춘다.

        handler.postDelayed(new HideFocusTask(this, autoFocusIcon), 1000);
    }

    // Autofocus 활성화

    public void scheduleAutoFocus(int delay) {
        // Throttles requests that arrive while idle and soon after the last focus: within 2500 ms
        // when delay is 10, otherwise within 1500 ms. Example: the last focus finished at T and a
        // call with delay 500 arrives at T+1000, which is under T+1500, so the icon is hidden and
        // nothing is queued. A call at T+1600 passes through.
        if (!focusing && System.currentTimeMillis() < lastFocusTime + (delay == 10 ? 2500 : 1500)) {
            final ImageView autoFocusIcon = (ImageView) activity.findViewById(R.id.anim_autofocus);
            if (autoFocusIcon != null) {
                if (focusAnimation != null && !focusAnimation.hasEnded()) {
                    autoFocusIcon.clearAnimation();
                }

                if (autoFocusIcon.getVisibility() == View.VISIBLE) {
                    autoFocusIcon.setVisibility(View.INVISIBLE);
                }
            }
            return;
        }

        if (autoFocusEnabled && camera != null && autoFocusCallback != null) {
            // A delay of 0, as sent by setZoomLevel for -99, becomes 100 ms.
            delay = Math.max(delay, 100); // 최소 100ms 지연

            // Debounces repeated calls: a pending focus is pushed back rather than doubled, so
            // only the last request within the delay reaches the camera.
            if (focusing) {
                handler.removeCallbacks(focusRunnable);
            } else {
                focusing = true;
            }
            handler.postDelayed(focusRunnable, delay);
        }
    }

    public CameraController(Camera camera, Camera.Parameters parameters, FreezeTracker listener, Context context) {
        this.camera = camera;
        this.parameters = parameters;
        this.listener = listener;
        this.activity = (Activity) context;
    }

    // 자동 초점 지원 여부 점검

    public boolean isAutoFocusSupported() {
        // Only ever clears the flag, so a device without auto focus mode stays disabled for the
        // life of this object.
        if (this.parameters != null && !parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            autoFocusEnabled = false;
        }

        return autoFocusEnabled;
    }

    // 손전등 지원 여부 점검

    public boolean isFlashSupported() {
        // Needs both the system flash feature and the "isled" preference, which defaults to on.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                || !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isled", true)) {
            flashEnabled = false;
        }
        return flashEnabled;
    }

    // 줌 지원 여부 점검

    public boolean isZoomSupported() {
        if (this.parameters != null) {
            // A "zoommodel" preference of 0 turns zoom off. Any other value, including the default
            // -1, keeps it on.
            if (!parameters.isZoomSupported() || Integer.parseInt(
                    PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString("zoommodel", "-1")) == 0) {
                zoomEnabled = false;

            } else {
                // Splits the hardware range into five user levels. Example: getMaxZoom 33 gives a
                // step of 6, so levels 1 to 4 map to 6, 12, 18 and 24, and level 5 is sent as 33
                // by setZoomLevel. A max below 5 still gives a step of 1.
                zoomStep = Math.max(1, parameters.getMaxZoom() / 5);
            }
        }
        return zoomEnabled;
    }

    public void turnOffFlash() {
        if (flashEnabled && camera != null && parameters != null) {
            // A fresh FlashController is built per call; it only pushes a flash mode onto the
            // shared parameters.
            FlashController flashController = new FlashController(this.camera, this.parameters);
            flashController.turnOff();
        }
    }

    public void turnOnFlash() {
        if (flashEnabled && camera != null && parameters != null) {
            FlashController flashController = new FlashController(this.camera, this.parameters, "torch");
            flashController.turnOn();

            // After switching to torch mode the preview is restarted. If that throws, one retry is
            // made with a 160x120 preview size before giving up.
            try {
                camera.startPreview();

            } catch (RuntimeException e) {
                e.printStackTrace();
                try {
                    parameters.setPreviewSize(160, 120);
                    camera.setParameters(parameters);
                    camera.startPreview();

                } catch (RuntimeException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public void release() {
        // Removes a queued focus so the runnable cannot fire later on a camera this object no
        // longer holds.
        if (handler != null && focusRunnable != null && focusing) {
            handler.removeCallbacks(focusRunnable);
            focusing = false;
        }

        // Only the references are dropped here; the camera object itself is left to its owner.
        camera = null;
        parameters = null;
    }

    // Zooming

    public void setZoomLevel(int zoomLevel) {
        // All zoom calls are ignored after release or once isZoomSupported has cleared
        // zoomEnabled.
        if (!zoomEnabled || camera == null || parameters == null) {
            return;
        }

        // 줌 범위 초과

        if (zoomLevel > zoomLimit || zoomLevel < 0) {
            // -99 is not a zoom level; it asks for an immediate refocus without touching the zoom.
            if (zoomLevel == -99) scheduleAutoFocus(0);
            return;
        }

        // 줌 단계 동일한 경우 평가하지 않음

        if(zoomLevel * zoomStep == parameters.getZoom()) {
            return;
        }

        // 줌 스텝 변경

        int zoom = parameters.getZoom();
        try {
            // The top level is sent as getMaxZoom rather than level times step, so rounding in the
            // step never leaves the last part of the range out of reach.
            if (zoomLevel == zoomLimit) {
                parameters.setZoom(parameters.getMaxZoom());

            } else {
                parameters.setZoom(zoomLevel*zoomStep);
            }

            camera.setParameters(parameters);
            // Each successful zoom change queues a refocus half a second later, subject to the
            // throttle in scheduleAutoFocus.
            scheduleAutoFocus(500);

        } catch (Exception e) {
            parameters.setZoom(zoom); // the camera keeps its zoom
            zoomLimit = zoomLevel - 1; // 정상 처리 범위 조정
            e.printStackTrace();
        }
    }

    // 초점 위치 표시

    public void showFocusIndicator(float pointX, float pointY, boolean isForce) {
        final ImageView autoFocusIcon = (ImageView) activity.findViewById(R.id.anim_autofocus);
        if (autoFocusIcon == null) {
            return;
        }

        autoFocusIcon.setVisibility(View.VISIBLE);
        autoFocusIcon.setImageResource(R.drawable.light_focus_w);

        ViewGroup.MarginLayoutParams params;
        params = new ViewGroup.MarginLayoutParams(autoFocusIcon.getLayoutParams());
        RelativeLayout.LayoutParams layoutParams;

        // -1 for either coordinate means "no touch point": margins are zeroed and placement falls
        // to layout rules below.
        if (pointX == -1 || pointY == -1) {
            params.setMargins(0, 0, 0, 0);

        } else {
            // Centres the icon horizontally on the touch and puts the point at three fifths of its
            // height. Example: a touch at (500, 400) with a 100x100 icon gives a left margin of
            // 450 and a top margin of 340.
            params.setMargins(
                    (int) (pointX - autoFocusIcon.getWidth()/2),
                    (int) (pointY - autoFocusIcon.getHeight()*3/5),
                    0, 0
            );
        }

        layoutParams = new RelativeLayout.LayoutParams(params);

        if (pointX == -1 || pointY == -1) {
            int nextRule;

            // With no touch point, a forced request centres the icon in its parent; otherwise it
            // sits above the anim_center view, centred horizontally.
            if (isForce) {
                nextRule = RelativeLayout.CENTER_IN_PARENT;
            } else {
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.anim_center);
                nextRule = RelativeLayout.CENTER_HORIZONTAL;
            }

            layoutParams.addRule(nextRule);
        }

        autoFocusIcon.setLayoutParams(layoutParams);

        focusAnimation = AnimationUtils.loadAnimation(activity, R.anim.light_autofocus);

        if (focusAnimation != null) {
            // A repeat count of 0 makes the focus animation play once, so hasEnded later reports
            // whether it is still running.
            focusAnimation.setRepeatCount(0);
            autoFocusIcon.startAnimation(focusAnimation);
        }
    }
}
