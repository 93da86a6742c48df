/*
 * Callbacks a list settings screen uses to read its owner's observing list and to report filter,
 * sort and list actions back to it.
 */
package com.norvelin.skysafari;

import com.norvelin.skysafari.scparse.ObservingList;

public interface ListSettingsDelegate 
{
	public ObservingList getObservingList();
	
	public void tonightOnlyCheckboxChanged(boolean tonightOnly);
	
	public void downloadDSSImages();
	
	public void makeIntoObservingList();
	
	public boolean wantsTonightOnlyCheckbox();
	
	public void sortBy(int sortType);
	
	public void highlightList(boolean highlight);
}
