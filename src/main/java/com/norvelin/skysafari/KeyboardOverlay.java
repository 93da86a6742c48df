/*
 * Covers the on-screen keyboard area with a popup that ignores touches and is tinted with the
 * night-vision overlay color. layoutChangedForActivity estimates the keyboard height from the
 * visible display frame and the window insets. A positive height shows or resizes the popup at the
 * bottom of the root view and cancels any pending dismiss; otherwise, a showing popup gets a
 * dismiss scheduled for 250 ms later. The popup is also dismissed whenever the root view lacks
 * window focus.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

public class KeyboardOverlay {

    private static String TAG = "KeyboardOverlay";

    private View overlay;
    private PopupWindow mPopupWindow;
    private View mRootLayout;

    private boolean pendingHide;

    /**
     * Clears pendingHide, dismisses the popup, then restores the navigation button styling through
     * the activity.
     */
    private Runnable hidePopupRunnable = new Runnable() {
        @Override
        public void run() {

            pendingHide = false;
            mPopupWindow.dismiss();
            SkySafariActivity.currentInstance.adjustNavButtonsForTheme();
        }
    };

    private Runnable checkPopupWindowRunnable = new Runnable() {
        @Override
        public void run() {
            checkPopupWindow();
        }
    };


    public KeyboardOverlay(SkySafariActivity sky) {

        overlay = new View(sky);

        overlay.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        overlay.setBackgroundColor(sky.getResources().getColor(R.color.nightvision_keyboard_overlay));

        // The height starts at 0 and is set before each show. The popup is neither focusable nor
        // touchable, so touches reach the keyboard beneath it.
        mPopupWindow = new PopupWindow(overlay,
                ViewGroup.LayoutParams.MATCH_PARENT, 0, false);
        mPopupWindow.setTouchable(false);
        mPopupWindow.setTouchModal(false);

        // Both visibility checks and delayed callbacks go through this root view, so it must stay
        // attached while the overlay is in use.
        mRootLayout = sky.mainContentView.getRootView();

        pendingHide = false;
    }

    public void destroy() {
        mPopupWindow.dismiss();
    }


    private int getScreenHeight() {

        WindowManager windowManager = (WindowManager) mRootLayout.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }


    /**
     * Estimated keyboard height: screen height minus visible frame height, minus insets. Example:
     * screen 2000, frame top 80 and bottom 1200 (1120 visible), top inset 80, no bottom inset
     * reported, nav bar 120. Result: 2000 - 1120 - 200 = 680.
     */
    private int getHeightDifference() {

        // Initialize bottom inset height.
        int bottomInset = 0;

        WindowInsetsCompat insetsCompat = SkySafariActivity.currentInstance.getWindowInsets();
        if (insetsCompat != null) {
            insetsCompat.isVisible(WindowInsetsCompat.Type.ime());
            bottomInset = insetsCompat.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars()).bottom;

            Insets windowInsets = insetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars() |
                    WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout());
            int inset = windowInsets.top;
            // The top inset is always subtracted. The navigation bar's bottom inset, measured
            // ignoring visibility, is added only when the combined insets report no bottom, so the
            // bar is not subtracted twice.
            if (windowInsets.bottom == 0) {
                inset += bottomInset;
            }
            bottomInset = inset;
        }

        Rect r = new Rect();
        mRootLayout.getWindowVisibleDisplayFrame(r);
        return getScreenHeight() - (r.bottom - r.top) - bottomInset;
    }


    /**
     * forceShow lets a changed height reach showPopupWindow even while the popup is already
     * showing. Focus is checked afterwards, so an unfocused window always ends with the popup
     * dismissed.
     */
    void layoutChangedForActivity(boolean forceShow) {
        checkPopupWindow(forceShow);
        Log.d(TAG, "layoutChangedForActivity: hasWindowFocus = " + mRootLayout.hasWindowFocus());
        if (!mRootLayout.hasWindowFocus()) {
            mPopupWindow.dismiss();
        }
    }


    private void showPopupWindow(int keyboardHeight) {
        if (mPopupWindow.isShowing()) {
            // An unchanged height needs no update; a different one resizes in place, keeping the
            // popup anchored at the bottom.
            if (mPopupWindow.getHeight() == keyboardHeight) {
                // we are already showing
                return;
            }
            mPopupWindow.update(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
        } else {
            // Queued callbacks are dropped before the first show, so a pending hide cannot close
            // the new popup.
            mRootLayout.removeCallbacks(hidePopupRunnable);
            mRootLayout.removeCallbacks(checkPopupWindowRunnable);

            mPopupWindow.setHeight(keyboardHeight);
            mPopupWindow.showAtLocation(mRootLayout, Gravity.BOTTOM, 0, 0);
        }
    }


    private void checkPopupWindow() {
        checkPopupWindow(false);
    }


    private void checkPopupWindow(boolean forceShow) {
        int keyboardHeight = getHeightDifference();
        // A zero or negative difference is read as no keyboard; a positive one is used directly as
        // the popup height.
        if (keyboardHeight > 0) {
            mRootLayout.removeCallbacks(hidePopupRunnable);
            pendingHide = false;
            if (!mPopupWindow.isShowing() || forceShow) {
                showPopupWindow(keyboardHeight);
            }
        } else if (mPopupWindow.isShowing()) {
            pendingHide = true;
            // A positive reading within the next 250 ms removes this callback, so a brief zero
            // height does not flicker the overlay.
            mRootLayout.postDelayed(hidePopupRunnable, 250);
        }
    }

}
