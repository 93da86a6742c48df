package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

//This class purpose is to override the code for night mode so that all the places where SSImageView are used we don't need to manually write `if` for night mode

public class SSImageView extends AppCompatImageView {
    public SSImageView(Context context) {
        super(context);
    }

    public SSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * In night vision the drawable is tinted by multiplying with the tint colour; otherwise any
     * filter is cleared. A drawable reused after a mode switch therefore carries no stale tint.
     * Null passes straight through.
     */
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        if (drawable != null) {
            if (SkySafariActivity.isNightVision()) {
                drawable.setColorFilter(AppActivity.getTintColor(), PorterDuff.Mode.MULTIPLY);
            }
            else {
                drawable.clearColorFilter();
            }
        }
        super.setImageDrawable(drawable);
    }
}
