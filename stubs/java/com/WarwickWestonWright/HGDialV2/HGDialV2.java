/*
 * Stand-in for the HGDial library (com.WarwickWestonWright.HGDialV2, not served here): a knob view.
 * It draws its drawable turned by the dial's angle, and a finger circling the view's centre turns
 * the dial by the angle it sweeps (in turns, clockwise positive). Each touch step is reported to the
 * registered callback.
 */
package com.WarwickWestonWright.HGDialV2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HGDialV2 extends View {

    public interface IHGDial {
        void onDown(HGDialInfo info);

        void onPointerDown(HGDialInfo info);

        void onMove(HGDialInfo info);

        void onPointerUp(HGDialInfo info);

        void onUp(HGDialInfo info);
    }

    private final HGDialInfo info = new HGDialInfo();
    private Drawable drawable;
    private IHGDial callback;
    /** The finger that turns the dial, and its last direction from the centre in turns. */
    private int trackedPointerId = -1;
    private double lastTouchAngle;

    public HGDialV2(Context context) {
        super(context);
    }

    public HGDialV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    public void registerCallback(IHGDial callback) {
        this.callback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) {
            return;
        }
        int size = Math.min(getWidth(), getHeight());
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        drawable.setBounds(left, top, left + size, top + size);
        canvas.save();
        canvas.rotate((float) (info.gestureAngle * 360.0), getWidth() / 2f, getHeight() / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                track(event, 0);
                if (callback != null) callback.onDown(info);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (callback != null) callback.onPointerDown(info);
                break;
            case MotionEvent.ACTION_MOVE:
                int index = event.findPointerIndex(trackedPointerId);
                if (index >= 0) {
                    double angle = touchAngle(event, index);
                    double step = angle - lastTouchAngle;
                    // Crossing the ±half-turn line is a small step, not nearly a whole turn.
                    step -= Math.rint(step);
                    info.gestureAngle += step;
                    lastTouchAngle = angle;
                    invalidate();
                }
                if (callback != null) callback.onMove(info);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(event.getActionIndex()) == trackedPointerId) {
                    // Hand the dial on to a finger that stays down.
                    track(event, (event.getActionIndex() == 0) ? 1 : 0);
                }
                if (callback != null) callback.onPointerUp(info);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackedPointerId = -1;
                if (callback != null) callback.onUp(info);
                break;
        }
        return true;
    }

    private void track(MotionEvent event, int index) {
        trackedPointerId = event.getPointerId(index);
        lastTouchAngle = touchAngle(event, index);
    }

    /** Direction of the pointer from the view's centre, in turns; screen y points down, so clockwise is positive. */
    private double touchAngle(MotionEvent event, int index) {
        return Math.atan2(event.getY(index) - getHeight() / 2.0, event.getX(index) - getWidth() / 2.0) / (2.0 * Math.PI);
    }
}
