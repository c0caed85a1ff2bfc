package kr.dradavan.light;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

// Sound effects: 0 tap, 1 zoom step, 2/3 picture saved, 4/5 focus ok/failed or refused, 6 back

public class FreezeTracker {
    private static final int[] TONES = {
            ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_BEEP2,
            ToneGenerator.TONE_PROP_BEEP2, ToneGenerator.TONE_PROP_ACK, ToneGenerator.TONE_PROP_NACK,
            ToneGenerator.TONE_PROP_PROMPT
    };
    private static final int[] DURATIONS = { 40, 20, 150, 150, 80, 150, 60 };

    private ToneGenerator toneGenerator = null;

    public FreezeTracker(Context context) {
        // tones need no sound files, so nothing is loaded from the context
    }

    public void start() {
        if (toneGenerator != null) {
            return;
        }

        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME / 2);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void track(int id) {
        if (!SmartLight.effectEnabled || toneGenerator == null || id < 0 || id >= TONES.length) {
            return;
        }

        toneGenerator.startTone(TONES[id], DURATIONS[id]);
    }

    // Auto focus result from CameraController: 4 succeeded, 5 failed
    public void onFocusResult(int result) {
        track(result);
    }

    void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
