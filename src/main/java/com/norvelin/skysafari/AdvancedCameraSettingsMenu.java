/*
 * Root menu page of the advanced camera settings pager. It keeps the automatic/manual imaging
 * choice as one boolean in the default shared preferences, and the static helpers read and write
 * that preference for any caller. Its buttons either toggle that mode or ask the parent Listener
 * to switch to the exposure, ISO, focus or snapshot page. updateUI redraws the buttons from the
 * stored preferences when the view is created and on every resume.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AdvancedCameraSettingsMenu extends AdvancedCameraSettingsFragmentBase implements View.OnClickListener {

    private SSButton autoBtn;
    private SSButton exposureBtn;
    private SSButton iSOBtn;
    private SSButton focusBtn;
    private SSButton snapShotModeBtn;

    /**
     * Both setters use apply, so the write is asynchronous, but later reads through the same
     * preferences object already see the new value.
     */
    public static void enableAutomaticImagingMode() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("KeyOriginUseManualImaging", false);
            editor.apply();
        }
    }

    public static void enableManualImagingMode() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("KeyOriginUseManualImaging", true);
            editor.apply();
        }
    }

    /**
     * A missing preference or missing preferences object reads as false, so the default mode is
     * automatic.
     */
    public static boolean isAutomaticImagingMode() {
        boolean manualImaging = false;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        if (settings != null) {
            manualImaging = settings.getBoolean("KeyOriginUseManualImaging", false);
        }

        return manualImaging == false;
    }

    /**
     * Always returns the opposite of isAutomaticImagingMode, since both read the same key with the
     * same default.
     */
    public static boolean isManualImagingMode() {
        boolean manualImaging = false;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        if (settings != null) {
            manualImaging = settings.getBoolean("KeyOriginUseManualImaging", false);
        }

        return manualImaging == true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.mainView = inflater.inflate(R.layout.advanced_camera_settings, container, false);

        setupBaseButtons();

        autoBtn = (SSButton) mainView.findViewById(R.id.imageCapture_cameraSettingsAutoBtn);
        exposureBtn = (SSButton) mainView.findViewById(R.id.imageCapture_cameraSettingsExposureBtn);
        iSOBtn = (SSButton) mainView.findViewById(R.id.imageCapture_cameraSettingsISOBtn);
        focusBtn = (SSButton) mainView.findViewById(R.id.imageCapture_cameraSettingsFocusBtn);
        snapShotModeBtn = (SSButton) mainView.findViewById(R.id.imageCapture_cameraSettingsSnapShotModeBtn);

        autoBtn.setOnClickListener(this);
        exposureBtn.setOnClickListener(this);
        iSOBtn.setOnClickListener(this);
        focusBtn.setOnClickListener(this);
        snapShotModeBtn.setOnClickListener(this);

        // Exposure and ISO can only be edited in manual mode; updateUI repeats this check on every
        // refresh.
        boolean isManualMode = AdvancedCameraSettingsMenu.isManualImagingMode();

        exposureBtn.setEnabled(isManualMode);
        iSOBtn.setEnabled(isManualMode);

        updateUI();

        return this.mainView;
    }

    @Override
    public void onClick(View v) {
        Listener listener = getListener();

        // The auto button flips the stored mode first and then redraws. The listener receives the
        // new mode, so switching from automatic to manual passes false.
        if (v == autoBtn) {
            boolean prevModeIsAutomatic = AdvancedCameraSettingsMenu.isAutomaticImagingMode();
            if (prevModeIsAutomatic) {
                AdvancedCameraSettingsMenu.enableManualImagingMode();
            } else {
                AdvancedCameraSettingsMenu.enableAutomaticImagingMode();
            }
            updateUI();
            if (listener != null) listener.automaticModeUpdated(!prevModeIsAutomatic);
        } else if (listener != null) {
            if (v == exposureBtn) {
                listener.setAdvancedCameraSettingsPage(AdvancedCameraSettingsPagerAdapter.EXPOSURE_SETTINGS_PAGE);
            } else if (v == iSOBtn) {
                listener.setAdvancedCameraSettingsPage(AdvancedCameraSettingsPagerAdapter.ISO_SETTINGS_PAGE);
            } else if (v == focusBtn) {
                listener.setAdvancedCameraSettingsPage(AdvancedCameraSettingsPagerAdapter.FOCUS_OPTIONS_PAGE);
            } else if (v == snapShotModeBtn) {
                listener.setAdvancedCameraSettingsPage(AdvancedCameraSettingsPagerAdapter.SNAPSHOT_MODE_PAGE);
            }
        }
    }

    /**
     * Refreshing on resume shows changes made on other pages, such as a new snapshot mode, when
     * this page comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    private void updateUI() {
        boolean isManualMode = AdvancedCameraSettingsMenu.isManualImagingMode();

        // In manual mode the icon is the "off" drawable and the label reads manual; in automatic
        // mode they show "on" and auto.
        int autoDrawableId = isManualMode ? R.drawable.auto_image_settings_off : R.drawable.auto_image_settings_on;
        autoBtn.setIcon(getActivity().getDrawable(autoDrawableId));

        int autoBtnTextId = isManualMode ? R.string.image_settings_manual_btn : R.string.image_settings_auto_btn;
        autoBtn.setText(getActivity().getString(autoBtnTextId));

        exposureBtn.setEnabled(isManualMode);
        iSOBtn.setEnabled(isManualMode);

        // The snapshot icon is filled when the snapshot-mode preference is on.
        boolean snapShotModeEnabled = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
        int snapShotDrawableId = snapShotModeEnabled ? R.drawable.camera_macro_circle_filled : R.drawable.camera_macro_circle;
        snapShotModeBtn.setIcon(getActivity().getDrawable(snapShotDrawableId));
    }
}
