/*
 * Subclass of the framework android.preference Preference that forwards the three constructors and
 * builds its row view exactly as Preference does.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SSPreference extends Preference {
    public SSPreference(Context context) {
        super(context);
    }

    public SSPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the superclass's row view unchanged.
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }
}
