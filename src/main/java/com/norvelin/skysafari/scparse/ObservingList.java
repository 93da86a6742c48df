/*
 * Stores an observing list's sky objects in 400-object chunks. The first 400 go in the list's own
 * map, and the rest go in ObservingListAux objects that point back to the list.
 * prepareAuxToPersistForUserData splits the in-memory list into those chunks, creating, updating
 * or queuing aux objects for removal. persistAuxForUserData then saves the aux objects the manager
 * holds for this list, and deleteAuxFromUserData removes them. Sort type is a synced Parse field,
 * while the filter type is a per-device preference. getSortedAndFilteredObjects sorts through
 * getSortedObjects and then filters against the observations that reference this list.
 */
package com.norvelin.skysafari.scparse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.parse.DeleteCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.SkyChart;
import com.norvelin.skysafari.SkyObjectID;
import com.norvelin.skysafari.SkySafariActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@ParseClassName("ObservingList")
public class ObservingList extends ObservingListBase {
	/**
	 * Appended to the list's unique id to form its preference key, so a list with id "abc" stores
	 * its filter under "abc_FilterKey".
	 */
	static final String FILTER_KEY_SUFFIX = "_FilterKey";
	static final String KEY_SORTTYPE = "sortType";
	public static final int OBSERVING_LIST_FILTER_ALL = 0;
	public static final int OBSERVING_LIST_FILTER_OBSERVED = 1;
	public static final int OBSERVING_LIST_FILTER_UNOBSERVED = 2;
	
	public ObservingList() {
	}

	public static ObservingList create() {
		ObservingList olist = new ObservingList();
		olist.initialize();
		return olist;
	}

	public static String getDataUpdateKey() {
		return UserData.getDataUpdateKeyForClass(ObservingList.class);
	}

	public static String getDataCompleteKey() {
		return UserData.getDataCompleteKeyForClass(ObservingList.class);
	}

	/**
	 * Collects the aux objects for this list that are already loaded in the user's aux manager and
	 * removes them through the user data. With no user data the callback still fires with a null
	 * error, so the caller's chain continues.
	 */
	@Override
	protected void deleteAuxFromUserData(final DeleteCallback callback) {
		ObservingListAuxArrayMgr mgr = ObservingListAuxArrayMgr.getArrayMgrForUser(getUser());
		ArrayList<ObservingListAux> olistAux = mgr.getReferencingObjectsInLoadedObjects(this);
		
		if (getUserData() != null)
			getUserData().removeObjects(olistAux, callback);
		else if (callback != null)
			callback.done(null);
	}

	@Override
	protected void finalizeForUserData() {
		super.finalizeForUserData();
		// Flags the list so ObservingListAuxArrayMgr.refreshLoadedObjects rebuilds its sky objects
		// from the stored maps.
		setShouldRebuildSkyObjectsFromAux(true);
	}

	/**
	 * The filter lives in device preferences keyed by the list's unique id, not on the Parse
	 * object, so it is not shared across devices.
	 */
	public int getFilterType() {
		String objID = getUniqueId();
		// Without a unique id there is no key, so the getter reports ALL and the setter below does
		// nothing.
		if (objID != null) {
			String filterKey = objID + FILTER_KEY_SUFFIX;
			return PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance).getInt(filterKey, OBSERVING_LIST_FILTER_ALL);
		}
		return OBSERVING_LIST_FILTER_ALL;
	}
	
	public void setFilterType(int filterType) {
		String objID = getUniqueId();
		if (objID != null) {
			String filterKey = objID + FILTER_KEY_SUFFIX;
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(filterKey, filterType);
			// commit writes synchronously, so a getFilterType call right after sees the new value.
			editor.commit();
		}
	}
	
	public int getSortType() {
		return getInt(KEY_SORTTYPE);
	}
	
	public void setSortType(int sortType) {
		put(KEY_SORTTYPE, sortType);
	}
	
	public ArrayList<SkyObjectHashMap> getSortedObjects() {
	    ArrayList<SkyObjectHashMap> skyObjectArray = getSkyObjectsList();
	    
	    // Sort type 0 keeps the list's stored order. The clone is shallow, so reordering does not
	    // disturb the list returned by getSkyObjectsList, but the entries are shared.
	    if(this.getSortType() == 0) {
	    	ArrayList<SkyObjectHashMap> sortedSkyObjectArray = (ArrayList<SkyObjectHashMap>)skyObjectArray.clone();
	    	SortedObjectArray.sortArrayToMatchObjectOrder(sortedSkyObjectArray);
	    	return sortedSkyObjectArray;
	    } else {
	        // SkyChart sorts bare IDs, so this table maps each ID back to its entry afterwards. If
	        // an ID appears twice, the later entry wins and both sorted positions get that same
	        // entry.
	        HashMap<SkyObjectID, SkyObjectHashMap> hashMapLookupTable = new HashMap<SkyObjectID, SkyObjectHashMap>();
	        
			int numElements = skyObjectArray.size();
			SkyObjectID[] itemIDs = new SkyObjectID[numElements];
			for (int i = 0; i < numElements; i++) {
				SkyObjectHashMap map = skyObjectArray.get(i);
				SkyObjectID objID = map.getSkyObjectID();
				itemIDs[i] = objID;
				hashMapLookupTable.put(objID, map);
			}
	
			// itemIDs is read back after this call, so the code relies on the call reordering the
			// array in place.
			SkyChart.sortSearchResults(itemIDs, numElements, this.getSortType());
	
	        ArrayList<SkyObjectHashMap> sortedSkyObjects = new ArrayList<SkyObjectHashMap>();
			for (int i = 0; i < numElements; i++) {
	            SkyObjectID caSkyObjectID = itemIDs[i];
	            SkyObjectHashMap obsSkyObject;
	            // Any ID that is not in the table gets a fresh entry built from the ID instead of
	            // being dropped, so the result has exactly numElements items.
	            if (hashMapLookupTable.containsKey(caSkyObjectID) == true)
					obsSkyObject = hashMapLookupTable.get(caSkyObjectID);
	            else
					obsSkyObject = SkyObjectHashMap.createWithSkyObjectID(itemIDs[i]);
	                
	            sortedSkyObjects.add(obsSkyObject);
	        }
	        
	        return sortedSkyObjects;
		}
		
	}

	public ArrayList<SkyObjectHashMap> getSortedAndFilteredObjects() {
	    ArrayList<SkyObjectHashMap> sortedSkyObjects = getSortedObjects();
	    
	    SkyObjectObservationArrayMgr observationMgr = UserData.currentUserData().getSkyObjectObservationArrayMgr();

	    ArrayList<SkyObjectHashMap> returnSkyObjects;
	    
		int filterType = getFilterType();
		// OBSERVED keeps entries that have an observation among those referencing this list, and
		// UNOBSERVED keeps the rest. Any other filter value returns the sorted list unchanged.
		// Both filters keep the sorted order.
		if(filterType == OBSERVING_LIST_FILTER_OBSERVED) {
			ArrayList<SkyObjectObservation> observationsForList = observationMgr.getReferencingObjectsInLoadedObjects(this);
			returnSkyObjects = new ArrayList<SkyObjectHashMap>(128);
			for (SkyObjectHashMap obsSkyObject : sortedSkyObjects) {
				SkyObjectObservation observationForSkyObject = findObservationForSkyObjectInObservations(obsSkyObject, observationsForList);
				if (observationForSkyObject != null)
					returnSkyObjects.add(obsSkyObject);
			}
		} else if(filterType == OBSERVING_LIST_FILTER_UNOBSERVED) {
			ArrayList<SkyObjectObservation> observationsForList = observationMgr.getReferencingObjectsInLoadedObjects(this);
			returnSkyObjects = new ArrayList<SkyObjectHashMap>(128);
			for (SkyObjectHashMap obsSkyObject : sortedSkyObjects) {
				SkyObjectObservation observationForSkyObject = findObservationForSkyObjectInObservations(obsSkyObject, observationsForList);
				if (observationForSkyObject == null)
					returnSkyObjects.add(obsSkyObject);
			}
		} else {
			returnSkyObjects = sortedSkyObjects;
		}
	    
	    return returnSkyObjects;
	}

	public void moveSkyObjectInArray(int moveFrom, int moveTo, ArrayList<SkyObjectHashMap> objectsArray) {
		SortedObjectArray.moveObjectInArray(moveFrom, moveTo, objectsArray);
	}
	
	@Override
	public void persistAuxForUserData(final SaveCallback callback) {
		ObservingListAuxArrayMgr mgr = ObservingListAuxArrayMgr.getArrayMgrForUser(getUser());
		if (getUserData() != null && mgr != null) {
			ArrayList<ObservingListAux> olistAux = mgr.getReferencingObjectsInLoadedObjects(this);
			getUserData().persistObjects(olistAux, callback);
		} else
			callback.done(null);
	}

	@Override
	public void prepareAuxToPersistForUserData(final SaveCallback saveCallback) {
		// The list keeps indices 0 to 399, keyed by their index as a string. For 950 objects this
		// loop stores "0" to "399". Null entries are skipped and leave a gap in the keys. Each
		// stored entry is marked clean.
		shouldRedistributeSkyObjectsToAux = false;	//...avoid recursion.
		HashMap<Object, Map> obsObjectsArray = new HashMap<Object, Map>();
		int i = 0;
		// The list itself holds the first 400 objects; each aux holds up to 400 more.
		int numElements = Math.min(getSkyObjectsList().size(), 400);
		while (i < numElements) {
			Integer indexNum = i;
			SkyObjectHashMap skyObj = getSkyObjectsList().get(i);
			if (skyObj != null) {
				skyObj.prepareToPersist();
				obsObjectsArray.put(indexNum.toString(), skyObj.getParseMap());
				skyObj.isDirty = false;
			}
			
			i++;
		}
		
		setSkyObjects(obsObjectsArray);
		
		final ObservingListAuxArrayMgr auxMgr = ObservingListAuxArrayMgr.getArrayMgrForUser(getUser());
		if (auxMgr != null && getUserData() != null) {
			final ArrayList<ObservingListAux> auxListsToRemove = new ArrayList<ObservingListAux>();		//Lists that need to be deleted (zeroized).
			final ArrayList<ObservingListAux> auxListsToAdd = new ArrayList<ObservingListAux>();		//Aux lists that don't exist, but need to be created.
			ArrayList<ObservingListAux> auxListsToUpdate = new ArrayList<ObservingListAux>();		//Lists that need to be updated.
			int remainderNum = getSkyObjectsList().size() % 400;
			// This counts the chunks beyond the first 400. With 950 objects it gives 949/400 = 2
			// aux objects, holding 400 to 799 and 800 to 949. With 400 objects it gives 0 and with
			// 401 it gives 1. An empty list gives -1/400, which truncates to 0.
			int numberOfAuxNeeded = (getSkyObjectsList().size() - 1) / 400;
			ArrayList<ObservingListAux> auxListsForThisObservingList = auxMgr.getReferencingObjectsInLoadedObjects(this);
			if (auxListsForThisObservingList == null)
				auxListsForThisObservingList = new ArrayList<ObservingListAux>();
			
			// The loop runs to the larger of the existing and needed counts, so every position is
			// filled, created or removed. With 3 existing aux objects and 950 objects, positions 0
			// and 1 are updated and position 2 is removed.
			for (int countNum = 0; countNum < Math.max(auxListsForThisObservingList.size(), numberOfAuxNeeded); countNum++) {
				HashMap<Object, Map> listForThisAux = null;
				
				if (countNum < numberOfAuxNeeded) {
					listForThisAux = new HashMap<Object, Map>();
					int rowNum = 0;
					// Position 0 takes objects 400 up to min(size, 800). Keys restart at "0" in
					// each aux.
					int startNum = (countNum + 1) * 400;
					int endNum = Math.min(getSkyObjectsList().size(), startNum + 400);
					while (rowNum + startNum < endNum) {
						listForThisAux.put(Integer.valueOf(rowNum).toString(), getSkyObjectsList().get(rowNum + startNum).getParseMap());
						rowNum++;
					}
				}
				
				// New aux objects point back to this list, which is how the aux manager later
				// finds them as referencing objects.
				if (countNum >= auxListsForThisObservingList.size()) {
					// We need to create an aux because we didn't have enough.
					ObservingListAux newObservingListAux = ObservingListAux.create();
					newObservingListAux.setObservingList(this);
					newObservingListAux.setSkyObjects(listForThisAux);
					auxListsToAdd.add(newObservingListAux);
				} else if (countNum < numberOfAuxNeeded) {
					// We can just set the aux list.
					ObservingListAux auxForThisPosition = auxListsForThisObservingList.get(countNum);
					auxForThisPosition.setSkyObjects(listForThisAux);
					auxListsToUpdate.add(auxForThisPosition);
				} else {
					// We need to remove this aux.
					auxListsToRemove.add(auxListsForThisObservingList.get(countNum));
				}
				
			}
			
			// The removals run first. Only after they finish are the new aux objects added to the
			// manager, so a later persistAuxForUserData, which gathers aux objects from the
			// manager, includes them. saveCallback always receives null, whatever error the
			// removal reports.
			getUserData().removeObjects(auxListsToRemove, new DeleteCallback() {
				@Override
				public void done(ParseException e) {
					for (ObservingListAux newAux : auxListsToAdd)
						auxMgr.addToLoadedObjectsArray(newAux);
					if (saveCallback != null)
						saveCallback.done(null);
				}
			});
			
		} else {
			if(saveCallback != null)
				saveCallback.done(null);
		}
			
	}
}
