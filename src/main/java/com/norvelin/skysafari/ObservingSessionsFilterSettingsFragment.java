/*
 * Stores the sort order and the filter for the observing-sessions list in the default shared
 * preferences and shows them as controls. Static helpers let other code read the settings: the
 * sort type from a stored enum ordinal, and the filters as a bit mask. Each click on a radio
 * button or the checkbox is committed straight away, and the reset button restores the defaults
 * and then refreshes the controls.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ObservingSessionsFilterSettingsFragment  extends CustomTitleFragment implements View.OnClickListener {
	
	/**
	 * Stored by ordinal, so reordering these constants changes what saved values mean.
	 */
	public enum SessionsSortType
	{
		kSessionsSortType_Date,
		kSessionsSortType_NumberObservations
	}
	
	/**
	 * Bit set in the mask returned by filtersForCurrentPref.
	 */
	public static final int kOnlyShowSessionsWithObservations  = 0x1;
	
	private SSRadioButton byDate;
	private SSRadioButton byNumberOfObservations;
	private SSCheckBox onlySessionsWithObservationsCB;

	public static String SHOW_ONLY_SESSIONS_WITH_OBSERVATIONS_KEY = "ShowOnlyObservingSessionsWithObservationsFilterKey";
	public static String SHOW_SESSIONS_SORT_KEY = "ObservingSessionsSortKey";
	
	public static void setFiltersToDefaults()
	{
		SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		SharedPreferences.Editor prefsEdit = prefs1.edit();
		
		prefsEdit.putBoolean(SHOW_ONLY_SESSIONS_WITH_OBSERVATIONS_KEY, false);
		prefsEdit.putInt(SHOW_SESSIONS_SORT_KEY, SessionsSortType.kSessionsSortType_Date.ordinal());
		
		prefsEdit.commit();
	}
	
	/**
	 * A stored ordinal with no matching constant, such as 5, leaves val at Date, because the loop
	 * finds no match.
	 */
	public static SessionsSortType sortTypeForCurrentPref()
	{
		SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		SessionsSortType val = SessionsSortType.kSessionsSortType_Date;
		
		int i = prefs1.getInt(SHOW_SESSIONS_SORT_KEY, SessionsSortType.kSessionsSortType_Date.ordinal());
		
		for (SessionsSortType st : SessionsSortType.values())
		{
			if (st.ordinal() == i)
			{
				val = st;
				break;
			}
		}
		
		return val;
		
	}
	
	/**
	 * With the preference set to true this returns 0x1; otherwise it returns 0.
	 */
	public static int filtersForCurrentPref()
	{
		SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		int val = 0;
		if (prefs1.getBoolean(SHOW_ONLY_SESSIONS_WITH_OBSERVATIONS_KEY,false))
			val |= kOnlyShowSessionsWithObservations;
		
		return val;
	}
	
	@Override
	public void onClick(View v) {
		
		SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		SharedPreferences.Editor prefsEdit = prefs1.edit();
		
		// Reset returns early because setFiltersToDefaults commits through its own editor, leaving
		// this one unused.
		if (v == resetBtn)
		{
			setFiltersToDefaults();
			setUIToMatchPreferences();
			return;
		}
		else if (v == byDate || v == byNumberOfObservations)
		{
			// Either radio button stores its sort type's ordinal under the same key.
			SessionsSortType st = v == byDate ?  SessionsSortType.kSessionsSortType_Date : SessionsSortType.kSessionsSortType_NumberObservations;
			prefsEdit.putInt(SHOW_SESSIONS_SORT_KEY, st.ordinal());
		}
		else if (v == onlySessionsWithObservationsCB)
		{
			boolean b = onlySessionsWithObservationsCB.isChecked();
			prefsEdit.putBoolean(SHOW_ONLY_SESSIONS_WITH_OBSERVATIONS_KEY, b);
		}	
		// For any other view the editor is committed with nothing in it.
		prefsEdit.commit();
	}	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.sessions_filter_settings, container, false);
		
		 byDate = (SSRadioButton)mainView.findViewById(R.id.sessions_filter_settings_byDateRB);
		 byNumberOfObservations = (SSRadioButton)mainView.findViewById(R.id.sessions_filter_settings_byNumberOfObservationsRB);
		 onlySessionsWithObservationsCB = (SSCheckBox)mainView.findViewById(R.id.sessions_filter_settings_only_with_observatins_CB);
		 
		 byDate.setOnClickListener(this);
		 byNumberOfObservations.setOnClickListener(this);
		 onlySessionsWithObservationsCB.setOnClickListener(this);
	
		installCustomTitle(getString(R.string.sessionsfilters_title));		
		// Reset is shown and handled by onClick, and the done button is hidden.
		resetBtn.setVisibility(View.VISIBLE);
		resetBtn.setOnClickListener(this);
		doneBtn.setVisibility(View.GONE);
		
		setUIToMatchPreferences();
		
		return mainView;
	}

	/**
	 * Applies the same ordinal lookup as sortTypeForCurrentPref, falling back to Date, then checks
	 * only the matching radio button without unchecking the other.
	 */
	private void setUIToMatchPreferences()
	{
		SessionsSortType sortType = SessionsSortType.kSessionsSortType_Date;
		
		SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);

		onlySessionsWithObservationsCB.setChecked(prefs1.getBoolean(SHOW_ONLY_SESSIONS_WITH_OBSERVATIONS_KEY, false));
		
		int i = prefs1.getInt(SHOW_SESSIONS_SORT_KEY, SessionsSortType.kSessionsSortType_Date.ordinal());
		for (SessionsSortType st : SessionsSortType.values())
		{
			if (st.ordinal() == i)
			{
				sortType = st;
				break;
			}
		}
		if (sortType == SessionsSortType.kSessionsSortType_Date)
		{
			byDate.setChecked(true);
		}
		else if (sortType == SessionsSortType.kSessionsSortType_NumberObservations)
		{
			byNumberOfObservations.setChecked(true);
		}
	}
}
