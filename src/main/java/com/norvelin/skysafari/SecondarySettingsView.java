/*
 * Provides a settings row made of a left icon, a label, a detail text and a right icon, inflated
 * from a layout that a styleable attribute can replace. Callers such as the scope status screen
 * update the row through setDetailText. Each setter ignores null input and missing child views, so
 * the row keeps its current content.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SecondarySettingsView extends LinearLayout {

    private static final String TAG = "SecondarySettingsView";

    /**
     * This style is the fallback used when neither the attribute set nor the theme's default style
     * attribute supplies a value.
     */
    private static final int DEF_STYLE_RES = R.style.SecondarySettings;
    /**
     * These child views are null if the inflated layout lacks the matching ids, which is why every
     * setter checks for null.
     */
    public final ImageView iconIv;
    public final TextView tv;
    public final TextView detailTv;
    public final SSImageView rightIconIv;

    public SecondarySettingsView(Context context) {
        this(context, null);
    }

    public SecondarySettingsView(Context context, AttributeSet attributeSet) {
        // The two shorter constructors chain here, passing secondarySettingsStyle as the default
        // style attribute.
        this(context, attributeSet, R.attr.secondarySettingsStyle);
    }

    public SecondarySettingsView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        Theme theme = context.getTheme();

        TypedArray a = theme.obtainStyledAttributes(attributeSet, R.styleable.SecondarySettingsView, defStyle, DEF_STYLE_RES);

        // Index 3 of the styled attributes chooses the layout, falling back to
        // secondary_settings_view. Because it is inflated with attachToRoot set to true, the
        // findViewById calls below search this row's own children.
        int docLayout = a.getResourceId(3, R.layout.secondary_settings_view);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(docLayout, this, true);

        iconIv = findViewById(R.id.secondarysettings_lefticon);
        tv = findViewById(R.id.secondarysettings_tv);
        detailTv = findViewById(R.id.secondarysettings_detailTv);
        rightIconIv = findViewById(R.id.secondarysettings_righticon);

        // Attribute values go through the null-guarded setters, so an attribute left out keeps the
        // layout's default. Any exception is only logged, which lets construction finish and the
        // recycle below still run.
        try {
            setText(a.getString(1));
            setIcon(a.getDrawable(0));
            setDetailText(a.getString(2));
            setRightIcon(a.getDrawable(4));
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }

        a.recycle();
    }

    void setText(String text) {
        if (tv != null && text != null) {
            tv.setText(text);
        }
    }

    void setDetailText(String text) {
        if (detailTv != null && text != null) {
            detailTv.setText(text);
        }
    }

    void setIcon(Drawable d) {
        if (iconIv != null && d != null) {
            iconIv.setImageDrawable(d);
        }
    }

    void setRightIcon(Drawable d) {
        if (rightIconIv != null && d != null) {
            rightIconIv.setImageDrawable(d);
        }
    }
}
