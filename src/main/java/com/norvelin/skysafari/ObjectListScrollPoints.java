/*
 * Keeps the last scroll position of each object list while the activity lives, so a list reopened
 * under the same row number returns to where it was left. Each position is a first visible item
 * and a pixel top, held in static arrays: 20 rows for built-in lists and 256 for observing lists,
 * chosen by the list-type constant. initializeForActivity must run first; before it and after
 * terminateForActivity, getters return 0 and setters do nothing. Rows at or beyond a type's
 * capacity, and unknown types, read as 0 and are not stored.
 */
package com.norvelin.skysafari;

import android.app.Activity;

class ObjectListScrollPoints implements SkySafariSingletonInterface {
	private static final ObjectListScrollPoints instance = new ObjectListScrollPoints();
	
	/**
	 * Static, so every caller of the single instance shares these arrays.
	 */
	private static int[] subSearchScrollPointsForBuiltInLists;
	private static int[] subSearchTopForBuiltInLists;
	private static final int MAX_BUILT_IN_LIST_POSITIONS = 20;
	private static int[] subSearchScrollPointsForObsLists;
	private static int[] subSearchTopForObsLists;
	private static final int MAX_OBS_LIST_POSITIONS = 256;

	public static final int kListTypeBuiltInList = 0;
	public static final int kListTypeObservingList = 1;
	
	static ObjectListScrollPoints getInstance() {
		return instance;
	}
	
	private ObjectListScrollPoints() {
	}
	
	/**
	 * All four arrays must exist; any one missing makes every get return 0 and every set do
	 * nothing.
	 */
	public boolean isInitialized() {
		return (subSearchTopForBuiltInLists != null) && (subSearchScrollPointsForBuiltInLists != null)
		&&	(subSearchTopForObsLists != null) && (subSearchScrollPointsForObsLists != null);
	}

	public void initializeForActivity(Activity activity) {
		// A repeated call keeps the stored positions instead of zeroing them.
		if (isInitialized())  // keep existing positions if already set up
			return;
		
		subSearchTopForBuiltInLists = new int[MAX_BUILT_IN_LIST_POSITIONS];
		subSearchScrollPointsForBuiltInLists = new int[MAX_BUILT_IN_LIST_POSITIONS];
		subSearchTopForObsLists = new int[MAX_OBS_LIST_POSITIONS];
		subSearchScrollPointsForObsLists = new int[MAX_OBS_LIST_POSITIONS];
	}
	
	/**
	 * Drops all saved positions; the next initializeForActivity starts again from zeros.
	 */
	public void terminateForActivity() {

		subSearchTopForBuiltInLists = null;
		subSearchScrollPointsForBuiltInLists = null;
		subSearchTopForObsLists = null;
		subSearchScrollPointsForObsLists = null;
	}

	public int getLastSubSearchTop(int row, int objectListType) {
		if (!isInitialized())
			return 0;
		if (objectListType == kListTypeBuiltInList) {
			if (row < MAX_BUILT_IN_LIST_POSITIONS)
				return subSearchTopForBuiltInLists[row];
		} else if (objectListType == kListTypeObservingList) {
			if (row < MAX_OBS_LIST_POSITIONS)
				return subSearchTopForObsLists[row];
		}
		return 0;
	}

	public int getLastSubSearchVisiblePos(int row, int objectListType) {
		if (!isInitialized())
			return 0;
		if (objectListType == kListTypeBuiltInList) {
			if (row < MAX_BUILT_IN_LIST_POSITIONS)
				return subSearchScrollPointsForBuiltInLists[row];
		} else if (objectListType == kListTypeObservingList) {
			if (row < MAX_OBS_LIST_POSITIONS)
				return subSearchScrollPointsForObsLists[row];
		}
		return 0;
	}

	public void setLastSubSearchTop(int row, int top, int objectListType) {
		if (!isInitialized())
			return;
		if (objectListType == kListTypeBuiltInList) {
			if (row < MAX_BUILT_IN_LIST_POSITIONS)
				subSearchTopForBuiltInLists[row] = top;
		} else if (objectListType == kListTypeObservingList) {
			if (row < MAX_OBS_LIST_POSITIONS)
				subSearchTopForObsLists[row] = top;
		}
	}

	public void setLastSubSearchVisiblePos(int row, int visiblePos, int objectListType) {
		if (!isInitialized())
			return;
		
		if (objectListType == kListTypeBuiltInList) {
			if (row < MAX_BUILT_IN_LIST_POSITIONS)
				subSearchScrollPointsForBuiltInLists[row] = visiblePos;
		} else if (objectListType == kListTypeObservingList) {
			if (row < MAX_OBS_LIST_POSITIONS)
				subSearchScrollPointsForObsLists[row] = visiblePos;
		}
	}

}
