/*
 * Keeps two observation-list settings in the default SharedPreferences: a sort order and a flag to
 * show only observations that have a session. The static helpers read and write those settings for
 * other screens. The settings screen writes each choice the moment a control is clicked. The sort
 * order is saved as the ordinal of an enum constant and read back by scanning the enum's values.
 * The static helpers and the UI sync all take their Context from
 * SkySafariActivity.currentInstance, so that instance must be set before any of them run.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ObservationsFiltersFragment extends CustomTitleFragment implements View.OnClickListener {
    /**
     * The sort value under this key is an int ordinal of ObservationsSortType, not a name, so the
     * order of the enum constants decides what a saved number means.
     */
    public static String SHOW_OBSERVATIONS_SORT_KEY = "ObservationsSortKey";
    public static String SHOW_ONLY_OBSERVATIONS_WITH_SESSIONS_KEY = "ShowOnlyObservationsWithSessionsFilterKey";
    /**
     * Bit flag returned by filtersForCurrentPref; callers test it with a bitwise AND, so more
     * filters would need distinct bits.
     */
    public static final int kOnlyShowObservationsWithSessions = 0x1;

    /**
     * Constant order is persisted through ordinal(): StartDate is 0, EndDate is 1, Name is 2.
     * Reordering or inserting constants changes how saved preferences are read.
     */
    enum ObservationsSortType {
        kObservationSortType_StartDate,
        kObservationSortType_EndDate,
        kObservationSortType_Name
    }

    private SSRadioButton byStartDate;
    private SSRadioButton byEndDate;
    private SSRadioButton byName;
    private SSCheckBox onlyObservationsWithSessionsCB;

    /**
     * Writes the defaults (session filter off, sort by start date). commit() is synchronous, so a
     * read right after this call already sees the new values.
     */
    public static void setFiltersToDefaults() {
        Context appCtx = SkySafariActivity.currentInstance;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appCtx).edit();
        editor.putBoolean(SHOW_ONLY_OBSERVATIONS_WITH_SESSIONS_KEY, false);
        editor.putInt(SHOW_OBSERVATIONS_SORT_KEY, ObservationsSortType.kObservationSortType_StartDate.ordinal());
        editor.commit();
    }

    /**
     * Maps the saved ordinal back to a constant by a linear scan of values(). A stored 2 yields
     * Name. An out-of-range value such as 7 matches nothing, so the preset StartDate is returned.
     */
    public static ObservationsSortType sortTypeForCurrentPref() {
        Context appCtx = SkySafariActivity.currentInstance;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appCtx);
        ObservationsSortType ret = ObservationsSortType.kObservationSortType_StartDate;
        int raw = prefs.getInt(SHOW_OBSERVATIONS_SORT_KEY, ObservationsSortType.kObservationSortType_StartDate.ordinal());
        ObservationsSortType []allSortTypes = ObservationsSortType.values();
        for (ObservationsSortType sortType: allSortTypes) {
            if (sortType.ordinal() == raw) {
                ret = sortType;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns a bitmask: kOnlyShowObservationsWithSessions when the checkbox preference is set,
     * otherwise 0.
     */
    public static int filtersForCurrentPref() {
        Context appCtx = SkySafariActivity.currentInstance;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appCtx);
        boolean only_obs_with_sessions = prefs.getBoolean(SHOW_ONLY_OBSERVATIONS_WITH_SESSIONS_KEY, false);
        return (only_obs_with_sessions) ? kOnlyShowObservationsWithSessions : 0;
    }

    /**
     * Each control saves its own value at once, so no separate save step exists. A click from an
     * unmatched view commits an empty editor and changes nothing.
     */
    @Override
    public void onClick(View view) {
            Context appCtx = SkySafariActivity.currentInstance;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appCtx).edit();
        // The reset path returns before the shared commit because setFiltersToDefaults commits on
        // its own. The widgets are then resynced from the stored values.
        if (view == resetBtn) {
            setFiltersToDefaults();
            setUIToMatchPreferences();
            return;
        } else if (view == byStartDate) {
            editor.putInt(SHOW_OBSERVATIONS_SORT_KEY, ObservationsSortType.kObservationSortType_StartDate.ordinal());
        } else if (view == byEndDate) {
            editor.putInt(SHOW_OBSERVATIONS_SORT_KEY, ObservationsSortType.kObservationSortType_EndDate.ordinal());
        } else if (view == byName) {
            editor.putInt(SHOW_OBSERVATIONS_SORT_KEY, ObservationsSortType.kObservationSortType_Name.ordinal());
        } else if (view == onlyObservationsWithSessionsCB) {
            // Stores whatever checked state the box reports when the click arrives.
            boolean checked = onlyObservationsWithSessionsCB.isChecked();
            editor.putBoolean(SHOW_ONLY_OBSERVATIONS_WITH_SESSIONS_KEY, checked);
        }
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Radio buttons and the checkbox are wired to this fragment, so every change is handled by
        // onClick.
        mainView = inflater.inflate(R.layout.observations_filter_settings, container, false);

        byStartDate = mainView.findViewById(R.id.observations_filter_settings_byStartDateRB);
        byEndDate = mainView.findViewById(R.id.observations_filter_settings_byEndDateRB);
        byName = mainView.findViewById(R.id.observations_filter_settings_byNameRB);
        onlyObservationsWithSessionsCB = mainView.findViewById(R.id.observations_filter_only_with_session_CB);

        byStartDate.setOnClickListener(this);
        byEndDate.setOnClickListener(this);
        byName.setOnClickListener(this);
        onlyObservationsWithSessionsCB.setOnClickListener(this);

        installCustomTitle(getString(R.string.sessionsfilters_title));

        // Only reset is offered in the title area; done is hidden because choices are already
        // saved on click.
        resetBtn.setVisibility(View.VISIBLE);
        resetBtn.setOnClickListener(this);
        doneBtn.setVisibility(View.GONE);

        // Widgets start out showing the stored preferences rather than the layout defaults.
        setUIToMatchPreferences();

        return mainView;
    }

    /**
     * Uses the same ordinal lookup and StartDate fallback as sortTypeForCurrentPref. It only
     * checks the one matching radio button and does not uncheck the others itself.
     */
    private void setUIToMatchPreferences() {
        Context appCtx = SkySafariActivity.currentInstance;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appCtx);
        
        onlyObservationsWithSessionsCB.setChecked(prefs.getBoolean(SHOW_ONLY_OBSERVATIONS_WITH_SESSIONS_KEY, false));

        ObservationsSortType sortType = ObservationsSortType.kObservationSortType_StartDate;
        int raw = prefs.getInt(SHOW_OBSERVATIONS_SORT_KEY, ObservationsSortType.kObservationSortType_StartDate.ordinal());
        ObservationsSortType []allSortTypes = ObservationsSortType.values();
        for (ObservationsSortType sortTypeFromArray: allSortTypes) {
            if (sortTypeFromArray.ordinal() == raw) {
                sortType = sortTypeFromArray;
                break;
            }
        }
        if (sortType == ObservationsSortType.kObservationSortType_StartDate) {
            byStartDate.setChecked(true);
        } else if (sortType == ObservationsSortType.kObservationSortType_EndDate) {
            byEndDate.setChecked(true);
        } else if (sortType == ObservationsSortType.kObservationSortType_Name){
            byName.setChecked(true);            
        }
    }
}
