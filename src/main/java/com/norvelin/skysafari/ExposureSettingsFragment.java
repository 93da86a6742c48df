/*
 * Lets the user set a manual camera exposure as an integer count plus a unit, and stores both in
 * default shared preferences under separate keys for snapshot mode and normal mode. The static
 * helpers read and write those preferences, turn a value and unit into seconds, format seconds for
 * display, and take the exposure limits from cached camera info. The fragment shows the value in
 * an edit field with minus and plus buttons. Every edit is clamped to the camera limits, saved,
 * and then passed to the listener. Tapping the unit label asks the listener to open the unit
 * selector.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvelin.skysafari.scope.OriginApi;

public class ExposureSettingsFragment extends AdvancedCameraSettingsFragmentBase
        implements View.OnClickListener, TextWatcher
{
    public static void setManualExposureTimeValue(int exposureTime) {
        // Which preference key is used depends on the snapshot-mode setting at the moment of the
        // call, so a value saved in one mode is never seen in the other.
        final String userDefaultsKey = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs() ?
                KEY_MANUAL_EXPOSURE_VALUE_SNAPSHOT : KEY_MANUAL_EXPOSURE_VALUE;

        final SharedPreferences userDefaults = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);

        SharedPreferences.Editor editor = userDefaults.edit();
        editor.putInt(userDefaultsKey, exposureTime);
        editor.apply();
    }
    static public int manualExposureTimeValue() {
        final boolean useSnapshotMode = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
        final String userDefaultsKey = useSnapshotMode ?
                KEY_MANUAL_EXPOSURE_VALUE_SNAPSHOT : KEY_MANUAL_EXPOSURE_VALUE;
        final SharedPreferences userDefaults = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        // The defaults match the unit defaults below: 100 ms in snapshot mode and 10 s otherwise.
        return userDefaults.getInt(userDefaultsKey, useSnapshotMode ? 100 : 10);
        }
    public static void setManualExposureTimeUnit(int exposureTimeUnit) {
        final String userDefaultsKey = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs() ?
                KEY_MANUAL_EXPOSURE_UNITS_SNAPSHOT : KEY_MANUAL_EXPOSURE_UNITS;
        final SharedPreferences userDefaults = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        SharedPreferences.Editor editor = userDefaults.edit();
        editor.putInt(userDefaultsKey, exposureTimeUnit);
        editor.apply();
    }
    // units: 0 = microseconds, 1 = milliseconds, 2 = seconds, 3 = minutes
    static public int manualExposureTimeUnits() {
        final boolean useSnapshotMode = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
        final String userDefaultsKey = useSnapshotMode ?
                KEY_MANUAL_EXPOSURE_UNITS_SNAPSHOT : KEY_MANUAL_EXPOSURE_UNITS;
        final SharedPreferences userDefaults = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        final int defaultExposureUnits = useSnapshotMode ? 1 :
                2;
        final int exposureUnits = userDefaults.getInt(userDefaultsKey, defaultExposureUnits);
        // A stored 0, 1 or 3 is returned as is; 2, or any out-of-range number, falls through to
        // seconds.
        switch (exposureUnits)
        {
            case 0:
            case 3:
            case 1:
                return exposureUnits;
        }
        return 2;
    }

    static public String manualExposureTimeString() {
        double time = manualExposureTimeInSecondsFromUserDefaults();
        return exposureTimeStringForTimeInSeconds(time);
    }
    static public String exposureTimeStringForTimeInSeconds(double time) {
        double value = time;
        String valueSuffix = SkySafariActivity.currentInstance.getString(R.string.origin_exposure_short_seconds_s);
        // The scale is picked by magnitude. For example, 0.0005 s gives "500.0" with the
        // microsecond suffix, 0.05 s gives "50.0" with the millisecond suffix, and 0.5 s stays
        // "0.5" with the seconds suffix.
        if (time < 0.0009) {
            value = time * 1000000.0;
            valueSuffix = SkySafariActivity.currentInstance.getString(R.string.origin_exposure_short_microseconds_us);
        } else if (time < 0.09) {
            value = time * 1000.0;
            valueSuffix = SkySafariActivity.currentInstance.getString(R.string.origin_exposure_short_milliseconds_ms);
        }
        return String.format("%.1f%s",
                value, valueSuffix);
    }
    static public double manualExposureTimeInSecondsFromUserDefaults() {

        // Only the normal-mode value key is checked here; in snapshot mode the stored snapshot
        // values, or their defaults, are always used.
        if (hasSavedUserDefaults() || SnapShotModeOptionsFragment.snapShotModeFromUserPrefs()) {
            double multiplyer = manualExposureTimeInSecondsForUnits(manualExposureTimeUnits(), manualExposureTimeValue());
            return multiplyer;
        } else {
            // These fallbacks equal the stored-value defaults above, in seconds: 100 ms is 0.1 s
            // and 10 s is 10.0.
            return SnapShotModeOptionsFragment.snapShotModeFromUserPrefs() ? 0.1 : 10.0;
        }
    }
    static public boolean hasSavedUserDefaults() {
        int value =  PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance)
                .getInt(KEY_MANUAL_EXPOSURE_VALUE, -1);
        return value != -1;
    }
    static public double minimumExposureTime () {
        final OriginApi.CameraGetCameraInfoResponsePayload cameraParams =
                new OriginApi.CameraGetCameraInfoResponsePayload();
        cameraParams.initializeFromCache();
        // If the cached camera info has no minimum, 1 second is used. Outside snapshot mode the
        // minimum is also raised to at least 1 second.
        double rawMinExposure = cameraParams.isMinExposureSet() ?
                cameraParams.getMinExposure() : 1.0;
        return SnapShotModeOptionsFragment.snapShotModeFromUserPrefs() ? rawMinExposure :
                (rawMinExposure < 1.0 ? 1.0 : rawMinExposure);
    }
    static public double maximumExposureTime () {
        final OriginApi.CameraGetCameraInfoResponsePayload cameraParams =
                new OriginApi.CameraGetCameraInfoResponsePayload();
        cameraParams.initializeFromCache();
        // If no maximum is cached, 30 seconds is used. Outside snapshot mode the maximum is also
        // capped at 30 seconds.
        double rawMaxExposure = cameraParams.isMaxExposureSet() ?
                cameraParams.getMaxExposure() : 30.0;
        return SnapShotModeOptionsFragment.snapShotModeFromUserPrefs() ? rawMaxExposure :
                (rawMaxExposure > 30.0 ? 30.0 : rawMaxExposure);
    }


    /**
     * Converts a count in the given unit to seconds; for example, units 1 and value 250 give 0.25
     * s. An unknown unit keeps a multiplier of 1.0, so the value is read as seconds.
     */
    public static double manualExposureTimeInSecondsForUnits(int units, int value) {
        double multiplyer = 1.0;
        switch (units)
        {
            case 0:
                multiplyer = 0.000001;
                break;
            case 1:
                multiplyer = 0.001;
                break;
            case 2:
                multiplyer = 1.0;
                break;
            case 3:
                multiplyer = 60.0;
                break;
        }
        return value * multiplyer;
    }
    private SSEditText exposureEdit;
    private SSTextView unitText;
    private SSButton minusBtn;
    private SSButton plusBtn;
    /**
     * Unit code for the value shown, using the same 0–3 codes as manualExposureTimeUnits; it sets
     * the bounds used when clamping.
     */
    private int exposureUnit = 0;
    /**
     * Last accepted (clamped) value in the current unit, kept in step with the saved preference.
     */
    private int exposureValue;
    static public final  String KEY_MANUAL_EXPOSURE_VALUE = "Origin.ManualExposureTimeValue";
    static public final String KEY_MANUAL_EXPOSURE_VALUE_SNAPSHOT = "Origin.ManualExposureTimeValueSnapShot";
    static public final String KEY_MANUAL_EXPOSURE_UNITS = "Origin.ManualExposureTimeUnits";
    static public final String KEY_MANUAL_EXPOSURE_UNITS_SNAPSHOT = "Origin.ManualExposureTimeUnitsSnapShot";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.exposure_settings, container, false);

        exposureEdit = mainView.findViewById(R.id.exposureEdit);
        unitText = mainView.findViewById(R.id.unitText);
        minusBtn = mainView.findViewById(R.id.minusBtn);
        plusBtn = mainView.findViewById(R.id.plusBtn);

        unitText.setOnClickListener(this);
        minusBtn.setOnClickListener(this);
        plusBtn.setOnClickListener(this);

        setupBaseButtons();
        updateUI();


        return mainView;
    }

    @Override
    public void onClick(View view) {
        // Each button step is clamped and saved, and the listener always gets the resulting value,
        // even when clamping left it unchanged.
        if(view == minusBtn) {
            setExposureValueAndUI(exposureValue - 1, true);
            if (getListener() != null)
                getListener().exposureValueUpdated(exposureValue);
        }else if(view == plusBtn) {
            setExposureValueAndUI(exposureValue + 1, true);
            if (getListener() != null)
                getListener().exposureValueUpdated(exposureValue);
        }else if(view == unitText) {
            if(getListener() != null)
                getListener().displayExposureUnitSelector();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // The watcher is removed first so that text set while the edit is finalized does not come
        // back through afterTextChanged. Passing true means no alert is shown, and an unparsable
        // field is reset.
        exposureEdit.removeTextChangedListener(this);
        textFieldDidEndEditing(exposureEdit, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is refreshed before the watcher is attached, so the programmatic setText calls
        // do not count as user edits.
        updateUI();
        exposureEdit.addTextChangedListener(this);
    }
    void updateUI() {
        // The value is assigned directly, without clamping, so that setExposureUnitAndUI clamps it
        // against the new unit's bounds.
        exposureValue = manualExposureTimeValue();
        setExposureUnitAndUI(manualExposureTimeUnits());
    }

    public int minValueForCurrentUnits() {
        // If either limit is not positive, the smallest allowed count is 1.
        if (maximumExposureTime() <= 0.0 || minimumExposureTime() <= 0.0) {
            return 1;
        }
        double microseconds = minimumExposureTime() / 0.000001;
        double milliseconds = minimumExposureTime() / 0.001;
        // For example, a 0.0005 s minimum gives 500 in microseconds and floor(0.5) = 0 in
        // milliseconds, which is raised to 1. Seconds and minutes always allow 1.
        double minVal = exposureUnit == 0 ? microseconds :
                (exposureUnit == 1 ? milliseconds : 1.0);
        return Math.max((int)Math.floor(minVal), 1);
    }
    public int maxValueForCurrentUnits() {
        // If no positive maximum is available, the ceiling is 9999.
        if (!(maximumExposureTime() > 0.0)) {
            return 9999;
        }
        int seconds = (int)Math.floor(maximumExposureTime());
        int minutes = (int)Math.floor(maximumExposureTime()/60.0);
        // For example, a 30 s maximum gives 30 for seconds but floor(0.5) = 0 for minutes, which is
        // raised to 1, the smallest count a unit allows. Seconds are capped at 900 and minutes at
        // 60, and the sub-second units always allow up to 9999.
        int value = exposureUnit == 2 ? Math.min(seconds, 900) :
                (exposureUnit == 3 ? Math.min(minutes, 60) : 9999);
        return Math.max(value, 1);
    }

    int clampValueForCurrentUnits(int desiredExposureValue, boolean showTooLongMessage) {
        return clampValueForUnits(desiredExposureValue, exposureUnit, showTooLongMessage);
    }

    /**
     * The time is computed from desiredExposureUnits, but the replacement bounds come from the
     * exposureUnit field. A value above the maximum becomes the unit's ceiling, and one below the
     * minimum becomes the unit's floor; the lower check runs last, so it wins when both apply.
     */
    int clampValueForUnits(int desiredExposureValue, int desiredExposureUnits, boolean showTooLongMessage) {
        double manualTime = manualExposureTimeInSecondsForUnits(
                desiredExposureUnits, desiredExposureValue);
        // With no attached activity the alert is suppressed, since getString and the dialog need a
        // live fragment.
        if (getActivity() == null) {
            showTooLongMessage = false;
        }
        if (manualTime > maximumExposureTime()) {
            desiredExposureValue = maxValueForCurrentUnits();
        }
        if (manualTime < minimumExposureTime()) {
            // The alert explains that exposures shorter than the formatted minimum need snapshot
            // mode. It is only shown outside snapshot mode, because in snapshot mode the minimum
            // is not raised to 1 second.
            if (showTooLongMessage && !SnapShotModeOptionsFragment.snapShotModeFromUserPrefs()) {
                String exposureTimeString = ExposureSettingsFragment.exposureTimeStringForTimeInSeconds(minimumExposureTime());
                String alertMessage = String.format(getString(R.string.origin_exposure_use_snapshot_mode_for_exposures_under_s),
                        exposureTimeString);
                Utility.showAlert(SkySafariActivity.currentInstance, alertMessage, null);
            }
            desiredExposureValue = minValueForCurrentUnits();
        }
        return desiredExposureValue;
    }

    // return true if value has been clamped
    boolean setExposureValue(int desiredExposureValue, boolean showTooLongMessage) {
        int clamped = clampValueForCurrentUnits(desiredExposureValue, showTooLongMessage);
        exposureValue = clamped;
        // The clamped value, not the requested one, is what gets saved, under the key for the
        // current mode.
        setManualExposureTimeValue(clamped);
        return desiredExposureValue != clamped;
    }

    // return true if value has been clamped
    boolean setExposureValueAndUI(int exposureValue, boolean showAlert) {
        boolean wasClamped = setExposureValue(exposureValue, showAlert);
        if (exposureEdit != null) {
            // The field shows the clamped value. afterTextChanged then finds it equal to
            // exposureValue and does nothing further.
            exposureEdit.setText(String.valueOf(this.exposureValue));
        }
        return wasClamped;
    }

    /**
     * Changing the unit re-clamps the existing count against the new unit's bounds, saves it, and
     * notifies the listener. The count itself is not converted to the new unit.
     */
    void setExposureUnitAndUI(int exposureUnitValue) {
        exposureUnit = exposureUnitValue;
        if (unitText != null) {
            switch (exposureUnit)
            {
                case 0:
                    unitText.setText(R.string.origin_exposure_microsec_long);
                    break;
                case 1:
                    unitText.setText(R.string.origin_exposure_millisec_long);
                    break;
                case 2:
                    unitText.setText(R.string.origin_exposure_sec_long);
                    break;
                case 3:
                    unitText.setText(R.string.origin_exposure_min_long);
                    break;
            }
        }
        setExposureValueAndUI(exposureValue, false);
        if (getListener() != null)
            getListener().exposureValueUpdated(exposureValue);
    }
    void textFieldDidEndEditing(SSEditText textField, boolean restoreLastValueIfEmpty) {
        // When restoreLastValueIfEmpty is false (live typing), a too-short value triggers the
        // snapshot-mode alert. When it is true, no alert is shown.
        if ((exposureEdit == textField) && (exposureEdit.getText()!=null)) {
            try {
                int value = Integer.parseInt(exposureEdit.getText().toString());
                boolean wasClamped = setExposureValue(value, !restoreLastValueIfEmpty);
                if (getListener() != null)
                    getListener().exposureValueUpdated(exposureValue);
                // The text is rewritten when clamping lowered the value, or on the finalizing
                // path, so a valid or still-growing entry keeps the user's cursor and text.
                if (wasClamped && (restoreLastValueIfEmpty || value > exposureValue))
                    exposureEdit.setText(String.valueOf(exposureValue));
            } catch (Exception e) {
                // Unparsable text (such as an empty field) is only replaced on the finalizing
                // path; during live typing the field is left as the user left it.
                if (restoreLastValueIfEmpty) {
                    setExposureValue(minValueForCurrentUnits(), false);
                    exposureEdit.setText(String.valueOf(exposureValue));
                }
            }
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    @Override
    public void afterTextChanged(Editable s) {
        // Only changes to the exposure field's own buffer are handled.
        if(s != exposureEdit.getText()) return;

        try{
            int value = Integer.parseInt(s.toString());
            // Text equal to the current value is skipped, so the value written back by
            // setExposureValueAndUI does not loop. Non-numeric text goes to the finalizer with
            // restore off, which leaves it alone.
            if(value != exposureValue) textFieldDidEndEditing(exposureEdit, false);
        }catch(NumberFormatException e) {
            textFieldDidEndEditing(exposureEdit, false);
        }catch(Exception e) {

        }
    }
}
