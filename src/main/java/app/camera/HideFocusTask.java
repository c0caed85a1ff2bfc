/*
 * Hides the focus icon when the delayed post from CameraController fires, unless it is already
 * hidden.
 */
package app.camera;

import android.view.View;
import android.widget.ImageView;

class HideFocusTask implements Runnable {

    final ImageView view;

    HideFocusTask(CameraController controller, ImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Skips the change when the icon is already hidden or gone.
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
