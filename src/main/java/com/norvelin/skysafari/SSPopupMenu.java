/*
 * PopupMenu subclass that forwards the platform constructors; show and dismiss call through to
 * PopupMenu.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

public class SSPopupMenu extends PopupMenu {

    public SSPopupMenu(Context context, View anchor) {
        super(context, anchor);
    }

    public SSPopupMenu(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
    }

    /**
     * gravity aligns the menu against the anchor, and the last two arguments choose the popup's
     * style attribute and style resource.
     */
    public SSPopupMenu(Context context, View anchor, int gravity, int popupStyleAttr, int popupStyleRes) {
        super(context, anchor, gravity, popupStyleAttr, popupStyleRes);
    }

    @Override
    public void show() {
        super.show();
        if(SkySafariActivity.isNightVision()){
            SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
