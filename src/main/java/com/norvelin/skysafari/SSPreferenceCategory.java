/*
 * Subclass of the framework PreferenceCategory that forwards its three constructors and creates
 * the category header view unchanged through the superclass.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SSPreferenceCategory extends PreferenceCategory {
    public SSPreferenceCategory(Context context) {
        super(context);
    }

    public SSPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Delegates fully to PreferenceCategory, so the header looks the same as the framework's.
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }
}
