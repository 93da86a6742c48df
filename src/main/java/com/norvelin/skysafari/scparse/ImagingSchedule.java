/*
 * A persisted imaging list that adds three boolean flags and a sort type, stored under string
 * keys, plus lookups of sky objects by image UUID. Objects are added only after checking that they
 * can be imaged automatically, and the schedule is saved right after each add. Before a save,
 * prepareAuxToPersistForUserData packs up to 400 entries of the in-memory sky object list into a
 * map keyed by index strings and stores it as the skyObjects field. finalizeForUserData then flags
 * that list for rebuilding, so the next read comes from the stored maps.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.parse.SaveCallback;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkyChart;
import com.norvelin.skysafari.SkyObjectID;
import com.norvelin.skysafari.SkySafariApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@ParseClassName("ImagingSchedule")
public class ImagingSchedule extends ObservingListBase
{

    /**
     * Marks an object that has no automatic start time; addSkyObjectWithWarning refuses objects
     * whose minimum automatic start time equals this same infinite value.
     */
    public static final double IMAGING_OBJECT_NOT_AVAILABLE = Double.POSITIVE_INFINITY;

    static final String KEY_SORTTYPE = "sortType";
    public static final String KEY_SHUT_DOWN_SCOPE_AFTER_LIST_EXECUTED = "shutDownScopeAfterListExecuted";
    public static final String KEY_AUTOFOCUS_AFTER_EACH_OBJECT = "autofocusAfterEachObject";
    public static final String KEY_HAS_ALREADY_BEEN_RUN = "hasAlreadyBeenRun";


    public static String getDataUpdateKey()
    {
        return UserData.getDataUpdateKeyForClass(ImagingSchedule.class);

    }

    public static String getDataCompleteKey()
    {
        return UserData.getDataCompleteKeyForClass(ImagingSchedule.class);
    }


    /**
     * Linear scan that returns the first entry whose image UUID equals the argument. Entries with
     * a null UUID are skipped, and the result is null when the list is missing, the UUID is null
     * or empty, or nothing matches.
     */
    public SkyObjectHashMap skyObjectWIthImageUUID(String imageUUID)
    {

        ArrayList<SkyObjectHashMap> skyObjectsList = getSkyObjectsList();
        if (skyObjectsList == null) return null;

        if (imageUUID == null) return null;
        if (imageUUID.isEmpty()) return null;
        for (int i = 0; i<skyObjectsList.size(); i++)
        {
            SkyObjectHashMap aSkyObject = skyObjectsList.get(i);
            String currentUUID = aSkyObject.getImageUUID();
            if (currentUUID != null)
            {
                if (imageUUID.equals(aSkyObject.getImageUUID()))
                {
                    return aSkyObject;
                }
            }
        }

        return null;
    }


    /**
     * Returns false without adding when SkySafariApp.CELESTRON_ORIGIN is false. Otherwise an
     * object with an infinite minimum start time is not added and triggers an alert naming it. Any
     * other object is added and the schedule is persisted with no callback.
     */
    public boolean addSkyObjectWithWarning(SkyObjectHashMap aSkyObjectHashMap)
    {
        if (!SkySafariApp.CELESTRON_ORIGIN) return false;

        if (aSkyObjectHashMap.getImageMinimumAutomaticStartTime() == Double.POSITIVE_INFINITY)
        {
            //this means that we can't programmatically image this object
            SkyObjectID sid = new SkyObjectID();
            String prompt = String.format( SCParse.inst().getStringFromOwner(R.string.scparse_observingList_cantaddobject_format),
                    SkyChart.getSkyObjectName(aSkyObjectHashMap.getSkyObjectID(),false));
            SCParse.inst().showAlertWithoutButtons("", prompt,  3);
            return false;
        }

        addSkyObject(aSkyObjectHashMap,true);

        persistForUserData(null);


        return true;
    }


    /**
     * Gives the same result as skyObjectWIthImageUUID, but reads the list's size with no null
     * check, so it expects getSkyObjectsList() to return a list.
     */
    public SkyObjectHashMap skyObjectWithImageUUID(String imageUUID)
    {
        if (getSkyObjectsList().size() == 0) return null;

        if (imageUUID == null) return null;
        if (imageUUID.length() == 0) return null;
        for (SkyObjectHashMap aSkyObject : getSkyObjectsList())
        {
            if (imageUUID.equals(aSkyObject.getImageUUID()))
            {
                return aSkyObject;
            }
        }

        return null;
    }


    /**
     * Adds a copy of each of the other schedule's objects that this one does not hold yet, with
     * its cached imaging data cleared as for a new schedule. Nothing is saved here.
     */
    public void addAllSkyObjectsFromList(ImagingSchedule otherSchedule)
    {
        for (SkyObjectHashMap skyObjectHashMap : otherSchedule.getSkyObjectsList())
        {
            if (!contains(skyObjectHashMap))
            {
                SkyObjectHashMap copySkyObjectHashMap = skyObjectHashMap.createCopy();
                copySkyObjectHashMap.clearAllCachedImagingKeysAndData();
                addSkyObject(copySkyObjectHashMap, false);
            }
        }
    }

    /**
     * Rebuilds the object list from the stored maps only when it is flagged for rebuilding, as
     * finalizeForUserData does after a save. Returns true when it rebuilt.
     */
    public boolean buildSkyObjectListFromHashMapsIfNecessary()
    {
        if (!shouldRebuildSkyObjectsFromAux())
            return false;
        return buildSkyObjectListFromHashMaps();
    }

    public boolean hasAlreadyBeenRun()
    {
        return getBoolean(KEY_HAS_ALREADY_BEEN_RUN);
    }

    public void setHasAlreadyBeenRun(boolean hasAlreadyBeenRun)
    {
        put(KEY_HAS_ALREADY_BEEN_RUN, hasAlreadyBeenRun);
    }

    public boolean getShutDownScopeAfterListExecuted()
    {
        return getBoolean(KEY_SHUT_DOWN_SCOPE_AFTER_LIST_EXECUTED);
    }

    public void setShutDownScopeAfterListExecuted(boolean shutDownScopeAfterListExecuted)
    {
        put(KEY_SHUT_DOWN_SCOPE_AFTER_LIST_EXECUTED, shutDownScopeAfterListExecuted);
    }

    public boolean getAutofocusAfterEachObject()
    {
        return getBoolean(KEY_AUTOFOCUS_AFTER_EACH_OBJECT);
    }

    public void setAutofocusAfterEachObject(boolean autofocusAfterEachObject)
    {
        put(KEY_AUTOFOCUS_AFTER_EACH_OBJECT, autofocusAfterEachObject);
    }






    /**
     * Defaults to 15 when the key was never set. getNumber is checked first because Parse's getInt
     * returns 0 for a missing key, which would hide the default.
     */
    public int getSortType()
    {
        Number val =  getNumber(KEY_SORTTYPE);
        if (val == null)
        {
            return 15;
        }
        return getInt(KEY_SORTTYPE);}
    public void setSortType(int val){put(KEY_SORTTYPE, val);}


    @Override
    protected void finalizeForUserData()
    {
        super.finalizeForUserData();
        // any cached sky object list must be rebuilt before being used again.
        setShouldRebuildSkyObjectsFromAux(true);

    }





    /**
     * Each non-null entry among the first 400 is prepared, its Parse map is stored under its index
     * as a string, and its dirty flag is cleared. For a 450-entry list, keys "0" to "399" are
     * written and the last 50 entries are not. The map then replaces the skyObjects field.
     */
    @Override
    public void prepareAuxToPersistForUserData(SaveCallback onSaveCallback)
    {
        HashMap<Object, Map> hashable_objects_map = new HashMap<>();

        int count = Math.min(getSkyObjectsList().size(), 400);

        for (int i=0; i<count; i++)
        {
            Integer key = i;
            SkyObjectHashMap skyObjectHashMap = getSkyObjectsList().get(i);


            if (skyObjectHashMap != null)
            {
                skyObjectHashMap.prepareToPersist();

                Map value = skyObjectHashMap.getParseMap();

                hashable_objects_map.put(key.toString(), value);
                skyObjectHashMap.isDirty = false;
            }

        }

        setSkyObjects(hashable_objects_map);

        // No asynchronous work happens here, so the callback is told it succeeded right away by
        // passing a null exception.
        if (onSaveCallback != null)
        {
            // if it isn't null then call done immediately
            onSaveCallback.done(null);
        }
    }


}
