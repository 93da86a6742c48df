/*
 * Shows the current user's observing lists, either as one plain list or, when
 * requiredSkyObjectDict is set, as a section of lists containing that object under a heading,
 * optionally followed by a heading and the lists without it. refreshObservingLists fills
 * observingLists and observingListsWithObject from UserData. The adapter's getView and onItemClick
 * both turn a row position into a list using the same layout, with headings at position 0 and at
 * observingListsWithObject.size() + 1. onResume refreshes and registers for the observing-list
 * data-complete event, onPause unregisters, and handleDataEvent repeats the refresh. Edit mode
 * moves and deletes lists through ObservingListArrayMgr.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingListArrayMgr;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;

/**
 * Serves as its own listener for the create and edit buttons, for row taps, for the editable
 * list's move and delete requests, and for UserData events.
 */
public class ObservingListsFragment extends CustomTitleFragment implements View.OnClickListener,
    AdapterView.OnItemClickListener, EditableListListener, UserDataListener {
    /**
     * When set, a row tap passes the list to this listener and pops the fragment instead of
     * opening the list; it also switches to the picker title and hides the create and edit
     * buttons.
     */
    ObservingListPickedListener listPickedListener;
    // Required for listPickedListener (optional) : do not show lists w/o this 
    // object.
    SkyObjectHashMap requiredSkyObjectDict;
    // When requiredSkyObjectDict is set, setting this determines whether lists
    // *without* the object are shown.
    boolean showListsWithoutObject;
    
    private EditableListView editableList;
    private ListView mainList;
    private SwipeRefreshLayout swipeLayout;
    private ListAdapter listAdapter;
    private Button createNewListBtn;
    private TextView noListsLabel;
    /**
     * With no required object, holds every list from UserData. Otherwise it holds only the lists
     * lacking the object, and stays empty unless showListsWithoutObject is true.
     */
    private ArrayList<ObservingList> observingLists;
    /**
     * Lists whose sorted objects include requiredSkyObjectDict; always empty when there is no
     * required object.
     */
    private ArrayList<ObservingList> observingListsWithObject;
    
    /**
     * Row layout with a required object and showListsWithoutObject: with 2 lists containing it and
     * 3 without, position 0 is a heading, 1-2 are those lists, 3 is the second heading and 4-6 are
     * the others.
     */
    private class ListAdapter extends BaseAdapter
    {
        /**
         * Inflates a fresh row on every call without reusing views. It shows the title and object
         * count once the list's data is available, and otherwise a blank title with the fetching
         * text.
         */
        private View getRowView(ObservingList observingList) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View rowView = inflater.inflate(R.layout.observing_lists_row, null, true);
            // Night-vision background is applied here only when the app handles night vision in
            // code.
            if (SkySafariActivity.isNightVision() &&
                SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {
                rowView.setBackgroundResource(R.drawable.selected_bkg_night);
            }
            TextView mainTextTV = (TextView)rowView.findViewById(R.id.observingListsRow_mainText);
            TextView numObjTV = (TextView)rowView.findViewById(R.id.observingListsRow_numObjects);
            if (observingList.isDataAvailable()) {
                mainTextTV.setText(observingList.getTitle());
                String postfixFmt = getString(R.string.observingListsFrag_numObjects);
                String postfix = String.format(postfixFmt, observingList.getSkyObjectsList().size());
                numObjTV.setText(postfix);
            } else {
                mainTextTV.setText("");                
                numObjTV.setText(R.string.generic_app_fetching);
            }
            return rowView;
        }
        
        @Override
        public int getCount() {
            // Both arrays are null until the first refreshObservingLists call.
            if (observingLists == null && observingListsWithObject == null) {
                return 0;
            }
            if (requiredSkyObjectDict == null) {
                return observingLists != null ? observingLists.size() : 0;
            } else if (showListsWithoutObject) {
                // Both headings are counted even when a section is empty, so with no matching
                // lists at all the count is 2; the example above gives 3 + 2 + 2 = 7.
                return observingLists.size() + observingListsWithObject.size() + 2;
            } else {
                // In this mode the only heading is the one at position 0, and it is counted only
                // when at least one list contains the object.
                int resultSize = observingListsWithObject.size();
                if (resultSize != 0) {
                    ++resultSize;   // +1 for section header
                }
                return resultSize;
            }
        }

        @Override
        public Object getItem(int pos) {
            // Callers do not use getItem; onItemClick maps positions to the arrays itself.
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            View result = null;
            if (requiredSkyObjectDict == null) {
                if (pos < observingLists.size()) {
                    result = getRowView(observingLists.get(pos));                
                }
            } else {
                // Heading positions: 0 and one past the last list containing the object.
                if (pos == 0 || pos == observingListsWithObject.size() + 1) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    result = inflater.inflate(R.layout.list_section_heading, null, true);
                    TextView mainTV = (TextView)result.findViewById(R.id.listSection_mainText);
                    int stringID = pos == 0 ? 
                        R.string.observingListsFrag_listsContainingObject :
                        R.string.observingListsFrag_listsWithoutObject;
                    mainTV.setText(getText(stringID));
                } else if (pos < observingListsWithObject.size() + 1) {
                    result = getRowView(observingListsWithObject.get(pos - 1));
                } else if (pos >= (observingListsWithObject.size() + 1 + 1)){
                    // With 2 lists containing the object, position 4 gives 4 - (2 + 1 + 1) = 0,
                    // the first list without it.
                    int resultIndex = pos - (observingListsWithObject.size() + 1 + 1);
                    result = getRowView(observingLists.get(resultIndex));
                }
            }
            return result;
        }

        @Override
        public int getItemViewType(int pos) {
            // Returning -1, AdapterView's ignore type, keeps the ListView from recycling these
            // rows, matching getView, which never reuses the passed view.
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

        /**
         * No observers are kept, so notifyDataSetChanged on this adapter reaches no ListView; the
         * fragment reloads the list with Utility.reloadListView after each refresh.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int pos) {
            // Heading rows are enabled too, so taps on them reach onItemClick, which ignores them.
            return true;
        }
    }
    
    /**
     * Replaces both arrays on each call. In the plain case observingLists is set to the array
     * UserData returns; otherwise each list is placed by whether it contains
     * requiredSkyObjectDict.
     */
    private void refreshObservingLists() {
        observingLists = new ArrayList<ObservingList>();
        observingListsWithObject = new ArrayList<ObservingList>();
        
        ArrayList<ObservingList> curObservingLists = 
            UserData.currentUserData().getObservingLists();
        if (curObservingLists != null) {
            if (requiredSkyObjectDict == null) {
                observingLists = curObservingLists;
            } else {
                // Go thru passed in requiredSkyObject dictionary and compare.
                for (ObservingList observingList : curObservingLists) {
                    ArrayList<SkyObjectHashMap> skyObjectDicts = observingList.getSortedObjects();
                    boolean found = false;
                    // Each list's objects are compared with isEqualToSkyObject, and the search
                    // stops at the first match.
                    for (SkyObjectHashMap cmp : skyObjectDicts) {
                        if (cmp.isEqualToSkyObject(requiredSkyObjectDict)) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        observingListsWithObject.add(observingList);
                    } else if (showListsWithoutObject) {
                        observingLists.add(observingList);
                    }
                }
            }
        }
        // The empty label is shown only in object-filter mode, and only when both sections are
        // empty; in plain mode it is always hidden.
        if (requiredSkyObjectDict != null) {
            int combinedSize = observingLists.size() + 
                observingListsWithObject.size();
            noListsLabel.setVisibility(combinedSize == 0 ? View.VISIBLE : View.GONE);
        } else {
            noListsLabel.setVisibility(ListView.GONE);        
        }
    }

    /**
     * The picker mode uses a fixed title. Otherwise both arrays are counted into the title, so 3
     * lists with the object plus 4 without give 7.
     */
    private void refreshTitle() {
        if (listPickedListener != null) {
            installCustomTitle(getString(R.string.observingListsFrag_titleWhenPicker));
        } else {
            String title = getString(R.string.observingListsFrag_title);
            int count  = 0;
            count += observingLists == null ? 0 : observingLists.size();
            count += observingListsWithObject == null ? 0 : 
                observingListsWithObject.size();
            installCustomTitle(String.format(title, count));
        }        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // A help file is set only when the fragment is not acting as a picker.
        if (listPickedListener == null) {
            this.helpFilename = "Observing Lists.html";
        }
        mainView = inflater.inflate(R.layout.observing_lists, container, false);

        // Import any old-style list files found on disk.
        ObservingListsMgr.scanForObservingLists();
        // The arrays may still be null here, giving a count of 0; onResume sets the title again
        // after filling them.
        refreshTitle();
                
        editableList =
            (EditableListView)mainView.findViewById(R.id.observingLists_editableList);
        mainList = (ListView)editableList.findViewById(R.id.editableList_mainList);
        swipeLayout = (SwipeRefreshLayout)editableList.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh reloads without the activity overlay; refresh's callback then stops the
        // swipe spinner.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
                refresh(false /* don't show activity */);
			}
		});

        noListsLabel = (TextView)mainView.findViewById(R.id.observingLists_noListsLabel);
        // The edit button, the create button and the move and delete callbacks are wired only in
        // these editions; createNewListBtn is looked up only here.
        if (SkySafariApp.SKY_SAFARI_PLUS ||
            SkySafariApp.SKY_SAFARI_PRO ||
            SkySafariApp.STAR_SEEK ||
            SkySafariApp.STELLA_ACCESS) {
            editableList.setEditableListListener(this);
            editBtn.setVisibility(Button.VISIBLE);
            editBtn.setOnClickListener(this);
            createNewListBtn =
                (Button)mainView.findViewById(R.id.observingLists_createNewBtn);
            createNewListBtn.setOnClickListener(this);
            // Even in those editions, creating and editing are hidden in picker or object-filter
            // mode.
            if (listPickedListener != null || requiredSkyObjectDict != null) {
                createNewListBtn.setVisibility(View.GONE);
                editBtn.setVisibility(View.GONE);
            }
        }
        mainList.setOnItemClickListener(this);
        listAdapter = new ListAdapter();
        mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);

        return mainView;
    }
    
    /**
     * Paired with the registration in onResume, so data events are not handled while the fragment
     * is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stop listening for the completion of a parse fetch data call.
        UserData.currentUserData().removeFetchedDataListenerForKey(this, ObservingList.getDataCompleteKey());
    }

    @Override
    public void onResume() {
        // Rebuilds the arrays before setting the title and reloading the list, since both read
        // them, then starts listening for fetch completion.
        super.onResume();
        refreshObservingLists();
        refreshTitle();

        Utility.reloadListView(mainList, listAdapter);
        // Start listening for the completion of a parse fetch data call.
        UserData.currentUserData().addFetchedDataListenerForKey(this, ObservingList.getDataCompleteKey());
    }

    /**
     * Reloads the current user's data. The callback ignores its count and error and only clears
     * whichever indicator was started: the activity overlay, or the swipe spinner when
     * showActivity is false.
     */
    public void refresh(final boolean showActivity)
    {
        if (showActivity) {
            SkySafariActivity.currentInstance.showActivity(true);
        }
        UserData.loadCurrentUserData(false,
                new CountCallback() {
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
    public boolean listItemMoveUp(int index) {
        if (index < 1) {
            return false;
        }
        ObservingListArrayMgr arrayMgr = ObservingListArrayMgr.getArrayMgrForUser(null);
        arrayMgr.moveLoadedObject(index, index - 1);
        return true;
    }

    @Override
    public boolean listItemMoveDown(int index) {
        // The bound comes from the adapter's row count, so with 4 rows index 3 returns false.
        int visibleItems = listAdapter.getCount();
        if (index >= visibleItems - 1) {
            return false;
        }
        ObservingListArrayMgr arrayMgr = ObservingListArrayMgr.getArrayMgrForUser(null);
        arrayMgr.moveLoadedObject(index, index + 1);
        return true;
    }

    @Override
    public boolean deleteItem(final int index) {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    SkySafariActivity.currentInstance.showActivity(true);
                    final ObservingListArrayMgr arrayMgr =
                        ObservingListArrayMgr.getArrayMgrForUser(null);
                    ObservingList observingList = 
                        arrayMgr.getLoadedObjects().get(index);
                    final String listName = observingList.getListName();
                    arrayMgr.removeLoadedObject(observingList,
                            new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            SkySafariActivity.currentInstance.showActivity(false);
                            if (e == null) {
                                // The delete may finish after the fragment has left its activity,
                                // and getString needs an attached fragment, so the title refresh
                                // and failure alert are skipped then.
                                if (getActivity() != null) refreshTitle();
                                editableList.deletedItemAt(index);
                                if (SkySafariActivity.isListHighlighted(listName)) {
                                    SkySafariActivity.currentInstance.setHighlightedList(null);
                                }
                            } else if (getActivity() != null) {
                                String title = getString(R.string.observingListsFrag_deleteListTitle);
                                String fmt = getString(R.string.observingListsFrag_deleteListFailMsg);
                                String msg = fmt + "\n\n" + e.getLocalizedMessage();
                                Utility.showAlert(getActivity(), title, msg, null);
                            }
                        }
                    });
                }
            }
        };
        String title =
            getString(R.string.observingListsFrag_deleteListTitle);
        String message =
            getString(R.string.observingListsFrag_deleteListConfirm);
        SSAlertDialogBuilder alertBuilder = new SSAlertDialogBuilder(getActivity());
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(R.string.generic_app_delete, onClick);
        // Both buttons share one listener, which acts only on the positive button.
        alertBuilder.setNegativeButton(R.string.generic_app_cancel, onClick);
        alertBuilder.show();        
        return true;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return listAdapter;
    }
    
    /**
     * Creates a list titled with the untitled default and inserts it at position 0 of the user
     * data. Only after a successful save is the list fragment opened for it in creating-new mode;
     * a failure shows an alert if the fragment is still attached.
     */
    public void createNewObservingList()
    {
        final ObservingList observingList = ObservingList.create();
        String defaultName = getString(R.string.observingListsFrag_untitledList);
        observingList.setTitle(defaultName);
        SkySafariActivity.currentInstance.showActivity(true);
        UserData.currentUserData().insertObject(observingList, 0, new SaveCallback() {
            public void done(ParseException e) {
                SkySafariActivity.currentInstance.showActivity(false);
                if (e == null) {
                    ObservingListFragment blf = new ObservingListFragment();
                    blf.observingList = observingList;
                    blf.creatingNew = true;
                    CommonFragment.addFragment(blf, containerResourceID);
                } else if (getActivity() != null) {
                    String title =
                        getString(R.string.observingListsFrag_createNewList);
                    String fmt =
                        getString(R.string.observingListsFrag_createNewListFailed);
                    String message = fmt + "\n\n" + e.getLocalizedMessage();
                    Utility.showAlert(getActivity(), title, message, null);
                }
            }
        });
    }

    /**
     * Opens the static lists fragment in the main content view rather than in containerResourceID.
     */
    public void importStaticObservingList()
    {
        StaticObservingListsFragment listsFragment = new StaticObservingListsFragment();
        CommonFragment.addFragment(listsFragment, R.id.mainContentView);
    }

    /**
     * The create button opens a three-button dialog: the positive button creates a new list, the
     * negative one imports a static list, and any other button does nothing.
     */
    public void onClick(View view) {
        if (view == createNewListBtn) {
            String title = getString(R.string.observingListsFrag_createListTitle);
            String message = getString(R.string.observingListsFrag_createListMessage);
            String createTitle = getString(R.string.observingListsFrag_createNewList);
            String importTitle = getString(R.string.observingListsFrag_importList);
            String cancelTitle = getString(R.string.generic_app_cancel);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        ObservingListsFragment.this.createNewObservingList();
                        } else if (button == DialogInterface.BUTTON_NEGATIVE) {
                        ObservingListsFragment.this.importStaticObservingList();
                    }
                }
            };
            Utility.showAlertOKCancelNeutral(getActivity(), title, message,
                    createTitle, importTitle, cancelTitle, listener);
        } else if (view == editBtn) {
            // The edit button toggles edit mode and disables the create button while editing.
            boolean isEditing = editBtn.isChecked();
            editableList.setEditing(isEditing);
            createNewListBtn.setEnabled(!isEditing);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Uses the same position layout as the adapter's getView. A tap on a heading leaves
        // observingList null, and the method returns without acting.
        ObservingList observingList = null;
        if (requiredSkyObjectDict == null) {
        	observingList = observingLists.get(pos);
        } else {
            if (pos == 0 || pos == observingListsWithObject.size() + 1) {
                // Heading for list section
            } else if (pos < observingListsWithObject.size() + 1) {
                observingList = observingListsWithObject.get(pos - 1);
            } else if (pos >= (observingListsWithObject.size() + 1 + 1)){
                int index = pos - (observingListsWithObject.size() + 1 + 1);
                observingList = observingLists.get(index);
            }
        }
        if (observingList == null) {
            return;
        }
        // Picker mode hands the list back and closes this fragment. Otherwise the tapped list
        // opens in its own fragment in the same container.
        if (listPickedListener != null) {
            listPickedListener.observingListPicked(observingList);
            popFragment();
        } else {
            ObservingListFragment observingListFragment =
                new ObservingListFragment();
            observingListFragment.observingList = observingList;
            CommonFragment.addFragment(observingListFragment, containerResourceID);
        }
    }

    // UserDataListener
    @Override
    public void handleDataEvent(String key) {
        // Other keys are ignored. The data-complete key repeats the onResume refresh sequence.
        if (key.equals(ObservingList.getDataCompleteKey())) {
            // Not sure how the observing lists were updated, just
            // refresh.
            refreshObservingLists();
            refreshTitle();
            Utility.reloadListView(mainList, listAdapter);
        }
    }
}
