/*
 * Reacts to layout changes of a view by keeping a red overlay over the system keyboard in night
 * vision mode, but only while the app's own input method is not the default. Each callback reads
 * the default input method and, if the showRedKeyboardOverlay preference (default true) allows it,
 * lazily creates a KeyboardOverlay and passes it whether the bottom or right edge moved. When the
 * app's keyboard is active, the overlay is dismissed instead.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

public class KeyboardLayoutListener implements View.OnLayoutChangeListener {

    private static String TAG = "KeyboardLayoutListener";
    private KeyboardOverlay keyboardOverlay;


    /**
     * Only dismisses the popup; the overlay object is kept, so a later layout change can show it
     * again.
     */
    public void destroyKeyboardOverlay() {
        if (keyboardOverlay != null)
            keyboardOverlay.destroy();
    }


    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        boolean layoutChanged = false;
        // Only the bottom or right edge counts as a change, but the overlay is rechecked on every
        // callback either way.
        if (bottom != oldBottom || right != oldRight) {
            layoutChanged = true;
        }

        if (layoutChanged) {
            Log.d(TAG, "onLayoutChange " + bottom + " " + right + " " + oldBottom + " " + oldRight + " " + (oldBottom - bottom));
        }

        String inputMethod = Settings.Secure.getString(SkySafariActivity.currentInstance.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The input method id is compared after its last slash:
        // "pkg/com.norvelin.skysafari.KeyboardService" yields the part that is matched against
        // KeyboardService.NAME. An id without a slash is compared whole.
        boolean isCustomKeyboard = KeyboardService.NAME.equals(inputMethod.substring(inputMethod.lastIndexOf("/") + 1));

        if (SkySafariActivity.isNightVision() && !isCustomKeyboard) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
            // Create keyboard overlay if needed...if workaround turned on in Settings
            if (sharedPref.getBoolean("showRedKeyboardOverlay", true)) {
                if (keyboardOverlay == null) {
                    keyboardOverlay = new KeyboardOverlay(SkySafariActivity.currentInstance);
                }
                if (keyboardOverlay != null) {
                    keyboardOverlay.layoutChangedForActivity(layoutChanged);
                }
            }
        } else if (SkySafariActivity.isNightVision() && isCustomKeyboard) {
            // Remove keyboard overlay when in Red Mode it's no longer needed...
            if (keyboardOverlay != null) {
                keyboardOverlay.destroy();
            }
        }
    }
}
