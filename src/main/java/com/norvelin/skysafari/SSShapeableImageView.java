/*
 * Image view that recolours each non-null drawable it is given to match the app's display mode,
 * then hands it to ShapeableImageView.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.google.android.material.imageview.ShapeableImageView;

public class SSShapeableImageView extends ShapeableImageView {

  public SSShapeableImageView(Context context) {
    super(context);
  }

  public SSShapeableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SSShapeableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * The filter is set on the drawable itself before it reaches the superclass. The final branch
   * clears any filter left from an earlier mode, and a null drawable skips straight to the
   * superclass.
   */
  public @Override void setImageDrawable(Drawable d)
  {
    if(d != null) {
      if (SkySafariActivity.isNightVision()) {
        // Night vision multiplies the image by the app tint colour; monochrome applies an opaque
        // black HUE blend instead.
        d.setColorFilter(AppActivity.getTintColor(), PorterDuff.Mode.MULTIPLY);
      } else if (SkySafariActivity.isMonochrome()) {
        BlendModeColorFilter filter = new BlendModeColorFilter(0xFF000000, BlendMode.HUE);
        d.setColorFilter(filter);
      } else {
        d.clearColorFilter();
      }
    }

    super.setImageDrawable(d);
  }
}
