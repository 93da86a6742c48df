/*
 * Shows the observations recorded during one observing session as a list, headed by the session's
 * name and start time. The caller must set observingSession before the view is created, because
 * onCreateView reads its name, start JD and site directly. On each resume the fragment rebuilds
 * its list by filtering the current user's observations down to those belonging to this session.
 * It then listens for observation data updates until paused, so later fetches rebuild the list
 * again. Tapping a row opens that observation, tapping the header opens the session itself, and
 * swiping down asks UserData to reload the current user's data.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.CountCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class ObservingSessionSummaryFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, EditableListListener, View.OnClickListener, UserDataListener
{
   private ListView mainList;
   private SSTextView sessionName;
   private SSTextView sessionDate;
   private SwipeRefreshLayout swipeLayout;
   private View sessionView;
   /**
    * Package-private so the creating fragment can set it before display; if it is null,
    * getObservations keeps no rows.
    */
   ObservingSession observingSession;
   private EditableListView editableList;
   /**
    * Replaced with a fresh list on every reload; the adapter's count, getView and onItemClick all
    * index into this same list, so positions stay consistent between them.
    */
   private ArrayList<SkyObjectObservation> observations;
   private ListAdapter listAdapter;

   // UserDataListener protocol

   @Override
   public void handleDataEvent(String dataUpdateKey)
   {
      // Only observation updates trigger a rebuild; any other key delivered to this listener is
      // ignored.
      if (dataUpdateKey.equals(SkyObjectObservation.getDataUpdateKey()))
         reloadObservations();
   }

   private void getObservations() {
      // collate all of the observations for this session
      observations = new ArrayList<>();
      ArrayList<SkyObjectObservation> allObs = UserData.currentUserData().getSkyObjectObservations();
      for (SkyObjectObservation so: allObs) {
         // Matches by reference identity rather than equals, so an observation counts only when
         // its session is the very same object as observingSession.
         if (observingSession != null && so.getSession() == observingSession) {
            observations.add(so);
         }
      }
      // The title embeds the observation count, so it has to be refreshed after every rebuild.
      refreshTitle();  // update the title since object count is part of it

      // turn on fast scrolling if we have lots of observations
      if (observations.size() > 100) mainList.setFastScrollEnabled(true);
   }

   /**
    * Rebuilds the filtered list, then has the adapter and the ListView redraw; the elapsed
    * milliseconds of the whole pass go to the debug log.
    */
   public void reloadObservations()
   {
      Date before = new Date();
      getObservations();
      listAdapter.notifyDataSetChanged();
      // Forces every visible row to be rebuilt from the new list, not only rows that scroll into
      // view later.
      mainList.invalidateViews();
      Date after = new Date();
      long diff = after.getTime() - before.getTime();
      Log.d("ObservationsFragment", "reloadObservations Elapsed Time = " + diff);
   }

   public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      mainView = inflater.inflate(R.layout.session_summary, container, false);

      // Starts with an empty title; refreshTitle supplies the real text once the observations are
      // counted on resume.
      this.installCustomTitle("");

      // set up the observation list

      editableList = (EditableListView) mainView.findViewById(R.id.observations_editableList);
      // Reordering is turned off, and the move and delete callbacks below also refuse every
      // request.
      editableList.canReorder = false;
      mainList = (ListView)mainView.findViewById(R.id.editableList_mainList);

      // set up the swipe refresh layout
      swipeLayout = (SwipeRefreshLayout) editableList.findViewById(R.id.swipeRefresh);
      swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
      {
         @Override
         public void onRefresh() {
            // Passing false means the swipe spinner is the progress indicator, and refresh turns
            // it off once loading completes.
            refresh(false);
         }
      });

      // set up the session summary
      sessionView = mainView.findViewById(R.id.session_summary_summary);
      sessionView.setOnClickListener(this);
      sessionName = (SSTextView)mainView.findViewById(R.id.sessionSummary_mainText);
      // Reads observingSession without a null check, so the fragment must not be shown without a
      // session.
      sessionName.setText(observingSession.getName());
      sessionDate = (SSTextView)mainView.findViewById(R.id.sessionSummary_subText);
      String sessionDateText = Utility.formatLocalDateTime(observingSession.getStartJD(), observingSession.getSite());
      sessionDate.setText(sessionDateText);

      mainList.setOnItemClickListener(this);
      listAdapter = new ListAdapter();
      mainList.setAdapter(listAdapter);

      Utility.removeOverscroll(mainList);

      return mainView;
   }

   //
   //  OnItemClickListener Interface
   //

   public void onItemClick(AdapterView<?> l, View v, int position, long id)
   {
      // The row position indexes observations directly, matching how getView chooses what to draw.
      SkyObjectObservation observation = observations.get(position);

      // Confirm that the object being observed resolved to a valid sky object
      if (observation.getSkyObjectIsValid())
      {
         ObservationFragment fragment = new ObservationFragment();
         fragment.currentObservation = observation;
         CommonFragment.addFragment(fragment, containerResourceID);
      }
      else {
         // The alert message is built from a format string that takes the app name.
         String message = String.format(getString(R.string.generic_invalidObject), SkySafariApp.appName());
         Utility.showAlert(getActivity(), message, null);
      }
   }

   /**
    * Builds one row per observation; each row is inflated fresh on every call instead of reusing
    * convertView, and every row uses the same single layout.
    */
   private class ListAdapter extends BaseAdapter
   {
      public boolean areAllItemsEnabled() { return false; }

      public boolean isEnabled(int arg0) { return true; }

      @Override
      public int getCount() {
         // Before the first reload the list is still null, so the adapter reports zero rows.
         return observations != null ? observations.size() : 0;
      }

      public Object getItem(int arg0) {
         return null;
      }

      public long getItemId(int position) {
         return position;
      }

      public int getItemViewType(int arg0) {
         return Adapter.IGNORE_ITEM_VIEW_TYPE;    // -1
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         // Returns no view for a position past the end, which can happen if the list shrank
         // between the count and the draw.
         if (position >= observations.size()) return null;

         LayoutInflater inflater = getActivity().getLayoutInflater();
         SkyObjectObservation observation = observations.get(position);

         View rowView = inflater.inflate(R.layout.observation_list_row, null, true);

         if (SkySafariActivity.isNightVision() && SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) rowView.setBackgroundResource(R.drawable.selected_bkg_night);
         TextView titleText = (TextView)rowView.findViewById(R.id.observationListRow_mainText);
         TextView detailText = (TextView)rowView.findViewById(R.id.observationListRow_subText);

         // Each row takes one of three states. A loaded, valid object shows its name, date and
         // icon. A loaded object that did not resolve shows a fallback name in the invalid-object
         // colour with a blank detail. An observation whose data is not yet loaded shows a
         // fetching placeholder.
         if (observation != null && observation.isDataAvailable()) {
            SkyObjectHashMap info = observation.getSkyObjectHashMap();
            if (observation.getSkyObjectIsValid()) {
               // With useAlias set to false, the row shows the catalog-then-common name even when
               // the map holds a user-given name.
               String titleString = getTargetName(observation, false);
               String detailString = getDateString(observation);
               titleText.setText(titleString);
               detailText.setText(detailString);
               ImageView targetIconImageView = (ImageView)rowView.findViewById(R.id.observationListRow_icon);
               targetIconImageView.setImageBitmap(Utility.findIconFor(info.getSkyObjectID()));
            } else {
               titleText.setText(observation.getSkyObjectHashMap().getNameForInvalidObject());
               titleText.setTextColor(Utility.colorFromAttr(R.attr.colorCustomInvalidSkyObject));
               detailText.setText("");
            }
         } else {
            titleText.setText("");
            detailText.setText(getString(R.string.generic_app_fetching));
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

      public void registerDataSetObserver(DataSetObserver arg0) {
         super.registerDataSetObserver(arg0);
      }

      public void unregisterDataSetObserver(DataSetObserver arg0) {
         super.unregisterDataSetObserver(arg0);
      }
   }

   // Reordering and deleting list items

   @Override
   public boolean listItemMoveUp(int index)
   {
      return false;
   }

   @Override
   public boolean listItemMoveDown(int index)
   {
      return false;
   }

   @Override
   public boolean deleteItem(final int position)
   {
	   // Observations cannot be moved or deleted from this list; each of these callbacks reports
	   // false.
	   return false;
   }

   // PAUSE & RESUME Methods

   @Override
   public void onPause() {
      super.onPause();
      // Mirrors the registration in onResume, so no data events reach this fragment while it is
      // paused.
      UserData.currentUserData().removeFetchedDataListenerForKey(this, SkyObjectObservation.getDataUpdateKey());
   }

   @Override
   public void onResume() {
      super.onResume();
      // The list is reloaded before the listener is registered, so it is current even if no update
      // ever arrives.
      reloadObservations();
      UserData.currentUserData().addFetchedDataListenerForKey(this, SkyObjectObservation.getDataUpdateKey());
   }

   public BaseAdapter getListAdapter() { return listAdapter; }

   @Override
   public void onClick(View v) {
      if (v == sessionView) {
         ObservingSessionFragment cf = new ObservingSessionFragment();
         cf.observingSession = observingSession;
         addFragment(cf, containerResourceID);
      }
   }

	//
	// Refresh
	//

   public void refresh(final boolean showActivity)
   {
	   // reload the current user's data
      if (showActivity) SkySafariActivity.currentInstance.showActivity(true);
      // The count and any error passed to the callback are ignored; the callback only stops
      // whichever progress indicator was started, and the list itself is not rebuilt here.
      UserData.loadCurrentUserData(false, new CountCallback() {
         @Override
         public void done(int count, ParseException e) {
            if (showActivity) SkySafariActivity.currentInstance.showActivity(false); else swipeLayout.setRefreshing(false);
         }
      });
   }

   //
   // Utility Methods
   //

   private void refreshTitle()
   {
      // For example, 12 matching observations fill the format's count slot with 12.
      String title = String.format(getString(R.string.allobsfrag_title), observations.size());
      setTitle(title);
   }

   /**
    * With useAlias set, a non-empty name stored in the map wins. Otherwise a valid object gets the
    * chart's catalog-then-common name. A null observation, unloaded data or an invalid object all
    * give an empty string.
    */
   private String getTargetName(SkyObjectObservation observation, boolean useAlias) {
      String targetName = new String("");
      if (observation != null && observation.isDataAvailable()) {
         SkyObjectHashMap objectMap = observation.getSkyObjectHashMap();
         if (useAlias) {
            String alias = objectMap.getName();
            if (alias != null && alias.contentEquals("") == false) {
               return alias;
            }
         }
         if (observation.getSkyObjectIsValid()) {
            SkyObjectID objID = observation.getSkyObjectHashMap().getSkyObjectID();
            targetName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), objID, SkyObject.kObjectNameStyleCatalogThenCommon);
         }
      }

      return targetName;
   }

   private String getDateString(SkyObjectObservation observation) {
      String dateString = new String("");
      // A begin JD of zero or less is treated as unset and gives an empty string; otherwise the
      // time is formatted for the session's site, or with a null site when the observation has no
      // session.
      if (observation.getBeginJD() > 0) {
         ObservingSession session = observation.getSession();
         dateString = Utility.formatLocalDateTime(observation.getBeginJD(), (session != null) ? session.getSite() : null);
      }
      return dateString;
   }

   /**
    * Compares display names case-insensitively, preferring the stored name; observations with no
    * name compare as empty strings and sort first.
    */
   private class SortByName implements Comparator<SkyObjectObservation> {
      public int compare(SkyObjectObservation left, SkyObjectObservation right) {
         String leftName = getTargetName(left, true);
         String rightName = getTargetName(right, true);
         return leftName.compareToIgnoreCase(rightName);
      }
   }

   private class SortByStartJD implements Comparator<SkyObjectObservation> {
      public int compare(SkyObjectObservation left, SkyObjectObservation right) {
         double leftJD = left.getBeginJD();
         double rightJD = right.getBeginJD();
         // The comparison is reversed. For example, left 2460001.5 and right 2460000.5 give -1, so
         // the later observation comes first; equal JDs give 0.
         if (leftJD > rightJD)
            return -1;  // sort is descending
         else if (leftJD < rightJD)
            return 1;
         else
            return 0;
      }
   }

   private class SortByEndJD implements Comparator<SkyObjectObservation> {
      public int compare(SkyObjectObservation left, SkyObjectObservation right) {
         // Uses the same descending rule as SortByStartJD, but applied to the end JD.
         double leftJD = left.getEndJD();
         double rightJD = right.getEndJD();
         if (leftJD > rightJD)
            return -1;  // sort is descending
         else if (leftJD < rightJD)
            return 1;
         else
            return 0;
      }
   }
}
