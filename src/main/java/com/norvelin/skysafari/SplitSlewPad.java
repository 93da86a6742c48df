/*
 * A custom view that turns touches or device tilt into telescope slew commands, sent through
 * slewButtonsDelegate.handleMoveButton as press (true) and release (false) calls. In button mode
 * the pad shows two arrows in its top and bottom halves: the east-west pair when isLeftPad is set,
 * otherwise the north-south pair. Touching a half presses that direction, releasing or cancelling
 * releases it, and onDraw tints the held half. In tilt mode a tap toggles tilt-to-slew, and
 * gravityChanged first waits for the device to be held level, then presses and releases one
 * north-south and one east-west direction as the tilt crosses 15 degrees. startTiltToSlew and
 * stopTiltToSlew bracket that mode, saving and restoring the rotation setting and releasing any
 * held direction.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.norvelin.skysafari.scope.ScopeSlewButtonDelegate;

public class SplitSlewPad extends View {

    /**
     * Shared by every onDraw call, which resets its style and colour each time before using it.
     */
    private Paint tintPaint;
    /**
     * Fill area for the highlight, reset in onDraw to overhang the view by 10 px on the left for
     * the left pad and on the right otherwise; the clip limits what is actually painted.
     */
    private RectF rect;
    private RectF clipRect;

    /**
     * Direction held by touch, one of the codes below or 0 when none; only one is held at a time.
     */
    private int currentMoveDirection;
    // Direction codes passed to the scope controller
    private static final int LEFT = 4, RIGHT = 8, UP = 1, DOWN = 2;
    /**
     * Must be set before any touch, draw, connectionChanged or tilt call, since those use it
     * without a null check.
     */
    ScopeSlewButtonDelegate slewButtonsDelegate;

    /**
     * While true, onTouchEvent consumes events without pressing or releasing anything.
     */
    private boolean ignoreTouch;

    /**
     * Chooses the east-west arrow pair when true, north-south when false; not assigned in this
     * class.
     */
    boolean isLeftPad;
    /**
     * When true the pad shows the tilt icon and a tap toggles tilt mode instead of slewing.
     */
    boolean isTiltToSlew;

    private Drawable upArrowDrawable;
    private Drawable downArrowDrawable;
    private Drawable leftArrowDrawable;
    private Drawable rightArrowDrawable;
    private Drawable tiltToSlewDrawable;

    // Tilt to Slew
    private static float ANGLE_TO_START_SLEWING = 15f;
    /**
     * Direction held by tilt on each axis, 0 when none; kept apart from currentMoveDirection so
     * both axes can be pressed at once.
     */
    private int currentMoveDirectionNS = 0;
    private int currentMoveDirectionEW = 0;
    /**
     * Reset to false by startTiltToSlew; no tilt slewing happens until both axes are within the
     * threshold.
     */
    private boolean deviceLeveled;

    /**
     * Non-null only while the "level device" alert opened by gravityChanged is showing.
     */
    private AlertDialog alertMessage;
    /**
     * Rotation setting saved by startTiltToSlew and put back by stopTiltToSlew.
     */
    private boolean oldAllowRotation;

    public SplitSlewPad(Context context) {
        super(context);
        init(context);
    }

    public SplitSlewPad(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public SplitSlewPad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Multiplies each arrow and the tilt icon by the current tint colour, then redraws; the
     * drawables must already be loaded.
     */
    public void adjustScopeControlColor()
    {
        int color = AppActivity.getTintColor();
        leftArrowDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        rightArrowDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        upArrowDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        downArrowDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        tiltToSlewDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        invalidate();
    }

    /**
     * Ends tilt mode once the telescope is no longer open, which also releases any tilt-held
     * direction.
     */
    public void connectionChanged() {
        if (slewButtonsDelegate.isTiltToSlewOn() && (!Telescope.isTelescopeOpen()))
            stopTiltToSlew();
    }

    /**
     * The drawables are loaded before adjustScopeControlColor, which dereferences all five of
     * them.
     */
    private void init(Context context)
    {
        leftArrowDrawable = context.getResources().getDrawable (R.drawable.arrow_left);
        rightArrowDrawable = context.getResources().getDrawable (R.drawable.arrow_right);
        upArrowDrawable = context.getResources().getDrawable (R.drawable.arrow_up);
        downArrowDrawable = context.getResources().getDrawable (R.drawable.arrow_down);
        tiltToSlewDrawable = context.getResources().getDrawable (R.drawable.tilt_to_slew);

        adjustScopeControlColor();

        rect = new RectF();
        clipRect = new RectF();
        tintPaint = new Paint();

        this.currentMoveDirection = 0;
    }

    /**
     * Maps the device tilt to a north-south and an east-west angle for the current screen
     * rotation, applies the leveling gate, then presses or releases each axis separately against
     * the 15 degree threshold.
     */
    public void gravityChanged(SensorFusion sensorFusion)
    {
        SkySafariActivity current = SkySafariActivity.currentInstance;
        // Fused orientation is used only when both gyroscope and magnetometer are initialized;
        // otherwise tilt comes from the accelerometer alone.
        boolean haveGyro = sensorFusion.gyroscopeInitialized && sensorFusion.magnetometerInitialized;

        float[] eulerAngles = sensorFusion.fusedOrientation;
        // Indices 1 and 2 of the fused orientation are taken as pitch and roll in radians and
        // converted to degrees.
        float pitch = AstroLib.RAD_TO_DEG(eulerAngles[1]);
        float roll = AstroLib.RAD_TO_DEG(eulerAngles[2]);

        double [] gravity_vector;
        gravity_vector = new double [3];

        if (!haveGyro){
            // Without fused orientation, derive the tilt from the normalized accelerometer vector
            gravity_vector[0] = sensorFusion.accelerometer[0];
            gravity_vector[1] = sensorFusion.accelerometer[1];
            gravity_vector[2] = sensorFusion.accelerometer[2];

            // Normalizing to unit length lets asin give the tilt angle; for example (0, 4.9, 8.49)
            // has magnitude about 9.8, y becomes 0.5, asin gives 30 degrees and pitch is -30.
            double gravity_mag = Math.sqrt(gravity_vector[0] * gravity_vector[0] + gravity_vector[1] * gravity_vector[1] + gravity_vector[2] * gravity_vector[2]);

            gravity_vector[0] /= gravity_mag;
            gravity_vector[1] /= gravity_mag;
            gravity_vector[2] /= gravity_mag;

            pitch = -(float)AstroLib.RAD_TO_DEG(Math.asin(gravity_vector[1]));
            roll = -(float)AstroLib.RAD_TO_DEG(Math.asin(gravity_vector[0]));
        }

        // Both stay 0 unless a case below sets them, so a rotation not listed for the current
        // configuration counts as level and releases any held tilt direction.
        double aboutEW = 0, aboutNS = 0;

        // Adjust if the device is in a different orientation
        int deviceOrientation = ((WindowManager)current.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int orientation = this.getResources().getConfiguration().orientation;
        // Portrait uses rotations 0 and 180 and landscape uses 90 and 270, swapping pitch and roll
        // and their signs so both axes stay relative to the screen.
        if (orientation == Configuration.ORIENTATION_PORTRAIT )
        {
            switch (deviceOrientation){
                case Surface.ROTATION_0:   //this is the normal orientation
                    aboutEW = roll;
                    aboutNS = pitch;
                    break;

                case Surface.ROTATION_180://portrait upside-down
                    aboutEW = -roll;
                    aboutNS = -pitch;
                    break;

                case Surface.ROTATION_90:
                    break;

                case Surface.ROTATION_270:
                    break;

            }
        } else
        {
            switch (deviceOrientation){
                case Surface.ROTATION_90:
                    aboutEW = -pitch;
                    aboutNS = roll;
                    break;

                case Surface.ROTATION_270:
                    aboutEW = pitch;
                    aboutNS = -roll;
                    break;

                case Surface.ROTATION_0:
                    break;

                case Surface.ROTATION_180:
                    break;

            }

        }
        // Until leveled, every call returns without slewing, including the call that finds the
        // device level; the alert is created once and, when the device levels, its listener is
        // removed before dismissing so the dismissal does not stop tilt mode.
        if (!deviceLeveled) {
            if (Math.abs(aboutNS) > ANGLE_TO_START_SLEWING || Math.abs(aboutEW) > ANGLE_TO_START_SLEWING) {
                if (alertMessage == null) {
                    alertMessage = Utility.showAlertWithoutButtons(current, null,
                            current.getString(R.string.skysafari_levelDevice), 0);
                    // If the user dismisses the alert instead of leveling, tilt mode ends.
                    alertMessage.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            stopTiltToSlew();
                        }
                    });
                }
            } else {
                deviceLeveled = true;
                if (alertMessage != null) {
                    alertMessage.setOnDismissListener(null);
                    alertMessage.dismiss();
                    alertMessage = null;
                }
            }
            return;
        }

        // Reverse settings flip the sign before the threshold checks, so a reversed axis slews the
        // other way for the same tilt.
        if (SkySafariActivity.currentInstance.getSelectedScopeSettings().isScopeReverseNS())
            aboutNS = -aboutNS;
        if (SkySafariActivity.currentInstance.getSelectedScopeSettings().isScopeReverseEW())
            aboutEW = -aboutEW;

        // Example: aboutNS of -20 presses UP, releasing DOWN first if it was held; a value of
        // exactly 15 or anything between -15 and 15 releases the held direction.
        if (aboutNS < -ANGLE_TO_START_SLEWING) {
            if (currentMoveDirectionNS == DOWN) {
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionNS, false);
                currentMoveDirectionNS = 0;
            }
            if (currentMoveDirectionNS == 0) {
                currentMoveDirectionNS = UP;
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionNS, true);
            }
        } else if (aboutNS > ANGLE_TO_START_SLEWING) {
            if (currentMoveDirectionNS == UP) {
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionNS, false);
                currentMoveDirectionNS = 0;
            }
            if (currentMoveDirectionNS == 0) {
                currentMoveDirectionNS = DOWN;
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionNS, true);
            }

        } else {
            if (currentMoveDirectionNS != 0) {
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionNS, false);
                currentMoveDirectionNS = 0;
            }
        }

        // East-west axis, handled separately from north-south
        if (aboutEW < -ANGLE_TO_START_SLEWING) {
            // Negative tilt maps to RIGHT and positive to LEFT; for example aboutEW of 20 releases
            // RIGHT if held and presses LEFT.
            if (currentMoveDirectionEW == LEFT) {
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionEW, false);
                currentMoveDirectionEW = 0;
            }
            if (currentMoveDirectionEW == 0) {
                currentMoveDirectionEW = RIGHT;
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionEW, true);
            }
        } else if (aboutEW > ANGLE_TO_START_SLEWING) {
            if (currentMoveDirectionEW == RIGHT) {
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionEW, false);
                currentMoveDirectionEW = 0;
            }
            if (currentMoveDirectionEW == 0) {
                currentMoveDirectionEW = LEFT;
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionEW, true);
            }
        }else {
            if (currentMoveDirectionEW != 0) {
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionEW, false);
                currentMoveDirectionEW = 0;
            }
        }
    }

    /**
     * Draws the tilt icon or the two arrows centred in their halves, then tints the half whose
     * direction is held by touch.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        boolean reverseNS = SkySafariActivity.currentInstance.getSelectedScopeSettings().isScopeReverseNS();
        boolean reverseEW = SkySafariActivity.currentInstance.getSelectedScopeSettings().isScopeReverseEW();
        if (isLeftPad)
            rect.set(-10, 0, getWidth(), getHeight());
        else
            rect.set(0, 0, getWidth() + 10, getHeight());

        tintPaint.setAntiAlias(true);
        tintPaint.setStyle(Paint.Style.FILL);
        tintPaint.setARGB(204, 0, 0, 0);

        int r = Color.red(AppActivity.getTintColor()), g = Color.green(AppActivity.getTintColor()),
                b = Color.blue(AppActivity.getTintColor());
        // Only the fill style and 0x33 alpha set again right before each drawRect determine how
        // the highlight looks.
        tintPaint.setARGB(0x33, r, g, b);
        tintPaint.setStyle(Paint.Style.STROKE);
        tintPaint.setARGB(178, r, g, b);

        if (isTiltToSlew) {
            int w = tiltToSlewDrawable.getIntrinsicWidth(), h = tiltToSlewDrawable.getIntrinsicHeight();
            // Centres the icon; for example a 200 px wide view with a 64 px icon gives x = 68.
            int x = (getWidth() - w) / 2, y = (getHeight() - h) / 2;
            tiltToSlewDrawable.setBounds(x, y, x+w, y+h);
            tiltToSlewDrawable.draw(canvas);

            if (slewButtonsDelegate.isTiltToSlewOn()) {
                clipRect.set(0, 0, getWidth(), getHeight());
                canvas.clipRect(clipRect);
                tintPaint.setStyle(Paint.Style.FILL);
                tintPaint.setARGB(0x33, r, g, b);
            }
        } else {
            int halfHeight = getHeight() / 2;

            if (isLeftPad) {
                int w = leftArrowDrawable.getIntrinsicWidth(), h = leftArrowDrawable.getIntrinsicHeight();
                // Centres the first arrow in the top half; with halfHeight 300 and a 64 px arrow y
                // is 118, and the second arrow adds halfHeight for y = 418.
                int x = (getWidth() - w) / 2, y = (halfHeight - h) / 2;
                leftArrowDrawable.setBounds(x, y, x + w, y + h);
                leftArrowDrawable.draw(canvas);

                w = rightArrowDrawable.getIntrinsicWidth();
                h = rightArrowDrawable.getIntrinsicHeight();
                x = (getWidth() - w) / 2;
                y = (halfHeight - h) / 2 + halfHeight;
                rightArrowDrawable.setBounds(x, y, x + w, y + h);
                rightArrowDrawable.draw(canvas);

                // With reverseEW the top half means RIGHT, matching the mapping in onTouchEvent so
                // the tinted half is the one touched.
                if (currentMoveDirection == (reverseEW ? RIGHT : LEFT)) {
                    clipRect.set(0, 0, getWidth(), halfHeight);
                    canvas.clipRect(clipRect);
                    tintPaint.setStyle(Paint.Style.FILL);
                    tintPaint.setARGB(0x33, r, g, b);
                    canvas.drawRect(rect, tintPaint);
                } else if (currentMoveDirection == (reverseEW ? LEFT : RIGHT)) {
                    clipRect.set(0, halfHeight, getWidth(), getHeight());
                    canvas.clipRect(clipRect);
                    tintPaint.setStyle(Paint.Style.FILL);
                    tintPaint.setARGB(0x33, r, g, b);
                    canvas.drawRect(rect, tintPaint);
                }
            } else {
                int w = upArrowDrawable.getIntrinsicWidth(), h = upArrowDrawable.getIntrinsicHeight();
                int x = (getWidth() - w) / 2, y = (halfHeight - h) / 2;
                upArrowDrawable.setBounds(x, y, x + w, y + h);
                upArrowDrawable.draw(canvas);

                w = downArrowDrawable.getIntrinsicWidth();
                h = downArrowDrawable.getIntrinsicHeight();
                x = (getWidth() - w) / 2;
                y = (halfHeight - h) / 2 + halfHeight;
                downArrowDrawable.setBounds(x, y, x + w, y + h);
                downArrowDrawable.draw(canvas);

                // Same half mapping as the left pad, using reverseNS for the up and down arrows.
                if (currentMoveDirection == (reverseNS ? DOWN : UP)) {
                    clipRect.set(0, 0, getWidth(), halfHeight);
                    canvas.clipRect(clipRect);
                    tintPaint.setStyle(Paint.Style.FILL);
                    tintPaint.setARGB(0x33, r, g, b);
                    canvas.drawRect(rect, tintPaint);
                } else if (currentMoveDirection == (reverseNS ? UP : DOWN)) {
                    clipRect.set(0, halfHeight, getWidth(), getHeight());
                    canvas.clipRect(clipRect);
                    tintPaint.setStyle(Paint.Style.FILL);
                    tintPaint.setARGB(0x33, r, g, b);
                    canvas.drawRect(rect, tintPaint);
                }
            }
        }
    }

    /**
     * Always returns true so the view keeps receiving the rest of the gesture; super runs first
     * even when touches are ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (ignoreTouch)
            return true;

        // Masking strips the pointer index, and only the first pointer's y decides the half.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        boolean reverseNS = SkySafariActivity.currentInstance.getSelectedScopeSettings().isScopeReverseNS();
        boolean reverseEW = SkySafariActivity.currentInstance.getSelectedScopeSettings().isScopeReverseEW();
        float y = event.getY(0);
        int halfHeight = getHeight() / 2;

        int upDirection, downDirection;

        // The top half always maps to upDirection; the reverse settings swap which code that is.
        if (isLeftPad) {
            upDirection = reverseEW ? RIGHT : LEFT;
            downDirection = reverseEW ? LEFT : RIGHT;
        } else {
            upDirection = reverseNS ? DOWN : UP;
            downDirection = reverseNS ? UP : DOWN;
        }

        // A new touch presses the direction of the touched half and redraws, but only when nothing
        // is already held.
        if (action == MotionEvent.ACTION_DOWN) {
            if (isTiltToSlew)
                return true;        // handled by ACTION_UP
            if (currentMoveDirection == 0) {
                if (y < halfHeight) {
                    if (currentMoveDirection == upDirection)
                        return true;
                    if (currentMoveDirection != 0)
                        slewButtonsDelegate.handleMoveButton(currentMoveDirection, false);

                    currentMoveDirection = upDirection;

                } else {
                    if (currentMoveDirection == downDirection)
                        return true;
                    if (currentMoveDirection != 0)
                        slewButtonsDelegate.handleMoveButton(currentMoveDirection, false);

                    currentMoveDirection = downDirection;
                }
                invalidate();
                slewButtonsDelegate.handleMoveButton(currentMoveDirection, true);
            }
        }
        else if (action == MotionEvent.ACTION_MOVE) {

            // In tilt mode moves are ignored; only the tap's release matters.
            if (isTiltToSlew)
                return true;        // handled by ACTION_UP

            // Staying in the same half returns early so no repeat press is sent; crossing to the
            // other half releases the old direction before pressing the new one.
            if (y < halfHeight) {
                if (currentMoveDirection == upDirection)
                    return true;
                if (currentMoveDirection != 0)
                    slewButtonsDelegate.handleMoveButton(currentMoveDirection, false);
                currentMoveDirection = upDirection;
            } else {
                if (currentMoveDirection == downDirection)
                    return true;
                if (currentMoveDirection != 0)
                    slewButtonsDelegate.handleMoveButton(currentMoveDirection, false);
                currentMoveDirection = downDirection;
            }
            invalidate();
            slewButtonsDelegate.handleMoveButton(currentMoveDirection, true);
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {

            // A tap in tilt mode toggles tilt-to-slew on release.
            if (isTiltToSlew) {
                if (slewButtonsDelegate.isTiltToSlewOn())
                    stopTiltToSlew();
                else
                    startTiltToSlew();
            }

            // Releasing any finger, including a secondary one, releases the touch-held direction.
            if (currentMoveDirection != 0) {
                slewButtonsDelegate.handleMoveButton(currentMoveDirection, false);
                currentMoveDirection = 0;
                invalidate();
            }
        }
        else if (action == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture releases the held direction just like a release.
            if (currentMoveDirection != 0) {
                slewButtonsDelegate.handleMoveButton(currentMoveDirection, false);
                currentMoveDirection = 0;
                invalidate();
            }
        }

        return true;
    }

    public void setIgnoreTouch(boolean ignoreTouch) {
        this.ignoreTouch = ignoreTouch;
    }

    /**
     * Guarded so a second call does not overwrite the saved rotation setting; rotation is disabled
     * while tilt mode is on and leveling is required again.
     */
    void startTiltToSlew()
    {
        if (!slewButtonsDelegate.isTiltToSlewOn()) {
            oldAllowRotation = SkySafariActivity.currentInstance.settings.isAllowRotation();
            SkySafariActivity.currentInstance.settings.setAllowRotation(false);

            deviceLeveled = false;
            slewButtonsDelegate.setTiltToSlewOn(true);
            invalidate();
        }
    }


    /**
     * Releases both tilt axes only when the mode was on, but closes any open alert in every case,
     * removing its listener first so dismissing it does not call back into this method.
     */
    void stopTiltToSlew()
    {
        if (slewButtonsDelegate.isTiltToSlewOn()) {
            slewButtonsDelegate.setTiltToSlewOn(false);
            SkySafariActivity.currentInstance.settings.setAllowRotation(oldAllowRotation);
            invalidate();


            if (currentMoveDirectionNS != 0) {
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionNS, false);
                currentMoveDirectionNS = 0;
            }

            if (currentMoveDirectionEW != 0) {
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionEW, false);
                currentMoveDirectionEW = 0;
            }
        }

        if (alertMessage != null) {
            alertMessage.setOnDismissListener(null);
            alertMessage.dismiss();
            alertMessage = null;
        }
    }
}
