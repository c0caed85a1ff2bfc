/*
 * Closes the expiry dialog when Later is pressed and does nothing else.
 */
package kr.dradavan.light;

import android.content.DialogInterface;

// Expiry notice: Later closes it

class ExpireLaterListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
