/*
 * Shows the current user's field-of-view indicators in an editable, pull-to-refresh list,
 * alongside switches for crosshairs and Telrad drawing. The list adapter reads the indicator list
 * from UserData on every call and keeps no copy of its own. Reordering and deleting go through
 * FOVIndicatorArrayMgr, and the rows change once reloadFOVIndicators notifies the adapter.
 * onResume registers this fragment as a fetched-data listener and onPause removes it, so
 * handleDataEvent gets events only in between. New indicators come from a bottom-sheet type picker
 * that calls back into this fragment, and both new and existing indicators open in
 * ScopeDisplayEditFragment.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.FOVIndicator;
import com.norvelin.skysafari.scparse.FOVIndicatorArrayMgr;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.HashMap;

public class ScopeDisplayFragment extends CustomTitleFragment implements Constants, View.OnClickListener, AdapterView.OnItemClickListener, EditableListListener, UserDataListener {

	private SwitchMaterial telradOnCB;
	private SwipeRefreshLayout swipeLayout;
	private SwitchMaterial crosshairsOnCB;
	private EditableListView editableList;
	private ListView mainList;
	private ListAdapter listAdapter;
	private Button addFOVBtn;
	private Settings settings;
	/**
	 * Maps each row view attached to the list to its indicator, so a click on a row's switch can find the
	 * indicator it belongs to.
	 */
	private HashMap<View, FOVIndicator> rowViewToFOVMap = new HashMap<View, FOVIndicator>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.helpFilename = "Scope Display.html";
		mainView = inflater.inflate(R.layout.scope_display, container, false);

		this.installCustomTitle(getString(R.string.setscopedisplay_title));

		this.editableList = (EditableListView) mainView.findViewById(R.id.settingsScopeDisplay_editableList);
		this.mainList = (ListView) mainView.findViewById(R.id.editableList_mainList);
		this.swipeLayout = (SwipeRefreshLayout) editableList.findViewById(R.id.swipeRefresh);
		this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Passing false hides the app-wide activity indicator for a pull-to-refresh, and
				// the load callback clears the swipe spinner instead.
				ScopeDisplayFragment.this.refresh(false);
			}
		});
		this.editableList.setEditableListListener(this);
		// The edit toggle switches the list into editing mode, which onClick handles.
		this.editBtn.setVisibility(View.VISIBLE);
		this.editBtn.setOnClickListener(this);

		this.listAdapter = new ListAdapter();
		this.mainList.setAdapter(this.listAdapter);
		this.mainList.setOnItemClickListener(this);

		this.addFOVBtn = (Button) mainView.findViewById(R.id.settingsScopeDisplay_addFOVBtn);
		this.crosshairsOnCB = (SwitchMaterial) mainView.findViewById(R.id.settingsScopeDisplay_crosshairsOn);
		this.telradOnCB = (SwitchMaterial) mainView.findViewById(R.id.settingsScopeDisplay_telradOn);

		Drawable preferencesIcon = SkySafariActivity.currentInstance.getResources().getDrawable(R.drawable.v7_preferences);
		this.filterBtn.setIcon(preferencesIcon);
		this.filterBtn.setVisibility(View.VISIBLE);
		this.filterBtn.setOnClickListener(this);

		this.addFOVBtn.setOnClickListener(this);
		this.crosshairsOnCB.setOnClickListener(this);
		this.telradOnCB.setOnClickListener(this);

		return mainView;
	}

	/**
	 * A circular indicator gets a custom field of 1.0 and no height, starts switched off, and goes
	 * straight to the editor.
	 */
	private void createNewCircularFOV(){
		FOVIndicator newIndicator = FOVIndicator.create();
		newIndicator.setCustomFOV(1.0f);
		newIndicator.setUseCustomFOV(true);
		newIndicator.setFOVOn(false);
		displayEditorForNewFOVIndicator(newIndicator);
	}

	/**
	 * This is the same as the circular case, except that a custom height of 1.0 is also set,
	 * giving a 1.0 by 1.0 field.
	 */
	private void createNewRectangularFOV(){
		FOVIndicator newIndicator = FOVIndicator.create();
		newIndicator.setCustomFOV(1.0f);
		newIndicator.setCustomFOVHeight(1.0f);
		newIndicator.setUseCustomFOV(true);
		newIndicator.setFOVOn(false);
		displayEditorForNewFOVIndicator(newIndicator);
	}


	/**
	 * An equipment-based indicator gets no custom size; it only turns off custom FOV use.
	 */
	private void createNewEquipmentFOV(){
		FOVIndicator newIndicator = FOVIndicator.create();
		newIndicator.setUseCustomFOV(false);
		newIndicator.setFOVOn(false);
		displayEditorForNewFOVIndicator(newIndicator);
	}

	/**
	 * The editor is pushed into the same container this fragment occupies.
	 */
	private void displayEditorForNewFOVIndicator(FOVIndicator fovIndicator){
		ScopeDisplayEditFragment df = new ScopeDisplayEditFragment();
		df.fovIndicator = fovIndicator;
		addFragment(df, containerResourceID);
	}

	@Override
	public boolean listItemMoveUp(int index) {
		// Row 0 cannot move up, so the method returns false; at index 2 it moves the indicator to
		// position 1.
		if(index < 1) return false;
		FOVIndicatorArrayMgr mgr = FOVIndicatorArrayMgr.getArrayMgrForUser(null);
		mgr.moveLoadedObject(index, index - 1);
		return true;
	}

	@Override
	public boolean listItemMoveDown(int index) {
		// With 4 rows, index 3 is the last and returns false, while index 2 moves to 3.
		if(index >= listAdapter.getCount() - 1) return false;
		FOVIndicatorArrayMgr mgr = FOVIndicatorArrayMgr.getArrayMgrForUser(null);
		mgr.moveLoadedObject(index, index + 1);
		return true;
	}

	/**
	 * Deletion is asynchronous, and true is returned at once whether or not a delete was started;
	 * the list changes only when the callback reports success.
	 */
	@Override
	public boolean deleteItem(int index) {
		FOVIndicatorArrayMgr mgr = FOVIndicatorArrayMgr.getArrayMgrForUser(null);
		FOVIndicator fov = mgr.getLoadedObjects().get(index);
		if (fov != null && !fov.getDeleted()) {
			// The activity indicator is shown before the delete and hidden in the callback on both
			// success and failure.
			SkySafariActivity.currentInstance.showActivity(true);
			mgr.removeLoadedObject(fov, new DeleteCallback() {
				@Override
				public void done(ParseException e) {
					SkySafariActivity.currentInstance.showActivity(false);
					if (e == null) {
						ScopeDisplayFragment.this.reloadFOVIndicators();
					} else {
						String title = getString(R.string.setscopedisplay_deleteFOVFailureTitle);
						// The failure message puts the Parse error's localized text after a blank
						// line.
						String message = getString(R.string.setscopedisplay_deleteFOVFailureMsg) + "\n\n" + e.getLocalizedMessage();
						Utility.showAlert(getActivity(), title, message, null);
					}
				}
			});
		}
		return true;
	}

	@Override
	public BaseAdapter getListAdapter() {
		return listAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int which, long rowID) {
		ScopeDisplayEditFragment df = new ScopeDisplayEditFragment();
		// Rows follow the order of UserData's indicator list, which the adapter also reads, so the
		// clicked position indexes straight into it.
		df.fovIndicator = UserData.currentUserData().getFOVIndicators().get(which);
		addFragment(df, containerResourceID);
	}

	@Override
	public void onPause(){
		super.onPause();
		// Stops data-update events while paused and asks the chart to redraw, so changes made here
		// appear there.
		UserData.currentUserData().removeFetchedDataListenerForKey(this, FOVIndicator.getDataUpdateKey());
		SkySafariActivity.currentInstance.chartView.setNeedsDisplay();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Settings are fetched again on each resume, and onClick depends on this field being set
		// here.
		this.settings = SkySafariActivity.currentInstance.settings;
		this.crosshairsOnCB.setChecked(settings.isScopeDrawCrosshairs());
		this.telradOnCB.setChecked(settings.isScopeDrawTelrad());
		this.mainView.requestLayout();

		// The list is refreshed before the listener is added, so it is current even if no update
		// event arrives.
		this.reloadFOVIndicators();
        UserData.currentUserData().addFetchedDataListenerForKey(this, FOVIndicator.getDataUpdateKey());
	}

	public void reloadFOVIndicators(){
		// The notification lets the list pick up the current count.
		// invalidateViews redraws the rows.
		this.listAdapter.notifyDataSetChanged();
		this.mainList.invalidateViews();
	}

    public void refresh(final boolean showActivity){
        if (showActivity) {
            SkySafariActivity.currentInstance.showActivity(true);
        }
        UserData.loadCurrentUserData(false, new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                if (showActivity) {
                    SkySafariActivity.currentInstance.showActivity(false);
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

	@Override
	public void onClick(View view) {
		// The edit button is a toggle, and its checked state is the editing mode; the add button
		// is hidden while editing, and the rows are invalidated so they redraw.
		if (view == this.editBtn){
			boolean isEditing = this.editBtn.isChecked();
			this.editableList.setEditing(isEditing);
            this.addFOVBtn.setVisibility(isEditing ? View.GONE : View.VISIBLE);
			this.mainList.invalidateViews();
		}else if (view == this.addFOVBtn){
			CreateFOVTypePickerMenu m = new CreateFOVTypePickerMenu();
			m.setScopeDisplayFragment(this);
            // The picker gets a reference back to this fragment so its choices can call the create
            // methods.
            m.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), CreateFOVTypePickerMenu.TAG);
		} else if (view == this.crosshairsOnCB){
			this.settings.setScopeDrawCrosshairs(this.crosshairsOnCB.isChecked());
		} else if (view == this.telradOnCB){
			this.settings.setScopeDrawTelrad(this.telradOnCB.isChecked());
		} else if (view == this.filterBtn) {
			addFragment(new ScopeDisplaySettingsFragment(), containerResourceID);
		} else if (view instanceof SwitchMaterial) {
			SwitchMaterial fovCB = (SwitchMaterial) view;
			View parentRowView = (View)fovCB.getParent();
			FOVIndicator fov = this.rowViewToFOVMap.get(parentRowView);
			// The new on/off state is persisted and the settings reapply the indicators, so the
			// chart picks up the change.
			fov.setFOVOn(fovCB.isChecked());
			fov.persistForUserData(null);
			this.settings.applyFOVs();
		}

		// Runs after every handled click, whichever control was pressed.
		SettingsMainFragment.updateIfNeeded();
	}

	/**
	 * Every query reads UserData's current indicator list, so the count and rows follow the list
	 * at the moment of the call.
	 */
	private class ListAdapter extends BaseAdapter {
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public int getCount() {
			return UserData.currentUserData().getFOVIndicators().size();
		}

		@Override
		public Object getItem(int index) {
			// No item object is exposed, so callers index UserData's list themselves.
			return null;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int index, View convertedView, ViewGroup group) {
			final FOVIndicator fov = UserData.currentUserData().getFOVIndicators().get(index);
			// A new row is inflated on every call and convertedView is never reused, so each row
			// gets its own switch listener and map entry.
			View fovRowView = getActivity().getLayoutInflater().inflate(R.layout.fov_settings_row, null, true);
			TextView mainText = (TextView) fovRowView.findViewById(R.id.fovRow_mainText);
			TextView subText = (TextView) fovRowView.findViewById(R.id.fovRow_subText);
			SwitchMaterial checkBox = (SwitchMaterial) fovRowView.findViewById(R.id.fovRow_checkBox);

			mainText.setText(fov.getDescriptionText());
			subText.setText(fov.getDetailText());
			checkBox.setChecked(fov.getFOVOn());
			checkBox.setOnClickListener(ScopeDisplayFragment.this);
			// The row is mapped at once and remapped on each attach, and detaching drops it, so
			// scrolled-away rows do not stay in the map.
			rowViewToFOVMap.put(fovRowView, fov);
			fovRowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					rowViewToFOVMap.put(v, fov);
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					rowViewToFOVMap.remove(v);
				}
			});
			return fovRowView;
		}

		@Override
		public int getItemViewType(int index) {
			// -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle these rows,
			// which fits getView inflating a new one each time.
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
		public boolean isEnabled(int which) {
			return true;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver arg0) {
			super.registerDataSetObserver(arg0);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver arg0) {
			super.unregisterDataSetObserver(arg0);
		}

	}

	@Override
    public void handleDataEvent(String key){
        // Only indicator updates refresh the list; other keys are ignored.
        if(key.equals(FOVIndicator.getDataUpdateKey())){
            reloadFOVIndicators();
        }
    }


	/**
	 * A bottom sheet offering three indicator types, where each choice calls the matching create
	 * method on the fragment and then closes the sheet.
	 */
	public static class CreateFOVTypePickerMenu extends SSBottomSheetDialogFragment implements View.OnClickListener {

		public static final String TAG = "CreateFOVTypePickerMenu";
		private ScopeDisplayFragment fovsFragment;

		void setScopeDisplayFragment(ScopeDisplayFragment fovsFragment) {
			this.fovsFragment = fovsFragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.scopedisplay_create_type_picker_actions, container, false);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			view.findViewById(R.id.createFOVTypePickerSelectedMenuEquipment).setOnClickListener(this);
			view.findViewById(R.id.createFOVTypePickerSelectedMenuCircular).setOnClickListener(this);
			view.findViewById(R.id.createFOVTypePickerSelectedMenuRectangular).setOnClickListener(this);
		}

		void handleMenuItem(int itemResourceId){
			// Without a fragment set, a choice does nothing, though onClick still dismisses the
			// sheet.
			if(this.fovsFragment == null) return;
			if(itemResourceId == R.id.createFOVTypePickerSelectedMenuCircular){
				this.fovsFragment.createNewCircularFOV();
			}
			else if(itemResourceId == R.id.createFOVTypePickerSelectedMenuRectangular){
				this.fovsFragment.createNewRectangularFOV();
			}else if(itemResourceId == R.id.createFOVTypePickerSelectedMenuEquipment){
				this.fovsFragment.createNewEquipmentFOV();
			}
		}

		@Override
		public void onClick(View view) {
			handleMenuItem(view.getId());
			dismiss();
		}
	}

}
