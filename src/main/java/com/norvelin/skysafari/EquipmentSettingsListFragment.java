/*
 * Shows the current user's equipment presets sorted by title in a RecyclerView backed by UserData,
 * and refreshes whenever the equipment data update event arrives. The data listener is added in
 * onResume and removed in onPause. In stand-alone mode, tapping a row selects that preset and pops
 * back. Otherwise it opens a bottom-sheet menu whose Use, Edit and Delete actions call back into
 * this fragment, asking first to disconnect an open telescope. The create button starts a new
 * preset wizard at step 1, and pull-to-refresh reloads the user data.
 */
package com.norvelin.skysafari;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.EquipmentSettingsArrayMgr;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EquipmentSettingsListFragment extends CustomTitleFragment implements View.OnClickListener, UserDataListener {
    private static final String TAG = EquipmentSettingsListFragment.class.getSimpleName();

    private Adapter adapter;
    private RecyclerView mainList;
    /**
     * Replaced wholesale by refreshEquipmentSettingsList; the adapter reads this field directly,
     * so each refresh is followed by notifyDataSetChanged.
     */
    private ArrayList<EquipmentSettings> equipmentSettingsList;
    private ExtendedFloatingActionButton createNewBtn;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Set only by deleteSettings; onResume reverts and clears it.
     */
    private EquipmentSettings editingEquipmentSettings;

    boolean standAlone;     // true when shown with a pop-out button
    /**
     * Must be assigned before onCreateView to replace the default title.
     */
    String title;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helpFilename = "Scope Presets.html";

        // Decided once, at view creation, from whether a pop-out button exists; it drives which
        // row views are visible, whether the create button shows, and what a row tap does.
        standAlone = popOutButton != null;

        mainView =  inflater.inflate(R.layout.equipmentsettings_list, container, false);

        swipeLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipeRefresh);
        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Passes false so the swipe indicator, not the activity-wide spinner, is
                        // cleared when loading finishes.
                        refresh(false);
                    }
                });


        if (title != null) {
            installCustomTitle(title);
        } else {
            installCustomTitle(getString(R.string.equipsettingslist_presetsTitleNoNumber));
        }
        if (standAlone) {
            View v = mainView.findViewById(R.id.doneTitleBar);
            if (v != null)
                v.setVisibility(View.GONE);
        }

        // Fills the list before the adapter is attached, so getItemCount never sees a null list.
        refreshEquipmentSettingsList();

        mainList = (RecyclerView) mainView.findViewById(R.id.equipmentSettingsList_mainList);

        createNewBtn = (ExtendedFloatingActionButton) mainView.findViewById(R.id.sessions_createNewBtn);
        createNewBtn.setOnClickListener(this);
        // In stand-alone mode the create button is hidden.
        createNewBtn.setVisibility(standAlone ? View.GONE : View.VISIBLE);

        mainList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new Adapter();
        mainList.setAdapter(adapter);
        mainList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        return mainView;
    }

    /**
     * Paired with the registration in onResume, so no events are handled while the fragment is
     * paused.
     */
    public void onPause() {
        super.onPause();
        UserData.currentUserData().removeFetchedDataListenerForKey(this, EquipmentSettings.getDataUpdateKey());
    }

    public void onResume() {
        super.onResume();

        // Any preset left in editingEquipmentSettings is reverted before the list is reloaded.
        if (editingEquipmentSettings != null) {
            editingEquipmentSettings.revert();      // make sure changes are forgotten
            editingEquipmentSettings = null;
        }

        // Because the listener was removed while paused, the list is reloaded here to pick up
        // changes made in the meantime.
        refreshEquipmentSettingsList();
        adapter.notifyDataSetChanged();
        mainList.requestLayout();
        UserData.currentUserData().addFetchedDataListenerForKey(this, EquipmentSettings.getDataUpdateKey());
    }

    /**
     * Reloads the current user's data in the background. The callback clears the matching busy
     * indicator whether or not loading failed, and ignores both the count and the error.
     */
    public void refresh(final boolean showSpinner) {
        if (showSpinner)
            SkySafariActivity.currentInstance.showActivity(true);
        UserData.loadCurrentUserData(false, new CountCallback() {
            public void done(int count, ParseException e) {
                if (showSpinner)
                    SkySafariActivity.currentInstance.showActivity(false);
                else
                    swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * A null preset is ignored. The removal is asynchronous, and its callback broadcasts the data
     * update event and reloads the list even when deletion failed. It then shows an alert on
     * failure, using a generic name when the preset's title is empty.
     */
    private void deleteSettings(final EquipmentSettings equipmentSettings) {
        if(equipmentSettings == null) {
            return;
        }

        editingEquipmentSettings = equipmentSettings;

        EquipmentSettingsArrayMgr.getArrayMgrForCurrentUser().removeLoadedObject(equipmentSettings, new
                DeleteCallback() {
                    public void done(ParseException e) {
                        SkySafariActivity.currentInstance.handleDataEvent(EquipmentSettings.getDataUpdateKey());
                        refreshEquipmentSettingsList();
                        adapter.notifyDataSetChanged();
                        mainList.requestLayout();

                        if (e != null) {
                            String name = equipmentSettings.titleString();
                            if (name.length() == 0)
                                name = getString(R.string.equipsettings_genericName);
                            String msg = String.format(getString(R.string.scparse_equipment_cantdeletetitle_format), name);
                            Utility.showAlert(getActivity(), msg, e.getMessage(), null);
                        }
                    }
        });

    }

    /**
     * A null preset opens nothing. Alpaca and INDI presets get a 3-step wizard and all others get
     * 5. Because editing starts at step 2, the title reads e.g. step 2 of 5, and the new fragment
     * edits the given object itself.
     */
    public void editSettings(EquipmentSettings equipmentSettings) {

        EquipmentSettingsEditFragmentBase newFragment = null;

        if (equipmentSettings != null) {
            if (equipmentSettings.isAlpacaSettings() || equipmentSettings.isINDISettings()) {
                // INDI and Alpaca use the wifi device fragment
                newFragment = new WifiDeviceConfigurationFragment();
                newFragment.wizardStepNumberMax = 3;
            } else {
                // everything else starts with the scope type fragment
                newFragment = new ScopeTypeFragment();
                newFragment.wizardStepNumberMax = 5;
            }
        }

        if (newFragment != null) {
            newFragment.equipmentSettings = equipmentSettings;
            newFragment.creatingNewSettings = false;
            newFragment.editing = true;
            newFragment.wizardStepNumber = 2;       // editing starts at the second step
            CommonFragment.addFragment(newFragment, containerResourceID);
        }
    }

    /**
     * In stand-alone mode, the list is measured at its exact width with an unspecified height, and
     * one item height is added as slack. If the result is smaller than the current view height,
     * the view is shrunk and moved down so its bottom edge stays put. Example: height 800,
     * measured 300 plus item 60 gives 360, so the height becomes 360 and y grows by 440.
     * Afterwards the list scrolls to the selected preset when it appears in the list.
     */
    public void adjustFragmentPositionOnScreen() {
        super.adjustFragmentPositionOnScreen();

        if (standAlone && mainView != null && mainList != null) {
            // hack to set the main view height to where the entries size to fit
            ViewGroup.LayoutParams params = mainView.getLayoutParams();
            if (params != null) {
                mainList.measure(View.MeasureSpec.makeMeasureSpec(mainList.getWidth(), View.MeasureSpec.EXACTLY), 0);
                int mainListHeight = mainList.getMeasuredHeight();
                int listItemHeight = 0;
                Log.d(TAG, "mainList height = " + mainListHeight + " mainView height = " + params.height);
                if (mainList.getChildCount() > 0) {
                    listItemHeight = mainList.getChildAt(0).getHeight();
                }
                mainListHeight += listItemHeight;
                if (mainListHeight < params.height) {
                    // size the view down to what we need
                    float newY = mainView.getY() + params.height - mainListHeight;
                    params.height = mainListHeight;
                    mainView.setLayoutParams(params);
                    mainView.setY(newY);
                }
            }
        }

        if (mainList != null && SkySafariActivity.currentInstance != null) {
            EquipmentSettings equipmentSettings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
            if (equipmentSettings != null) {
                int entryIdx = adapter.getIndexOfItemForEquipmentSettings(equipmentSettings.getUniqueId());
                if (entryIdx >= 0)
                    mainList.scrollToPosition(entryIdx);
            }
        }
    }


    @Override
    public void handleDataEvent(String dataEventKey) {
        if (dataEventKey.equals(EquipmentSettings.getDataUpdateKey())) {
            refreshEquipmentSettingsList();
            adapter.notifyDataSetChanged();
            mainList.requestLayout();
        }
    }

    @Override
    public void onClick(View v) {
        // A new default preset is flagged as editing on the settings object, while the wizard is
        // told it is creating rather than editing, starting at step 1.
        if(v == createNewBtn) {
            EquipmentSettings equipmentSettings = EquipmentSettings.createDefaultEquipmentSettings();
            equipmentSettings.editing = true;
            ScopeConfigurationFragment newFragment = new ScopeConfigurationFragment();
            newFragment.equipmentSettings = equipmentSettings;
            newFragment.creatingNewSettings = true;
            newFragment.editing = false;
            newFragment.wizardStepNumber = 1;
            CommonFragment.addFragment(newFragment, containerResourceID);
        }
    }

    /**
     * Re-reads the presets, sorts them in place by title and puts the count into the title.
     */
    private void refreshEquipmentSettingsList() {
        equipmentSettingsList = UserData.currentUserData().getEquipmentSettings();
        sortEquipmentSettingsList();

        this.setTitle(String.format(getString(R.string.equipsettingslist_presetsTitle), equipmentSettingsList.size()));
    }

    /**
     * The handler receives every button press; callers check for the positive (disconnect) button
     * themselves.
     */
    void showDisconnectAlertWithMessage(String msg, DialogInterface.OnClickListener disconnectHandler) {
        String title = getString(R.string.equipsettings_disconnectAlertTitle);
        Utility.showAlertOKCancel(getActivity(), title, msg, getString(R.string.scope_disconnect), getString(R.string.generic_app_cancel), disconnectHandler);
    }

    private void sortEquipmentSettingsList() {
        Collections.sort(equipmentSettingsList, new SortByName());
    }

    private class Adapter extends RecyclerView.Adapter<SSViewHolder> {

        @Override
        public int getItemCount() {
            return equipmentSettingsList.size();
        }

        /**
         * Linear search by unique id; returns -1 when no preset matches, which callers treat as
         * "don't scroll".
         */
        public int getIndexOfItemForEquipmentSettings(final String equipmentSettingsUniqueId) {
            for (int i = 0; i < equipmentSettingsList.size(); i++) {
                if (equipmentSettingsList.get(i).getUniqueId().equals(equipmentSettingsUniqueId))
                    return i;
            }
            return -1;
        }

        @Override
        public SSViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return SSViewHolder.create(viewGroup, R.layout.scparseobject_viewholder);
        }

        @Override
        public void onBindViewHolder(SSViewHolder holder, int position) {

            // Captured for the click listener below; the stand-alone branch uses this captured
            // object, while the menu branch re-reads the list at the click-time position.
            final EquipmentSettings equipmentSettings = equipmentSettingsList.get(position);

            // The right hand icon indicates whether this is the current scope
            EquipmentSettings selectedScopeSettings = SkySafariActivity.currentInstance.getSelectedScopeSettings();

            // Presets are compared by unique id, so a different object instance for the selected
            // preset still gets the check icon.
            if (selectedScopeSettings != null && equipmentSettings.getUniqueId().equals(selectedScopeSettings.getUniqueId())) {
                holder.rightIcon.setVisibility(View.VISIBLE);
            } else {
                holder.rightIcon.setVisibility(View.GONE);
            }

            holder.icon.setImageResource(EquipmentSettingsEditFragmentBase.equipmentSettingsImage(equipmentSettings));
            holder.text.setText(equipmentSettings.titleString());
            holder.detailText.setText(equipmentSettings.commDescriptionString());
            // Stand-alone mode shows only the title and the selection icon.
            holder.icon.setVisibility(standAlone ? View.GONE : View.VISIBLE);
            holder.detailText.setVisibility(standAlone ? View.GONE : View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is re-read at click time because the row may have been rebound
                    // or the list replaced since binding.
                    int index = holder.getBindingAdapterPosition();
                    // ignore unknown positions and positions past the end of the list
                    if (index < 0 || index >= equipmentSettingsList.size())
                        return;
                    if (standAlone) {
                        SkySafariActivity.currentInstance.setSelectedScopeSettings(equipmentSettings);
                        // The cast selects the String overload of popToFragmentNamed.
                        CommonFragment.popToFragmentNamed((String)null);
                    } else {
                        EquipmentSettingsSelectionMenu menu = new EquipmentSettingsSelectionMenu();
                        menu.setEquipmentSettings(equipmentSettingsList.get(index));
                        menu.setEquipmentSettingsListFragment(EquipmentSettingsListFragment.this);
                        menu.show(((FragmentActivity)EquipmentSettingsListFragment.this.getActivity()).getSupportFragmentManager(), EquipmentSettingsSelectionMenu.TAG);
                    }
                    Log.d(TAG, "clicked an item");
                }
            });
        }
    }

    /**
     * Both setters must be called before show, because onViewCreated reads equipmentSettings and
     * handleMenuItem calls back into listFragment.
     */
    public static class EquipmentSettingsSelectionMenu extends SSBottomSheetDialogFragment implements View.OnClickListener {

        public static final String TAG = EquipmentSettingsSelectionMenu.class.getSimpleName();

        private EquipmentSettings equipmentSettings;
        private EquipmentSettingsListFragment listFragment;

        void setEquipmentSettings(EquipmentSettings equipmentSettings) {
            this.equipmentSettings = equipmentSettings;
        }

        void setEquipmentSettingsListFragment(EquipmentSettingsListFragment equipmentSettingsListFragment) {
            this.listFragment = equipmentSettingsListFragment;
        }

        /**
         * While a telescope is open, nothing is done directly: an alert with a message matching
         * the item is shown, and confirming disconnects and then calls this method again. The
         * second call acts on the item once the telescope is no longer reported as open, and shows
         * the alert again otherwise.
         */
        void handleMenuItem(final int menuItemId) {
            if (Telescope.isTelescopeOpen()) {
                //disconnect telescope
                int alertMsgId = - 1;
                if (menuItemId == R.id.equipmentSettingsListSelectedMenuUsePreset) {
                    alertMsgId = R.string.equipsettings_disconnectAlertMsgForUse;
                } else if (menuItemId == R.id.equipmentSettingsListSelectedMenuEditPreset) {
                    alertMsgId = R.string.equipsettings_disconnectAlertMsgForEdit;
                } else if (menuItemId == R.id.equipmentSettingsListSelectedMenuDeletePreset) {
                    alertMsgId = R.string.equipsettings_disconnectAlertMsgForDelete;
                }
                listFragment.showDisconnectAlertWithMessage(getString(alertMsgId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            SkySafariActivity.scopeControl.disconnectScope();
                            handleMenuItem(menuItemId);
                        }
                    }
                });
            } else {
                // scope is not connected, act on the item directly
                if (menuItemId == R.id.equipmentSettingsListSelectedMenuUsePreset) {
                    SkySafariActivity.currentInstance.setSelectedScopeSettings(equipmentSettings);
                    // Rebinds every row so the selection icon moves to the newly chosen preset.
                    listFragment.adapter.notifyDataSetChanged();
                } else if (menuItemId == R.id.equipmentSettingsListSelectedMenuEditPreset) {
                    listFragment.editSettings(equipmentSettings);
                } else if (menuItemId == R.id.equipmentSettingsListSelectedMenuDeletePreset) {
                    listFragment.deleteSettings(equipmentSettings);
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.equipment_settings_list_actions, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ((TextView)view.findViewById(R.id.equipmentSettingsListSelectedMenuTitle)).setText(equipmentSettings.titleString());
            ((TextView)view.findViewById(R.id.equipmentSettingsListSelectedMenuSubtitle)).setText(equipmentSettings.commDescriptionString());
            view.findViewById(R.id.equipmentSettingsListSelectedMenuUsePreset).setOnClickListener(this);
            view.findViewById(R.id.equipmentSettingsListSelectedMenuEditPreset).setOnClickListener(this);
            view.findViewById(R.id.equipmentSettingsListSelectedMenuDeletePreset).setOnClickListener(this);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            Utility.colorizeDialog(dialog);
            return dialog;
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored when no preset was supplied.
            if(equipmentSettings == null)
                return;
            handleMenuItem(view.getId());
            // Dismissed after the action starts; a disconnect alert, if shown, belongs to the list
            // fragment's activity and stays on screen.
            dismiss();
        }

    }

    private class SortByName implements Comparator<EquipmentSettings> {
        @Override
        public int compare(EquipmentSettings lhs, EquipmentSettings rhs) {
            // Case-insensitive title order; presets with equal titles keep their relative order,
            // since Collections.sort is stable.
            return lhs.titleString().compareToIgnoreCase(rhs.titleString());
        }
    };
}
