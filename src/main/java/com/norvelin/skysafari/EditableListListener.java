/*
 * Owner callbacks EditableListView uses for its adapter and for moving or deleting rows; the
 * boolean results report whether anything changed.
 */
package com.norvelin.skysafari;

import android.widget.BaseAdapter;

public interface EditableListListener {
    BaseAdapter getListAdapter();
    boolean listItemMoveUp(int row);
    boolean listItemMoveDown(int row);
    boolean deleteItem(int pos);
}
