/*
 * PopupWindow subclass that mirrors every platform constructor and overrides the three
 * showAsDropDown overloads only to call the superclass.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class SSPopupWindow extends PopupWindow {

    public SSPopupWindow(Context context) {
        super(context);
    }

    public SSPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SSPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The no-argument and size-only constructors leave the content view unset, so setContentView
     * must be called before showAsDropDown, which shows nothing without content.
     */
    public SSPopupWindow() {
        super();
    }

    public SSPopupWindow(View contentView) {
        super(contentView);
    }

    public SSPopupWindow(int width, int height) {
        super(width, height);
    }

    public SSPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public SSPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    /**
     * xoff and yoff are pixel offsets from the anchor's bottom-left corner.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * gravity sets which edge of the anchor the popup lines up with, before the offsets are
     * applied.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }
}
