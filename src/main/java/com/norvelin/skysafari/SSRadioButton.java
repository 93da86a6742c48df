/*
 * Declares a radio button type that adds no behavior of its own; each constructor passes its
 * arguments straight to the Material radio button it extends.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.radiobutton.MaterialRadioButton;

public class SSRadioButton extends MaterialRadioButton {
    public SSRadioButton(Context context) {
        super(context);
    }

    public SSRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
