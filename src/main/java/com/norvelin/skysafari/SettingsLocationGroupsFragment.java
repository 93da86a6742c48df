/*
 * Lists the location groups for choosing an observing site and offers a text search over the
 * location data. Tapping a group, or a search with several hits, pushes an ObservingSitesFragment
 * that carries this fragment's locationPickedListener. A search with one hit is used at once and
 * this screen pops. When no listener is set, a pick goes straight to settings and SkyChart through
 * setLocation, which uses the settings fetched in onResume.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

public class SettingsLocationGroupsFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, TextView.OnEditorActionListener {

	private EditText searchTF;
	private Button searchBtn;
	private ListView mainList;
	private String[] groupList;
	/**
	 * Index of the first group shown: 1 in the lite and portal editions, otherwise 0. List row n
	 * stands for group startOffset + n.
	 */
	private int startOffset;

	private MyArrayAdapter listAdapter;

	private static final int MAX_FOUND_LOCATIONS = 100;
	/**
	 * Result buffer allocated once in onCreateView with room for MAX_FOUND_LOCATIONS. After a
	 * search only the first numLocationsFound entries are valid.
	 */
	private UserLocation foundLocations[];
	private int numLocationsFound;
	private boolean drillingDown;

	private Settings settings;

	LocationPickedListener locationPickedListener;

	/**
	 * Branches on the hit count. Zero hits, including a null term, shows a not-found alert and
	 * stays here. One hit is reported or applied and the screen pops. More hits open a sorted
	 * results list.
	 */
	private void doSearch(String searchTerm) {
		Utility.hideKeyboard(this);
		if (searchTerm != null) {
			numLocationsFound = LocationData.findLocations(searchTerm,
					foundLocations, MAX_FOUND_LOCATIONS);
		} else {
			numLocationsFound = 0;
		}

		if (numLocationsFound == 0) {
			Utility.showAlert(getActivity(), getString(R.string.setloc_notfound),
					getString(R.string.setloc_nolocthatmatchfound), null);
		} else if (numLocationsFound == 1) {
			if (locationPickedListener != null) {
				locationPickedListener.locationPicked(foundLocations[0]);
			} else {
				setLocation(foundLocations[0]);
			}
			CommonFragment.popFragment();
		} else {
			// drill down to show list of found locations
			drillingDown = true;
			// Only the filled prefix is sorted, by UserLocation's natural ordering, so leftover
			// entries past numLocationsFound are never touched.
			Arrays.sort(foundLocations, 0, numLocationsFound);
			ObservingSitesFragment os = new ObservingSitesFragment();
			// -1 is passed here instead of a real group index such as the startOffset + position
			// used by onItemClick.
			os.locationGroup = -1;
			os.title = getString(R.string.setloc_searchresults);
			os.numLocations = numLocationsFound;
			// The buffer is passed by reference, not copied, so a later search from this fragment
			// overwrites what the results screen holds.
			os.locations = foundLocations;
			os.locationPickedListener = locationPickedListener;
			CommonFragment.addFragment(os, containerResourceID);
		}

	}

	@Override
	public void onClick(View view) {
		if (view == searchBtn) {
			doSearch(searchTF.getText().toString());
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.location_groups, container, false);
		installCustomTitle(getString(R.string.setloc_locationgrouptitle));

		foundLocations = new UserLocation[MAX_FOUND_LOCATIONS];

		mainList = (ListView) mainView
				.findViewById(R.id.locationGroups_mainList);
		searchTF = (EditText) mainView.findViewById(R.id.locationGroups_searchTF);
		searchBtn = (Button) mainView.findViewById(R.id.locationGroups_searchBtn);

		int numGroups = LocationData.countLocationGroups();
		// Only the first numGroups - startOffset slots get filled; getCount subtracts startOffset,
		// so the trailing null slots are never drawn. For example, 6 groups in the lite edition
		// put groups 1 to 5 into slots 0 to 4.
		groupList = new String[numGroups];
		// the lite and portal editions skip the first location group
		if (!SkySafariApp.SKY_SAFARI_LITE && !SkySafariApp.SKY_PORTAL)
			startOffset = 0;
		else
			startOffset = 1;
		for (int i = startOffset; i < numGroups; ++i)
			groupList[i - startOffset] = LocationData.getLocationGroupName(i);

		mainList.setOnItemClickListener(this);
		searchBtn.setOnClickListener(this);
		searchTF.setOnEditorActionListener(this);

		listAdapter = new MyArrayAdapter();
		mainList.setAdapter(listAdapter);
		Utility.removeOverscroll(mainList);

		if (SkySafariActivity.isNightVision()) {
			searchTF.setHint("");
		}

		if (groupList.length > MAX_FOUND_LOCATIONS)
			mainList.setFastScrollEnabled(true);

		return mainView;
	}

	/**
	 * Only an Enter key-down with a real KeyEvent starts a search. Editor actions that arrive with
	 * a null event return false and get default handling.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// If triggered by an enter key, this is the event; otherwise, this is
		// null.
		if (event != null) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				doSearch(searchTF.getText().toString());
				return true;
			}
		}
		return false;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		drillingDown = true;
		ObservingSitesFragment os = new ObservingSitesFragment();
		// Adding startOffset turns the visible row back into the real group index, so in the lite
		// edition row 0 opens group 1.
		os.locationGroup = startOffset + position;
		os.title = groupList[position];
		os.locationPickedListener = locationPickedListener;
		CommonFragment.addFragment(os, containerResourceID);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		settings = SkySafariActivity.currentInstance.settings;
	}

	private class MyArrayAdapter extends BaseAdapter {
		public int getCount() {
			return groupList.length - startOffset;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public int getItemViewType(int position) {
			return -1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, because convertView is not reused. It shows
			// only the group name.
			View v = getActivity().getLayoutInflater().inflate(R.layout.simple_row, null, true);
			((TextView) v.findViewById(R.id.simpleDisclosureRow_mainText)).setText(groupList[position]);
			return v;
		}

		public int getViewTypeCount() {
			return 1;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isEmpty() {
			return false;
		}

		public void registerDataSetObserver(DataSetObserver observer) {
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		public boolean isEnabled(int position) {
			return true;
		}
	}

	/**
	 * Applies a location directly. Degrees are converted to radians with longitude first, and the
	 * time zone is divided by 24, so a value of -5 is passed as about -0.208.
	 */
	private void setLocation(UserLocation location) {
		settings.setLocationName(location.locationName);
		SkyChart.setLocation(AstroLib.DEG_TO_RAD(location.longitude), AstroLib.DEG_TO_RAD(location.latitude),
				location.altitude);
		SkyChart.setTimeZone(location.timeZone / 24.0);
	}

}
