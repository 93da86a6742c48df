/*
 * Custom view that draws a crosshair in the app's tint color as two filled bars spanning the
 * view's shorter side, unless drawing is switched off through setDrawCrossHairs.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CrosshairView extends View {
    private boolean drawCrossHairs = true;

    public CrosshairView(Context context) {
        super(context);
    }

    public CrosshairView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrosshairView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CrosshairView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawCrossHairs) {

            // Bar thickness and gap grow with the activity's scale factor; for example, a factor
            // of 2 gives 4-pixel bars set 2 pixels off centre.
            float scaling = AppActivity.currentActivity.getScaleFactor();

            Paint paint = new Paint();
            float thickness = 2*scaling;
            float gap = 1*scaling;

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(AppActivity.getTintColor());

            int view_height = this.getHeight();
            int view_width = this.getWidth();
            // Both bars span this shorter side, centred, so in a 300 by 200 view the horizontal
            // bar runs from x 50 to 250 and the vertical bar from y 0 to 200.
            int view_dimension = Math.min(view_width, view_height);


            // horizontal rectangle
            float top = (float)(view_height / 2) - thickness - gap;
            float left = (float)((view_width - view_dimension) / 2);
            float right = (float)((view_width + view_dimension) / 2);
            float bottom = top + thickness;
            canvas.drawRect(left, top, right, bottom, paint);

            // vertical rectangle
            left = (float)(view_width / 2) - thickness - gap;
            top = (float)((view_height - view_dimension) / 2);
            right = left + thickness;
            bottom = (float)((view_height + view_dimension) / 2);
            canvas.drawRect(left, top, right, bottom, paint);

        }

    }

    /**
     * Only stores the flag; nothing here calls invalidate, so the change shows at the next redraw.
     */
    public void setDrawCrossHairs(boolean draw)
    {
        drawCrossHairs = draw;
    }

    public boolean getDrawCrossHairs()
    {
        return drawCrossHairs;
    }
}
