/*
 * Stand-in for androidrecording's bar graph renderer: how the visualizer's bars are painted.
 */
package com.skd.androidrecording.visualizer.renderer;

import android.graphics.Paint;

public class BarGraphRenderer {
    private final int divisions;
    private final Paint paint;
    private final boolean top;

    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        this.divisions = divisions;
        this.paint = paint;
        this.top = top;
    }

    public Paint getPaint() {
        return paint;
    }
}
