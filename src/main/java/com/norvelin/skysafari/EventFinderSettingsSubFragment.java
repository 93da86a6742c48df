/*
 * Builds the checkbox list of event types for an event-finder settings screen and keeps each
 * checkbox in step with shared preferences. completeEventSettingsViewCreation fills
 * eventFinderSettingList from an event-type value, then calls the subclass's
 * populateEventFinderSettingListWithViews to attach checkboxes to the entries. After that it reads
 * each checkbox's state from preferences, writes changes back on click and sets labels. The
 * preferences suffix is stored in the list, so setPrefsSuffix can create that list before the view
 * is built.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

abstract public class EventFinderSettingsSubFragment extends CustomTitleFragment
                         implements EventFinderSettingKeys {

    static private final String TAG = "EventFinderSettingsSubFragment";

    /**
     * Created lazily, either in completeEventSettingsViewCreation or in setPrefsSuffix; subclasses
     * fill the cb field of its entries.
     */
    protected EventFinderSettingList eventFinderSettingList;

    public View completeEventSettingsViewCreation(int eventTypes, boolean digitalIndex) {
        // The list is created here with an empty suffix only when setPrefsSuffix has not already
        // created one, so a suffix set earlier is kept.
        if (eventFinderSettingList == null) {
            eventFinderSettingList = new EventFinderSettingList("");
        }

        // The list is filled before the subclass binds views, so the loop below sees every entry
        // the subclass could attach a checkbox to.
        eventFinderSettingList.populateWithEventTypes(eventTypes, digitalIndex);

        // abstract method that the subclass implements
        populateEventFinderSettingListWithViews();
        for (EventFinderSettingList.EventFinderSetting evs : eventFinderSettingList.eventFinderSettings) {
            // Entries the subclass did not bind to a row have no checkbox and are skipped.
            if (evs.cb == null) {
                continue;
            }

            // initialize the checkboxes in the views from the values in the prefs
            evs.cb.setChecked(evs.isOn(getPrefs()));

            // observe changes and propagate them back to the prefs
            evs.cb.setOnClickListener(view -> {
                evs.setIsOn(evs.cb.isChecked(), getPrefs());
            });

            Log.d(TAG, "evs.cb.setOnClickListener() ");

            // set the text on the checkbox
            if (!digitalIndex) {
                // Labels are applied only when digitalIndex is false; an empty label (unknown
                // type) leaves the checkbox's existing text in place.
                String s = getLabelForMajorEventType(evs.getEventType());
                if (s.length() > 0) {
                    evs.cb.setText(s);
                }
            }
        }

        return mainView;
    }

    // majorEventType is a single event type bit
    private String getLabelForMajorEventType(int majorEventType) {
        // Each case is a single bit, so a combined value falls to the default: 4 gives the
        // planetary text, while 6 gives "".
        switch (majorEventType) {
            case 1:
                return getString(R.string.eventfindersettings_lunarSolarEclipseText);

            case 2:
                return getString(R.string.eventfindersettings_lunarPhaseText);

            case 4:
                return getString(R.string.eventfindersettings_planetaryText);

            case 8:
                return getString(R.string.eventfindersettings_planetaryMoonText);

            default:
                return "";
        }
    }

    /**
     * Falls back to AppActivity.primaryActivity when the fragment has no activity, for example
     * when a listener fires after detach.
     */
    public SharedPreferences getPrefs() {
        if (getActivity() != null) {
            return PreferenceManager.getDefaultSharedPreferences(getActivity());
        }

        return PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
    }


    /**
     * The row finds its root by id inside mainView, so a row can only be created after mainView
     * has been inflated.
     */
    protected class EventFinderSettingsRow extends SSViewHolder {

        public EventFinderSettingsRow(int id) {
            super(mainView.findViewById(id));
        }

        void associateWithEventFinderSetting(View.OnClickListener onClickListener, EventFinderSettingList.EventFinderSetting evs) {

            // bind views with settings,
            // associating the views with the specified prefsKey

            evs.cb = cb;
            evs.cb.setOnClickListener(v -> {
                // The new checkbox state is saved to preferences before the click is passed on to
                // the caller's listener.
                evs.setIsOn(evs.cb.isChecked(), getPrefs());

                onClickListener.onClick(v);
            });

            rightIcon.setOnClickListener(onClickListener);
            // The icon's tag holds the setting's prefsKey, which onClickListener can read from the
            // clicked view.
            rightIcon.setTag(evs.prefsKey);
        }
    }

    // subclasses bind their rows' views to the entries of eventFinderSettingList here
    abstract void populateEventFinderSettingListWithViews();

    /**
     * Requires eventFinderSettingList to exist already, created either by view creation or by
     * setPrefsSuffix.
     */
    String getPrefsKeyWithKey(String moonTaggedKey) {
        return eventFinderSettingList.getPrefsKeyWithKey(moonTaggedKey);
    }

    String getPrefsSuffix() {
        // Returns "" before any list exists.
        if (eventFinderSettingList != null) {
            return eventFinderSettingList.getPrefsSuffix();
        }

        return "";
    }

    void setPrefsSuffix(String prefsSuffix) {
        if (eventFinderSettingList != null) {
            eventFinderSettingList.setPrefsSuffix(prefsSuffix);
        } else {
            // With no list yet, the suffix is kept by creating the list with it, and
            // completeEventSettingsViewCreation later reuses that list.
            eventFinderSettingList = new EventFinderSettingList(prefsSuffix);
        }
    }

}
