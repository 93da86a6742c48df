/*
 * Lets the user choose a sort key and a "visible tonight" filter for an object list, and reports
 * each choice to a ListSettingsDelegate. The caller sets sortType, isMeteorShowerList and the
 * delegate before the view appears. onCreateView binds the checkbox and fifteen radio buttons to
 * onClick. onResume checks the radio button that matches sortType and hides the controls this list
 * doesn't use. Static helpers convert between sort type codes and localized display names through
 * the sortTypes array and the getSortKeyNames list, which run in parallel.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.norvelin.skysafari.scparse.ObservingList;

import java.util.ArrayList;

public class ListSettingsFragment extends CustomTitleFragment implements Constants, View.OnClickListener
{	
	public boolean tonightOnly = false;
	/**
	 * Sort type code; onClick, onResume and sortTypes use the same numbers, e.g. 10 is
	 * constellation and 14 is date.
	 */
	public int sortType = 0;
	/**
	 * While false, onResume hides the date sort option.
	 */
	public boolean isMeteorShowerList = false;
	
	// Sort type for each entry of getSortKeyNames(), in the same order
	private static int[] sortTypes = {0, 1, 2, 3, 4, 5, 10, 11, 13, 12, 6, 7, 8, 9, 14};
	
	/**
	 * Title of the delegate's observing list; if there is none, the generic filters title is
	 * shown.
	 */
	String listTitle;
	
	private SSCheckBox visibleTonightCheckbox;
	
	private RadioButton defaultOrderRB;
	private RadioButton properNameRB; 
	private RadioButton catalogNumberRB;
	private RadioButton numberThenNameRB;
	private RadioButton visualMagnitudeRB;
	private RadioButton distanceRB;
	private RadioButton constellationRB;
	private RadioButton riseTimeRB;
	private RadioButton transitTimeRB;
	private RadioButton setTimeRB;
	private RadioButton rightAscensionRB;
	private RadioButton declinationRB;
	private RadioButton azimuthRB;
	private RadioButton altitudeRB;
	private RadioButton dateRB;
	
	private SSTextView filterBySectionHeader;
	
	/**
	 * Receives setting changes; each call site checks for null, so without a delegate the screen
	 * still works but reports nothing.
	 */
	ListSettingsDelegate listSettingsDelegate;
	
	/**
	 * Forwards the request only when a delegate is set.
	 */
	private void makeIntoObservingList()
	{
		if (listSettingsDelegate != null)
			listSettingsDelegate.makeIntoObservingList();
	}
	
  	@Override
	public void onClick(View v)
  	{
  		// Only the radio buttons set this, so a checkbox click never triggers sortBy.
  		boolean sortTypeChanged = false;
  		if (v == visibleTonightCheckbox)
  		{
  			// The field is updated before the delegate is told, so it always matches the value
  			// last reported.
  			tonightOnly = visibleTonightCheckbox.isChecked();
  			if (listSettingsDelegate != null)
  				listSettingsDelegate.tonightOnlyCheckboxChanged(tonightOnly);
  		} 
  		else if (v == defaultOrderRB)
  		{
  			sortType = 0;
  			sortTypeChanged = true;
  		}
  		else if (v == properNameRB)
  		{
  			sortType = 1;
  			sortTypeChanged = true;
  		}
  		else if (v == catalogNumberRB)
  		{
  			sortType = 2;
  			sortTypeChanged = true;
  		}
  		else if (v == numberThenNameRB)
  		{
  			sortType = 3;
  			sortTypeChanged = true;
  		}
  		else if (v == visualMagnitudeRB)
  		{
  			sortType = 4;
  			sortTypeChanged = true;
  		}
  		else if (v == distanceRB)
  		{
  			sortType = 5;
  			sortTypeChanged = true;
  		}
  		else if (v == constellationRB)
  		{
  			sortType = 10;
  			sortTypeChanged = true;
  		}
  		else if (v == riseTimeRB)
  		{
  			sortType = 11;
  			sortTypeChanged = true;
  		}
  		else if (v == transitTimeRB)
  		{
  			sortType = 13;
  			sortTypeChanged = true;
  		}
  		else if (v == setTimeRB)
  		{
  			sortType = 12;
  			sortTypeChanged = true;
  		}
  		else if (v == rightAscensionRB)
  		{
  			sortType = 6;
  			sortTypeChanged = true;
  		}
  		else if (v == declinationRB)
  		{
  			sortType = 7;
  			sortTypeChanged = true;
  		}
  		else if (v == azimuthRB)
  		{
  			sortType = 8;
  			sortTypeChanged = true;
  		}
  		else if (v == altitudeRB)
  		{
  			sortType = 9;
  			sortTypeChanged = true;
  		}
  		else if (v == dateRB)
  		{
  			sortType = 14;
  			sortTypeChanged = true;
  		}
  		
  		// Reports the code even when the user taps the button that is already selected.
  		if (sortTypeChanged && listSettingsDelegate != null)
  			listSettingsDelegate.sortBy(sortType);
 	}

   	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mainView = inflater.inflate(R.layout.list_settings, container, false);
		
		// Stays null without a delegate or list, and the fallback title is then used.
		ObservingList observingList = null;
		if (listSettingsDelegate != null)
			observingList = listSettingsDelegate.getObservingList();
		
		if (observingList != null)
			listTitle = observingList.getTitle();
		
		String title = listTitle != null ? listTitle : getString(R.string.objectsfilters_title);
		installCustomTitle(title);
		
		// Kept in fields so onResume can hide them.
		filterBySectionHeader = (SSTextView) mainView.findViewById(R.id.listSettings_filterBySectionHeader);
		
		visibleTonightCheckbox = (SSCheckBox) mainView.findViewById(R.id.listSettings_visibleTonightCB);
		visibleTonightCheckbox.setOnClickListener(this);
		
		defaultOrderRB = (RadioButton) mainView.findViewById(R.id.listSettings_defaultOrderRB);
		properNameRB = (RadioButton) mainView.findViewById(R.id.listSettings_properNameRB);
		catalogNumberRB = (RadioButton) mainView.findViewById(R.id.listSettings_catalogNumberRB);
		numberThenNameRB = (RadioButton) mainView.findViewById(R.id.listSettings_numberThenNameRB);
		visualMagnitudeRB = (RadioButton) mainView.findViewById(R.id.listSettings_visualMagnitudeRB);
		distanceRB = (RadioButton) mainView.findViewById(R.id.listSettings_distanceRB);
		constellationRB = (RadioButton) mainView.findViewById(R.id.listSettings_constellationRB);
		riseTimeRB = (RadioButton) mainView.findViewById(R.id.listSettings_riseTimeRB);
		transitTimeRB = (RadioButton) mainView.findViewById(R.id.listSettings_transitTimeRB);
		setTimeRB = (RadioButton) mainView.findViewById(R.id.listSettings_setTimeRB);
		rightAscensionRB = (RadioButton) mainView.findViewById(R.id.listSettings_rightAscensionRB);
		declinationRB = (RadioButton) mainView.findViewById(R.id.listSettings_declinationRB);
		azimuthRB = (RadioButton) mainView.findViewById(R.id.listSettings_azimuthRB);
		altitudeRB = (RadioButton) mainView.findViewById(R.id.listSettings_altitudeRB);
		dateRB = (RadioButton) mainView.findViewById(R.id.listSettings_dateRB);
		
		defaultOrderRB.setOnClickListener(this);
		properNameRB.setOnClickListener(this);
		catalogNumberRB.setOnClickListener(this);
		numberThenNameRB.setOnClickListener(this);
		visualMagnitudeRB.setOnClickListener(this);
		distanceRB.setOnClickListener(this);
		constellationRB.setOnClickListener(this);
		riseTimeRB.setOnClickListener(this);
		transitTimeRB.setOnClickListener(this);
		setTimeRB.setOnClickListener(this);
		rightAscensionRB.setOnClickListener(this);
		declinationRB.setOnClickListener(this);
		azimuthRB.setOnClickListener(this);
		altitudeRB.setOnClickListener(this);
		dateRB.setOnClickListener(this);
		
		return mainView;
	}

   	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Date sorting is offered only for meteor shower lists.
		if (!isMeteorShowerList)
			dateRB.setVisibility(View.GONE);
		
		// With no delegate, the filter header and checkbox stay visible.
		if (listSettingsDelegate != null && !listSettingsDelegate.wantsTonightOnlyCheckbox())
		{
			filterBySectionHeader.setVisibility(View.GONE);
			visibleTonightCheckbox.setVisibility(View.GONE);
		}
		
		// Shows the stored code in the radio group; a code outside 0 to 14 matches no case and
		// leaves the buttons as the layout set them.
		switch (sortType)
		{
			case 0:
				defaultOrderRB.setChecked(true);
				break;
			
			case 1:
				properNameRB.setChecked(true);
				break;
			
			case 2:
				catalogNumberRB.setChecked(true);
				break;
			
			case 3:
				numberThenNameRB.setChecked(true);
				break;
			
			case 4:
				visualMagnitudeRB.setChecked(true);
				break;
			
			case 5:
				distanceRB.setChecked(true);
				break;
			
			case 10:
				constellationRB.setChecked(true);
				break;
			
			case 11:
				riseTimeRB.setChecked(true);
				break;
			
			case 12:
				setTimeRB.setChecked(true);
				break;
			
			case 13:
				transitTimeRB.setChecked(true);
				break;
			
			case 6:
				rightAscensionRB.setChecked(true);
				break;
			
			case 7:
				declinationRB.setChecked(true);
				break;
			
			case 8:
				azimuthRB.setChecked(true);
				break;
			
			case 9:
				altitudeRB.setChecked(true);
				break;
			
			case 14:
				dateRB.setChecked(true);
				break;
		}
	}
	
   	/**
   	 * Only calls through, because each setting is reported to the delegate as it changes.
   	 */
   	@Override
	public void onPause()
   	{
   		super.onPause();
	}
	
	/**
	 * Builds the localized names in display order; position i pairs with sortTypes[i], so a new
	 * key must be added to both at the same position.
	 */
	public static ArrayList<String> getSortKeyNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		
		String defaultOrderStr = SkySafariApp.retrieveString(R.string.sortby_defaultorder);
		String propNameStr = SkySafariApp.retrieveString(R.string.sortby_propername);
		String catalogNumberStr = SkySafariApp.retrieveString(R.string.sortby_catalognumber);
		String numberThenNameStr = SkySafariApp.retrieveString(R.string.sortby_numberthenname);
		String visualMagnitudeStr = SkySafariApp.retrieveString(R.string.sortby_visualmagnitude);
		String distanceStr = SkySafariApp.retrieveString(R.string.sortby_distance);
		String constellationStr = SkySafariApp.retrieveString(R.string.sortby_constellation);
		String riseTimeStr = SkySafariApp.retrieveString(R.string.sortby_risetime);
		String transitTimeStr = SkySafariApp.retrieveString(R.string.sortby_transittime);
		String setTimeStr = SkySafariApp.retrieveString(R.string.sortby_settime);
		String raStr = SkySafariApp.retrieveString(R.string.sortby_rightascension);
		String decStr = SkySafariApp.retrieveString(R.string.sortby_declination);
		String azStr = SkySafariApp.retrieveString(R.string.sortby_azimuth);
		String altStr = SkySafariApp.retrieveString(R.string.sortby_altitude);
		String dateStr = SkySafariApp.retrieveString(R.string.sortby_date);
		
		names.add(defaultOrderStr);	//DEFAULT_ORDER
	    names.add(propNameStr);	//PROPER_NAME
	    names.add(catalogNumberStr);	//CATALOG_NUMBER
	    names.add(numberThenNameStr);	//NUMBER_THEN_NAME
	    names.add(visualMagnitudeStr);	//VISUAL_MAGNITUDE
	    names.add(distanceStr);	//DISTANCE
	    names.add(constellationStr);	//CONSTELLATION
	    names.add(riseTimeStr);	//RISE TIME
	    names.add(transitTimeStr);	//TRANSIT TIME
	    names.add(setTimeStr);	//SET TIME
	    names.add(raStr);	//RA
	    names.add(decStr);	//DEC
	    names.add(azStr);	//AZ
	    names.add(altStr);	//ALT
	    names.add(dateStr);	//DATE
	    
	    return names;
	}
	
	/**
	 * Searches the names in order; e.g. the transit time name is at index 8, so this returns
	 * sortTypes[8] = 13. A string that matches nothing returns 0, the default order, and a null
	 * string throws at equals.
	 */
	public static int sortTypeForString(String sortString)
	{
		int count = sortTypes.length;
		ArrayList<String> sortKeyNames = getSortKeyNames();
		for (int i = 0; i < count; ++i)
		{
			String str = sortKeyNames.get(i);
			if (sortString.equals(str))
				return sortTypes[i];
		}
		
		return 0;
	}
	
	/**
	 * Reverse lookup; e.g. code 12 is found at index 9 and returns the set time name, and an
	 * unknown code returns an empty string.
	 */
	public static String stringForSortType(int sortType)
	{
		ArrayList<String> sortKeyNames = getSortKeyNames();
		for (int i = 0; i < sortTypes.length; ++i)
		{
			int type = sortTypes[i];
			if (type == sortType)
				return sortKeyNames.get(i);
		}
		
		return "";
	}
}
