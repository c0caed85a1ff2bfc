/*
 * Switches the camera's colour effect through a fixed cycle and sets exposure compensation in user
 * levels, writing each change straight to the shared parameters and the camera. The two support
 * checks must be called before their setters, because only they enable the setters and compute the
 * exposure step. Camera errors while applying a setting are printed and otherwise ignored.
 */
package app.camera;

import android.hardware.Camera;

import java.util.List;

public final class CameraEffects {
    // Camera effects
    private final Camera camera;
    private final Camera.Parameters parameters;

    /**
     * Index 0 is the no-effect state; the support check requires the other three to be offered by
     * the device.
     */
    private final String[] effectNames = { "none", "mono", "sepia", "negative"};
    private boolean exposureSupported = false;
    private boolean colorEffectSupported = false;
    private float exposureStep = 1; // max/4
    private int effectIndex = 0;

    public CameraEffects(Camera camera, Camera.Parameters parameters) {
        this.camera = camera;
        this.parameters = parameters;
    }

    // 색상 효과 지원 여부 점검

    public boolean isColorEffectSupported() {
        if (parameters != null) {
            List<String> colorEffects = parameters.getSupportedColorEffects();
            // Support is only reported when mono, sepia and negative are all offered; a partial
            // list leaves cycling off.
            if (colorEffects != null && colorEffects.contains(effectNames[1]) && colorEffects.contains(effectNames[2]) && colorEffects.contains(effectNames[3])) {
                colorEffectSupported = true;
            }
        }
        return colorEffectSupported;
    }

    // 노출 조정 지원 여부 점검

    public boolean isExposureSupported() {
        if (parameters != null) {
            // One user level is a quarter of the maximum compensation. Example: a max of 12 gives
            // a step of 3.0.
            exposureStep = parameters.getMaxExposureCompensation() / 4.0f;
            exposureSupported = this.parameters.getMaxExposureCompensation() > 0;
        }
        return exposureSupported;
    }

    // 다음 색상 효과로 전환

    public void nextColorEffect() {
        if (!colorEffectSupported || camera == null || parameters == null) {
            return;
        }

        // Cycles 0, 1, 2, 3 and back to 0, so the first call selects mono.
        effectIndex = (effectIndex + 1 < effectNames.length) ? effectIndex+1 : 0;

        try {
            parameters.setColorEffect(effectNames[effectIndex]);
            camera.setParameters(parameters);

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // 캠 노출 최대값 4단계

    public void setExposureLevel(int exLevel) {
        if (!exposureSupported || camera == null || parameters == null) {
            return;
        }

        // A negative level pins exposure to the darkest value the device allows.
        if (exLevel < 0) {
            parameters.setExposureCompensation(parameters.getMinExposureCompensation());

        } else {
            // Levels count upward from the minimum, and anything past the full min-to-max span is
            // clamped to the maximum. Example: min -12, max 12 and step 3; level 2 gives -12 + 6 =
            // -6, and level 9 gives 27, which is over 24, so it is set to 12.
            if ((int) (exLevel * exposureStep) > parameters.getMaxExposureCompensation() - parameters.getMinExposureCompensation()) {
                parameters.setExposureCompensation(parameters.getMaxExposureCompensation());
            }
            else {
                parameters.setExposureCompensation( parameters.getMinExposureCompensation() + (int) (exLevel*exposureStep) );
            }
        }

        try {
            camera.setParameters(parameters);

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
