/*
 * Shows the server's static equipment entries of one type, grouped under make headings and
 * narrowed by a search field. It opens an editor for a chosen entry or for a newly created custom
 * item. equipmentType must be set before onCreateView, which wires the views and calls
 * refreshEquipment. Both the query callback and every search edit rebuild items through
 * constructItemArray and then refresh the list. The adapter reads items directly, so items must
 * always match the list's row positions.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.EquipmentBase;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.StaticEquipment;
import com.norvelin.skysafari.scparse.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Presents (a subset of) the static user equipment defined by SCParse on the web,
 * lets the user choose one of the entries and edit it, or create a custom user equipment item.
 * The displayed subset is filtered based upon the equipment type.
 */
public class AddEquipmentFragment extends CustomTitleFragment implements
		View.OnClickListener,
		TextWatcher,
		AdapterView.OnItemClickListener,
		View.OnFocusChangeListener {
	private ListView mainList;
	private EditText searchTF;
	private Button addCustomBtn;
	/**
	 * Unfiltered query results, kept so each search edit can refilter them without querying the
	 * server again.
	 */
	private ArrayList<StaticEquipment> staticEquipment;
	/**
	 * Flat list rows: each make as a String heading followed by that make's StaticEquipment
	 * entries. It is null until the first query returns, which getCount treats as zero rows.
	 */
	private ArrayList items;
	private ListAdapter listAdapter;
	/**
	 * Lowercased search text, or null before any edit; null or empty means every entry is shown.
	 */
	private String filteringText;
	/**
	 * Drives the title, the query filter, the custom button label and the type of new custom
	 * items; the caller sets it before the view is created.
	 */
	String equipmentType;

	public AddEquipmentFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.add_equipment, container, false);
		installCustomTitle(EquipmentBase.getPluralLabelForType(equipmentType));

		mainList = (ListView)mainView.findViewById(R.id.addEquipment_mainList);
		searchTF = (EditText)mainView.findViewById(R.id.addEquipment_searchTF);
		addCustomBtn = (Button)mainView.findViewById(R.id.sessions_createNewBtn);

		mainList.setOnItemClickListener(this);
		listAdapter = new ListAdapter();
		mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);

		searchTF.addTextChangedListener(this);
		searchTF.setOnFocusChangeListener(this);
		addCustomBtn.setOnClickListener(this);
		addCustomBtn.setText(EquipmentBase.getCreateCustomLabelForType(equipmentType));

		if(SkySafariActivity.isNightVision() && SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY())
			searchTF.setHint("");
		
		refreshEquipment();
		return mainView;
	}

	/**
	 * Queries up to 1000 StaticEquipment rows of equipmentType ordered by name. When the server is
	 * not connected it only clears staticEquipment and leaves items and the list as they were.
	 */
	public void refreshEquipment() {
		staticEquipment = new ArrayList<StaticEquipment>();
		if(SCParse.inst().isParseServerConnected()) {
			ParseQuery query = ParseQuery.getQuery("StaticEquipment");
			query.whereEqualTo(EquipmentBase.KEY_TYPE, equipmentType);
			final int limit = 1000;
			query.setLimit(limit);
			query.orderByAscending("name");

			SkySafariActivity.currentInstance.showActivity(true);
			query.findInBackground(new FindCallback<StaticEquipment>() {
				public void done(java.util.List<StaticEquipment> results, ParseException e) {
					// A failed query gives null results, which are shown as an empty list; the
					// error itself is not reported.
					if(results != null) {
						staticEquipment = new ArrayList<StaticEquipment>(results);
					}
					else {
						staticEquipment = new ArrayList<StaticEquipment>();	
					}
					// Rebuilds the rows with the current filter, so text typed while the query was
					// running still applies.
					constructItemArray();
					listAdapter.notifyDataSetChanged();
					mainList.invalidateViews();
					SkySafariActivity.currentInstance.showActivity(false);
				}
			});
		}
	}

	/**
	 * Keeps entries whose lowercased name, make or detail text contains the filter, groups them by
	 * make, and emits the makes in case-sensitive sorted order with each group in query (name)
	 * order. Example: with filter "8", entries Celestron C8, Meade 8SE and Meade 10 (details
	 * without "8") give the rows Celestron, C8, Meade, 8SE.
	 */
	private void constructItemArray() {
		HashMap<String, ArrayList> catsMap = new HashMap<String, ArrayList>();
		Iterator<StaticEquipment> staticIter = staticEquipment.iterator();
		while(staticIter.hasNext()) {
			StaticEquipment item = staticIter.next();
			String make = item.getMake();
			String name = item.getName();
			String details = item.getDetailText();
			String search = filteringText;
			if(search == null || search.length() == 0 || 
					name.toLowerCase().contains(search) ||
					make.toLowerCase().contains(search) ||
					details.toLowerCase().contains(search)) {
				ArrayList catArr = catsMap.get(make);
				if(catArr == null) {
					catArr = new ArrayList();
				}
				catArr.add(item);
				// put is needed to store a new make's list; for an existing make it stores the
				// same list again.
				catsMap.put(make, catArr);
			}
		}
		ArrayList<String> keysArr = new ArrayList<String>(catsMap.keySet());
		Collections.sort(keysArr);
		items = new ArrayList();
		Iterator<String> keysIter = keysArr.iterator();
		while(keysIter.hasNext()) {
			String key = keysIter.next();
			items.add(key);
			items.addAll(catsMap.get(key));
		}
	}

	/**
	 * Creates a custom item of equipmentType and saves it to the user's data. On success it opens
	 * the item in EquipmentFragment; on failure it shows an alert with the error's message. A null
	 * result from createForType does nothing.
	 */
	public void onClick (View v) {
		if(v == addCustomBtn) {
			final Equipment equipment = Equipment.createForType(equipmentType);
			if(equipment != null) {
				SkySafariActivity.currentInstance.showActivity(true);
				UserData.currentUserData().addObject(equipment, new SaveCallback() {
					@Override
					public void done(ParseException e) {
						SkySafariActivity.currentInstance.showActivity(false);
						if(e == null) {
							listAdapter.notifyDataSetChanged();
							mainList.invalidateViews();
							EquipmentFragment fragment = new EquipmentFragment();
							fragment.currentEquipment = equipment;
							CommonFragment.addFragment(fragment, containerResourceID);
						}
						else {
							String title = getString(R.string.setscopeequipment_addToMyEquipment);
							String message = getString(R.string.setscopeequipment_unableToAddToMyEquipment) +
									"\n\n" +
									e.getLocalizedMessage();
							Utility.showAlert(getActivity(), title, message, null);
						}
					}
				});
			}
		}
	}

	/**
	 * Only EquipmentBase rows open the editor; heading strings are skipped, and isEnabled already
	 * keeps them from being clicked.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = items.get(position);
		if(item instanceof EquipmentBase) {
			EquipmentFragment fragment = new EquipmentFragment();
			fragment.currentEquipment = (EquipmentBase)item;
			CommonFragment.addFragment(fragment, containerResourceID);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	public void afterTextChanged(Editable s) {
		updateSearchResults();
	}

	/**
	 * Runs on every text change; lowercasing here is what makes the contains checks in
	 * constructItemArray case-insensitive.
	 */
	private void updateSearchResults() {
		filteringText =(searchTF.getText().toString().toLowerCase());
		constructItemArray();
		listAdapter.notifyDataSetChanged();
		mainList.invalidateViews();
	}

	// MARK: - ListAdapter methods

	private class ListAdapter extends BaseAdapter {

		public int getCount() {
			if(items != null)
				return items.size();
			else return 0;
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

		/**
		 * Heading rows use the section layout with the make text. Equipment rows show "make name",
		 * or only the name when make is empty, above the detail text.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = items.get(position);
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View rowView = null;
			if(item instanceof String) {
				rowView = inflater.inflate(R.layout.list_section_heading, null, true);
				TextView title = (TextView)rowView.findViewById(R.id.listSection_mainText);
				title.setText((String)item);
			}
			else if(item instanceof StaticEquipment) {
				StaticEquipment staticItem = (StaticEquipment)item;
				rowView = inflater.inflate(R.layout.equipment_row, null, true);
				if(SkySafariActivity.isNightVision() && SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY())
					rowView.setBackgroundResource(R.drawable.selected_bkg_night);
				TextView title = (TextView)rowView.findViewById(R.id.equipmentRow_mainText);
				String make = staticItem.getMake();
				String name = staticItem.getName();
				if(make.length() > 0) {
					title.setText(make + " " + name);
				}
				else title.setText(name);
				TextView subtitle = (TextView)rowView.findViewById(R.id.equipmentRow_subText);
				subtitle.setText(staticItem.getDetailText());
			}
			return rowView;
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
			super.registerDataSetObserver(observer);
		}
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
		}
		public boolean areAllItemsEnabled() {
			return false;
		}
		/**
		 * Headings are not selectable, so only equipment rows respond to taps.
		 */
		public boolean isEnabled(int position) {
			if(items.get(position) instanceof String)
				return false;
			else return true;
		}
	}

	/**
	 * Selecting all on focus lets new typing replace the previous filter.
	 */
	public void onFocusChange(View inView, boolean focused) {
		if(inView == searchTF && focused) {
			searchTF.selectAll();
		}
	}
}
