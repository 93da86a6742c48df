/*
 * Lists the user's observing sessions in an editable, filterable list, either for browsing, where
 * a tap opens the session's detail fragment, or as a picker that passes the chosen session to a
 * delegate and pops itself. refreshSessions tallies every observation into per-session count and
 * target-name maps, then filters a copy of the user's sessions and sorts it. ListAdapter draws
 * rows from that filtered list using the same maps. onResume reads the sort and filter
 * preferences, reloads, and subscribes to session data updates, and onPause unsubscribes. Creating
 * and deleting a session run asynchronously, then reload on success or show an alert on failure.
 */
package com.norvelin.skysafari;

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
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The fragment is its own click, text, editable-list and user-data listener; pickerMode and
 * sessionPickerDelegate must be set before onCreateView, because view setup and the title read
 * pickerMode.
 */
public class ObservingSessionsFragment extends CustomTitleFragment
		implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher,
		EditableListListener, UserDataListener {

    private Button createNewSessionBtn;
    private EditableListView editableList;
    private ListView mainList;
    private ListAdapter listAdapter;
    /**
     * What the list shows; positions from the adapter, onItemClick and deleteItem all index into
     * this list, which each filter pass replaces with a new one.
     */
    private ArrayList<ObservingSession> filteredObservingSessions;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Null until the first text change; null or empty means no text filter.
     */
    private String filteringText;
    private ObservingSessionsFilterSettingsFragment.SessionsSortType sessionsSortType;
    /**
     * Bit mask of filter options; only bit 1 is read in this class.
     */
    private int sessionsFilters;
    /**
     * Keyed by session unique id; a session with no observations has no entry, and every reader
     * treats a missing entry as 0.
     */
    private HashMap<String, com.norvelin.skysafari.MutableInt> observingSessionObservationsCount;
    /**
     * One entry per observation of the session, holding that observation's common-names string,
     * which getView splits on "%%".
     */
    private HashMap<String, ArrayList<String>> observingSessionObservationTargetNames;
	private EditText filterTF;
	private Button filterTextBtn;
	private Button cancelFilterBtn;
	SessionPickerDelegate sessionPickerDelegate;
	boolean pickerMode;

    /**
     * Orders sessions with more observations first, so counts 3, none and 5 sort as 5, 3, 0;
     * Collections.sort is stable, so ties keep their filtered order.
     */
    private class SortByNumberOfObservations implements Comparator<ObservingSession> {
        public int compare(ObservingSession o1, ObservingSession o2) {
            String objectId1 = o1.getUniqueId();
            String objectId2 = o2.getUniqueId();
            com.norvelin.skysafari.MutableInt count1 = observingSessionObservationsCount.get(objectId1);
            com.norvelin.skysafari.MutableInt count2 = observingSessionObservationsCount.get(objectId2);
            int value1 = count1 == null ? 0 : count1.value;
            int value2 = count2 == null ? 0 : count2.value;

            if (value1 > value2)
                return -1;
            else if (value1 < value2)
                return 1;
            return 0;
        }
    }

    /**
     * Orders sessions by start Julian date, latest first, so 2460000.5 comes before 2459999.5.
     */
    private class SortByJD implements Comparator<ObservingSession> {
        public int compare(ObservingSession o1, ObservingSession o2) {
            double jd1 = o1.getStartJD();
            double jd2 = o2.getStartJD();
            if (jd1 > jd2)
                return -1;
            else if(jd1 < jd2)
                return 1;
            return 0;
        }
    }

	/**
	 * Returning false refuses every move; canReorder is also turned off in onCreateView.
	 */
	@Override
	public boolean listItemMoveDown(int position) {
		return false;
	}

	@Override
	public boolean listItemMoveUp(int position) {
		return false;
	}

	@Override
	public BaseAdapter getListAdapter () {
		return listAdapter;
	}

    /**
     * Position is an index into the filtered list. Returns true at once, before the asynchronous
     * delete finishes, and also when the session is already marked deleted; the list reloads only
     * in the success callback.
     */
    public boolean deleteItem(int position) {
        ObservingSession observingSession = filteredObservingSessions.get(position);
	    if(!observingSession.getDeleted()) {
	        SkySafariActivity.currentInstance.showActivity(true);
            UserData.currentUserData().removeObject(observingSession, new DeleteCallback() {
                @Override
                public void done(com.parse.ParseException e) {
                    SkySafariActivity.currentInstance.showActivity(false);
                    // The callback can run after the fragment is detached, and getString would
                    // then throw, so the result is dropped.
                    if (getActivity() == null) return;
                    if (e == null) {
                        reloadSessions();
                    } else {
                        String title = getString(R.string.sessionFrag_deleteSession);
                        String message = getString(R.string.sessionFrag_deleteSessionFailed) + "\n\n" + e.getLocalizedMessage();
                        Utility.showAlert(getActivity(), title, message, null);
                    }
                }
            });
        }
        return true;
    }

    private void createNewSession () {
        // The session is saved to user data first; only after the save succeeds is the list
        // reloaded and the session handled as if tapped, which opens it or hands it to the picker
        // delegate.
        final String newSessionName = getString(R.string.generic_untitledSessionName);
        final ObservingSession session = ObservingSession.createObservingSessionNamed(newSessionName);
        SkySafariActivity.currentInstance.showActivity(true);
        session.addToUserData(SCParseUser.currentUser(), new SaveCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                SkySafariActivity.currentInstance.showActivity(false);
                if (getActivity() == null) return;
                if(e == null) {
                    ObservingSessionsFragment.this.reloadSessions();
                    handleSessionClicked(session);
                } else {
                    String title = getString(R.string.sessionsFrag_createNewSession);
                    String message = getString(R.string.sessionsFrag_createSessionFailed) + "\n\n" + e.getLocalizedMessage();
                    Utility.showAlert(getActivity(), title, message, null);
                }
            }
        });
    }

    @Override
    public void handleDataEvent(String dataUpdateKey) {
        // Other data keys are ignored, so only session updates trigger a reload.
        if(dataUpdateKey.equals(ObservingSession.getDataUpdateKey())) {
            reloadSessions();
        }
    }

    public void reloadSessions() {
        // Must run before refreshTitle, because the title count comes from the rebuilt filtered
        // list; listAdapter must already exist, so this cannot be called before onCreateView has
        // run.
        refreshSessions();
        refreshTitle();
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    }

	@Override
	public void onClick(View view) {
		if (view == createNewSessionBtn) {
            createNewSession();
		} else if (view == editBtn) {
			// While editing, creating a new session is disabled.
			boolean edit = editBtn.isChecked();
			editableList.setEditing(edit);

			// Disable create new selector
			createNewSessionBtn.setEnabled(!edit);
		} else if (view == filterBtn) {
            ObservingSessionsFilterSettingsFragment f = new ObservingSessionsFilterSettingsFragment();
			addFragment(f, containerResourceID);
		} else if(view == filterTextBtn) {
        } else if(view == cancelFilterBtn) {
            // Clearing the text fires afterTextChanged, which re-filters with empty text and so
            // shows every session.
            filterTF.setText("");
            filterTF.clearFocus();
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(!pickerMode) {
            helpFilename = "Sessions.html";
        }
		mainView = inflater.inflate(R.layout.sessions, container, false);
        // Builds the filtered list before the title is installed and before the adapter exists;
        // refreshSessions does not touch the adapter.
        refreshSessions();
        refreshTitle();
		editableList = mainView.findViewById(R.id.sessions_editableList);
		editableList.canReorder = false; // Do not allow list item reordering
		mainList = mainView.findViewById(R.id.editableList_mainList);
        editableList.setEditableListListener(this);
        swipeLayout = editableList.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh uses refresh(false), so the swipe spinner replaces the activity
        // indicator and the callback stops it.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });
        createNewSessionBtn = mainView.findViewById(R.id.sessions_createNewBtn);
		createNewSessionBtn.setOnClickListener(this);
		filterTF = mainView.findViewById(R.id.sessions_filterTF);
		filterTF.addTextChangedListener(this);
		filterTextBtn = mainView.findViewById(R.id.sessions_filterTextBtn);
		filterTextBtn.setOnClickListener(this);
        cancelFilterBtn = mainView.findViewById(R.id.sessions_filterCancelBtn);
        cancelFilterBtn.setOnClickListener(this);

		// A picker only selects, so the edit and create controls are hidden.
		if(pickerMode) {
            editBtn.setVisibility(View.GONE);
            createNewSessionBtn.setVisibility(View.GONE);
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

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so no updates arrive while the fragment is
		// paused.
		UserData.currentUserData().removeFetchedDataListenerForKey(this, ObservingSession.getDataUpdateKey());
	}

	@Override
	public void onResume() {
		super.onResume();
        // Reading the preferences on every resume applies changes made in the filter settings
        // fragment when the user returns to this one.
        sessionsSortType = ObservingSessionsFilterSettingsFragment.sortTypeForCurrentPref();
        sessionsFilters = ObservingSessionsFilterSettingsFragment.filtersForCurrentPref();
        // Reloads immediately, then subscribes so later session updates also reload.
        handleDataEvent(ObservingSession.getDataUpdateKey());
		UserData.currentUserData().addFetchedDataListenerForKey(this, ObservingSession.getDataUpdateKey());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ObservingSession clickedObject = filteredObservingSessions.get(position);
		handleSessionClicked(clickedObject);
	}

	public void handleSessionClicked(ObservingSession session) {

        // In picker mode with no delegate, a tap does nothing and the fragment stays.
        if(pickerMode) {
            if(sessionPickerDelegate != null) {
                sessionPickerDelegate.sessionPicked(session);
                popFragment();
            }
        } else {
            ObservingSessionFragment observingSessionFragment = new ObservingSessionFragment();
            observingSessionFragment.observingSession = session;
            addFragment(observingSessionFragment, containerResourceID);
        }
    }

    /**
     * Reloads the user's data; the callback only ends the progress indication and does not itself
     * reload the list or report errors.
     */
    public void refresh(boolean showProgressBar) {
        if(showProgressBar)
            SkySafariActivity.currentInstance.showActivity(true);

        UserData.loadCurrentUserData(false, new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                if(showProgressBar) {
                    SkySafariActivity.currentInstance.showActivity(false);
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Rebuilds, keyed by session unique id, the number of observations and their target names from
     * all of the user's observations. Observations with no session are skipped. Filtering uses the
     * target names and sorting uses the counts, so both maps must be rebuilt first.
     */
    private void refreshSessions() {

        // Fresh maps on each pass, so counts and names from removed observations do not carry
        // over.
        observingSessionObservationsCount = new HashMap<>();
        observingSessionObservationTargetNames = new HashMap<>();

        for(SkyObjectObservation observation : UserData.currentUserData().getSkyObjectObservations()) {
            ObservingSession observingSession = observation.getSession();
            // Observations without a session are not tallied under any session.
            if(observingSession != null) {
                String objectId = observingSession.getUniqueId();
                com.norvelin.skysafari.MutableInt count = observingSessionObservationsCount.get(objectId);
                if (count == null) {
                    count = new com.norvelin.skysafari.MutableInt();
                    count.value = 1;
                    observingSessionObservationsCount.put(objectId, count);
                } else {
                    count.value += 1;
                }
                ArrayList<String> targetNames = observingSessionObservationTargetNames.get(objectId);
                if(targetNames == null) {
                    targetNames = new ArrayList<>();
                    observingSessionObservationTargetNames.put(objectId, targetNames);
                }
                String commonNames = observation.getSkyObjectHashMap().getCommonNames();
                targetNames.add(commonNames);
            }
        }

        // The filter must run first, because the sort works on the new copy that the filter
        // builds.
        filterObservingSessions();
        sortObservingSessions();
    }

    private void refreshTitle() {
        if(pickerMode) {
            installCustomTitle(getString(R.string.sessionsFrag_pickerTitle));
        } else {
            // The title shows how many sessions are currently listed, e.g. 4 when the filter
            // leaves four.
            installCustomTitle(String.format(getString(R.string.sessionsFrag_title), filteredObservingSessions.size()));
        }
    }

    private void filterObservingSessions() {
	    // Works on a copy, so removeIf never changes the list held by UserData.
	    filteredObservingSessions = new ArrayList<>(UserData.currentUserData().getObservingSessions());
        if(filteringText != null && filteringText.length() > 0) {
            // Keeps a session when the filter text, ignoring case, is in its name or in any of its
            // target strings; for "m31", a session named "Autumn" with target "Andromeda
            // Galaxy%%M31" is kept, while a session with no observations can pass only on its
            // name.
            filteredObservingSessions.removeIf(s -> {
                String sessionName = s.getName();
                boolean passes = sessionName.toLowerCase().contains(filteringText.toLowerCase());
                if(!passes) {
                    ArrayList<String> targets = observingSessionObservationTargetNames.get(s.getUniqueId());
                    if(targets != null) {
                        boolean targetsPass = false;
                        for (String target : targets) {
                            if(target.toLowerCase().contains(filteringText.toLowerCase())) {
                                targetsPass = true;
                                break;
                            }
                        }
                        passes = targetsPass;
                    }
                }
                return !passes;
            });
        }

        // Filter bit 1: hide sessions without observations
        if((sessionsFilters & 1) > 0) {
            // A session with no target-name entry has no observations and is removed; e.g. a mask
            // of 3 has bit 1 set.
            filteredObservingSessions.removeIf(s -> {
                ArrayList<String> targets = observingSessionObservationTargetNames.get(s.getUniqueId());
                return !(targets != null && targets.size() > 0);
            });
        }
    }

    private void sortObservingSessions() {
	    // Any sort type other than number of observations falls back to date order.
	    if(sessionsSortType == ObservingSessionsFilterSettingsFragment.SessionsSortType.kSessionsSortType_NumberObservations)
            Collections.sort(filteredObservingSessions, new SortByNumberOfObservations());
        else
            Collections.sort(filteredObservingSessions, new SortByJD());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Stores the text and re-filters using the maps from the last refreshSessions.
        filteringText = String.valueOf(filterTF.getText());
        filterObservingSessions();
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    }

	private class ListAdapter extends android.widget.BaseAdapter {

		public int getCount () {
			return filteredObservingSessions.size();
		}

		public Object getItem (int position) {
			return null;
		}

		public long getItemId (int position) {
			return position;
		}

		public boolean hasStableIds () {
			return false;
		}

		/**
		 * When the filter text is in the name, that span is set bold italic. Otherwise the row
		 * reads "name [matching target names]" and the first match is highlighted; e.g. filter
		 * "orion", name "Winter" and target "Orion Nebula%%M42" give "Winter [Orion Nebula]",
		 * bolding indices 8 to 13.
		 */
		public View getView (int position, View convertView, ViewGroup parent) {
			View row = null;
			LayoutInflater layoutInflater = getActivity().getLayoutInflater();
			ObservingSession observingSession = filteredObservingSessions.get(position);
			row = layoutInflater.inflate(R.layout.session_list_row, null, true);
			if(SkySafariActivity.isNightVision() && SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {
                row.setBackgroundResource(R.drawable.selected_bkg_night);
            }
            TextView mainText = row.findViewById(R.id.sessionListRow_mainText);
			TextView subText = row.findViewById(R.id.sessionListRow_subText);
			TextView countText = row.findViewById(R.id.sessionListRow_countText);
			// A session whose data has not been fetched shows an empty title and a fetching
			// message.
			if(observingSession != null && observingSession.isDataAvailable()) {
                String sessionName = observingSession.getName();
			    if(filteringText != null && filteringText.length() > 0) {
			        // Lowercasing keeps the string length here, so indices found in the lowercased
			        // name are applied to the original name.
			        int startIndexOf = sessionName.toLowerCase().indexOf(filteringText.toLowerCase());
			        if(startIndexOf >= 0) {
                        int endIndexOf = startIndexOf + filteringText.length();
                        SpannableStringBuilder str = new SpannableStringBuilder(sessionName);
                        str.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), startIndexOf, endIndexOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mainText.setText(str);
                    } else {
			            ArrayList<String> commonNames = new ArrayList<>();
                        ArrayList<String> sessionTargets = observingSessionObservationTargetNames.get(observingSession.getUniqueId());
                        if(sessionTargets != null) {
                            for (String targetCommonNames : sessionTargets) {
                                // Each target string can hold several names separated by "%%";
                                // only the names containing the filter text are listed.
                                String[] targetSplit = targetCommonNames.split("%%");
                                for(String targetSplitCommonName : targetSplit) {
                                    if(targetSplitCommonName.toLowerCase().contains(filteringText.toLowerCase())) {
                                        commonNames.add(targetSplitCommonName);
                                    }
                                }
                            }
                        }
                        String str = String.format("%s [%s]", sessionName, String.join(", ", commonNames));
                        startIndexOf = str.toLowerCase().indexOf(filteringText.toLowerCase());
                        if(startIndexOf >= 0) {
                            int endIndexOf = startIndexOf + filteringText.length();
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), startIndexOf, endIndexOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mainText.setText(spannableString);
                        }
                    }
                } else {
                    mainText.setText(sessionName);
                }
				// A start date of 0 is treated as unset, and the subtitle is left as the layout
				// gives it.
				if(observingSession.getStartJD() != 0) {
                    subText.setText(Utility.formatLocalDateTime(observingSession.getStartJD(), observingSession.getSite()));
                }
                com.norvelin.skysafari.MutableInt count = observingSessionObservationsCount.get(observingSession.getUniqueId());
                int countVal = 0;
				if(count != null)
				    countVal = count.value;
				// The observation count uses the same missing-is-zero rule as the count sort.
				countText.setText(String.format(getString(R.string.sessionsFrag_observationCount), countVal));
			} else {
                mainText.setText("");
				subText.setText(R.string.generic_app_fetching);
			}
			return row;
		}

		public int getItemViewType (int position) {
			return -1;
		}

		public int getViewTypeCount () {
			return 1;
		}

		public boolean isEmpty () {
			return false;
		}

		public void registerDataSetObserver (android.database.DataSetObserver observer) {
		}

		public void unregisterDataSetObserver (android.database.DataSetObserver observer) {
		}

		public boolean areAllItemsEnabled () {
			return true;
		}

		public boolean isEnabled (int position) {
			return true;
		}

	}
}
