/*
 * Recolours a toolbar's icons and text in one colour by walking its view tree. tintToolbar builds
 * the filter and walks the direct children. applyTint recolours each view by type and recurses
 * into groups and action menu items. CustomToolbar reapplies its own tintColor after every layout,
 * so children rebuilt during layout are tinted again.
 */
package kr.dradavan.light;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class CustomToolbar extends Toolbar {

    /**
     * Applied on every layout; it holds 0 until other code in the package assigns it.
     */
    int tintColor;

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The SRC_IN filter keeps each icon's shape but replaces its colours with the given colour.
     * Title and subtitle are coloured after the children.
     */
    public static void tintToolbar (Toolbar toolbar, int color) {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        int length = toolbar.getChildCount();
        for (int i = 0; i < length; i++) {
            View v = toolbar.getChildAt(i);
            applyTint(v, filter, color);
        }
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
    }

    /**
     * The type checks are not exclusive. An ImageButton is also an ImageView, so its drawable is
     * filtered twice. AutoCompleteTextView and EditText are TextViews, so their text colour is set
     * more than once.
     */
    public static void applyTint(View v, ColorFilter cf, int color) {
        if (v instanceof ImageButton) {
            ImageButton ib = (ImageButton) v;
            // Alpha is reset to fully opaque before filtering, so an icon faded elsewhere shows
            // the full tint.
            ib.getDrawable().setAlpha(255);
            ib.getDrawable().setColorFilter(cf);
        }
        if(v instanceof ImageView) {
            ImageView iv = (ImageView) v;
            iv.getDrawable().setAlpha(255);
            iv.getDrawable().setColorFilter(cf);
        }
        if (v instanceof AutoCompleteTextView) {
            AutoCompleteTextView act = (AutoCompleteTextView) v;
            act.setTextColor(color);
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setTextColor(color);
        }
        if (v instanceof EditText) {
            EditText et = (EditText) v;
            et.setTextColor(color);
        }
        // Recursion reaches views nested at any depth.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
                View child = ((ViewGroup) v).getChildAt(i);
                applyTint(child, cf, color);
            }
        }
        // An ActionMenuView is also a ViewGroup, so its children were already visited above. This
        // pass additionally filters each menu item's compound drawables, which the ImageView
        // branch does not reach.
        if (v instanceof ActionMenuView) {
            for (int j = 0; j < ((ActionMenuView) v).getChildCount(); ++j) {
                // tint action menu item icons
                final View innerView = ((ActionMenuView) v).getChildAt(j);
                if (innerView instanceof ActionMenuItemView) {
                    // A TextView reports four compound drawable slots; empty slots are null and
                    // are skipped.
                    int drawablesCount = ((ActionMenuItemView) innerView).getCompoundDrawables().length;
                    for (int k = 0; k < drawablesCount; ++k) {
                        if (((ActionMenuItemView) innerView).getCompoundDrawables()[k] != null) {
                            ((ActionMenuItemView) innerView).getCompoundDrawables()[k].setColorFilter(cf);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Tinting after super.onLayout also covers children added or rebuilt during layout.
        super.onLayout(changed, l, t, r, b);
        tintToolbar(this, tintColor);
    }
}
