/*
 * Draws a fixed row of two dots centred in the view, the selected one larger and dark gray and the
 * other smaller and light gray. setIndex moves the selection and asks for a redraw.
 */
package ng.echurch.mobile.android.custom.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The onboarding steps as a row of dots, the current one drawn larger and solid.
 */
public class DotsProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Only set here in this class, so every bound below works with two dots.
     */
    private int dotsCount = 2;
    private int index;

    public DotsProgressBar(Context context) {
        super(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIndex(int index) {
        // Clamps into 0..dotsCount-1 before redrawing. With two dots, setIndex(5) selects 1 and
        // setIndex(-3) selects 0.
        this.index = Math.max(0, Math.min(index, dotsCount - 1));
        invalidate();
    }

    public int getIndex() {
        return index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the height, capped at 12 px. Centres are four radii apart, so with 12
        // px dots the gaps between circles are 24 px.
        float radius = Math.min(getHeight() / 2f, 12f), gap = radius * 4;
        // Starts the row so that it is centred horizontally. With width 200 and height 30: radius
        // 12, gap 48, x = (200 - 48) / 2 = 76, so the centres are at 76 and 124.
        float x = (getWidth() - gap * (dotsCount - 1)) / 2f;
        for (int i = 0; i < dotsCount; i++) {
            paint.setColor(i == index ? Color.DKGRAY : Color.LTGRAY);
            // Unselected dots shrink to 60% of the radius (7.2 px when the radius is 12).
            canvas.drawCircle(x + i * gap, getHeight() / 2f, i == index ? radius : radius * 0.6f, paint);
        }
    }
}
