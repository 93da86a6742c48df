/*
 * Keeps an observing list's sky objects as an in-memory ordered list of SkyObjectHashMap items,
 * next to the persisted map stored under the skyObjects key and the maps held by loaded aux
 * objects. buildSkyObjectListFromHashMaps fills the list from both sources and orders it. The add
 * and remove methods edit the list and optionally persist it. validateSkyObjects and the two flags
 * record when the list must be redistributed to, or rebuilt from, aux objects. isDirty also
 * reports in-memory list edits. Observation lookups match sky objects by isEqualToSkyObject, and
 * the list-ownership check compares the observing list by identity.
 */
package com.norvelin.skysafari.scparse;

import android.util.Log;

import com.parse.SaveCallback;
import com.norvelin.skysafari.SkyObjectID;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ObservingListBase extends SCParseObject {
    public static final String KEY_DESCRIPTION = "listDescription";
    public static final String KEY_TITLE = "title";

    static final String KEY_SKYOBJECTS = "skyObjects";

    static final int MAX_SKYOBJECTS_PER_LIST = 400;
    public static final String OBSERVING_LIST_EXT = ".skylist";

    /**
     * Copy of getUpdatedAt() taken by the last validateSkyObjects run on loaded data; it stays
     * null until then, or when there is no update time.
     */
    protected Date lastValidated;
    /**
     * Raised by validateSkyObjects and lowered only through its setter.
     */
    protected boolean shouldRedistributeSkyObjectsToAux;                // sky object(s) validation info changed; array needs to be saved to aux objects
    /**
     * Cleared by buildSkyObjectListFromHashMaps only when an aux manager exists and this object's
     * data is available; otherwise it changes only through its setter.
     */
    protected boolean shouldRebuildSkyObjectsFromAux;

    /**
     * Working copy that callers edit; getSkyObjectsList recreates it if it is ever null, so read
     * it through that getter.
     */
    private ArrayList<SkyObjectHashMap> skyObjectList = new ArrayList<>(0);

    //
    // SkyObject Management
    //
    public boolean addSkyObjectID(SkyObjectID skyObjectID) {
        return addSkyObjectID(skyObjectID, true);
    }
    /**
     * Wraps the ID in a new SkyObjectHashMap; a null ID adds nothing and returns false.
     */
    public boolean addSkyObjectID(SkyObjectID skyObjectID, boolean persist) {
        if (skyObjectID == null) return false;
        SkyObjectHashMap skyObject = SkyObjectHashMap.createWithSkyObjectID(skyObjectID);
        return addSkyObject(skyObject, persist);
    }
    public boolean addSkyObject(SkyObjectHashMap skyObject, boolean persist) {
        return addSkyObject(skyObject, persist, null);
    }
    /**
     * sortOrder is the list size before the add, so an empty list gives 0 and a list of three
     * gives 3, which places the new item last. Missing validation info is attached first. A
     * non-null item always returns true; with persist false the change stays in memory only, and
     * otherwise the callback is passed on to the save.
     */
    public boolean addSkyObject(SkyObjectHashMap skyObject, boolean persist, SaveCallback callback) {
        if (skyObject == null) return false;

        if (skyObject.needsValidationInfo()) {
            skyObject.addValidationInfo();
        }

        skyObject.setSortOrder(getSkyObjectsList().size());
        getSkyObjectsList().add(skyObject);
        if (persist)
            persistForUserData(callback);
        return true;
    }

    public boolean buildSkyObjectListFromHashMaps() {
        // Clearing first makes a rebuild replace the list instead of appending duplicates of items
        // already loaded.
        getSkyObjectsList().clear();
        if (isDataAvailable()) {
            HashMap<Object, Map> map = getSkyObjects();
            if (map != null && map.size() > 0) {
                // HashMap value order is not defined, so items are gathered unordered here and put
                // in order later by sortArrayToMatchObjectOrder.
                for (Map item : map.values()) {
                    SkyObjectHashMap skyObject = SkyObjectHashMap.createFromMap(item);
                    getSkyObjectsList().add(skyObject);
                }
            }
        }

        // add the sky objects held by the aux objects already loaded for this list
        ObservingListAuxArrayMgr arrayMgr = ObservingListAuxArrayMgr.getArrayMgrForUser(this.getUser());
        if (arrayMgr != null) {
            // Only aux objects the manager has already loaded are read, and those whose data is
            // not available are skipped.
            ArrayList<ObservingListAux> objects = arrayMgr.getReferencingObjectsInLoadedObjects(this);
            if (objects != null) {
                for (ObservingListAux auxObject : objects) {
                    if (auxObject.isDataAvailable()) {
                        HashMap<Object, Map> map = auxObject.getSkyObjects();
                        if (map != null && map.size() > 0) {
                            for (Map item : map.values()) {
                                SkyObjectHashMap skyObject = SkyObjectHashMap.createFromMap(item);
                                getSkyObjectsList().add(skyObject);
                            }
                        }
                    }
                }
            }

            // sort by sortOrder
            SortedObjectArray.sortArrayToMatchObjectOrder(getSkyObjectsList());

            // The flag is cleared only when this list's own map was read too; otherwise it keeps
            // its value, so a later call can rebuild again.
            if (isDataAvailable())
                shouldRebuildSkyObjectsFromAux = false;
        }
        return true;
    }

    public void clearSkyObjectValidations() {
        // clear the old validation data. Will cause aux objects to be rewritten.
        for (SkyObjectHashMap skyObject : getSkyObjectsList()) {
            skyObject.clearValidation();
        }
    }

    /**
     * Matches by isEqualToSkyObject, so a separate instance that describes the same object counts
     * as contained; null returns false.
     */
    public boolean contains(SkyObjectHashMap skyObjectToFind) {
        if (skyObjectToFind == null) return false;
        for (SkyObjectHashMap curSkyObject : getSkyObjectsList()) {
            if (skyObjectToFind.isEqualToSkyObject(curSkyObject))
                return true;
        }
        return false;
    }

    /**
     * Scans the current user's observations, not those of this list's user, and requires each
     * observation to point at this exact list instance.
     */
    public boolean didObserve(SkyObjectHashMap skyObject) {
        if (skyObject == null) return false;
        for (SkyObjectObservation skyObjectObservation : UserData.currentUserData().getSkyObjectObservations()) {
            if (skyObjectObservation.getObservingList() == this &&
                    skyObject.isEqualToSkyObject(skyObjectObservation.getSkyObjectHashMap()))
                return true;
        }
        return false;
    }

    /**
     * Unlike didObserve, searches only the observations loaded by the manager of this list's user;
     * returns null when there is no manager or no match.
     */
    SkyObjectObservation findObservationForSkyObject(SkyObjectHashMap skyObject) {
        if (skyObject == null) return null;
        SkyObjectObservationArrayMgr arrayMgr = SkyObjectObservationArrayMgr.getArrayMgrForUser(getUser());
        if (arrayMgr == null) return null;
        for (SkyObjectObservation skyObjectObservation : arrayMgr.getLoadedObjects()) {
            if (skyObjectObservation.getObservingList() == this &&
                    skyObject.isEqualToSkyObject(skyObjectObservation.getSkyObjectHashMap()))
                return skyObjectObservation;
        }
        return null;
    }

    /**
     * Returns the first match in the given list without checking which observing list it belongs
     * to; the caller chooses which observations to search.
     */
    public SkyObjectObservation findObservationForSkyObjectInObservations(SkyObjectHashMap skyObject, ArrayList<SkyObjectObservation> observations) {
        if (skyObject == null) return null;
        if (observations == null) return null;
        for (SkyObjectObservation skyObjectObservation : observations) {
            if (skyObject.isEqualToSkyObject(skyObjectObservation.getSkyObjectHashMap()))
                return skyObjectObservation;
        }
        return null;
    }

    /**
     * Returns null only for a null sky object. A null observations list yields an empty list, and
     * matches are collected in input order.
     */
    public ArrayList<SkyObjectObservation> findObservationsForSkyObjectInObservations(SkyObjectHashMap skyObject, ArrayList<SkyObjectObservation> observations) {
        if (skyObject == null) return null;
        ArrayList<SkyObjectObservation> findObservations = new ArrayList<>();
        if (observations != null) {
            for (SkyObjectObservation skyObjectObservation : observations) {
                if (skyObject.isEqualToSkyObject(skyObjectObservation.getSkyObjectHashMap()))
                    findObservations.add(skyObjectObservation);
            }
        }
        return findObservations;
    }
    //
    // Properties
    //
    public String getListName() {
        // For example, a unique id of abc gives abc.skylist.
        return getUniqueId() + OBSERVING_LIST_EXT;
    }

    public ArrayList<SkyObjectHashMap> getSkyObjectsList() {
        if (skyObjectList == null)
            skyObjectList = new ArrayList<>();
        return skyObjectList;
    }

    public HashMap<Object, Map> getSkyObjects() {
        // Unchecked cast of the stored value; buildSkyObjectListFromHashMaps reads its values
        // alongside the aux objects' maps.
        return (HashMap<Object, Map>) get(KEY_SKYOBJECTS);
    }
    public void setSkyObjects(HashMap<Object, Map> value) {
        put(KEY_SKYOBJECTS, value);
    }

    public String getDescription() {
        return getString(KEY_DESCRIPTION);
    }
    public void setDescription(String description) {
        put(KEY_DESCRIPTION, description);
    }

    public String getTitle() {
        return getString(KEY_TITLE);
    }
    public void setTitle(String title) {
        put(KEY_TITLE, title);
    }

    //
    // Validation
    //
    @Override
    public boolean isDirty() {
        if (super.isDirty()) return true;
        // Delegating to the key check lets callers of isDirty see in-memory list edits that never
        // touched a stored field.
        return isDirty(KEY_SKYOBJECTS);
    }

    @Override
    public boolean isDirty(String key) {
        if (super.isDirty(key)) return true;
        // For the sky objects key, a pending redistribution or any single item with isDirty set
        // marks the key dirty.
        if (key.equals(KEY_SKYOBJECTS)) {
            if (shouldRedistributeSkyObjectsToAux) return true;
            for (SkyObjectHashMap skyObject : getSkyObjectsList()) {
                if (skyObject.isDirty)
                    return true;
            }
        }
        return false;
    }

    /**
     * Replaces the contents in the caller's order and saves with no callback; sortOrder values on
     * the given items are not reassigned here.
     */
    public void repopulateObservingListWithOrderedArray(ArrayList<SkyObjectHashMap> skyObjects) {
        getSkyObjectsList().clear();
        getSkyObjectsList().addAll(skyObjects);
        persistForUserData(null);
    }

    public boolean removeAllMatchingSkyObjectIDs(SkyObjectID skyObjectID) {
        if (skyObjectID == null)
            return false;
        boolean didRemove = false;
        @SuppressWarnings("unchecked")
        ArrayList<SkyObjectHashMap> skyObjects = (ArrayList<SkyObjectHashMap>) getSkyObjectsList().clone();
        for (SkyObjectHashMap skyObj : skyObjects) {
            if (skyObj.getSkyObjectID().equals(skyObjectID)) {
                // The |= keeps the result true once any item is removed; for example, a list that
                // holds the ID twice loses both entries and returns true.
                didRemove |= removeSkyObject(skyObj, false);
            }
        }
        return didRemove;
    }

    public boolean removeSkyObject(SkyObjectHashMap skyObject, boolean persist) {
        if (skyObject == null) return false;
        // Membership and removal use the list's contains and remove, that is equals(), not
        // isEqualToSkyObject; an item not in the list returns false and changes nothing.
        if (!getSkyObjectsList().contains(skyObject)) return false;

        getSkyObjectsList().remove(skyObject);

        // update the sortOrder of all SkyObjects
        SortedObjectArray.sortArrayToMatchObjectOrder(getSkyObjectsList());

        if (persist)
            persistForUserData(null);
        return true;
    }


    public void setShouldRebuildSkyObjectsFromAux(boolean value) {
        shouldRebuildSkyObjectsFromAux = value;
    }
    public void setShouldRedistributeSkyObjectsToAux(boolean value) {
        shouldRedistributeSkyObjectsToAux = value;
    }
    public boolean shouldRebuildSkyObjectsFromAux() {
        return shouldRebuildSkyObjectsFromAux;
    }

    public boolean shouldRedistributeSkyObjectsToAux() {
        return shouldRedistributeSkyObjectsToAux;
    }

    public void validateSkyObjects() {
        // Does nothing when data is not available, and lastValidated is left unchanged.
        if (isDataAvailable()) {
            Log.i("SCParse/.....DATA", "validating " + toLogName());
            // The one-element array serves as an out parameter for validate. It is reset before
            // each item so that one item's change is not carried into the next.
            boolean[] didChange = new boolean[] { false };
            for (SkyObjectHashMap skyObject : getSkyObjectsList()){
                didChange[0] = false;
                if (skyObject.validate(didChange)) {
                    // The flag is raised only when validate succeeds and reports a change, and it
                    // is never lowered here, so one change anywhere keeps it set for the whole
                    // list.
                    shouldRedistributeSkyObjectsToAux |= didChange[0];
                }
            }
            if (getUpdatedAt() != null)
                lastValidated = new Date(getUpdatedAt().getTime());
        }
    }
}
