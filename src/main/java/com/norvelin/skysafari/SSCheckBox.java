/*
 * Subclass of MaterialCheckBox whose three constructors pass straight to the superclass, so it
 * behaves exactly like a MaterialCheckBox.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.checkbox.MaterialCheckBox;

public class SSCheckBox extends MaterialCheckBox {

    public SSCheckBox(@NonNull Context context) {
        super(context);
    }

    public SSCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SSCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
