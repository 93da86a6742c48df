/*
 * Bottom panel layout that, when its style flag is set, paints its own translucent backdrop in the
 * app's tint colour, swallows every touch, and while visible keeps the activity's zoom buttons
 * hidden.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class BottomControlView extends LinearLayout {
    /**
     * First attribute of the BottomControlView styleable, true when absent; stays false with the
     * Context-only constructor, which therefore draws nothing.
     */
    private boolean mIsV6Draw;

    private TypedArray mTypedArray;

    public BottomControlView(Context context) {
        super(context);
        init();
    }

    public BottomControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAttrs(context, attrs);
        init();
    }

    public BottomControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setupAttrs(context, attrs);
    }
    private void init() {
        // make sure onDraw gets called for this layout
        setWillNotDraw(false);
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if(mIsV6Draw) {
            // Extending 10 px below the view pushes the bottom corners off the canvas, so only the
            // top corners look rounded.
            RectF rectF = new RectF(0, 0, getWidth(), getHeight() + 10);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            // Three passes over one shape: black base at 90% (alpha 229), tint wash at 10% (alpha
            // 25), tint outline at 70% (alpha 178).
            paint.setARGB((int) (0.9f * 255), 0, 0, 0);
            canvas.drawRoundRect(rectF, 10, 10, paint);
            int r = Color.red(AppActivity.getTintColor());
            int g = Color.green(AppActivity.getTintColor());
            int b = Color.blue(AppActivity.getTintColor());

            paint.setARGB((int) (0.1f * 255), r, g, b);
            canvas.drawRoundRect(rectF, 10, 10, paint);

            paint.setStyle(Paint.Style.STROKE);
            // The 1-unit outline follows the chart's scale factor, e.g. 3 px at a factor of 3.
            paint.setStrokeWidth(1f * SkySafariActivity.currentInstance.chartView.getScaleFactor());
            paint.setARGB( (int) (0.7f * 255), r, g, b);
            canvas.drawRoundRect(rectF, 10, 10, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes every touch, so taps never fall through to views underneath.
        super.onTouchEvent(ev);
        return true;
    }

    private boolean shouldSetZoomButtons = false;

    @Override
    public void setVisibility(int visibility) {

        // Needs SkySafariActivity.currentInstance. Buttons hidden on show are restored on hide
        // only when still gone and flagged, so buttons that were already hidden stay hidden.
        int zoomVisibility = SkySafariActivity.currentInstance.zoomButtons.getVisibility();
        if(visibility == View.VISIBLE && zoomVisibility == View.VISIBLE) {
            SkySafariActivity.currentInstance.setZoomButtonsVisibility(false);
            shouldSetZoomButtons = true;

        } else if((visibility == View.GONE || visibility == View.INVISIBLE) && zoomVisibility == View.GONE && shouldSetZoomButtons ) {
            SkySafariActivity.currentInstance.setZoomButtonsVisibility(true);
            shouldSetZoomButtons = false;
        }
        super.setVisibility(visibility);
    }

    private void setupAttrs(final Context pContext, final AttributeSet pAttrs)
    {
        mTypedArray = pContext.getTheme().obtainStyledAttributes(pAttrs,R.styleable.BottomControlView, 0,0 );
        try {
            mIsV6Draw = mTypedArray.getBoolean(0, true);
        } finally {
            // Recycling in finally returns the TypedArray even when reading throws.
            mTypedArray.recycle();
        }

    }

}
