/*
 * Shows the settings help topics as a sectioned list, where headings group topics and topic rows
 * open a help page. onCreateView picks one of three fixed arrays by build flag, then attaches an
 * inner adapter that draws headings and topics from different layouts and reports headings as
 * disabled. A tap on a topic formats that entry's page name into a file URL in the English help
 * folder and pushes a WebViewFragment onto the main content view. entriesList must be assigned
 * before the adapter is set, because the adapter and the click handler both index it by list
 * position.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class HelpSettingsFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener {
	/**
	 * Mixes SECTION_ENTRY headings, whose page name is empty, with ITEM_ENTRY topics; an array
	 * index equals the list position.
	 */
	ListEntry[] entriesList;
	ListView mainList;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.help_list, container, false);
		installCustomTitle(getString(R.string.help_settingshelp));
		
		// SKY_SAFARI_LITE is tested first, so it wins if SKY_PORTAL is also set; every other build
		// gets the full list in the last branch.
		if (SkySafariApp.SKY_SAFARI_LITE) {
			// Lite list of 16 rows in four sections (time, display, user data, account), with no
			// telescope control section.
			entriesList = new ListEntry[] {
					new ListEntry(getString(R.string.help_timecoordinates), ListEntry.SECTION_ENTRY, ""),
					new ListEntry(getString(R.string.help_datetime), ListEntry.ITEM_ENTRY, "Date & Time.html"),
					new ListEntry(getString(R.string.help_location), ListEntry.ITEM_ENTRY, "Location.html"),
					new ListEntry(getString(R.string.settings_opt_displayopt), ListEntry.SECTION_ENTRY, ""),
					new ListEntry(getString(R.string.help_appearance), ListEntry.ITEM_ENTRY, "Appearance.html"),
					new ListEntry(getString(R.string.help_horizonsky), ListEntry.ITEM_ENTRY, "Horizon & Sky.html"),
					new ListEntry(getString(R.string.help_solar), ListEntry.ITEM_ENTRY, "Solar System.html"),
					new ListEntry(getString(R.string.help_stars), ListEntry.ITEM_ENTRY, "Stars.html"),
					new ListEntry(getString(R.string.help_deepsky), ListEntry.ITEM_ENTRY, "Deep Sky.html"),
					new ListEntry(getString(R.string.help_milkyway), ListEntry.ITEM_ENTRY, "Milky Way.html"),
					new ListEntry(getString(R.string.help_constellations), ListEntry.ITEM_ENTRY, "Constellations.html"),
					new ListEntry(getString(R.string.help_userdata), ListEntry.SECTION_ENTRY, ""),
					new ListEntry(getString(R.string.help_savedsettings), ListEntry.ITEM_ENTRY, "Settings Files.html"),
					new ListEntry(getString(R.string.help_storage), ListEntry.ITEM_ENTRY, "Storage.html"),
					new ListEntry(getString(R.string.help_account), ListEntry.SECTION_ENTRY, ""),
					new ListEntry(getString(R.string.help_livesky), ListEntry.ITEM_ENTRY, "Account Help.html"),			
			};
		} else if (SkySafariApp.SKY_PORTAL) {
			// SkyPortal list of 18 rows in five sections: it adds telescope control with two
			// topics and keeps only the saved settings topic under user data.
			entriesList = new ListEntry[] {
					new ListEntry(getString(R.string.help_timecoordinates), ListEntry.SECTION_ENTRY, ""),
					new ListEntry(getString(R.string.help_datetime), ListEntry.ITEM_ENTRY, "Date & Time.html"),
					new ListEntry(getString(R.string.help_location), ListEntry.ITEM_ENTRY, "Location.html"),
					new ListEntry(getString(R.string.settings_opt_displayopt), ListEntry.SECTION_ENTRY, ""),
					new ListEntry(getString(R.string.help_appearance), ListEntry.ITEM_ENTRY, "Appearance.html"),
					new ListEntry(getString(R.string.help_horizonsky), ListEntry.ITEM_ENTRY, "Horizon & Sky.html"),
					new ListEntry(getString(R.string.help_solar), ListEntry.ITEM_ENTRY, "Solar System.html"),
					new ListEntry(getString(R.string.help_stars), ListEntry.ITEM_ENTRY, "Stars.html"),
					new ListEntry(getString(R.string.help_deepsky), ListEntry.ITEM_ENTRY, "Deep Sky.html"),
					new ListEntry(getString(R.string.help_milkyway), ListEntry.ITEM_ENTRY, "Milky Way.html"),
					new ListEntry(getString(R.string.help_constellations), ListEntry.ITEM_ENTRY, "Constellations.html"),
					new ListEntry(getString(R.string.help_telescopecontrol), ListEntry.SECTION_ENTRY, ""),
					new ListEntry(getString(R.string.help_scopepresets), ListEntry.ITEM_ENTRY, "Scope Presets.html"),
					new ListEntry(getString(R.string.help_scopesettings), ListEntry.ITEM_ENTRY, "Scope Settings.html"),
					new ListEntry(getString(R.string.help_userdata), ListEntry.SECTION_ENTRY, ""),
					new ListEntry(getString(R.string.help_savedsettings), ListEntry.ITEM_ENTRY, "Settings Files.html"),
					new ListEntry(getString(R.string.help_account), ListEntry.SECTION_ENTRY, ""),
					new ListEntry(getString(R.string.help_livesky), ListEntry.ITEM_ENTRY, "Account Help.html")		
			};
	
			
		} else {
			// Full list of 25 rows in five sections, with more topics under time and coordinates,
			// display options and telescope control than the other two lists.
			entriesList = new ListEntry[] {
					new ListEntry(getString(R.string.help_timecoordinates), ListEntry.SECTION_ENTRY, ""),
					new ListEntry(getString(R.string.help_datetime), ListEntry.ITEM_ENTRY, "Date & Time.html"),
					new ListEntry(getString(R.string.help_location), ListEntry.ITEM_ENTRY, "Location.html"),
					new ListEntry(getString(R.string.help_coordinates), ListEntry.ITEM_ENTRY, "Coordinates.html"),
					new ListEntry(getString(R.string.help_procession), ListEntry.ITEM_ENTRY, "Precession.html"),
					new ListEntry(getString(R.string.help_formats), ListEntry.ITEM_ENTRY, "Formats.html"),
					new ListEntry(getString(R.string.settings_opt_displayopt), ListEntry.SECTION_ENTRY, ""),
					new ListEntry(getString(R.string.help_appearance), ListEntry.ITEM_ENTRY, "Appearance.html"),
					new ListEntry(getString(R.string.help_horizonsky), ListEntry.ITEM_ENTRY, "Horizon & Sky.html"),
					new ListEntry(getString(R.string.help_solar), ListEntry.ITEM_ENTRY, "Solar System.html"),
					new ListEntry(getString(R.string.help_stars), ListEntry.ITEM_ENTRY, "Stars.html"),
					new ListEntry(getString(R.string.help_deepsky), ListEntry.ITEM_ENTRY, "Deep Sky.html"),
					new ListEntry(getString(R.string.help_milkyway), ListEntry.ITEM_ENTRY, "Milky Way.html"),
					new ListEntry(getString(R.string.help_constellations), ListEntry.ITEM_ENTRY, "Constellations.html"),
					new ListEntry(getString(R.string.help_gridsreference), ListEntry.ITEM_ENTRY, "Grids & Reference.html"),
					new ListEntry(getString(R.string.help_hrdiagram), ListEntry.ITEM_ENTRY, "HR Diagram.html"),
					new ListEntry(getString(R.string.help_telescopecontrol), ListEntry.SECTION_ENTRY, ""),
					new ListEntry(getString(R.string.help_scopepresets), ListEntry.ITEM_ENTRY, "Scope Presets.html"),
					new ListEntry(getString(R.string.help_scopesettings), ListEntry.ITEM_ENTRY, "Scope Settings.html"),
					new ListEntry(getString(R.string.help_celestronwifi), ListEntry.ITEM_ENTRY, "Celestron Wi-Fi.html"),
					new ListEntry(getString(R.string.help_userdata), ListEntry.SECTION_ENTRY, ""),
					new ListEntry(getString(R.string.help_savedsettings), ListEntry.ITEM_ENTRY, "Settings Files.html"),
					new ListEntry(getString(R.string.help_storage), ListEntry.ITEM_ENTRY, "Storage.html"),
					new ListEntry(getString(R.string.help_account), ListEntry.SECTION_ENTRY, ""),
					new ListEntry(getString(R.string.help_livesky), ListEntry.ITEM_ENTRY, "Account Help.html"),			
			};
		}
		
		mainList = (ListView)mainView.findViewById(R.id.helpList_mainList);
		mainList.setOnItemClickListener(this);
		HelpListAdapter adapter = new HelpListAdapter();
		mainList.setAdapter(adapter);
		Utility.removeOverscroll(mainList);
		mainList.setDivider(null);

		return mainView;
	}


	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only topic positions reach here, because ListView does not deliver clicks for positions
		// its adapter reports as disabled.
		ListEntry entry = entriesList[position];

		// Characters such as spaces and the ampersand in "Date & Time.html" are left as is in the
		// path, and the CSS string follows the page name directly.
		String url = String.format("file:///skysafaridata/Help/EN/%s%s", entry.urlStr, Utility.getCSSFileString());
		WebViewFragment theFragment = new WebViewFragment();
		theFragment.url = url;
		theFragment.title = entry.title;
		CommonFragment.addFragment(theFragment, R.id.mainContentView);	
	}

	private class HelpListAdapter implements ListAdapter {

		@Override
		public boolean areAllItemsEnabled() {
			// False makes ListView ask isEnabled for each row, which keeps section headings from
			// being clicked.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Any type other than SECTION_ENTRY counts as a clickable topic.
			return (entriesList[position].type != ListEntry.SECTION_ENTRY);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public int getCount() {
			// Every branch builds a non-empty array, which matches isEmpty always returning false.
			return entriesList.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns null; onItemClick reads entriesList directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListEntry entry = entriesList[position];
			// Takes the inflater from the host activity, so this must run while the fragment is
			// attached; inflating with a null parent means the row layout's root layout params are
			// not applied here.
			LayoutInflater inflater = getActivity().getLayoutInflater();
			
			View retView;

			// Headings and topics use different layouts with different text view ids, so each
			// branch looks up its own label.
			if (entry.type == ListEntry.SECTION_ENTRY) {
				retView = inflater.inflate(R.layout.list_section_heading, null, true);
				TextView nameField = (TextView)retView.findViewById(R.id.listSection_mainText);
				nameField.setText(entriesList[position].title);
				// The size is read back in pixels and set again in pixels, so 20 px becomes 26 px;
				// this never compounds because the row was just inflated.
				if (SkySafariApp.FOR_CHROME) {
					nameField.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameField.getTextSize() * 1.3f);
				}
			} else {
				retView = inflater.inflate(R.layout.simple_row, null, true);
				TextView nameField = (TextView)retView.findViewById(R.id.simpleDisclosureRow_mainText);
				nameField.setText(entriesList[position].title);
				if (SkySafariApp.FOR_CHROME) {
					nameField.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameField.getTextSize() * 1.3f);
				}
			}
			
			return retView;
		}

		@Override
		public int getItemViewType(int position) {
			// -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so rows are never handed back as
			// convertView, and the two row layouts can share the single declared view type.
			return -1;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}
	}
}
