/*
 * Shows one observing list as an editable, filterable list of sky objects and lets the user rename
 * it, reorder or delete entries, open a per-object action popup, share the list and pre-download
 * DSS images for its objects. The adapter, the click handlers and the edit callbacks all index
 * into the shared sortedSkyObjects array. Each of them first subtracts one when hasSettings is
 * true, because an extra settings row then sits at list position 0. onResume refreshes the data,
 * registers for user-data events and sets the edit state, and onPause writes back text and order
 * changes, saves the scroll position and unregisters the listener.
 */
package com.norvelin.skysafari;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.parse.CountCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * Acts as its own click, text-change, edit-list, list-settings, popup-dismiss, item-click and
 * user-data listener, so most callbacks share the fields below rather than capturing state.
 */
public class ObservingListFragment extends CustomTitleFragment implements View.OnClickListener,
        TextWatcher, EditableListListener,
        ListSettingsDelegate, PopupWindow.OnDismissListener, AdapterView.OnItemClickListener, UserDataListener {
    /**
     * The list being shown; onCreateView reads it straight away, so whoever creates the fragment
     * must set it before the view is built.
     */
    ObservingList observingList;
    /**
     * Key under which ObjectListScrollPoints stores this list's scroll position, read in
     * onCreateView and written in onPause.
     */
    int searchRow;
    private SwipeRefreshLayout swipeLayout;
    private View settingsRowView;
    private SwitchMaterial highlightObjectsInSkyChartSwitch;
    /**
     * Sort type captured when the view is built or the settings screen is opened; onResume
     * compares it with the list's current sort type to see whether the settings screen changed it.
     */
    private int originalSortType;
    /**
     * listHasChanged marks a delete or move, textHasChanged marks an edit of the name or
     * description, and hasSettings means row 0 is the settings row and every list position is one
     * ahead of its index in sortedSkyObjects.
     */
    private boolean listHasChanged, textHasChanged, hasSettings;
    /**
     * Objects currently displayed, in display order; refreshList replaces it with the sorted and
     * filtered view of the list.
     */
    private ArrayList<SkyObjectHashMap> sortedSkyObjects;
    /**
     * Observations that reference this list, used by the popup to decide whether the
     * edit-observation button is enabled and what it opens.
     */
    private ArrayList<SkyObjectObservation> observations;
    private TextView descriptionLabel;
    private EditText nameTF, descriptionTF;
    private ListView mainList;
    private EditableListView editableList;
    private ObjectListAdapter listAdapter;
    private ExtendedFloatingActionButton addObjectButton;
    private SSButton moreButton;
    private RadioGroup showRadioGroup;
    private RadioButton showAllRB;
    private RadioButton showObservedRB;
    private RadioButton showUnobservedRB;
    /**
     * When true, onResume opens the screen in edit mode; onPause clears it so it affects only the
     * first resume.
     */
    boolean creatingNew = false;
    private boolean showCommonName = true;
    /**
     * Row tinted while its popup is open; onDismiss clears its background.
     */
    private View highlightedCell;

    /**
     * Hides the sub-text and the make-observing-list button in the shared settings row, since
     * those do not apply when the list already is an observing list; requestLayout makes the row
     * re-measure without them.
     */
    private void adjustSettingsRowView() {
        TextView tv1 = settingsRowView.findViewById(R.id.objectList_settingsRow_subText);
        tv1.setVisibility(View.GONE);
        SSButton btn1 = settingsRowView.findViewById(R.id.objectList_settingsRow_makeObservingListBtn);
        btn1.setVisibility(View.GONE);
        settingsRowView.requestLayout();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only sets a flag here; the new name and description are copied into the list on leaving
        // edit mode or in onPause.
        textHasChanged = true;
    }

    @Override
    public boolean deleteItem(int which) {
        // Turns the list position into an index in sortedSkyObjects; for example, with the
        // settings row showing, position 1 becomes index 0.
        if (hasSettings) {
            which--;
        }
        sortedSkyObjects.remove(which);
        adjustSettingsRowView();
        // Leaves edit mode once the last object is deleted, since there is nothing left to edit.
        if (sortedSkyObjects.size() == 0) {
            editableList.setEditing(false);
        }
        // hasSettings is recomputed only after the removal, so deleting the last object also
        // removes the settings row and getCount drops from 2 to 0.
        hasSettings = sortedSkyObjects.size() > 0 && (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS);
        // A highlighted list is also drawn on the sky chart, so the chart's highlight has to be
        // rebuilt after the list changes.
        if (SkySafariActivity.isListHighlighted(observingList.getListName())) {
            SkySafariActivity.currentInstance.refreshHighlightedList();
        }
        listHasChanged = true;
        return true;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return listAdapter;
    }

    @Override
    public void handleDataEvent(String eventKey) {
        if (eventKey.equals(ObservingList.getDataCompleteKey())) {
            refreshList();
        }
    }

    @Override
    public boolean listItemMoveDown(int which) {
        if (hasSettings) {
            which--;
        }
        // The last index cannot move down; with three objects and the settings row, position 3
        // becomes index 2, 2 < 2 is false, and the method returns false.
        if (which < (sortedSkyObjects.size() - 1)) {
            listHasChanged = true;
            observingList.moveSkyObjectInArray(which, which + 1, sortedSkyObjects);
            // Any manual move switches the list to sort type 0 and saves it, so the list keeps the
            // user's order instead of being sorted again.
            observingList.setSortType(0);
            observingList.persistForUserData(null);
            adjustSettingsRowView();
            return true;
        }
        return false;
    }

    @Override
    public boolean listItemMoveUp(int which) {
        if (hasSettings) {
            which--;
        }
        // Index 0 is already at the top, so only indices from 1 upward can move up.
        if (which > 0) {
            listHasChanged = true;
            observingList.moveSkyObjectInArray(which, which - 1, sortedSkyObjects);
            observingList.setSortType(0);
            observingList.persistForUserData(null);
            adjustSettingsRowView();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == editBtn) {
            setEditMode(editBtn.isChecked());
        } else if (v == showAllRB || v == showObservedRB || v == showUnobservedRB) {
            // Filter buttons do nothing while editing, because editing is only allowed with the
            // show-all filter (see setEditMode).
            if (editBtn.isChecked()) {
                return;
            }
            if (v == showAllRB) {
                // Filter types are 0 for all objects, 1 for observed and 2 for unobserved; the
                // same numbers pick the checked radio button in onCreateView.
                observingList.setFilterType(0);
            } else if (v == showObservedRB) {
                observingList.setFilterType(1);
            } else if (v == showUnobservedRB) {
                observingList.setFilterType(2);
            }

            refreshList();
            if (SkySafariActivity.isListHighlighted(observingList.getListName())) {
                SkySafariActivity.currentInstance.refreshHighlightedList();
            }
        } else if (v == addObjectButton) {
            addObjectToList();
        } else if (v == moreButton) {
            showMoreMenu();
        } else if (v == filterBtn) {
            // Stores the sort type before opening the settings screen so onResume can tell whether
            // it changed there.
            originalSortType = observingList.getSortType();
            ListSettingsFragment listSettingsFrag = new ListSettingsFragment();
            listSettingsFrag.listSettingsDelegate = this;
            listSettingsFrag.sortType = observingList.getSortType();
            listSettingsFrag.listTitle = observingList.getTitle();
            listSettingsFrag.isMeteorShowerList = false;
            CommonFragment.addFragment(listSettingsFrag, containerResourceID);
        } else {
            if (v == highlightObjectsInSkyChartSwitch) {
                highlightList(highlightObjectsInSkyChartSwitch.isChecked());
            }
        }
    }

    private void setEditMode(boolean editState) {
        // Editing is refused while a filter is active, because the edit callbacks index into the
        // filtered array while reorders are written back from the whole list; the edit button is
        // set back to unchecked and an alert explains why.
        if (editState && observingList.getFilterType() != 0) {
            editBtn.setChecked(false);
            String title = getString(R.string.observingList_editListTitle);
            String message = getString(R.string.observingList_editChangeWhileFiltered);
            Utility.showAlert(getActivity(), title, message, null);
            return;

        }
        editBtn.setChecked(editState);
        editableList.setEditing(editState);
        // The filter radio group is disabled while editing to match the guard in onClick.
        showRadioGroup.setEnabled(!editState);
        if (editState) {
            nameTF.setEnabled(true);
            descriptionTF.setEnabled(true);
            descriptionLabel.setVisibility(View.VISIBLE);
            nameTF.requestFocus();
            addObjectButton.setEnabled(false);
        } else {
            addObjectButton.setEnabled(true);
            editableList.requestFocus();
            descriptionLabel.setVisibility(View.GONE);
            nameTF.setEnabled(false);
            descriptionTF.setEnabled(false);

            // Leaving edit mode copies the text fields into the list object; saving to the server
            // happens in onPause when textHasChanged is set.
            observingList.setTitle(nameTF.getText().toString());
            observingList.setDescription(descriptionTF.getText().toString());

            Utility.hideKeyboard(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater li = inflater;
        // Help page shown for this screen by the shared title-bar code.
        helpFilename = "Observing Lists.html";

        mainView = li.inflate(R.layout.observing_list, container, false);

        installCustomTitle(getString(R.string.observingList_title));

        // Reads from observingList at once, so the field must already be set; this array is
        // replaced by the filtered one in onResume.
        sortedSkyObjects = observingList.getSortedObjects();
        originalSortType = observingList.getSortType();

        nameTF = mainView.findViewById(R.id.observingList_nameTF);
        descriptionTF = mainView.findViewById(R.id.observingList_descriptionTF);
        descriptionLabel = mainView.findViewById(R.id.observingList_descriptionLabel);
        editableList = mainView.findViewById(R.id.observingList_editableList);
        // The ListView lives inside the EditableListView, which supplies the swipe-refresh layout
        // and the delete and move controls.
        mainList = editableList.findViewById(R.id.editableList_mainList);
        editableList.setEditableListListener(this);
        nameTF.setText(observingList.getTitle());
        // The same TextWatcher serves both fields; only afterTextChanged does any work.
        nameTF.addTextChangedListener(this);
        nameTF.setEnabled(false);

        descriptionTF.setText(observingList.getDescription());
        descriptionTF.addTextChangedListener(this);
        descriptionTF.setEnabled(false);

        editBtn.setOnClickListener(this);

        swipeLayout = editableList.findViewById(R.id.swipeRefresh);
        // A pull-to-refresh reloads user data without the full-screen activity indicator and stops
        // the swipe spinner when loading ends.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });

        // The settings row is inflated once and returned by the adapter for position 0 every time,
        // rather than being built again per call.
        settingsRowView = li.inflate(R.layout.object_list_row_settings, null, true);
        if (settingsRowView != null) {
            highlightObjectsInSkyChartSwitch = settingsRowView.findViewById(R.id.objectList_settingsRow_highlightSwitch);
            if (highlightObjectsInSkyChartSwitch != null) {
                highlightObjectsInSkyChartSwitch.setOnClickListener(this);
                // The switch shows whether this list is the one highlighted on the sky chart.
                highlightObjectsInSkyChartSwitch.setChecked(SkySafariActivity.isListHighlighted(observingList.getListName()));
            }
        }

        showRadioGroup = (RadioGroup) mainView.findViewById(R.id.observingList_filterRadioGroup);
        showAllRB = (RadioButton) mainView.findViewById(R.id.observingList_showAllRB);
        showObservedRB = (RadioButton) mainView.findViewById(R.id.observingList_showObservedRB);
        showUnobservedRB = (RadioButton) mainView.findViewById(R.id.observingList_showUnobservedRB);

        showAllRB.setOnClickListener(this);
        showObservedRB.setOnClickListener(this);
        showUnobservedRB.setOnClickListener(this);

        // Matches the stored filter type to its radio button; a value other than 0, 1 or 2 leaves
        // all three unchecked.
        int filter = observingList.getFilterType();
        if (filter == 0) {
            showAllRB.setChecked(true);
        } else if (filter == 1) {
            showObservedRB.setChecked(true);
        } else if (filter == 2) {
            showUnobservedRB.setChecked(true);
        }

        addObjectButton = mainView.findViewById(R.id.observingList_addObjectBtn);
        addObjectButton.setOnClickListener(this);

        moreButton = mainView.findViewById(R.id.observingList_moreButton);
        moreButton.setOnClickListener(this);

        mainList.setOnItemClickListener(this);
        listAdapter = new ObjectListAdapter();
        mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);

        // Restores the first visible position and its pixel offset saved by onPause, under key
        // searchRow in slot 1.
        mainList.setSelectionFromTop(ObjectListScrollPoints.getInstance().getLastSubSearchVisiblePos(searchRow, 1), ObjectListScrollPoints.getInstance().getLastSubSearchTop(searchRow, 1));
        return mainView;
    }

    @Override
    public void onDismiss() {
        // Called when the row popup closes, removing the tint that showPopupMenu put on the tapped
        // row.
        highlightedCell.setBackground(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Same position shift as the adapter: with the settings row, position 0 becomes -1 and
        // opens the list settings screen.
        if (hasSettings) {
            position--;
        }
        // Unlike the filter button, this path does not refresh originalSortType or set
        // isMeteorShowerList.
        if (position < 0) {
            ListSettingsFragment listSettingsFrag = new ListSettingsFragment();
            listSettingsFrag.listSettingsDelegate = this;
            listSettingsFrag.sortType = observingList.getSortType();
            listSettingsFrag.listTitle = observingList.getTitle();
            CommonFragment.addFragment(listSettingsFrag, containerResourceID);
        } else {
            showPopupMenu(position, view);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The top child's offset is saved next to the first visible position so the scroll can be
        // restored to the exact pixel; with no children the offset is 0.
        View v = mainList.getChildAt(0);

        // Saves a renamed title or changed description even if the user leaves without closing
        // edit mode.
        if (textHasChanged) {
            observingList.setTitle(nameTF.getText().toString());
            observingList.setDescription(descriptionTF.getText().toString());
            observingList.persistForUserData(null);
        }

        // The edited order is written back only while the filter is 0, meaning show all.
        if (listHasChanged && observingList.getFilterType() == 0) {
            observingList.repopulateObservingListWithOrderedArray(sortedSkyObjects);
        }
        ObjectListScrollPoints.getInstance().setLastSubSearchVisiblePos(searchRow, mainList.getFirstVisiblePosition(), 1);
        ObjectListScrollPoints.getInstance().setLastSubSearchTop(searchRow, (v == null ? 0 : v.getTop()), 1);

        // Pairs with the add in onResume, so data events only reach the fragment while it is in
        // front.
        UserData.currentUserData().removeFetchedDataListenerForKey(this, ObservingList.getDataCompleteKey());
        creatingNew = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads the sorted and filtered objects before hasSettings is computed below, since that
        // test uses their count.
        refreshList();
        editBtn.setVisibility(View.VISIBLE);
        // Fast scrolling is turned on only for lists longer than 100 objects.
        if (sortedSkyObjects.size() > 100) {
            mainList.setFastScrollEnabled(true);
        }
        adjustSettingsRowView();

        // The settings row and filter button appear only for a non-empty list in one of the
        // editions named here.
        hasSettings = (sortedSkyObjects.size() > 0 && (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS));
        if (hasSettings) {
            filterBtn.setVisibility(View.VISIBLE);
            filterBtn.setOnClickListener(this);
        }

        // A sort changed on the settings screen needs another reload to show the new order.
        if (originalSortType != observingList.getSortType()) {
            refreshList();
        }
        UserData.currentUserData().addFetchedDataListenerForKey(this, ObservingList.getDataCompleteKey());
        // Also runs setEditMode(false) on an ordinary resume, which copies the text fields into
        // the list, so the fields must already hold the list's own title and description.
        setEditMode(creatingNew);
    }

    private void refreshList() {
        // Both arrays are rebuilt together so the rows and the observation lookups in the popup
        // agree.
        sortedSkyObjects = observingList.getSortedAndFilteredObjects();
        observations = UserData.currentUserData().getSkyObjectObservationArrayMgr().getReferencingObjectsInLoadedObjects(observingList);
        // An empty list puts focus on the name field.
        if (sortedSkyObjects.size() == 0) {
            nameTF.requestFocus();
        }
        Utility.reloadListView(mainList, listAdapter);
    }

    /**
     * With showActivity true the app-wide activity indicator covers the load; otherwise the call
     * came from a swipe and only the swipe spinner is stopped.
     */
    public void refresh(final boolean showActivity) {
        if (showActivity)
            SkySafariActivity.currentInstance.showActivity(true);
        // The display itself is reloaded through handleDataEvent once the data-complete event
        // arrives, not in this callback.
        UserData.loadCurrentUserData(false, new CountCallback() {
            public void done(int count, ParseException e) {
                if (showActivity)
                    SkySafariActivity.currentInstance.showActivity(false);
                else
                    swipeLayout.setRefreshing(false);
            }
        });
    }

    private void addObjectToList() {
        // Opens search with this list attached so that picked objects are added to it.
        SearchFragment searchFrag = new SearchFragment();
        searchFrag.observingListToEdit = observingList;
        CommonFragment.addFragment(searchFrag, R.id.mainContentView);
    }

    private void showMoreMenu() {
        String title = observingList.getListName();
        String message = getString(R.string.observingListFrag_listMenuMessage);
        String downloadButtonTitle = getString(R.string.listSettings_dssDownloadAlertTitle);
        String shareTitle = getString(R.string.skysafari_share);
        String okButtonTitle = getString(R.string.generic_app_cancel);

        // The positive button starts the DSS download and the negative button shares the list; any
        // other button just closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    downloadDSSImages();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    shareObservingList();
                }
            }
        };

        Utility.showAlertOKCancelNeutral(getActivity(), title, message, downloadButtonTitle, shareTitle, okButtonTitle, dialogClickListener);
    }

    private void showPopupMenu(final int position, final View view) {
        // Tints the tapped row with the app tint at alpha 64 of 255, about one quarter opacity,
        // until the popup is dismissed.
        ColorDrawable cd1 = new ColorDrawable(SkySafariActivity.getTintColor());
        cd1.setAlpha(64);
        view.setBackground(cd1);
        highlightedCell = view;
        Context context = Utility.getPopupContext(getActivity());
        final PopupWindow popupMenu = new PopupWindow(context);
        popupMenu.setOnDismissListener(this);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.observing_list_menu, null);

        Button infoBtn = popupView.findViewById(R.id.observing_list_menu_infoBtn);
        Button createObservationBtn = popupView.findViewById(R.id.observing_list_menu_createObservationBtn);
        Button editObservationBtn = popupView.findViewById(R.id.observing_list_menu_editObservationBtn);
        Button centerBtn = popupView.findViewById(R.id.observing_list_menu_centerBtn);

        // position has already been shifted past the settings row by onItemClick.
        final SkyObjectHashMap sohm = sortedSkyObjects.get(position);
        final SkyObjectID skyObjectID = sohm.getSkyObjectID();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button first closes the popup and makes this object the chart's selected
                // object, saving the selection to settings.
                popupMenu.dismiss();
                SkyChart.setSelectedObject(skyObjectID);
                Settings.updateSelectedObjectInDefaults();
                if (v == infoBtn) {
                    ObjectInfoFragment objectInfoFrag = new ObjectInfoFragment();

                    CommonFragment.addFragment(objectInfoFrag, containerResourceID);

                } else if (v == centerBtn) {
                    SkySafariActivity.currentInstance.centerSelectedObject();
                    // Centring pops every pushed fragment so the sky chart is visible again.
                    CommonFragment.popToFragmentNamed(null);

                } else if (v == createObservationBtn || v == editObservationBtn) {
                    // Objects the cloud data could not match to a known sky object cannot have
                    // observations created or edited.
                    if (sohm.isValid()) {
                        String catalogName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID,
                                showCommonName ? SkyObject.kObjectNameStyleCatalogThenCommon : SkyObject.kObjectNameStyleCatalogOnly);
                        if (v == createObservationBtn) {
                            // The new observation is saved to user data first, and the observation
                            // editor opens only once the save succeeds; on failure an alert names
                            // the object and adds the server's message.
                            final SkyObjectObservation finalSkyObjectObservation = SkySafariActivity.currentInstance.createNewObservationFor(sohm, observingList);
                            SkySafariActivity.currentInstance.showActivity(true);
                            UserData.currentUserData().addObject(finalSkyObjectObservation, new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        SkySafariActivity.currentInstance.showActivity(false);
                                        ObservationFragment observationFrag = new ObservationFragment();
                                        observationFrag.currentObservation = finalSkyObjectObservation;
                                        CommonFragment.addFragment(observationFrag, containerResourceID);
                                        if (SkySafariActivity.isListHighlighted(observingList.getListName())) {
                                            SkySafariActivity.currentInstance.refreshHighlightedList();
                                        }
                                    } else {
                                        SkySafariActivity.currentInstance.showActivity(false);
                                        String title = getString(R.string.observingList_createObservationAlertTitle);
                                        String message = String.format(getString(R.string.observingList_cantCreateObservation), catalogName);
                                        message += "\n\n" + e.getLocalizedMessage();
                                        Utility.showAlert(getActivity(), title, message, null);
                                    }
                                }
                            });
                        } else if (v == editObservationBtn) {
                            ArrayList<SkyObjectObservation> existingObservations = observingList.findObservationsForSkyObjectInObservations(sohm, observations);
                            // A single matching observation opens straight in the editor; none or
                            // several open the observations list with the matches preset.
                            if (existingObservations.size() == 1) {
                                ObservationFragment observationFrag = new ObservationFragment();
                                observationFrag.currentObservation = existingObservations.get(0);
                                CommonFragment.addFragment(observationFrag, containerResourceID);
                            } else {
                                ObservationsFragment observationsFrag = new ObservationsFragment();
                                observationsFrag.presetObservations = existingObservations;
                                CommonFragment.addFragment(observationsFrag, containerResourceID);
                            }
                        }
                    } else { // invalid sky object:
                        String message = String.format(getString(R.string.generic_invalidObject), SkySafariApp.appName());
                        Utility.showAlert(getActivity(), message, null);
                    }
                }
            }
        };
        infoBtn.setOnClickListener(listener);
        centerBtn.setOnClickListener(listener);
        createObservationBtn.setOnClickListener(listener);
        editObservationBtn.setOnClickListener(listener);

        // Sets up the edit button: disabled when the object has no observation, relabelled
        // view/edit when it has more than one.
        ArrayList<SkyObjectObservation> existingObservations = observingList.findObservationsForSkyObjectInObservations(sohm, observations);
        if (existingObservations.size() == 0) {
            editObservationBtn.setEnabled(false);
        } else if (existingObservations.size() > 1) {
            editObservationBtn.setText(R.string.observingList_viewEditObservations);
        }

        popupMenu.setContentView(popupView);
        popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setFocusable(true);
        // Measures the content with no size limit so the popup can be sized to fit it, with 50
        // pixels of extra width.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int ht1 = popupView.getMeasuredHeight();
        popupMenu.setWidth(popupView.getMeasuredWidth() + 50);
        popupMenu.setHeight(ht1);
        popupMenu.showAsDropDown(view);
    }

    private void shareObservingList() {
        final String listID = observingList.getObjectId();
        final String listTitle = observingList.getTitle();
        // A list with no object id has not been saved to the server, so the export function has
        // nothing to read; an alert names the list and sharing stops.
        if (listID == null) {
            String title = getString(R.string.listSettings_emailListBtnTitle);
            String message = String.format(getString(R.string.listSettings_emailListDoesntExistMsg), listTitle);
            Utility.showAlert(getActivity(), title, message, null);
            return;
        }

        SCParse.inst().showSpinner(true);
        // The cloud function exportObservingList returns the list's file contents as a string,
        // keyed by the list's object id.
        ParseCloud.callFunctionInBackground("exportObservingList", new HashMap<String, String>() {{
            put("observingListID", listID);
        }}, new FunctionCallback<String>() {
            public void done(String fileContents, ParseException e) {
                SCParse.inst().showSpinner(false);
                if (e == null) {
                    try {
                        // The export is written to the app cache as the list title plus ".skylist"
                        // and replaces any earlier export with the same title.
                        File cacheFile = new File(getActivity().getCacheDir(), listTitle + ".skylist");
                        PrintWriter out = new PrintWriter(cacheFile);
                        out.print(fileContents);
                        out.close();
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("application/x-skysafari_list");
                        String subject = String.format(getString(R.string.observingList_emailtitle), listTitle);
                        i.putExtra(Intent.EXTRA_SUBJECT, subject);
                        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.observingList_emailcontent));
                        if (cacheFile.exists()) {
                            // The file is shared by a content URI under the CachedFileProvider
                            // authority, so the receiving app reads it through that provider
                            // rather than by file path.
                            i.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + com.norvelin.skysafari.CachedFileProvider.AUTHORITY + "/" + cacheFile.getName()));
                            startActivity(Intent.createChooser(i, getString(R.string.observingList_sendObservingList)));
                        }
                    } catch (IOException ex) {
                        Log.e("ListSettingsFragment", ex.getLocalizedMessage());
                    }
                } else {
                    String shareTitle = getString(R.string.skysafari_share);
                    Utility.showAlert(getActivity(), shareTitle, e.getLocalizedMessage(), null);
                    Log.e("ListSettingsFragment", e.getLocalizedMessage());
                }

            }
        });
    }

    @Override
    public void sortBy(int sortBy) {
        // Called by the list settings screen; onResume sees the new value differs from
        // originalSortType and reloads.
        observingList.setSortType(sortBy);
    }

    @Override
    public void highlightList(boolean highlight) {
        // A null name clears the chart highlight; otherwise this list's name becomes the
        // highlighted list.
        String name = null;
        if (highlight) {
            name = observingList.getListName();
        }
        SkySafariActivity.currentInstance.setHighlightedListWithBlock(name, new Consumer<Boolean>() {
                    public void accept(Boolean resultIsOK) {
                        // If the highlight could not be applied, the switch is turned back off so
                        // it matches the chart.
                        if (!resultIsOK) {
                            highlightObjectsInSkyChartSwitch.setChecked(false);
                        }
                    }
                }
        );
    }

    /**
     * Downloads the DSS image for every object in the list on a background thread, with a
     * cancellable progress dialog on screen; one instance runs once per download request.
     */
    private class FileDownloader extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        /**
         * downloading is the loop's run flag, cleared by cancel, by a cache overflow or at the
         * end; downloadCancelled and downloadOverflowed choose the closing message.
         */
        private boolean downloading, downloadCancelled, downloadOverflowed;
        private ArrayList<SkyObjectHashMap> sortedSkyObjects;

        public FileDownloader() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The back button is ignored until onPostExecute resets this flag.
            SkySafariActivity.currentInstance.ignoreBackButton = true;
            downloading = true;
            downloadCancelled = false;
            downloadOverflowed = false;

            // Uses the unfiltered sorted list, so images are fetched for every object whatever
            // filter is showing.
            sortedSkyObjects = observingList.getSortedObjects();
            progressDialog = new SSProgressDialog(SkySafariActivity.currentInstance);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(R.string.listSettings_downloadDSSImagesBtnTitle);
            progressDialog.setMax(sortedSkyObjects.size());
            progressDialog.show();

            // Cancelling only clears the run flag; the loop stops before the next object, not
            // during a download.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    downloadCancelled = true;
                    downloading = false;
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            int countProcessed = 0;
            for (final SkyObjectHashMap sohm : sortedSkyObjects) {
                if (!downloading) {
                    break;
                }
                SkyObjectID skyObjectID = sohm.getSkyObjectID();
                // The name is used in the dialog title and handed to the DSS download info.
                String objectName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID,
                        SkyObject.kObjectNameStyleCatalogThenCommon);
                // Objects with no id are skipped and do not advance the progress count.
                if (skyObjectID != null) {
                    DSS_DownloadInfo dssInfo = new DSS_DownloadInfo();
                    dssInfo.displayWidth = mainView.getWidth();
                    dssInfo.displayHeight = mainView.getHeight();
                    dssInfo.objectName = objectName;
                    // Returns whether an image should be downloaded for this object and fills in
                    // the path and URL; a false result only changes the title to the skipping
                    // message.
                    boolean objectOrServerDownNearWest = DSSViewerFragment.getInfoForDSSDownload(skyObjectID, dssInfo);
                    final String title = String.format((objectOrServerDownNearWest ? getString(R.string.listSettings_downloadingTitle) : getString(R.string.listSettings_skippingTitle)), objectName);
                    Runnable runnable = new Runnable() {
                        public void run() {
                            progressDialog.setTitle(title);
                        }
                    };
                    // Dialog titles must be set on the UI thread, so the change is posted there
                    // from this background thread.
                    getActivity().runOnUiThread(runnable);
                    if (objectOrServerDownNearWest) {
                        File dssFile = new File(dssInfo.imagePath);
                        // An image already on disk is not fetched again; the 200 ms pause keeps
                        // skipped and cached items visible long enough in the dialog.
                        if (!dssFile.exists()) {
                            Log.i("ListSettingsFragment", "Downloading from: " + dssInfo.downloadUrl);
                            Log.i("ListSettingsFragment", String.format("Downloading to: %s", dssInfo.imagePath));
                            if (Utility.downloadURL(dssInfo.downloadUrl, dssInfo.imagePath, null)) {
                                // After each new download the DSS cache is flushed; a true result
                                // means the cache overflowed, and the loop stops after this
                                // object.
                                downloadOverflowed = Utility.flushDSSCache(false);
                                if (downloadOverflowed) {
                                    downloading = false;
                                }
                            }
                        } else {
                            Utility.sleep(200);
                        }
                    } else {
                        Utility.sleep(200);
                    }
                    countProcessed++;
                    progressDialog.setProgress(countProcessed);
                }
            }
            // Clears the run flag when the loop ends on its own, too; the result is always true
            // and onPostExecute ignores it.
            downloading = false;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            SkySafariActivity.currentInstance.ignoreBackButton = false;
            // A cancelled dialog is already closed by the cancel, so only the cancelled message is
            // shown; otherwise the dialog is dismissed here and an overflow message follows if the
            // cache filled.
            if (downloadCancelled) {
                String title = getString(R.string.listSettings_dssDownloadAlertTitle);
                String message = getString(R.string.listSettings_downloadDSSCancelledMsg);
                Utility.showAlert(getActivity(), title, message, null);
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (downloadOverflowed) {
                    String title = getString(R.string.listSettings_dssDownloadAlertTitle);
                    String message = getString(R.string.listSettings_downloadDSSOverflowedMsg);
                    Utility.showAlert(getActivity(), title, message, null);
                }
            }
        }
    }

    /**
     * Row adapter over sortedSkyObjects; when hasSettings is true, position 0 is the shared
     * settings row and position n shows object n - 1.
     */
    private class ObjectListAdapter extends BaseAdapter {
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return -1;
        }

        @Override
        public int getCount() {
            // For example, three objects with the settings row give a count of 4; with hasSettings
            // false the count equals the object count.
            return hasSettings ? sortedSkyObjects.size() + 1 : sortedSkyObjects.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // After the shift, position -1 means the settings row.
            if (hasSettings) {
                position--;
            }
            if (position < 0) {
                return settingsRowView;
            }
            LayoutInflater li = getActivity().getLayoutInflater();
            // A fresh row is inflated on every call and the recycled view is not used, so no state
            // from an earlier row carries over.
            View rowView = li.inflate(R.layout.observing_list_row, null, true);
            TextView tv1 = rowView.findViewById(R.id.observingListRow_mainText);
            TextView tv2 = rowView.findViewById(R.id.observingListRow_subText);
            ImageView imageView = rowView.findViewById(R.id.observingListRow_image);

            String text1;
            String text2;
            final SkyObjectHashMap sohm = sortedSkyObjects.get(position);

            if (sohm.isValid()) {
                final SkyObjectID skyObjectID = sohm.getSkyObjectID();
                String[] unused = new String[1];
                // Fills the one-element array with the object's description for the sub-text; a
                // false result greys out the name.
                boolean objectFound = SkyChart.getSkyObjectDescription(skyObjectID, unused);
                text1 = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID,
                        showCommonName ? SkyObject.kObjectNameStyleCatalogThenCommon : SkyObject.kObjectNameStyleCatalogOnly);
                if (!objectFound) {
                    tv1.setEnabled(false);
                }
                text2 = unused[0];
                tv1.setText(text1);
                tv2.setText(text2);

                // Shows the selected-object marker on the row for the chart's currently selected
                // object.
                if (SkyObjectID.skyObjectIDsEqual(SkyChart.getSelectedObjectID(), skyObjectID)) {
                    ImageView selectedImageView = rowView.findViewById(R.id.observingListRow_selected_object);
                    selectedImageView.setVisibility(View.VISIBLE);
                }

                imageView.setImageBitmap(Utility.findIconFor(skyObjectID));

            } else { // it's not valid, we have a cloud Invalid Sky Object
                // Objects the app cannot resolve are shown by their stored name in the warning
                // colour, with their stored coordinates when present.
                String invalidName = sohm.getNameForInvalidObject();
                text1 = String.format(getString(R.string.observingList_objectUnrecognized), invalidName);
                tv1.setText(text1);
                int warningColor = Utility.colorFromAttr(R.attr.colorCustomInvalidSkyObject);
                tv1.setTextColor(warningColor);
                String ra = sohm.getRA();
                String dec = sohm.getDec();
                // An empty or missing RA or Dec shows the unknown text; otherwise both strings are
                // parsed as doubles, so a non-numeric value would throw NumberFormatException.
                if (ra == null || ra.length() == 0 || dec == null || dec.length() == 0) {
                    text2 = getString(R.string.observingList_raDecUnknown);
                } else {
                    String raStr = SkyChart.formatRightAscension(Double.valueOf(ra));
                    String decStr = SkyChart.formatDeclination(Double.valueOf(dec));
                    text2 = String.format(getString(R.string.observingList_raDecFormat), raStr, decStr);
                }
                tv2.setText(text2);
            }

            return rowView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // In edit mode the settings row cannot be tapped, while object rows can; outside edit
            // mode every row, settings row included, is enabled.
            if (editableList.isEditing()) {
                if (hasSettings)
                    position--;
                if (position >= 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            // Counts only objects, so an empty list reads as empty.
            return sortedSkyObjects.size() == 0;
        }
    }

    @Override
    public void makeIntoObservingList() {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public boolean wantsTonightOnlyCheckbox() {
        return false;
    }

    @Override
    public void tonightOnlyCheckboxChanged(boolean isChecked) {
    }

    @Override
    public ObservingList getObservingList() {
        return observingList;
    }

    @Override
    public void downloadDSSImages() {
        downloadDSSImagesInternal();
    }

    private void downloadDSSImagesInternal() {
        // Checks for a network connection first and shows an alert instead of starting a download
        // that cannot run.
        if (!Utility.hasNetworkConnection(getActivity(), false)) {
            String title = getString(R.string.listSettings_dssDownloadAlertTitle);
            String message = getString(R.string.listSettings_noInternetMsg);
            Utility.showAlert(getActivity(), title, message, null);
            return;
        }

        // An AsyncTask can execute only once, so every request builds a new downloader.
        FileDownloader downloader = new FileDownloader();
        downloader.execute();
    }
}
