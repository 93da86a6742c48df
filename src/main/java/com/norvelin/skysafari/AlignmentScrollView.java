/*
 * Lets the user drag and pinch-scale a FrameLayout child of this scroll view to set a pair of
 * alignment offsets. A drag moves the frame with the finger, clamped to half the frame's width and
 * height either way. The frame position is then divided by the scale and by the camera-to-frame
 * ratio to give xOffset and yOffset, which are shown in a TextView of the host Activity. setOffset
 * does the reverse conversion. A ScaleGestureDetector passes pinch gestures to ScaleListener,
 * which multiplies scaleFactor. canMove turns off both dragging and scaling.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class AlignmentScrollView extends ScrollView {
    private static final String TAG = "AlignmentScrollView";

    private ScaleGestureDetector scaleDetector;
    private CameraController cameraController;
    float xOffset;    // in pixels, (0, 0) means centered
    float yOffset;    // in pixels, (0, 0) means centered
    /**
     * dX and dY hold the gap between the frame's position and the finger's raw position at
     * ACTION_DOWN, so the frame follows the finger without jumping to it.
     */
    float dX;
    float dY;
    private float scaleFactor = 1.0f;
    private boolean stayPut = false;  // use this boolean so that the user can do a pinch to scale without having the image also move

    private FrameLayout frameLayout;

    /**
     * Set through canMove(boolean); when false, touches neither drag nor scale the frame.
     */
    private boolean canMove = true;

    public AlignmentScrollView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public AlignmentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public AlignmentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public AlignmentScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The frame is looked up once after inflation and is null if no matching child exists;
        // reset, setOffset and the constrain and multiplier methods use it directly, so they need
        // that child to be present.
        frameLayout = getFrameLayout();
    }

    private FrameLayout getFrameLayout() {
        if (getChildCount() == 0) {
            return null;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only a direct child with the camera frame id that is also a FrameLayout qualifies,
            // and the first such child is returned.
            if (child.getId() == R.id.skyBoxCamera_cameraFrameLayout) {
                if (child instanceof FrameLayout) {
                    return (FrameLayout)child;
                }
            }
        }

        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Example: frame at x 0 and finger at raw x 300 gives dX -300; when the finger
                // moves to 350, newX becomes 50.
                dX = frameLayout.getX() - ev.getRawX();
                dY = frameLayout.getY() - ev.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (frameLayout != null) {
                    if (stayPut == false && canMove == true) {
                        float newX = constrainFrameX(ev.getRawX() + dX);
                        float newY = constrainFrameY(ev.getRawY() + dY);
                        // A zero duration moves the frame at once while still using the animator.
                        frameLayout.animate().x(newX).y(newY).setDuration(0).start();

                        if (getContext() instanceof Activity) {
                            // Example: frame x 100 at scale 2 gives 50; with frame width 1080 and
                            // preview height 1440 the multiplier is 0.75, so 50 / 0.75 ≈ 66.7,
                            // shown as 67.
                            xOffset = frameLayout.getX() / scaleFactor;
                            yOffset = frameLayout.getY() / scaleFactor;
                            if (cameraController != null) {
                                xOffset *= 1.0f / cameraToFrameXMultiplier();
                                yOffset *= 1.0f / cameraToFrameYMultiplier();
                            }
                            updateCoordinatesDisplay();
                        }
                    }
                } else {
                    Log.e(TAG, "Error: No FrameLayout child to zoom/pan");
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // When one finger of a pinch lifts, the remaining finger would drag using the old
                // dX/dY, so dragging stays off until every finger is up.
                stayPut = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                stayPut = false;
                break;
            }
            default:
                // Other actions, such as ACTION_CANCEL, are reported as not handled.
                return false;
        }

        // The scale detector only sees the actions handled above. Any other action returns
        // false before reaching it.
        scaleDetector.onTouchEvent(ev);
        return true;
    }

    public void reset() {
        // Position and scale go back to their starting values; xOffset, yOffset and the displayed
        // text are left unchanged.
        frameLayout.setX(0);
        frameLayout.setY(0);
        frameLayout.setScaleX(1);
        frameLayout.setScaleY(1);
        scaleFactor = 1.0f;
    }

    public void setCameraController(CameraController cameraController) {
        this.cameraController = cameraController;
    }

    public void canMove(boolean canMove) {
        this.canMove = canMove;
    }

    /**
     * This is the inverse of the conversion in onTouchEvent: preview units are multiplied by the
     * camera-to-frame ratio and the scale into frame pixels and then clamped. Without a camera
     * controller, only the displayed text changes.
     */
    public void setOffset(int xOffset, int yOffset) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        if (cameraController != null) {
            // Example: offset 50 with multiplier 0.75 and scale 2 puts the frame at 75 px, before
            // clamping.
            float newX = constrainFrameX(this.xOffset * cameraToFrameXMultiplier() * scaleFactor);
            float newY = constrainFrameY(this.yOffset * cameraToFrameYMultiplier() * scaleFactor);
            frameLayout.setX(newX);
            frameLayout.setY(newY);
        }

        updateCoordinatesDisplay();
    }

    public float constrainFrameX(float newX) {
        // Example: a frame 800 px wide can move from -400 to 400, so at most half of it leaves the
        // center.
        float maxX = frameLayout.getWidth() / 2.0f;
        float minX = -frameLayout.getWidth() / 2.0f;
        // handle constraints
        if (newX > maxX) {
            newX = maxX;
        } else if (newX < minX) {
            newX = minX;
        }

        return newX;
    }

    public float constrainFrameY(float newY) {
        float maxY = frameLayout.getHeight() / 2.0f;
        float minY = -frameLayout.getHeight() / 2.0f;
        // handle constraints
        if (newY > maxY) {
            newY = maxY;
        } else if (newY < minY) {
            newY = minY;
        }

        return newY;
    }

    public float cameraToFrameXMultiplier() {
        if (cameraController != null) {
            // The preview's height is paired with the frame's width, and its width with the
            // frame's height, so the preview size is treated as turned a quarter turn relative to
            // the frame.
            return (float) frameLayout.getWidth() / (float) cameraController.getPreviewSize().height;
        }
        return 1;
    }

    public float cameraToFrameYMultiplier() {
        if (cameraController != null) {
            return (float) frameLayout.getHeight() / (float) cameraController.getPreviewSize().width;
        }
        return 1;
    }

    public void updateCoordinatesDisplay() {
        if (getContext() instanceof Activity) {
            TextView coordinatesTextView = (TextView) ((Activity)getContext()).findViewById(R.id.skyBoxCamera_coordinatesTextView);
            // The %.0f format rounds both offsets to whole numbers for display.
            coordinatesTextView.setText(String.format("(%.0f, %.0f)", xOffset, yOffset));
        }
    }

    public void clearCoordinatesTextView() {
        // Unlike updateCoordinatesDisplay, this needs an Activity context; it returns without
        // change if the TextView is not in that Activity's layout.
        TextView coordinatesTextView = (TextView) ((Activity)getContext()).findViewById(R.id.skyBoxCamera_coordinatesTextView);
        if (coordinatesTextView == null) {
            return;
        }
        coordinatesTextView.setText("");
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (canMove) {
                scaleFactor *= detector.getScaleFactor();
                // The scale is kept between 0.1 and 5; example: 4 × 1.5 = 6 is clamped to 5.
                scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                if (frameLayout != null) {
                    frameLayout.animate().scaleX(scaleFactor).scaleY(scaleFactor).setDuration(0).start();
                } else {
                    Log.e(TAG, "Error: No FrameLayout child to zoom/pan");
                }
            }
            // Returning true makes the detector measure the next factor from this event, so each
            // factor is an increment that is multiplied into scaleFactor.
            return true;
        }
    }
}
