/*
 * Edits the imaging settings of one sky object: start time, duration, and camera sub-exposure and
 * ISO, all kept in skyObjectHashMap. The caller must set skyObjectHashMap, and imagingSchedule if
 * there is one, before the view is created. onCreateView sends every tab layout and time picker to
 * this fragment's listeners. onResume copies the stored values into the controls, and the listener
 * methods write user changes back into the map. updateUI enables controls from the selected tabs,
 * and onPause persists the schedule when one is set.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.google.android.material.tabs.TabLayout;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;

import java.util.Date;

public class ImageObjectSettingsFragment extends CustomTitleFragment implements View.OnClickListener, TabLayout.OnTabSelectedListener, TimePicker.OnTimeChangedListener {
    private static final String TAG = "ImageObjectSettingsFragment";

    /**
     * When non-null, onResume also loads the start time section and onPause persists this
     * schedule; isForSchedule tests only this field.
     */
    public ImagingSchedule imagingSchedule;
    /**
     * Dereferenced in onCreateView with no null check, so it must be set before the view is
     * created; every setting is read from and written to it.
     */
    public SkyObjectHashMap skyObjectHashMap;
    /**
     * Set by imageStartTimeUpdate; decides whether the start picker shows the stored start time or
     * the current clock time.
     */
    private boolean isVisibleTonight;

    // Image Start Time Section
    final private int kImageStartTimeSection = 0;
    final private int kImageStartTimeManualSwitchRow = 0;
    final private int kImageStartTimeRow = 1;
    final private int kImageRiseSetRow = 2;
    final private int kNumImageStartTimeRows = 3;

// Image Duration Section
    final private int kImageDurationSection = 1;
    final private int kImageDurationCustomSwitchRow = 0;
    final private int kImageDurationRow = 1;
    final private int kNumImageDurationRows = 2;

// Image Camera Settings Section
    final private int kCameraSettingsSection = 2;
    final private int kManualSwitchRow = 0;
    final private int kExposureRow = 1;
    final private int KISORow = 2;
    final private int kNumCameraRows = 3;

    final private int kNumSections = 3;

    /**
     * Tab positions shared by the three mode layouts (start time, duration, camera settings); any
     * position other than 1 is treated as automatic.
     */
    final private int kSegmentAutomaticSeg = 0;
    final private int kSegmentManualSeg = 1;

    /**
     * Tab positions in the sub-exposure layout, paired one-to-one with the second counts below by
     * subExposureForSubExposurePickerSegment.
     */
    final private int kSubExposure_10s_Segment = 0;
    final private int kSubExposure_15s_Segment = 1;
    final private int kSubExposure_30s_Segment = 2;

    /**
     * Seconds shown as the sub-exposure tab labels and stored as the manual sub-exposure value.
     */
    final private int ORIGIN_SUB_EXPOSURE_10_S = 10;
    final private int ORIGIN_SUB_EXPOSURE_15_S = 15;
    final private int ORIGIN_SUB_EXPOSURE_30_S = 30;

    private TabLayout imgCameraSettingsSubExposureTl;
    private TabLayout imgCameraSettingsISOTl;
    private TabLayout imgCameraSettingsTl;
    private TabLayout imgDurationTl;
    private TabLayout imgStartTimeTl;

    private TimePicker imageDurationPicker;
    private TimePicker imageStartTimePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // mainView is the inherited field that updateUI later searches for the disabler overlays.
         mainView = inflater.inflate(R.layout.fragment_image_object_settings,container,false);

        // The title is the object's name, catalog designation first, then common name.
        SkyObjectID skyObjectID = skyObjectHashMap.getSkyObjectID();
        String objectName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID, SkyObject.kObjectNameStyleCatalogThenCommon);
        installCustomTitle(objectName);

        imgCameraSettingsSubExposureTl = mainView.findViewById(R.id.imgCameraSettingsSubExposureTl);
        imgCameraSettingsISOTl = mainView.findViewById(R.id.imgCameraSettingsISOTl);

        imageDurationPicker = mainView.findViewById(R.id.imageDurationPicker);
        imageStartTimePicker = mainView.findViewById(R.id.imageStartTimePicker);

        imgCameraSettingsTl = mainView.findViewById(R.id.imgCameraSettingsTl);
        imgDurationTl = mainView.findViewById(R.id.imgDurationTl);
        imgStartTimeTl = mainView.findViewById(R.id.imgStartTimeTl);

        // 24-hour mode gives hours 0 to 23 with no AM/PM, so the duration picker can show a plain
        // hours:minutes length.
        imageDurationPicker.setIs24HourView(true);
        imageStartTimePicker.setIs24HourView(true);

        // All controls share this fragment as listener; onTabSelected and onTimeChanged tell them
        // apart by source view.
        imageDurationPicker.setOnTimeChangedListener(this);
        imageStartTimePicker.setOnTimeChangedListener(this);
        imgCameraSettingsTl.addOnTabSelectedListener(this);
        imgDurationTl.addOnTabSelectedListener(this);
        imgStartTimeTl.addOnTabSelectedListener(this);
        imgCameraSettingsSubExposureTl.addOnTabSelectedListener(this);
        imgCameraSettingsISOTl.addOnTabSelectedListener(this);

        // getTabAt is dereferenced directly, so the layout must define at least three tabs in each
        // of these tab layouts.
        imgCameraSettingsSubExposureTl.getTabAt(kSubExposure_10s_Segment).setText(String.valueOf(ORIGIN_SUB_EXPOSURE_10_S));
        imgCameraSettingsSubExposureTl.getTabAt(kSubExposure_15s_Segment).setText(String.valueOf(ORIGIN_SUB_EXPOSURE_15_S));
        imgCameraSettingsSubExposureTl.getTabAt(kSubExposure_30s_Segment).setText(String.valueOf(ORIGIN_SUB_EXPOSURE_30_S));

        // ISOValueEnum_AsInt returns 100, 200 and 2000 unchanged, so the ISO tabs are labelled
        // with those numbers.
        imgCameraSettingsISOTl.getTabAt(0)
                .setText(String.valueOf(ISOValueEnum_AsInt(100)));
        imgCameraSettingsISOTl.getTabAt(1)
                .setText(String.valueOf(ISOValueEnum_AsInt(200)));
        imgCameraSettingsISOTl.getTabAt(2)
                .setText(String.valueOf(ISOValueEnum_AsInt(2000)));
        return mainView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Outside Origin builds no stored values are loaded; the controls keep their layout
        // defaults, and only updateUI runs.
        if (SkySafariApp.CELESTRON_ORIGIN) {
            if (isForSchedule()) {
                // A select() that changes the selected tab runs onTabSelected, so these selections
                // also write the mode back into skyObjectHashMap. Reselecting the current tab goes
                // to onTabReselected, which does nothing.
                imageStartTimeUpdate();

                if (skyObjectHashMap.hasManualStartTime()) {
                    imgStartTimeTl.getTabAt(kSegmentManualSeg).select();
                } else {
                    imgStartTimeTl.getTabAt(kSegmentAutomaticSeg).select();
                }
            }

            // The stored duration in seconds is truncated to int and split for the picker. For
            // example, 5400 s gives hours 1 and minutes 90 - 60 = 30. Setting the picker fires
            // onTimeChanged, which stores the value only when manual duration is wanted.
            int imageDuration = (int) (skyObjectHashMap.getImageManualDuration());
            int hours = imageDuration / 3600;
            int minutes = (imageDuration / 60) - (hours * 60);

            imageDurationPicker.setHour(hours);
            imageDurationPicker.setMinute(minutes);

            if (skyObjectHashMap.getWantsManualDuration()) {
                imgDurationTl.getTabAt(kSegmentManualSeg).select();
            } else {
                imgDurationTl.getTabAt(kSegmentAutomaticSeg).select();
            }

            if (skyObjectHashMap.getWantsManualCameraSettings()) {
                imgCameraSettingsTl.getTabAt(kSegmentManualSeg).select();
            } else {
                imgCameraSettingsTl.getTabAt(kSegmentAutomaticSeg).select();
            }

            // Stored values are snapped to the nearest tab, so a stored 12 s selects the 10 s tab.
            double subExposure = skyObjectHashMap.getManualSubExposureSeconds();
            int isoSetting = skyObjectHashMap.getManualISO();

            imgCameraSettingsSubExposureTl.getTabAt(subExposurePickerSegmentForSubExposure(subExposure)).select();
            imgCameraSettingsISOTl.getTabAt(ISOSettings.isoPickerSegmentForISO(isoSetting)).select();
        }

        // Runs in every build, setting enabled states from whichever tabs are now selected.
        updateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (imagingSchedule != null) {
            imagingSchedule.persistForUserData(null);
        }
	}

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int tabPos = tab.getPosition();
        // Tab.parent identifies which of the five layouts the tab belongs to.
        if (tab.parent == imgCameraSettingsTl) {
            automaticCameraSettingsChanged(tabPos);
        } else if (tab.parent == imgDurationTl) {
            imageDurationCustomChanged(tabPos);
        } else if (tab.parent == imgStartTimeTl) {
            imageStartTimeAutomaticChanged(tabPos);
        } else if (tab.parent == imgCameraSettingsSubExposureTl) {
            subExposureChanged(tabPos);
        } else if (tab.parent == imgCameraSettingsISOTl) {
            isoChanged(tabPos);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (view == imageDurationPicker) {
            imageDurationChanged(hourOfDay,minute);
        }
       else if (view == imageStartTimePicker) {
            imageStartTimeChanged(hourOfDay,minute);
        }
    }

    void automaticCameraSettingsChanged(int segment) {
        // Takes effect at once in the map; updateUI then enables or disables the sub-exposure and
        // ISO controls.
        boolean isManual = (segment == kSegmentManualSeg);
        skyObjectHashMap.setWantsManualCameraSettings(isManual);
        updateUI();
    }

    void imageDurationCustomChanged(int segment) {
        boolean isManual = (segment == kSegmentManualSeg);
        skyObjectHashMap.setWantsManualDuration(isManual);
        updateUI();
    }

    void imageStartTimeAutomaticChanged(int segment) {
        // Switching to manual seeds the start with the minimum automatic start time only when no
        // manual time exists, so an earlier manual choice survives. Switching to automatic removes
        // it, and the picker is then refreshed from the result.
        if (segment == kSegmentManualSeg) {
            if (! skyObjectHashMap.hasManualStartTime()) {
                double minimumAutomaticStartTime = skyObjectHashMap.getImageMinimumAutomaticStartTime();
                skyObjectHashMap.setManualStartTime(minimumAutomaticStartTime);
            }
        } else {
            skyObjectHashMap.removeManualStartTime();
        }
        imageStartTimeUpdate();
        updateUI();
    }

    void imageDurationChanged(int hourOfDay, int minute) {
        // Picker edits are ignored while duration is automatic. For example, 2:15 stores 2*3600 +
        // 15*60 = 8100 seconds.
        if (skyObjectHashMap.getWantsManualDuration()) {
            double imageDuration = (hourOfDay*3600) + (minute*60);
            skyObjectHashMap.setImageManualDuration(imageDuration);
        }
    }

    void imageStartTimeChanged(int hourOfDay, int minute) {
        // Keeps the year, month, whole day (Math.floor drops the fraction) and seconds of the
        // minimum automatic start. It replaces the hour and minute with the picked ones in the
        // adjusted time zone and converts back to a Julian date. The setHour/setMinute calls in
        // imageStartTimeUpdate also arrive here.
        if (skyObjectHashMap.hasManualStartTime()) {
            double minStartTime = skyObjectHashMap.getImageMinimumAutomaticStartTime();
            DateTime oldStartTime = Utility.convertJDToDateTime(minStartTime);
            double timeZone = Utility.getAdjustedTimeZone();
            double jd = AstroLib.AADateTimeToJD(oldStartTime.year, oldStartTime.month, Math.floor(oldStartTime.day), (short) hourOfDay, (short) minute, oldStartTime.second, timeZone);
            skyObjectHashMap.setManualStartTime(jd);
        } else {
            skyObjectHashMap.removeManualStartTime();
        }
    }

    void imageStartTimeUpdate() {
        // startTime starts at positive infinity before the visibility calculation fills it;
        // endTime and peakTime are further outputs of the same call.
        MutableDouble startTime = new MutableDouble();
        startTime.value = Double.POSITIVE_INFINITY;
        MutableDouble endTime = new MutableDouble();
        MutableDouble peakTime = new MutableDouble();

        boolean hasManualStart = skyObjectHashMap.hasManualStartTime();

        // With no native chart (pointer 0) nothing changes, and isVisibleTonight keeps its
        // previous value.
        if (SkyChart.getCSkyChartPtr() != 0) {
            SkyObjectID skyObjectID = skyObjectHashMap.getSkyObjectID();
            // The visibility search spans the stored manual duration, in days as the Julian date
            // it starts from, the chart's current one.
            double julianDayNumber = SkyChart.getJulianDate();

            // minimum altitude of 10 degrees, in radians
            isVisibleTonight = SkyChart.calculateBestVisibilityForSkyObject(skyObjectID,
                    0.17453292519943295,
                    skyObjectHashMap.getImageManualDuration() / 86400.0,
                    julianDayNumber,
                    startTime, endTime, peakTime);

            // updateUI, which runs after this in both callers, sets the picker's enabled state
            // again from the start time tab alone.
            if (isVisibleTonight && hasManualStart) {
                imageStartTimePicker.setEnabled(true);
            } else {
                imageStartTimePicker.setEnabled(false);
            }

            Date date;

            // When visible, the picker shows the stored image start time rather than the startTime
            // just computed. Otherwise it shows the current time; Date.getHours and getMinutes
            // read the default time zone.
            if (isVisibleTonight) {
                date = Utility.convertJDToJavaDate(skyObjectHashMap.getImageStartTime());
            } else {
                date = new Date();
            }

            // Each set call can fire onTimeChanged, which rewrites the manual start time if one
            // exists.
            imageStartTimePicker.setHour(date.getHours());
            imageStartTimePicker.setMinute(date.getMinutes());
        }
    }

    void isoChanged(int segment) {
        // Written at once, even while camera settings are automatic.
        int value = ISOSettings.isoForISOPickerSegment(segment);
        skyObjectHashMap.setManualISO(value);
    }

    void subExposureChanged(int segment) {
        double value = subExposureForSubExposurePickerSegment(segment);
        skyObjectHashMap.setManualSubExposureSeconds(value);
    }

    boolean isForSchedule() {
        return imagingSchedule != null;
    }

    /**
     * Enabled states come from the selected tabs, not from the map. The disabler overlays are
     * shown in automatic mode and hidden in manual mode, and are skipped when the layout lacks
     * them.
     */
    void updateUI() {

        boolean isManualCameraSettings = (imgCameraSettingsTl.getSelectedTabPosition() == kSegmentManualSeg);

        imgCameraSettingsSubExposureTl.setEnabled(isManualCameraSettings);

        View subExposureDisabler = mainView.findViewById(R.id.imgCameraSettings_subExposureDisabler);

        if (subExposureDisabler != null) {
            subExposureDisabler.setVisibility(isManualCameraSettings ? View.GONE : View.VISIBLE);
        }

        imgCameraSettingsISOTl.setEnabled(isManualCameraSettings);

        View isoDisabler = mainView.findViewById(R.id.imgCameraSettings_isoDisabler);

        if (isoDisabler != null) {
            isoDisabler.setVisibility(isManualCameraSettings ? View.GONE : View.VISIBLE);
        }

        boolean isManualDuration = (imgDurationTl.getSelectedTabPosition() == kSegmentManualSeg);
        imageDurationPicker.setEnabled(isManualDuration);

        boolean isManualStart = (imgStartTimeTl.getSelectedTabPosition() == kSegmentManualSeg);
        imageStartTimePicker.setEnabled(isManualStart);
    }

    /**
     * Thresholds fall between the three tab values: 20 or more gives 30 s, 12.5 up to 20 gives 15
     * s, and anything lower, including 0 or negatives, gives 10 s.
     */
    int subExposurePickerSegmentForSubExposure(double seconds) {
        if (seconds >= 20)
            return kSubExposure_30s_Segment;
        if (seconds >= 12.5)
            return kSubExposure_15s_Segment;
        return kSubExposure_10s_Segment;
    }

    /**
     * An index outside 0 to 2 is logged and falls back to 10 seconds.
     */
    double subExposureForSubExposurePickerSegment(int segment) {
        if (segment == kSubExposure_10s_Segment)
            return ORIGIN_SUB_EXPOSURE_10_S;
        else if (segment == kSubExposure_15s_Segment)
            return ORIGIN_SUB_EXPOSURE_15_S;
        else if (segment == kSubExposure_30s_Segment)
            return ORIGIN_SUB_EXPOSURE_30_S;

        Log.d(TAG,  " - UNSUPPORTED SUB-EXPOSURE SEGMENT INDEX - ");
        return ORIGIN_SUB_EXPOSURE_10_S;
    }

    /**
     * Returns 100, 200 and 2000 unchanged and 0 for any other value.
     */
    private int ISOValueEnum_AsInt(int value) {
        switch (value) {
            case 100: {
                return 100;
            }
            case 200: {
                return 200;
            }
            case 2000: {
                return 2000;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Same mapping as ISOValueEnum_AsInt: 100, 200 and 2000 come back unchanged and anything else
     * becomes 0.
     */
    private int ISOValueEnum_FromInt(int value) {
        switch (value) {
            case 100: {
                return 100;
            }
            case 200: {
                return 200;
            }
            case 2000: {
                return 2000;
            }
            default: {
                return 0;
            }
        }
    }
}
