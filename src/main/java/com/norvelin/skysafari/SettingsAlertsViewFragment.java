/*
 * Shows the saved alerts as a list in which each row's delete button cancels that alert's alarm
 * and removes the alert. onCreateView loads the alerts list from AlertMgr and attaches
 * AlertListAdapter, which reads that same field for its row count and its rows. onClick later
 * replaces the field with the list AlertMgr.deleteAlert returns and tells the adapter to redraw.
 * Each delete button carries its row position as its tag, so onClick can find the alert again.
 * onCreateView must run first, because it sets every field onClick uses.
 */
package com.norvelin.skysafari;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;

public class SettingsAlertsViewFragment extends CustomTitleFragment
          implements AdapterView.OnItemClickListener,
                            View.OnClickListener, Constants {

	ListView mainList;
	
	/**
	 * Shared by the adapter and onClick and reassigned on each deletion, so the adapter must read
	 * this field each time rather than keep its own copy.
	 */
	ArrayList<AlertInfo> alerts;
	AlertListAdapter listAdapter;
	
	public static final String INDEX_KEY = "Index";
	
	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	@Override
    public void onClick(View view) {
		// getView set this tag to the row index. After each deletion the list redraws and
		// renumbers the tags, so the index matches the current alerts list.
		int i = (Integer)view.getTag();
		AlertInfo alert = alerts.get(i);
		Intent intent = new Intent(getActivity().getApplicationContext(), AlarmHandler.class);
		Bundle bundle = new Bundle();
		bundle.putDouble("com.norvelin.satellitesafari.AlarmJD", alert.jd);
		bundle.putString("com.norvelin.satellitesafari.AlarmMessage", alert.message);
		bundle.putDouble("com.norvelin.satellitesafari.AlarmWarningAmt", alert.warningTimeInMinutes);
		intent.putExtras(bundle);

		// rebuild the same intent so the scheduled alarm can be cancelled
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		// deleteAlert returns the shortened list, which replaces the field so getCount and getView
		// see the removal.
		alerts = AlertMgr.deleteAlert(i);

		
		// Redraws the rows so their tags are renumbered: deleting index 1 of three alerts leaves
		// two rows tagged 0 and 1.
		listAdapter.notifyDataSetChanged();
		mainList.invalidateViews();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(
                                        R.layout.settings_alerts_view, container, false);
		
		 installCustomTitle (getString(R.string.set_alertstitle));
		
		 alerts = AlertMgr.readFromDefaults();
		 
		 mainList = (ListView)mainView.findViewById(R.id.settingsAlertsView_mainList);
		 mainList.setOnItemClickListener(this);
		 
		 listAdapter = new AlertListAdapter();
		 mainList.setAdapter(listAdapter);

		 Utility.removeOverscroll(mainList);

		return mainView;
	}
	
	private class AlertListAdapter extends BaseAdapter {

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return alerts.size();
		}

		@Override
		public Object getItem(int position) {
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
		public View getView(final int index, View reuseView, ViewGroup parent) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.settings_alerts_view_row, null, true);
			
			// because we are gonna modify the button click, we don't cache anything here
			Button deleteBtn = (Button)view.findViewById(R.id.settingsAlertsViewRow_deleteBtn);
			TextView mainTextVw = (TextView)view.findViewById(R.id.settingsAlertsViewRow_mainText);
			TextView subTextVw = (TextView)view.findViewById(R.id.settingsAlertsViewRow_subText);
			
			AlertInfo alert = alerts.get(index);
			mainTextVw.setText(alert.message);
			
			String dtStr = SkyChart.formatLocalDateTime(alert.jd);
			// The cast drops any fraction, so a warning of 2.7 minutes shows as 2.
			int fullMinutes = (int)alert.warningTimeInMinutes;
			String warnStr;
			// Exactly one minute uses the singular string. Both formats take the date text first
			// and the minute count second.
			if (fullMinutes == 1)
				warnStr = String.format(getString(R.string.set_alertwarnminutesbefore), dtStr, fullMinutes);
			else
				warnStr = String.format(getString(R.string.set_alertwarnminutes), dtStr, fullMinutes);
			subTextVw.setText(warnStr);
			
			// onClick uses this tag to find the alert for this row.
			deleteBtn.setTag(index);
			deleteBtn.setOnClickListener(SettingsAlertsViewFragment.this);
			return view;
		}

		@Override
		public int getItemViewType(int position) {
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
        public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
		}

		@Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
		}
		
	}
}
