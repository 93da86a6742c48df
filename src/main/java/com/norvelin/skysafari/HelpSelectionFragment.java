/*
 * Builds a flat list of help topics for the main help screen, picking which topics appear from the
 * build flags in SkySafariApp, and shows them through an inner adapter that reads the same entries
 * list. Tapping a row turns that entry's page name into a file URL in the English help folder and
 * pushes a WebViewFragment showing it into the main content view. The list is filled in
 * onCreateView before the adapter is attached, and both the adapter and the click handler index
 * entries by list position.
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

import java.util.ArrayList;

/**
 * Provides the top-level list of help entries.
 * 
 */
public class HelpSelectionFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener {

	/**
	 * Rebuilt on every onCreateView and holds only ITEM_ENTRY rows, so every row is clickable.
	 */
	private ArrayList<ListEntry> entries;
	private ListView mainList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.help_list, container, false);
		installCustomTitle(getString(R.string.help_settingshelp));
		
		entries = new ArrayList<ListEntry>();
		entries.add(new ListEntry(getString(R.string.help_objectinfo), ListEntry.ITEM_ENTRY, "Object Info.html"));
		entries.add(new ListEntry(getString(R.string.help_center), ListEntry.ITEM_ENTRY, "Center.html"));
		// Graph and Measure pages appear only for these four flags; for example, with only
		// SKY_SAFARI_LITE set the list is Object Info, Center, Orbit, GalaxyView, Pronounce and
		// Audio, six rows.
		if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS) {
			entries.add(new ListEntry(getString(R.string.help_graph), ListEntry.ITEM_ENTRY, "Graph.html"));
		}
		// Orbit help is left out only when SKY_PORTAL is set.
		if (!SkySafariApp.SKY_PORTAL) {
			entries.add(new ListEntry(getString(R.string.help_orbit), ListEntry.ITEM_ENTRY, "Orbit.html"));
		}
		if (SkySafariApp.SKY_SAFARI_LITE) {
			entries.add(new ListEntry(getString(R.string.help_galaxyview), ListEntry.ITEM_ENTRY, "GalaxyView.html"));
			entries.add(new ListEntry(getString(R.string.help_pronounce), ListEntry.ITEM_ENTRY, "Pronounce.html"));
			entries.add(new ListEntry(getString(R.string.help_audiotour), ListEntry.ITEM_ENTRY, "Audio.html"));
		}
		if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS) {
			entries.add(new ListEntry(getString(R.string.help_measure), ListEntry.ITEM_ENTRY, "Measure.html"));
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
		ListEntry entry = entries.get(position);

		String url = String.format("file:///skysafaridata/Help/EN/%s%s", entry.urlStr, Utility.getCSSFileString());
		WebViewFragment theFragment = new WebViewFragment();
		theFragment.url = url;
		theFragment.title = entry.title;
		CommonFragment.addFragment(theFragment, R.id.mainContentView);	
	}

	private class HelpListAdapter implements ListAdapter {

		@Override
		public boolean areAllItemsEnabled() {
			// True holds here because no SECTION_ENTRY is ever added to entries.
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return (entries.get(position).type != ListEntry.SECTION_ENTRY);
		}

		/**
		 * No observers are kept, because entries does not change after onCreateView.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns nothing useful; onItemClick reads entries itself.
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
			ListEntry entry = entries.get(position);
			LayoutInflater inflater = getActivity().getLayoutInflater();
			
			View retView;

			if (entry.type == ListEntry.SECTION_ENTRY) {
				retView = inflater.inflate(R.layout.list_section_heading, null, true);
				TextView nameField = (TextView)retView.findViewById(R.id.listSection_mainText);
				nameField.setText(entries.get(position).title);
				// Scaling the current pixel size by 1.3 (20 px becomes 26 px) happens once per
				// row, since each row is freshly inflated and never reused.
				if (SkySafariApp.FOR_CHROME) {
					nameField.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameField.getTextSize() * 1.3f);
				}
			} else {
				retView = inflater.inflate(R.layout.simple_row, null, true);
				TextView nameField = (TextView)retView.findViewById(R.id.simpleDisclosureRow_mainText);
				nameField.setText(entries.get(position).title);
				if (SkySafariApp.FOR_CHROME) {
					nameField.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameField.getTextSize() * 1.3f);
				}
			}
			
			return retView;
		}

		@Override
		public int getItemViewType(int position) {
			// -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView never recycles these rows,
			// which matches getView ignoring convertView.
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
