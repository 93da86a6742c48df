/*
 * Shows a user's sky-object observations in an editable, swipe-to-refresh list. reloadObservations
 * drives the data path in this order: pick the source set (a preset list, one object's
 * observations, one session's, all, or only those without a session), apply the text and session
 * filters, sort, then redraw. That reload runs on resume, on observation data events from
 * UserData, after a successful delete and 400 ms after typing in the filter field. The sort type
 * and filter bits are re-read from ObservationsFiltersFragment's preferences on each resume. The
 * inner adapter renders rows from the shared observations list and highlights text that matches
 * the filter.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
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
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.SkyObjectObservationArrayMgr;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public class ObservationsFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, EditableListListener, View.OnClickListener, TextWatcher, UserDataListener {

    ExtendedFloatingActionButton createObservationBtn;

    /**
     * When non-null, these are shown instead of UserData's observations. getObservations copies
     * them into a new list, so filtering never shrinks this one.
     */
    ArrayList<SkyObjectObservation> presetObservations;
    private ListView mainList;
    private EditableListView editableList;
    private ObservationsFiltersFragment.ObservationsSortType observationsSortType = ObservationsFiltersFragment.ObservationsSortType.kObservationSortType_StartDate;
    /**
     * Bitmask from ObservationsFiltersFragment.filtersForCurrentPref, refreshed in onResume.
     */
    private int observationsFilters = 0;
    private ListAdapter listAdapter;
    private EditText filterTF;
    private Button filterCancelBtn;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Lower-cased filter text. It is used both to drop rows in filterObservations and to bold
     * matches in getView.
     */
    private String filteringText;
    private SSButton filterSearchBtn;

    private Handler filterTimer;
    private Runnable filterTimerTask;
    /**
     * True while a delayed filter reload is posted. It keeps extra keystrokes from stacking more
     * posts.
     */
    private boolean filterTimerTaskIsRunning;

    /**
     * The rows on display. It is rebuilt as a new list on every reload; the adapter, onItemClick
     * and deleteItem all index into it by position.
     */
    private ArrayList<SkyObjectObservation> observations;

    /**
     * When set, every observation is listed (unless an object or matching session takes
     * precedence) and the filter button is shown on resume.
     */
    boolean showAll;
    /**
     * When set, only observations of this object are listed; it takes precedence over
     * observingSession and showAll.
     */
    SkyObjectHashMap skyObjectHashMap;
    ObservingSession observingSession;

    /**
     * Registered in onResume and removed in onPause. Only the observation update key triggers a
     * reload.
     */
    @Override
    public void handleDataEvent(String eventKey) {
        if (eventKey.equals(SkyObjectObservation.getDataUpdateKey())) {
            reloadObservations();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Reordering is off (canReorder is false), so both move requests are refused.
     */
    @Override
    public boolean listItemMoveUp(int i) {
        return false;
    }

    @Override
    public boolean listItemMoveDown(int i) {
        return false;
    }

    /**
     * Returns true as soon as the delete has started, not when it finishes. The activity spinner
     * stays up until the callback, which either reloads the list or shows the error message. An
     * index at or past the list's size is refused.
     */
    @Override
    public boolean deleteItem(int pos) {
        if (observations != null && pos < observations.size()) {
            SkySafariActivity.currentInstance.showActivity(true);
            SkyObjectObservationArrayMgr.getArrayMgrForCurrentUser().removeLoadedObject(observations.get(pos), new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        refreshTitle(); // update the header label with the current number of Observations
                        reloadObservations();
                    } else {
                        Utility.showAlert(getActivity(), e.getLocalizedMessage(), null);
                    }
                    SkySafariActivity.currentInstance.showActivity(false);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return listAdapter;
    }

    @Override
    public void onClick(View v) {
        // The create button opens SearchFragment in the main content view; the filter button opens
        // the filter settings in this fragment's own container.
        if (v == createObservationBtn) {
            SearchFragment frag = new SearchFragment();
            frag.choosingObjectForNewObservation = true;
            CommonFragment.addFragment(frag, R.id.mainContentView);
        } else if (v == filterBtn) {
            CommonFragment.addFragment(new ObservationsFiltersFragment(), containerResourceID);
        } else if (v == editBtn) {
            // Editing mode follows the edit button's checked state. Creating is disabled while
            // editing so a new row cannot appear mid-edit.
            boolean wasChecked = editBtn.isChecked();
            editableList.setEditing(wasChecked);
            createObservationBtn.setEnabled(!wasChecked);
        } else if (v == filterSearchBtn) {
        } else if (v == filterCancelBtn) {
            // Clearing the text fires afterTextChanged, which schedules a reload with an empty
            // filter, so the full list returns.
            filterTF.setText("");
            filterTF.clearFocus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No data is loaded here; the first fill happens in onResume once the sort and filter
        // preferences are read.
        mainView = inflater.inflate(R.layout.observations_list, container, false);

        installCustomTitle("");

        editableList = mainView.findViewById(R.id.observations_editableList);
        editableList.canReorder = false;
        mainList = mainView.findViewById(R.id.editableList_mainList);
        editableList.setEditableListListener(this);

        swipeLayout = (SwipeRefreshLayout) editableList.findViewById(R.id.swipeRefresh);
        // A pull-to-refresh passes false so the callback stops the swipe indicator instead of the
        // activity spinner.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });

        editBtn.setVisibility(View.VISIBLE);
        editBtn.setOnClickListener(this);

        filterSearchBtn = mainView.findViewById(R.id.observations_filterTextBtn);
        filterSearchBtn.setOnClickListener(this);

        filterCancelBtn = mainView.findViewById(R.id.observations_filterCancelBtn);
        filterCancelBtn.setOnClickListener(this);

        filterTF = (EditText) mainView.findViewById(R.id.observations_filterTF);
        filterTF.addTextChangedListener(this);

        mainList.setOnItemClickListener(this);

        listAdapter = new ListAdapter();
        mainList.setAdapter(listAdapter);

        Utility.removeOverscroll(mainList);

        createObservationBtn = mainView.findViewById(R.id.observations_createBtn);
        createObservationBtn.setOnClickListener(this);

        return mainView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into observations, which matches the adapter because both use
        // the same list. A row whose object is not valid shows an alert naming the app instead of
        // opening the detail screen.
        SkyObjectObservation observation = observations.get(position);
        if (observation.getSkyObjectIsValid()) {
            ObservationFragment paf = new ObservationFragment();
            paf.currentObservation = observation;
            CommonFragment.addFragment(paf, containerResourceID);
        } else {
            String msg = String.format(getString(R.string.generic_invalidObject), SkySafariApp.appName());
            Utility.showAlert(getActivity(), msg, null);
        }
    }

    /**
     * Compares names with substitution on, so a stored custom name sorts ahead of the catalog
     * name, case-insensitively.
     */
    private class SortByName implements java.util.Comparator<SkyObjectObservation> {
        public int compare(SkyObjectObservation sso1, SkyObjectObservation sso2) {
            String name1 = getTargetName(sso1, true);
            String name2 = getTargetName(sso2, true);
            return name1.compareToIgnoreCase(name2);
        }
    }

    /**
     * Sorts newest first. For begin JDs of 2460001.5 and 2460000.5, the first gets -1 and comes
     * before the second; equal dates return 0 and keep their order, since Collections.sort is
     * stable.
     */
    private class SortByStartJD implements java.util.Comparator<SkyObjectObservation> {
        public int compare(SkyObjectObservation sso1, SkyObjectObservation sso2) {
            int compareResult = 0;
            double jd1 = sso1.getBeginJD();
            double jd2 = sso2.getBeginJD();
            if (jd1 > jd2) {
                compareResult = -1;
            } else if (jd1 < jd2) {
                compareResult = 1;
            }
            return compareResult;
        }
    }

    /**
     * Same newest-first rule as SortByStartJD, applied to end Julian dates.
     */
    private class SortByEndJD implements java.util.Comparator<SkyObjectObservation> {
        public int compare(SkyObjectObservation sso1, SkyObjectObservation sso2) {
            int compareResult = 0;
            double jd1 = sso1.getEndJD();
            double jd2 = sso2.getEndJD();
            if (jd1 > jd2) {
                compareResult = -1;
            } else if (jd1 < jd2) {
                compareResult = 1;
            }
            return compareResult;
        }
    }


    /**
     * Preferences are re-read here, so choices made in the filter screen take effect on return.
     * The data listener is added after the reload and removed again in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (showAll) {
            filterBtn.setVisibility(View.VISIBLE);
            filterBtn.setOnClickListener(this);
        }
        observationsSortType = ObservationsFiltersFragment.sortTypeForCurrentPref();
        observationsFilters = ObservationsFiltersFragment.filtersForCurrentPref();
        reloadObservations();
        UserData.currentUserData().addFetchedDataListenerForKey(this, SkyObjectObservation.getDataUpdateKey());
    }

    @Override
    public void onPause() {
        super.onPause();
        UserData.currentUserData().removeFetchedDataListenerForKey(this, SkyObjectObservation.getDataUpdateKey());
    }

    /**
     * Serves rows straight from the fragment's observations list, so notifyDataSetChanged after
     * each reload is what makes changes show.
     */
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list (before the first reload) counts as zero rows.
            int ret = 0;
            if (observations != null) ret = observations.size();
            return ret;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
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
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is not reused. Rows have
            // three states: loaded and valid (name, date, icon and any highlight), loaded but
            // invalid (placeholder name in the invalid colour, blank subtitle) and not yet loaded
            // (blank name, "fetching" subtitle).
            View ret = null;
            if (position < observations.size()) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                SkyObjectObservation observation = observations.get(position);
                ret = inflater.inflate(R.layout.observation_list_row, null, true);
                if (SkySafariActivity.isNightVision() && SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {
                    ret.setBackgroundResource(R.drawable.selected_bkg_night);
                }
                TextView tv = ret.findViewById(R.id.observationListRow_mainText);
                TextView subText = ret.findViewById(R.id.observationListRow_subText);
                if (observation != null && observation.isDataAvailable()) {
                    SkyObjectHashMap objectHashMap = observation.getSkyObjectHashMap();
                    if (observation.getSkyObjectIsValid()) {
                        String target = getTargetName(observation, false);
                        String date = getDateString(observation);
                        tv.setText(target);
                        subText.setText(date);
                        // filteringText is already lower case, so it is matched against the
                        // lower-cased label and the span is placed at the same indices in the
                        // original text. For the target "M31 Andromeda" and the filter "and",
                        // startPos is 4 and endPos is 7, so "And" is bold italic.
                        if (filteringText != null && filteringText.length() > 0) {
                            int startPos = target.toLowerCase().indexOf(filteringText);
                            if (startPos >= 0) {
                                int endPos = startPos + filteringText.length();
                                SpannableStringBuilder sb = new SpannableStringBuilder(target);
                                sb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv.setText(sb);
                            } else {
                                tv.setText(target);
                            }

                            // The date line gets its own independent match, so either line, both
                            // or neither can be highlighted.
                            startPos = date.toLowerCase().indexOf(filteringText);
                            if (startPos >= 0) {
                                int endPos = startPos + filteringText.length();
                                SpannableStringBuilder sb = new SpannableStringBuilder(date);
                                sb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                subText.setText(sb);
                            } else {
                                subText.setText(date);
                            }

                        }

                        ImageView icon = ret.findViewById(R.id.observationListRow_icon);
                        Bitmap bitmap = Utility.findIconFor(observation.getSkyObjectHashMap().getSkyObjectID());
                        icon.setImageBitmap(bitmap);
                    } else {
                        tv.setText(observation.getSkyObjectHashMap().getNameForInvalidObject());
                        tv.setTextColor(Utility.colorFromAttr(R.attr.colorCustomInvalidSkyObject));
                        subText.setText("");
                    }
                } else {
                    tv.setText("");
                    subText.setText(getString(R.string.generic_app_fetching));
                }
            }
            return ret;
        }

    }

    /**
     * Source precedence is a preset list, then a single object, then a matching session, then
     * showAll. Otherwise only observations with no session are kept. The session check compares
     * references, not contents. The method ends by sorting, updating the title count and enabling
     * fast scroll once there are more than 100 rows.
     */
    private void getObservations() {
        if (presetObservations != null) {
            observations = new ArrayList<SkyObjectObservation>(presetObservations);
        } else {
            observations = new ArrayList<SkyObjectObservation>();
            Collection<SkyObjectObservation> rawObservations = UserData.currentUserData().getSkyObjectObservations();
            for (SkyObjectObservation observation: rawObservations) {
                // When listing observations of a specific object, match on its SkyObjectHashMap.
                if (skyObjectHashMap != null) {
                    SkyObjectHashMap shoh = observation.getSkyObjectHashMap();
                    SkyObjectID soid1 = skyObjectHashMap.getSkyObjectID();
                    SkyObjectID soid2 = shoh.getSkyObjectID();
                    if (soid1.getCatnum() == 4395513236314004298L || soid1.getCatnum() == 5620492334958379010L) {
                        soid2.getCatnum();
                    }
                    // Matching is delegated to isEqualToSkyObject on the stored hash maps rather
                    // than to the IDs read above.
                    if (skyObjectHashMap.isEqualToSkyObject(shoh)){
                        observations.add(observation);
                    }
                } else if ((observingSession != null) && (observation.getSession() == observingSession)) {
                    observations.add(observation);
                } else if (showAll) {
                    observations.add(observation);
                } else if (skyObjectHashMap == null && observingSession == null) {
                    if (observation.getSession() == null) {
                        observations.add(observation);
                    }
                }
            }
        }
        sortObservations();
        refreshTitle();
        if (observations.size() > 100) {
            mainList.setFastScrollEnabled(true);
        }
    }

    /**
     * getObservations already sorts, and sorting again after filtering keeps the final order set
     * by the current sort type. The elapsed time in milliseconds is logged at debug level.
     */
    public void reloadObservations() {
        Date start = new Date();
        getObservations();
        filterObservations();
        sortObservations();
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
        Date done = new Date();
        Log.d("ObservationsFragment", "reloadObservations Elapsed Time = " + (done.getTime() - start.getTime()));
    }

    /**
     * A row survives the text filter if either its target name (custom name preferred) or its
     * formatted date contains the filter. For example, "m31" keeps rows named "M31" and drops the
     * others.
     */
    private void filterObservations() {
        if (filteringText != null && filteringText.length() > 0) {
            String filter = filteringText.toLowerCase();
            observations.removeIf(observation -> {
                String targetName = getTargetName(observation, true);
                String dateStr = getDateString(observation);
                boolean targetNameContains = targetName.toLowerCase().contains(filter);
                boolean observationDateContains = dateStr.toLowerCase().contains(filter);
                return !(targetNameContains || observationDateContains);
            });
        }
        // With the session bit set, only observations that belong to a session remain.
        if ((observationsFilters & ObservationsFiltersFragment.kOnlyShowObservationsWithSessions) > 0) {
            observations.removeIf(observation ->
                !(observation.getSession() != null)
            );
        }
    }

    private void sortObservations() {
        if (observationsSortType == ObservationsFiltersFragment.ObservationsSortType.kObservationSortType_StartDate) {
            Collections.sort(observations, new SortByStartJD());
        } else if (observationsSortType == ObservationsFiltersFragment.ObservationsSortType.kObservationSortType_EndDate) {
            Collections.sort(observations, new SortByEndJD());
        } else if (observationsSortType == ObservationsFiltersFragment.ObservationsSortType.kObservationSortType_Name) {
            Collections.sort(observations, new SortByName());
        }
    }

    /**
     * Debounces typing. The first keystroke posts a reload 400 ms later, and later keystrokes in
     * that window only update filteringText, which the task reads when it runs. Typing "m", "3",
     * "1" at 0, 100 and 200 ms gives a single reload at 400 ms filtered by "m31".
     */
    @Override
    public void afterTextChanged(Editable editable) {
        filteringText = String.valueOf(filterTF.getText()).toLowerCase();
        if (filterTimer == null) filterTimer = new Handler();
        if (filterTimerTask == null) {
            filterTimerTask = new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before the reload, so a keystroke during the reload can
                    // schedule the next one.
                    filterTimerTaskIsRunning = false;
                    SkySafariActivity.currentInstance.showActivity(true);
                    reloadObservations();
                    SkySafariActivity.currentInstance.showActivity(false);
                }
            };
        }
        if (!filterTimerTaskIsRunning) {
            filterTimerTaskIsRunning = true;
            filterTimer.postDelayed(filterTimerTask, 400L);
        }
    }

    /**
     * Reloads the current user's data with fastRefresh false. The callback only stops the matching
     * progress indicator and does not rebuild the list itself.
     */
    public void refresh(boolean useActivitySpinner) {
        if (useActivitySpinner) SkySafariActivity.currentInstance.showActivity(true);
        boolean fastRefresh = false;
        UserData.loadCurrentUserData(fastRefresh, new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                if (useActivitySpinner) SkySafariActivity.currentInstance.showActivity(false);
                else swipeLayout.setRefreshing(false);
            }
        });
    }

    private void refreshTitle() {
        // Counts the list as it stands. From getObservations this runs before the text and session
        // filters, so the title shows the pre-filter total.
        String str = String.format(getString(R.string.allobsfrag_title), observations.size());
        this.setTitle(str);
    }

    /**
     * The do/while(false) lets break skip the fallback. With substitution on, a non-empty stored
     * name wins. Otherwise a valid object gets its catalog-then-common name. An unavailable or
     * invalid object yields "".
     */
    private String getTargetName(SkyObjectObservation obs, boolean substituteIfNoName) {
        String target = "";
        if (obs != null && obs.isDataAvailable()) {
            SkyObjectHashMap hashMap = obs.getSkyObjectHashMap();
            do {
                if (substituteIfNoName) {
                    String name = hashMap.getName();
                    if (name != null && !name.contentEquals("")) {
                        target = name;
                        break;
                    }
                }
                if (obs.getSkyObjectIsValid()) {
                    SkyObjectID sid = obs.getSkyObjectHashMap().getSkyObjectID();
                    target = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), sid, SkyObject.kObjectNameStyleCatalogThenCommon);
                }
            } while (false);
        }
        return target;
    }

    private String getDateString(SkyObjectObservation obs) {
        String date = "";
        // Observations without a positive begin JD get an empty date. The session's site, when
        // there is one, is passed to the formatter for local time; without a session, null is
        // passed.
        if (obs.getBeginJD() > 0.0) {
            ObservingSession session = obs.getSession();
            ObservingSite siteInfo = (session != null) ? session.getSite() : null;
            date = Utility.formatLocalDateTime(obs.getBeginJD(), siteInfo);
        }
        return date;
    }
}
