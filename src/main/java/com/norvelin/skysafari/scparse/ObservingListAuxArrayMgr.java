/*
 * Manages loaded ObservingListAux objects. When refreshed, it walks the same user's observing
 * lists. It rebuilds each list flagged for rebuilding and persists any list flagged for
 * redistribution. It notifies the list manager's listeners once, only if at least one list was
 * rebuilt.
 */
package com.norvelin.skysafari.scparse;

import java.util.ArrayList;

public class ObservingListAuxArrayMgr extends SCParseObjectArrayMgr<ObservingListAux> {

	public static ObservingListAuxArrayMgr getArrayMgrForUser(SCParseUser user) {
		ObservingListAuxArrayMgr olistAuxMgr = (ObservingListAuxArrayMgr)SCParseObjectArrayMgr.getArrayMgrForUserForClass(user, ObservingListAux.class);
		return olistAuxMgr;
	}
	
	public static ObservingListAuxArrayMgr getArrayMgrForCurrentUser() {
		return getArrayMgrForUser(null);
	}
	
	@Override
	public Class<? extends SCParseObject> getSCParseObjectClass() {
		return ObservingListAux.class;
	}

	@Override
	public ArrayList<ObservingListAux> getReferencingObjectsInLoadedObjects(SCParseObject obj) {
		return super.getReferencingObjectsInLoadedObjects(obj);
	}

	@Override
	public void refreshLoadedObjects() {
		ObservingListArrayMgr olistMgr = ObservingListArrayMgr.getArrayMgrForUser(getUser());
		ArrayList<ObservingList> lists = olistMgr.getLoadedObjects();
		boolean doCallListeners = false;
		for (ObservingList olist : lists) {
			if (olist.shouldRebuildSkyObjectsFromAux()) {
				olist.buildSkyObjectListFromHashMaps();
				doCallListeners = true;
			}
			if (olist.shouldRedistributeSkyObjectsToAux()) {
				// This runs after any rebuild in the same pass, so the chunks are redistributed
				// from the freshly rebuilt list.
				olist.persistForUserData(null);
			}
		}
		if (doCallListeners)
			olistMgr.callDataListenersWithCompleteKey();
	}
}
