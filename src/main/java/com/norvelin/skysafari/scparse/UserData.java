/*
 * Keeps one user's synced data as an ordered list of per-class array managers, built in the
 * constructor according to the app edition flags, and indexed by Parse class name for routing.
 * Local loading, server sync, deletion sync and copying to another user each walk that list one
 * manager at a time, starting the next step from the previous step's callback. A load or sync call
 * first loads local data, then asks a cloud function whether to pull, then syncs each manager
 * forward and sends deletions backward. The flags loading, loaded, noData, loadingCancelling and
 * pendingFullSync gate re-entry between these asynchronous chains. Per-class server timestamps are
 * kept in SharedPreferences, and string event keys are broadcast to registered listeners.
 */
package com.norvelin.skysafari.scparse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.SkySafariApp;
import com.norvelin.skysafari.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a user's managers, listener registry and load and sync state; every chain reports its
 * result through a callback rather than a return value.
 */
public class UserData {
    /**
     * Prefixed to a Parse class name by getDataUpdateKeyForClass, giving a per-class key string.
     */
    private static String DATA_UPDATE_PREFIX = "DATA_UPDATED_FOR_";
    /**
     * Prefixed to a Parse class name by getDataCompleteKeyForClass.
     */
    private static String DATA_COMPLETE_PREFIX = "DATA_UPDATE_COMPLETE_FOR_";
    /**
     * Joined with the user's object id and a class name, with no separator, to form the
     * SharedPreferences key that stores a class's last server update time in milliseconds.
     */
    private static String PREFS_UPDATEDAT_PREFIX = "PREFSS_UPDATEDAT_";

    /**
     * Event keys broadcast through callAllDataListenersWithKey at the start and end of local loads
     * and server fetches, or when a fetch is cancelled.
     */
    public static String DATA_LOAD_STARTED = "DATA_LOAD_STARTED";
    public static String DATA_LOAD_FINISHED = "DATA_LOAD_FINISHED";
    public static String DATA_FETCH_STARTED = "DATA_FETCH_STARTED";
    public static String DATA_FETCH_CANCELLED = "DATA_FETCH_CANCELLED";
    public static String DATA_FETCH_FINISHED = "DATA_FETCH_FINISHED";

    /**
     * May be null for the throwaway instance made when there is no current user; methods that log
     * or build preference keys dereference it.
     */
    private SCParseUser user;

    /**
     * Registration order fixes the order of loading, forward syncing and copying; deletions are
     * synced in the reverse order.
     */
    private ArrayList<SCParseObjectArrayMgr> objectArrayMgrs = new ArrayList<SCParseObjectArrayMgr>();
    /**
     * Stays null when SCParse.doesParse() is false, so every getObjectMgr lookup then returns
     * null.
     */
    private HashMap<String, SCParseObjectArrayMgr> objectMgrMap;
    /**
     * Maps an event key to its listeners; one listener may appear under several keys, but only
     * once per key.
     */
    private HashMap<String, ArrayList<UserDataListener>> dataListeners;
    /**
     * True while a local load or a server sync is running; it blocks a second load or sync from
     * starting.
     */
    private boolean loading;
    /**
     * Set only while loading; the sync steps check it between managers and stop early, and it is
     * cleared when the sync callback finishes.
     */
    private boolean loadingCancelling;
    private boolean loaded;
    /**
     * True once a local check found no stored objects, so loadLocalDataIfItExists reports success
     * without checking again.
     */
    private boolean noData;
    /**
     * Set after a sync that was not cancelled while syncing is enabled; it lets an opaque user
     * skip the cloud change check afterwards.
     */
    private boolean synchronizedSuccessfully;
    /**
     * Records a full sync requested while another load or sync was running; it is consumed at the
     * next start or at the end of the running sync.
     */
    private boolean pendingFullSync;

    /**
     * Each typed getter casts the looked-up manager, so it returns null when the edition did not
     * register that class or when Parse is off.
     */
    public SavedSettingsArrayMgr getSavedSettingsArrayMgr() {
        return (SavedSettingsArrayMgr)getObjectMgr(SavedSettings.class);
    }

    public EquipmentSettingsArrayMgr getEquipmentSettingsArrayMgr() {
        return (EquipmentSettingsArrayMgr)getObjectMgr(EquipmentSettings.class);
    }

    public EquipmentArrayMgr getEquipmentArrayMgr() {
        return (EquipmentArrayMgr)getObjectMgr(Equipment.class);
    }

    public FOVIndicatorArrayMgr getFOVIndicatorArrayMgr() {
        return (FOVIndicatorArrayMgr)getObjectMgr(FOVIndicator.class);
    }

    public ObservingListArrayMgr getObservingListArrayMgr() {
        return (ObservingListArrayMgr)getObjectMgr(ObservingList.class);
    }

    public ObservingSiteArrayMgr getObservingSiteArrayMgr() {
        return (ObservingSiteArrayMgr)getObjectMgr(ObservingSite.class);
    }

    public ObservingSessionArrayMgr getObservingSessionArrayMgr() {
        return (ObservingSessionArrayMgr)getObjectMgr(ObservingSession.class);
    }

    public SkyObjectObservationArrayMgr getSkyObjectObservationArrayMgr() {
        return (SkyObjectObservationArrayMgr)getObjectMgr(SkyObjectObservation.class);
    }

    /**
     * These list getters dereference the manager directly, so the caller must only ask for classes
     * that the running edition registered.
     */
    public ArrayList<SavedSettings> getSavedSettings() {
        return getSavedSettingsArrayMgr().getLoadedObjects();
    }

    public ArrayList<EquipmentSettings> getEquipmentSettings() {
        return getEquipmentSettingsArrayMgr().getLoadedObjects();
    }

    public ArrayList<Equipment> getEquipment() {
        return getEquipmentArrayMgr().getLoadedObjects();
    }

    public ArrayList<FOVIndicator> getFOVIndicators() {
        FOVIndicatorArrayMgr mgr = getFOVIndicatorArrayMgr();
        // The FOV manager is registered only in the full app, so this getter returns null instead
        // of failing in the other editions.
        if (mgr == null) { return null; }
        return mgr.getLoadedObjects();
    }

    public ArrayList<ObservingList> getObservingLists() {
        return getObservingListArrayMgr().getLoadedObjects();
    }

    public ArrayList<ObservingSite> getObservingSites() {
        return getObservingSiteArrayMgr().getLoadedObjects();
    }

    public ArrayList<ObservingSession> getObservingSessions() {
        return getObservingSessionArrayMgr().getLoadedObjects();
    }

    public ArrayList<SkyObjectObservation> getSkyObjectObservations() {
        return getSkyObjectObservationArrayMgr().getLoadedObjects();
    }

    /**
     * Image and imaging-schedule managers exist only when SkySafariApp.DOES_IMAGING is set.
     */
    public ArrayList<SkyObjectImage> getSkyObjectImages() {
        return ((SkyObjectImageArrayMgr)getObjectMgr(SkyObjectImage.class)).getLoadedObjects();
    }

    public ArrayList<ImagingSchedule> getImagingSchedules() {
        return ((ImagingScheduleArrayMgr)getObjectMgr(ImagingSchedule.class)).getLoadedObjects();
    }

    public Equipment findEquipment(String id) {
        // Looks up the equipment manager through EquipmentArrayMgr's static per-user lookup rather
        // than through this instance's map.
        EquipmentArrayMgr eam = EquipmentArrayMgr.getArrayMgrForUser(user);
        return eam.findWithIdentifierInLoadedobjects(id);
    }

    /**
     * Package-private; the user may be null, and every registered manager is bound to that same
     * user.
     */
    UserData(SCParseUser u){
        user = u;
        if (SCParse.doesParse()) {
            // The lite and portal editions count as not full, and they get only the
            // saved-settings, observing-site and client-info managers.
            boolean isFullApp = SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL ? false : true;
            if (isFullApp) {
                objectArrayMgrs.add(new EquipmentArrayMgr());
                objectArrayMgrs.add(new FOVIndicatorArrayMgr());
            }
            objectArrayMgrs.add(new SavedSettingsArrayMgr());
            if (isFullApp) {
                objectArrayMgrs.add(new EquipmentSettingsArrayMgr());
                objectArrayMgrs.add(new ObservingListArrayMgr());
                // The Origin edition also keeps imaging schedules, whose objects are held in aux
                // objects like a list's, and photos, which observations can reference.
                if (SkySafariApp.DOES_IMAGING) {
                    objectArrayMgrs.add(new ImagingScheduleArrayMgr());
                }
                objectArrayMgrs.add(new ObservingListAuxArrayMgr());
                if (SkySafariApp.DOES_IMAGING) {
                    objectArrayMgrs.add(new SkyObjectImageArrayMgr());
                }
            }
            objectArrayMgrs.add(new ObservingSiteArrayMgr());
            objectArrayMgrs.add(new UserClientInfoArrayMgr());
            if (isFullApp) {
                objectArrayMgrs.add(new ObservingSessionArrayMgr());
                objectArrayMgrs.add(new SkyObjectObservationArrayMgr());
            }
            // The map is built only after the list is complete, keyed by each manager's own Parse
            // class name.
            objectMgrMap = new HashMap<String, SCParseObjectArrayMgr>();
            for (SCParseObjectArrayMgr omgr : objectArrayMgrs) {
                omgr.setUser(user);
                objectMgrMap.put(omgr.getParseClassName(), omgr);
            }
        }
        // Created even when Parse is off, so listener registration always works.
        dataListeners = new HashMap<>();
    }

    //
    // Static methods interface
    //

    public static UserData currentUserData() {
        // Without a current user a new, unregistered instance with a null user is returned each
        // time, so state set on it is not kept.
        return SCParseUser.currentUser() != null ? SCParseUser.currentUser().getUserData() : new UserData(null);
    }

    /**
     * Starts a load and sync for the current user; true means a UserData was found, not that the
     * sync itself was started.
     */
    public static boolean loadCurrentUserData(boolean complete, CountCallback callback) {
        if (UserData.currentUserData() == null) {
            if (callback != null) {
                callback.done(0, new ParseException(101, "No Current User"));
            }
            return false;
        }
        UserData.currentUserData().loadAndSyncWithServer(complete, callback);
        return true;
    }

    /**
     * Returns "" when the class has no Parse class name, so callers get a non-null key in every
     * case.
     */
    public static String getDataUpdateKeyForClass(Class<?extends SCParseObject> cls) {
        String className = SCParseObject.getParseClassNameFromClass(cls);
        if (className == null) { return ""; }
        return DATA_UPDATE_PREFIX+className;
    }

    public static String getDataCompleteKeyForClass(Class<?extends SCParseObject> cls) {
        String className = SCParseObject.getParseClassNameFromClass(cls);
        if (className == null) { return ""; }
        return DATA_COMPLETE_PREFIX+className;
    }

    //
    // Core interface
    //

    public boolean unload() {
        // Returns false and unloads nothing while a load or sync is running; otherwise every
        // manager is unloaded and true is returned.
        if (isLoading()) {
            return false;
        }
        for (SCParseObjectArrayMgr objectArrayMgr : objectArrayMgrs) {
            objectArrayMgr.unload();
        }
        return true;
    }

    /**
     * Every element must share the first element's Parse class, and that class must have a
     * registered manager, because the whole list goes to that one manager.
     */
    public void persistObjects(ArrayList<? extends SCParseObject> objects, SaveCallback callback) {
        if (objects == null || objects.size() == 0) {
            if (callback != null) {
                callback.done(null);
            }
            return;
        }
        // An empty or null list completes at once with a null error.
        SCParseObject obj = (SCParseObject)objects.get(0);
        SCParseObjectArrayMgr objectMgr = getObjectMgr(obj.getClassName());
        objectMgr.pinAndSaveAll(objects, callback);
    }

    /**
     * Routed by the first element's class name; an unregistered class completes with a null error
     * and adds nothing.
     */
    public void addObjects(ArrayList<? extends SCParseObject> objects, SaveCallback callback) {
        if (objects == null || objects.size() <= 0) {
            if (callback != null) {
                callback.done(null);
            }
            return;
        }
        SCParseObject obj = (SCParseObject)objects.get(0);
        SCParseObjectArrayMgr objectMgr = getObjectMgr(obj.getClassName());
        if (objectMgr == null) {
            if (callback != null) {
                callback.done(null);
            }
            return;
        }
        objectMgr.addLoadedObjects(objects, callback);
    }

    /**
     * Routed by the object's runtime class; a null object or an unregistered class completes with
     * a null error.
     */
    public void addObject(SCParseObject object, SaveCallback callback) {
        if (object == null) {
            if (callback != null) {
                callback.done(null);
            }
            return;
        }
        SCParseObjectArrayMgr objectMgr = getObjectMgr(object.getClass());
        if (objectMgr == null) {
            if (callback != null) {
                callback.done(null);
            }
            return;
        }
        objectMgr.addLoadedObject(object, callback);
    }

    /**
     * The index is passed unchanged to the manager, which decides how an out-of-range position is
     * handled.
     */
    public void insertObject(SCParseObject object, int index, SaveCallback callback) {
        if (object == null) {
            if (callback != null) {
                callback.done(null);
            }
            return;
        }
        SCParseObjectArrayMgr objectMgr = getObjectMgr(object.getClass());
        if (objectMgr == null) {
            if (callback != null) {
                callback.done(null);
            }
            return;
        }
        objectMgr.insertLoadedObject(object, index, callback);
    }

    /**
     * Every element is removed through the manager of the first element's runtime class.
     */
    public void removeObjects(ArrayList<? extends SCParseObject> objects, DeleteCallback callback) {
        if (objects == null || objects.size() == 0) {
            if (callback != null) {
                callback.done(null);
            }
            return;
        }
        SCParseObject obj = objects.get(0);
        SCParseObjectArrayMgr objectMgr = getObjectMgr(obj.getClass());
        if (objectMgr == null) {
            if (callback != null) {
                callback.done(null);
            }
            return;
        }
        objectMgr.removeLoadedObjects(objects, callback);
    }

    /**
     * A null object or an unregistered class completes with a null error and removes nothing.
     */
    public void removeObject(SCParseObject object, DeleteCallback callback) {
        if (object == null) {
            if (callback != null) {
                callback.done(null);
            }
            return;
        }
        SCParseObjectArrayMgr objectMgr = getObjectMgr(object.getClass());
        if (objectMgr == null) {
            if (callback != null) {
                callback.done(null);
            }
            return;
        }
        objectMgr.removeLoadedObject(object, callback);
    }

    /**
     * Copies this user's loaded objects into the current user's data; the callback must be
     * non-null, because each early exit calls it directly.
     */
    public void copyToCurrentUser(SaveCallback callback) {
        if (user == null) {
            callback.done(null);
            return;
        }
        if (user == SCParseUserMgr.inst().currentUser()) {
            SCParseLog.i("SCParse/.....DATA", "copyToCurrentUser: won't copy because user " + user.toLogName() + " is already current");
            callback.done(null);
            return;
        }
        // Copying reads getLoadedObjects, so data that is not loaded would copy nothing.
        if (!isLoaded()) {
            SCParseLog.i("SCParse/.....DATA", "copyToCurrentUser: can't copy because user " + user.toLogName() + " is not loaded");
            callback.done(null);
            return;
        }
        if (!hasNonTrivialData()) {
            SCParseLog.i("SCParse/.....DATA", "copyToCurrentUser: won't copy because user " + user.toLogName() + " has no nontrivial data");
            callback.done(null);
            return;
        }
        SCParseLog.i("SCParse/.....DATA", "copyToCurrentUser " + user.toLogName());
        // Both lists start empty and grow in step, each original at the same index as its copy, so
        // objects copied later can have their references rewritten to earlier copies.
        this.copyDataIndexed(0, objectArrayMgrs,
                SCParseUserMgr.inst().currentUser().getUserData().objectArrayMgrs,
                new ArrayList<SCParseObject>(),
                new ArrayList<SCParseObject>(),
                callback);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoadingCancelling() {
        return loadingCancelling;
    }

    public boolean hasNoData() { return noData; }

    /**
     * True as soon as any registered manager reports non-trivial data; false when none do or none
     * are registered.
     */
    public boolean hasNonTrivialData() {
        for (SCParseObjectArrayMgr objectArrayMgr : objectArrayMgrs) {
            if (objectArrayMgr.hasNonTrivialData()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only raises the cancel flag, and only while loading; work already handed to a manager still
     * runs, and the chains stop at their next check between managers.
     */
    public void cancelLoading() {
        SCParseLog.w("SCParse/DATA SYNC", "cancelLoading is not fully implemented");
        if (isLoading()) {
            loadingCancelling = true;
        }
    }
    public void clearSkyObjectValidations() {
        for (SCParseObjectArrayMgr objectArrayMgr : objectArrayMgrs) {
            objectArrayMgr.clearSkyObjectValidations();
        }
    }

    //
    // Utility
    //

    public SCParseObjectArrayMgr getObjectMgr(Class<?extends SCParseObject> cls) {
        // Resolves the Java class to its Parse class name, then looks it up by name.
        return getObjectMgr(SCParseObject.getParseClassNameFromClass(cls));
    }

    public SCParseObjectArrayMgr getObjectMgr(String parseClassName) {
        return objectMgrMap == null ? null : objectMgrMap.get(parseClassName);
    }

    private String getDataLastUpdatedAtPrefsKey(String parseClassName) {
        // Needs a non-null user; the key changes with the user's object id, so each account keeps
        // its own timestamps.
        return PREFS_UPDATEDAT_PREFIX + user.getObjectId() + parseClassName;
    }

    /**
     * Reports 1 when any manager has local objects and 0 otherwise; managers are checked in order
     * and the walk stops at the first hit.
     */
    public void hasAnyData(CountCallback countCallback) {
        hasAnyDataIndexed(0, objectArrayMgrs, countCallback);
    }


    private void hasAnyDataIndexed(int ix, ArrayList<SCParseObjectArrayMgr> objectMgrs, CountCallback countCallback) {
        // The end of the list is reached only when no manager reported objects, so the result is
        // 0.
        if (ix < 0 || ix >= objectMgrs.size()) {
            countCallback.done(0, null);
            return;
        }
        SCParseObjectArrayMgr objectMgr = objectMgrs.get(ix);
        objectMgr.countLocalSCObjects(new CountCallback(){
            @Override
            public void done(int howMany, ParseException e) {
                // A counting error is passed on only with a positive count; with a zero count it
                // is dropped and the walk moves on.
                if (howMany > 0) {
                    countCallback.done(1, e);
                    return;
                }
                hasAnyDataIndexed(ix + 1, objectMgrs, countCallback);
            }
        });
    }

    /**
     * The callback gets 1 to pull and 0 not to. A full refresh always pulls without asking the
     * server. Anonymous users, and opaque users after a successful sync, skip the cloud check and
     * get 0. A class with no lastUpdatedAt is sent as "". When the cloud call fails, the result is
     * 1 unless the error should stop the sync, and the error is passed along.
     */
    private void shouldPullNewDataFromServer(boolean fullRefresh, CountCallback countCallback) {
        // With no callback nothing is done, not even the cloud call.
        if (countCallback == null) { return; }
        if (fullRefresh) {
            countCallback.done(1, null);
            return;
        }
        if (!user.isAnonymous() && (!user.isOpaque() || !synchronizedSuccessfully)) {
            Map<String,String> arg = new HashMap<String,String>();
            for (SCParseObjectArrayMgr objectArrayMgr : objectArrayMgrs) {
                if (objectArrayMgr.lastUpdatedAt != null) {
                    // Date.toString() formats the time in the device's default time zone, so that
                    // text is what the cloud function receives.
                    arg.put(objectArrayMgr.getParseClassName(), objectArrayMgr.lastUpdatedAt.toString());
                    Log.d("SCParse/DATA SYNC", objectArrayMgr.getParseClassName() + ": " + objectArrayMgr.lastUpdatedAt.toString());
                } else {
                    arg.put(objectArrayMgr.getParseClassName(), "");
                }
            }
            ParseCloud.callFunctionInBackground("hasChangesSinceUpdatedAt", arg, new FunctionCallback<Boolean>() {
                @Override
                public void done(Boolean result, ParseException e) {
                    boolean pullFromServer = false;
                    if (e == null) {
                        // A null result is treated as no changes.
                        if (result != null && result.booleanValue()) {
                            pullFromServer = true;
                        }
                    } else if (!SCParse.inst().errorShouldStopSyncWithServer(e)) {
                        pullFromServer = true;
                    }
                    countCallback.done(pullFromServer ? 1 : 0, e);
                }
            });
            return;
        }
        countCallback.done(0, null);
    }

    /**
     * Loads every manager's local objects in order; when already loaded it reports 1 at once
     * without touching the managers.
     */
    private void load(CountCallback countCallback) {
        if (isLoaded()) {
            countCallback.done(1, null);
            return;
        }
        SCParseLog.i("SCParse/DATA LOAD", "load: " + user.toLogName());
        final double startTime = Utility.currentTimeInSeconds();
        loadIndexed(0, objectArrayMgrs, new CountCallback() {
            @Override
            public void done(int howMany, ParseException parseException) {
                // With this format an elapsed time of 1234.567 seconds logs as "1,234.57 seconds
                // elapsed", using the default locale's grouping.
                SCParseLog.i("SCParse/DATA LOAD", String.format("%1$,.2f seconds elapsed", Utility.currentTimeInSeconds() - startTime));
                // Marked loaded however the managers fared, because loadIndexed always reports 1
                // with no error.
                loaded = true;
                noData = false;
                countCallback.done(howMany, parseException);
            }
        });
    }

    /**
     * Each manager loads, installs and refreshes its objects before the next one starts; errors
     * from a manager's load are not checked.
     */
    private void loadIndexed(final int ix, ArrayList<SCParseObjectArrayMgr> objectMgrs, final CountCallback countCallback) {
        if (ix < 0 || ix >= objectMgrs.size()) {
            countCallback.done(1, null);
            return;
        }
        final SCParseObjectArrayMgr objectMgr = objectMgrs.get(ix);
        objectMgr.load(new FindCallback<SCParseObject>() {
            @Override
            public void done(List<SCParseObject> loadedObjects, ParseException e) {
                objectMgr.installLoadedObjects(loadedObjects);
                objectMgr.refreshLoadedObjects();
                // Reads the size of the returned list, so a manager's load must hand back a
                // non-null list.
                SCParseLog.i("SCParse/DATA LOAD", loadedObjects.size() + " " + objectMgr.getParseClassName());
                loadIndexed(ix + 1, objectMgrs, countCallback);
            }
        });

    }

    private boolean userNeedsRefresh() {
        // True when this instance no longer belongs to the current user or the user must sign in
        // again; the sync steps then stop before doing more.
        return user != SCParseUser.currentUser() || user.mustReauthenticate();
    }

    /**
     * Copies one source manager per step; the walk ends at the end of the shorter list, so the
     * target list only bounds the index.
     */
    private void copyDataIndexed(final int ix,
                                 final ArrayList<SCParseObjectArrayMgr> fromObjectMgrs,
                                 final ArrayList<SCParseObjectArrayMgr> toObjectMgrs,
                                 final ArrayList<SCParseObject>fromXTrObjects,
                                 final ArrayList<SCParseObject>toXTrObjects,
                                 final SaveCallback saveCallback) {
        if (ix < 0 || ix >= fromObjectMgrs.size() || ix >= toObjectMgrs.size()) {
            saveCallback.done(null);
            return;
        }
        ArrayList<SCParseObject> persistObjects = new ArrayList<SCParseObject>();
        SCParseObjectArrayMgr fromOam = fromObjectMgrs.get(ix);
        for (SCParseObject fromObject : (ArrayList<SCParseObject>) fromOam.getLoadedObjects()) {
            // The copy is given the originals and copies made so far, in matching positions, to
            // resolve its references.
            SCParseObject toObject = fromObject.makeTransferableCopyWithReferences(fromXTrObjects, toXTrObjects);
            // A null copy is skipped and not recorded, so later objects cannot be pointed at it.
            if (fromObject == null || toObject == null) { continue; }
            fromXTrObjects.add(fromObject);
            toXTrObjects.add(toObject);
            // The copy takes the current user's ACL and owner before it is saved.
            toObject.setACL(SCParseUserMgr.inst().currentUser().getACL());
            toObject.setUser(SCParseUserMgr.inst().currentUser());
            persistObjects.add(toObject);
        }
        // Copies are saved through the source manager, and a save error does not stop the walk to
        // the next class.
        fromOam.pinAndSaveAll(persistObjects, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                copyDataIndexed(ix+1, fromObjectMgrs, toObjectMgrs,
                        fromXTrObjects, toXTrObjects, saveCallback);
            }
        });
    }

    //
    // Listeners
    //

    public void addFetchedDataListenerForKeys(UserDataListener listener, ArrayList<String> keys) {
        // A null key list registers nothing.
        if (keys == null) return;
        for (String key : keys) {
            addFetchedDataListenerForKey(listener, key);
        }
    }

    public void addFetchedDataListenerForKey(UserDataListener listener, String key) {
        // A null listener is ignored; a listener already in a key's list is not added again, and
        // lists are created on first use.
        if (listener == null) return;
        ArrayList<UserDataListener> listenerList = dataListeners.get(key);
        if (listenerList == null) {
            listenerList = new ArrayList<UserDataListener>();
            dataListeners.put(key, listenerList);
        }
        if (listenerList.contains(listener)) {
            return;
        }
        listenerList.add(listener);
    }
    public void removeFetchedDataListenerForKeys(UserDataListener listener, ArrayList<String> keys) {
        // A null key list removes nothing.
        if (keys == null) return;
        for (String key : keys) {
            removeFetchedDataListenerForKey(listener, key);
        }
    }
    public void removeFetchedDataListenerForKey(UserDataListener listener, String key) {
        // A key's list stays in the map even after its last listener is removed.
        ArrayList<UserDataListener> listenerList = dataListeners.get(key);
        if (listenerList == null || !listenerList.contains(listener)) {
            return;
        }
        listenerList.remove(listener);
    }
    /**
     * Calls only the listeners registered under this exact key, in the order they were added.
     */
    public void callDataListenersForKey(String key) {
        ArrayList<UserDataListener> listenerList = dataListeners.get(key);
        if (listenerList == null) { return; }
        for (UserDataListener listener : listenerList) {
            listener.handleDataEvent(key);
        }
    }
    /**
     * Sends the key to every registered listener, whatever key it was registered under, and calls
     * each listener once; a listener under both k1 and k2 gets DATA_LOAD_STARTED a single time.
     */
    public void callAllDataListenersWithKey(String key) {
        if (key == null) { return; }
        if (dataListeners == null || dataListeners.size() == 0) { return; }
        ArrayList<UserDataListener> listenerList = new ArrayList<UserDataListener>();
        for (String currentKey : dataListeners.keySet()) {
            ArrayList<UserDataListener> currentListeners = dataListeners.get(currentKey);
            for (UserDataListener currentListener : currentListeners) {
                if (!listenerList.contains(currentListener)) {
                    listenerList.add(currentListener);
                }
            }
        }
        for (UserDataListener currentListener : listenerList) {
            currentListener.handleDataEvent(key);
        }

    }

    //
    // Loading and syncing
    //

    public void loadLocalDataIfItExists(CountCallback countCallback) {
        // Reports 1 when data is already loaded or known to be absent, and 0 when a load is
        // already running, without waiting for it.
        if (isLoaded() || hasNoData()) {
            if (countCallback != null) {
                countCallback.done(1, null);
            }
            return;
        }
        if (isLoading()) {
            if (countCallback != null) {
                countCallback.done(0, null);
            }
            return;
        }
        callAllDataListenersWithKey(DATA_LOAD_STARTED);
        // Set after the start broadcast and before the asynchronous check, so a second call made
        // meanwhile gets 0.
        loading = true;
        hasAnyData(new CountCallback(){
            @Override
            public void done(int ix, ParseException hasAnyError) {
                // When the current user changed during the check, this instance stops loading and
                // hands the callback to the new current user's loadLocalData.
                if (user != SCParseUser.currentUser()) {
                    loading = false;
                    SCParseUser.currentUser().loadLocalData(countCallback);
                    return;
                }
                // A positive value from hasAnyData means at least one manager has local objects.
                if (ix > 0) {
                    load(new CountCallback(){
                        @Override
                        public void done(int ix, ParseException loadError) {
                            noData = false;
                            loading = false;
                            user.synchronizeTimeReset();
                            if (user != SCParseUser.currentUser()) {
                                SCParseUser.currentUser().loadLocalData(countCallback);
                                return;
                            }
                            // Restores each class's last server update time; a stored 0, which a
                            // full sync also writes, leaves lastUpdatedAt unchanged.
                            if (SCParse.inst().getActivity() != null) {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SCParse.inst().getActivity());
                                for (SCParseObjectArrayMgr objectArrayMgr : objectArrayMgrs) {
                                    String key = getDataLastUpdatedAtPrefsKey(objectArrayMgr.getParseClassName());
                                    long time = prefs.getLong(key, 0);
                                    if (time > 0) {
                                        objectArrayMgr.lastUpdatedAt = new Date(time);
                                    }
                                }
                            }
                            callAllDataListenersWithKey(DATA_LOAD_FINISHED);
                            if (countCallback != null) {
                                countCallback.done(1, null);
                            }
                        }
                    });
                    return;
                }
                SCParseLog.i("SCParse/DATA LOAD", "no local data for " + user.toLogName());
                // Remembering the empty result makes later calls report 1 without checking the
                // store again.
                noData = true;
                loading = false;
                user.synchronizeTimeReset();
                callAllDataListenersWithKey(DATA_LOAD_FINISHED);
                if (countCallback != null) {
                    countCallback.done(0, null);
                }
            }
        });
    }

    /**
     * Returns false and passes 0 to the callback when it cannot start; true means the load and
     * sync chain was started, and its outcome arrives through the callback.
     */
    public boolean loadAndSyncWithServer(final boolean complete, final CountCallback countCallback) {
        if (isLoading()) {
            SCParseLog.i("SCParse/DATA SYNC", "Not syncing with server or loading " + user.toLogName() + " because user is currently synchronizing or loading");
            // A full sync asked for while busy is remembered instead of dropped.
            if (complete) { pendingFullSync = true; }
            if (countCallback != null) { countCallback.done(0, null); }
            return false;
        }
        // A full sync erases every class's stored and in-memory update time, so the next pull is
        // not limited to changes after a timestamp; with no activity available, the pending flag
        // stays set.
        if ((complete || pendingFullSync) && SCParse.inst().getActivity() != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SCParse.inst().getActivity()).edit();
            for (SCParseObjectArrayMgr objectArrayMgr : objectArrayMgrs) {
                editor.putLong(getDataLastUpdatedAtPrefsKey(objectArrayMgr.getParseClassName()), 0);
                objectArrayMgr.lastUpdatedAt = null;
            }
            editor.commit();
            pendingFullSync = false;
        }
        // Checked after the reset, so a full-sync reset still happens even when this call is
        // refused for cancelling.
        if (isLoadingCancelling()) {
            SCParseLog.i("SCParse/DATA SYNC", "Not syncing with server or loading " + user.toLogName() + " because current process is cancelling");
            if (countCallback != null) { countCallback.done(0, null); }
            return false;
        }
        // Local data is always loaded before syncing; the result of the local load is not
        // inspected.
        loadLocalDataIfItExists(new CountCallback(){
            @Override
            public void done(int ix, ParseException e) {
                // Set again because the local load clears the flag when it finishes, and the sync
                // must still block other callers.
                loading = true;
                if (!isLoaded()) {
                    SCParseLog.i("SCParse/DATA SYNC", "syncWithServer " + user.toLogName() + ": DOWNLOADING OR CREATING ALL DATA");
                } else {
                    SCParseLog.i("SCParse/DATA SYNC", "syncWithServer " + user.toLogName() + ": SYNC WITH SERVER ONLY");
                }
                final double startTime = Utility.currentTimeInSeconds();
                callAllDataListenersWithKey(DATA_FETCH_STARTED);
                syncWithServer(complete, new SaveCallback() {
                    public void done(ParseException parseException) {
                        // The returned flag is used only to decide whether to record a successful
                        // sync below.
                        boolean cancelled = SCParseObjectArrayMgr.clearDataSyncCancelled();
                        String timeString = String.format("%1$,.2f seconds elapsed", Utility.currentTimeInSeconds() - startTime);
                        // The user changed during the sync, so this instance gives up and starts a
                        // full sync for the current user; FETCH_FINISHED is sent here only when
                        // that restart is refused, because a started restart sends its own.
                        if (user != SCParseUser.currentUser()) {
                            SCParseLog.i("SCParse/DATA SYNC", "NOT CURRENT " + user.toLogName() + " (" + SCParseUser.currentUser().toLogName() + "is current)" + timeString);
                            loading = false;
                            if (isLoadingCancelling()) {
                                loadingCancelling = false;
                                callAllDataListenersWithKey(DATA_FETCH_CANCELLED);
                            }
                            if (!UserData.currentUserData().loadAndSyncWithServer(true, new CountCallback() {
                                @Override
                                public void done(int ix, ParseException e) {
                                    if (countCallback != null) {
                                        countCallback.done(ix, e);
                                    }
                                }
                            })) {
                                callAllDataListenersWithKey(DATA_FETCH_FINISHED);
                            }
                            return;
                        }
                        // A cancelled sync reports 0 and leaves the loaded flag as it was.
                        if (isLoadingCancelling()) {
                            SCParseLog.i("SCParse/DATA SYNC", "CANCELLED for user " + user.toLogName() + " " + timeString);
                            loadingCancelling = false;
                            loading = false;
                            callAllDataListenersWithKey(DATA_FETCH_CANCELLED);
                            if (countCallback != null) {
                                countCallback.done(0, null);
                            }
                            return;
                        }
                        SCParseLog.i("SCParse/DATA SYNC", "COMPLETE for user " + user.toLogName() + " " + timeString);
                        noData = false;
                        // A first load that happened through the sync, with no local data before,
                        // also broadcasts LOAD_FINISHED.
                        boolean newLoad = !loaded;
                        loaded = true;
                        loading = false;
                        if (newLoad) {
                            callAllDataListenersWithKey(DATA_LOAD_FINISHED);
                        }
                        if (pendingFullSync) {
                            // The same callback goes to the follow-up full sync, so the caller
                            // sees one final result.
                            if (!UserData.currentUserData().loadAndSyncWithServer(true, countCallback)) {
                                callAllDataListenersWithKey(DATA_FETCH_FINISHED);
                            }
                            return;
                        }
                        // Important: above call is recursive and this is below it.
                        if (!cancelled && !SCParse.inst().dontSyncDataWithServer()) {
                            user.synchronizeTimeSetToNow();
                            synchronizedSuccessfully = true;
                        }
                        // Called after every sync that reaches this point, cancelled or not.
                        user.synchronizeWithServerOnStartup();
                        callAllDataListenersWithKey(DATA_FETCH_FINISHED);
                        if (countCallback != null) {
                            countCallback.done(1, null);
                        }
                    }
                });
            };
        });
        return true;
    }

    /**
     * Syncs one manager per step: it loads local objects, syncs them with the server, updates the
     * stored timestamp, installs changes and recurses to the next index.
     */
    private void syncWithServerIndexed(final int ix, final ArrayList<SCParseObjectArrayMgr> objectMgrs,
                                       final boolean complete, final boolean pullFromServer,
                                       final SaveCallback saveCallback) {
        // A pending cancel ends the walk and reports no error.
        if (isLoadingCancelling()) {
            saveCallback.done(null);
            return;
        }
        // Disabled syncing or a stale user stops the walk only once data is loaded; on a first
        // load the walk continues so every manager still gets its objects installed.
        if ((SCParse.inst().dontSyncDataWithServer() || userNeedsRefresh()) && isLoaded()) {
            if (userNeedsRefresh()) {
                SCParseLog.i("SCParse/DATA SYNC", "cancelling for " + (ix >= 0 && ix < objectMgrs.size() ? objectMgrs.get(ix).getParseClassName() : "mgr out of range") + " because userNeedsRefresh(): " + user.toLogName());
            }
            saveCallback.done(null);
            return;
        }
        if (ix < 0 || ix >= objectMgrs.size()) {
            saveCallback.done(null);
            return;
        }
        final SCParseObjectArrayMgr objectMgr = objectMgrs.get(ix);
        objectMgr.load(new FindCallback<SCParseObject>(){
            @Override
            public void done(List<SCParseObject> localObjects, ParseException e) {
                // A copy of the time taken before the sync, so a change to the manager's value
                // during the sync cannot alter what is compared below.
                final Date lastUpdatedAtBeforeSync = objectMgr.lastUpdatedAt == null ? null : (Date) objectMgr.lastUpdatedAt.clone();
                objectMgr.syncObjectsToAndFromServer(localObjects, complete, pullFromServer, new SCDataSyncCallback<SCParseObject>(){
                    @Override
                    public void done(List<SCParseObject> syncedObjects, int countAdded, int countUpdated, Date updatedAt, Exception pe) {
                        // The server time is written to preferences only when it differs from the
                        // snapshot taken before the sync. The in-memory lastUpdatedAt is then
                        // set to it as well, so later syncs send the new value.
                        if (SCParse.inst().getActivity() != null && updatedAt != null && (lastUpdatedAtBeforeSync == null || !updatedAt.equals(lastUpdatedAtBeforeSync))) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SCParse.inst().getActivity()).edit();
                            editor.putLong(getDataLastUpdatedAtPrefsKey(objectMgr.getParseClassName()), updatedAt.getTime());
                            objectMgr.lastUpdatedAt = updatedAt;
                            editor.commit();
                        }
                        // Objects are reinstalled only on a change or before the first load; 5
                        // local and 5 synced objects with zero counts skip it, while 5 local and 4
                        // synced objects reinstall.
                        int oldSize = localObjects != null ? localObjects.size() : 0;
                        int newSize = syncedObjects != null ? syncedObjects.size() : 0;
                        if (countUpdated > 0 || countAdded > 0 || oldSize != newSize || !isLoaded()) {
                            SCParseLog.i("SCParse/DATA SYNC", "updated " + countUpdated + ", added " + countAdded + " total: " + objectMgr.getLoadedObjects().size() + " " + objectMgr.getParseClassName());
                            objectMgr.installLoadedObjects(syncedObjects);
                        }
                        // Refresh runs for every manager; sync errors are not checked, and the
                        // walk continues to the next manager.
                        objectMgr.refreshLoadedObjects();
                        syncWithServerIndexed(ix + 1, objectMgrs, complete, pullFromServer, saveCallback);
                    }
                });
            };
        });
    }

    /**
     * The pull flag computed once here applies to every manager in the forward pass; deletion sync
     * runs only after that pass, and the forward pass's error is the one reported.
     */
    private void syncWithServer(final boolean complete, final SaveCallback saveCallback) {
        shouldPullNewDataFromServer(complete, new CountCallback(){
            @Override
            public void done(int ix, ParseException e) {
                // These branches only log; whichever one matches, the pull flag passed on is still
                // whether the value is above 0.
                if (complete) {
                    Log.v("SCParse/DATA SYNC", "shouldPullNewDataFromServer: fullRefresh so pulling from server");
                } else if (e != null && SCParse.inst().errorShouldStopSyncWithServer(e)) {
                    // Here the check returned 0, so the object sync still runs but with pulling
                    // turned off.
                    Log.v("SCParse/DATA SYNC", "shouldPullNewDataFromServer: network error so NOT pulling from server");
                } else if (e != null && ix > 0) {
                    Log.v("SCParse/DATA SYNC", "shouldPullNewDataFromServer: error with cloud function so pulling from server");
                } else if(ix > 0) {
                    Log.v("SCParse/DATA SYNC", "shouldPullNewDataFromServer: new data on server so pulling from server");
                } else {
                    Log.v("SCParse/DATA SYNC", "shouldPullNewDataFromServer: NO new data on server so NOT pulling from server");
                }
                syncWithServerIndexed(0, objectArrayMgrs, complete, ix > 0, new SaveCallback() {
                    @Override
                    public void done(final ParseException eSave) {
                        // Deletions start from the last registered manager and move toward the
                        // first.
                        syncDeletionsIndexed(objectArrayMgrs.size()-1, objectArrayMgrs, new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                saveCallback.done(eSave);
                            };
                        });
                    }
                });
            }
        });
    }

    /**
     * Sends one manager's deletions per step, moving downward; a cancel or a stale user stops it
     * at once, and its errors are not passed on.
     */
    private void syncDeletionsIndexed(final int ix, final ArrayList<SCParseObjectArrayMgr> objectMgrs, final DeleteCallback deleteCallback) {
        if (isLoadingCancelling() || userNeedsRefresh()) {
            deleteCallback.done(null);
            return;
        }
        // Disabled syncing stops deletions only once data is loaded, in line with the forward
        // sync.
        if (SCParse.inst().dontSyncDataWithServer() && isLoaded()) {
            deleteCallback.done(null);
            return;
        }
        if (ix < 0 || ix >= objectMgrs.size()) {
            deleteCallback.done(null);
            return;
        }
        SCParseObjectArrayMgr objectMgr = objectMgrs.get(ix);
        objectMgr.syncDeletionsToServer(new DeleteCallback(){
            @Override
            public void done(ParseException e) {
                syncDeletionsIndexed(ix - 1, objectMgrs, deleteCallback);
            }
        });
    }


}
