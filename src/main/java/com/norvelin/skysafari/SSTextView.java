/*
 * Declares a text view type with no behavior of its own; its four constructors, including the one
 * taking a default style resource, forward their arguments unchanged to the Material text view
 * superclass.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textview.MaterialTextView;

public class SSTextView extends MaterialTextView {
    public SSTextView(Context context) {
        super(context);
    }

    public SSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SSTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
