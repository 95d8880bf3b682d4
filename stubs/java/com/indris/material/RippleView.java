/*
 * Stand-in for the indris RippleView (a library that can't be had here): a clickable view that
 * shows its text.
 */
package com.indris.material;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class RippleView extends TextView {

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER);
    }
}
