/*
 * Borrows the activity's chart view while the fragment is resumed, shows it in a holder with graph
 * drawing switched on, and gives it back on pause. Three checkboxes choose which objects fill the
 * graph slots: the selected object, the Sun and the Moon. Their states persist in default
 * preferences. onResume records the Julian date before installing the view. onPause restores the
 * view and notifies the activity if the chart time changed while graphing. Chart bounds and graph
 * rectangle follow the view's size on each layout.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

public class GraphFragment extends CustomTitleFragment implements View.OnClickListener, View.OnLayoutChangeListener
{

    private FrameLayout chartViewHolder;
    private CheckBox selectedObjectCB;
    private CheckBox sunCB;
    private CheckBox moonCB;

    /**
     * Preference keys for the three checkboxes; each defaults to checked when unset.
     */
    private static String GRAPH_SELECTED_OBJECT_KEY = "GraphSelectedObject";
    private static String GRAPH_SUN_KEY = "GraphSun";
    private static String GRAPH_MOON_KEY = "GraphMoon";

    /**
     * Julian date at resume, compared in onPause to detect a time change made while graphing.
     */
    private double initialTime;
    private ChartView chartView;
    /**
     * Lock state captured on install; restore sets the lock again only if it was locked.
     */
    private boolean selectedObjectWasLocked;

    /**
     * Chart view size before it was borrowed, used as the chart bounds when it is given back.
     */
    private float oldChartWidth;
    private float oldChartHeight;

    /**
     * Number of graph slots; slots after the checked objects are cleared up to this count.
     */
    private static int MAX_GRAPH_OBJECTS = 10;

    /**
     * Any checkbox click saves all three states at once, then reassigns the graph slots.
     */
    @Override
    public void onClick(View v)
    {
        Context c = getActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor prefsEd = prefs.edit();
        prefsEd.putBoolean(GRAPH_SELECTED_OBJECT_KEY, selectedObjectCB.isChecked());
        prefsEd.putBoolean(GRAPH_SUN_KEY, sunCB.isChecked());
        prefsEd.putBoolean(GRAPH_MOON_KEY, moonCB.isChecked());
        prefsEd.commit();

        updateGraphedObjects();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.graph_view, container, false);

        installCustomTitle(getString(R.string.graph_tool_title));

        chartViewHolder = (FrameLayout) mainView.findViewById(R.id.graphView_chartViewHolder);

        selectedObjectCB = (CheckBox) mainView.findViewById(R.id.graphView_selectedObjectCB);
        sunCB = (CheckBox) mainView.findViewById(R.id.graphView_sunCB);
        moonCB = (CheckBox) mainView.findViewById(R.id.graphView_moonCB);

        selectedObjectCB.setOnClickListener(this);
        sunCB.setOnClickListener(this);
        moonCB.setOnClickListener(this);

        Context c = getActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        selectedObjectCB.setChecked(prefs.getBoolean(GRAPH_SELECTED_OBJECT_KEY, true));
        sunCB.setChecked(prefs.getBoolean(GRAPH_SUN_KEY, true));
        moonCB.setChecked(prefs.getBoolean(GRAPH_MOON_KEY, true));

        SkyObjectID selectedObjectID = SkyChart.getSelectedObjectID();
        // The checkbox is labeled once, at creation, with the selected object's
        // catalog-then-common name.
        String selObjName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), selectedObjectID, SkyObject.kObjectNameStyleCatalogThenCommon);
        selectedObjectCB.setText(selObjName);

        return mainView;
    }

    /**
     * Steps in order: capture the lock state, take the view from the activity, record its size,
     * zero the chart bounds, enable graphing over the full view, add the view to the holder,
     * listen for layout changes, then fill the slots.
     */
    private void installChartView()
    {
        selectedObjectWasLocked = SkyChart.getSelectedObjectLocked();

        // Borrow the main chart view from the activity and remember its size for restoring later
        SkySafariActivity skySafariActivity = SkySafariActivity.currentInstance;
        this.chartView = skySafariActivity.uninstallChartView();
        this.oldChartWidth = this.chartView.getWidth();
        this.oldChartHeight = this.chartView.getHeight();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Chart bounds stay zero until the first layout change sets them to the view's size.
        SkyChart.setChartBounds(0f, 0f, 0f, 0f);
        SkyChart.setDrawGraph(true);
        SkyChart.setGraphRect(0f, 0f, this.chartView.getWidth(), this.chartView.getHeight());

        chartViewHolder.addView(chartView, params);
        chartView.addOnLayoutChangeListener(this);

        updateGraphedObjects();
    }

    private void restoreChartView()
    {
        // Acts only while the view sits in this holder, so a second call does nothing.
        if(this.chartView.getParent() == this.chartViewHolder)
        {
            if(selectedObjectWasLocked)
                SkyChart.setSelectedObjectLocked(true);

            // Undoes installChartView: clears the graph rectangle, turns graphing off and restores
            // the earlier chart size before returning the view.
            SkyChart.setGraphRect(0f, 0f, 0f, 0f);
            SkyChart.setDrawGraph(false);
            SkyChart.setChartBounds(0f, 0f, oldChartWidth, oldChartHeight);

            this.chartView.removeOnLayoutChangeListener(this);
            this.chartViewHolder.removeView(this.chartView);
            SkySafariActivity skySafariActivity = SkySafariActivity.currentInstance;
            skySafariActivity.installChartView(this.chartView);
        }
    }

    @Override
    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7)
    {
        // Chart bounds and graph rectangle both cover the whole view.
        SkyChart.setChartBounds(0f, 0f, this.chartView.getWidth(), this.chartView.getHeight());
        SkyChart.setGraphRect(0f, 0f, this.chartView.getWidth(), this.chartView.getHeight());
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Live adjust is switched off before the view is returned. Any change in the Julian date,
        // compared exactly, is then reported to the activity.
        if(this.chartView.getParent() == this.chartViewHolder)
        {
            this.chartView.setDoingLiveAdjust(false);

            restoreChartView();

            double currentTime = SkyChart.getJulianDate();
            if(currentTime != initialTime)
            {
                SkySafariActivity skySafariActivity = SkySafariActivity.currentInstance;
                skySafariActivity.timeDateChanged();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Recorded before installing, so onPause can tell whether graphing changed the time.
        initialTime = SkyChart.getJulianDate();

        installChartView();

        this.chartView.setDoingLiveAdjust(true);
    }

    /**
     * Packs the checked objects into consecutive slots from 0. E.g. with the selected object
     * unchecked and the Sun and Moon checked, the Sun takes slot 0, the Moon slot 1, and slots 2
     * to 9 get empty IDs. The chart is then marked for redraw.
     */
    private void updateGraphedObjects()
    {
        int i = 0;

        if(selectedObjectCB.isChecked())
        {
            SkyObjectID selectedObjectID = SkyChart.getSelectedObjectID();

            SkyChart.setGraphObjectID(i, selectedObjectID);

            i++;
        }

        if(sunCB.isChecked())
        {
            SkyObjectID sunSkyObjectID = new SkyObjectID();
            SkyObjectID.setSunSkyObjectID(sunSkyObjectID);

            SkyChart.setGraphObjectID(i, sunSkyObjectID);
            i++;
        }

        if(moonCB.isChecked())
        {
            SkyObjectID moonSkyObjectID = new SkyObjectID();
            SkyObjectID.setMoonSkyObjectID(moonSkyObjectID);

            SkyChart.setGraphObjectID(i, moonSkyObjectID);
            i++;
        }

        // Clear the remaining graph slots with an empty object ID
        SkyObjectID nillID = new SkyObjectID();

        for(; i < MAX_GRAPH_OBJECTS; i++)
            SkyChart.setGraphObjectID(i, nillID);

        chartView.setNeedsDisplay();
    }

}
