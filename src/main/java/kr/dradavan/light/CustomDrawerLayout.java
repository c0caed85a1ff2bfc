/*
 * DrawerLayout that always runs the normal drawer handling first, then decides whether the event
 * is consumed. A press more than 30 px from the left edge is left unconsumed while the drawer is
 * closed and not visible. Every other event is consumed.
 */
package kr.dradavan.light;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public class CustomDrawerLayout extends DrawerLayout {
    NavigationView navigationView;

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The drawer checks in onTouchEvent use this view, so it must exist in the inflated
        // layout.
        navigationView = findViewById(R.id.drawer_view); // NavigationView
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            super.onTouchEvent(event);

            if (event.getX() > 30 && event.getAction() == MotionEvent.ACTION_DOWN) {
                return isDrawerOpen(navigationView) || isDrawerVisible(navigationView);
            } else {
                return true;
            }

        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the drawer handling is logged, and the event is
            // treated as consumed.
            e.printStackTrace();
            return true;
        }
    }
}
