/*
 * Stores one observation of a sky object as a Parse record: begin and end Julian dates, seeing,
 * faintest star, sky quality, comments, links to a session and an observing list, a sky object map
 * and equipment grouped by type. createObservation fills a new record and copies conditions and
 * equipment from the latest loaded observation ending no later than it, if that one ended under a
 * quarter day earlier. Equipment lives in per-type in-memory lists; finalizeForUserData rebuilds
 * them from the stored equipment field and prepareAuxToPersistForUserData writes them back,
 * together with any changed sky object map. The sky object wrapper is cached and validated lazily,
 * and isDirty counts its changes.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.SkyObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@ParseClassName("SkyObjectObservation")
public class SkyObjectObservation extends SCParseObject {
    final static String KEY_BEGINJD = "beginJD";
    final static String KEY_COMMENTS = "comments";
    final static String KEY_ENDJD = "endJD";
    final static String KEY_EQUIPMENT = "equipment";
    final static String KEY_EQUIPMENT_SCOPES = "scopes";
    final static String KEY_EQUIPMENT_EYEPIECES = "eyepieces";
    final static String KEY_EQUIPMENT_BARLOWS_REDUCERS = "barlowsReducers";
    final static String KEY_EQUIPMENT_BINOCULARS = "binoculars";
    final static String KEY_EQUIPMENT_CAMERAS = "cameras";
    final static String KEY_FAINTESTSTAR = "faintestStar";
    final static String KEY_FAINTESTSTARS_FOUL = "faintestStars"; // misspelled key, migrated to faintestStar
    final static String KEY_OBSERVINGLIST = "observingList";
    final static String KEY_SEEING = "seeing";
    final static String KEY_SESSION = "session";
    final static String KEY_SKYOBJECT = "skyObject";
    final static String KEY_SKYQUALITY = "skyQuality";

    // In-memory equipment lists by equipment type. They are rebuilt from
    // the equipment field in equipmentReadArraysFromHashMap() and written
    // back to it in equipmentWriteHashMapFromArrays() before persisting.
    private HashMap<String, ArrayList<Equipment>> equipmentArrays;

    /**
     * The updatedAt time at which validate last ran; null means it has not run with an updatedAt,
     * so the next validate call always runs.
     */
    private Date lastValidated;

    // Cached wrapper of the skyObject field of the observation record.
    // isDirty() accounts for changes made to it.
    private SkyObjectHashMap skyObjectHashMap;

    static public String getDataUpdateKey() { return UserData.getDataUpdateKeyForClass(SkyObjectObservation.class); }

    /**
     * The sky object map must be non-null, as it is dereferenced at once. Begin and end are both
     * set to jd, so a new observation starts with zero length.
     */
    static public SkyObjectObservation createObservation(SkyObjectHashMap _skyObjectHashMap, ObservingSession session, ObservingList observingList, double jd) {
        // Validation info is added before the map is attached, because setSkyObjectHashMap puts
        // the map's parse map into the record field.
        if (_skyObjectHashMap.needsValidationInfo()) {
            _skyObjectHashMap.addValidationInfo();
        }
        SkyObjectObservation observation = new SkyObjectObservation();
        observation.initialize();
        observation.setUser(SCParseUser.currentUser());
        observation.setSkyObjectHashMap(_skyObjectHashMap);
        observation.setSession(session);
        observation.setObservingList(observingList);
        observation.setBeginJD(jd);
        observation.setEndJD(jd);

        // Check recent observations to determine seeing, faintest star,
        // sky quality and equipment.
        SkyObjectObservationArrayMgr am = observation.getSkyObjectObservationArrayMgr();
        SkyObjectObservation latestRecentSkyObjectObservation = null;
        // Picks the loaded observation with the largest endJD not after the new one's; on equal
        // endJD the first found wins, since the test is strict. Example: siblings ending 100.1,
        // 100.3 and 100.6 with jd 100.5 select 100.3.
        for (SkyObjectObservation sibling : am.getLoadedObjects()) {
            if ((sibling.getEndJD() <= observation.getEndJD())
                    && ((latestRecentSkyObjectObservation == null)
                     || (sibling.getEndJD() > latestRecentSkyObjectObservation.getEndJD()))) {
                latestRecentSkyObjectObservation = sibling;
            }
        }
        // With the example above, 100.5 - 100.3 = 0.2 < 0.25, so conditions and equipment are
        // copied; a sibling ending at 100.2 gives 0.3 and nothing is copied.
        if ((latestRecentSkyObjectObservation != null)
                && ((jd - latestRecentSkyObjectObservation.getEndJD()) < .25)) {
            // Less than six hours ago since most recent
            observation.setSeeing(latestRecentSkyObjectObservation.getSeeing());
            observation.setFaintestStar(latestRecentSkyObjectObservation.getFaintestStar());
            observation.setSkyQuality(latestRecentSkyObjectObservation.getSkyQuality());
            // andSave is false, so nothing is persisted here; the same Equipment instances end up
            // in both observations' lists.
            for (String equipmentType : EquipmentArrayMgr.allEquipmentTypes()) {
                for (Equipment equipment : latestRecentSkyObjectObservation.getEquipmentArrayByType(equipmentType)) {
                    observation.equipmentAdd(equipment, false);
                }
            }
        }

        return observation;
    }

    // Clears the validation state of the cached sky object map, if any.
    @Override
    public void clearSkyObjectValidation() {
        if (skyObjectHashMap != null) {
            skyObjectHashMap.clearValidation();
        }
    }

    /**
     * Appends to the list for the equipment's own type with no duplicate check, so adding twice
     * lists it twice. The stored equipment field changes only when the lists are written back;
     * with andSave a persist is started and its result goes to the shared error handler.
     */
    public void equipmentAdd(final Equipment equipment, boolean andSave) {
        getEquipmentArrayByType(equipment.getType()).add(equipment);
        if (andSave) {
            persistForUserData(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    SCParse.inst().errorHandleSuccessOrFailure("SCParse/.....DATA",
                            "adding " + equipment.toLogName() + " to " + SkyObjectObservation.this.toLogName(), e);
                }
            });
        }
    }

    /**
     * Adds each entry without saving, in list order.
     */
    private void equipmentCopyFromArrayList(ArrayList<Equipment> equipmentList) {
        for (Equipment equipment : equipmentList) {
            equipmentAdd(equipment, false);
        }
    }

    // Rebuilds equipmentArrays from the persisted equipment field.
    private void equipmentReadArraysFromHashMap() {
        // equipmentArrays will be instantiated as necessary
        equipmentArrays = null;

        // The stored field maps a type key to a map from index strings to entries. Entries are
        // regrouped by each Equipment's own getType, not by the stored key.
        HashMap<String, HashMap<String, Object>> equipment = getEquipment();
        if (equipment == null) {
            return;
        }
        for (String type : equipment.keySet()) {
            HashMap<String, Object> equipmentHashMap = equipment.get(type);
            if (equipmentHashMap == null) {
                continue;
            }
            ArrayList<String> equipmentsKeysInSortOrder = new ArrayList<>(equipmentHashMap.keySet());
            // Orders keys by length, then by text, so index strings come back in numeric order:
            // "2" before "10", although "10" < "2" as plain strings.
            Collections.sort(equipmentsKeysInSortOrder, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return (a.length() != b.length()) ? (a.length() - b.length()) : a.compareTo(b);
                }
            });
            for (String key : equipmentsKeysInSortOrder) {
                // An entry may be an Equipment object, an Equipment whose data
                // is not available, or a map holding an object id or uuid.
                // Unresolved entries are looked up in the user data; entries
                // that still can't be restored are only reported.
                Object equipmentObject = equipmentHashMap.get(key);
                Equipment equipmentToAdd = (equipmentObject instanceof Equipment) ? (Equipment) equipmentObject : null;

                String foundBrokenIdString = null;
                if (equipmentToAdd == null) {
                    if (equipmentObject instanceof HashMap) {
                        HashMap equipmentMap = (HashMap) equipmentObject;
                        foundBrokenIdString = (String) equipmentMap.get(SCParseObject.KEY_OBJECTID);
                        if (foundBrokenIdString == null) {
                            foundBrokenIdString = (String) equipmentMap.get(SCParseObject.KEY_UUID);
                        }
                    }
                } else if (!equipmentToAdd.isDataAvailable()) {
                    foundBrokenIdString = equipmentToAdd.getObjectId();
                }
                // A lookup by object id, or by uuid when no object id is present, happens only
                // when user data is available.
                if ((foundBrokenIdString != null) && (getUserData() != null)) {
                    equipmentToAdd = getUserData().findEquipment(foundBrokenIdString);
                }
                // Skipped entries are not in the lists, so the next write-back drops them from the
                // stored field.
                if ((equipmentToAdd == null) || !equipmentToAdd.isDataAvailable()) {
                    SCParseLog.i("SCParse/DATA LOAD",
                            "ERROR: could not restore equipment " + equipmentObject +
                                    " referenced by " + toLogName());
                    continue;
                }
                equipmentAdd(equipmentToAdd, false);
            }
        }
    }

    /**
     * ArrayList.remove removes only the first equal occurrence and does nothing if the equipment
     * is absent; saving works as in equipmentAdd.
     */
    public void equipmentRemove(final Equipment equipment, boolean andSave) {
        getEquipmentArrayByType(equipment.getType()).remove(equipment);
        if (andSave) {
            persistForUserData(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    SCParse.inst().errorHandleSuccessOrFailure("SCParse/.....DATA",
                            "removing " + equipment.toLogName() + " to " + SkyObjectObservation.this.toLogName(), e);
                }
            });
        }
    }

    /**
     * A null type gives a null key.
     */
    private String equipmentTypeToKey(String equipmentType) {
        if (equipmentType == null) {
            return null;
        }
        String key = null;
        if (equipmentType.equals(EquipmentBase.TYPE_BARLOW_REDUCER)) {
            key = KEY_EQUIPMENT_BARLOWS_REDUCERS;
        } else if (equipmentType.equals(EquipmentBase.TYPE_BINOCULARS)) {
            key = KEY_EQUIPMENT_BINOCULARS;
        } else if (equipmentType.equals(EquipmentBase.TYPE_CAMERA)) {
            key = KEY_EQUIPMENT_CAMERAS;
        } else if (equipmentType.equals(EquipmentBase.TYPE_EYEPIECE)) {
            key = KEY_EQUIPMENT_EYEPIECES;
        } else if (equipmentType.equals(EquipmentBase.TYPE_TELESCOPE)) {
            key = KEY_EQUIPMENT_SCOPES;
        } else {
            // No dedicated key for this type; use the type itself.
            key = equipmentType;
        }
        return key;
    }

    /**
     * Rebuilds the whole equipment field from the lists each time. Only types returned by
     * allEquipmentTypes are written, and empty lists are omitted; entries get keys "0", "1", ...
     * in list order, matching the read-back sort.
     */
    private void equipmentWriteHashMapFromArrays() {
        HashMap<String, HashMap<String, Object>> equipment = new HashMap<>();
        for (String type : EquipmentArrayMgr.allEquipmentTypes()) {
            ArrayList<Equipment> equipmentList = getEquipmentArrayByType(type);
            if ((equipmentList == null) || (equipmentList.size() == 0)) {
                continue;
            }
            HashMap<String, Object> equipmentHashMap = new HashMap<>();
            Integer i = 0;
            for (Equipment equipmentListIndex : equipmentList) {
                equipmentHashMap.put(i.toString(), (Object) equipmentListIndex);
                i++;
            }
            equipment.put(equipmentTypeToKey(type), equipmentHashMap);
        }
        // The field is replaced even when every list is empty, leaving an empty map.
        setEquipment(equipment);
    }

    @Override
    protected void finalizeForUserData() {
        super.finalizeForUserData();
        // The legacy value is taken only when faintestStar reads 0.0 (absent or zero) and then the
        // legacy key is removed. Example: faintestStars 6.5 with no faintestStar yields
        // faintestStar 6.5.
        if (!propertyByKeyIsNull(KEY_FAINTESTSTARS_FOUL) && (getFaintestStar() == 0.0)) {
            setFaintestStar(getDouble(KEY_FAINTESTSTARS_FOUL));
            remove(KEY_FAINTESTSTARS_FOUL);
        }
        equipmentReadArraysFromHashMap();
    }

    public ArrayList<Equipment> getBarlowsReducers() { return getEquipmentArrayByType(EquipmentBase.TYPE_BARLOW_REDUCER); }
    public ArrayList<Equipment> getBinoculars() { return getEquipmentArrayByType(EquipmentBase.TYPE_BINOCULARS); }
    public ArrayList<Equipment> getCameras() { return getEquipmentArrayByType(EquipmentBase.TYPE_CAMERA); }

    public double getBeginJD() { return getDouble(KEY_BEGINJD); }
    public void setBeginJD(double beginJD) { put(KEY_BEGINJD, beginJD); }

    public String getComments() {return getString(KEY_COMMENTS);}
    public void setComments(String comment) {put(KEY_COMMENTS, comment);}

    public double getEndJD() { return getDouble(KEY_ENDJD); }
    public void setEndJD(double endJD) { put(KEY_ENDJD, endJD); }

    private HashMap<String, HashMap<String, Object>> getEquipment() {
        return (HashMap<String, HashMap<String, Object>>) get(KEY_EQUIPMENT);
    }
    private void setEquipment(HashMap<String, HashMap<String, Object>> equipment) {
        put(KEY_EQUIPMENT, equipment);
    }

    /**
     * Never returns null: a missing type gets a new empty list stored for it. The returned list is
     * live, so changing it changes this observation's equipment.
     */
    private ArrayList<Equipment> getEquipmentArrayByType(String equipmentType) {
        HashMap<String, ArrayList<Equipment>> equipmentArrays = getEquipmentArrays();
        ArrayList<Equipment> equipmentArray = equipmentArrays.get(equipmentType);
        if (equipmentArrays.get(equipmentType) == null) {
            equipmentArray = new ArrayList<Equipment>();
            equipmentArrays.put(equipmentType, equipmentArray);
        }
        return equipmentArray;
    }

    private HashMap<String, ArrayList<Equipment>> getEquipmentArrays() {
        if (equipmentArrays == null) {
            equipmentArrays = new HashMap<>();
        }
        return equipmentArrays;
    }

    public ArrayList<Equipment> getEyepieces() { return getEquipmentArrayByType(EquipmentBase.TYPE_EYEPIECE); }

    public double getFaintestStar() { return getDouble(KEY_FAINTESTSTAR); }
    public void setFaintestStar(double faintestStar) { put(KEY_FAINTESTSTAR, faintestStar); }

    public ObservingList getObservingList() {return (ObservingList)get(KEY_OBSERVINGLIST);}
    public void setObservingList(ObservingList observingList) {put(KEY_OBSERVINGLIST, observingList);}

    public ArrayList<Equipment> getScopes() { return getEquipmentArrayByType(EquipmentBase.TYPE_TELESCOPE); }

    public int getSeeing() { return getInt(KEY_SEEING); }
    public void setSeeing(int seeing) { put(KEY_SEEING, seeing); }

    public ObservingSession getSession() {return (ObservingSession)get(KEY_SESSION);}
    public void setSession(ObservingSession session) {put(KEY_SESSION, session);}

    /**
     * Builds the wrapper from the field only once, then runs a non-forced validation; returns null
     * while the field is absent.
     */
    public SkyObjectHashMap getSkyObjectHashMap() {
        if (skyObjectHashMap != null) {
            return skyObjectHashMap;
        }
        Map map = getSkyObject();
        if (map == null) {
            return null;
        }
        skyObjectHashMap = SkyObjectHashMap.createFromMap(map);
        validate(false);
        return skyObjectHashMap;
    }
    /**
     * A null argument clears the cache but leaves the stored field as it was.
     */
    public void setSkyObjectHashMap(SkyObjectHashMap _skyObjectHashMap) {
        skyObjectHashMap = _skyObjectHashMap;
        if (skyObjectHashMap != null) {
            setSkyObject(skyObjectHashMap.getParseMap());
        }
    }
    private Map getSkyObject() {return getMap(KEY_SKYOBJECT);}
    private void setSkyObject(Map skyObject) {put(KEY_SKYOBJECT, skyObject);}

    public boolean getSkyObjectIsValid() {return getSkyObjectHashMap().isValid();}
    public String getSkyObjectIdName() {
        return SkyObject.nameForObject(0L, getSkyObjectHashMap().getSkyObjectID(),
                SkyObject.kObjectNameStyleCatalogThenCommon);
    }

    public SkyObjectObservationArrayMgr getSkyObjectObservationArrayMgr() {
        SCParseObjectArrayMgr mgr = getObjectMgrForUserData();
        return (mgr == null) ? null : (SkyObjectObservationArrayMgr)mgr;
    }

    public double getSkyQuality() { return getDouble(KEY_SKYQUALITY); }
    public void setSkyQuality(double skyQuality) { put(KEY_SKYQUALITY, skyQuality); }

    /**
     * The base check sees only fields put on the record; changes inside the cached wrapper stay
     * invisible to it until they are copied into the field, so they are checked separately.
     */
    @Override
    public boolean isDirty() {
        if (super.isDirty()) {
            return true;
        }
        return isDirty(KEY_SKYOBJECT);
    }
    @Override
    public boolean isDirty(String key) {
        if (super.isDirty(key)) {
            return true;
        }
        if (key.equals(KEY_SKYOBJECT)) {
            if ((skyObjectHashMap != null) && skyObjectHashMap.isDirty) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNoSession() {
        return propertyByValueIsNull(getSession());
    }

    /**
     * The map is copied into the field only when prepareToPersist returns true, and the wrapper's
     * dirty flag is then cleared. The callback runs synchronously with a null error.
     */
    @Override
    public void prepareAuxToPersistForUserData(SaveCallback callback) {
        SkyObjectHashMap skyObjectHashMap = getSkyObjectHashMap();
        if ((skyObjectHashMap != null) && skyObjectHashMap.prepareToPersist()) {
            setSkyObject(skyObjectHashMap.getParseMap());
            skyObjectHashMap.isDirty = false;
        }
        equipmentWriteHashMapFromArrays();
        if (callback != null) {
            callback.done(null);
        }
    }

    /**
     * Clearing the lists makes later getters return fresh empty lists.
     */
    @Override
    public void prepareForDeletion() {
        super.prepareForDeletion();
        remove(KEY_SESSION);
        remove(KEY_OBSERVINGLIST);
        remove(KEY_EQUIPMENT);
        equipmentArrays = null;
    }

    /**
     * Equipment is checked against the in-memory lists, not the stored field; the lookup creates
     * an empty list for its type if none exists.
     */
    @Override
    public boolean referencesObj(SCParseObject obj) {
        if (obj == null) {
            return false;
        } else if (obj.equals(getSession())) {
            return true;
        } else if (obj.equals(getObservingList())) {
            return true;
        } else if (obj instanceof Equipment) {
            Equipment equipmentObj = (Equipment)obj;
            ArrayList<Equipment> equipmentArray = getEquipmentArrayByType(equipmentObj.getType());
            if ((equipmentArray != null) && equipmentArray.contains(equipmentObj)) {
                return true;
            }
        }
        return super.referencesObj(obj);
    }

    @Override
    public String toLogName() {
        String objName = getSkyObjectIdName();
        if (objName != null) {
            objName.length();
        }
        return super.toLogName();
    }

    /**
     * Requires a cached wrapper, as it is dereferenced. A single-element array serves as the
     * out-parameter reporting a change; on change the wrapper's map is put back into the field.
     * While updatedAt is null, lastValidated stays null, so every call validates.
     */
    public void validate(boolean force) {
        // Validation runs when forced, when it has never run, or when
        // updatedAt is after the time of the last validation.
        if (force || (lastValidated == null)
                || ((getUpdatedAt()!= null) && getUpdatedAt().after(lastValidated))) {
            boolean validityOrInfoChanged[] = {false};
            skyObjectHashMap.validate(validityOrInfoChanged);
            if (validityOrInfoChanged[0]) {
                setSkyObjectHashMap(skyObjectHashMap);
            }
            // Remember the updatedAt at which validation ran.
            if (getUpdatedAt() != null) {
                lastValidated = new Date(getUpdatedAt().getTime());
            }
        }
    }
}
