/*
 * Shows an object's computed data as a scrolling list of label/value rows, with section headers
 * and optional event-time buttons. Rows come from updateObjectInfo, which stores the count and
 * array and notifies the list, which then reads the new count and rows. A pair with
 * a null label becomes a section header. A pair with a finite jd gets a time button. Tapping that
 * button sets the app's date to the pair's Julian date and asks an ObjectInfoFragment delegate to
 * recenter. skyObjectID is read in onCreateView to set the title.
 */
package com.norvelin.skysafari;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ObjectInfoDataFragment extends SSPagedFragment implements Constants {
    private static final String TAG = "ObjectInfoDataFragment";
    /**
     * Row index plus this offset is used as the time button's tag. For example, row 3 gets tag
     * 1003, and onClick subtracts the offset to read infoPairs[3]. Tags below the offset are
     * ignored.
     */
    private static final int EVENT_BTN_TAG_BASE = 1000;

    private class TimeButtonHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag is always an Integer set in getView, so the cast holds for buttons this
            // adapter configured.
            int btnTag = (Integer)view.getTag();
            if (btnTag < EVENT_BTN_TAG_BASE)
                return;
            int pairIdx = btnTag - EVENT_BTN_TAG_BASE;
            double jd = infoPairs[pairIdx].jd;
            // An infinite jd marks a pair that has no event time, so there is nothing to jump to.
            if (Double.isInfinite(jd))
                return;
            // Selection lock and real-time mode are switched off before the date is set, so the
            // chart is left showing the chosen instant.
            SkyChart.setSelectedObjectLocked(false);
            SkySafariActivity sfa = SkySafariActivity.currentInstance;
            sfa.settings.setRealTime(false);
            sfa.setJulianDate(jd);
            // Only an ObjectInfoFragment delegate is asked to recenter; any other delegate leaves
            // the view where it is.
            if (delegate instanceof ObjectInfoFragment)
                ((ObjectInfoFragment)delegate).handleCenterBtn();
        }
    }

    private class ObjectInfoDataListAdapter implements ListAdapter {
        @Override
        public int getCount() {
            // Uses numPairs rather than infoPairs.length, so the reported count can be smaller
            // than the array.
            return numPairs;
        }

        @Override
        public Object getItem(int index) {
            return null; // Unimplemented
        }

        @Override
        public long getItemId(int index) {
            return (long)index;
        }

        @Override
        public int getItemViewType(int index) {
            return -1; // Unused
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            View rowView = null;
            // An index at or beyond numPairs yields a null row view.
            if (index < numPairs) {
                SkyObjectInfoString pair = infoPairs[index];
                // A null label marks a section header, and the pair's value is used as the section
                // title.
                if (pair.label == null) {
                    rowView = getActivity().getLayoutInflater().inflate(R.layout.object_info_section, null);
                    TextView labelTV = (TextView)rowView.findViewById(R.id.objectInfo_sectionTitle);
                    labelTV.setText(infoPairs[index].value);
                }
                else {
                    rowView = getActivity().getLayoutInflater().inflate(R.layout.object_info_row, null);
                    // The button appears only for a finite event time and only when neither the
                    // SKY_BOX nor the CELESTRON_ORIGIN flag is set.
                    if (!Double.isInfinite(pair.jd) && !SkySafariApp.SKY_BOX && !SkySafariApp.CELESTRON_ORIGIN) {
                        Button eventBtn = (Button)rowView.findViewById(R.id.objectInfo_time_btn);
                        eventBtn.setVisibility(View.VISIBLE);
                        eventBtn.setTag(Integer.valueOf(index + EVENT_BTN_TAG_BASE));
                        eventBtn.setOnClickListener(timeButtonHandler);
                    }
                    TextView labelTV = (TextView)rowView.findViewById(R.id.objectInfo_label);
                    TextView valueTV = (TextView)rowView.findViewById(R.id.objectInfo_value);
                    labelTV.setTextSize(15f);
                    labelTV.setText(pair.label);
                    valueTV.setText(pair.value);
                }
            }
            return rowView;
        }

        @Override
        public int getViewTypeCount() {
            return 1; // Unimplemented
        }

        @Override
        public boolean hasStableIds() {
            return false; // Unused
        }

        @Override
        public boolean isEmpty() {
            return numPairs == 0;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            dataSetObservable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            dataSetObservable.unregisterObserver(observer);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Rows are not selectable as list items; the time button still receives taps through
            // its own listener.
            return false; // Just assume everything is disabled
        }

        @Override
        public boolean isEnabled(int position) {
            return false; // Just assume everything is disabled
        }
    }

    private final DataSetObservable dataSetObservable = new DataSetObservable();
    private int numPairs = 0;
    /**
     * Starts as an empty array, so the list shows nothing before the first update arrives.
     */
    private SkyObjectInfoString infoPairs[] = new SkyObjectInfoString[0];
    private ListView mainList;
    private ViewGroup containerView;
    private TimeButtonHandler timeButtonHandler;
    /**
     * Must be assigned before onCreateView for the title to be filled in; the title is set only
     * when the database lookup returns an object.
     */
    SkyObjectID skyObjectID;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.object_info_data, container, false);
        initializePageButtons();

        // Set up info list
        mainList = (ListView)mainView.findViewById(R.id.objectInfo_mainList);
        // The adapter reads numPairs and infoPairs directly each time it builds a row, so it
        // always reflects the latest update.
        mainList.setAdapter(new ObjectInfoDataListAdapter());
        Utility.removeOverscroll(mainList);
        mainList.setDivider(null);
        // Created here, before the list first lays out its rows, so getView never attaches a null
        // listener.
        timeButtonHandler = new TimeButtonHandler();

        // Set object title
        SkyObject skyObject = SkyDatabase.getSkyObject(skyObjectID);
        if (skyObject != null) {
        	objectName.setText(SkyChart.getSkyObjectName(skyObject.cSkyObjectPtr, false));
        }
        return mainView;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    // ObjectInfoUpdate Listener
    @Override
    public void updateObjectInfo(int numPairs, SkyObjectInfoString[] infoPairs) {
        this.numPairs = numPairs;
        this.infoPairs = infoPairs;
        // Observers are notified so the list reads the new count and rebuilds every row from the
        // new pairs.
        dataSetObservable.notifyChanged();
    }
}
