/*
 * Shows a browsable repository of shared observing lists from the Parse server, where group
 * entries act as folders, and copies a chosen list into the user's own data. refreshObservingLists
 * queries only the title, description, parent group and group flag of each entry and stores the
 * results in allLists. filterAllLists then copies the entries whose parent group matches
 * directoryName into currentLists, which the inner adapter renders. Tapping a group sets
 * directoryName and re-filters, and the back key clears it again. Tapping a list fetches its full
 * record and inserts a copy at the front of the user data. onResume and the data-complete event
 * both run a fresh query.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.StaticObservingList;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The static observing lists repository fragment.
 */
public class StaticObservingListsFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, UserDataListener {
  private ListView mainList;
  /**
   * Guards onResume so the back-key listener is installed only once per fragment instance.
   */
  private boolean keyListenerSet;
  private ListAdapter listAdapter;
  /**
   * Assigned only in the query callback; holds every fetched entry, whatever folder it belongs to.
   */
  private ArrayList<StaticObservingList> allLists;
  private ArrayList<StaticObservingList> currentLists;
  /**
   * Null means the top level is shown; otherwise it holds the title of the open group, and only
   * that group's children are listed.
   */
  private String directoryName = null;
  public BaseAdapter getListAdapter() {
    return listAdapter;
  }

  /**
   * Fetches the whole record first, because the list query selected only four keys and so did not
   * load the sky objects. Title, description and sky objects are copied into a new ObservingList,
   * which is saved at position 0 of the user data. The activity indicator stays on until the save
   * callback runs. A failed fetch and a failed save both show the same "unable to import" alert.
   */
  private void addStaticListToUserData(final StaticObservingList staticList) {
    staticList.fetchInBackground(new GetCallback<StaticObservingList>() {
      @Override
      public void done(StaticObservingList staticObservingList, ParseException e) {
        if (e != null) {
          String title = getString(R.string.import_importdata);
          String message = getString(R.string.import_observinglistunabletoimport);
          Utility.showAlert(getActivity(), title, message, null);
        } else {
          ObservingList obsList = ObservingList.create();
          obsList.setTitle(staticList.getTitle());
          obsList.setDescription(staticList.getDescription());
          obsList.setSkyObjects(staticList.getSkyObjects());
          obsList.buildSkyObjectListFromHashMaps();
          obsList.validateSkyObjects();
          SkySafariActivity.currentInstance.showActivity(true);
          UserData.currentUserData().insertObject(obsList,
              0, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                  SkySafariActivity.currentInstance.showActivity(false);
                  if(e==null){
                    String title = getString(R.string.import_importdata);
                    String message = String.format(getString(R.string.import_observinglistimportedsuccessfullyshort), staticList.getTitle());
                    Utility.showAlert(getActivity(), title, message, null);
                  }
                  else {
                    String title = getString(R.string.import_importdata);
                    String message = getString(R.string.import_observinglistunabletoimport);
                    Utility.showAlert(getActivity(), title, message, null);
                  }
                }
              }
          );
        }
      }
    });
  }

  /**
   * Example: when directoryName is null, only entries with no parent group are kept. When it is
   * "Messier", only entries whose parentGroupName equals "Messier" are kept. An entry that has a
   * parent group never appears at the top level.
   */
  private void filterAllLists() {
    currentLists = new ArrayList<StaticObservingList>(20);
    for (StaticObservingList list : allLists) {
      String parentGroupName = list.getParentGroupName();
      if (parentGroupName == null) {
        if (directoryName == null) {
          currentLists.add(list);
        }
      } else if (parentGroupName.equals(directoryName)) {
        currentLists.add(list);
      }
    }
    // Collections.sort is stable, so groups move ahead of plain lists while each kind keeps the
    // ascending title order set by the query.
    Collections.sort(currentLists, new SortByType());
  }

  @Override
  public void handleDataEvent(String eventName) {
    // Every event name other than the observing-list data-complete key is ignored.
    if (eventName.equals(ObservingList.getDataCompleteKey())) {
      refreshObservingLists();
      refreshTitle();
      Utility.reloadListView(mainList, listAdapter);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
    mainView = inflater.inflate(R.layout.static_observing_lists, container, false);
    currentLists = new ArrayList<StaticObservingList>();
    installCustomTitle(getString(R.string.observingListsFrag_listsRepoTitle));
    mainList = (ListView) mainView.findViewById(R.id.staticObservingLists_mainList);
    mainList.setOnItemClickListener(this);
    listAdapter = new ListAdapter();
    mainList.setAdapter(listAdapter);
    Utility.removeOverscroll(mainList);
    return mainView;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
    StaticObservingList listObject = currentLists.get(pos);
    // Entries whose title or group flag has not loaded ignore taps.
    if (listObject.isDataAvailable("title") &&
        listObject.isDataAvailable("isAGroup")) {
      if(listObject.getIsAGroup()) {
        directoryName = listObject.getTitle();
        refreshTitle();
        filterAllLists();
        Utility.reloadListView(mainList, listAdapter);
      } else {
        addStaticListToUserData(listObject);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if(!keyListenerSet) {
      // The view must be focusable and hold focus to receive the key events handled below.
      getView().setFocusableInTouchMode(true);
      getView().requestFocus();
      getView().setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          // Back is consumed only on key-up while a group is open. At the top level the listener
          // returns false, so normal back handling goes ahead.
          if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK) &&
              (directoryName != null))
          {
            directoryName = null;
            refreshTitle();
            filterAllLists();
            Utility.reloadListView(mainList, listAdapter);

            return true;
          }
          return false;

        }
      });
      keyListenerSet = true;
    }
    refreshObservingLists();
    refreshTitle();
    Utility.reloadListView(mainList, listAdapter);
  }

  /**
   * Orders groups before plain lists and treats entries of the same kind as equal.
   */
  private class SortByType implements Comparator<StaticObservingList> {
    @Override
    public int compare(StaticObservingList lhs, StaticObservingList rhs) {
      boolean leftIsGroup = lhs.getIsAGroup();
      boolean rightIsGroup = rhs.getIsAGroup();
      if(leftIsGroup && !rightIsGroup) {
        return -1;
      }
      if(!leftIsGroup && rightIsGroup) {
        return 1;
      }
      return 0;
    }
  }

  private void refreshObservingLists() {
    // With no server connection no query runs, and the lists already shown stay as they are.
    if (SCParse.inst().isParseServerConnected()) {
      ParseQuery<StaticObservingList> query =
          ParseQuery.getQuery("StaticObservingList");
      ArrayList<String> myKeys = new ArrayList<String>();
      query.setLimit(2000);
      myKeys.add("title");
      myKeys.add("listDescription");
      myKeys.add("parentGroupName");
      myKeys.add("isAGroup");
      // Only these four fields are downloaded, which is why rows check isDataAvailable and why an
      // import fetches the record again.
      query.selectKeys(myKeys);
      query.orderByAscending("title");
      SkySafariActivity.currentInstance.showActivity(true);
      query.findInBackground(new FindCallback<StaticObservingList>() {
        @Override
        public void done(List<StaticObservingList> staticObservingLists, ParseException e) {
          // The exception is not checked; a null result becomes an empty list, so a failed query
          // leaves an empty view.
          if (staticObservingLists != null) {
            allLists = new ArrayList<StaticObservingList>(staticObservingLists);
          } else {
            allLists = new ArrayList<StaticObservingList>();
          }
          filterAllLists();
          listAdapter.notifyDataSetChanged();
          mainList.invalidateViews();
          SkySafariActivity.currentInstance.showActivity(false);
        }
      });
    }
  }

  private void refreshTitle() {
    if(directoryName != null) {
      setTitle(directoryName);
    } else {
      setTitle(getString(R.string.observingListsFrag_listsRepoTitle));
    }
  }

  private class ListAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return currentLists.size();
    }

    @Override
    public Object getItem(int i) {
      // Clicks look entries up in currentLists by position, so this returns nothing.
      return null;
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    private View getRowView(StaticObservingList listObject) {
      LayoutInflater myInflater = getActivity().getLayoutInflater();
      // A new row is inflated on every call; the passed-in view is never reused.
      View rowView = myInflater.inflate(R.layout.static_observing_lists_row, null, true);
      if (SkySafariActivity.isNightVision()) {
        if (SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {
          rowView.setBackgroundResource(R.drawable.selected_bkg_night);
        }
      }
      TextView mainText = (TextView) rowView.findViewById(R.id.staticObservingListsRow_mainText);
      TextView detailText = (TextView) rowView.findViewById(R.id.staticObservingListsRow_detailText);
      ImageView listImageView = (ImageView) rowView.findViewById(R.id.staticObservingListsRow_iconView);
      // An entry missing any of the three keys shows a blank title and a "fetching" message.
      if (listObject.isDataAvailable("title") &&
          listObject.isDataAvailable("listDescription") &&
          listObject.isDataAvailable("isAGroup")) {
        mainText.setText(listObject.getTitle());
        String desc = listObject.getDescription();
        if (desc != null) {
          detailText.setText(desc.trim());
        }
        if(listObject.getIsAGroup()) {
          listImageView.setImageResource(R.drawable.menu_icon_folder);
        }
      } else {
        mainText.setText("");
        detailText.setText(R.string.generic_app_fetching);
      }
      return rowView;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      // Positions beyond currentLists return null.
      if (i < (currentLists.size())) {
        return getRowView(currentLists.get(i));
      }
      return null;
    }

    @Override
    public int getItemViewType(int i) {
      // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list view does not recycle these rows.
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

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
      super.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
      super.unregisterDataSetObserver(dataSetObserver);
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
      return false;
    }

    @Override
    public boolean isEnabled(int i) {
      return true;
    }
  }
}
