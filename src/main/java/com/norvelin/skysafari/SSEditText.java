/*
 * Subclass of AppCompatEditText that only forwards the three standard view constructors.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class SSEditText extends AppCompatEditText {
    public SSEditText(Context context) {
        super(context);
    }

    public SSEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
