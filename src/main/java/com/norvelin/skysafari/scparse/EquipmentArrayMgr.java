/*
 * Manages the loaded Equipment objects for a user, keeping beside the base class's flat
 * loadedObjects list a map from each of the five equipment types to a list of the objects of that
 * type. Adding, removing and installing objects also update the matching type list, and ordering
 * is per type: moves and sorts act on the type lists while moving by flat index is refused.
 * Queries include the linked StaticEquipment, and pinning stores equipment and the linked static
 * objects under separate pin names. Deletion counts references from FOVIndicator and
 * SkyObjectObservation objects to build a warning before removal.
 */
package com.norvelin.skysafari.scparse;

import android.util.Log;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.norvelin.skysafari.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EquipmentArrayMgr extends SCParseObjectArrayMgr<Equipment> {

    // Cached on demand
    private HashMap<String, ArrayList<Equipment>> equipmentMap;

    /**
     * Casts the per-class manager from the base lookup; getArrayMgrForCurrentUser passes null for
     * the user.
     */
    public static EquipmentArrayMgr getArrayMgrForUser(SCParseUser whichUser) {
        return (EquipmentArrayMgr)getArrayMgrForUserForClass(whichUser, Equipment.class);
    }

    public static EquipmentArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null);
    }

    /**
     * These five values are the keys of the type map and the order in which
     * sortLoadedObjectsToMatchObjectOrder walks them; each call returns a new array.
     */
    public static String[] allEquipmentTypes() {
        return new String[] {
                EquipmentBase.TYPE_BARLOW_REDUCER,
                EquipmentBase.TYPE_BINOCULARS,
                EquipmentBase.TYPE_CAMERA,
                EquipmentBase.TYPE_EYEPIECE,
                EquipmentBase.TYPE_TELESCOPE };
    }

    public ParseQuery addIncludeKeysToQuery(ParseQuery query) {
        query.include(Equipment.KEY_STATICEQUIPMENT);
        return query;
    }

    /**
     * An object whose type is not one of the five listed types is added to the flat list only.
     */
    protected void addToLoadedObjectsArray(Equipment newObject) {
        super.addToLoadedObjectsArray(newObject);
        ArrayList<Equipment> typeArray = getEquipmentMap().get(newObject.getType());
        if (typeArray != null) {
            typeArray.add(newObject);
        }
    }

    /**
     * These getters hand out the lists stored in the map, not copies; a list obtained before
     * installLoadedObjects is detached, since that call builds a new map.
     */
    public ArrayList<Equipment> getBarlowReducers() {
        return getEquipmentMap().get(EquipmentBase.TYPE_BARLOW_REDUCER);
    }

    public ArrayList<Equipment> getBinoculars() {
        return getEquipmentMap().get(EquipmentBase.TYPE_BINOCULARS);
    }

    public ArrayList<Equipment> getCameras() {
        return getEquipmentMap().get(EquipmentBase.TYPE_CAMERA);
    }

    public ArrayList<Equipment> getEyepieces() {
        return getEquipmentMap().get(EquipmentBase.TYPE_EYEPIECE);
    }

    public ArrayList<Equipment> getTelescopes() {
        return getEquipmentMap().get(EquipmentBase.TYPE_TELESCOPE);
    }

    /**
     * Built on first use with one empty list per type, so the five type getters never return null.
     */
    private HashMap<String, ArrayList<Equipment>> getEquipmentMap() {
        if (equipmentMap == null) {
            equipmentMap = new HashMap<>();
            for (String nextType : allEquipmentTypes()) {
                equipmentMap.put(nextType, new ArrayList<Equipment>());
            }
        }
        return equipmentMap;
    }

    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return Equipment.class;
    }

    /**
     * An Equipment is found by list membership; a StaticEquipment counts when any loaded Equipment
     * links to an equal one. Any other subclass gives false.
     */
    public boolean hasEquipment(EquipmentBase equipment) {
        if (equipment == null) {
            return false;
        }
        else if (equipment instanceof Equipment) {
            return loadedObjects.contains((Equipment)equipment);
        }
        else if (equipment instanceof StaticEquipment) {
            for (Equipment e : loadedObjects) {
                if (e.getStaticEquipment() != null && equipment.equals(e.getStaticEquipment())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void installLoadedObjects(List<Equipment> newObjects) {
        refreshEquipmentMap(newObjects);
        super.installLoadedObjects(newObjects);
    }

    /**
     * Ordering is kept per type, so flat-index moves are refused with false; the overload taking
     * the object does the move.
     */
    public boolean moveLoadedObject(int oldIndex, int newIndex) {
        Log.e("SCParse/.....DATA", "moveLoadedObject(int,int) not supported for Equipment");
        return false;
    }

    /**
     * newIndex is a position in the type list, not in loadedObjects; an object missing from its
     * type list gives false.
     */
    public boolean moveLoadedObject(Equipment equipment, int newIndex) {
        // Moves the object within the list for its equipment type
        ArrayList<Equipment> typeArray = getEquipmentMap().get(equipment.getType());
        int oldIndex = typeArray.indexOf(equipment);
        if (oldIndex >= 0) {
            return moveObjectInArray(oldIndex, newIndex, typeArray);
        }
        return false;
    }

    /**
     * A null list completes at once with a null error. The shallow clone keeps the set iterated in
     * the callback fixed even if objects changes while pinning runs.
     */
    protected void pinAndMarkAll(ArrayList<Equipment> objects, final SaveCallback callbackWhenFinished) {
        if (objects == null) {
            if (callbackWhenFinished != null) {
                callbackWhenFinished.done(null);
            }
            return;
        }

        final ArrayList<Equipment> tmpArray = (ArrayList<Equipment>)objects.clone();

        // Collect the static equipment objects and pin those under a separate pin name
        SCParseObject.pinAllInBackground(getPinName(), tmpArray, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // A failure goes to handleFailure, but the loop and the second pin still run, so
                // every object in tmpArray is marked alreadyPinned either way.
                handleFailure("pinAndMarkAll : pinAllInBackground", e);
                ArrayList<StaticEquipment> staticEquipment = new ArrayList<>();
                String staticEquipmentPinName = null;
                for (Equipment nextEquipment : tmpArray) {
                    nextEquipment.alreadyPinned = true;
                    if (nextEquipment.isDataAvailable()) {
                        StaticEquipment staticVersion = nextEquipment.getStaticEquipment();
                        if (staticVersion != null) {
                            staticEquipment.add(nextEquipment.getStaticEquipment());
                            // The pin name of the last linked object found is used for the whole
                            // group; with none found, the second call gets an empty list and a
                            // null pin name.
                            staticEquipmentPinName = staticVersion.getPinName();
                        }
                    }
                }

                SCParseObject.pinAllInBackground(staticEquipmentPinName, staticEquipment, callbackWhenFinished);
            }
        });
    }

    /**
     * Nulling the map makes getEquipmentMap build fresh empty lists, so entries from the previous
     * install do not remain; unknown types are left out.
     */
    private void refreshEquipmentMap(List<Equipment> newObjects) {
        equipmentMap = null;
        for (Equipment equipment : newObjects) {
            ArrayList<Equipment> typeArray = getEquipmentMap().get(equipment.getType());
            if (typeArray != null) {
                typeArray.add(equipment);
            }
        }
    }

    /**
     * The type list is updated before the flat list, using the object's current type.
     */
    protected boolean removeFromLoadedObjectsArray(Equipment object) {
        ArrayList<Equipment> typeArray = getEquipmentMap().get(object.getType());
        if (typeArray != null) {
            typeArray.remove(object);
        }
        return super.removeFromLoadedObjectsArray(object);
    }

    /**
     * Counts references to this equipment among loaded FOVIndicator and SkyObjectObservation
     * objects to choose a message. For example, 3 observations and 0 indicators select the
     * observations-only format filled with 3, while both counts at zero leave the message empty.
     */
    public void removeLoadedObject(Equipment equipment, DeleteCallback callback) {
        int fovCount = getUserData().getObjectMgr(FOVIndicator.class).countReferenceToObjectInLoadedObjects(equipment);
        int obsCount = getUserData().getObjectMgr(SkyObjectObservation.class).countReferenceToObjectInLoadedObjects(equipment);

        String title = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_cantdeletetitle_format), equipment.getName());
        String msg = "";
        if (fovCount > 0 || obsCount > 0) {
            if (fovCount > 0 && obsCount > 0) {
                msg = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_cantdeleteobsfov_format), obsCount, fovCount);
            }
            else if (obsCount > 0) {
                msg = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_cantdeleteobs_format), obsCount);
            }
            else if (fovCount > 0) {
                msg = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_cantdeletefov_format), fovCount);
            }
        }

        // The title is always built; the message is empty when nothing refers to the equipment.
        removeLoadedObjectWarnOrForce(equipment, title, msg, callback);
    }

    /**
     * Sorts the list of each equipment type to match the object sort order values, then pins and
     *  saves all loaded objects if anything changed.
     *
     * @return true if any objects were actually sorted or false otherwise
     */
    public boolean sortLoadedObjectsToMatchObjectOrder() {
        // The compound |= keeps sorting every type after the first change, where a short-circuit
        // || would skip the rest. When anything moved, the whole flat list is pinned and saved
        // with no callback.
        boolean anyModified = false;

        for (String next : allEquipmentTypes()) {
            anyModified |= SortedObjectArray.sortArrayToMatchObjectOrder(getEquipmentMap().get(next));
        }

        if (anyModified) {
            // Sync
            pinAndSaveAll(loadedObjects, null);
        }

        return anyModified;
    }

}
