/*
 * Shows an ObjectList as a scrolling list of sky objects, with an optional settings row at the
 * top, and opens an object's info page when a row is tapped. The caller fills objectList and the
 * flags before the view is created, and onCreateView copies the list's IDs and times into local
 * arrays. onResume then runs loadObjectList, which filters to objects visible tonight and re-sorts
 * when ListSettingsFragment changed the choice; that fragment is opened by the filter button and
 * calls back through sortBy and tonightOnlyCheckboxChanged. The adapter reads numObjects,
 * objectIDs and objectTimes from this fragment each time it builds a row. Scroll position is saved
 * in onPause and restored on creation through ObjectListScrollPoints, keyed by searchRow.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.norvelin.skysafari.scparse.ObservingList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.function.Consumer;

public class ObjectListFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, View.OnClickListener, ListSettingsDelegate, Constants {
	// initialized by another fragment:
	ObjectList objectList;
	/**
	 * When set, row taps pass this list on to the info page, and onCreateView turns the settings
	 * row off.
	 */
	public ObservingList observingListToEdit;
	/**
	 * Passed on to the info page like observingListToEdit; it also turns the settings row off.
	 */
	public boolean choosingObjectForNewObservation;
	boolean searchResults;
	/**
	 * Slot in ObjectListScrollPoints under which this list's scroll position is saved and
	 * restored.
	 */
	int searchRow;
	/**
	 * Adds the settings row as list position 0, shifting every object row down by one;
	 * onCreateView may override the caller's value.
	 */
	boolean showSettings;
	
	// instance local state:
	private ObjectListAdapter listAdapter;
	/**
	 * Count of object rows, not counting the settings row; it can be smaller than
	 * objectIDs.length, because only leading non-null IDs are counted.
	 */
	private int numObjects;
	/**
	 * Array clones, so filtering and sorting reorder these and never objectList's own arrays.
	 */
	private SkyObjectID[] objectIDs;
	/**
	 * Null when the list has no times; otherwise kept index-aligned with objectIDs, entry for
	 * entry.
	 */
	private double[] objectTimes;
	private boolean indexed;
	private boolean showCommonName;
	/**
	 * The sort of objectList's own arrays, as the list was opened. loadObjectList re-sorts only when
	 * objectList.sortType differs from it.
	 */
	private int originalSortType;
	
	//views:
	private ListView mainList;
	private View settingsRowView;
	private Button makeObservingListBtn;
	private SwitchMaterial highlightObjectsInSkyChartSwitch;

	private String title;
	
	/*
	 * Interface compliance for ListSettingsDelegate:
	 */
	boolean wantsTonightOnlyFilter = true;
	public boolean wantsTonightOnlyCheckbox() { return wantsTonightOnlyFilter; }
	/**
	 * Set from the settings screen; it takes effect on the next loadObjectList, which runs in
	 * onResume.
	 */
	private boolean tonightOnly = false;
	public void tonightOnlyCheckboxChanged(boolean checked) { tonightOnly = checked; }

	public void downloadDSSImages() {
	}
	
	public void makeIntoObservingList() {
		ObservingListsMgr.makeIntoObservingList(objectList);
	}
	
	public ObservingList getObservingList() { return null; }
	
	/**
	 * For search results the caption and the highlight switch are hidden; otherwise the caption
	 * names the sort, and adds the visible-tonight note while filtering.
	 */
	private void adjustSettingsRowView() {
		TextView subText = (TextView)settingsRowView.findViewById(R.id.objectList_settingsRow_subText);
		if (searchResults) {
			subText.setVisibility(View.GONE);
			highlightObjectsInSkyChartSwitch.setVisibility(View.GONE);
		} else if (tonightOnly) {
			subText.setText(String.format("( %s %s, %s )", getString(R.string.generic_app_sortedby),
					ListSettingsFragment.stringForSortType(objectList.sortType),
					getString(R.string.generic_app_visibletonight)));
		} else {
			subText.setText(String.format("( %s %s )", getString(R.string.generic_app_sortedby),
					ListSettingsFragment.stringForSortType(objectList.sortType)));
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.object_list, container, false);
		
		if (objectList == null) {   // fall back to an empty placeholder list
			objectList = new ObjectList();
			objectList.title = "Null ObjectList";
		}
		
		title = objectList.title;
		indexed = objectList.indexed;
		showCommonName = objectList.showCommonName;
		
		// Baseline that loadObjectList compares against to decide whether a re-sort is needed.
		originalSortType = objectList.sortType;
		
		// Must run here so numObjects is known for the found-count title and the fast-scroll
		// threshold below.
		reloadSkyObjectIDs();
		if (searchResults)
			installCustomTitle(String.format(getString(R.string.objectlist_numFound), numObjects));
		else
			installCustomTitle(objectList.title);
		
		// Order matters: each later check overrides the earlier one, so history lists get the
		// settings row in any build, and editing or choosing mode removes it even for history
		// lists.
		if (!(SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS))
			showSettings = false;
		if (objectList.isHistory)
			showSettings = true;
		if (((observingListToEdit != null) || choosingObjectForNewObservation))
			showSettings = false;
		
		mainList = (ListView)mainView.findViewById(R.id.objectList_mainList);
		if (numObjects > 100)
			mainList.setFastScrollEnabled(true);
		mainList.setOnItemClickListener(this);
		
		listAdapter = new ObjectListAdapter();
		mainList.setAdapter(listAdapter);
		Utility.removeOverscroll(mainList);
		
		// Inflated once and kept; getView returns this same view for list position 0.
		settingsRowView = inflater.inflate(R.layout.object_list_row_settings, null, true);
		if (settingsRowView != null) {
			highlightObjectsInSkyChartSwitch = (SwitchMaterial)settingsRowView.findViewById(R.id.objectList_settingsRow_highlightSwitch);
			if (highlightObjectsInSkyChartSwitch != null) {
				highlightObjectsInSkyChartSwitch.setOnClickListener(this);
				// The switch starts on only when this list's title is the one the activity has
				// highlighted.
				highlightObjectsInSkyChartSwitch.setChecked(SkySafariActivity.isListHighlighted(objectList.title));
			}
			
			makeObservingListBtn = (Button)settingsRowView.findViewById(R.id.objectList_settingsRow_makeObservingListBtn);
			if (makeObservingListBtn != null) {
				makeObservingListBtn.setOnClickListener(this);
				if (SkySafariApp.SKY_BOX || SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL)
					makeObservingListBtn.setVisibility(View.GONE);
			}
		}
		// Restores the position that onPause saved under the same searchRow; both lookups give 0
		// (the top) when nothing is stored.
		mainList.setSelectionFromTop(ObjectListScrollPoints.getInstance().
				getLastSubSearchVisiblePos(searchRow, ObjectListScrollPoints.kListTypeBuiltInList),
				ObjectListScrollPoints.getInstance().
				getLastSubSearchTop(searchRow, ObjectListScrollPoints.kListTypeBuiltInList));
		
		return mainView;
	}
	
	public void onClick(View clickedView) {
		if (clickedView == makeObservingListBtn) {
			makeIntoObservingList();
		} else if (clickedView == highlightObjectsInSkyChartSwitch) {
			highlightList(highlightObjectsInSkyChartSwitch.isChecked());
		} else if (clickedView == filterBtn) {
			ListSettingsFragment listSettingsFragment = new ListSettingsFragment();
			listSettingsFragment.listSettingsDelegate = this;
			listSettingsFragment.sortType = objectList.sortType;
			listSettingsFragment.listTitle = title;
			listSettingsFragment.isMeteorShowerList = false;
			// The meteor-shower flag is derived from the name of the list's settings method, and
			// stays false when the list has none.
			if (objectList.settingsSortTypeMethodName != null) {
				listSettingsFragment.isMeteorShowerList =
						objectList.settingsSortTypeMethodName.equals("setMeteorShowersSort");
			}
			CommonFragment.addFragment(listSettingsFragment, containerResourceID);
		}
		
	}
	
    // OnItemClick
    public void onItemClick(AdapterView<?> adapterView, View view, int clickedIndex, long id) {
    	// Adapter positions include the settings row when showSettings is on, so clickedIndex 3
    	// maps to objectIDs[2], and clickedIndex 0 (the settings row) gives -1 and is ignored.
    	int objectListIndex;
    	if (showSettings)
    		objectListIndex = clickedIndex - 1;
    	else
    		objectListIndex = clickedIndex;
    	if (objectListIndex < 0)
    		return;
    	// The chart, the activity and the saved defaults are all updated with the selection before
    	// the info page is added.
    	SkyChart.setSelectedObject(objectIDs[objectListIndex]);
    	SkySafariActivity.currentInstance.updateSelectedObject();
    	Settings.updateSelectedObjectInDefaults();
    	
    	ObjectInfoFragment objectInfoFragment = new ObjectInfoFragment();
    	objectInfoFragment.observingListToEdit = observingListToEdit;
    	objectInfoFragment.choosingObjectForNewObservation = choosingObjectForNewObservation;
		CommonFragment.addFragment(objectInfoFragment, R.id.mainContentView);
    }
    
    public void onPause() {
    	super.onPause();
		
		// Saves the first visible row and its pixel offset so onCreateView can put the list back;
		// with no child view the offset falls back to 0.
		ObjectListScrollPoints.getInstance().setLastSubSearchVisiblePos(searchRow, mainList.getFirstVisiblePosition(),
				ObjectListScrollPoints.kListTypeBuiltInList);
		View topView = mainList.getChildAt(0);
		ObjectListScrollPoints.getInstance().setLastSubSearchTop(searchRow, topView == null ? 0 : topView.getTop(),
				ObjectListScrollPoints.kListTypeBuiltInList);
    }
    
	@Override
    public void onResume() {
    	super.onResume();

    	// Runs on every resume, so choices made in ListSettingsFragment take effect on returning
    	// from it.
    	loadObjectList();
    	if (showSettings) {
    		filterBtn.setVisibility(View.VISIBLE);
    		filterBtn.setOnClickListener(this);
    	} else
    		filterBtn.setVisibility(View.GONE);
    	
    	adjustSettingsRowView();
    }
    
    private void loadObjectList() {
    	reloadSkyObjectIDs();
    	
    	// With no filter and the original sort, the fresh copies from reloadSkyObjectIDs are
    	// already in order; only history lists are redrawn in that case.
    	if (!(tonightOnly || (objectList.sortType != originalSortType))) {
    		if (objectList.isHistory) {
                listAdapter.notifyDataSetChanged();
                mainList.invalidateViews();
    		}
    		return;
    	}
    	
    	// Filtering rebuilds from objectList's own arrays, so it also undoes any earlier local
    	// sort; sorting then runs on the shorter, filtered arrays.
    	if (tonightOnly)
    		filterObjectList();
    	
    	if (objectList.sortType != originalSortType)
    		sortObjectList();
    	
        listAdapter.notifyDataSetChanged();
        // Rebuilds the visible rows from the new arrays.
        mainList.invalidateViews();
        adjustSettingsRowView();
    }
    
    private void reloadSkyObjectIDs() {
    	objectIDs = objectList.skyObjectIDs.clone();
    	numObjects = getNumValidObjectIDS();
    	if (objectList.objectTimes != null)
    		objectTimes = objectList.objectTimes.clone();
    	else
    		objectTimes = null;
    }
    
    private int getNumValidObjectIDS() {
    	int validIDs = 0;
    	// Counts leading non-null IDs up to objectList.count and stops at the first null, so count
    	// 5 with [a, b, null, d, e] gives 2.
    	for (int i = 0; i < objectList.count; i++) {
    		if (objectIDs[i] != null)
    			validIDs++;
    		else
    			break;
    	}
    	return validIDs;
    }
    
    private void filterObjectList() {
    	if (tonightOnly) {
        	int numValidObjectIDs = getNumValidObjectIDS();
        	// Two passes: the first marks and counts visible objects so the result arrays are
        	// sized exactly, and the second copies them in their original order; flags [T, F, T,
        	// T] give objectIDs [id0, id2, id3] and numObjects 3.
        	boolean[] isVisibleTonightFlags = new boolean[numValidObjectIDs];
        	int objectsVisibleTonight = 0;
        	for (int i = 0; i < numValidObjectIDs; i++) {
        		if (SkyChart.skyObjectIsVisibleTonight(objectList.skyObjectIDs[i], 0.0)) {
        			isVisibleTonightFlags[i] = true;
        			objectsVisibleTonight++;
        		} else {
        			isVisibleTonightFlags[i] = false;
        		}
        	}
        	numObjects = objectsVisibleTonight;
        	objectIDs = new SkyObjectID[objectsVisibleTonight];
        	// Times are written at the same index as their IDs so the two arrays stay aligned.
        	if (objectList.objectTimes != null)
        		objectTimes = new double[numObjects];
        	int writePosition = 0;
        	for (int i = 0; i < numValidObjectIDs; i++) {
        		if ((isVisibleTonightFlags[i]) && (writePosition < numObjects)) {
        			objectIDs[writePosition] = objectList.skyObjectIDs[i];
        			if (objectTimes != null)
        				objectTimes[writePosition] = objectList.objectTimes[i];
        			writePosition++;
        		}
        	}
    	}
    }
    
    private void sortObjectList() {
    	int objectListSortType = objectList.sortType;
    	Settings settings = SkySafariActivity.currentInstance.settings;
        // Sort type 6 on the list whose settings method is setTonightsBestSort needs the sun's
        // right ascension, which is set globally through setGSunRA before sorting and reset to 0
        // afterwards; every other sort runs with it at 0.
        if ((objectListSortType == 6) && "setTonightsBestSort".equals(objectList.settingsSortTypeMethodName)) {
            MutableDouble sunRAPtr;
            MutableDouble sunDecPtr;
            
        	// Get the current sun RA, for computing the tonights best sort.
			Planet sunObject = SkyDatabase.getPlanet(0, SkyChart.getCSkyChartPtr());
			// The sun's rise and set are computed for an altitude of -18 degrees before its
			// coordinates are read; if getObjectCoordinates fails, setGSunRA is not called.
			SkyChart.computeObjectRiseSetTime(sunObject.cSkyObjectPtr, (short)-1, AstroLib.DEG_TO_RAD(-18.0));
			SkyChart.computeObjectRiseSetTime(sunObject.cSkyObjectPtr, (short)1, AstroLib.DEG_TO_RAD(-18.0));
			sunRAPtr = new MutableDouble();
			sunDecPtr = new MutableDouble();
			if (SkyChart.getObjectCoordinates(sunObject.cSkyObjectPtr, 0, sunRAPtr, sunDecPtr))
				SkyChart.setGSunRA(sunRAPtr.value);
        } else
			SkyChart.setGSunRA(0.0);			
        
		// The sort reorders only the IDs, so each time is found again by its ID afterwards. If an
		// ID appears twice, both rows get the last time stored for it.
		HashMap<SkyObjectID, Double> timeLookupTable = new HashMap<SkyObjectID, Double>();
		for (int i = 0; objectTimes != null && i < numObjects; i++)
			timeLookupTable.put(objectIDs[i], objectTimes[i]);

		// Sort type 0 is resolved to the list's default by title and written back to objectList,
		// so the caption and the saved setting show the sort actually used.
		if (objectListSortType == 0) {
			objectListSortType = ObjectListMgr.defaultSortTypeForList(objectList.title);
			objectList.sortType = objectListSortType;
			SkyChart.sortSearchResults(objectIDs, numObjects, objectList.sortType);
		} else
            SkyChart.sortSearchResults(objectIDs, numObjects, objectList.sortType);
		
		SkyChart.setGSunRA(0.0);
		for (int i = 0; objectTimes != null && i < numObjects; i++)
			objectTimes[i] = timeLookupTable.get(objectIDs[i]);
		
		// Persists the sort by calling the Settings method named on the list, which must take one
		// int; a lookup or call failure is printed and otherwise ignored, and the list stays
		// sorted.
		if (objectList.settingsSortTypeMethodName != null) {
			try {
				Method method = settings.getClass().getMethod(objectList.settingsSortTypeMethodName, Integer.TYPE);
				method.invoke(settings, objectList.sortType);
			} catch (NoSuchMethodException e) {
				System.out.println("Could not look up Settings method: " + objectList.settingsSortTypeMethodName);
			} catch (IllegalArgumentException e) {
				System.out.println("IllegalArgumentException invoking settingsSortTypeMethod");
			} catch (IllegalAccessException e) {
				System.out.println("IllegalAccessException invoking settingsSortTypeMethod");
			} catch (InvocationTargetException e) {
				System.out.println("InvocationTargetException invoking settingsSortTypeMethod");
			}

		}
    }
    
 	/**
 	 * Only records the choice; the re-sort happens in loadObjectList when this fragment resumes.
 	 */
 	public void sortBy(int sortBy) {
		objectList.sortType = sortBy;
	}
	
	public void highlightList(boolean shouldHighlight) {
		String listTitle = null;
		// A null title asks the activity to clear the highlight; if the callback reports that
		// highlighting did not happen, the switch is turned back off.
		if (shouldHighlight)
			listTitle = objectList.title;
		SkySafariActivity.currentInstance.setHighlightedListWithBlock(listTitle, new Consumer<Boolean>() {
			public void accept(Boolean didHighlight) {
				if (!didHighlight)
					highlightObjectsInSkyChartSwitch.setChecked((false));
			}
		});
	}

    
    /**
     * Holds no data of its own: it reads the fragment's fields on each call, so replacing those
     * arrays and redrawing is enough to change the rows.
     */
    private class ObjectListAdapter extends BaseAdapter {
		public boolean isEmpty() {
			return (numObjects == 0);
		}
		
		public int getItemViewType(int position) {
			return -1;
		}
		
		public int getViewTypeCount() {
			return 1;
		}
		
		public boolean areAllItemsEnabled() {
			return true;
		}
		
		public void registerDataSetObserver(DataSetObserver observer) {
		}
		
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
		
		/**
		 * Lite and Portal count a settings row only when showSettings is on, as for history lists.
		 */
		public int getCount() {
			if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL)
				return showSettings ? numObjects + 1 : numObjects;
			else
				return showSettings ? numObjects + 1 : numObjects;
		}
		
		public Object getItem(int position) {
			return null;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public boolean hasStableIds() {
			return false;
		}
		public View getView(int listPosition, View convertView, ViewGroup parent) {
	    	// Same offset as onItemClick: with the settings row on, position 0 returns the shared
	    	// settingsRowView and position n shows objectIDs[n-1].
	    	int position = showSettings ? listPosition - 1 : listPosition;
	    	if (position < 0)
	    		return settingsRowView;
	    	
			LayoutInflater layoutInflater = getActivity().getLayoutInflater();
			// A new row view is inflated on each call.
			View objectListRowView = layoutInflater.inflate(R.layout.object_list_row, null, true);
			ImageView imageView = (ImageView)objectListRowView.findViewById(R.id.objectListRow_image);
			TextView textViewRow1 = (TextView)objectListRowView.findViewById(R.id.objectListRow_mainText);
			TextView textViewRow2 = (TextView)objectListRowView.findViewById(R.id.objectListRow_subText1);
			TextView textViewRow3 = (TextView)objectListRowView.findViewById(R.id.objectListRow_subText2);
			// In the Chrome build the title and both sub-lines are drawn 10% larger than the
			// layout's sizes.
			if (SkySafariApp.FOR_CHROME) {
				textViewRow1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewRow1.getTextSize() * 1.1f);
				float subTextSize = textViewRow2.getTextSize() * 1.1f;
				textViewRow2.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize);
				textViewRow3.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize);
			}
			
			Bitmap icon = Utility.findIconFor(objectIDs[position]);
			imageView.setImageBitmap(icon);
		
			int nameStyle;
			if (showCommonName)
				nameStyle = SkyObject.kObjectNameStyleCommonThenCatalog;
			else
				nameStyle = SkyObject.kObjectNameStyleCatalogThenCommon;
			String titleStr = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), objectIDs[position], nameStyle);
			String[] ptrToDescription = new String[1];
			// When no description is found, the row's three text views are disabled but still
			// filled in below.
			if (!SkyChart.getSkyObjectDescription(objectIDs[position], ptrToDescription, true, false, true)) {
				textViewRow1.setEnabled(false);
				textViewRow2.setEnabled(false);
				textViewRow3.setEnabled(false);
			}
			// The second row shows the first description line, or the formatted visible-at time
			// when the list has times; the third row shows the second description line, or stays
			// empty.
			String[] infoItems = ptrToDescription[0].split("\n");
			textViewRow1.setText(titleStr);
			if (objectTimes == null) {
				textViewRow2.setText(infoItems[0]);
			} else {
				String timeStr = SkyChart.formatLocalDateTime(getString(R.string.objectlist_visibleat), objectTimes[position]);
				textViewRow2.setText(timeStr);
			}
			textViewRow3.setText((infoItems.length > 1 ? infoItems[1] : ""));
			
			return objectListRowView;
		}
    }

}
