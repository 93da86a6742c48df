/*
 * Callback for receiving the ObservingList a user picked.
 */
package com.norvelin.skysafari;

import com.norvelin.skysafari.scparse.ObservingList;

public interface ObservingListPickedListener {
    void observingListPicked(ObservingList observingList);
}
