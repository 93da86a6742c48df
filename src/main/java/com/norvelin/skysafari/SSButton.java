/*
 * Subclass of MaterialButton whose three constructors pass straight to the superclass, so it adds
 * no behaviour of its own.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

public class SSButton extends MaterialButton {
    public SSButton(@NonNull Context context) {
        super(context);
    }

    public SSButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SSButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
