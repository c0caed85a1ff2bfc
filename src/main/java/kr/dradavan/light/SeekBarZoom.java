package kr.dradavan.light;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

// Zoom bar of the magnifier and the freeze screen, brightness bar of the mirror:
// a change, by hand or by setProgress, applies the level

public class SeekBarZoom extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public SeekBarZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    // Shows the level on the thumb
    public void updateThumb(int level) {
        if (getThumb() != null) {
            getThumb().setLevel(level);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (getId() == R.id.seekbar_bw) {
            SmartLight.mirrorProgress = progress;
            SmartLight.setMirrorZoom(progress);
        } else if (getContext() instanceof FreezeActivity) {
            FreezeActivity.zoomLevel = progress;
            FreezeActivity.setImageZoom(progress);
            FreezeActivity.updateZoomButtons();
        } else {
            SmartLight.zoomLevel = progress;
            SmartLight.setMagnifierZoom(progress);
            SmartLight.updateZoomButtons();
        }
        updateThumb(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
