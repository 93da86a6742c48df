/*
 * Lists the user's imaging schedules other than tonight's, which has its own row at the top that
 * opens tonight's schedule view. The list is copied from UserData, sorted, and shown through
 * ISAdapter. The adapter rebuilds its rows from the imagingSchedules field every time it is
 * notified. While the fragment is resumed, data events from UserData reload the list and refresh
 * the adapter. The edit button switches the EditableListView in and out of editing, and deleteItem
 * asks for confirmation before an asynchronous delete through ImagingScheduleArrayMgr.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.ImagingScheduleArrayMgr;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SortedObjectArray;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.Comparator;

public class ImagingSchedulesFragment extends CustomTitleFragment implements View.OnClickListener, UserDataListener, EditableListListener, AdapterView.OnItemClickListener {
	/**
	 * The row above the list that opens tonight's imaging schedule rather than an entry from the
	 * list.
	 */
	SecondarySettingsView currentScheduleSSV;

	/**
	 * isSelectAll sets every row's radio button checked state on the next redraw. isSelectMode
	 * decides whether those buttons are visible at all.
	 */
	private boolean isSelectMode, isSelectAll;

	private ObservingListPickedListener listPickedListener;
	private ArrayList<ImagingSchedule> imagingSchedules;
	private EditableListView editableList;
    private SSImageView mSelectAllIcon,mDeleteIcon;
    private LinearLayout mSelectAllContainer,mDeleteContainer,mSelectContainer;
    private ListView mScheduleListView;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.imaging_schedules, container, false);

		installCustomTitle(getString(R.string.manage_schedule));
		editBtn.setVisibility(View.VISIBLE);
		editBtn.setOnClickListener(this);
		// This has to run before the adapter is created further down, because
		// setPreviousImagingSchedules iterates imagingSchedules and would fail on null.
		loadImagingSchedules();

		currentScheduleSSV = mainView.findViewById(R.id.imagingSchedules_tonightsScheduleSSV);
		currentScheduleSSV.setOnClickListener(this);

		currentScheduleSSV.iconIv.setVisibility(View.VISIBLE);

		editableList = mainView.findViewById(R.id.imagingSchedules_editableList);
		editableList.setEditableListListener(this);
		// Reordering is turned off for this list, even though listItemMoveUp and listItemMoveDown
		// are implemented below.
		editableList.canReorder = false;

		mScheduleListView=mainView.findViewById(R.id.editableList_mainList);
		mScheduleListView.setOnItemClickListener(this);

		mSelectContainer=mainView.findViewById(R.id.imagingSchedules_bottom_container);
		mSelectAllContainer=mainView.findViewById(R.id.imagingSchedules_select_all_container);
		mDeleteContainer=mainView.findViewById(R.id.imagingSchedules_delete_container);
		mSelectAllIcon=mainView.findViewById(R.id.imagingSchedules_select_all_icon);
        mDeleteIcon=mainView.findViewById(R.id.imagingSchedules_delete_icon);
		mSelectAllContainer.setOnClickListener(this);
		mDeleteContainer.setOnClickListener(this);
		editableList.setEditableListListener(this);

		editBtn.setVisibility(View.VISIBLE);
		editBtn.setOnClickListener(this);
		// Editing is hidden when the fragment serves as a picker or is filtered by a required sky
		// object.
		if (listPickedListener != null || requiredSkyObjectDict != null) {
			editBtn.setVisibility(View.GONE);
		}


		mScheduleAdapter=new ISAdapter();
		// Fills the adapter's rows once before it is attached. Later refreshes go through its
		// notifyDataSetChanged override.
		mScheduleAdapter.setPreviousImagingSchedules();
		mScheduleListView.setAdapter(mScheduleAdapter);

		return mainView;
	}

	private static final String TAG="ImagingSchedulesFragment";
    private boolean showListsWithoutObject;

    @Override
	public void onPause () {
		super.onPause();

		// These removals mirror the registrations in onResume, so handleDataEvent only fires while
		// the fragment is in the foreground.
		UserData.currentUserData().removeFetchedDataListenerForKey(this, ImagingSchedule.getDataUpdateKey());
		UserData.currentUserData().removeFetchedDataListenerForKey(this, ImagingSchedule.getDataCompleteKey());
	}

	@Override
	public void onResume () {
		super.onResume();

		UserData.currentUserData().addFetchedDataListenerForKey(this, ImagingSchedule.getDataUpdateKey());
		UserData.currentUserData().addFetchedDataListenerForKey(this, ImagingSchedule.getDataCompleteKey());
	}

    private SkyObjectHashMap requiredSkyObjectDict;

    @Override
	public void onClick (View view) {
		if (view == currentScheduleSSV) {
			SkySafariActivity.currentInstance.originController.showTonightsImagingSchedule();
        }else if(view==editBtn){
		    // The toggle has already flipped when onClick runs, so isChecked is the new editing
		    // state.
		    boolean editing=editBtn.isChecked();
			 // When editing ends with a row still checked, that selection is cleared before the
			 // list leaves edit mode.
			 if(!editing && mScheduleListView.getCheckedItemPosition()!=-1)
			 {editableList.clearSelection();}
			// The change of editing mode is deferred through Utility.runAfterDelay instead of
			// being applied inside the click handler.
			Utility.runAfterDelay(new Runnable() {
				@Override
				public void run()
				{
					editableList.setEditing(editing);
				}
			},1);
		}
		else if(view==mSelectAllContainer)
		{
			// Each tap flips the flag. The icon changes now, and every row's radio button follows
			// on the redraw triggered next.
			isSelectAll=!isSelectAll;
			updateSelectAllIcon();
			mScheduleAdapter.notifyDataSetChanged();
		 }
		else if(view==mDeleteContainer)
		{
		     mScheduleAdapter.notifyDataSetChanged();
		}
	}

	private void loadImagingSchedules () {
		// get imaging schedules sorted by last edit, but put tonight's imaging schedule at top
		imagingSchedules = new ArrayList<ImagingSchedule>(UserData.currentUserData().getImagingSchedules());

		// Tonight's schedule always sorts first. After it, schedules without an update time come
		// before dated ones, and dated ones sort in ascending order. For example, a schedule
		// edited earlier comes before one edited later.
		Comparator<ImagingSchedule> recentEditsFirstComparator = new Comparator<ImagingSchedule>() {
			@Override
			public int compare (ImagingSchedule lhs, ImagingSchedule rhs) {
				if (lhs == ImagingScheduleFragment.imagingScheduleForTonightView())
					return -1;

				if (rhs == ImagingScheduleFragment.imagingScheduleForTonightView())
					return 1;

				if (lhs.getUpdatedAt() != null && rhs.getUpdatedAt() != null)
					return lhs.getUpdatedAt().compareTo(rhs.getUpdatedAt());

				if (rhs.getUpdatedAt() != null)
					return -1;

				if (lhs.getUpdatedAt() != null)
					return 1;

				return 0;
			}
		};

		imagingSchedules.sort(recentEditsFirstComparator);

		// The result of the time sort is passed to SortedObjectArray.reconcileObjectOrderInArray
		// as the final step.
		SortedObjectArray.reconcileObjectOrderInArray(imagingSchedules);
	}

	private boolean isTonightsSchedule(ImagingSchedule sched) {
		return (sched == ImagingScheduleFragment.imagingScheduleForTonightView());
	}

	private void updateSelectAllIcon()
	{
		mSelectAllIcon.setImageDrawable((isSelectAll)?
				getActivity().getDrawable(R.drawable.v7_checkbox_checked_background):
				getActivity().getDrawable(R.drawable.v7_checkbox_unchecked_background)
		);
	}

	// UserDataListener
	@Override
	public void handleDataEvent (String message) {
		// Replaces imagingSchedules with a fresh copy. The adapter's notifyDataSetChanged override
		// then rebuilds its rows from that copy.
		loadImagingSchedules();
		mScheduleAdapter.notifyDataSetChanged();
	}

	// EditableListListener
	@Override
	public boolean deleteItem(final int listIndex) {

		// Nothing is deleted until the user confirms. The positive button starts the asynchronous
		// removal, and any other button simply closes the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					SkySafariActivity.currentInstance.showActivity(true);

					ImagingScheduleArrayMgr arrayMgr = ImagingScheduleArrayMgr.getArrayMgrForUser(null);
					// The object is looked up by the same index in the array manager's loaded
					// objects, not in the adapter's rows.
					ImagingSchedule obj = arrayMgr.getLoadedObjects().get(listIndex);

					obj.getListName();

					// The activity indicator shown just before stays up until this callback runs.
					// On success the list is reloaded before the editable list is told which row
					// went away.
					arrayMgr.removeLoadedObject(obj, new DeleteCallback() {
						@Override
						public void done(ParseException e) {
							SkySafariActivity.currentInstance.showActivity(false);
							if (e == null) {
								loadImagingSchedules();
								editableList.deletedItemAt(listIndex);
							} else {
								String title = getString(R.string.origin_imagingschedules_delete_list_title);
								String message = getString(R.string.origin_imagingschedules_delete_list_fail_msg) + "\n\n" + e.getLocalizedMessage();
								Utility.showAlert(getActivity(), title, message, null);
							}
						}
					});
				}
			}
		};

		String title = getString(R.string.origin_imagingschedules_delete_list_title);
		String message = getString(R.string.origin_imagingschedules_delete_list_confirm);

		SSAlertDialogBuilder alertBuilder = new SSAlertDialogBuilder(this.getActivity());
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);
		alertBuilder.setPositiveButton(R.string.generic_app_delete, listener);
		alertBuilder.setNegativeButton(R.string.generic_app_cancel, listener);
		alertBuilder.show();

		// Returns true as soon as the dialog is shown, before the user has answered and before any
		// deletion has happened.
		return true;
	}

	@Override
	public BaseAdapter getListAdapter () {
		return mScheduleAdapter;
	}

	@Override
	public boolean listItemMoveUp (int listIndex) {
		// Index 0 cannot move up, so it returns false without touching the array manager.
		if (listIndex >= 1) {
			ImagingScheduleArrayMgr arrayMgr = ImagingScheduleArrayMgr.getArrayMgrForUser(null);
			arrayMgr.moveLoadedObject(listIndex, listIndex - 1);

			return true;
		}

		return false;
	}

	@Override
	public boolean listItemMoveDown (int listIndex) {
		// The upper bound comes from the adapter's row count. For example, with 4 rows, index 3
		// returns false.
		if (listIndex < mScheduleAdapter.getCount() - 1) {
			ImagingScheduleArrayMgr arrayMgr = ImagingScheduleArrayMgr.getArrayMgrForUser(null);
			arrayMgr.moveLoadedObject(listIndex, listIndex + 1);

			return true;
		}

		return false;
	}

    /**
     * With no required sky object, the user's list is used directly. Otherwise each schedule that
     * contains the object goes into imagingSchedulesWithObject. The rest are kept in
     * imagingSchedules only when showListsWithoutObject is set. Each schedule is checked at most
     * once, because the inner loop stops at the first match.
     */
    private void refreshImagingSchedules() {
        imagingSchedules = new ArrayList<ImagingSchedule>();
        imagingSchedulesWithObject = new ArrayList<ImagingSchedule>();
        ArrayList<ImagingSchedule> userImagingSchedules = UserData.currentUserData().getImagingSchedules();
        if (userImagingSchedules != null) {
            if (requiredSkyObjectDict == null) {
                imagingSchedules = userImagingSchedules;
            } else {
                for (ImagingSchedule schedule : userImagingSchedules) {
                    boolean hasObject = false;
                    for (SkyObjectHashMap skyObject : schedule.getSkyObjectsList()) {
                        if (skyObject.isEqualToSkyObject(requiredSkyObjectDict)) {
                            imagingSchedulesWithObject.add(schedule);
                            hasObject = true;
                            break;
                        }
                    }
                    if (!hasObject && showListsWithoutObject) {
                        imagingSchedules.add(schedule);
                    }
                }
            }
        }
        if (requiredSkyObjectDict != null) {
            int count1 = imagingSchedules.size();
            int count2 = imagingSchedulesWithObject.size();
        }
    }


    /**
     * Counts rows for the filtered mode. With 3 schedules without the object, 2 with it and
     * showListsWithoutObject true, this gives 2+3+2 = 7. With that flag false it gives 1+2 = 3, or
     * 0 when no schedule contains the object.
     */
    public int getCount() {
        if (imagingSchedules == null && imagingSchedulesWithObject == null)
            return 0;

        if (requiredSkyObjectDict == null)
            return imagingSchedules == null ? 0 : imagingSchedules.size();

        if (showListsWithoutObject)
            return 2 + imagingSchedules.size() + imagingSchedulesWithObject.size();
        else
            return imagingSchedulesWithObject.size() == 0 ? 0 : 1 + imagingSchedulesWithObject.size();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while editing, so a tap during edit mode never opens a schedule.
        if(editableList.isEditing())
            return;

        Object uo=mScheduleAdapter.getItem(position);

        // Every adapter item is an ImagingSchedule, so this opens the tapped schedule in a new
        // ImagingScheduleFragment in the same container.
        if(uo instanceof  ImagingSchedule)
        {
            final ImagingSchedule schedule= (ImagingSchedule)uo;
            ImagingScheduleFragment fragment=new ImagingScheduleFragment();
            fragment.currentImagingSchedule =schedule;
            CommonFragment.addFragment(fragment, containerResourceID );

        }

    }

    private ISAdapter mScheduleAdapter;

    /**
     * Its rows are previousImagingSchedules: the fragment's imagingSchedules in the same order,
     * but without tonight's schedule.
     */
    public class ISAdapter extends BaseAdapter
     {    ArrayList<ImagingSchedule > previousImagingSchedules;

          void setPreviousImagingSchedules(){
           previousImagingSchedules=new ArrayList<>();

           // Tonight's schedule is matched by reference, so only that exact object is left out.
           ImagingSchedule sched = ImagingScheduleFragment.imagingScheduleForTonightView();
           for(ImagingSchedule its:imagingSchedules)
           {if(its!=sched)
             {previousImagingSchedules.add(its);}
            }

         }


        @Override
        public void notifyDataSetChanged() {
            // The rows are rebuilt before observers are told, so every refresh reads the current
            // imagingSchedules field.
            setPreviousImagingSchedules();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return previousImagingSchedules.size();
        }

        @Override
        public Object getItem(int position) {
            return previousImagingSchedules.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0, so ids cannot tell rows apart.
            return 0L;
        }

        @Override
        public View getView(final int mPosition, View mView, ViewGroup mParent) {

            View view = null;
            ISViewHolder holder;
            // A recycled row reuses the holder stored in its tag. Only a new row is inflated and
            // tagged.
            if (mView == null) {
                LayoutInflater inflater = SkySafariActivity.currentInstance.getLayoutInflater();
                view = inflater.inflate(R.layout.manage_schedule_list_item, mParent, false);
                holder = new ISViewHolder(view);
                view.setTag(holder);

            } else {
                view = mView;
                holder = (ISViewHolder) view.getTag();
            }


            ImagingSchedule itemSchedule = previousImagingSchedules.get(mPosition);
            // The sky object list is built from its hash maps before its size is read for the
            // count text.
            itemSchedule.buildSkyObjectListFromHashMaps();
            holder.mImagingSchedule =itemSchedule;
            holder.mTitleTextView.setText(itemSchedule.getTitle());
            holder.mObjCountTextView.setText(String.format("%d", itemSchedule.getSkyObjectsList().size()));

            holder.mSelectRadioButton.setVisibility((isSelectMode)?View.VISIBLE :View.GONE);
            // The checked state always comes from isSelectAll, not from any per-row state.
            holder.mSelectRadioButton.setChecked(isSelectAll);
            holder.mPosition=mPosition;


            return view;
        }




        class ISViewHolder implements View.OnClickListener {
            public ImagingSchedule mImagingSchedule;
            public SSRadioButton mSelectRadioButton;
            public SSTextView mTitleTextView,mObjCountTextView;
            public int mPosition;

            public ISViewHolder(View rv) {
                mTitleTextView = (SSTextView) rv.findViewById(R.id.schedule_item_title);
                mSelectRadioButton = (SSRadioButton) rv.findViewById(R.id.schedule_item_radio);
                mObjCountTextView=  rv.findViewById(R.id.schedule_item_count);

            }

            @Override
            public void onClick(View view) {
                if(view==mSelectRadioButton)
                {
                    return;
                }

                if (editableList.isEditing()) {
                    view.setSelected(true);

                } else {
                            ImagingScheduleFragment fragment = new ImagingScheduleFragment();
                            fragment.currentImagingSchedule = mImagingSchedule;
                            CommonFragment.addFragment(fragment, containerResourceID);
                }
            }

        }
    }



    private ArrayList<ImagingSchedule> imagingSchedulesWithObject;
}
