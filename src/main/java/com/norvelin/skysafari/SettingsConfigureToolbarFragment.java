/*
 * Lets the user reorder the toolbar buttons and switch each one on or off, kept in preferences
 * under "ToolbarCustomization" as ';'-separated entries. readConfiguration loads the entries into
 * configStrs, which the adapter shows as rows with switches. Switch clicks and long-press drags
 * edit that list and set changed. onPause writes the list back only when changed is set, then asks
 * the activity to rebuild its toolbar. Reset removes the key so the activity's default order comes
 * back.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SettingsConfigureToolbarFragment extends CustomTitleFragment implements View.OnClickListener, Constants {

    private RecyclerView mainRecycler;
    /**
     * The one in-memory list shared by the adapter, the click handler and onPause; an entry's
     * index is its row position.
     */
    private ArrayList<String> configStrs;
    /**
     * Set by a switch toggle or a drag and cleared by reset; onPause saves only while it is true.
     */
    private boolean changed;
    private Adapter adapter;

    @Override
    public void onClick(View view) {
        // Row switches are recognised by type, and this check comes before the reset-button
        // comparison.
        if (view instanceof CompoundButton) {
            CompoundButton cb = (CompoundButton)view;
            // The position comes from the row's view holder, so it follows rows moved by a drag.
            int pos = mainRecycler.findContainingViewHolder(view).getAdapterPosition();
            String str = configStrs.get(pos);
            // First character is the enabled flag, the rest is the button tag
            String newStr  =(cb.isChecked() ? "1" : "0") + str.substring(1);
            // Removing and re-adding at the same index replaces the entry in place, so the order
            // is kept.
            configStrs.remove(pos);
            configStrs.add(pos, newStr);
            changed = true;
        } else if (view == resetBtn) {
            // With the key gone, readConfiguration falls back to the activity's default order, and
            // the rows are rebound from the rebuilt list.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("ToolbarCustomization");
            editor.apply();
            readConfiguration();
            adapter.notifyDataSetChanged();
            mainRecycler.requestLayout();
            // The toolbar is rebuilt here because changed is cleared below, so onPause will not do
            // it.
            SkySafariActivity.currentInstance.configureToolbar();
            SkySafariActivity.currentInstance.mainToolbar.invalidate();
            SkySafariActivity.currentInstance.mainToolbar.requestLayout();
            // Cleared so that onPause does not store the default list back as a customisation.
            changed = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the adapter is created so configStrs exists when the first item count is
        // asked for.
        readConfiguration();
        mainView = inflater.inflate(R.layout.configure_toolbar, container, false);
        installCustomTitle(getString(R.string.configureToolbar_title));

        // The inherited reset button is made visible and sent to this fragment's onClick.
        resetBtn.setVisibility(View.VISIBLE);
        resetBtn.setOnClickListener(this);

        mainRecycler = (RecyclerView)mainView.findViewById(R.id.configuretoolbar_mainRecycler);
        adapter = new Adapter();
        mainRecycler.setAdapter(adapter);
        // The callback turns long-press vertical drags into adapter.onItemMove calls.
        ItemTouchHelper.Callback callback = new ItemMoveCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mainRecycler);
        mainRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mainRecycler.requestLayout();
        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (changed) {
            // Every entry is followed by ';', so ["1A","0B"] is saved as "1A;0B;"; split drops the
            // trailing empty piece, and reading it back gives the same two entries.
            StringBuffer buffer = new StringBuffer();
            for (String str: configStrs) {
                buffer.append(str);
                buffer.append(";");
            }
            String configStr = buffer.toString();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ToolbarCustomization", configStr);
            editor.apply();

            SkySafariActivity.currentInstance.configureToolbar();
            SkySafariActivity.currentInstance.mainToolbar.invalidate();
            SkySafariActivity.currentInstance.mainToolbar.requestLayout();
        }
    }

    private void readConfiguration() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The activity's default order is used only when the key is absent.
        String strings = preferences.getString("ToolbarCustomization", SkySafariActivity.currentInstance.getDefaultToolbarBtnOrder());
        String[] strs = strings.split(";");
        configStrs = new ArrayList<>(strs.length);
        for (int ii = 0; ii < strs.length; ii++) {
            configStrs.add(strs[ii]);
        }
    }

    public boolean deleteItem(int pos) {
        return false;
    }

    /**
     * Binds each entry to a row, taking the icon and label from the toolbar button the activity
     * returns for its tag, and the switch state from the flag character.
     */
    private class Adapter extends RecyclerView.Adapter<SSViewHolder> implements ItemTouchHelperAdapter {

        @Override
        public int getItemCount() {
            return configStrs.size();
        }

        @Override
        public SSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SSViewHolder vh = SSViewHolder.create(parent, R.layout.configure_toolbar_row);
            return vh;
        }

        @Override
        public void onBindViewHolder(SSViewHolder holder, int position) {
            String str = configStrs.get(position);
            String tag = str.substring(1);
            SSButton button = SkySafariActivity.currentInstance.toolbarButtonWithTag(tag);
            holder.icon.setImageDrawable(button.getIcon());
            holder.text.setText(button.getText());
            // Only a leading '1' shows the switch on; any other first character shows it off.
            holder.switchView.setChecked(str.startsWith("1"));
            holder.switchView.setTag(position);
            // Switch clicks go to the fragment's onClick, which finds the row position through the
            // holder.
            holder.switchView.setOnClickListener(SettingsConfigureToolbarFragment.this);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Removing and then inserting at toPosition moves a single entry: moving 0 to 2 in
            // [A,B,C] gives [B,C,A]. notifyItemMoved lets the list animate the move without
            // rebinding.
            if (fromPosition < toPosition) {
                String pos0 = configStrs.remove(fromPosition);
                configStrs.add(toPosition, pos0);
                changed = true;
            } else {
                String pos0 = configStrs.remove(fromPosition);
                configStrs.add(toPosition, pos0);
                changed = true;
            }
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onItemDismiss(int position) {

        }
    }

    /**
     * Lets the drag callback drive list changes without depending on the concrete adapter class.
     */
    private interface ItemTouchHelperAdapter {

        void onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }

    /**
     * Allows only vertical drags started by a long press; swiping is turned off.
     */
    private class ItemMoveCallback extends ItemTouchHelper.Callback {

        private ItemTouchHelperAdapter helperAdapter;

        ItemMoveCallback(ItemTouchHelperAdapter adapter) {
            helperAdapter = adapter;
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
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
             return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Called for each neighbour the dragged row passes, so the list stays in step with the
            // screen throughout a drag.
            helperAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped( RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // The row is highlighted whenever it is picked up, and clearView undoes this.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof SSViewHolder) {
                    viewHolder.itemView.setBackgroundColor(Utility.colorFromAttr(R.attr.colorPrimary));
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof SSViewHolder) {
                // After a drop or cancel, the row background goes back to the transparent key
                // colour from the activity's theme.
                viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.key_background_transparent, getActivity().getTheme()));
            }
        }


    }

}
