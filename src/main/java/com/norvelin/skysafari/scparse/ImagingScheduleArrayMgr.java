/*
 * Manages a user's loaded ImagingSchedule objects: it decides whether they hold real data and
 * picks the schedule to work with. Both searches sort a copy of loadedObjects by update date, with
 * missing dates first; the unrun search then goes oldest to newest, the run search newest to
 * oldest. Each returns the first match in that order after
 * rebuilding its sky object list from stored maps. When no unrun schedule exists,
 * mostRecentScheduleNotYetExecuted builds a fresh one and seeds it with copies of the objects from
 * the schedule mostRecentScheduleAlreadyExecuted returns. It then registers the new schedule in
 * loadedObjects, so the next call finds it.
 */
package com.norvelin.skysafari.scparse;

import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkySafariActivity;
import com.norvelin.skysafari.SkySafariApp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ImagingScheduleArrayMgr extends SCParseObjectArrayMgr<ImagingSchedule>
{
    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass(){return ImagingSchedule.class;}

    public static ImagingScheduleArrayMgr getArrayMgrForUser(SCParseUser user)
    {
        // The cast assumes that the manager registered for ImagingSchedule is an
        // ImagingScheduleArrayMgr.
        return (ImagingScheduleArrayMgr)(SCParseObjectArrayMgr.getArrayMgrForUserForClass(user, ImagingSchedule.class));
    }

    public static ImagingScheduleArrayMgr getArrayMgrForCurrentUser()
    {
        // Passes a null user; what null selects is decided inside getArrayMgrForUserForClass.
        SCParseUser user=null;
        return getArrayMgrForUser(user);
    }

    @Override
    public boolean hasNonTrivialData()
    {
        // A single schedule counts as data only if its stored skyObjects map is non-empty, so one
        // empty schedule is treated like none. Two or more schedules always count, whatever they
        // contain.
        if (loadedObjects.size() == 1)
        {
            HashMap<Object, Map> skyObjectsMap = loadedObjects.get(0).getSkyObjects();
            if ((skyObjectsMap == null) || (skyObjectsMap.size() == 0))
            {
                return false;
            }
            return true;
        }
        else if (loadedObjects.size() == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }


    public ImagingSchedule mostRecentScheduleNotYetExecuted()
    {
        if (loadedObjects.size() > 0)
        {

             // Sorts a copy so the order of loadedObjects itself is left unchanged.
             ArrayList<ImagingSchedule> sortedList = new ArrayList<>(loadedObjects);
            sortedList.sort(new Comparator<ImagingSchedule>() {
                @Override
                public int compare(ImagingSchedule s1, ImagingSchedule s2) {

                    if (s1.getUpdatedAt()==null || s2.getUpdatedAt()==null)
                    {
                        // schedules without an update date sort first;
                        // two such schedules are treated as equal
                        if (s2.getUpdatedAt()!=null){
                            return -1;
                        }
                        if (s1.getUpdatedAt()!=null){
                            return 1;
                        }
                        return 0;
                    }


                    // Ascending order, so iterating from the start reaches earlier update dates
                    // before later ones.
                    return s1.getUpdatedAt().compareTo(s2.getUpdatedAt());

                }
            });

            for (ImagingSchedule schedule : sortedList)
            {
                if (!schedule.hasAlreadyBeenRun())
                {

                    // Rebuilds the list so callers see the objects as they are in the stored maps,
                    // not a stale cached list.
                    schedule.buildSkyObjectListFromHashMaps();

                    return schedule;
                }
            }

        }

        // if we haven't returned yet then we have no non-executed schedule so we need to create one.
        ImagingSchedule new_schedule = new ImagingSchedule();
        new_schedule.initialize();
        new_schedule.setTitle(SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_current_imaging_schedule));
        new_schedule.setShutDownScopeAfterListExecuted(false);
        new_schedule.setAutofocusAfterEachObject(false);
        new_schedule.setHasAlreadyBeenRun(false);
        // Uses the same value that getSortType returns for an unset key, so a new schedule and an
        // unset one sort alike.
        new_schedule.setSortType(15);

        // Must run before addLoadedObject, or the new unrun schedule would be in loadedObjects
        // during this search.
        ImagingSchedule mostRecentAlreadyExecuted = mostRecentScheduleAlreadyExecuted();
        if (mostRecentAlreadyExecuted != null)
        {
            //if we already have an already executed Active Imaging List then we will
            // initialize this new one with copies of the SkyObjects on that old one.

            mostRecentAlreadyExecuted.buildSkyObjectListFromHashMaps();

            for (SkyObjectHashMap skyObjectHashMap : mostRecentAlreadyExecuted.getSkyObjectsList())
            {
                SkyObjectHashMap copySkyObjectHashMap = skyObjectHashMap.createCopy();

                if (SkySafariApp.CELESTRON_ORIGIN)
                {
                    // the copy only keeps basic information about the object, so clear out
                    // cached imaging data carried over from the previous SkyObjectHashMap.
                    copySkyObjectHashMap.clearAllCachedImagingKeysAndData();
                }

                // Passes false here, where addSkyObjectWithWarning passes true, and skips that
                // method's start-time check and its save.
                new_schedule.addSkyObject(copySkyObjectHashMap,false);

            }
        }

        // keep the new schedule in our loaded objects list.
        addLoadedObject(new_schedule, null);

        return new_schedule;
    }




    /**
     * Sorts like the search above but with dated schedules newest first, and returns the first
     * schedule already run.
     * Returns null when no schedules are loaded or none has been run.
     */
    public ImagingSchedule mostRecentScheduleAlreadyExecuted()
    {
        if (loadedObjects.size() > 0)
        {
            ArrayList<ImagingSchedule> sortedList = new ArrayList<>(loadedObjects);
            sortedList.sort(new Comparator<ImagingSchedule>() {
                @Override
                public int compare(ImagingSchedule s1, ImagingSchedule s2) {

                    if (s1.getUpdatedAt()==null)
                    {
                        // schedules without an update date sort first;
                        // two such schedules are treated as equal
                        if (s2.getUpdatedAt()==null)
                        {
                            return 0;
                        }
                        return -1;
                    }

                    if (s2.getUpdatedAt()==null)
                    {
                        return 1;
                    }
                    return s2.getUpdatedAt().compareTo(s1.getUpdatedAt());

                }
            });

            for (ImagingSchedule schedule : sortedList)
            {
                if (schedule.hasAlreadyBeenRun())
                {

                    schedule.buildSkyObjectListFromHashMaps();

                    return schedule;
                }
            }

        }

        return null;
    }

    public ImagingSchedule imagingScheduleWithUUID(String uuid)
    {
        // Looks up by identifier in loadedObjects only.
        return findWithIdentifierInLoadedobjects(uuid);
    }




}
