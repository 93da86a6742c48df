/*
 * Declares a toggle button type that adds nothing to the AppCompat toggle button it extends; each
 * of its constructors only forwards its arguments to the superclass.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatToggleButton;

public class SSToggleButton extends AppCompatToggleButton {
    public SSToggleButton(Context context) {
        super(context);
    }

    public SSToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
