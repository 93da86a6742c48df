/*
 * Builds the observing planner screen, where the user picks object categories, value ranges, a
 * constellation, catalogs, a site and a time window, then runs a search and opens the results as a
 * list. A search runs on a worker thread. It pushes each filter into SkyDatabase, moves SkyChart
 * to the planner's site, and queries once per checked category into one shared ID buffer. It then
 * clears the filters, restores the chart and posts all UI work back to the main thread. The chart
 * view's dontFreeRegions flag serves as a busy marker, so a new search is not started while one is
 * running. Location and time choices live in public fields and setters, and onResume redraws the
 * two summary rows from them.
 */
package com.norvelin.skysafari;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.norvelin.skysafari.scparse.ObservingSite;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class PlannerFragment extends CustomTitleFragment implements Constants, View.OnClickListener, TextView.OnEditorActionListener, ChipGroup.OnCheckedStateChangeListener {
    /**
     * Pairs a display name with the type range handed to SkyDatabase.setTypeFilter, plus the chip
     * that represents it. The chip stays null until fillTypesContainer attaches one, so it must be
     * set before a search or the select buttons read it.
     */
    private static class ObjectCategoryInfo {
        String name;
        int minType, maxType;
        Chip chip;

        public ObjectCategoryInfo(String name, int minType, int maxType) {
            this.name = name;
            this.minType = minType;
            this.maxType = maxType;
            this.chip = null;
        }

        public void setChip(Chip aChip) {
            this.chip = aChip;
        }

    }

    private EditText catalogET;
    // location filter row
    // time filter row
    private View selectedLocationRow;
    private View selectedTimefameRow;

    // Row for selecting types
    private ChipGroup typesContainer;
    /**
     * Categories in chip order; filled in onCreateView, and the search runs one query per checked
     * entry in this same order.
     */
    private ArrayList<ObjectCategoryInfo> objectTypes;

    // Rows for entering min/max value
    private View altRangeView, magRangeView, moreRangesView, sizeRangeView, raRangeView, decRangeView, sepRangeView, azmRangeView, distRangeView;
    private Button selectAllNoneBtn, doSearchBtn, resetSearchBtn;
    private Button showMoreFewerBtn;
    private  Spinner constellationSpinner = null;
    private Settings settings;

    /**
     * Null means any location: the search then leaves the chart's location untouched.
     */
    public ObservingSite siteForPlanner;
    /**
     * Takes precedence over siteForPlanner when the location row text is chosen.
     */
    private boolean useCurrentLocation = true;
    /**
     * When true, the tonight window is computed at search time and beginJD/endJD are ignored.
     */
    public boolean useTonightAsDateRange;
    /**
     * The infinite defaults mean no custom window; a custom window is used only when both ends are
     * finite, otherwise the rise/set filter is left open.
     */
    public double beginJD = Double.POSITIVE_INFINITY;
    public double endJD = Double.NEGATIVE_INFINITY;


    public PlannerFragment() {
        super();
        useTonightAsDateRange = true;
    }


    /**
     * Returns the Julian date at which planet 0 crosses -18 degrees of altitude with event flag 1,
     * evaluated at the chart's current date and location; used as the start of the tonight window.
     */
    public static double getDefaultTonightStartJD(){
        double JD = 0;

        Planet planet = SkyDatabase.getPlanet(0, SkyChart.getCSkyChartPtr());
        JD = SkyChart.computeObjectRiseSetTime(planet.cSkyObjectPtr, (short) 1, AstroLib.DEG_TO_RAD(-18f));

        return JD;
    }

    /**
     * Counterpart for the end of the tonight window: same body and altitude, but event flag -1,
     * and computed with the chart date moved one day ahead.
     */
    public static double getDefaultTonightEndJD(){
        double JD = 0;
        Planet planet = SkyDatabase.getPlanet(0, SkyChart.getCSkyChartPtr());
        double originalJD = SkyChart.getJulianDate();
        // evaluate for the following day, then restore the original date
        SkyChart.setJulianDate(originalJD + 1.0);
        JD = SkyChart.computeObjectRiseSetTime(planet.cSkyObjectPtr, (short) -1, AstroLib.DEG_TO_RAD(-18f));
        // The chart date is shared state, so it is put back right away; leaving it a day ahead
        // would shift everything else that reads it.
        SkyChart.setJulianDate(originalJD);

        return JD;
    }

    // ---------------------------------------------------------------
    private void doSearch(){
        // If a search is already running the request is dropped silently. The flag is set here on
        // the UI thread before the worker starts, and cleared only in the finally block of
        // _doSearch, which covers the success, no-category and bad-input paths.
        if( ! SkySafariActivity.currentInstance.chartView.dontFreeRegions){
            // Show activity indicator while working

            SkySafariActivity.currentInstance.showActivity(true);

            SkySafariActivity.currentInstance.chartView.dontFreeRegions = true;

            // Filtering and querying happen off the UI thread; every UI change after this point is
            // posted back with runOnUiThread.
            Runnable searchTask = new Runnable() {
                @Override
                public void run() {
                    _doSearch();
                }
            };
            (new Thread(searchTask)).start();
        }
    }

    // ---------------------------------------------------------------
    private void _doSearch() {
        // Saved before anything changes, so the chart can be put back after the search, both on
        // the normal path and in the ParseException handler.
        double currentLongitude = 0;
        double currentLatitude = 0;
        double currentElevation = 0;
        double currentTimeZone = 0;
        boolean currentDoAutoDaylightTime = false;
        boolean foundAny;

        // Holds the last text handed to the parser, so when parsing throws it is the value that
        // failed and the alert can quote it.
        String tmpStr = "";
        NumberFormat nf;
        // Locale-aware parsing, so a comma decimal separator works where the locale uses one.
        // NumberFormat.parse reads the leading number, so "5x" gives 5, and only text that does
        // not start with a number throws.
        nf = NumberFormat.getInstance();
        float min, max;

        try {
            // (1) Save current location settings because we may change them now and restore them afterwards.
            SkyDatabase.clearAllFilters();
            SkyDatabase.setFindDuplicates(true);

            currentLongitude = SkyChart.getLongitude();
            currentLatitude = SkyChart.getLatitude();
            currentElevation = SkyChart.getElevation();
            currentTimeZone = SkyChart.getTimeZone();
            currentDoAutoDaylightTime = SkyChart.doAutoDaylightTime();

            // Only longitude, latitude and elevation are switched; the site stores degrees, so
            // they are converted to radians, the unit the chart getters return and setLocation
            // takes back on restore.
            if (siteForPlanner != null) {
                SkyChart.setLocation(AstroLib.DEG_TO_RAD(siteForPlanner.getLocation().getLongitude()), AstroLib.DEG_TO_RAD(siteForPlanner.getLocation().getLatitude()), siteForPlanner.getElevation());
            }

            // (2) Set rise/set filter for the chosen time range (tonight, custom or any date)
            if (useTonightAsDateRange) {

                // Computed after the site switch above, so tonight's bounds follow the planner's
                // location rather than the chart's own.
                double beginRiseSetJD = getDefaultTonightStartJD();
                double endRiseSetJD = getDefaultTonightEndJD();
                SkyDatabase.setRiseSetFilter(beginRiseSetJD, endRiseSetJD);

                Log.i("doSearch", String.format("beginJD = %s; endJD = %s", SkyChart.formatLocalDateTime(beginJD), SkyChart.formatLocalDateTime(endJD)));
            } else if (! (Double.isInfinite(beginJD) || Double.isInfinite(endJD))){
                SkyDatabase.setRiseSetFilter(beginJD, endJD);
                Log.i("doSearch", String.format("beginJD = %s; endJD = %s", SkyChart.formatLocalDateTime(beginJD), SkyChart.formatLocalDateTime(endJD)));
            } else {
                // Spans from -HUGE_VAL to HUGE_VAL, so no date bound applies.
                SkyDatabase.setRiseSetFilter(-AstroLib.HUGE_VAL(), AstroLib.HUGE_VAL());
            }



            // (3) Set filter ranges
            float minFromDB = 0;
            float maxFromDB = 0;

            // Every range row below follows the same pattern: a blank field takes the database's
            // own bound for that quantity, a filled one is parsed, and both are converted to the
            // unit the setter takes. Example: magnitude min "6" with max blank gives
            // setMagnitudeFilter(6, getFindMagnitudeMaximum()).
            minFromDB = SkyDatabase.getFindMagnitudeMinimum();
            maxFromDB = SkyDatabase.getFindMagnitudeMaximum();

            String minString = getMinValue(magRangeView);
            String maxString = getMaxValue(magRangeView);

            if (minString.length() > 0) {
                tmpStr = minString;
                min = nf.parse(minString).floatValue();
            } else {
                min = minFromDB;
            }
            if (maxString.length() > 0) {
                tmpStr = maxString;
                max = nf.parse(maxString).floatValue();
            } else {
                max = maxFromDB;
            }

            SkyDatabase.setMagnitudeFilter(min, max);

            minFromDB = SkyDatabase.getFindDistanceMinimum(); // this is in LY. Convert to pc (divide by 3.261563761905889)
            maxFromDB = SkyDatabase.getFindDistanceMaximum(); // this is in LY. Convert to pc (divide by 3.261563761905889)

            minString = getMinValue(distRangeView);
            maxString = getMaxValue(distRangeView);


            // Example: a min of 100 light years becomes 100 / 3.261563761905889, about 30.7 pc,
            // when the filter is set below; a database fallback goes through the same division.
            if (minString.length() > 0) {
                tmpStr = minString;
                min = nf.parse(minString).floatValue();
            } else {
                min = minFromDB;
            }
            if (maxString.length() > 0) {
                tmpStr = maxString;
                max = nf.parse(maxString).floatValue();
            } else {
                max = maxFromDB;
            }

            //in the view LY is the display unit. Convert now to pc
            SkyDatabase.setDistanceFilter(min / 3.261563761905889, max / 3.261563761905889);

            minFromDB = SkyDatabase.getFindDecMinimum(); // this is in degrees. Convert to radians.
            maxFromDB = SkyDatabase.getFindDecMaximum(); // this is in degrees. Convert to radians.

            minString = getMinValue(decRangeView);
            maxString = getMaxValue(decRangeView);

            if (minString.length() > 0) {
                tmpStr = minString;
                min = nf.parse(minString).floatValue();
            } else {
                min = minFromDB;
            }
            if (maxString.length() > 0) {
                tmpStr = maxString;
                max = nf.parse(maxString).floatValue();
            } else {
                max = maxFromDB;
            }
            // Both degree bounds become radians; for example -30 to 30 degrees becomes about
            // -0.524 to 0.524.
            SkyDatabase.setDecFilter(AstroLib.DEG_TO_RAD(min), AstroLib.DEG_TO_RAD(max));

            minFromDB = SkyDatabase.getFindRAMinimum(); // this is in hours. Convert to radians.
            maxFromDB = SkyDatabase.getFindRAMaximum(); // this is in hours. Convert to radians.

            minString = getMinValue(raRangeView);
            maxString = getMaxValue(raRangeView);

            if (minString.length() > 0) {
                tmpStr = minString;
                min = nf.parse(minString).floatValue();
            } else {
                min = minFromDB;
            }
            if (maxString.length() > 0) {
                tmpStr = maxString;
                max = nf.parse(maxString).floatValue();
            } else {
                max = maxFromDB;
            }

            // RA is entered in hours; 6 h becomes about 1.571 rad, a quarter of a full circle.
            SkyDatabase.setRAFilter(AstroLib.HOUR_TO_RAD(min), AstroLib.HOUR_TO_RAD(max));

            minFromDB = SkyDatabase.getFindSizeMinimum(); // this is in arcmin. Convert to radians.
            maxFromDB = SkyDatabase.getFindSizeMaximum(); // this is in arcmin. Convert to radians.

            minString = getMinValue(sizeRangeView);
            maxString = getMaxValue(sizeRangeView);

            if (minString.length() > 0) {
                tmpStr = minString;
                min = nf.parse(minString).floatValue();
            } else {
                min = minFromDB;
            }
            if (maxString.length() > 0) {
                tmpStr = maxString;
                max = nf.parse(maxString).floatValue();
            } else {
                max = maxFromDB;
            }

            // Size is entered in arcminutes; 60 arcmin becomes about 0.01745 rad.
            SkyDatabase.setSizeFilter(AstroLib.ARCMIN_TO_RAD(min), AstroLib.ARCMIN_TO_RAD(max));

            minFromDB = SkyDatabase.getFindSeparationMinimum(); // this is in arcsec. Convert to radians.
            maxFromDB = SkyDatabase.getFindSeparationMaximum(); // this is in arcsec. Convert to radians.

            minString = getMinValue(sepRangeView);
            maxString = getMaxValue(sepRangeView);

            if (minString.length() > 0) {
                tmpStr = minString;
                min = nf.parse(minString).floatValue();
            } else {
                min = minFromDB;
            }
            if (maxString.length() > 0) {
                tmpStr = maxString;
                max = nf.parse(maxString).floatValue();
            } else {
                max = maxFromDB;
            }

            // Separation is entered in arcseconds; 10 arcsec becomes about 0.0000485 rad.
            SkyDatabase.setSeparationFilter(AstroLib.ARCSEC_TO_RAD(min), AstroLib.ARCSEC_TO_RAD(max));

            minFromDB = SkyDatabase.getFindAltitudeMinimum(); // this is in degrees. Convert to radians.
            maxFromDB = SkyDatabase.getFindAltitudeMaximum(); // this is in degrees. Convert to radians.

            minString = getMinValue(altRangeView);
            maxString = getMaxValue(altRangeView);

            if (minString.length() > 0) {
                tmpStr = minString;
                min = nf.parse(minString).floatValue();
            } else {
                min = minFromDB;
            }

            if (maxString.length() > 0) {
                tmpStr = maxString;
                max = nf.parse(maxString).floatValue();
            } else {
                max = maxFromDB;
            }

            // Altitude bounds in degrees become radians; a min of 30 becomes about 0.524.
            SkyDatabase.setAltitudeFilter(AstroLib.DEG_TO_RAD(min), AstroLib.DEG_TO_RAD(max));

            minFromDB = SkyDatabase.getFindAzimuthMinimum(); // this is in degrees. Convert to radians.
            maxFromDB = SkyDatabase.getFindAzimuthMaximum(); // this is in degrees. Convert to radians.

            minString = getMinValue(azmRangeView);
            maxString = getMaxValue(azmRangeView);

            if (minString.length() > 0) {
                tmpStr = minString;
                min = nf.parse(minString).floatValue();
            } else {
                min = minFromDB;
            }

            if (maxString.length() > 0) {
                tmpStr = maxString;
                max = nf.parse(maxString).floatValue();
            } else {
                max = maxFromDB;
            }

            // Azimuth bounds in degrees become radians the same way; 0 to 180 becomes 0 to about
            // 3.1416.
            SkyDatabase.setAzimuthFilter(AstroLib.DEG_TO_RAD(min), AstroLib.DEG_TO_RAD(max));

            // (4) Set constellation filter

            SkyDatabase.setConstellationFilter(constellationSpinner.getSelectedItemPosition());

            // (5) Set catalog filter
            SkyDatabase.setFindCatalogs(catalogET.getText().toString());


            // (6) Do the search
            SkyObjectID[] origIDs = ObjectListMgr.getSkyObjectIDs();
            // origIDs is one preallocated buffer. Each checked category writes its hits starting
            // at offset total and may use only the space left, so the results of later categories
            // follow the earlier ones. Example: with a buffer of 500 where stars return 120, the
            // next query starts at 120 with room for 380.
            int total = 0;
            int count;
            foundAny = false;
            // All other filters stay set across iterations; only the type filter changes per
            // category. foundAny records that at least one chip was checked, not that a query
            // returned objects, so zero hits still open the list with count 0.
            for (final ObjectCategoryInfo info : objectTypes) {
                if (info.chip.isChecked()) {
                    SkyDatabase.setTypeFilter(info.minType, info.maxType);
                    // The returned count advances total, which moves the write offset for the next
                    // category.
                    count = SkyChart.findSkyObjects(origIDs, total, origIDs.length - total);
                    total += count;
                    foundAny = true;
                }
            }


            // now reset the filter ranges
            SkyDatabase.clearAllFilters();

            // now reset location and time settings

            if (siteForPlanner != null) {
                // Restored only when a site was applied; with any location the chart was never
                // moved.
                SkyChart.setLocation(currentLongitude, currentLatitude, currentElevation);
                SkyChart.setTimeZone(currentTimeZone);
                SkyChart.doAutoDaylightTime(currentDoAutoDaylightTime);
            }


            // Reached only when no category chip was checked. The alert is posted to the UI
            // thread, and the return still runs the finally block that clears the busy flag.
            if (!foundAny) {
                Runnable noResultsTask = new Runnable() {
                    @Override
                    public void run() {
                        SkySafariActivity.currentInstance.showActivity(false);
                        // The fragment may have been detached while the worker ran; without an
                        // activity the alert is skipped, but the activity indicator is hidden
                        // first either way.
                        if (getActivity() == null) return;

                        Utility.showAlert(getActivity(), getString(R.string.plannerfrag_searchalert_title),
                                getString(R.string.plannerfrag_searchalert_mes), null);

                    }
                };
                SkySafariActivity.currentInstance.runOnUiThread(noResultsTask);

                return;
            }

            // Only the first total entries of the buffer are sorted.
            SkyChart.sortSearchResults(origIDs, total, 2);


            // Built on the worker thread and captured as final by the UI task; the list wraps the
            // buffer, with count marking how many entries are valid.
            final ObjectList objectList = new ObjectList();
            objectList.skyObjectIDs = origIDs;
            objectList.count = total;
            objectList.title = SkySafariActivity.currentInstance.getString(R.string.plannerfrag_searchres);
            objectList.indexed = false;
            objectList.showCommonName = true;

            Runnable resultsTask = new Runnable() {
                @Override
                public void run() {
                    SkySafariActivity.currentInstance.showActivity(false);
                    // Same detach check as the alert path: no activity means no results screen.
                    if (getActivity() == null) return;

                    ObjectListFragment fragment = new ObjectListFragment();
                    fragment.objectList = objectList;
                    fragment.showSettings = true;
                    fragment.searchResults = true;
                    fragment.wantsTonightOnlyFilter = false;
                    // Opened in the same container that holds the planner.
                    CommonFragment.addFragment(fragment, containerResourceID);
                }
            };
            SkySafariActivity.currentInstance.runOnUiThread(resultsTask);

        } catch (ParseException e) {
            // Reset Filter; object Range
            SkyDatabase.clearAllFilters();
            // Mirrors the normal cleanup: filters cleared and the saved location, time zone and
            // daylight setting restored, so a bad entry leaves no planner state in the chart or
            // the database.
            if (siteForPlanner != null) {
                SkyChart.setLocation(currentLongitude, currentLatitude, currentElevation);
                SkyChart.setTimeZone(currentTimeZone);
                SkyChart.doAutoDaylightTime(currentDoAutoDaylightTime);
            }
            // Copied into a final local because tmpStr is reassigned and so cannot be captured by
            // the anonymous class.
            final String badStr = tmpStr;
            Runnable badRangeTask = new Runnable() {
                @Override
                public void run() {
                    SkySafariActivity.currentInstance.showActivity(false);
                    if (getActivity() == null) return;

                    // The resource text is followed by the bad input and a closing quote.
                    Utility.showAlert(getActivity(), getString(R.string.plannerfrag_alert_badrange) + badStr + "\"", null);

                }
            };
            SkySafariActivity.currentInstance.runOnUiThread(badRangeTask);

        } finally {
            // Runs on every exit, including exceptions other than ParseException, so a later
            // search is not blocked.
            SkySafariActivity.currentInstance.chartView.dontFreeRegions = false;
        }
    }

    /**
     * Snapshots the chart's current position into a new site named as the current location. Chart
     * radians become degrees for init, the elevation is copied, and the chart's time zone value is
     * multiplied by 24 before it is stored. Called from onCreateView after the location row
     * exists, because it refreshes that row.
     */
    public void setSiteToCurrentLocation(){
        double currentLong = AstroLib.RAD_TO_DEG(SkyChart.getLongitude());
        double currentLat = AstroLib.RAD_TO_DEG(SkyChart.getLatitude());
        String siteName = getString(R.string.generic_app_currentlocation);
        ObservingSite copiedObservingSite = ObservingSite.create();
        copiedObservingSite.init(currentLat, currentLong, siteName);
        copiedObservingSite.setElevation(SkyChart.getElevation());
        copiedObservingSite.setTimezone(SkyChart.getTimeZone()*24);
        siteForPlanner = copiedObservingSite;
        useCurrentLocation = true;
        updateUIToReflectLocation();

    }

    /**
     * Null site plus the cleared flag make the row show the any-location text, and make the search
     * leave the chart's location alone.
     */
    public void setSiteToAnyLocation(){
        siteForPlanner = null;
        useCurrentLocation = false;
        updateUIToReflectLocation();
    }

    /**
     * A chosen site clears the current-location flag, so the row shows the site's name.
     */
    public void setSiteForPlanner(ObservingSite s){
        this.siteForPlanner = s;
        useCurrentLocation = false;
        updateUIToReflectLocation();
    }

    /**
     * Current location wins over any stored site; otherwise the site name is shown, or the
     * any-location text when none is set. Must not run before onCreateView has found
     * selectedLocationRow.
     */
    private void updateUIToReflectLocation(){

        TextView detailTV = selectedLocationRow.findViewById(R.id.ssviewholder_item_detail_text);
        if(useCurrentLocation){
            detailTV.setText(getString(R.string.generic_app_currentlocation));
            return;
        }
        if(siteForPlanner != null){
            detailTV.setText(siteForPlanner.getName());
        } else {
            detailTV.setText(getString(R.string.generic_app_anylocation));
        }
    }
    /**
     * Tonight wins. A custom window shows the begin date and both clock times, such as a date
     * followed by "21:00 - 23:30", taking the date from beginJD only, even when endJD falls on a
     * later day. Otherwise the any-date text is shown.
     */
    private void updateUIToReflectTime(){

        TextView detailTV = selectedTimefameRow.findViewById(R.id.ssviewholder_item_detail_text);
        if(useTonightAsDateRange){
            detailTV.setText(getString(R.string.generic_app_visibletonight));
            return;
        }
        if(! (Double.isInfinite(beginJD) || Double.isInfinite(endJD))){
            String timeString;
            String timeFormat = SkyChart.getLocalTimeFormat();
            String dateFormat = SkyChart.getLocalDateFormat();
            // A chart time format containing %p is treated as 12-hour; times are then formatted
            // with %I:%M %p, otherwise with %H:%M.
            boolean is24HourFormat = !timeFormat.contains("%p");

            if(is24HourFormat){
                timeString = SkyChart.formatLocalDateTime("%H:%M", beginJD);
            } else {
                timeString = SkyChart.formatLocalDateTime("%I:%M %p", beginJD);
            }
            String dateString = SkyChart.formatLocalDateTime(dateFormat, beginJD);
            String timeString2;
            if(is24HourFormat){
                timeString2 = SkyChart.formatLocalDateTime("%H:%M", endJD);
            } else {
                timeString2 = SkyChart.formatLocalDateTime("%I:%M %p", endJD);
            }
            detailTV.setText(String.format("%s %s - %s", dateString, timeString, timeString2));
        } else {
            detailTV.setText(getString(R.string.planner_time_settings_onanydate));
        }
    }

    /**
     * Trimmed, so a whitespace-only field counts as blank and falls back to the database bound.
     */
    private String getMaxValue(View rowView){
        EditText et = rowView.findViewById(R.id.searchRangeRow_maxTF);
        return et.getText().toString().trim();
    }
    private String getMinValue(View rowView){
        EditText et = rowView.findViewById(R.id.searchRangeRow_minTF);
        return et.getText().toString().trim();
    }


    // ---------------------------------------------------------------
    @Override
    public void onClick(View view) {
        // Views are told apart by identity against the stored references.
        if (view == doSearchBtn) {
            doSearch();
        } else if (view == resetSearchBtn) {
            resetSearch();
        } else if (view == selectAllNoneBtn) {
            // The toggle only checks whether any chip is checked: with none it selects all, with
            // one or more it clears all.
            List<Integer> selectedIds = typesContainer.getCheckedChipIds();
            if(selectedIds.isEmpty()){
                setAllCheckBoxes(true);
            } else {
                setAllCheckBoxes(false);
            }
        } else if (view == selectedLocationRow){
            // Hands the current location choice and a reference to this planner to the location
            // settings screen.
            PlannerLocationSettingsFragment fragment = new PlannerLocationSettingsFragment();
            fragment.planner = this;
            fragment.selectedSite = siteForPlanner;
            fragment.useCurrentLocation = useCurrentLocation;
            CommonFragment.addFragment(fragment, containerResourceID);
        } else if (view == selectedTimefameRow){
            // Hands the current window, including infinite ends meaning any date, and a reference
            // to this planner to the time settings screen.
            PlannerTimeSettingsFragment fragment = new PlannerTimeSettingsFragment();
            fragment.planner = this;
            fragment.useTonightAsDateRange= useTonightAsDateRange;
            fragment.beginJD = beginJD;
            fragment.endJD = endJD;
            CommonFragment.addFragment(fragment, containerResourceID);
        } else if (view == showMoreFewerBtn){

            // Hiding changes only visibility; the values in the hidden rows still go into every
            // search.
            if(moreRangesView.getVisibility() == View.VISIBLE){
                moreRangesView.setVisibility(View.GONE);
                showMoreFewerBtn.setText(R.string.plannerfrag_showMore);
            } else {
                moreRangesView.setVisibility(View.VISIBLE);
                showMoreFewerBtn.setText(R.string.plannerfrag_showFewer);
            }

        }
    }


    /**
     * Inflates the planner layout and wires each row. Order matters where a call reads views found
     * earlier: setSiteToCurrentLocation needs selectedLocationRow, fillTypesContainer needs
     * typesContainer and objectTypes, and the range labels need their row views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment 

        // set the help filename specific to this fragment
        helpFilename = "Planner Help.html";

        // load the inflated view object from the fragment layout file
        mainView = inflater.inflate(R.layout.planner, container, false);

        // set the title
        installCustomTitle(getString(R.string.plannerfrag_title));

        // --
        catalogET = mainView.findViewById(R.id.planner_catalogET);

        // --
        // -  location selector
        // --
        selectedLocationRow = mainView.findViewById(R.id.planner_selectedLocationRow);

        TextView tv = selectedLocationRow.findViewById(R.id.ssviewholder_item_text);
        tv.setText(getString(R.string.plannerfrag_selectedLocation));
        selectedLocationRow.setOnClickListener(this);
        // Each new view starts from the chart's current location, replacing any earlier site
        // choice.
        setSiteToCurrentLocation();

        // --
        // -  time selector
        // --
        selectedTimefameRow = mainView.findViewById(R.id.planner_selectedTimeframeRow);
        selectedTimefameRow.setOnClickListener(this);
        tv = selectedTimefameRow.findViewById(R.id.ssviewholder_item_text);
        tv.setText(getString(R.string.plannerfrag_visible));
        TextView detailTV = selectedTimefameRow.findViewById(R.id.ssviewholder_item_detail_text);


        // --
        // -- Row for selecting types
        // --
        typesContainer = mainView.findViewById(R.id.planner_typesChipGroup);
        // Each entry gives a name and a type range. Stars, double stars, variable stars and
        // galaxies span from one type constant to another; the rest name a single type. The order
        // here is both the chip order and the query order.
        objectTypes = new ArrayList<ObjectCategoryInfo>();
        objectTypes.add(new ObjectCategoryInfo(getString(R.string.generic_stars), SkyObject.TYPE_SINGLE_STAR, SkyObject.TYPE_NON_STAR));
        objectTypes.add(new ObjectCategoryInfo(getString(R.string.generic_doubleStars), SkyObject.TYPE_DOUBLE_STAR, SkyObject.TYPE_BIN_VAR_STAR));
        objectTypes.add(new ObjectCategoryInfo(getString(R.string.generic_variableStars), SkyObject.TYPE_DBL_VAR_STAR, SkyObject.TYPE_VARIABLE_STAR));
        objectTypes.add(new ObjectCategoryInfo(getString(R.string.generic_openClusters), SkyObject.TYPE_OPEN_CLUSTER, SkyObject.TYPE_OPEN_CLUSTER));
        objectTypes.add(new ObjectCategoryInfo(getString(R.string.generic_globularClusters), SkyObject.TYPE_GLOBULAR_CLUSTER, SkyObject.TYPE_GLOBULAR_CLUSTER));
        objectTypes.add(new ObjectCategoryInfo(getString(R.string.generic_brightNebulae), SkyObject.TYPE_BRIGHT_NEBULA, SkyObject.TYPE_BRIGHT_NEBULA));
        objectTypes.add(new ObjectCategoryInfo(getString(R.string.generic_darkNebulae), SkyObject.TYPE_DARK_NEBULA, SkyObject.TYPE_DARK_NEBULA));
        objectTypes.add(new ObjectCategoryInfo(getString(R.string.generic_planetaryNebulae), SkyObject.TYPE_PLANETARY_NEBULA, SkyObject.TYPE_PLANETARY_NEBULA));
        objectTypes.add(new ObjectCategoryInfo(getString(R.string.generic_galaxies), SkyObject.TYPE_GALAXY, SkyObject.TYPE_IRREGULAR_GALAXY));
        objectTypes.add(new ObjectCategoryInfo(getString(R.string.generic_quasars), SkyObject.TYPE_QUASAR, SkyObject.TYPE_QUASAR));
        objectTypes.add(new ObjectCategoryInfo(getString(R.string.generic_planets), SkyObject.TYPE_PLANET, SkyObject.TYPE_PLANET));
        objectTypes.add(new ObjectCategoryInfo(getString(R.string.generic_moons), SkyObject.TYPE_MOON, SkyObject.TYPE_MOON));
        objectTypes.add(new ObjectCategoryInfo(getString(R.string.generic_asteroids), SkyObject.TYPE_ASTEROID, SkyObject.TYPE_ASTEROID));
        objectTypes.add(new ObjectCategoryInfo(getString(R.string.generic_comets), SkyObject.TYPE_COMET, SkyObject.TYPE_COMET));
        objectTypes.add(new ObjectCategoryInfo(getString(R.string.generic_satellites), SkyObject.TYPE_SATELLITE, SkyObject.TYPE_SATELLITE));
        // Must follow the list fill, since it attaches to each entry the chip that the search and
        // the select buttons read.
        fillTypesContainer();
        typesContainer.setOnCheckedStateChangeListener(this);

        // --
        // -- Rows for entering min/max value
        // --
        altRangeView = mainView.findViewById(R.id.planner_altRange);
        magRangeView = mainView.findViewById(R.id.planner_magRange);
        moreRangesView = mainView.findViewById(R.id.planner_moreRanges);
        sizeRangeView = mainView.findViewById(R.id.planner_sizeRange);
        raRangeView = mainView.findViewById(R.id.planner_raRange);
        decRangeView = mainView.findViewById(R.id.planner_decRange);
        azmRangeView = mainView.findViewById(R.id.planner_azmRange);
        distRangeView = mainView.findViewById(R.id.planner_distRange);
        sepRangeView = mainView.findViewById(R.id.planner_sepRange);

        showMoreFewerBtn = mainView.findViewById(R.id.planner_showMoreFewerBtn);
        showMoreFewerBtn.setOnClickListener(this);


        tv = magRangeView.findViewById(R.id.searchRangeRow_mainText);
        tv.setText(R.string.plannerfrag_magnitude);

        tv = sizeRangeView.findViewById(R.id.searchRangeRow_mainText);
        tv.setText(R.string.plannerfrag_sizearc);

        tv = raRangeView.findViewById(R.id.searchRangeRow_mainText);
        tv.setText(R.string.plannerfrag_aschours);

        tv = decRangeView.findViewById(R.id.searchRangeRow_mainText);
        tv.setText(R.string.plannerfrag_decldegree);

        tv = altRangeView.findViewById(R.id.searchRangeRow_mainText);
        tv.setText(R.string.plannerfrag_altdegree);

        tv = azmRangeView.findViewById(R.id.searchRangeRow_mainText);
        tv.setText(R.string.plannerfrag_azimdegree);

        tv = distRangeView.findViewById(R.id.searchRangeRow_mainText);
        tv.setText(R.string.plannerfrag_distlightyears);

        tv = sepRangeView.findViewById(R.id.searchRangeRow_mainText);
        tv.setText(R.string.plannerfrag_separcsec);

        // Both fields of each range row start a search on Enter.
        setOnEditorActionListener(magRangeView);
        setOnEditorActionListener(sizeRangeView);
        setOnEditorActionListener(raRangeView);
        setOnEditorActionListener(decRangeView);
        setOnEditorActionListener(altRangeView);
        setOnEditorActionListener(azmRangeView);
        setOnEditorActionListener(distRangeView);
        setOnEditorActionListener(sepRangeView);


        // --
        // -- Main action buttons
        // --
        doSearchBtn = mainView.findViewById(R.id.planner_doSearchBtn);
        resetSearchBtn = mainView.findViewById(R.id.planner_resetSearchBtn);
        selectAllNoneBtn = mainView.findViewById(R.id.planner_selectAllBtn);

        doSearchBtn.setOnClickListener(this);
        resetSearchBtn.setOnClickListener(this);
        selectAllNoneBtn.setOnClickListener(this);

        catalogET.setOnEditorActionListener(this);


        constellationSpinner = mainView.findViewById(R.id.planner_constellationSpinner);


        // If app is in night vision make the spinner popup background red.
        if(SkySafariActivity.isNightVision() && SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()){
            try {
            // Looked up by reflection; any failure is logged and the spinner keeps its default
            // popup.
            Method setPopupBackgroundDrawable = Spinner.class.getMethod("setPopupBackgroundDrawable",Drawable.class);
            setPopupBackgroundDrawable.invoke(constellationSpinner,new ColorDrawable(android.graphics.Color.RED));
            } catch(Exception e){
                Log.d("PlannerFragment","couldn't invoke setPopupBackgroundDrawable");
            }
        }

        int spinnerLayout = R.layout.spinner_row;
        // The red row layout is chosen under the same night vision condition as the popup
        // background.
        if(SkySafariActivity.isNightVision() && SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()){
            spinnerLayout = R.layout.spinner_row_red;
        }

        ArrayList<String> spinnerElements = new ArrayList<>();
        // Position 0 is the all-constellations entry and position i+1 holds constellation i; the
        // search passes the raw selected position to setConstellationFilter.
        spinnerElements.add(getString(R.string.plannerfrag_allconst));
        for (int i = 0; i < 88; i++) {
            spinnerElements.add(SkyDatabase.getConstellationName(i));
        }
        ArrayAdapter<String> constellationAdapter = new ArrayAdapter<>(getActivity(), spinnerLayout, spinnerElements);
        constellationSpinner.setAdapter(constellationAdapter);


        return mainView;
    }

    private void fillTypesContainer(){


        // One checkable chip per category, added in list order; it needs an attached activity for
        // its context.
        for(final ObjectCategoryInfo info : objectTypes){
            Chip chip = new Chip(getActivity());
            chip.setText(info.name);
            chip.setChipBackgroundColorResource(R.color.color_accent_chip);
            chip.setCloseIconVisible(false);
            chip.setCheckedIconVisible(true);
            chip.setCheckable(true);
            chip.setTextColor(Utility.colorFromAttr(R.attr.colorOnPrimary));
            info.setChip(chip);
            typesContainer.addView(chip);

        }
    }


    /**
     * The min and max fields of the row share this fragment as their listener.
     */
    private void setOnEditorActionListener(View rowView){
        EditText et = rowView.findViewById(R.id.searchRangeRow_minTF);
        et.setOnEditorActionListener(this);
        et = rowView.findViewById(R.id.searchRangeRow_maxTF);
        et.setOnEditorActionListener(this);
    }

    // ---------------------------------------------------------------
    // Gets called when keypad "Enter" is pressed
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only a key-down Enter event starts a search; editor actions without a key event return
        // false, so the framework handles them itself.
        if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                Utility.hideKeyboard(this);

                doSearch();
                return true;
            }
        }
        return false;
    }


    // ---------------------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();
    }

    // ---------------------------------------------------------------
    @Override
    public void onResume() {
        // Redraws both summary rows from the public fields, so choices made through the setters or
        // field writes while this fragment was not resumed are shown.
        super.onResume();
        settings = SkySafariActivity.currentInstance.settings;
        updateUIToReflectLocation();
        updateUIToReflectTime();
    }

    // ---------------------------------------------------------------
    private void resetSearch() {
        // Clears the category chips, all sixteen range fields and the constellation choice; the
        // catalog text, the location and the time window are left as they are.
        setAllCheckBoxes(false);
        setMinValue(magRangeView, "");
        setMaxValue(magRangeView, "");

        setMinValue(sizeRangeView, "");
        setMaxValue(sizeRangeView, "");

        setMinValue(raRangeView, "");
        setMaxValue(raRangeView, "");

        setMinValue(decRangeView, "");
        setMaxValue(decRangeView, "");

        setMinValue(altRangeView, "");
        setMaxValue(altRangeView, "");

        setMinValue(azmRangeView, "");
        setMaxValue(azmRangeView, "");

        setMinValue(distRangeView, "");
        setMaxValue(distRangeView, "");

        setMinValue(sepRangeView, "");
        setMaxValue(sepRangeView, "");

        constellationSpinner.setSelection(0);
    }


    private void setAllCheckBoxes(boolean check) {
        for(ObjectCategoryInfo info : objectTypes){
            info.chip.setChecked(check);
        }
        // The button label tracks the last bulk action and offers the opposite one next.
        selectAllNoneBtn.setText(check ? R.string.generic_app_selectnone : R.string.generic_app_selectall);
    }


    private void setMaxValue(View rowView, String value) {
        EditText et = rowView.findViewById(R.id.searchRangeRow_maxTF);
        et.setText(value);
    }


    private void setMinValue(View rowView, String value) {
        EditText et = rowView.findViewById(R.id.searchRangeRow_minTF);
        et.setText(value);
    }

    public void onFocusChange(View view, boolean hasFocus) {
    }

    /**
     * Registered on the chip group but has an empty body; the search reads each chip's checked
     * state directly.
     */
    @Override
    public void onCheckedChanged(ChipGroup group, List<Integer> checkedIds) {

    }
}
