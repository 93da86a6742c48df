/*
 * Shows a list either of the current user's observing sites (locationGroup 0) or of the built-in
 * locations in one location group (a positive locationGroup), and acts on the row the user taps.
 * One adapter serves both modes: its row count is numLocations, and its rows come from
 * observingSites in site mode or from locations in group mode. A tap goes to whichever picker
 * listener is set, opens an editor when standAlone is set, or otherwise applies the location to
 * the chart and pops back. In site mode the list is re-read on resume and on data-update
 * notifications while resumed. Creating and deleting sites go through UserData, with a busy
 * indicator shown until the callback returns. onCreateView reads locationGroup, standAlone, title
 * and the listeners, so they must be set before the view is created.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.ObservingSiteArrayMgr;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ObservingSitesFragment extends
        CustomTitleFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, EditableListListener, UserDataListener {
    /**
     * With the default -1, onCreateView loads neither sites nor locations, so numLocations stays 0
     * and the list is empty.
     */
    int locationGroup = -1;
    boolean standAlone;
    String[] locationNames;
    /**
     * This is the row count the adapter reports in both modes. It must match the size of
     * observingSites or locations, or getView indexes past the end.
     */
    int numLocations;
    UserLocation[] locations;
    private ListView mainList;
    private EditableListView editableList;
    private ListAdapter listAdapter;
    /**
     * Set only in site mode, by refreshObservingSites, and kept sorted by name so that list
     * positions match the displayed rows.
     */
    private ArrayList<ObservingSite> observingSites;
    private Settings settings;
    LocationPickedListener locationPickedListener;
    ObservingSitePickedListener observingSitePickedListener;
    String title;
    private Button createNewBtn;
    private SwipeRefreshLayout swipeLayout;


/*@class ObservingSitesFragment*//* A fragment to manage observing sites */

    @Override
	public void handleDataEvent(String notification) {
		// Only the observing-site update key causes a reload. The listener is registered in site
		// mode between onResume and onPause.
		if ( notification.equals(ObservingSite.getDataUpdateKey()))
			refreshObservingSites();
	}


	@Override
	public void onClick(View v) {
        if ( v == createNewBtn ) {
            createSite();
            return;
        } else if ( v == editBtn ) {
            // The edit button's checked state switches list editing on or off, and the create
            // button stays disabled for as long as editing is on.
            boolean editing = editBtn.isChecked();
            editableList.setEditing(editing);
            createNewBtn.setEnabled(!editing);
            return;
        }

    }

    /**
     * Saves a new untitled site at latitude 0, longitude 0 first. Only after the save succeeds
     * does it open SettingsLocationFragment with creatingNewSite set on that saved object.
     */
    private void createSite() {
        final String nameForSite = getString(R.string.setloc_untitledSite);
        final ObservingSite observingSite = ObservingSite.create();
        observingSite.setName(nameForSite);
        observingSite.setLocation(new ParseGeoPoint(0,0));
        SkySafariActivity.currentInstance.showActivity(true);
        UserData.currentUserData().addObject(observingSite, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                SkySafariActivity.currentInstance.showActivity(false);
                if ( e == null ) {
                    SettingsLocationFragment fragment;
                    fragment = new SettingsLocationFragment();
                    fragment.observingSite = observingSite;
                    fragment.standAlone = standAlone;
                    fragment.creatingNewSite = true;
                    CommonFragment.addFragment(fragment, containerResourceID);
                } else {
                    String message  = String.format(getString(R.string.setloc_saveLocationFailMessage),
                            nameForSite)
                            + "\n\n" + e.getLocalizedMessage();
                    Utility.showAlert(getActivity(), getString(R.string.setloc_saveLocationTitle),
                            message, null);
                }
            }
        });

    }


    /**
     * Removes the site through the current user's array manager and pops this fragment on success.
     * A failure shows the error text in an alert instead.
     */
    private void deleteSite(ObservingSite site ) {
        SkySafariActivity.currentInstance.showActivity(true);
       ObservingSiteArrayMgr.getArrayMgrForCurrentUser().removeLoadedObject(site, new DeleteCallback() {
           @Override
           public void done(ParseException e) {
               SkySafariActivity.currentInstance.showActivity(false);
               if ( e == null )
                    CommonFragment.popFragment();
               else {
                   String deleteTitle = getString(R.string.setloc_deleteSite);
                   String message = getString(R.string.setloc_deleteSiteFailedMsg)
                           +"\n\n"+e.getLocalizedMessage();
                   Utility.showAlert(getActivity(),deleteTitle, message, null);
               }
           }
       });
   }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // A help file is set only for the observing-sites mode.
        if ( locationGroup == 0 ) {
            helpFilename = "Observing Sites.html";
        }
        mainView = inflater.inflate(R.layout.locations_fragment, container, false);

		editableList = (EditableListView)mainView.findViewById(R.id.observingsites_editableList);
		mainList = (ListView)mainView.findViewById(R.id.editableList_mainList);
		editableList.setEditableListListener(this);

        editableList.canReorder = false;
        swipeLayout = (SwipeRefreshLayout)editableList.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh calls refresh(false), so its callback stops the swipe spinner instead of
        // the activity indicator.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });
		// The adapter must exist before refreshObservingSites runs below, because that method
		// calls notifyDataSetChanged on it.
		listAdapter = new ListAdapter();
		mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);
        if ( title != null )
            installCustomTitle(title);
        else
            installCustomTitle(getString(R.string.setloc_grouplocationstitle));
        if ( locationGroup >= 0 ) {
            if ( locationGroup == 0 ) {
                refreshObservingSites();
            } else {
                // Group mode copies a contiguous slice of LocationData. For example, a group
                // starting at 40 with a count of 3 fills locations with entries 40, 41 and 42.
                numLocations = LocationData.getLocationGroupCount(locationGroup);
                locations = new UserLocation[numLocations];
                locationNames = new String[numLocations];
                int groupStart = LocationData.getLocationGroupStart(locationGroup);
                for (int i = 0; i < numLocations; i++) {
                    locations[i] = LocationData.getLocation(groupStart + i);
                    locationNames[i] = locations[i].locationName;
                }
            }
        }
        createNewBtn = (Button)mainView.findViewById(R.id.locationGroupDetailsList_createNewBtn);

        // The create and edit buttons, and their click handling, exist only in standalone mode.
        // Otherwise both are hidden.
        if ( standAlone ) {
            createNewBtn.setOnClickListener(this);
            editBtn.setOnClickListener(this);
            editBtn.setVisibility(View.VISIBLE);
        } else {
            createNewBtn.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);
        }
        // When picking a site for a listener, a row tap finishes the pick, so the done button is
        // hidden.
        if ( observingSitePickedListener != null )
            doneBtn.setVisibility(View.GONE);

		mainList.setTextFilterEnabled(true);
		mainList.setOnItemClickListener(this);
		// numLocations is already set by the mode branch above, so fast scroll turns on only for
		// lists of more than 100 rows.
		if ( numLocations > 100 )
			mainList.setFastScrollEnabled(true);

        return mainView;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position,
			long id) {
        // Site mode checks in this order: the site-pick listener, then the location-pick listener,
        // then the standalone editor, and finally applies the site to the chart. After notifying a
        // listener it pops back using that listener's class name.
        if ( locationGroup == 0 ) {

            ObservingSite site = observingSites.get(position);
            if ( observingSitePickedListener != null ) {
                observingSitePickedListener.observingSitePicked(site);
                CommonFragment.popToFragmentNamed(observingSitePickedListener.getClass().getName());
            } else if ( locationPickedListener != null ) {
                locationPickedListener.locationPicked(site.convertToUserLocation());
                CommonFragment.popToFragmentNamed(locationPickedListener.getClass().getName());
            } else if ( standAlone ) {
                // The same site object is handed to the editor, with editingExistingSite set
                // instead of creatingNewSite.
                SettingsLocationFragment fragment = new SettingsLocationFragment();
                fragment.observingSite = observingSites.get(position);
                fragment.standAlone = standAlone;
                fragment.editingExistingSite = true;
                CommonFragment.addFragment(fragment, containerResourceID);
            } else {
                setLocation(site.convertToUserLocation());
                CommonFragment.popToFragmentNamed(SettingsLocationFragment.class.getName());
            }
        } else {
            // Group mode has no site-pick or editor branch; locations are either handed to the
            // listener or applied directly.
            if ( locationPickedListener != null ) {
                locationPickedListener.locationPicked(locations[position]);
                CommonFragment.popToFragmentNamed(locationPickedListener.getClass().getName());
            } else {
                setLocation(locations[position]);
                CommonFragment.popToFragmentNamed(SettingsLocationFragment.class.getName());
            }
        }
	}

    @Override
    public void onPause() {
        super.onPause();
        // This mirrors the registration in onResume, both only in site mode, so a paused fragment
        // receives no site updates.
        if ( locationGroup == 0 ) {
            UserData.currentUserData().removeFetchedDataListenerForKey(this, ObservingSite.getDataUpdateKey());
        }
    }

	@Override
	public void onResume() {
		super.onResume();
        // Sites are re-read here so that changes made while another fragment was on top appear in
        // the list.
        if ( locationGroup == 0 )
            refreshObservingSites();
        Utility.reloadListView(mainList, listAdapter);
		// setLocation uses settings, and this runs before the user can tap a row.
		settings = SkySafariActivity.currentInstance.settings;
        if ( locationGroup == 0 )
            UserData.currentUserData().addFetchedDataListenerForKey(this, ObservingSite.getDataUpdateKey());
	}

    /**
     * With showActivity true it uses the activity's busy indicator; with false it clears the swipe
     * spinner instead. The callback ignores the count and the error.
     */
    public void refresh(final boolean showActivity) {
        if ( showActivity )
            SkySafariActivity.currentInstance.showActivity(true);
        UserData.loadCurrentUserData(false, new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                if ( showActivity )
                    SkySafariActivity.currentInstance.showActivity(false);
                else
                    swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Takes the current user's sites, makes numLocations their count, and sorts them. It then sets
     * the title from a format string filled with that count.
     */
    private void refreshObservingSites() {
        observingSites = UserData.currentUserData().getObservingSites();
        numLocations = observingSites.size();
        sortObservingSites();
        String title = getString(R.string.setloc_observingSitesTitle);
        setTitle(String.format(title, numLocations));
        listAdapter.notifyDataSetChanged();
        // notifyDataSetChanged tells the list view the new row count.
        // invalidateViews forces the rows to rebind.
        mainList.invalidateViews();
    }

	private void setLocation(UserLocation location) {
        // While a site-pick listener is set, taps must not change the chart's location, so this
        // returns at once.
        if ( observingSitePickedListener != null )
            return;
        settings.setLocationName(location.locationName);
        // Longitude and latitude are converted from degrees to radians. The time zone is divided
        // by 24, so -5 is passed as about -0.2083.
        SkyChart.setLocation(AstroLib.DEG_TO_RAD(location.longitude),
                AstroLib.DEG_TO_RAD(location.latitude),
                location.altitude);
        SkyChart.setTimeZone(location.timeZone / 24.0);
	}

    private void sortObservingSites() {
        Collections.sort(observingSites, new SortByName());
    }

    private class SortByName implements Comparator<ObservingSite> {

        public int compare(ObservingSite lhs, ObservingSite rhs) {
            // The comparison ignores case, so "alpha" sorts before "Beta".
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }
	/**
	 * getItem returns null, so row data is always looked up by position in observingSites or
	 * locations, never through the adapter.
	 */
	private class ListAdapter extends BaseAdapter {


		public ListAdapter() {

		}

		public int getCount() {
            return numLocations;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

        public View getView(int position,
                            View convertView,
                            ViewGroup parent)
        {
        View v = getActivity().getLayoutInflater().inflate(R.layout.location_list_item, null, true);
            TextView item = (TextView)v.findViewById(R.id.locationListItem_mainText);
            if ( locationGroup == 0 ) {
                ObservingSite site = observingSites.get(position);
                item.setText( site.getName() );
            } else {
                item.setText(locations[position].locationName);
            }
        return v;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isEmpty() {
            return (numLocations == 0);
		}

		public boolean areAllItemsEnabled() {
			return true;
		}

		public boolean isEnabled(int position) {
			return true;
		}

		public int getItemViewType(int position) {
			// -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so the list does not recycle these rows.
			return -1;
		}

		public int getViewTypeCount() {
			return 1;
		}

		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
		}
	}


@Override
public boolean deleteItem(int position) {
    // Sites already flagged as deleted are skipped. The method returns true at once, before the
    // asynchronous removal finishes. The list refreshes only on success, and the failure alert
    // gives no error text.
    final ObservingSite site = observingSites.get(position);
    if ( !site.getDeleted() ) {
        SkySafariActivity.currentInstance.showActivity(true);
        UserData.currentUserData().removeObject(site, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                SkySafariActivity.currentInstance.showActivity(false);
                if ( e == null )
                    refreshObservingSites();
                else {
                    String msg = getString(R.string.setloc_deleteSiteFailedMsg);

                    Utility.showAlert(getActivity(),
                            getString(R.string.setloc_deleteSite), msg, null);
                }
            }
        });
    }
    return true;
}

@Override
public boolean listItemMoveUp(int position) {
	// Reordering is unsupported, matching canReorder being set to false.
	return false;
}

@Override
public boolean listItemMoveDown(int position) {
	return false;
}

@Override
public BaseAdapter getListAdapter() {
	return listAdapter;
}
}
