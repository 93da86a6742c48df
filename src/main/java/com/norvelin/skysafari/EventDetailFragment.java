/*
 * Shows one sky event: its local start and end times, a sky chart borrowed from the main activity,
 * and a time-flow control for stepping through the event. A caller supplies the event through
 * setEvent or setSavedSkyEvent. onResume then takes the activity's chart view, installs it in this
 * layout and calls readEventAndUpdateUI to fill the labels and set up the chart; onPause hands the
 * chart view back. The activity's chart settings are cached in a native settings object when the
 * view is created and restored from it on destroy. The orbit button toggles between this preview
 * and an orbit view, which either loads the event's skyset data into the chart or hands over to
 * the activity's orbit mode.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.parse.Parse;
import com.norvelin.skysafari.scparse.SavedSkyEventBase;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Fragment that shows the details of a sky event.
 *
 */
public class EventDetailFragment extends CustomTitleFragment implements Constants, TimeFlow.OnJulianDateChangedListener, View.OnClickListener,
        PopupMenu.OnMenuItemClickListener {

    private static final String TAG = "EventsFinderFragment";

    /**
     * Menu item id and rate key for the 10-second step. It uses chart time-flow index 5, like the
     * 1-second item, but with multiplier 10, so it needs an id that differs from the values 5, 4
     * and 3 used by the other items.
     */
    private static final int kTimeFlow10Seconds = 101;

    /**
     * Read only in onDestroy; while it is false, the cached chart settings are written back to the
     * activity. Nothing in this class sets it true.
     */
    private boolean showingInSkySafariActivity = false;

    /**
     * Container that the borrowed chart view is added to in onResume and removed from in onPause.
     */
    private FrameLayout chartViewHolder;
    /**
     * Owned by the activity and held here only between onResume and onPause; it is null until the
     * first onResume.
     */
    private ChartView chartView;
    private TimeFlow timeFlow;
    private LinearLayout beginLL, endLL;
    private TextView startLabel, endLabel, startDateLabel, startTimeLabel, endDateLabel, endTimeLabel;
    /**
     * Stored by setEventAndJulianDate and may be null, in which case readFromEvent does nothing.
     */
    private SkyEventJ event;
    /**
     * Julian date passed to the activity's events.readFromEvent: the event's best date through
     * setEvent, or the saved event's maximum date through setSavedSkyEvent.
     */
    private double initialJD;
    private UnderlinedButton timeStepSizeButton;
    private SSButton viewFromOrbitBtn; //Shows v7_close_icon while in orbit view, rocket24 after leaving it

    /**
     * Skyset text of a saved event. When it is non-empty, the orbit button appears for non-eclipse
     * events, and the text is written to a temp file so its chart settings can be loaded in orbit
     * view.
     */
    private String eventSkySetData;
    /**
     * Used as both the folder name and the file base name of a KML path under SkyData/KMLFiles
     * when entering orbit view.
     */
    private String eventKMLFilePath;

    /**
     * Zero means nothing is cached; a nonzero value comes from saveToCSettings and must be freed
     * exactly once through destroyCSettings.
     */
    private long cSettingsPtr;  //Cached native chart settings

    //----------------------------------------------------------------------------------------------
    // Fragment Inherited Methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without attaching it to the container; the views looked up below
        // stay valid for the life of the fragment's view.
        mainView = inflater.inflate(R.layout.fragment_event_details, container, false);
        installCustomTitle(getString(R.string.eventDetailFrag_title));

        chartViewHolder = mainView.findViewById(R.id.chartViewHolder);

        beginLL = mainView.findViewById(R.id.startDateTimeLl);
        startLabel = mainView.findViewById(R.id.startTitleTv);
        startDateLabel = mainView.findViewById(R.id.startDateTv);
        startTimeLabel = mainView.findViewById(R.id.startTimeTv);

        endLL = mainView.findViewById(R.id.endDateTimeLl);
        endLabel = mainView.findViewById(R.id.endTitleTv);
        endDateLabel = mainView.findViewById(R.id.endDateTv);
        endTimeLabel = mainView.findViewById(R.id.endTimeTv);

        // The share button is hidden but still routed to onClick, which pans to the event's first
        // object whatever view was clicked.
        shareBtn.setVisibility(View.GONE);
        shareBtn.setOnClickListener(this);

        viewFromOrbitBtn = mainView.findViewById(R.id.eventDetail_viewFromOrbit);
        // Stays hidden until onResume or readFromEvent finds that the event supports orbit view.
        viewFromOrbitBtn.setVisibility(View.GONE);
        viewFromOrbitBtn.setOnClickListener(this);

        timeFlow = mainView.findViewById(R.id.timeFlowView);
        timeFlow.setOnJulianDateChangedListener(this);
        // The listener is set before the timer starts, so every date change reaches
        // onJulianDateChanged.
        timeFlow.start();

        timeStepSizeButton = mainView.findViewById(R.id.timeFlow_stepSize);
        timeStepSizeButton.setOnClickListener(this);

        // The snapshot is taken before onResume turns off real time and changes the chart's
        // drawing flags, so onDestroy can restore the activity's earlier state.
        cacheSkyChartSettings();

        return mainView;
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (!showingInSkySafariActivity) {
            // Passes true as isChangingSimLocation, so the activity updates its UI as it does
            // after a location change. The cache is freed below in either case.
            resetSkyChartToCachedSettings(true);
        }
        releaseSkyChartSettingsCache();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The ticks stop first, so no date change redraws a chart view that is about to move back
        // to the activity.
        timeFlow.stopTimeFlowTimer();

        //if the chart view is shown in this fragment, hand it back to the activity
        timeFlow.setChartView(null);
        // The parent check stops a chart view that is no longer in this holder from being removed
        // or reinstalled a second time.
        if (chartView.getParent() == chartViewHolder) {
            // Live adjust is on only while the chart sits in this fragment's holder.
            chartView.setDoingLiveAdjust(false);
            chartViewHolder.removeView(chartView);
            SkySafariActivity.currentInstance.installChartView(chartView);
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Takes the activity's chart view for as long as this fragment is on screen; onPause gives
        // it back to the activity.
        chartView = SkySafariActivity.currentInstance.uninstallChartView();
        // Real time is turned off so the chart stays at the event's date instead of following the
        // clock.
        chartView.settings.setRealTime(false);
        chartView.renderResume();
        timeFlow.setChartView(chartView);

        // Same orbit-button rule as in readFromEvent: solar eclipses always show it, and other
        // events only when they carry non-empty skyset data.
        if (event!= null) {
            if (event.title != null) {
                installCustomTitle(event.title);
            }
            if (!eventIsSolarEclipse()) {
                if (eventSkySetData != null && eventSkySetData.length() > 0) {
                    viewFromOrbitBtn.setVisibility(View.VISIBLE);
                }
            }
            else {
                viewFromOrbitBtn.setVisibility(View.VISIBLE);
            }
        }
        // The chart is added invisible; readFromEvent makes it visible through a delayed runnable
        // once the labels and chart state are set.
        chartView.setVisibility(View.INVISIBLE);

        // Full width, with the height taken from the chart view's own measurement.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chartViewHolder.addView(chartView, params);
        chartView.setDoingLiveAdjust(true);

        readEventAndUpdateUI();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onJulianDateChanged(double inJulianDate)
    {
        // Only asks the chart to redraw; the new date value is not used here.
        chartView.setNeedsDisplay();
    }

    /**
     * Every click, whatever the view, first selects the event's first sky object and pans to it
     * relative to the home object; the branches below then handle the step-size and orbit buttons.
     */
    @Override
    public void onClick(View view) {

        // select the event's first object and pan to it
        if (event != null && event.numSkyObjectIds > 0){
            SkyObjectID selectID = event.skyObjectIds[0];
            SkyChart.setSelectedObject(selectID);
            chartView.startPanToSelectedObject(SkyChart.getHomeObjectID(),false);
        }

        if (view == timeStepSizeButton) {
            PopupMenu timeStepSizeMenu = initTimeStepButtonMenu();
            if (timeStepSizeMenu != null) {
                timeStepSizeMenu.setOnMenuItemClickListener(this);
                timeStepSizeMenu.show();
            }
        } else if (view == viewFromOrbitBtn){
            // Orbit view needs a premium subscription unless the ONE_ECLIPSE flag is set;
            // otherwise a bottom sheet offers a free trial.
            if( !SkySafariActivity.isPremium() && !SkySafariApp.ONE_ECLIPSE) {
                Context context = Parse.getApplicationContext();
                SkySafariBottomSheet sky = new SkySafariBottomSheet();
                sky.setTitleText(context.getString(R.string.generic_app_subscriptionrequired))
                        .setSubtitleText(context.getString(R.string.one_eclipse_orbit_bottom_sheet_subtitle))
                        .setFirstActionText(context.getString(R.string.generic_app_subscription_freetrial))
                        .isSecondAction(false)
                        .showBottomSheet(new SkySafariBottomSheet.BottomSheetListener() {
                            @Override
                            public void onFirstActionListener() {
                                // The first action opens the subscriptions screen in the
                                // activity's main content view.
                                SubscriptionsFragment subscriptionsFragment = new SubscriptionsFragment();
                                CommonFragment.addFragment(subscriptionsFragment, R.id.mainContentView);
                            }

                            // Dismissing the sheet does nothing, and orbit view stays off.
                            @Override
                            public void onCancelActionListener() {

                            }
                        }, "eclipseOrbit");
            }
            else {
                viewFromOrbitTouched();
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Item ids match those added in initTimeStepButtonMenu. Any other id returns false without
        // changing the rate.
        int itemId = item.getItemId();
        if (itemId == 5) {
            timeStepSizeButton.setText(R.string.eventDetail_1_second);
        }
        else if (itemId == kTimeFlow10Seconds) {
            timeStepSizeButton.setText(R.string.eventDetail_10_seconds);
        }
        else if (itemId == 4) {
            timeStepSizeButton.setText(R.string.eventDetail_1_minute);
        }
        else if (itemId == 3) {
            timeStepSizeButton.setText(R.string.eventDetail_1_hour);
            // Only the 1-hour choice also tells the time flow control that its units changed.
            timeFlow.onTimeFlowUnitsChanged(3);
        }
        else {
            return false;
        }

        // setTimeFlowRate maps the same id to a chart time-flow index and multiplier.
        setTimeFlowRate(item.getItemId());
        return true;
    }


    //----------------------------------------------------------------------------------------------
    // EventDetailFragment Methods
    //----------------------------------------------------------------------------------------------

    private boolean eventIsSolarEclipse()
    {
        if (event != null) {
            // event type 1 with any of the eclipse subtype bits 0x78 set
            return (event.type == 1) && ((event.subType & 0x78) != 0);
        }
        else {
            return false;
        }
    }

    /**
     * Defaults to the 10-second step for events with a positive duration; events without duration
     * keep whatever label and rate they had.
     */
    public void initTimeStepButton()
    {
        if (event.durationInSecs() > 0.0f ) {
            String time10SecondsText = getString(R.string.eventDetail_10_seconds);

            timeStepSizeButton.setText(time10SecondsText);
            setTimeFlowRate(kTimeFlow10Seconds);
        }
    }

    /**
     * Sizes the menu to the event. 1 second and 10 seconds are always offered, 1 minute when the
     * event is longer than 600 s, and 1 hour when it is longer than 36000 s. A 7200 s event gets
     * three choices. Returns null when the duration is not positive, so onClick shows nothing.
     */
    public PopupMenu initTimeStepButtonMenu()
    {
        if (event.durationInSecs() > 0.0f) {
            String time1SecondText = getString(R.string.eventDetail_1_second);
            String time10SecondsText = getString(R.string.eventDetail_10_seconds);
            String time1MinuteText = getString(R.string.eventDetail_1_minute);
            String time1HourText = getString(R.string.eventDetail_1_hour);

            PopupMenu popup = new PopupMenu(getActivity(), timeStepSizeButton);

            popup.getMenu().add(Menu.NONE, 5, Menu.NONE, time1SecondText);
            popup.getMenu().add(Menu.NONE, kTimeFlow10Seconds, Menu.NONE, time10SecondsText);

            if (event.durationInSecs() > 600) {
                popup.getMenu().add(Menu.NONE, 4, Menu.NONE, time1MinuteText);
            }
            if (event.durationInSecs() > 36000) {
                popup.getMenu().add(Menu.NONE, 3, Menu.NONE, time1HourText);
            }
            return popup;
        }
        return null;
    }

    private void readFromEvent()
    {
        // setEvent can call this before the view or chart exists; it then returns here, and
        // onResume repeats the read.
        if (event == null  || mainView == null || chartView == null) {
            return;
        }

        // The activity moves the chart to the event at initialJD; the rest of this method fills
        // the labels and the time-flow state.
        SkySafariActivity.currentInstance.events.readFromEvent(event, initialJD);

        if (!eventIsSolarEclipse()) {
            if (eventSkySetData != null && eventSkySetData.length() > 0) {
                viewFromOrbitBtn.setVisibility(View.VISIBLE);
            }
        }
        else {
           viewFromOrbitBtn.setVisibility(View.VISIBLE);
        }

        // Here the title is installed only when the description is non-empty, while onResume
        // installs it whenever the title is non-null.
        if ( (event.description != null ) && (event.description.length() > 0) ) {
            installCustomTitle(event.title);
        }

        String dateFormat = SkyChart.getLocalDateFormat();
        String timeFormat = SkyChart.getLocalTimeFormat();

        // Seconds are added to the two recognized formats, so "%H:%M" becomes "%H:%M:%S"; any
        // other format is used unchanged.
        if (timeFormat.equals("%I:%M %p")) {
            timeFormat = "%I:%M:%S %p";
        }
        else if (timeFormat.equals("%H:%M")) {
            timeFormat = "%H:%M:%S";
        }
        // These labels show local time, so the time flow label is switched away from UTC; entering
        // orbit view turns UTC back on.
        timeFlow.timeFlowTimeLabel.setDisplayUTC(false);

        String startDate = SkyChart.formatLocalDateTime(dateFormat, event.jdStart);
        String startTime = SkyChart.formatLocalDateTime(timeFormat, event.jdStart);
        if (startDateLabel != null) {
            startDateLabel.setText(startDate);
        }
        if (startTimeLabel != null) {
            startTimeLabel.setText(startTime);
        }

        // Events without duration show a dash for the end date and time, and the start label reads
        // as a single event time.
        if (!event.hasDuration() ) {
            if (endDateLabel != null) {
                endDateLabel.setText("-");
            }
            if (endTimeLabel != null) {
                endTimeLabel.setText("-");
            }
        }
        else {
            String endDate = SkyChart.formatLocalDateTime(dateFormat, event.jdEnd);
            String endTime = SkyChart.formatLocalDateTime(timeFormat, event.jdEnd);

            if (endDateLabel != null) {
                endDateLabel.setText(endDate);
            }
            if (endTimeLabel != null) {
                endTimeLabel.setText(endTime);
            }
        }

        String localTimeString = getString(R.string.eventDetailFrag_local);

        if (endLabel != null) {
            // Each label format takes the localized word for local time as its argument.
            String endTimeText = String.format(getString(R.string.eventDetailFrag_eventEndTime), localTimeString);
            endLabel.setText(endTimeText);
        }

        if (startLabel != null) {
            if(!event.hasDuration()) {
                String eventTimeText = String.format(getString(R.string.eventDetailFrag_eventTime), localTimeString);
                startLabel.setText(eventTimeText);
            }
            else {
                String startTimeText = String.format(getString(R.string.eventDetailFrag_eventStartTime), localTimeString);
                startLabel.setText(startTimeText);
            }
        }

        if(timeFlow != null) {
            // The time flow control is made invisible rather than gone for events without
            // duration, so the layout keeps its space.
            timeFlow.setVisibility(event.hasDuration() ? View.VISIBLE : View.INVISIBLE);

            // Events longer than 1800 s get a step size computed for unit 4 with the chart's
            // current multiplier.
            if (event.durationInSecs() > 1800.0f) {
                timeFlow.setTimeFlowStepSizeDays(timeFlow.calculateTimeStepForUnitsAndMultiplier(4, chartView.settings.getTimeFlowMultiplier()));
            }
        }

        timeFlow.timeFlowTimeLabel.updateTimeFlow();

        // Sets the 10-second default again after the step size above, then stops any running flow
        // so the chart rests at the event date.
        initTimeStepButton();

        timeFlow.stop();

        chartView.setNeedsDisplay();

        // Only the first read after onResume finds the chart invisible; the runnable shows it
        // after a 1 ms delay.
        if (chartView.getVisibility() == View.INVISIBLE) {
            Utility.runAfterDelay(new Runnable() {
                @Override
                public void run() {
                    chartView.setVisibility(View.VISIBLE);
                }
            }, 1);
        }
    }

    private void readEventAndUpdateUI()
    {
        // Order matters: readFromEvent moves the chart and fills the labels first, then the
        // preview drawing flags are set, and the step button is set to its default last.
        readFromEvent();
        setupChartUIForEventPreview();
        setupSkyChartForEventPreview();
        initTimeStepButton();
    }

    private void setupChartUIForEventPreview()
    {
        // Turns off the time label's underline and refreshes its text.
        timeFlow.timeFlowTimeLabel.setDrawUnderline(false);
        timeFlow.timeFlowTimeLabel.updateTimeFlow();
    }

    private void setupSkyChartForEventPreview()
    {
        // Daylight is drawn only for solar eclipses; the horizon and its glow are always hidden,
        // and planets are drawn as 3D spheres.
        SkyChart.setDrawDaylight(eventIsSolarEclipse());
        SkyChart.setDrawPlanetSphere3D(true);
        SkyChart.setHorizonGlow(false);
        SkyChart.setDrawHorizon(false);
    }

    public void setEvent(SkyEventJ event)
    {
        // Uses the event's best Julian date. The read that follows takes effect only if the view
        // and chart are already in place.
        setEventAndJulianDate(event, event.jdBest());
        readFromEvent();
    }

    public void setSavedSkyEvent(SavedSkyEventBase inSavedSkyEvent) {
        // A null saved event leaves everything unchanged. Otherwise the event, maximum date,
        // skyset data and KML path are only stored, and the UI is filled on the next onResume.
        if (inSavedSkyEvent == null) {
            return;
        }

        SkyEventJ event = inSavedSkyEvent.getNativeSkyEvent();
        setEventAndJulianDate(event, inSavedSkyEvent.getJdMax());
        setEventSkySetData(inSavedSkyEvent.getSkysetData());
        setEventKMLFilePath(inSavedSkyEvent.getKmlFilePath());
    }

    /**
     * Only stores the values; the UI changes on a later readFromEvent or onResume.
     */
    public void setEventAndJulianDate(SkyEventJ inEvent, double inJulianDate)
    {
        event = inEvent;
        initialJD = inJulianDate;
    }

    public void setTimeFlowRate(int timeIndex)
    {
        // The multiplier is reset to 1 first, so only the 10-second choice ends with 10. For
        // example, kTimeFlow10Seconds sets index 5 with multiplier 10, while id 5 sets index 5
        // with multiplier 1. An unknown id changes only the multiplier.
        chartView.settings.setTimeFlowMultiplier(1.0f);

        if (timeIndex == 5) {
            chartView.settings.setTimeFlowIndex(5);
        }
        else if (timeIndex == kTimeFlow10Seconds) {
            chartView.settings.setTimeFlowMultiplier(10.0f);
            chartView.settings.setTimeFlowIndex(5);
        }
        else if (timeIndex == 4) {
            chartView.settings.setTimeFlowIndex(4);
        }
        else if (timeIndex == 3) {
            chartView.settings.setTimeFlowIndex(3);
        }
    }

    public void setEventKMLFilePath(String inPath)
    {
        eventKMLFilePath = inPath;
    }

    public void setEventSkySetData(String inSkySetData)
    {
        eventSkySetData = inSkySetData;
    }

    /**
     * Takes the current chart simulation settings (cSettings) from the activity's settings and caches
     * them so they can be restored later in resetSkyChartToCachedSettings().
     */
    private void cacheSkyChartSettings() {
        // Any earlier snapshot is kept, so creating the view again neither leaks it nor replaces
        // the user's settings with the event's.
        if (cSettingsPtr != 0)
            return;

        Settings settings = SkySafariActivity.currentInstance.settings;
        cSettingsPtr = settings.saveToCSettings();
    }

    /**
     * Release the C settings object that we allocated in cacheSkyChartSettings().
     */
    private void releaseSkyChartSettingsCache() {
        if (cSettingsPtr != 0) {
            Settings settings = SkySafariActivity.currentInstance.settings;
            Settings.destroyCSettings(cSettingsPtr);
            cSettingsPtr = 0;
        }
    }

    /**
     * Take the simulation settings from the cSettings we cached in cacheSkyChartSettings(),
     * copy them to the activity's settings, and update the UI appropriately.
     */
    private void resetSkyChartToCachedSettings(boolean isChangingSimLocation) {
        // With no cache, meaning a zero pointer, this does nothing.
        if (cSettingsPtr != 0) {
            SkySafariActivity.currentInstance.settings.readFromCSettings(cSettingsPtr);
            SkySafariActivity.currentInstance.settings.updateUIAfterReadingSettings(isChangingSimLocation);
        }
    }

    private void viewFromOrbitTouched()
    {
        // The chart's current orbit mode decides the direction of the toggle.
        boolean orbitModeWasOn = SkyChart.inOrbitMode();
        // The date is read before any settings change, so both branches can put the chart back at
        // the same moment.
        double jd = SkyChart.getJulianDate();

        if(orbitModeWasOn) {
            // go back to event preview mode
            viewFromOrbitBtn.setIcon(getActivity().getDrawable(R.drawable.rocket24));
            beginLL.setVisibility(View.VISIBLE);
            endLL.setVisibility(View.VISIBLE);

            timeFlow.timeFlowTimeLabel.setDisplayUTC(false);

            // Rendering is paused while the settings are restored and the event is read again,
            // then resumed below.
            chartView.renderPause();

            //make sure the selected object is the sun
            SkyObjectID sunSkyObjectID = new SkyObjectID();
            sunSkyObjectID.setSunSkyObjectID(sunSkyObjectID);
            SkyChart.setSelectedObject(sunSkyObjectID);
            SkyChart.setSelectedObjectLocked(true);
            SkyChart.setHomeObjectID(null);

            // revert back to event preview settings
            resetSkyChartToCachedSettings(!event.hasLocation());
            // The restore above passes true for isChangingSimLocation only when the event has no
            // location. Real time is switched off again because the restore copies back the
            // activity's earlier settings.
            chartView.settings.setRealTime(false);
            readEventAndUpdateUI();

            chartView.renderResume();

            // Returns the chart to the date it showed in orbit view, instead of the event date set
            // by readEventAndUpdateUI.
            timeFlow.setJulianDate(jd);
        }
        else {
            // entering orbit view, switch the time label to UTC
            timeFlow.timeFlowTimeLabel.setDisplayUTC(true);
            beginLL.setVisibility(View.INVISIBLE);
            endLL.setVisibility(View.INVISIBLE);
            viewFromOrbitBtn.setIcon(getActivity().getDrawable(R.drawable.v7_close_icon));


            // if we have skyset data, load its settings into the chart shown in this fragment
            if (eventSkySetData != null && eventSkySetData.length() > 0 )
            {
                // The time-flow index and multiplier are saved before the skyset is loaded,
                // because loading replaces the chart settings; the eclipse branch reapplies them.
                int timeFlowIndex = chartView.settings.getTimeFlowIndex();
                float timeFlowMult = chartView.settings.getTimeFlowMultiplier();

                File file = null;
                try {
                    // The skyset text is written to a temp file in the cache directory because the
                    // settings are read from a file; getBytes uses the platform default charset.
                    file = File.createTempFile("temp", ".skyset", SkySafariActivity.currentInstance.getCacheDir());
                    try (OutputStream os = Files.newOutputStream( Paths.get(file.getAbsolutePath()))) {
                        byte[] skySetBytes = eventSkySetData.getBytes();
                        os.write(skySetBytes, 0, skySetBytes.length);
                    }
                    chartView.settings.readFromFile(file);
                } catch (IOException e) {
                    Log.e(TAG, "Could not load skyset data for orbit view", e);
                } finally {
                    if (file != null) {
                        file.delete();
                    }
                }


                if (eventKMLFilePath !=null && eventKMLFilePath.length() > 0) {
                    // For example, a path value of "x" imports "SkyData/KMLFiles/x/x.kml", and
                    // planet overlays are turned on to show it.
                    String kmlPath = "SkyData/KMLFiles/" + eventKMLFilePath + "/" + eventKMLFilePath + ".kml";
                    SkyChart.importKML(kmlPath);
                    SkyChart.setDrawPlanetOverlays(true);
                }

                if (eventIsSolarEclipse()) {
                    // Eclipses lock the selection on Earth, hide orbits and atmospheres, set the
                    // time-flow sign to 0, and reapply the saved rate and the date from before the
                    // switch.
                    SkyObjectID earthSkyObjectID = new SkyObjectID();
                    earthSkyObjectID.setEarthSkyObjectID(earthSkyObjectID);
                    SkyChart.setSelectedObject(earthSkyObjectID);
                    SkyChart.setSelectedObjectLocked(true);

                    SkyChart.setDrawPlanetOrbits(false);
                    SkyChart.setDrawPlanetAtmospheres(false);

                    timeFlow.setTimeFlowSign(0);
                    chartView.settings.setTimeFlowIndex(timeFlowIndex);
                    chartView.settings.setTimeFlowMultiplier(timeFlowMult);

                    timeFlow.setJulianDate(jd);
                }

                // Redraws once, after all the skyset, KML and eclipse changes.
                chartView.setNeedsDisplay();
            }
            else {
                //make sure the selected object is earth
                SkyObjectID earthSkyObjectID = new SkyObjectID();
                earthSkyObjectID.setEarthSkyObjectID(earthSkyObjectID);
                SkyChart.setSelectedObject(earthSkyObjectID);
                SkyChart.setSelectedObjectLocked(true);
                SkyChart.setHomeObjectID(null);
                SkyChart.setDrawPlanetOrbits(false);

                //without skyset data, hand over to the activity's orbit mode without animation
                boolean showAnimation = chartView.settings.isShowAnimation();
                // Animation is off only around the orbitModeTapped call, and the earlier setting
                // is put back right after.
                chartView.settings.setShowAnimation(false);
                SkySafariActivity.currentInstance.orbitModeTapped();
                chartView.settings.setShowAnimation(showAnimation);
            }
        }
    }
}
