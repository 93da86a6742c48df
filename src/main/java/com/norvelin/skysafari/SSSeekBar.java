/*
 * Declares a seek bar type with no added behavior; every constructor forwards its arguments
 * unchanged to the AppCompat seek bar it extends.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SSSeekBar extends AppCompatSeekBar {
    public SSSeekBar(Context context) {
        super(context);
    }

    public SSSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
