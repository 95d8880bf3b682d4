/*
 * Builds a styled single-line snack bar with white text, a background colour from the caller, a
 * CLOSE action and a 3000 ms duration. The caller must still show it. The most recent one built is
 * kept in the static field.
 */
package ng.echurch.mobile.android.misc;

import android.app.Activity;

import com.rey.material.widget.SnackBar;

import ng.echurch.mobile.android.R;

public class SnackBarManager{
    static SnackBar snackBar;

    public static SnackBar showSnackBar(Activity context, String msg, int bg_color) {
        snackBar = SnackBar.make(context);
        snackBar.applyStyle(R.style.SnackSingleLine)
                .text(msg)
                .textColor(0xFFFFFFFF)
                .backgroundColor(bg_color)
                .singleLine(true)
                .actionText("CLOSE")
                .duration(3000);

        return snackBar;
    }
}
