/*
 * Base class for the pages of the advanced camera settings pager. Its subclasses inflate mainView
 * and then call setupBaseButtons to connect the shared back button. All navigation and value
 * changes are reported to the parent fragment through the Listener interface.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.view.View;

public class AdvancedCameraSettingsFragmentBase extends Fragment {
    View mainView;

    View bottomBarBackTo;

    /**
     * The parent fragment of each page must implement this interface to receive page changes and
     * camera value updates.
     */
    public interface Listener {
        void setAdvancedCameraSettingsPage(int page);
        void displayExposureUnitSelector();
        void exposureUnitUpdated(int newValue);
        void backFromExposureUnitSelector();
        void backFromExposureSettings(int currentSettingsBtn);
        void exposureValueUpdated(int newValue);
        void isoValueUpdated(int newValue);
        void focusValueUpdated(int newValue);
        void runAutofocusButtonTapped();
        void snapShotModeChanged(boolean macroEnabled);
        void automaticModeUpdated(boolean enableAutomaticMode);
    }

    /**
     * Returns null whenever the parent does not implement Listener, so every caller must check the
     * result before using it.
     */
    Listener getListener() {
        return getParentFragment() instanceof Listener ? (Listener) getParentFragment() : null;
    }

    /**
     * Must be called after mainView is inflated; before that it does nothing. The back button is
     * optional in a layout, and tapping it returns the pager to the menu page.
     */
    public void setupBaseButtons() {
        if (mainView == null) return;

        bottomBarBackTo = mainView.findViewById(R.id.bottom_bar_back_to);

        if (bottomBarBackTo != null) {
            bottomBarBackTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().setAdvancedCameraSettingsPage(AdvancedCameraSettingsPagerAdapter.ADVANCED_CAMERA_SETTINGS_MENU_PAGE);
                    }
                }
            });
        }
    }
}
