/*
 * Wraps a ListView with move-up, move-down and delete buttons for reordering and removing rows.
 * onFinishInflate binds the child views by ID and wires the buttons, so the layout must contain
 * them. setEditableListListener must be called before any button click or clearSelection, as both
 * use the listener. setEditing switches the list to single choice and shows the buttons; it swaps
 * in its own item click handler for selection and restores the earlier handler when editing ends.
 * Button clicks act on the checked row through the listener and move the selection only when the
 * listener reports a change.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class EditableListView extends LinearLayout implements View.OnClickListener {

    ListView listView;
    private View topBtns;

    private EditableListListener editableListListener;

    private View topSeparator;
    private View bottomSeparator;

    Button moveUpBtn;
    Button moveDownBtn;
    Button trashBtn;
    Button genericBtn;
    SwipeRefreshLayout swipeLayout;

    private boolean editing;
    /**
     * -1 means no row is selected.
     */
    private int selectedRow = -1;
    /**
     * The item click listener in place before editing began, put back by setEditing(false).
     */
    private AdapterView.OnItemClickListener oldOnItemClickListener;
    private AdapterView.OnItemClickListener editItemClickListener;
    /**
     * When false, setEditing disables the move buttons and hides them while keeping their space.
     */
    public boolean canReorder = true;

    public EditableListView(Context context) {
        super(context);
    }

    public EditableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Unchecks the remembered row, reloads the list from the listener's adapter and disables the
     * buttons.
     */
    public void clearSelection() {
        if (selectedRow != -1)
            listView.setItemChecked(selectedRow, false);
        BaseAdapter listAdapter = editableListListener.getListAdapter();
        Utility.reloadListView(listView, listAdapter);
        selectedRow = -1;
        enableBtns(false);
    }

    /**
     * The position is not used; any deletion just clears the selection and reloads.
     */
    public void deletedItemAt(int pos) {
        clearSelection();
    }

    private void enableBtns(boolean enabled) {
        moveUpBtn.setEnabled(enabled);
        moveDownBtn.setEnabled(enabled);
        trashBtn.setEnabled(enabled);
    }

    public EditableListListener getEditableListListener() {
        return editableListListener;
    }

    public boolean isEditing() {
        return editing;
    }

    @Override
    public void onClick(View v) {
        BaseAdapter listAdapter = editableListListener.getListAdapter();
        // -1 when nothing is checked, and the click is then ignored.
        int row = listView.getCheckedItemPosition();
        if (row == -1)
            return;
        if (v == moveUpBtn) {
            if (editableListListener.listItemMoveUp(row)) {
                // The checked row follows the moved item: moving row 3 up leaves row 2 checked and
                // scrolled into view. A false result leaves everything unchanged.
                listView.setItemChecked(row - 1, true);
                selectedRow = row - 1;
                listAdapter.notifyDataSetChanged();
                listView.invalidateViews();
                listView.smoothScrollToPosition(row - 1);
            }
        } else if (v == moveDownBtn) {
            if (editableListListener.listItemMoveDown(row)) {
                listView.setItemChecked(row + 1, true);
                selectedRow = row + 1;
                Utility.reloadListView(listView, listAdapter);
                listView.smoothScrollToPosition(row + 1);
            }
        } else if (v == trashBtn) {
            if (editableListListener.deleteItem(row))
                deletedItemAt(row);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        listView = (ListView)findViewById(R.id.editableList_mainList);
        topBtns = findViewById(R.id.editableList_bottomBtns);
        moveUpBtn = (Button) findViewById(R.id.editableList_upBtn);
        moveDownBtn = (Button) findViewById(R.id.editableList_downBtn);
        trashBtn = (Button) findViewById(R.id.editableList_trashBtn);
        topSeparator = findViewById(R.id.editableList_topBtnsSeparator);
        bottomSeparator = findViewById(R.id.editableList_bottomBtnsSeparator);
        genericBtn = (Button) findViewById(R.id.editableList_genericBtn);
        swipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefresh);

        moveUpBtn.setOnClickListener(this);
        moveDownBtn.setOnClickListener(this);
        trashBtn.setOnClickListener(this);

        // Tapping the selected row again deselects it; tapping any other row makes it the
        // selection and enables the buttons.
        editItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == selectedRow)
                    clearSelection();
                else {
                    enableBtns(true);
                    selectedRow = position;
                }
            }
        };

    }

    public void setEditableListListener(EditableListListener editableListListener) {
        this.editableListListener = editableListListener;
    }

    public void setEditing(boolean editing) {
        boolean editingChanged = this.editing != editing;
        this.editing = editing;
        listView.setChoiceMode(editing ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
        // The buttons first follow whether a row is checked, but the two move buttons are then set
        // from canReorder. When reordering is allowed they stay enabled with no selection, and
        // only the delete button follows the selection.
        enableBtns(listView.getCheckedItemPosition() != -1);

        topBtns.setVisibility(this.editing ? VISIBLE : GONE);
        topSeparator.setVisibility(this.editing ? VISIBLE : GONE);
        bottomSeparator.setVisibility(this.editing ? VISIBLE : GONE);
        moveUpBtn.setEnabled(canReorder);
        moveDownBtn.setEnabled(canReorder);

        moveUpBtn.setVisibility(canReorder ? VISIBLE : INVISIBLE);
        moveDownBtn.setVisibility(canReorder ? VISIBLE : INVISIBLE);

        // Swapping only on a real change keeps a repeated setEditing(true) from saving the edit
        // handler as the old one.
        if (editingChanged) {
            if (this.editing) {
                oldOnItemClickListener = listView.getOnItemClickListener();
                listView.setOnItemClickListener(editItemClickListener);
            } else {
                // Restores the saved handler only if the edit handler is still installed, so a
                // handler set meanwhile by other code is kept.
                if (listView.getOnItemClickListener() == editItemClickListener)
                    listView.setOnItemClickListener(oldOnItemClickListener);
                oldOnItemClickListener = null;
            }
        }
    }
}
