/*
 * A FrameLayout that paints its own backdrop: a filled rectangle in backgroundColor, then, when
 * drawFrame is set, an outline and a filled downward triangle sitting in a band at the bottom
 * edge. The triangle is centred horizontally on triangleCenter, which callers set. In night-vision
 * mode every fill and stroke is multiplied by the night-vision text colour. It consumes all
 * touches, so they do not reach views behind it.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class FragmentLayout extends FrameLayout
{
    /**
     * Created only in init, and only when night vision is on and done in code; otherwise it stays
     * null and colours are drawn unfiltered.
     */
    private PorterDuffColorFilter colorFilter;

    public int backgroundColor = Color.BLACK;
    public boolean drawFrame;
    /**
     * X coordinate in pixels where the triangle's tip sits; it stays 0 until a caller sets it.
     */
    public int triangleCenter;

    public FragmentLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public FragmentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FragmentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void drawTriangle(int x, int y, int width, int height, boolean bIsPointingDown, Paint paint, Canvas canvas ) {
        Point p1 = new Point(x, y);
        // The apex is half a width across, one height below the base when pointing down and one
        // height above it otherwise.
        Point p2 = new Point(x+width/2, bIsPointingDown?y+height:y-height );
        Point p3 = new Point(x+width, y);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.close();

        canvas.drawPath(path, paint);
    }


    private void init() {

        if (SkySafariActivity.isNightVision() && SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {
            colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(AppActivity.currentActivity, R.color.nightvision_text), PorterDuff.Mode.MULTIPLY);
        }
        this.drawFrame = true;
        // FrameLayout skips onDraw by default, so this is needed for the background, frame and
        // triangle to paint at all.
        this.setWillNotDraw(false);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bottom band is the padding dimension minus one pixel when framed, and zero without a
        // frame, so the fill then covers the whole view.
        int tabHeight = drawFrame  ? (int)getResources().getDimension(R.dimen.fragment_padding_bottom)-1 : 0;

        RectF r1 = new RectF(0,0,getWidth(),getHeight()-tabHeight);
        Paint paint = new Paint();
        if (colorFilter != null && SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) paint.setColorFilter(colorFilter);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRect(r1,paint);

        // Inset by one pixel so the stroked outline stays within the view's width and height.
        r1.set(0,0,getWidth()-1,getHeight() - tabHeight-1);
        if (drawFrame) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(AppActivity.currentActivity, Utility.colorResFromAttr(R.attr.colorOutline)));
            canvas.drawRect(r1, paint);
            paint.setStyle(Paint.Style.FILL);

            // draw pedestal
            paint.setAntiAlias(true);
            final double k = 1.6;
            int triangleWidth = (int)(tabHeight*k);
            // Triangle width is 1.6 times the band height, rounded up to an odd number so the tip
            // falls on a whole pixel: a 20 px band gives 32, then 33, a tip at triangleCenter and
            // a base from triangleCenter - 16.
            if (triangleWidth%2 == 0) triangleWidth++;

            // draw triangle pointing down from the bottom edge of the frame
            drawTriangle(triangleCenter-triangleWidth/2, getHeight()-tabHeight, triangleWidth, tabHeight, true, paint, canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Always reports the touch as handled, whatever the superclass returned.
        return true;
    }

}
