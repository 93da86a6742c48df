/*
 * Holds one chunk of an observing list's sky objects beyond the first 400, keyed by row number as
 * a string, with a pointer to its parent list. It tells the parent to rebuild when loaded and
 * drops the pointer before deletion.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@ParseClassName("ObservingListAux")
public class ObservingListAux extends SCParseObject {
	static final String KEY_SKYOBJECTS = "skyObjects";
	static final String KEY_OBSERVINGLIST = "observingList";
	
	private Date lastValidated = null;
	
	public ObservingListAux() {
		super();
	}

	public static ObservingListAux create() {
		ObservingListAux olistAux = new ObservingListAux();
		olistAux.initialize();
		return olistAux;
	}

	public static String getDataUpdateKey() {
		return UserData.getDataUpdateKeyForClass(ObservingListAux.class);
	}

	public HashMap<Object, Map> getSkyObjects() {
		return (HashMap<Object, Map>) get(KEY_SKYOBJECTS);
	}
	
	public void setSkyObjects(HashMap<Object, Map> skyObjects) {
		put(KEY_SKYOBJECTS, skyObjects);
	}
	
	public ObservingList getObservingList() {
		return (ObservingList)get(KEY_OBSERVINGLIST);
	}
	
	public void setObservingList(ObservingList obsList) {
		put(KEY_OBSERVINGLIST, obsList);
	}

	public void clearSkyObjects() {
		put(KEY_SKYOBJECTS, new HashMap<Object, Map>());
	}
	
	@Override
	protected void finalizeForUserData() {
		super.finalizeForUserData();
		ObservingList obsList = getObservingList();
		if(obsList != null) {
			obsList.setShouldRebuildSkyObjectsFromAux(true);
		}
	}

	@Override
	public void prepareForDeletion() {
		super.prepareForDeletion();
		// With the pointer removed, referencesObj no longer matches the parent list.
		remove(KEY_OBSERVINGLIST);
	}
	
	@Override
	public boolean referencesObj(SCParseObject desiredObj) {
		if (desiredObj == null)
			return false;
		
		return desiredObj.equals(getObservingList());
	}

}
