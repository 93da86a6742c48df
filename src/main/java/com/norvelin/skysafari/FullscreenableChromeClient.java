package com.norvelin.skysafari;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/** Handle Full Screen request from javascript of web page */

public class FullscreenableChromeClient extends WebChromeClient {

    private Activity                mActivity           = null;

    private View                    mCustomView;

    private int                     mOriginalOrientation;

    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    static private final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private  FrameLayout            mFullscreenContainer;


    public FullscreenableChromeClient(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

        // Below this version nothing is stashed and only super is called.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                // Only one custom view at a time. A second request is ended at once through its
                // own callback.
                callback.onCustomViewHidden();
                return;
            }

            // 1. Stash the current state
            mOriginalOrientation = mActivity.getRequestedOrientation();

            // 2. Stash the custom view callback
            mCustomViewCallback = callback;

            // 3. Add the custom view to the view hierarchy
            FrameLayout content = (FrameLayout) mActivity.getWindow().getDecorView();
            mFullscreenContainer = new FullscreenHolder(mActivity);
            mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
            // The decor view is cast to FrameLayout, and the holder is added on top of it to cover
            // the whole window.
            content.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
            mCustomView = view;

            // 4. Change the state of the window
            setFullscreen(true);
        }

        super.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored. Both overloads take the same path.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }

        // 1. Leave fullscreen
        setFullscreen(false);

        // 2. Then remove the custom view and its container
        FrameLayout parent = (FrameLayout)mActivity.getWindow().getDecorView();
        // Fullscreen is cleared before the removal, and the callback runs only after the fields
        // are reset. A re-entrant show therefore finds no view still active.
        parent.removeView(mFullscreenContainer);
        mCustomView  = null;
        mFullscreenContainer = null;

        // 3. Notify that the custom view has been hidden
        mCustomViewCallback.onCustomViewHidden();

        // 4. Restore the state to its original
        mActivity.setRequestedOrientation(mOriginalOrientation);
    }

    /**
     * FullscreenHolder to hold custom view of web page
     */
    static private class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consumes every touch so the page underneath the full-screen view receives none.
            return true;
        }
    }


    private void setFullscreen(boolean enabled) {
        Window win = mActivity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (enabled) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (mCustomView != null) {
                // This runs while mCustomView is still set, because onHideCustomView clears it
                // only after calling here.
                mCustomView.setSystemUiVisibility(0);
            }
        }
        win.setAttributes(winParams);
    }
}
