/*
 * Shows the user's sky object images from UserData as a list, with swipe-to-refresh, delete in
 * edit mode and a picker mode with a different title and fewer buttons. The list is a snapshot
 * held in filteredSkyObjectImages; the adapter, row taps and deletes all index into it by
 * position. The snapshot is replaced whenever UserData reports a change for the image key. The
 * fragment listens for that key only between onResume and onPause. Filter text does not remove
 * rows; it only sets the bold-italic highlight on matching names.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.HashMap;

public class SkyObjectImagesFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher, EditableListListener, UserDataListener {
    private ListView mainList;
    private EditableListView editableList;
    private Button createNewSessionBtn;
    private SwipeRefreshLayout swipeLayout;
    private ListAdapter listAdapter;
    /**
     * Per-session target names, keyed by string.
     */
    private HashMap<String, ArrayList<String>> observingSessionObservationTargetNames;
    /**
     * Per-session observation counts, keyed by string.
     */
    private HashMap<String, MutableInt> observingSessionObservationsCount;

    /**
     * Snapshot returned by getSkyObjectImages, swapped whole on each refreshSessions; positions
     * from the list view are indexes into it.
     */
    private ArrayList<SkyObjectImage> filteredSkyObjectImages;
    /**
     * Text typed in the filter field; getView uses it only to highlight matching names.
     */
    private String filteringText;
    private EditText filterTF;
    private Button filterTextBtn;
    private Button cancelFilterBtn;
    /**
     * Must be set before onCreateView, which reads it to choose the title, help file and visible
     * buttons.
     */
    boolean pickerMode;
    /**
     * Empty here; every row tap lands in this method.
     */
    public void handleSessionClicked(SkyObjectImage o) { }

    /**
     * Deletion is async, so true is returned at once whatever the outcome. The indicator stays up
     * until the callback, which redraws the list on success or shows the error text on failure.
     * Records already marked deleted are skipped.
     */
    @Override
    public boolean deleteItem(int arrayPosition) {
        final SkyObjectImage object = filteredSkyObjectImages.get(arrayPosition);
        if (object.getDeleted() == false) {
            SkySafariActivity.currentInstance.showActivity(true);
            UserData.currentUserData().removeObject(object, new DeleteCallback() {
                public void done(ParseException e) {
                    SkySafariActivity.currentInstance.showActivity(false);
                    if (e == null) {
                        listAdapter.notifyDataSetChanged();
                        mainList.invalidateViews();
                    } else {
                        String msg = "Unable to delete Image" + "\n\n";
                        msg += e.getLocalizedMessage();
                        Utility.showAlert(getActivity(), "Delete Image", msg, null);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Reordering is not supported; canReorder is also set false in onCreateView.
     */
    @Override
    public boolean listItemMoveUp(int arrayPosition) {
        return false;
    }

    @Override
    public boolean listItemMoveDown(int arrayPosition) {
        return false;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return listAdapter;
    }

    /**
     * Other data keys are ignored, so only image updates rebuild the list.
     */
    @Override
    public void handleDataEvent(String key) {
        if (key.equals(SkyObjectImage.getDataUpdateKey())) {
            reloadSessions();
        }
    }

    /**
     * The snapshot is replaced before the adapter is told to redraw, so getCount and getView see
     * the new list.
     */
    public void reloadSessions() {
        refreshSessions();
        refreshTitle();
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    }

    /**
     * The edit toggle switches the list's editing mode and disables the create button while
     * editing. Cancel empties the filter text and drops focus.
     */
    @Override
    public void onClick(View view) {
        if (view == createNewSessionBtn) {
        } else if (view == editBtn) {
            boolean editBtnChecked = editBtn.isChecked();
            editableList.setEditing(editBtnChecked);
            if (createNewSessionBtn != null) {
                createNewSessionBtn.setEnabled(!editBtnChecked);
            }
        }
        else if (view == filterBtn || view == filterTextBtn) {
        }
        else if (view == cancelFilterBtn) {
            filterTF.setText("");
            filterTF.clearFocus();
        }
    }

    /**
     * refreshSessions runs before the adapter is made, so getCount has a list the first time the
     * view asks. Only outside picker mode is a help file set and the edit button shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (pickerMode == false) {
            helpFilename = "Sessions.html";
        }
        mainView = inflater.inflate(R.layout.skyobjectimages, container, false);
        refreshSessions();
        refreshTitle();
        editableList = (EditableListView) mainView.findViewById(R.id.skyObjectImages_editableList);
        editableList.canReorder = false;
        mainList = (ListView) mainView.findViewById(R.id.editableList_mainList);
        editableList.setEditableListListener(this);
        swipeLayout = (SwipeRefreshLayout) editableList.findViewById(R.id.swipeRefresh);
        // A swipe calls refresh(false), so the callback there ends the swipe spinner instead of
        // the activity indicator.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });

        if (pickerMode) {
            editBtn.setVisibility(View.GONE);
            if (createNewSessionBtn != null) {
                createNewSessionBtn.setVisibility(View.GONE);
            }
        } else {
            editBtn.setVisibility(View.VISIBLE);
        }
        filterBtn.setVisibility(View.VISIBLE);

        editBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);

        mainList.setOnItemClickListener(this);
        listAdapter = new ListAdapter();
        mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);
        return mainView;
    }
    /**
     * Paired with onResume, so a paused fragment receives no data events.
     */
    @Override
    public void onPause() {
        super.onPause();
        UserData.currentUserData().removeFetchedDataListenerForKey(this, SkyObjectImage.getDataUpdateKey());
    }
    @Override
    public void onResume() {
        // Reloading before registering brings the list up to date with any change made while the
        // fragment was paused.
        super.onResume();
        handleDataEvent(SkyObjectImage.getDataUpdateKey());
        UserData.currentUserData().addFetchedDataListenerForKey(this, SkyObjectImage.getDataUpdateKey());
    }
    /**
     * The list has no header rows, so position indexes the snapshot directly.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long mylng) {
        handleSessionClicked(filteredSkyObjectImages.get(position));
    }
    /**
     * withHud picks the indicator: true shows the activity indicator, false means the swipe
     * spinner is already running. In both cases the callback only ends that indicator.
     */
    public void refresh(boolean withHud) {
        if (withHud) {
            SkySafariActivity.currentInstance.showActivity(true);
        }
        UserData.loadCurrentUserData(false, new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if (withHud) {
                    SkySafariActivity.currentInstance.showActivity(false);
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }
    private void refreshSessions() {
        filteredSkyObjectImages = UserData.currentUserData().getSkyObjectImages();
    }
    /**
     * The title depends on pickerMode alone.
     */
    private void refreshTitle() {
        if (pickerMode) {
            installCustomTitle("Choose Image");
        } else {
            installCustomTitle("Images");
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Saves the text and redraws every row so the highlight follows each keystroke.
     */
    @Override
    public void afterTextChanged(Editable s) {
        filteringText = String.valueOf(filterTF.getText());
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    }
    /**
     * One row per entry in the snapshot.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filteredSkyObjectImages.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        /**
         * The id is the position itself, so ids change whenever the snapshot changes.
         */
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * A new row is inflated on every call. Records whose data has not yet arrived show an
         * empty name and a fetching note. When the filter text is found in the lowercased name,
         * that span is styled. For example, name "Orion Nebula" and filter "neb" give lowercase
         * "orion nebula", indexOf 6 and end 9, so "Neb" turns bold italic.
         */
        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            SkyObjectImage skyObjectImage = filteredSkyObjectImages.get(position);
            View row = inflater.inflate(R.layout.session_list_row, null, true);
            if (SkySafariActivity.isNightVision() && SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {
                row.setBackgroundResource(R.drawable.selected_bkg_night);
            }
            TextView mainText = (TextView) row.findViewById(R.id.sessionListRow_mainText);
            TextView subText = (TextView) row.findViewById(R.id.sessionListRow_subText);
            TextView countText = (TextView) row.findViewById(R.id.sessionListRow_countText);
            if (skyObjectImage != null && skyObjectImage.isDataAvailable()) {
                String itemName = skyObjectImage.getName();
                if (filteringText != null && filteringText.length() > 0) {
                    String lowerCase = itemName.toLowerCase();
                    int foundIndex = lowerCase.indexOf(filteringText);
                    // No match leaves the name plain.
                    if (foundIndex < 0) {
                        mainText.setText(itemName);
                    } else {
                        int foundEndIndex = foundIndex + filteringText.length();
                        SpannableStringBuilder builder = new SpannableStringBuilder(itemName);
                        StyleSpan iss = new StyleSpan(Typeface.BOLD_ITALIC);
                        // Exclusive on both ends, so the style covers exactly the matched
                        // characters.
                        builder.setSpan(iss, foundIndex, foundEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mainText.setText(builder);
                    }
                } else {
                    mainText.setText(itemName);
                }

            } else {
                mainText.setText("");
                subText.setText(R.string.generic_app_fetching);
            }
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        /**
         * Every row accepts taps, including rows still fetching.
         */
        @Override
        public boolean isEnabled(int arg0) {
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

        @Override
        public int getItemViewType(int position) {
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

        @Override
        public boolean isEmpty() {
            return false;
        }
    }


}
