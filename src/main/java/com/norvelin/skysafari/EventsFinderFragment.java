/*
 * Lists sky events found between a start and an end Julian date and lets the user change either
 * date. onCreateView sets the range from now to seven days later, and onStart loads the search
 * configuration from default preferences, labels the date buttons and runs the search. Either date
 * button opens a date-time dialog whose picker callbacks keep rebuilding editingJD. Dismissing the
 * dialog commits that value to the chosen bound, keeps start no later than end, and searches
 * again. The filter button opens the settings fragment and sets a flag so onResume reloads the
 * configuration. The adapter reads the shared events field directly, and each row opens a detail
 * fragment.
 */
package com.norvelin.skysafari;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventsFinderFragment extends CustomTitleFragment
        implements View.OnClickListener,
        TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener {

    private static final String TAG = "EventsFinderFragment";
    private Button startTimeBtn, endTimeBtn;
    /**
     * Julian dates in days that bound the search; jdChanged keeps startJD <= endJD.
     */
    private double startJD, endJD;
    /**
     * Set when the settings fragment is opened and cleared in onResume, which then reloads the
     * configuration.
     */
    private boolean filtersHaveChanged = false;

    /**
     * Replaced by a new list on each refresh; the adapter reads this field on every bind, so
     * notifyDataSetChanged is enough to show the new list.
     */
    ArrayList<SkyEventJ> events;
    SkyEventConfigurationJ config;

    private RecyclerView eventsRv;
    private EventsFinderAdapter eventsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        events = new ArrayList<SkyEventJ>();
        filtersHaveChanged = false;

        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_events, container, false);

        installCustomTitle(getString(R.string.eventsFinderFrag_title));

        filterBtn.setVisibility(View.VISIBLE);
        filterBtn.setOnClickListener(this);

        // events view

        startTimeBtn = (Button) mainView.findViewById(R.id.eventsFinder_startTimeButton);
        endTimeBtn = (Button) mainView.findViewById(R.id.eventsFinder_endTimeButton);
        startTimeBtn.setOnClickListener(this);
        endTimeBtn.setOnClickListener(this);

        startJD = SkyChart.getJulianDate();
        // Julian dates count days, so +7 is one week ahead: a start of 2460000.5 gives an end of
        // 2460007.5.
        endJD = SkyChart.getJulianDate() + 7;   // 7 days from now

        eventsRv = mainView.findViewById(R.id.eventsRv);
        eventsRv.setLayoutManager(new LinearLayoutManager(SkySafariActivity.currentActivity));
        eventsAdapter = new EventsFinderAdapter();
        eventsRv.setAdapter(eventsAdapter);

        return mainView;

    } // end method onCreateView()

    @Override
    public void onResume() {
        super.onResume();
        // Set only by the filter button, so this reload happens after returning from the settings
        // screen.
        if (filtersHaveChanged) {
            filtersHaveChanged = false;
            updateConfig();
            updateStartEndTimes();
            refreshEvents();
        }
    }

    public void onStart() {
        super.onStart();
        // The configuration must be loaded before refreshEvents, because findSkyEvents searches
        // with it.
        updateConfig();
        updateStartEndTimes();
        refreshEvents();
    }

    @Override
    public void onClick(View view) {
        if (view == startTimeBtn || view == endTimeBtn) {
            final Dialog dialog = new Dialog(getActivity(), R.style.PickerDialog);
            dialog.setContentView(R.layout.date_time_dialog);
            // The pickers are kept in fields so that each change callback can read the other
            // picker's current values.
            timePicker = (TimePicker) dialog.findViewById(R.id.timeDatePicker_timePicker);
            datePicker = (DatePicker) dialog.findViewById(R.id.timeDatePicker_datePicker);

            Button nowBtn = (Button) dialog.findViewById(R.id.timeDatePicker_nowBtn);
            nowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DateTime nowDT = Utility.convertJDToDateTime(AstroLib.AACurrentUTC(), null);
                    // DateTime months are 1-based and DatePicker months are 0-based, hence the -1;
                    // passing this fragment keeps onDateChanged attached after re-init.
                    datePicker.init((int) nowDT.year, nowDT.month - 1, (int) nowDT.day, EventsFinderFragment.this);
                    timePicker.setHour(nowDT.hour);
                    timePicker.setMinute(nowDT.minute);
                }
            });

            double startingTime = 0;
            if (view == startTimeBtn) {
                startingTime = startJD;
                dialog.setTitle(R.string.observingSession_pickStartingTime);
                // doingStart tells jdChanged which bound the edited value replaces.
                doingStart = true;
            } else if (view == endTimeBtn) {
                startingTime = endJD;
                dialog.setTitle(R.string.observingSession_pickEndingTime);
                doingStart = false;
            }
            DateTime dt = Utility.convertJDToDateTime(startingTime, null);
            // The (int) cast drops any fraction of the day; for example, March in DateTime (3)
            // becomes 2 for the picker.
            datePicker.init((int) dt.year, dt.month - 1, (int) dt.day, this);

            timePicker.setCurrentHour(new Integer(dt.hour));
            timePicker.setCurrentMinute(new Integer(dt.minute));
            timePicker.setOnTimeChangedListener(this);
            String timeFormat = SkyChart.getLocalTimeFormat();
            // The picker shows 24-hour time when the local time format has no AM/PM marker "%p".
            timePicker.setIs24HourView(!timeFormat.contains("%p"));
            // editingJD starts at the chosen bound, so dismissing without edits commits the same
            // value, and the list is still refreshed.
            editingJD = startingTime;

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Any dismissal commits editingJD; the dialog offers no separate cancel path.
                    jdChanged(editingJD);
                }
            });
            dialog.show();
            Utility.colorizeDialog(dialog);
            dialog.findViewById(R.id.timeDatePicker).requestFocus();
        } else if (view == filterBtn) {
            // bring up the event finder settings
            filtersHaveChanged = true;
            CommonFragment.addFragment(new EventFinderSettingsFragment(), containerResourceID);
        }
    }

    private boolean doingStart;
    private TimePicker timePicker;
    private DatePicker datePicker;
    private double editingJD;

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int i1, int i2) {
        // The zone offset is taken from the old editingJD before it is replaced; i1 is a 0-based
        // month (a March pick gives 2, stored as 3), i2 is the day, and seconds are 0.
        double hours = Utility.getAdjustedTimeZone(editingJD, null);
        editingJD = AstroLib.AADateTimeToJD(year, (short) (i1 + 1), i2, (short) timePicker.getCurrentHour().intValue(), (short) timePicker.getCurrentMinute().intValue(), 0, hours);
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int i, int j) {
        double hours = Utility.getAdjustedTimeZone(editingJD, null);
        // The date comes from datePicker; i is the hour and j the minute from this callback.
        editingJD = AstroLib.AADateTimeToJD(datePicker.getYear(), (short) (datePicker.getMonth() + 1), datePicker.getDayOfMonth(), (short) i, (short) j, 0, hours);
    }

    /**
     * Moving one bound past the other drags the other along: a start of 2460010 against an end of
     * 2460007 sets the end to 2460010 as well.
     */
    private void jdChanged(double jd) {
        if (doingStart) {
            startJD = jd;
            if (endJD < startJD) {
                endJD = startJD;
            }
        } else {
            endJD = jd;
            if (startJD > endJD) {
                startJD = endJD;
            }
        }
        updateStartEndTimes();
        refreshEvents();
    }

    /**
     * Created lazily in updateConfig with an empty preferences suffix.
     */
    EventFinderSettingList eventFinderSettingsList;

    private void updateConfig() {
        if (eventFinderSettingsList == null) {
            eventFinderSettingsList = new EventFinderSettingList("");
        }

        // The configuration is rebuilt from default preferences on each call, so changed filters
        // take effect.
        config = eventFinderSettingsList.getSkyEventConfigurationFromPrefs(PreferenceManager.getDefaultSharedPreferences(getActivity()));

    }

    private void updateStartEndTimes() {
        try {
            // convert the start and end times (julian dates) to Date
            DateTime startDT = Utility.convertJDToDateTime(startJD);
            DateTime endDT = Utility.convertJDToDateTime(endJD);

            // Date takes the year minus 1900 and a 0-based month, and the fractional day is
            // floored; the "MMM dd, yyyy" format then shows only the date.
            Date startDate = new Date((int)startDT.year - 1900, startDT.month - 1, (int)Math.floor(startDT.day), startDT.hour, startDT.minute, 0);
            Date endDate = new Date((int)endDT.year - 1900, endDT.month - 1, (int)Math.floor(endDT.day), endDT.hour, endDT.minute, 0);

            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");

            String startDateTimeStr = sdf.format(startDate);
            String endDateTimeStr = sdf.format(endDate);

            startTimeBtn.setText(startDateTimeStr);
            endTimeBtn.setText(endDateTimeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void refreshEvents() {

        events = new ArrayList<SkyEventJ>();
        // A fresh list is handed to findSkyEvents to fill with results for the current
        // configuration and range.
        SkyEvents.findSkyEvents(config, startJD, endJD, events, 500);

        // Null checks cover calls made before onCreateView has set up the list views.
        if (eventsAdapter != null) eventsAdapter.notifyDataSetChanged();

        // have the rv view filled
        if (eventsRv != null) eventsRv.requestLayout();
    }

    // **************************************************  EventsFinderAdapter ******

    public class EventsFinderAdapter extends RecyclerView.Adapter<EventsFinderAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
            View eventView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.events_list_item, parent, false);
            return new ViewHolder(eventView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // position indexes the current events field, so the field must be replaced only
            // together with a notifyDataSetChanged call.
            SkyEventJ e = events.get(position);
            // The holder keeps its event so that a row click can open the matching detail.
            holder.skyEventJ = e;
            holder.getItemTitle().setText(e.description);
            holder.getItemDate().setText(e.dateStr);
            holder.getItemTime().setText(e.timeStr);
        }

        @Override
        public int getItemCount() {
            return events.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private SkyEventJ skyEventJ;
            private TextView itemTitle;
            private TextView itemDate;
            private TextView itemTime;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                // The whole row responds to clicks, not just its text views.
                itemView.setOnClickListener(this);
                itemTitle = (TextView) itemView.findViewById(R.id.eventFinder_itemTitle);
                itemDate = (TextView) itemView.findViewById(R.id.eventFinder_itemDate);
                itemTime = (TextView) itemView.findViewById(R.id.eventFinder_itemTime);
            }

            public TextView getItemTitle() {
                return itemTitle;
            }

            public TextView getItemDate() {
                return itemDate;
            }

            public TextView getItemTime() {
                return itemTime;
            }

            @Override
            public void onClick(View v) {
                // go to the detail for this event
                EventFinderDetailFragment eventFinderDetailFragment = new EventFinderDetailFragment();
                // The detail fragment is added to R.id.mainContentView, not to this fragment's
                // containerResourceID.
                eventFinderDetailFragment.setEvent(skyEventJ);
                CommonFragment.addFragment(eventFinderDetailFragment, R.id.mainContentView);
            }
        }
    }


} // end class EventsFinderFragment
