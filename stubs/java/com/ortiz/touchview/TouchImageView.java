/*
 * Stand-in for the TouchImageView library (com.ortiz.touchview, not served here): an image view
 * that fits its image inside the view and, while zoom is enabled, lets two fingers pinch it between
 * 1x and the maximum zoom, about the point between the fingers. The zoom is applied through the
 * image matrix.
 */
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    private float zoom = 1f;
    private float maxZoom = 3f;
    private boolean zoomEnabled = true;
    /** The pinches so far, applied after fitting the image to the view. */
    private Matrix zoomMatrix;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        zoomMatrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                if (zoom == 1f) {
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                }
                applyZoom();
                return true;
            }
        });
        setScaleType(ScaleType.MATRIX);
        applyZoom();
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    /** Zooms about the view's centre, within 1x and the maximum zoom. */
    public void setZoom(float scale) {
        zoom = Math.max(1f, Math.min(maxZoom, scale));
        zoomMatrix.setScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        applyZoom();
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
        if (zoom > maxZoom) {
            setZoom(maxZoom);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        return true;
    }

    private void applyZoom() {
        Drawable drawable = getDrawable();
        // The super constructor may set a drawable before init has run; before layout the view has
        // no size to fit to.
        if (zoomMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }
}
