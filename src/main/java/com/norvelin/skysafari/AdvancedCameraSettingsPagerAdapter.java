/*
 * Supplies the six fixed pages of the advanced camera settings pager. The public constants are the
 * page positions that the Listener passes to setAdvancedCameraSettingsPage.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

public class AdvancedCameraSettingsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * These values are pager positions, so each must be unique and lower than the page count.
     */
    public static final int ADVANCED_CAMERA_SETTINGS_MENU_PAGE = 0;
    public static final int EXPOSURE_SETTINGS_PAGE = 1;
    public static final int EXPOSURE_UNITS_PAGE = 2;
    public static final int ISO_SETTINGS_PAGE = 3;
    public static final int FOCUS_OPTIONS_PAGE = 4;
    public static final int SNAPSHOT_MODE_PAGE = 5;
    /**
     * Must equal the number of page constants above; positions at or above it are never requested.
     */
    private static final int ADVANCED_CAMERA_SETTINGS_PAGE_COUNT = 6;
    private ExposureSettingsFragment cachedExposureSettingsFragment;
    private AdvancedCameraSettingsFragmentBase.Listener listener;

    AdvancedCameraSettingsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * A new fragment is built on every call. Any position not matched here, including 0, yields
     * the menu page.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == EXPOSURE_SETTINGS_PAGE) {
            return new ExposureSettingsFragment();
        } else if (position == EXPOSURE_UNITS_PAGE) {
            return new ExposureUnitSelectorFragment();
        } else if (position == ISO_SETTINGS_PAGE) {
            return new IsoSettingsFragment();
        } else if (position == FOCUS_OPTIONS_PAGE) {
            return new FocusOptionsFragment();
        } else if (position == SNAPSHOT_MODE_PAGE) {
            return new SnapShotModeOptionsFragment();
        } else { // default to ADVANCED_CAMERA_SETTINGS_MENU_PAGE
            return new AdvancedCameraSettingsMenu();
        }
    }

    @Override
    public int getCount() {
        return ADVANCED_CAMERA_SETTINGS_PAGE_COUNT;
    }
}
