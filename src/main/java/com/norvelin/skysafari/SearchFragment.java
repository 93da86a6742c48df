/*
 * Shows a search screen with a text field, a search button and a list of the built-in object
 * lists, and opens result screens from either. A typed search runs through SkyDatabase and
 * SkyChart and opens an object info screen for a single hit or an ObjectListFragment for several.
 * Tapping a list row fetches that list from ObjectListMgr and opens it the same way. The
 * observation-selection fields are copied onto every fragment this screen opens. The list's scroll
 * position is kept in static fields, so it survives between instances of this fragment.
 */
package com.norvelin.skysafari;

import android.content.res.AssetFileDescriptor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelin.skysafari.scparse.ObservingList;

import java.io.IOException;
import java.io.InputStream;

public class SearchFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, View.OnClickListener, TextView.OnEditorActionListener
{
	/**
	 * Row layout comes from SearchListAdapter: position 0 is a section heading, and positions 1 to
	 * titlesOfLists.length are the lists in titlesOfLists order.
	 */
	ListView mainList;
	EditText searchTF;
	Button searchBtn;
	/**
	 * Set true when the view is built and cleared in onPause; nothing in this class reads it.
	 */
	boolean justCreated;
	SearchListAdapter listAdapter;
	String[] titlesOfLists;
	
	/**
	 * Copied onto every ObjectListFragment or ObjectInfoFragment this screen opens, so they know
	 * what the user is choosing an object for.
	 */
	public boolean choosingObjectForNewObservation;
	public ObservingList observingListToEdit;
	
	/**
	 * Static, so the scroll state outlives this fragment instance; onPause saves it and
	 * onCreateView restores it.
	 */
	protected static int lastSearchVisiblePos;
	/**
	 * Pixel offset of the first visible row's top edge, passed to setSelectionFromTop with
	 * lastSearchVisiblePos.
	 */
	protected static int lastSearchTop;
	
	public static final String SEARCH_ROW = "SearchRow";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		helpFilename = null;
		
		mainView = inflater.inflate(R.layout.search, container, false);
		
		installCustomTitle(getString(R.string.searchfrag_search));

		// Fetched on each view creation; getCount, getView, isEnabled and onItemClick all index
		// into this same array, so it must not change while the view exists.
		titlesOfLists = ObjectListMgr.getTitlesOfLists();
				
		mainList = mainView.findViewById(R.id.search_mainList);
		
		searchTF = mainView.findViewById(R.id.search_searchTF);
		
		searchBtn = mainView.findViewById(R.id.search_searchBtn);
		searchBtn.setOnClickListener(this);
		
		searchTF.setOnEditorActionListener(this);
		mainList.setOnItemClickListener(this);
		
		listAdapter = new SearchListAdapter();
				
		mainList.setAdapter(listAdapter);
		
		Utility.removeOverscroll(mainList);
		
		// In night vision mode the placeholder hint is blanked.
		if (SkySafariActivity.isNightVision())
		{
			searchTF.setHint("");
		}
		
		// Restores the scroll position saved by the previous onPause, or the top of the list the
		// first time, when both statics are still 0.
		mainList.setSelectionFromTop(lastSearchVisiblePos, lastSearchTop);

		justCreated = true;
		
		return mainView;
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		// Only a key-down Enter is handled; an editor action that arrives without a KeyEvent, as a
		// soft-keyboard action does, returns false and falls through to default handling.
		if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))	// ENTER key pressed
		{
			doSearch(searchTF.getText().toString());
			
			return true;	// we consumed the action
		}
		
		return false;	// not consumed
	}
	
	
	// This code is used both when you click the search button and when you press Enter/Return
	private void doSearch(String searchText)
	{
		int count;
		
		// Only a truly empty string is refused; text made of spaces still goes to the database
		// search.
		if (searchText.length() == 0)
		{
			Utility.showAlert(getActivity(), getString(R.string.searchfrag_searchnotfound), getString(R.string.searchfrag_searchenterobjectname), null);
		}
		else
		{
			// Duplicates are turned on and all filters cleared before every search, so earlier
			// filter settings cannot hide matches.
			SkyDatabase.setFindDuplicates(true);
			SkyDatabase.clearAllFilters();
			
			SkyObjectID[] allSkyObjectIDs = ObjectListMgr.getSkyObjectIDs();
			// Matches are written into the shared ID array, and the returned count says how many
			// leading entries are valid; 10000 is the limit passed in.
			count = SkyDatabase.findSkyObjects(searchText, allSkyObjectIDs, 10000);
			
			// Sorts only the first count entries.
			SkyChart.sortSearchResults(allSkyObjectIDs, count, 3);
            
            if (count == 0)
			{
				Utility.showAlert(getActivity(), getString(R.string.searchfrag_searchnotfound), getString(R.string.searchfrag_noresultsfound), null);
			}
			else
			{
				// A single match skips the result list and opens that object's info directly; two
				// or more open a list titled as search results.
				if (count == 1)
				{
					showObjectInfo(allSkyObjectIDs[0]);
				}
				else
				{
					ObjectList objectList = new ObjectList();
					
					// The list wraps the shared array itself, and only its first count entries
					// belong to this search.
					objectList.skyObjectIDs = allSkyObjectIDs;
					objectList.count = count;
					objectList.title = getString(R.string.searchfrag_searchresultstitle);

					objectList.indexed = false;
					objectList.showCommonName = true;

					ObjectListFragment objectListFrag = new ObjectListFragment();
					
					objectListFrag.objectList = objectList;
					objectListFrag.searchResults = true;
    				objectListFrag.showSettings = true;
    				objectListFrag.choosingObjectForNewObservation = choosingObjectForNewObservation;
    				objectListFrag.observingListToEdit = observingListToEdit;
					
					// Results open in this screen's own content container, whereas showObjectInfo
					// uses the main content container.
					CommonFragment.addFragment(objectListFrag, R.id.search_mainContentView);
				}
			}
            
            // Runs after any search, including one with no results, but not when the text was
            // empty.
            Utility.hideKeyboard(this);
        }
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The text field is shown again on resume, undoing the hiding done in onPause.
		searchTF.setVisibility(View.VISIBLE);

		listAdapter.notifyDataSetChanged();
		// invalidateViews makes the ListView rebuild its visible rows, so list titles and icons
		// are redrawn on return.
		mainList.invalidateViews();
	}

	
	@Override
	public void onPause()
	{
		super.onPause();
		
		searchTF.setVisibility(View.INVISIBLE);
		
		justCreated = false;
		
		// The first visible position plus the top of child 0 give enough to restore the scroll
		// position exactly; with no children the offset falls back to 0.
		lastSearchVisiblePos = mainList.getFirstVisiblePosition();

		View v = mainList.getChildAt(0);
		      
		lastSearchTop = (v == null) ? 0 : v.getTop();
	}
	
	
	/**
	 * Supplies the heading row and one icon row per list title; getCount is titlesOfLists.length +
	 * 1 for the extra heading.
	 */
	private class SearchListAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return titlesOfLists.length + 1;
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns no item objects; onItemClick works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public int getViewTypeCount() 
		{
			return 1;
		}
		
		@Override
		public int getItemViewType(int position) 
		{
			// IGNORE_ITEM_VIEW_TYPE keeps the ListView from recycling rows, which is why getView
			// ignores convertView and inflates a new row each time.
			return IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public boolean hasStableIds() 
		{
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View dsRow = null;
			View dsRowWithIcon = null;
			View listSection = null;
			
			LayoutInflater inflater = getActivity().getLayoutInflater();

			int numTitles;
			
			numTitles = titlesOfLists.length;
			
			if (position < 0)
			{
				dsRow = inflater.inflate(R.layout.simple_row, null, true);
				TextView textLabel = (TextView)dsRow.findViewById(R.id.simpleDisclosureRow_mainText);
				textLabel.setText(R.string.searchfrag_searchadvanced);
			}
			else if (position == 0)
			{
				listSection = inflater.inflate(R.layout.list_section_heading, null, true);
				
				((TextView)listSection.findViewById(R.id.listSection_mainText)).setText(R.string.searchfrag_commonobj);
			}
			else if (position < 1 + numTitles)
			{
				dsRowWithIcon = inflater.inflate(R.layout.simple_row_with_icon, null, true);
				
				TextView textLabel = (TextView)dsRowWithIcon.findViewById(R.id.simpleDisclosureRowWithIcon_mainText);
				ImageView imageView = (ImageView)dsRowWithIcon.findViewById(R.id.simpleDisclosureRowWithIcon_iconView);
				// Shifts past the heading row: position 1 shows titlesOfLists[0], and position n
				// shows titlesOfLists[n - 1].
				int index = position - 1;
				String title = titlesOfLists[index];
					
				// With the FOR_CHROME flag the label text is enlarged by 1.2, so 20 px becomes 24
				// px.
				if (SkySafariApp.FOR_CHROME)
					textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.2f * textLabel.getTextSize());
					
				textLabel.setText(title);
					
				// The icon is decoded from the assets each time a row is built, since rows are not
				// recycled.
				imageView.setImageBitmap(findSearchIconImageForList(title));
			}
			
			// Returns whichever row was inflated; a position that matches no branch returns null.
			return (dsRow != null) ? dsRow : ((dsRowWithIcon != null) ? dsRowWithIcon : ((listSection != null) ? listSection : null));
		}

		@Override
		public boolean areAllItemsEnabled() 
		{
			return false;
		}

		@Override
		public boolean isEnabled(int position) 
		{
			// Keeps the heading row at position 0 from being clickable, so onItemClick only
			// receives list rows.
			return (position == 0 || position == titlesOfLists.length + 1) ? false : true;
		}

		@Override
		public boolean isEmpty() 
		{
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) 
		{
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) 
		{
		}
	};

	
	private Bitmap findSearchIconImageForList(String listTitle)
	{
		Bitmap iconBmp = null;
		String iconName = null;
		
		// The list titles are loaded before the comparisons on every call.
		ObjectListMgr.loadIndividualListTitles();
		
		// Maps a list title to an asset path; the three star lists share one icon, and a title
		// matching none leaves iconName null.
		if (listTitle.equals(ObjectListMgr.kHistoryList))
			iconName = "Icons/Generic/generic_history.png";
		else if (listTitle.equals(ObjectListMgr.kTonightsBestList))
			iconName = "Icons/Generic/generic_tonightsBest.png";
		else if (listTitle.equals(ObjectListMgr.kPlanetList))
			iconName = "Icons/Generic/generic_planet.png";
		else if (listTitle.equals(ObjectListMgr.kMoonList))
			iconName = "Icons/Generic/generic_moon.png";
		else if (listTitle.equals(ObjectListMgr.kAsteroidList))
			iconName = "Icons/Generic/generic_minorplanet.png";
		else if (listTitle.equals(ObjectListMgr.kCometList))
			iconName = "Icons/Generic/generic_comet.png";
		else if (listTitle.equals(ObjectListMgr.kSatelliteList))
			iconName = "Icons/Generic/generic_satellite.png";
		else if (listTitle.equals(ObjectListMgr.kNamedStarList) || listTitle.equals(ObjectListMgr.kBrightStarList) || listTitle.equals(ObjectListMgr.kNearbyStarList))
			iconName = "Icons/Generic/generic_star.png";
		else if (listTitle.equals(ObjectListMgr.kDoubleStarList))
			iconName = "Icons/Generic/generic_doublestar.png";
		else if (listTitle.equals(ObjectListMgr.kVariableStarList))
			iconName = "Icons/Generic/generic_variablestar.png";
		else if (listTitle.equals(ObjectListMgr.kNamedDeepSkyList))
			iconName = "Icons/Generic/generic_galaxy.png";
		else if (listTitle.equals(ObjectListMgr.kMessierList))
			iconName = "Icons/Generic/generic_messier.png";
		else if (listTitle.equals(ObjectListMgr.kCaldwellList))
			iconName = "Icons/Generic/generic_caldwell.png";
		else if (listTitle.equals(ObjectListMgr.kConstellationList))
			iconName = "Icons/Generic/generic_constellation.png";
		else if (listTitle.equals(ObjectListMgr.kAsterismList))
			iconName = "Icons/Generic/generic_asterism.png";
		else if (listTitle.equals(ObjectListMgr.kMeteorShowerList))
			iconName = "Icons/Generic/generic_meteorshower.png";
		
		AssetFileDescriptor afd = Utility.getAssetFileDescriptor(iconName);
		
		// With no descriptor the method returns null, and setImageBitmap(null) leaves the row
		// without an icon.
		if (afd != null)
		{
			InputStream is = null;
			try 
			{
				is = afd.createInputStream();
				// An IOException here leaves iconBmp null; the finally block closes the stream and
				// the descriptor in both cases.
				iconBmp = BitmapFactory.decodeStream(is);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (is != null)
						is.close();
					afd.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return iconBmp;
	}
	
	
	public void onClick(View v) 
	{
		// Only the search button is wired to this listener; it runs the same search as the Enter
		// key.
		if (v == searchBtn)
		{
			doSearch(searchTF.getText().toString());
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) 
	{
		ObjectList objectList;
		// Position 0 is the disabled heading, so index here runs from 0 to titlesOfLists.length -
		// 1.
		int index = position - 1;
		
		// Must subtract 1 from the position to deal with the first row being the section heading
		
		if (index < titlesOfLists.length) // Then we're selecting one of the main built-in lists
		{
			String listTitle = index < titlesOfLists.length ? titlesOfLists[index] : null;

			// The list is built using the current activity's settings.
			objectList = ObjectListMgr.getList(listTitle, SkySafariActivity.currentInstance.settings);

			// An empty list shows a short toast instead of opening an empty screen.
			if (objectList.count != 0)
			{
				ObjectListFragment objectListFrag = new ObjectListFragment();
				
				objectListFrag.objectList = objectList;
    			objectListFrag.showSettings = true;
    			objectListFrag.choosingObjectForNewObservation = choosingObjectForNewObservation;
    			objectListFrag.observingListToEdit = observingListToEdit; 
		
				// The keyboard is hidden before the list screen covers the search field.
				Utility.hideKeyboard(this);
				
				CommonFragment.addFragment(objectListFrag, R.id.search_mainContentView);
			}
			else
			{
				Toast.makeText(SkySafariActivity.currentInstance, R.string.searchfrag_noobjectstodisplay, Toast.LENGTH_SHORT).show();
			}
		}
	}


	private void showObjectInfo(SkyObjectID skyObjectID)
	{
		// The chart's selection is set, and Settings updated, before the info fragment is created
		// and added.
		SkyChart.setSelectedObject(skyObjectID);
						
    	Settings.updateSelectedObjectInDefaults();	
    	
    	ObjectInfoFragment objectInfoFrag = new ObjectInfoFragment();
    	
    	objectInfoFrag.observingListToEdit = observingListToEdit;
    	objectInfoFrag.choosingObjectForNewObservation = choosingObjectForNewObservation;
							
    	// Info opens in the activity's main content container, not in this screen's own container.
    	CommonFragment.addFragment(objectInfoFrag, R.id.mainContentView);
	}
	
}
