/*
 * A standard Button that can draw a bar in the app's tint colour under its text, spanning the
 * middle half of its width. Its height and bottom gap scale with the chart view's scale factor.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UnderlinedButton extends Button {

    private boolean drawUnderline;

    public UnderlinedButton(Context context) {
        super(context);
    }

    public UnderlinedButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UnderlinedButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // Read on every draw, so SkySafariActivity.currentInstance and its chartView must exist
        // whenever the button is drawn, even with the underline off.
        float scaleFactor = SkySafariActivity.currentInstance.chartView.getScaleFactor();

        if(drawUnderline) {
            Paint paint = new Paint();
            float strokeWidth = 2 * scaleFactor;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(AppActivity.getTintColor());

            // Places the bar one scale unit above the bottom edge. Example: height 100 and scale 2
            // give stroke 4 and top 94, so it fills 94 to 98; width 200 spans x 50 to 150.
            float top = getHeight() - strokeWidth - (scaleFactor);

            canvas.drawRect((int)(0.25*getWidth()), top, (int)(0.75*getWidth()), top + strokeWidth, paint);
        }
    }

    public void setDrawUnderline(boolean doDraw) {
        drawUnderline = doDraw;
        // invalidate() schedules onDraw so the change shows without any other redraw.
        invalidate();
    }
}
