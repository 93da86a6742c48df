/*
 * Shows the current user's equipment as one scrolling list in five sections: telescopes,
 * eyepieces, binoculars and finders, cameras, and Barlows and reducers. Each section opens with an
 * "add" cell that is lifted out of the inflated layout and used as a list row. reloadData rebuilds
 * the shared items list from the equipment manager and records where each section's equipment
 * starts. The adapter draws rows from items, and the move handlers use the start indices to turn
 * list positions into positions within one type's array. The list is rebuilt on resume and on each
 * equipment update event received while resumed.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.EquipmentArrayMgr;
import com.norvelin.skysafari.scparse.EquipmentBase;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;

public class ScopeEquipmentFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, View.OnClickListener, EditableListListener, UserDataListener{
    
    private SwipeRefreshLayout swipeLayout;
    private ListView mainList;
    private EditableListView editableList;
    /**
     * Adapter position equals index here. Rows are add-cell Views and Equipment objects; String
     * entries would render as section headings and are disabled. reloadData itself only adds Views
     * and Equipment.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    private ListAdapter listAdapter;
    /**
     * When non-null the fragment acts as a picker: onCreateView hides the add and edit buttons,
     * and a tap returns the equipment and closes the fragment. onCreateView reads it, so it must
     * be set before the view is created.
     */
    public EquipmentPickerListener equipmentPickerListener;
    
    private Button addTelescopeBtn;
    private Button addEyepieceBtn;
    private Button addBinocularOrFinderBtn;
    private Button addCameraBtn;
    private Button addBarlowOrReducerBtn;
    
    /**
     * These cells double as section headers. onCreateView detaches them from their layout parent
     * so the same instances can be returned as ListView rows.
     */
    private View addTelescopeCell;
    private View addEyepieceCell;
    private View addBinocularOrFinderCell;
    private View addCameraCell;
    private View addBarlowOrReducerCell;

    /**
     * Index in items of the first equipment row of each section, one past its add cell. Example:
     * with two telescopes, items starts [addTelescope, s1, s2, addEyepiece, ...], so startOfScopes
     * is 1 and startOfEyepieces is 4. Each value is valid only until the next reloadData.
     */
    private int startOfScopes;
    private int startOfEyepieces;
    private int startOfBinoculars;
    private int startOfCameras;
    private int startOfBarlowsReducers;


    /**************************************************************/
    /************************ list adapter ************************/
    /**************************************************************/
    
    @Override
    public BaseAdapter getListAdapter(){
        return listAdapter;
    }
    
    private class ListAdapter extends BaseAdapter{

        @Override
        public int getCount(){
            return items.size();
        }
        
        @Override
        public boolean hasStableIds(){
            return false;
        }

        @Override
        public int getViewTypeCount(){
            return 1;   // minimum of 1
        }

        @Override
        public int getItemViewType(int position){
            // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView never recycles rows. That
            // matters because the add cells are single View instances that must not be handed back
            // as convertView for other rows.
            return -1; // ignore reuse for now
        }

        @Override
        public Object getItem(int position){
            // Returns null for every position; code in this class reads items directly instead.
            return null;
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // Stays null if the item is none of the three handled kinds.
            View resultCell = null;
            
            Object item = items.get(position);
            
            // inflate cell
            LayoutInflater inflater = getActivity().getLayoutInflater();
            if(item instanceof String){
                // Inflated fresh on every call because convertView is ignored.
                resultCell = inflater.inflate(R.layout.list_section_heading, null, true);
                
                // show title
                TextView mainText = (TextView)resultCell.findViewById(R.id.listSection_mainText);
                mainText.setText((String)item);
            }
            else if(item instanceof Equipment){
                // create a cell from raw data
                Equipment equipment = (Equipment)item;
                
                resultCell = inflater.inflate(R.layout.equipment_row, null, true);
                if(SkySafariActivity.isNightVision() && SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()){
                    resultCell.setBackgroundResource(R.drawable.selected_bkg_night);
                }
                // show equipment description
                TextView mainText = (TextView)resultCell.findViewById(R.id.equipmentRow_mainText);
                
                String make = equipment.getMake();
                String desc = equipment.getName();
                // The make is prefixed only when non-empty. Make "A" and name "B" show "A B"; an
                // empty make shows just "B".
                if(make.length()>0) mainText.setText(make + " " + desc);
                else mainText.setText(desc);
                
                TextView subText = (TextView)resultCell.findViewById(R.id.equipmentRow_subText);
                subText.setText(equipment.getDetailText());
            }
            else if(item instanceof View){
                // Add cells are returned as the same View instance every time.
                resultCell = (View)item;
            }
            
            return resultCell;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer){
            super.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer){
            super.unregisterDataSetObserver(observer);
        }

        @Override
        public boolean areAllItemsEnabled(){
            return true;
        }

        @Override
        public boolean isEnabled(int position){
            Object item = items.get(position);
            // Only String headings are disabled. Add cells stay enabled so their buttons can
            // receive taps.
            if(item instanceof String) return false;
            
            return true;
        }

        @Override
        public boolean isEmpty(){
            // Reports non-empty whatever items holds.
            return false;
        }
        
    } // end private class ListAdapter


    /**************************************************************/
    /*************** UserDataListener implementation **************/
    /**************************************************************/

    @Override
    public void handleDataEvent(String event){
        // Other data events are ignored.
        String key = Equipment.getDataUpdateKey();
        if(event.equals(key)){
            // any update to Equipment will cause this view to fully refresh
            reloadData();
        }
    }

    
    
    /**************************************************************/
    /***************** EditableListListener implementation ********************/
    /**************************************************************/
    
    @Override
    public boolean deleteItem(int position){
        // The row at this position is cast to Equipment directly.
        Equipment equipment = (Equipment)items.get(position);
        
        // An object already flagged deleted is skipped, and the method still returns true.
        if(!equipment.getDeleted()){
            // The activity indicator stays up until the delete callback runs. Success rebuilds the
            // list from the manager. Failure shows an alert with the exception's localized
            // message, and the row stays.
            SkySafariActivity.currentInstance.showActivity(true);
            UserData.currentUserData().removeObject(equipment, new DeleteCallback(){
                public void done(ParseException e){
                    SkySafariActivity.currentInstance.showActivity(false);
                    if(e==null){
                        ScopeEquipmentFragment.this.reloadData();
                    }
                    else{
                        String title = getString(R.string.setscopeequipment_deleteEquipment);
                        String text = getString(R.string.setscopeequipment_unableToDeleteEquipment) + "\n\n" + e.getLocalizedMessage();
                        Utility.showAlert(ScopeEquipmentFragment.this.getActivity(),
                                          title,
                                          text,
                                          null);
                    }
                }
            });
        }
        
        // The outcome of the delete arrives later in the callback, so true here only means the
        // request was handled.
        return true;
    }

    @Override
    public boolean listItemMoveUp(int position){
        // The first row has no row above it.
        if(position <= 0) return false;
        
        Object item = items.get(position);
        Object previousItem = items.get(position-1);
        
        if(!(item instanceof Equipment)) return false;
        // This keeps a row inside its section. At position startOfEyepieces the previous row is
        // addEyepieceCell, a View, so the classes differ and the move is refused.
        if(!item.getClass().equals(previousItem.getClass())) return false;
                    
        // Converts the list position into an index within this type's manager array. Example: the
        // second eyepiece at startOfEyepieces + 1 gives 1 and moves to 0.
        Equipment equipment = (Equipment)item;

        // account for the fact that the UI has multiple headers:
        if(equipment.getType().equals(EquipmentBase.TYPE_TELESCOPE)){
            position -= startOfScopes;
        }
        else if(equipment.getType().equals(EquipmentBase.TYPE_EYEPIECE)){
            position -= startOfEyepieces;
        }
        else if(equipment.getType().equals(EquipmentBase.TYPE_BINOCULARS)){
            position -= startOfBinoculars;
        }
        else if(equipment.getType().equals(EquipmentBase.TYPE_CAMERA)){
            position -= startOfCameras;
        }
        else if(equipment.getType().equals(EquipmentBase.TYPE_BARLOW_REDUCER)){
            position -= startOfBarlowsReducers;
        }
        
        // The manager reorders its own array. reloadData then rebuilds items from the manager, so
        // the list reflects the new order.
        UserData.currentUserData().getEquipmentArrayMgr().moveLoadedObject(equipment, position-1);
        reloadData();

        return true;
    }

    @Override
    public boolean listItemMoveDown(int position){
        // The last row of the last section is stopped here. Other section ends are stopped by the
        // class check below, because the next row is the following section's add cell.
        if(position>=items.size() - 1) return false;
        
        Object item = items.get(position);
        Object nextItem = items.get(position+1);
        
        if(!(item instanceof Equipment)) return false;
        if(!item.getClass().equals(nextItem.getClass())) return false;
                    
        // Same position-to-array-index conversion as in listItemMoveUp. Example: the first
        // telescope at index 1 gives 0 and moves to 1.
        Equipment equipment = (Equipment)item;
        
        // account for the fact that the UI has multiple headers:
        if(equipment.getType().equals(EquipmentBase.TYPE_TELESCOPE)){
            position -= startOfScopes;
        }
        else if(equipment.getType().equals(EquipmentBase.TYPE_EYEPIECE)){
            position -= startOfEyepieces;
        }
        else if(equipment.getType().equals(EquipmentBase.TYPE_BINOCULARS)){
            position -= startOfBinoculars;
        }
        else if(equipment.getType().equals(EquipmentBase.TYPE_CAMERA)){
            position -= startOfCameras;
        }
        else if(equipment.getType().equals(EquipmentBase.TYPE_BARLOW_REDUCER)){
            position -= startOfBarlowsReducers;
        }
        
        UserData.currentUserData().getEquipmentArrayMgr().moveLoadedObject(equipment, position+1);
        reloadData();

        return true;
    }

    
    /**************************************************************/
    /************ OnItemClickListener implementation **************/
    /**************************************************************/
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // Only Equipment rows react to a tap. Taps on the add cells are handled by their own
        // buttons in onClick.
        Object selection = items.get(position);
        if(selection instanceof Equipment){
            handleEquipmentSelected((Equipment)selection);
        }
    }
    
    
    
    /**************************************************************/
    /****************** instance methods **************************/
    /**************************************************************/
    
    public void handleEquipmentSelected(Equipment currentEquipment){
        // check for a callback listener
        if(this.equipmentPickerListener!=null){
            // allow the callback listener to consume this event
            equipmentPickerListener.equipmentPicked(currentEquipment);
            // In picker mode the chosen item is reported first and the picker then removes itself.
            popFragment(); // this fragment is no longer needed
        }
        else{
            // update display with new fragment
            EquipmentFragment fragment = new EquipmentFragment();
            fragment.currentEquipment = currentEquipment;
            // containerResourceID comes from the base fragment; the detail fragment is pushed into
            // the same container.
            addFragment(fragment, containerResourceID);
        }
    }
    
    
    /**************************************************************/
    /********************* event handling *************************/
    /**************************************************************/

    @Override
    public void onClick(View v){
        // Each add button opens AddEquipmentFragment preset to its section's equipment type.
        if(v==addTelescopeBtn){
            AddEquipmentFragment fragment = new AddEquipmentFragment();
            fragment.equipmentType = EquipmentBase.TYPE_TELESCOPE;
            addFragment(fragment,containerResourceID);
        }
        else if(v==addEyepieceBtn){
            AddEquipmentFragment fragment = new AddEquipmentFragment();
            fragment.equipmentType = EquipmentBase.TYPE_EYEPIECE;
            addFragment(fragment,containerResourceID);
        }
        else if(v==addBinocularOrFinderBtn){
            AddEquipmentFragment fragment = new AddEquipmentFragment();
            fragment.equipmentType = EquipmentBase.TYPE_BINOCULARS;
            addFragment(fragment,containerResourceID);
        }
        else if(v==addCameraBtn){
            AddEquipmentFragment fragment = new AddEquipmentFragment();
            fragment.equipmentType = EquipmentBase.TYPE_CAMERA;
            addFragment(fragment,containerResourceID);
        }
        else if(v==addBarlowOrReducerBtn){
            AddEquipmentFragment fragment = new AddEquipmentFragment();
            fragment.equipmentType = EquipmentBase.TYPE_BARLOW_REDUCER;
            addFragment(fragment,containerResourceID);
        }
        else if(v==editBtn){
            // bring the list out of, or into, edit mode
            boolean editing = editBtn.isChecked();
            // The add buttons are disabled while editing, so no new fragment can be pushed while
            // rows are being moved or deleted.
            editableList.setEditing(editing);
            addTelescopeBtn.setEnabled(!editing);
            addEyepieceBtn.setEnabled(!editing);
            addBinocularOrFinderBtn.setEnabled(!editing);
            addCameraBtn.setEnabled(!editing);
            addBarlowOrReducerBtn.setEnabled(!editing);
        }
    }
    
    
    /**************************************************************/
    /********************* Fragment lifecycle *********************/
    /**************************************************************/

    @Override
    public void onPause(){
        // Unregisters the listener added in onResume, so a paused fragment no longer rebuilds its
        // list.
        super.onPause();

        // stop listening for server fetch updates
        UserData.currentUserData().removeFetchedDataListenerForKey(this, Equipment.getDataUpdateKey());
    }

    @Override
    public void onResume(){
        // The list is rebuilt before the listener is registered, so it is current even if no event
        // arrives.
        super.onResume();
        
        // rebuild the list to guarantee it is up-to-date
        reloadData();
        
        // start listening for server fetch updates
        UserData.currentUserData().addFetchedDataListenerForKey(this, Equipment.getDataUpdateKey());
    }

    
    /**************************************************************/
    /******************* user data refresh ************************/
    /**************************************************************/

    public void refresh(final boolean showActivity){
        // have to fetch fresh data
        if(showActivity) SkySafariActivity.currentInstance.showActivity(true);
        // Reloads the current user's data. The callback only ends the progress display, whatever
        // the exception, and does not rebuild the list itself.
        UserData.loadCurrentUserData(false, new CountCallback(){
           @Override
           public void done(int i, ParseException parseException){
               // An explicit refresh uses the activity indicator. A swipe refresh passes false
               // because SwipeRefreshLayout shows its own spinner, which has to be stopped here.
               if(showActivity) SkySafariActivity.currentInstance.showActivity(false);
               else{
                   swipeLayout.setRefreshing(false);
               }
           }
       });
    }
    
    
    /**************************************************************/
    /****************** CommonFragment life cycle *****************/
    /**************************************************************/
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // inflate the view and configure it as needed
        helpFilename = "Scope Equipment.html";
        mainView = inflater.inflate(R.layout.scope_equipment, container, false);
        installCustomTitle(getString(R.string.setscopeequipment_title));
        
        editableList = (EditableListView)mainView.findViewById(R.id.settingsEquipment_editableList);
        // The ListView and the swipe layout are children of the EditableListView, so they are
        // looked up inside it.
        mainList = (ListView)editableList.findViewById(R.id.editableList_mainList);
        
        addTelescopeCell = mainView.findViewById(R.id.settingsEquipment_addTelescopeCell);
        addEyepieceCell = mainView.findViewById(R.id.settingsEquipment_addEyepieceCell);
        addBinocularOrFinderCell = mainView.findViewById(R.id.settingsEquipment_addBinocularOrFinderCell);
        addCameraCell = mainView.findViewById(R.id.settingsEquipment_addCameraCell);
        addBarlowOrReducerCell = mainView.findViewById(R.id.settingsEquipment_addBarlowOrReducerCell);
        
        addTelescopeBtn = (Button)mainView.findViewById(R.id.settingsEquipment_addTelescopeBtn);
        addEyepieceBtn = (Button)mainView.findViewById(R.id.settingsEquipment_addEyepieceBtn);
        addBinocularOrFinderBtn = (Button)mainView.findViewById(R.id.settingsEquipment_addBinocularOrFinderBtn);
        addCameraBtn = (Button)mainView.findViewById(R.id.settingsEquipment_addCameraBtn);
        addBarlowOrReducerBtn = (Button)mainView.findViewById(R.id.settingsEquipment_addBarlowOrReducerBtn);
        
        editableList.setEditableListListener(this);
        
        swipeLayout = (SwipeRefreshLayout)editableList.findViewById(R.id.swipeRefresh);
        
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                ScopeEquipmentFragment.this.refresh(false);
            }
        });
        
        // install edit BarButtonItem "pseudo-button"
        editBtn.setVisibility(View.VISIBLE);
        // editBtn comes from the base class; taps go to onClick, which toggles edit mode.
        editBtn.setOnClickListener(this);

        // wrap add buttons in a layout suitable for use inside a ListView
        ViewGroup superview = (ViewGroup)this.addTelescopeCell.getParent();
        superview.removeView(this.addTelescopeCell);
        superview.removeView(this.addEyepieceCell);
        superview.removeView(this.addBinocularOrFinderCell);
        superview.removeView(this.addCameraCell);
        superview.removeView(this.addBarlowOrReducerCell);
        
        AbsListView.LayoutParams layout = new AbsListView.LayoutParams(this.addTelescopeCell.getLayoutParams());
        addTelescopeCell.setLayoutParams(layout);
        
        layout = new AbsListView.LayoutParams(this.addTelescopeCell.getLayoutParams());
        addEyepieceCell.setLayoutParams(layout);
        
        layout = new AbsListView.LayoutParams(this.addTelescopeCell.getLayoutParams());
        addBinocularOrFinderCell.setLayoutParams(layout);
            
        layout = new AbsListView.LayoutParams(this.addTelescopeCell.getLayoutParams());
        addCameraCell.setLayoutParams(layout);
        
        layout = new AbsListView.LayoutParams(this.addTelescopeCell.getLayoutParams());
        addBarlowOrReducerCell.setLayoutParams(layout);
        
        this.addTelescopeBtn.setOnClickListener(this);
        this.addEyepieceBtn.setOnClickListener(this);
        this.addBinocularOrFinderBtn.setOnClickListener(this);
        this.addCameraBtn.setOnClickListener(this);
        this.addBarlowOrReducerBtn.setOnClickListener(this);
        
        // if in picker mode, hide edit functions
        if(this.equipmentPickerListener!=null){
            addTelescopeBtn.setVisibility(android.view.View.GONE);
            addEyepieceBtn.setVisibility(android.view.View.GONE);
            addBinocularOrFinderBtn.setVisibility(android.view.View.GONE);
            addCameraBtn.setVisibility(android.view.View.GONE);
            addBarlowOrReducerBtn.setVisibility(android.view.View.GONE);

            editBtn.setVisibility(View.GONE);
        }
        
        this.mainList.setOnItemClickListener(this);
        // reloadData calls listAdapter, so it may run only after this point. onResume and the
        // event listener it registers both come after view creation.
        listAdapter = new ListAdapter();
        mainList.setAdapter(listAdapter);
        
        // Dividers are turned off; the section cells separate the groups.
        mainList.setDivider(null);
        Utility.removeOverscroll(mainList);
        
        return mainView;
    }
    
    
    /**************************************************************/
    /***************************** helpers ************************/
    /**************************************************************/
    
    private void reloadData(){
        // rebuild the entire contents
        
        items.clear();
        // The section order set here is what the startOf indices and the move handlers rely on.
        // Each section is its add cell followed by that type's equipment, in manager order.
        items.add(addTelescopeCell);
        startOfScopes = items.size();
        ArrayList scopes = EquipmentArrayMgr.getArrayMgrForCurrentUser().getTelescopes();
        for(int i=0;i<scopes.size();i++){
            items.add(scopes.get(i));
        }
            
        // add section header for eyepieces
        items.add(addEyepieceCell);
        startOfEyepieces = items.size();
        ArrayList eyepieces = EquipmentArrayMgr.getArrayMgrForCurrentUser().getEyepieces();
        for(int i=0;i<eyepieces.size();i++){
            items.add(eyepieces.get(i));
        }

        // add section header for binoculars and finders
        items.add(addBinocularOrFinderCell);
        startOfBinoculars = items.size();
        ArrayList binoculars = EquipmentArrayMgr.getArrayMgrForCurrentUser().getBinoculars();
        for(int i=0;i<binoculars.size();i++){
            items.add(binoculars.get(i));
        }

        // add section header for cameras
        items.add(addCameraCell);
        startOfCameras = items.size();
        ArrayList cameras = EquipmentArrayMgr.getArrayMgrForCurrentUser().getCameras();
        for(int i=0;i<cameras.size();i++){
            items.add(cameras.get(i));
        }
        
        // add section header for Barlows and reducers
        items.add(addBarlowOrReducerCell);
        startOfBarlowsReducers = items.size();
        ArrayList barlows = EquipmentArrayMgr.getArrayMgrForCurrentUser().getBarlowReducers();
        for(int i=0;i<barlows.size();i++){
            items.add(barlows.get(i));
        }
        
        // Both calls are needed to redraw rows. The add cell Views are reused instances and are
        // not recycled, since their item view type is ignored.
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    }
    
} // end class ScopeEquipmentFragment
