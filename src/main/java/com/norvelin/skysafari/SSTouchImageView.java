/*
 * Image view based on TouchImageView that recolours every drawable it is given to match the app's
 * display mode before showing it.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ortiz.touchview.TouchImageView;

public class SSTouchImageView extends TouchImageView {

	public SSTouchImageView(Context context) {
		super(context);
	}

	public SSTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SSTouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Night vision is checked first, so it wins when both modes are on; clearing the filter
	 * otherwise keeps a filter left from an earlier mode from remaining on a reused drawable.
	 */
	public void setImageDrawable(Drawable d) {
		if (d == null) {
			// nothing to recolour
		} else if (SkySafariActivity.isNightVision()) {
			d.setColorFilter(AppActivity.getTintColor(), PorterDuff.Mode.MULTIPLY);
		} else if (SkySafariActivity.isMonochrome()) {
			d.setColorFilter(new BlendModeColorFilter(Color.BLACK, BlendMode.HUE));
		} else d.clearColorFilter();
		super.setImageDrawable(d);
	}

}
