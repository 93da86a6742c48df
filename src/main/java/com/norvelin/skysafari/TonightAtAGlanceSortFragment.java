/*
 * Lets the user reorder the Tonight at a Glance sections by long-press drag and switch each one on
 * or off, with both choices kept in private SharedPreferences. onCreate loads two maps keyed by
 * display position, one to the section title and one to its enabled flag, falling back to five
 * defaults when nothing is stored. The inner adapter reads and edits those same maps in place, and
 * the ItemTouchHelper callback turns drags into swaps through the adapter. onPause writes both
 * maps back as Gson JSON, so edits persist only when the fragment pauses.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;

public class TonightAtAGlanceSortFragment extends CustomTitleFragment {
    private SharedPreferences sharedPreferences;
    /**
     * Preference file name, then the keys inside it that hold the JSON for the order map and the
     * enable map.
     */
    static final String TONIGHT_SORT_PREF = "tonightSortPref";
    static final String TONIGHT_ELEMENTS_SORT_ORDER = "tonightSortElementsOrder";
    static final String TONIGHT_ELEMENTS_SORT_ENABLE = "tonightSortElementsEnable";
    private RecyclerView mainList;
    private SSTextView headerTitle;
    Gson gson;

    public static final String SUN_MOON = "Sun & Moon";
    /**
     * These titles are resolved once, when the class is first initialised, so
     * SkySafariActivity.currentInstance must already be set by then; SUN_MOON is a fixed literal
     * instead.
     */
    public static final String EVENTS = SkySafariActivity.currentInstance.getString(R.string.titleEvents);
    public static final String CALENDAR = SkySafariActivity.currentInstance.getString(R.string.titleCalendar);
    public static final String SOLAR_SYSTEM = SkySafariActivity.currentInstance.getString(R.string.settings_opt_solarsystem);
    public static final String DEEP_SKY = SkySafariActivity.currentInstance.getString(R.string.settings_opt_deepsky);

    /**
     * Position-keyed state shared by the fragment and the adapter: key 0 is the top row. Both maps
     * are expected to hold the same keys 0 to n-1, because the adapter counts rows from the order
     * map and reads flags from the enable map at the same key.
     */
    private HashMap<Integer, String> elementsOrderMap;
    private HashMap<Integer, Boolean> elementsEnableMap;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = SkySafariActivity.currentInstance.getSharedPreferences(TONIGHT_SORT_PREF, Context.MODE_PRIVATE);
        gson = new Gson();
        // Gson must be created before these loads, since both parse stored JSON with it.
        elementsOrderMap = getElementsOrderMap();
        elementsEnableMap = getElementsEnableMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helpFilename = "Tonight at a Glance.html";
        mainView = inflater.inflate(R.layout.tonight_sort, container, false);
        String date = SkyChart.formatLocalDateTime(SkyChart.getJulianDate());
        // Keeps the first 16 characters of the formatted date; the formatted string must be at
        // least that long or substring throws.
        date = date.substring(0, 16);
        String title = getString(R.string.tonight_title) + " " + date;
        // On SKY_BOX builds the title omits the date.
        installCustomTitle(SkySafariApp.SKY_BOX ? getString(R.string.tonight_title) : title);

        headerTitle = mainView.findViewById(R.id.doneTitleBar_title);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerTitle.getLayoutParams();
        // Changes the margin on the title's existing layout params object without calling
        // setLayoutParams again.
        params.rightMargin = 30;
        
        mainList = mainView.findViewById(R.id.tonightSort_mainList);
        mainList.setLayoutManager(new LinearLayoutManager(SkySafariActivity.currentInstance, RecyclerView.VERTICAL, false));
        mainList.addItemDecoration(new DividerItemDecoration(SkySafariActivity.currentInstance, ((LinearLayoutManager)mainList.getLayoutManager()).getOrientation()));

        //adapter
        TonightAtAGlanceSortAdapter adapter = new TonightAtAGlanceSortAdapter();
        //drag-to-reorder helper
        ItemTouchHelper.Callback callback = new TonightAtAGlanceSortItemMove(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        // Attaching the helper enables long-press drag on the list; the callback routes each move
        // to the adapter.
        itemTouchHelper.attachToRecyclerView(mainList);
        mainList.setAdapter(adapter);

        return mainView;
    }

    @Override
    public void onPause() {
        // Saves the maps as they stand after any drags and switch toggles in this session.
        saveElementsEnableMap(elementsEnableMap);
        saveElementsOrderMap(elementsOrderMap);
        super.onPause();
    }

    /**
     * Returns the stored order or, if the key is absent, a fresh default map. Gson writes integer
     * map keys as JSON strings, for example {"0":"Sun & Moon"}, and the TypeToken lets it turn
     * them back into Integer keys.
     */
    private HashMap<Integer, String> getElementsOrderMap() {
        String json = sharedPreferences.getString(TONIGHT_ELEMENTS_SORT_ORDER, null);
        HashMap<Integer, String> orderMap = null;

        if(json != null) {
            Type type = new TypeToken<HashMap<Integer, String>>(){}.getType();
            orderMap = gson.fromJson(json, type);
        } else orderMap = getDefaultElementsOrder();
        return orderMap;
    }

    /**
     * Same pattern as the order map, for the enabled flags.
     */
    private HashMap<Integer, Boolean> getElementsEnableMap() {
        String json = sharedPreferences.getString(TONIGHT_ELEMENTS_SORT_ENABLE, null);
        HashMap<Integer, Boolean> enableMap = null;

        if(json != null) {
            Type type = new TypeToken<HashMap<Integer, Boolean>>(){}.getType();
            enableMap = gson.fromJson(json, type);
        } else enableMap = getDefaultElementsEnable();
        return enableMap;
    }

    private void saveElementsOrderMap(HashMap<Integer, String> map) {
        String json = gson.toJson(map);
        // apply() commits to memory immediately and writes to disk in the background.
        sharedPreferences.edit().putString(TONIGHT_ELEMENTS_SORT_ORDER, json).apply();
    }

    private void saveElementsEnableMap(HashMap<Integer, Boolean> map) {
        String json = gson.toJson(map);
        sharedPreferences.edit().putString(TONIGHT_ELEMENTS_SORT_ENABLE, json).apply();
    }

    /**
     * Default layout: five sections at positions 0 to 4 in this order.
     */
    static HashMap<Integer, String> getDefaultElementsOrder() {
        HashMap<Integer, String> map = new HashMap<>();
        map.put(0, SUN_MOON);
        map.put(1, EVENTS);
        map.put(2, CALENDAR);
        map.put(3, SOLAR_SYSTEM);
        map.put(4, DEEP_SKY);
        return map;
    }

    /**
     * Every section starts enabled, with the same keys 0 to 4 as the default order.
     */
    static HashMap<Integer, Boolean> getDefaultElementsEnable() {
        HashMap<Integer, Boolean> map = new HashMap<>();
        map.put(0, true);
        map.put(1, true);
        map.put(2, true);
        map.put(3, true);
        map.put(4, true);
        return map;
    }

    /**
     * Draws one row per map entry and applies drag swaps and highlight changes directly to the
     * fragment's maps.
     */
    private class TonightAtAGlanceSortAdapter extends RecyclerView.Adapter<TonightAtAGlanceSortAdapter.ViewHolder> implements TonightAtAGlanceSortItemMove.ItemTouchHelperContract {

        /**
         * Swaps the two positions in both maps so each title keeps its own flag. For example,
         * dragging row 1 over row 2 leaves 1 holding CALENDAR and 2 holding EVENTS, and their
         * flags trade places with them. A longer drag arrives as one such swap per onMove call.
         */
        @Override
        public void onRowMoved(int fromPosition, int toPosition) {
            //swap order
            String value  = elementsOrderMap.get(fromPosition);
            elementsOrderMap.put(fromPosition, elementsOrderMap.get(toPosition));
            elementsOrderMap.put(toPosition, value);
            //swap enable
            Boolean enable = elementsEnableMap.get(fromPosition);
            elementsEnableMap.put(fromPosition, elementsEnableMap.get(toPosition));
            elementsEnableMap.put(toPosition, enable);

            // Tells RecyclerView to animate the move instead of rebinding every row.
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onRowSelected(ViewHolder viewHolder) {
            // Highlights the row while it is being dragged; onRowClear restores the black
            // background afterwards.
            viewHolder.rowView.setBackgroundColor(Utility.colorFromAttr(R.attr.colorPrimary));
        }

        @Override
        public void onRowClear(ViewHolder viewHolder) {
            viewHolder.rowView.setBackgroundColor(SkySafariActivity.currentActivity.getColor(R.color.black));
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tonight_sort_list_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            // Reads by the holder's absolute position rather than the position argument.
            viewHolder.sectionTitle.setText(elementsOrderMap.get(viewHolder.getAbsoluteAdapterPosition()));
            viewHolder.sectionIsEnable.setChecked(elementsEnableMap.get(viewHolder.getAbsoluteAdapterPosition()));
            viewHolder.sectionIsEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the position when the switch changes, not when the row was bound, so a
                    // row that has been dragged since binding writes its flag to its current slot.
                    elementsEnableMap.put(viewHolder.getAbsoluteAdapterPosition(), isChecked);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count comes from the order map alone.
            return elementsOrderMap.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            public View rowView;
            public SSTextView sectionTitle;
            public SwitchCompat sectionIsEnable;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                this.rowView = itemView;
                sectionTitle = itemView.findViewById(R.id.tonightSortListRow_sectionTitle);
                sectionIsEnable = itemView.findViewById(R.id.tonightSortList_sectionIsEnable);
            }
        }
    }

    /**
     * Lets rows be dragged up and down with a long press and turns off swiping. Each hover over
     * another row becomes a swap in the adapter, and the row is highlighted while selected.
     */
    private static class TonightAtAGlanceSortItemMove extends ItemTouchHelper.Callback {
        private final TonightAtAGlanceSortAdapter adapter;

        private TonightAtAGlanceSortItemMove(TonightAtAGlanceSortAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            // Vertical drag only; a swipe flag of 0 means no swipe direction is accepted.
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            // Returning true tells the helper the move was applied, so it keeps tracking the drag
            // from the new position.
            adapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            // Any non-idle state, such as drag, means a row has just been picked up; the idle call
            // after a drop passes a null holder and is handled by clearView.
            if(actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if(viewHolder instanceof TonightAtAGlanceSortAdapter.ViewHolder) {
                    TonightAtAGlanceSortAdapter.ViewHolder myViewHolder = (TonightAtAGlanceSortAdapter.ViewHolder) viewHolder;
                    adapter.onRowSelected(myViewHolder);
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // super runs first so the helper resets the row's drag translation and elevation
            // before the colour is restored.
            super.clearView(recyclerView, viewHolder);
            if(viewHolder instanceof TonightAtAGlanceSortAdapter.ViewHolder) {
                TonightAtAGlanceSortAdapter.ViewHolder myViewHolder = (TonightAtAGlanceSortAdapter.ViewHolder) viewHolder;
                adapter.onRowClear(myViewHolder);
            }
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {}

        /**
         * Methods the callback needs from the adapter to apply a move and to set or clear the drag
         * highlight.
         */
        public interface ItemTouchHelperContract {
            void onRowMoved(int fromPosition, int toPosition);
            void onRowSelected(TonightAtAGlanceSortAdapter.ViewHolder viewHolder);
            void onRowClear(TonightAtAGlanceSortAdapter.ViewHolder viewHolder);
        }
    }
}
