/*
 * An image view that supports pinch zoom and drag panning by editing one Matrix, shown in MATRIX
 * scale mode. putToScreen fits and centers the drawable at scale 1 and records the fitted content
 * size; zooming and dragging then post-multiply the matrix, and fittedTranslation clamps the
 * translation after every change, so the content stays inside the view or, with over-drag allowed,
 * may leave it by up to half the view. presentScale is the zoom relative to the fitted size and is
 * shared by the clamp, the scale listener and the offset getters. Hosts can set the scale and read
 * or set the pan position as values normalized to 0..1.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class OverdragImageView extends SSImageView implements View.OnTouchListener
        , GestureDetector.OnGestureListener
        , GestureDetector.OnDoubleTapListener {
    private final String TAG = "OverdragImageView";

    /**
     * The only transform for the image; a change shows only once it is passed to setImageMatrix.
     */
    private Matrix myMatrix;
    private float[] matrixValue;

    private enum  ZoomMode {NONE, DRAG, ZOOM};
    private ZoomMode zoomMode = ZoomMode.NONE;

    /**
     * Zoom relative to the fitted image, so 1 means fitted; onScale keeps it between minimumScale
     * and maximumScale.
     */
    private float presentScale = 1f;
    private float minimumScale = 1f;
    private float maximumScale = 4f;

    /**
     * Size of the drawable after fitting, in view pixels; the current content size is this times
     * presentScale.
     */
    private float originalWidth = 0f;
    private float originalHeight = 0f;

    private float mViewedWidth = 0f;
    private float mViewedHeight = 0f;

    private PointF lastPoint = new PointF();
    private PointF startPoint = new PointF();

    private Context myContext;
    private ScaleGestureDetector myScaleDetector;
    private GestureDetector myGestureDetector;

    private boolean mAllowOverDrag = false;

    public OverdragImageView(Context context) {
        super(context);
        constructionDetails(context);
    }

    public OverdragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructionDetails(context);
    }

    public OverdragImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructionDetails(context);
    }

    /**
     * Runs from the constructors and from setImageBitmap; each call installs a new identity matrix
     * and new detectors. MATRIX scale type makes the ImageView draw with myMatrix instead of
     * fitting the image itself.
     */
    private void constructionDetails(Context context) {

        super.setClickable(true);

        this.myContext = context;
        myScaleDetector = new ScaleGestureDetector(myContext, new ScalingListener());

        myMatrix = new Matrix();
        matrixValue =  new float[10];
        setImageMatrix(myMatrix);
        setScaleType(ImageView.ScaleType.MATRIX);

        // gesture listener
        myGestureDetector = new GestureDetector(myContext, this);

        setOnTouchListener(this);
    }

    // Fits the image into the view and centers it
    private void putToScreen() {
        presentScale = 1f;

        Drawable imageDrawable = this.getDrawable();

        // Without a drawable or with a zero intrinsic size there is nothing to fit, and the size
        // checks also prevent dividing by zero below.
        if(imageDrawable == null || imageDrawable.getIntrinsicWidth() == 0 || imageDrawable.getIntrinsicHeight() == 0)
            return;

        int drawableWidth = imageDrawable.getIntrinsicWidth();
        int drawableHeight = imageDrawable.getIntrinsicHeight();

        float scaleX = mViewedWidth / drawableWidth;
        float scaleY = mViewedHeight / drawableHeight;
        // Example: a 1080x1920 view and a 2000x1000 drawable give scaleX 0.54 and scaleY 1.92, so
        // startScale is 0.54 and the image is 1080x540, xOffSet 0 and yOffSet (1920-540)/2 = 690;
        // originalWidth becomes 1080 and originalHeight 540.
        float startScale = Math.min(scaleX, scaleY);
        myMatrix.setScale(startScale, startScale);

        // Center the image
        float redundantDimension = mViewedHeight - startScale * drawableHeight;
        float redundantWidth = mViewedWidth - startScale * drawableWidth;
        float xOffSet = redundantWidth / 2;
        float yOffSet = redundantDimension / 2;

        originalWidth = mViewedWidth - 2 * xOffSet;
        originalHeight = mViewedHeight - 2 * yOffSet;

        // After centering content is stored
        myMatrix.postTranslate(xOffSet,yOffSet);
        this.setImageMatrix(myMatrix);
    }

    // after translation checks if border transition exceeds borders
    private void fittedTranslation() {
        myMatrix.getValues(matrixValue);
        float transX = matrixValue[Matrix.MTRANS_X];
        float transY = matrixValue[Matrix.MTRANS_Y];

        float fixedTransX = getFittedTranslation(transX, mViewedWidth, originalWidth * presentScale);
        float fixedTransY = getFittedTranslation(transY, mViewedHeight, originalHeight * presentScale);

        if(fixedTransX != 0 || fixedTransY != 0)
            myMatrix.postTranslate(fixedTransX, fixedTransY);
    }

    /**
     * Returns the shift that brings trans back into [minTrans, maxTrans], or 0. Example without
     * over-drag: view 1080, content 2160 gives range [-1080, 0], so trans 50 returns -50; with
     * over-drag the range is [540-2160, 540] = [-1620, 540].
     */
    private float getFittedTranslation(float trans, float viewed, float content) {

        float minTrans, maxTrans;

        // if true - the image may be dragged up to half the view past its edges
        if (mAllowOverDrag) {
            minTrans = viewed /2 - content;
            maxTrans = viewed /2;
        } else {
            // if the image isn't as large as the view
            // keep it inside the view borders
            if (content <= viewed) {
                minTrans = 0;
                maxTrans = viewed - content;
            } else {
                minTrans = viewed - content;
                maxTrans = 0;
            }
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;

        return 0;
    }

    private float getFixDragTrans(float delta, float viewed, float content) {
        return delta;
    }

    // View Measured --------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Records the size of the visible frame window
        mViewedWidth = MeasureSpec.getSize(widthMeasureSpec);
        mViewedHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Refit only while the image isn't zoomed
        if (presentScale == 1f) {
            putToScreen();
        }
    }

    // Zooming Listener -----------------------------------------------------------
    private class ScalingListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // ACTION_MOVE in onTouch pans in both ZOOM and DRAG mode, so the image follows the
            // fingers during a pinch as well.
            zoomMode = ZoomMode.ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.d(TAG, "onScale " + presentScale + " " + detector.getScaleFactor());
            float factor = detector.getScaleFactor();
            float previousScale = presentScale;
            presentScale *= factor;

            if (presentScale > maximumScale) {
                presentScale = maximumScale;
                factor = maximumScale / previousScale;
            } else if (presentScale < minimumScale) {
                presentScale = minimumScale;
                factor = minimumScale / previousScale;
            }

            // If the rendered image is larger than the viewed frame window in both directions, zoom centered at focusX,focusY
            // else zoom centered on the view
            if (originalWidth * presentScale <= mViewedWidth
                    || originalHeight * presentScale <= mViewedHeight) {
                myMatrix.postScale(factor, factor, mViewedWidth /2, mViewedHeight /2);
            } else {
                myMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            }

            // Scaling about a point moves the content, so the translation is clamped again after
            // every step.
            fittedTranslation();
            return true;
        }
    }

    // Touch Listener -----------------------------------------------------------

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Both detectors see every event before the drag handling; zoom comes from
        // ScalingListener, while the gesture callbacks below all return false.
        myScaleDetector.onTouchEvent(event);

        myGestureDetector.onTouchEvent(event);

        PointF currentPoint = new PointF(event.getX(), event.getY());

        Display display = this.getDisplay();

        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params.width != display.getWidth() || params.height != display.getHeight()) {
            params.width = display.getWidth();
            params.height = display.getHeight();

            this.setLayoutParams(params);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(currentPoint);
                startPoint.set(lastPoint);
                zoomMode = ZoomMode.DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoomMode == ZoomMode.ZOOM || zoomMode == ZoomMode.DRAG) {
                    // The delta since the previous move event is applied, so panning follows the
                    // finger step by step: a move from x 100 to 130 adds 30 px before clamping.
                    float deltaX = currentPoint.x - lastPoint.x;
                    float deltaY = currentPoint.y - lastPoint.y;

                    float trasnfixedX = getFixDragTrans(deltaX, mViewedWidth, originalWidth * presentScale);
                    float transfixedY = getFixDragTrans(deltaY, mViewedHeight, originalHeight * presentScale);

                    myMatrix.postTranslate(trasnfixedX, transfixedY);

                    fittedTranslation();
                    // lastPoint is updated after the translation so that each movement is applied
                    // only once.
                    lastPoint.set(currentPoint.x, currentPoint.y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                zoomMode = ZoomMode.NONE;
                break;
        }

        // Applied for every event, which also shows the changes made by ScalingListener during
        // this event.
        setImageMatrix(myMatrix);
        // the event is not consumed, so the view still handles it itself
        return false;
    }

    // ImageView Status Update ---------------------------------------

    @Override
    public void setImageBitmap (Bitmap bitmap){
        super.setImageBitmap(bitmap);
        // The new identity matrix is fitted right away with the current view size, and again on
        // the next measure pass.
        constructionDetails(myContext);
        putToScreen();
    }

    //-------------- Getter Setter ----------------------
    // if true - the image is allowed to overdrag the view, up to half of the view's size
    // else the image stays within the viewed window
    void setAllowOverDrag(boolean allowOverDrag) {
        // Read by getFittedTranslation at the next clamp; it does not move the image by itself.
        this.mAllowOverDrag = allowOverDrag;
    }

    // --------- Hybrid ------------
    void setPresentScale(float scale) {
        // Fits first when unzoomed so the scale starts from the centered, fitted matrix; the matrix
        // is scaled about the view center by the ratio of the new scale to the current one.
        if (presentScale == 1f)
            putToScreen();

        Log.d(TAG, "setPresentScale: "+ mViewedWidth +" "+mViewedHeight);
        float factor = scale / presentScale;
        presentScale= scale;

        myMatrix.postScale(factor, factor, mViewedWidth /2, mViewedHeight /2);
        fittedTranslation();
        setImageMatrix(myMatrix);
    }

    // These are normalized to between 0 and 1 float
    float getPresentOffsetX() {

        myMatrix.getValues(matrixValue);
        // Example: originalWidth 1080, presentScale 2 and view 1080 give content 2160 and
        // imageStart 540; centered, MTRANS_X is -540, so transX is 0 and offset 0.5, while
        // MTRANS_X 0 gives 1-(540/2160+0.5) = 0.25 and -1080 gives 0.75.
        float imageStart = (originalWidth * presentScale - mViewedWidth) / 2;
        float transX = imageStart + ( matrixValue[Matrix.MTRANS_X] );
        float offset = 1 - (float) ((transX)/(originalWidth * presentScale) +0.5);
        Log.d(TAG, "getPresentOffsetX = " + matrixValue[Matrix.MTRANS_X] +" " +offset +" "
                + mViewedWidth + " " + originalWidth * presentScale);

        // Return values between 0,1
        float bounded = Float.min(1, Float.max(offset, 0));

        return bounded;
    }

    float getPresentOffsetY() {
        // Same formula as getPresentOffsetX, applied to the vertical axis.
        float imageStart = (originalHeight * presentScale - mViewedHeight) / 2;
        myMatrix.getValues(matrixValue);
        float transY = imageStart + (matrixValue[Matrix.MTRANS_Y]) ;
        float offset = 1 - ((transY )/(originalHeight * presentScale) +0.5f);
        Log.d(TAG, "getPresentOffsetY = " + matrixValue[Matrix.MTRANS_Y] +" " + offset +" "
                + mViewedHeight + " " + originalHeight * presentScale );

        // Return values between 0,1
        return Float.min(1, Float.max(offset, 0));
    }

    /**
     * Moves the translation so that the offset getters return x and y, e.g. x 0.5 centers the
     * content horizontally; it neither clamps nor calls setImageMatrix.
     */
    void setPresentOffset(float x, float y) {
        // Input given between 0,1
        if (x < 0 || x > 1 || y < 0 || y > 1)
            return;

        myMatrix.getValues(matrixValue);
        float transX = mViewedWidth / 2 - x * originalWidth * presentScale - matrixValue[Matrix.MTRANS_X];
        float transY = mViewedHeight / 2 - y * originalHeight * presentScale - matrixValue[Matrix.MTRANS_Y];

        myMatrix.postTranslate(transX, transY);
    }

    // GestureDetector.OnGestureListener and OnDoubleTapListener callbacks, none of them handle the event
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }
}
