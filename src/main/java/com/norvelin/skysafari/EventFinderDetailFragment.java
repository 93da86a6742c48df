/*
 * Shows one sky event in a chart view borrowed from SkySafariActivity.currentInstance, with its
 * start and end times and a TimeFlow control. onResume takes the chart view from the activity and
 * puts it into this fragment's holder, and onPause gives it back. setEvent stores the event and
 * calls readFromEvent. readFromEvent returns early until the event, the main view and the chart
 * view all exist, which is why onResume calls it again. The activity settings are saved to a
 * native handle in onCreateView and restored in onDestroy, so the changes made for the preview can
 * be undone.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class EventFinderDetailFragment extends CustomTitleFragment implements Constants, TimeFlow.OnJulianDateChangedListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private static final String TAG = "EventsFinderFragment";
    /**
     * When true, onDestroy keeps the preview's chart settings instead of restoring the saved copy;
     * the handle is released in either case.
     */
    private boolean showingInSkySafariActivity = false;
    /**
     * Borrowed from the activity in onResume and returned in onPause; it is null before the first
     * onResume, which readFromEvent checks for.
     */
    private ChartView chartView;
    private TimeFlow timeFlow;
    private FrameLayout chartViewHolder;
    private UnderlinedButton stepSizeBtn;
    private SkyEventJ event;
    //TextViews for showing event info
    private TextView startDate, startTime, endDate, endTime;
    private TextView startTitle, endTitle;
    /**
     * Native handle to a saved copy of the activity settings; zero means no copy is held.
     */
    private long cSettingsPtr;

    public EventFinderDetailFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflator.inflate(R.layout.fragment_event_details, container, false);

        installCustomTitle(getString(R.string.eventFinderDetailFrag_title));

        chartViewHolder = ((FrameLayout) mainView.findViewById(R.id.chartViewHolder));
        startTitle = ((TextView) mainView.findViewById(R.id.startTitleTv));
        startDate = (TextView) mainView.findViewById(R.id.startDateTv);
        startTime = (TextView) mainView.findViewById(R.id.startTimeTv);
        endTitle =  ((TextView) mainView.findViewById(R.id.endTitleTv));
        endDate = (TextView) mainView.findViewById(R.id.endDateTv);
        endTime = (TextView) mainView.findViewById(R.id.endTimeTv);

        shareBtn.setVisibility(View.GONE);
        shareBtn.setOnClickListener(this);

        timeFlow = ((TimeFlow) mainView.findViewById(R.id.timeFlowView));
        timeFlow.setOnJulianDateChangedListener(this);
        // The flow is started and then left paused; readFromEvent unpauses it only for events that
        // have a duration.
        timeFlow.start();
        timeFlow.pause();
        stepSizeBtn = ((UnderlinedButton) mainView.findViewById(R.id.timeFlow_stepSize));
        stepSizeBtn.setOnClickListener(this);

        // The settings are saved here, before onResume and readFromEvent change the chart for the
        // preview.
        cacheSkyChartSettings();
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //reset sky chart parameters
        if(!showingInSkySafariActivity)
            resetSkyChartToCachedSettings();
        // If resetSkyChartToCachedSettings already freed the handle, the handle is zero and this
        // call does nothing.
        releaseSkyChartSettingsCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The chart view is handed back only if this holder still contains it, so a view that is
        // already in another parent is not removed.
        boolean chartViewIsChildOfMyFrame = (chartView.getParent() == chartViewHolder);
        if(chartViewIsChildOfMyFrame) {
            chartView.setDoingLiveAdjust(false);
            chartViewHolder.removeView(chartView);
            SkySafariActivity.currentInstance.installChartView(chartView);
        }
        timeFlow.stop();
        // Detaching the chart keeps the stopped time flow from redrawing a view this fragment no
        // longer holds.
        timeFlow.setChartView(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        chartView = SkySafariActivity.currentInstance.uninstallChartView();
        timeFlow.setChartView(chartView);
        timeFlow.pause();
        // The view stays hidden while it is set up; readFromEvent makes it visible again after a
        // short delay.
        chartView.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams rllp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chartViewHolder.addView(chartView, rllp);
        chartView.setDoingLiveAdjust(true);
        setupChartUIForEventPreview();
        setupSkyChartForEventPreview();
        // This covers a setEvent call made before the views existed, when readFromEvent returned
        // without doing anything.
        readFromEvent();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Any click, the step-size button included, first pans the chart back to the event's first
        // object.
        if( event != null && event.numSkyObjectIds > 0) {
            SkyChart.setSelectedObject(event.skyObjectIds[0]);
            chartView.startPanToSelectedObject(SkyChart.getHomeObjectID(), false);
        }
        if(view == stepSizeBtn && event != null){
            //So, we have to show a menu relative to the given view
            PopupMenu menu = new PopupMenu(getActivity(), stepSizeBtn);

            //item ids are the time flow units passed on to onTimeFlowUnitsChanged
            menu.getMenu().add(Menu.NONE, 5, Menu.NONE, R.string.generic_seconds);
            // Seconds are always offered, minutes only above 600 s, and hours only above 36000 s.
            // A 2-hour event (7200 s) gets seconds and minutes but not hours.
            if(event.durationInSecs() > 600 ){
                menu.getMenu().add(Menu.NONE, 4, Menu.NONE,R.string.generic_minutes);
                if(event.durationInSecs() > (10 * 3600))
                    menu.getMenu().add(Menu.NONE, 3, Menu.NONE,R.string.generic_hours);
            }
            menu.setOnMenuItemClickListener(this);
            menu.show();
        }
    }

    public void initTimeStepButton(){
        if(!event.hasDuration())
            return;
        event.durationInSecs();
    }

    private void readFromEvent(){
        // The method is called from both setEvent and onResume, and whichever call comes first may
        // find a null here.
        if(event == null || mainView == null || chartView == null){
            return;
        }
        SkySafariActivity.currentInstance.settings.setRealTime(false);
        boolean hasLocation = event.hasLocation();

        timeFlow.setJulianDate(event.jdBest());

        //select the event's first object and view it from Earth
        if(event.numSkyObjectIds > 0){
            SkyObjectID skyObjectToShow = event.skyObjectIds[0];
            SkyChart.setSelectedObject(skyObjectToShow);
            SkyObjectID earthId = new SkyObjectID();
            SkyObjectID.setEarthSkyObjectID(earthId);
            SkyChart.setHomeObjectID(earthId);
            chartView.startPanToSelectedObject(SkyChart.getHomeObjectID(), false);
            // A null object id still becomes the selection, but the field angle is left unchanged.
            if(!SkyObjectID.isNullSkyObjectID(skyObjectToShow)){
                // The field is twice the object's ideal field of view, converted to radians. An
                // ideal of 0.5° gives 1.0°, about 0.01745 rad.
                double deg = 2.0*SkyChart.getObjectIdealFOVDegrees(SkyChart.getSelectedObject().cSkyObjectPtr);
                double rad = AstroLib.DEG_TO_RAD(deg);
                SkyChart.setFieldAngle(rad);
            }
        }
        chartView.setNeedsDisplay();

        boolean hasDuration = event.hasDuration();
        if(hasDuration){
            // The loop bounds are set only for events with a duration; an instant event has no end
            // to loop at.
            timeFlow.setTimeFlowLoopAtJD(event.jdEnd);
            timeFlow.setTimeFlowLoopToJD(event.jdStart);
        }

        // The same UTC or local label fills both the start and end titles, so both show the same
        // time base.
        String startLabel = getString(R.string.eventFinderDetailFrag_utc);
        if(hasLocation){
            startLabel = getString(R.string.eventFinderDetailFrag_local);
        }
        //we also need to set the title
        if(startTitle != null) {
            //if the event has duration, we show start time, otherwise simply time
            if (!hasDuration)
                startTitle.setText(String.format(getString(R.string.eventFinderDetailFrag_eventTime), startLabel));
            else {
                startTitle.setText(String.format(getString(R.string.eventFinderDetailFrag_eventStartTime), startLabel));
            }
        }

        if(endTitle != null)
            endTitle.setText(String.format(getString(R.string.eventFinderDetailFrag_eventEndTime), startLabel));

        String ldf = SkyChart.getLocalDateFormat();
        String ltf = SkyChart.getLocalTimeFormat();
        //make format string with seconds
        if(ltf.equals("%I:%M %p"))
            ltf = "%I:%M:%S %p";
        else if(ltf.equals("%H:%M"))
            ltf = "%H:%M:%S";

        //start date
        double dt = event.jdStart == Double.POSITIVE_INFINITY ? event.jdStart: event.jdBest();
        if(startDate != null){
            double jd = event.jdEnd;
            String df = hasLocation ? SkyChart.formatLocalDateTime(ldf, jd) : SkyChart.formatUniversalDateTime(ldf, jd);
            startDate.setText(event.dateStr);
        }
        if(startTime != null)
            startTime.setText(event.timeStr);
        double jd;
        //end date, time
        if(endDate != null){
            // Events without a duration show "-" for their end date and end time.
            if(hasDuration) {
                jd = event.jdEnd;
                String df = hasLocation ? SkyChart.formatLocalDateTime(ldf, jd) : SkyChart.formatUniversalDateTime(ldf, jd);
                endDate.setText(df);
            }
            else
                endDate.setText("-");

            jd = event.jdEnd;
            String df = hasLocation ? SkyChart.formatLocalDateTime(ldf, jd) : SkyChart.formatUniversalDateTime(ldf, jd);
        }
        if(endTime != null){
            if(hasDuration) {
                String tf = hasLocation ? SkyChart.formatLocalDateTime(ltf, event.jdEnd) : SkyChart.formatUniversalDateTime(ltf, event.jdEnd);
                endTime.setText(tf);
            }
            else
                endTime.setText("-");
        }
        //set timeflow UI
        if(timeFlow != null) {
            timeFlow.setVisibility(hasDuration ? View.VISIBLE : View.INVISIBLE);
            // Events longer than 1800 s step in unit 4, which is the minutes id from the popup
            // menu, scaled by the chart's current multiplier. A 45-minute event (2700 s) steps in
            // minutes.
            if (event.durationInSecs() > 30 * 60) {
                //step in minutes for events longer than half an hour
                double stepInDays = timeFlow.calculateTimeStepForUnitsAndMultiplier(4, chartView.settings.getTimeFlowMultiplier());

                timeFlow.setTimeFlowStepSizeDays(stepInDays);
            }
        }

        initTimeStepButton();

        // Instant events leave the time flow paused.
        timeFlow.setPause(!hasDuration);
        if(chartView.getVisibility() == View.INVISIBLE){
            // The chart is made visible through a delayed runnable after this setup runs, not
            // during it.
            Utility.runAfterDelay(new Runnable() {
                @Override
                public void run() {
                    chartView.setVisibility(View.VISIBLE);
                }
            }, 1);
        }

    }

    private void cacheSkyChartSettings() {
        // Any earlier handle is kept, so a second onCreateView neither leaks it nor replaces the
        // user's settings with the preview's.
        if (cSettingsPtr != 0)
            return;
        cSettingsPtr = SkySafariActivity.currentInstance.settings.saveToCSettings();
    }

    private void releaseSkyChartSettingsCache()
    {
        if (cSettingsPtr!=0)
        {
            Settings.destroyCSettings(cSettingsPtr);
            cSettingsPtr = 0;
        }
    }

    /**
     * The handle is freed right after it is read, so onDestroy's later release call finds it zero.
     */
    private void resetSkyChartToCachedSettings(){
        if(cSettingsPtr != 0) {
            SkySafariActivity.currentInstance.settings.readFromCSettings(cSettingsPtr);
            releaseSkyChartSettingsCache();
            SkySafariActivity.currentInstance.settings.updateUIAfterReadingSettings(true);
        }
    }

    private void setupChartUIForEventPreview(){
    }

    private void setupSkyChartForEventPreview(){
        // The preview turns off daylight and horizon drawing; the settings restored in onDestroy
        // apply only when showingInSkySafariActivity is false.
        SkyChart.setDrawDaylight(false);
        SkyChart.setDrawHorizon(false);

    }

    /**
     * The event may be set before the view exists. In that case readFromEvent does nothing now,
     * and onResume applies the event later.
     */
    public void setEvent(SkyEventJ ev){
        event= ev;
        readFromEvent();
    }

    @Override
    public void onJulianDateChanged(double jDate) {
        chartView.setNeedsDisplay();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // These ids match the ones added in onClick: 5 for seconds, 4 for minutes and 3 for hours.
        // Any other id returns false and leaves the label and units unchanged.
        if(menuItem.getItemId() == 4){
            stepSizeBtn.setText(R.string.generic_minutes);
        }
        else if(menuItem.getItemId() == 5) {
            stepSizeBtn.setText(R.string.generic_seconds);
        }
        else if(menuItem.getItemId() == 3) {
            stepSizeBtn.setText(R.string.generic_hours);
        }
        else
            return false;
        // The id of the chosen menu item is passed on as the time-flow units, after the button
        // text is updated to match.
        timeFlow.onTimeFlowUnitsChanged(menuItem.getItemId());
        return true;
    }
}
