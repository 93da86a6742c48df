/*
 * Lists the current user's saved-settings records and lets the user create, open, reorder, delete
 * and import them. The adapter reads UserData.currentUserData().getSavedSettings() on every call
 * rather than keeping a copy, so list positions map directly onto that list. Reorders and deletes
 * go through the array manager returned by getArrayMgrForUser(null). A new record is inserted at
 * position 0 and, once its save completes successfully, the edit fragment opens on it. The record
 * count is captured on pause and compared on resume to decide whether SettingsMainFragment needs
 * updating.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.SavedSettings;
import com.norvelin.skysafari.scparse.SavedSettingsArrayMgr;
import com.norvelin.skysafari.scparse.UserData;

public class SavedSettingsFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, View.OnClickListener, EditableListListener {

    ViewGroup contentView;

    Button saveNewBtn;
    Button importBtn;

    EditableListView editableList;
    ListView mainList;
    SavedSettingsListAdapter listAdapter;

    /**
     * Record count taken in onPause; onResume compares against it to detect additions or removals
     * made while another screen was showing.
     */
    int oldNumObjects;

    @Override
    public BaseAdapter getListAdapter() {
        return listAdapter;
    }

    @Override
    public boolean listItemMoveDown(int position) {
        // Example: with 5 items, position 4 is last and returns false, while position 3 moves to
        // 4. The boolean reports whether a move was made.
        if (position < listAdapter.getCount() - 1) {
            SavedSettingsArrayMgr.getArrayMgrForUser(null).moveLoadedObject(position, position + 1);
            return true;
        }
        return false;
    }

    @Override
    public boolean listItemMoveUp(int position) {
        // Position 0 can't move up; any higher position moves to the one before it.
        if (position >= 1) {
            SavedSettingsArrayMgr.getArrayMgrForUser(null).moveLoadedObject(position, position - 1);
            return true;
        }
        return false;
    }

    @Override
    public boolean deleteItem(final int position) {
        // The busy indicator is shown before the asynchronous delete and hidden in the callback
        // whichever way it ends; the row is removed from the list view only on success, at the
        // position given when the delete started.
        SkySafariActivity.currentInstance.showActivity(true);
        DeleteCallback callback = new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                SkySafariActivity.currentInstance.showActivity(false);
                if (e == null) {
                    editableList.deletedItemAt(position);
                } else {
                    Utility.showAlert(getActivity(),
                            "Delete Saved Settings",
                            "Unable to delete saved settings", null);
                }
            }
        };
        // The record is picked by position now, before the delete runs.
        SavedSettings savedSettingsToRemove = UserData.currentUserData().getSavedSettings().get(position);
        SavedSettingsArrayMgr.getArrayMgrForUser(null).removeLoadedObject(savedSettingsToRemove, callback);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == saveNewBtn) {
            // The new record is built from the live Settings, then inserted at index 0 so it
            // becomes the top row.
            SavedSettings savedSettings = SavedSettingsMgr.createSavedSettings(SkySafariActivity.currentInstance.settings);

            final SavedSettings savedSettingsFinal = savedSettings; // Needed by call back

            SaveCallback callback;
            callback = new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    UserData.currentUserData().getSavedSettings();
                    // Refreshed before the error check, so the list redraws even when the save
                    // failed.
                    listAdapter.notifyDataSetChanged();
                    if (e != null) {
                        Utility.showAlert(getActivity(),
                                "Save Settings",
                                "Unable to save settings", null);
                        return;
                    }
                    // On success the list scrolls to the top, where the new record sits, and its
                    // edit screen opens in this fragment's container.
                    mainList.smoothScrollToPosition(0);
                    SavedSettingsEditFragment fragment = new SavedSettingsEditFragment();
                    fragment.savedSettings = savedSettingsFinal;
                    addFragment(fragment, containerResourceID);
                }
            };
            UserData.currentUserData().insertObject(savedSettings, 0, callback);

        } else if (v == importBtn) {
            WebViewFragment webView = new WebViewFragment();
            webView.title = getString(R.string.setsaved_repo);
            // The import page is chosen to match night-vision mode through a theme query
            // parameter.
            if (SkySafariActivity.isNightVision()) {
                webView.url = "https://www.stargazer.example/repositories/?dir=skyset&theme=nightvision"
                ;
            } else {
                webView.url = "https://www.stargazer.example/repositories/?dir=skyset&theme=onyx";
            }
            addFragment(webView, R.id.mainContentView);
        } else if (v == editBtn) {
            // Edit mode follows the checked state of editBtn; the new and import buttons stay
            // disabled for as long as it is on.
            boolean editing = editBtn.isChecked();
            this.editableList.setEditing(editing);
            saveNewBtn.setEnabled(!editing);
            importBtn.setEnabled(!editing);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        helpFilename = "Settings Files.html";
        mainView = inflater.inflate(R.layout.saved_settings_list, container, false);
        installCustomTitle(getString(R.string.setsaved_title));
        contentView = (ViewGroup) mainView.findViewById(R.id.savedSettings_contentView);
        saveNewBtn = (Button) mainView.findViewById(R.id.savedSettings_saveNewBtn);
        importBtn = (Button) mainView.findViewById(R.id.savedSettings_importBtn);

        // Setup list stuff.
        editableList = (EditableListView) mainView.findViewById(R.id.savedSettings_editableList);
        // The inner ListView is found inside the EditableListView, and this fragment becomes that
        // list's listener for moves and deletes.
        mainList = (ListView) editableList.findViewById(R.id.editableList_mainList);
        editableList.setEditableListListener(this);
        editBtn.setVisibility(View.VISIBLE);
        editBtn.setOnClickListener(this);

        // Listen for events.
        saveNewBtn.setOnClickListener(this);
        importBtn.setOnClickListener(this);

        // Setup the main list.
        listAdapter = new SavedSettingsListAdapter();
        mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);
        mainList.setOnItemClickListener(this);

        return mainView;
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        SavedSettingsEditFragment fragment = new SavedSettingsEditFragment();
        // Positions map straight into the current user's saved-settings list, the same list the
        // adapter counts.
        SavedSettings si = UserData.currentUserData().getSavedSettings().get(position);
        fragment.savedSettings = si;
        addFragment(fragment, containerResourceID);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Record the num of items so we know if we need to rebuild the settings menu, etc.
        UserData.currentUserData().getSavedSettings();
        oldNumObjects = UserData.currentUserData().getSavedSettings().size();

    }

    @Override
    public void onResume() {
        super.onResume();
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();

        // A changed count, e.g. 3 on pause and 4 on resume after a save, triggers
        // SettingsMainFragment.updateIfNeeded().
        if (UserData.currentUserData().getSavedSettings().size() != this.oldNumObjects) {
            SettingsMainFragment.updateIfNeeded();
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Private classes
    ///////////////////////////////////////////////////////////////////////////

    private class SavedSettingsListAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Count and content come from the live list on each call, so notifyDataSetChanged is
            // enough after that list changes.
            return UserData.currentUserData().getSavedSettings().size();
        }

        @Override
        public boolean isEmpty() {
            return UserData.currentUserData().getSavedSettings().size() == 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemLayout;
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Each call inflates a new row and ignores convertView.
            itemLayout = inflater.inflate(R.layout.saved_settings_item, null, true);


            // The night-vision background is set in code only when the app is configured to do
            // night vision programmatically.
            if ((SkySafariActivity.isNightVision()) &&
                    SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {

                itemLayout.setBackgroundResource(R.drawable.selected_bkg_night);
            }


            // Load the image and text.
            ImageView imgView = (ImageView) itemLayout.findViewById(R.id.savedSettingsItem_image);
            TextView txtView = (TextView) itemLayout.findViewById(R.id.savedSettingsItem_mainText);
            // Only the title text is set per row; the image view keeps whatever the layout
            // defines.
            SavedSettings ss = UserData.currentUserData().getSavedSettings().get(position);
            txtView.setText(ss.getTitle());

            return itemLayout;
        }


        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when records are reordered; hasStableIds
            // accordingly returns false.
            return position;
        }


        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }


        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
        }


        @Override
        public Object getItem(int position) {
            // No item object is returned; callers take records by position from the user's list
            // instead, as onItemClick does.
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE, so the ListView does not recycle these
            // rows, matching getView inflating a new row each time.
            return -1;
        }


        @Override
        public int getViewTypeCount() {
            return 1;
        }


        @Override
        public boolean hasStableIds() {
            return false;
        }


    }
}
