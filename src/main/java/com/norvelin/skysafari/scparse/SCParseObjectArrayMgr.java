/*
 * Keeps one user's objects of a single Parse class in an in-memory list and keeps that list in
 * step with a named local datastore pin and with the server. Loading runs a paged query against
 * the pin (findPagedObjects, then mergeFoundObjectsAtIndex). The caller then passes the results to
 * installLoadedObjects, which sorts them, finalizes them and notifies data listeners. Add, insert,
 * move and remove calls change the list, renumber sort order through SortedObjectArray when the
 * class has a sort field, and pin-and-save what they touched. Syncing uploads new and dirty
 * objects, pushes local soft-deletions, pulls records updated since lastUpdatedAt, and hands the
 * merged list back through SCDataSyncCallback. Bulk server calls fall back to one-object-at-a-time
 * recursive chains on certain errors, and a static cancel flag shared by every manager halts
 * further automatic syncing.
 */
package com.norvelin.skysafari.scparse;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses name the managed class through getSCParseObjectClass, and the Parse class name, pin
 * name and log name are all derived from it.
 */
public abstract class SCParseObjectArrayMgr<T extends SCParseObject> implements SCParseObjectLogging  {
    /**
     * High-water mark of the newest updatedAt seen on non-deleted server records;
     * syncObjectsFromServer only asks for records newer than this, and null means every record of
     * the user is pulled.
     */
    public Date lastUpdatedAt;

    /**
     * Page size for findPagedObjects; together with MAX_PAGES it caps a paged find at 500 * 50 =
     * 25,000 objects.
     */
    public static int MAX_OBJECTS_PER_PAGE = 500;
    public static int MAX_PAGES = 50;
    /**
     * Static, so one flag covers every manager and user; only setDataSyncCancelledFromError sets
     * it and only clearDataSyncCancelled resets it.
     */
    static boolean dataSyncCancelled = false;

    /**
     * The methods here change this list in place rather than replacing it, so a list returned by
     * getLoadedObjects reflects later installs, edits and unloads.
     */
    protected ArrayList<T> loadedObjects = null;
    /**
     * Owner of the managed objects; getUserData returns null until setUser runs, so listener calls
     * and loadAndFetch need it set first.
     */
    private SCParseUser user = null;
    /**
     * True from the start of a sync pass until it calls back; every exit path of the sync methods
     * resets it before invoking the caller's callback.
     */
    private boolean dataSyncing = false;

    public SCParseObjectArrayMgr() {
        super();
        loadedObjects = new ArrayList<>();
    }

    /**
     * With no user given it falls back to the signed-in user, and returns null only when neither
     * exists.
     */
    public static SCParseObjectArrayMgr getArrayMgrForUserForClass(SCParseUser forUser, Class<? extends SCParseObject> objectClass) {
        if (forUser == null) {
            forUser = SCParseUser.currentUser();
        }
        if (forUser != null) {
            return forUser.getUserData().getObjectMgr(objectClass);
        }
        return null;
    }

    // resets the cancelled flag, returning its previous value
    public static boolean clearDataSyncCancelled() {
        boolean wasCancelled = dataSyncCancelled;
        dataSyncCancelled = false;
        return wasCancelled;
    }

    /**
     * Default true; while true, queries are limited to a user and added objects get this manager's
     * user set, so classes without a user pointer override it to false.
     */
    public boolean hasUserField() {return true;}

    public void refreshLoadedObjects()  {}  // null implementation, but subclasses can override to trigger updates
    
    abstract public Class<? extends SCParseObject> getSCParseObjectClass();

    /**
     * Derived from the managed class, so overriding getSCParseObjectClass changes the query class,
     * the pin name and the log name together.
     */
    public String getParseClassName() {
        return SCParseObject.getParseClassNameFromClass(getSCParseObjectClass());
    }
    
    /**
     * Every local datastore query and pin in this manager uses this one name, so objects pinned
     * here are the ones load and count find again.
     */
    public String getPinName() { return getParseClassName(); }

    /**
     * Filters on the signed-in user, not this manager's user field, and excludes records whose
     * deleted key is true; the sync methods build their own queries and match this manager's user
     * instead.
     */
    public ParseQuery addSearchKeysToQuery(ParseQuery curQuery) {
        if (hasUserField()) {
	        curQuery.whereEqualTo(SCParseObject.KEY_USER, SCParseUser.currentUser());
        }
        curQuery.whereNotEqualTo(SCParseObject.KEY_DELETED, true);

        return curQuery;
    }

    /**
     * Hook for subclasses to include pointed-to objects; loadAndFetch skips it when retrying with
     * forceSeparateFind.
     */
    public ParseQuery addIncludeKeysToQuery(ParseQuery curQuery) { return curQuery;  }
 
    protected SCParseUser getUser() {
        return this.user;
    }
    
    protected UserData getUserData() {
    	if (this.user != null) {
    		return this.user.getUserData();
    	}
    	return null;
    }
    
    /**
     * Adding first matters: hasSortField reads the first loaded object, so the very first object
     * can enable sort order. The sort order is the new object's index, size less one.
     */
    public void addLoadedObject(T curObject, final SaveCallback saveCallback) {
        addToLoadedObjectsArray(curObject);

        if (hasSortField()) {
        	curObject.setSortOrder(loadedObjects.size() - 1);
        }

        if (hasUserField()) {
	        curObject.setUser(this.user);
		}

        // The object is already in loadedObjects before persistence starts, so it stays listed
        // even if the save later fails.
        curObject.persistForUserData(saveCallback);
    }

   /**
    * Unlike addLoadedObject, this sets neither sort order nor user; the steps run in the order:
    * prepare aux data for every object, pin and save the batch, then persist aux data in the save
    * callback.
    */
   public void  addLoadedObjects(final ArrayList<T> curObjects, final SaveCallback saveCallback) {
       // add them to the array here, even though we don't yet know if the save will succeed
       for (final T curObject : curObjects) {
           addToLoadedObjectsArray(curObject);
           curObject.prepareAuxToPersistForUserData(null);
       }

       // One pinAndSaveAll covers the whole batch: a pin under this manager's pin name, then a
       // bulk save with a per-object fallback.
       pinAndSaveAll(curObjects, new SaveCallback() {
           @Override
           public void done(ParseException e) {
               for (final SCParseObject curObject : curObjects) {
                   curObject.persistAuxForUserData(null);
               }

               if (saveCallback != null) {
                   saveCallback.done(null);
               }
           }
       });
    }

    /**
     * addLoadedObject and addLoadedObjects insert through this overridable hook, while
     * insertLoadedObject adds by index directly.
     */
    protected void addToLoadedObjectsArray(T curObject) {
        loadedObjects.add(curObject);
	}
	
	/**
	 * Listeners are keyed per managed class; this needs a user set, because getUserData is null
	 * without one.
	 */
	protected void callDataListenersWithUpdateKey() {
		// send notice of update to any callers listening
        UserData parseUserData = getUserData();
		String dataKey = UserData.getDataUpdateKeyForClass(this.getSCParseObjectClass());
		parseUserData.callDataListenersForKey(dataKey);
	}
	
	/**
	 * Same as the update notice but uses the class's completion key, with the same need for a set
	 * user.
	 */
	protected void callDataListenersWithCompleteKey() {
		// send notice of completion to any callers listening
        UserData parseUserData = getUserData();
		String dataKey = UserData.getDataCompleteKeyForClass(this.getSCParseObjectClass());
		parseUserData.callDataListenersForKey(dataKey);
	}

    public void clearSkyObjectValidations() {
        for(T curObject : loadedObjects){
            curObject.clearSkyObjectValidation();
        }
    }

    /**
     * Counts in the local pin with the same user and not-deleted filters as loading; the count and
     * any error both reach the caller after the failure is logged.
     */
    public void countLocalSCObjects(final CountCallback countCallback) {
        ParseQuery query  = ParseQuery.getQuery(this.getParseClassName());
        query = addSearchKeysToQuery(query);
        query.fromPin(getPinName());
        query.ignoreACLs();

        query.countInBackground(new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                handleFailure("countInBackground", e);
                if (countCallback != null) {
                    countCallback.done(i, e);
                }
            }
        });
    }

    /**
     * Counts every loaded object whose referencesObj reports true for the given object; 0 when
     * none do.
     */
    public int countReferenceToObjectInLoadedObjects (SCParseObject curObject) {
        int result = 0;
        for(T thisObject : this.loadedObjects){
            if (thisObject.referencesObj(curObject)) {
                result++;
            }
        }
        return result;
    }

    /**
     * Soft delete: each object is marked by prepareForDeletion, the marks are bulk-saved so server
     * records are flagged, then the objects are unpinned locally; with server sync turned off
     * nothing is marked and the callback gets success at once.
     */
    public void deleteAllSC(ArrayList<T> initialSCParseObjects, final DeleteCallback deleteCallback) {
        if (SCParse.inst().dontSyncDataWithServer()) {
            // skip the server entirely

            if (deleteCallback != null) {
                deleteCallback.done(null);
            }
            return;
        }

        // mark deleted
        for (T curObject : initialSCParseObjects){
            curObject.prepareForDeletion();
        }

        // save the deletion marks to update records already on the server side
        final ArrayList<T> objectsCopy = (ArrayList<T>) initialSCParseObjects.clone();
        SCParseObject.saveAllInBackground(objectsCopy, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                handleSuccessOrFailure("deleteAllSC : saveAllInBackground", e);

                if (e == null) {
                    // assume can remove all, go ahead
                    SCParseObject.unpinAllInBackground(objectsCopy, new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            handleFailure("deleteAllSC : unpinAllInBackground", e);
                            if (deleteCallback != null) {
                                deleteCallback.done(null);
                            }
                        }
                    });
                    return;
                } else {
                    int errorCode = e.getCode();
                    // For not-found, script, validation or multiple-object errors the bulk result
                    // can't be trusted, so each object is unpinned and deleted one by one starting
                    // at index 0.
                    if (errorCode == ParseException.OBJECT_NOT_FOUND ||
                            errorCode == ParseException.SCRIPT_ERROR ||
                            errorCode == ParseException.VALIDATION_ERROR ||
                            SCParse.inst().errorRepresentsMultiple(e)) {
                        // delete each object individually
                        deleteIndexedSC(0, objectsCopy, deleteCallback);
                    } else {
                        deleteCallback.done(e);
                    }
                }
            }
        });
    }

    /**
     * Recursive chain: each completion starts the next index, so 3 objects run unpinAndDelete on
     * 0, 1 and 2, and index 3 then ends with success; per-object errors are ignored, and the chain
     * also ends early if server sync is switched off midway.
     */
    private void deleteIndexedSC(final int idx, final List<T> fromObjects, final DeleteCallback deleteCallback) {
        if (idx >= fromObjects.size() || idx < 0 || SCParse.inst().dontSyncDataWithServer()){
            if (deleteCallback != null) {
                deleteCallback.done(null);
            }
            return;
        }

        T thisObject = fromObjects.get(idx);
        thisObject.unpinAndDelete(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                deleteIndexedSC(idx + 1, fromObjects, deleteCallback);
            }
        });
    }

    /**
     * Gate for the automatic sync entry points: true when a critical error has set the shared
     * cancel flag or when server sync is turned off globally.
     */
    public boolean dontAutoSyncDataWithServer() {
        if (getDataSyncCancelled()) {
            return true;
        }

        if (SCParse.inst().dontSyncDataWithServer()) {
            return true;
        }

        return false;
    }

    /**
     * With server sync turned off, the input list is handed back unchanged as the result.
     */
    public void fetchAllSC(final ArrayList<T> initialSCParseObjects, final FindCallback findCallback) {
        if (SCParse.inst().dontSyncDataWithServer()){
            if (findCallback != null) {
                findCallback.done(initialSCParseObjects, null);
            }
            return;
        }

        final ArrayList<T> objectsCopy = (ArrayList<T>) initialSCParseObjects.clone();
        SCParseObject.fetchAllInBackground(objectsCopy, new FindCallback<T>() {
            @Override
            public void done(List<T> results, ParseException e) {
                // A not-found or multiple-object error triggers per-object fetches; the caller
                // gets the list rebuilt by that pass along with the bulk call's error.
                if (e != null && (e.getCode() == ParseException.OBJECT_NOT_FOUND ||
                        SCParse.inst().errorRepresentsMultiple(e))) {
                    // fetch each object individually
                    fetchIndexedSC(0, objectsCopy, new ArrayList<T>(), new FindCallback<T>() {
                        @Override
                        public void done(List<T> results, ParseException eIndexed) {
                            if (findCallback != null) {
                                findCallback.done(results, e);
                            }
                        }
                    });
                } else {
                    handleFailure("fetchAllSC: fetchAllInBackground", e);
                    if (findCallback != null) {
                        findCallback.done(results, e);
                    }
                }
            }
        });
    }

    /**
     * Builds the output in input order, one entry per input: the fetched object, or the original
     * when the fetch returned null; with server sync off, each remaining object is copied across
     * unfetched.
     */
    private void fetchIndexedSC(final int idx, final ArrayList<T> fromObjects, final ArrayList<T> initialToObjects, final FindCallback findCallback) {
        if (idx >= fromObjects.size() || idx < 0) {
            if (findCallback != null) {
                findCallback.done(initialToObjects, null);
            }
            return;
        }

        final SCParseObject currentTableObject = fromObjects.get(idx);

        if (SCParse.inst().dontSyncDataWithServer()) {
            initialToObjects.add((T) currentTableObject);
            fetchIndexedSC(idx + 1, fromObjects, initialToObjects, findCallback);
            return;
        }

        currentTableObject.fetchInBackground(new GetCallback<T>() {
            @Override
            public void done(T thisTableObject, ParseException e) {
                final ArrayList<T> toObjects = initialToObjects;

                handleFailure("fetchIndexedSCParseObjects : " + toLogName() + " fetchInBackground", e);

                // A critical error ends the chain but keeps the output the same length as the
                // input, e.g. 5 objects failing at index 2 yield fetched 0 and 1 plus unfetched 2,
                // 3 and 4.
                if (SCParse.inst().errorShouldStopSyncWithServer(e)) {
                    // keep currentTableObject and all later objects, as is
                    for (int i = idx; i < fromObjects.size(); i++) {
                        initialToObjects.add(fromObjects.get(i));
                    }

                    if (findCallback != null) {
                        findCallback.done(toObjects, e);
                    } // else ignore, can't call any more
                    return;
                }

                if (thisTableObject != null){
                    initialToObjects.add(thisTableObject);
                } else {
                    initialToObjects.add(fromObjects.get(idx));
                }

                fetchIndexedSC(idx + 1, fromObjects, initialToObjects, findCallback);
            }
        });
    }

    /**
     * Re-reads each object from the local datastore in sequence; unlike the server version,
     * objects whose read returns null are dropped, so 4 inputs with one missing give 3 results.
     */
    public void fetchFromLDSAllSC(final List<T> initialSCParseObjects, final FindCallback findCallback) {
        fetchFromLDSIndexedSC(0, initialSCParseObjects, new ArrayList<T>(), findCallback);
    }

    private void fetchFromLDSIndexedSC(final int idx, final List<T> fromObjects, final ArrayList<T> initialToObjects, final FindCallback findCallback) {
        if (idx >= fromObjects.size() || idx < 0) {
            if (findCallback != null) {
                findCallback.done(initialToObjects, null);
            }
            return;
        }

        final SCParseObject currentTableObject = fromObjects.get(idx);
        currentTableObject.fetchFromLocalDatastoreInBackground(new GetCallback<T>() {
            @Override
            public void done(T thisTableObject, ParseException e) {
                handleFailure("fetchFromLDSIndexedSC : " + toLogName() + " fetchFromLocalDatastoreInBackground", e);

                if  (thisTableObject != null) {
                    initialToObjects.add(thisTableObject);
                }

                fetchFromLDSIndexedSC(idx + 1, fromObjects, initialToObjects, findCallback);
            }
        });
    }

    /**
     * Changes the passed query's limit here and its skip during paging; paging starts at skip 0
     * with an empty accumulator.
     */
    public void findPagedObjects(ParseQuery query, FindCallback callback) {
        query.setLimit(MAX_OBJECTS_PER_PAGE);

        mergeFoundObjectsAtIndex(query, 0, new ArrayList<T>(), callback);
    }

    /**
     * Returns the first loaded object whose matchesId accepts the value, or null.
     */
    public T findWithIdentifierInLoadedobjects(String searchValue) {
        for (T thisObj : getLoadedObjects()) {
            if (thisObj.matchesId(searchValue)) {
                return thisObj;
            }
        }

        return null;
    }

    /**
     * A null name matches nothing, and loaded objects with a null name are skipped; the comparison
     * is exact and case-sensitive.
     */
    public T findWithNameInLoadedobjects(String searchName) {
        if (searchName == null) {
            return null;
        }

        for (T thisObj : getLoadedObjects()) {
            if (thisObj.getName() != null && thisObj.getName().equals(searchName)) {
                return  thisObj;
            }
        }

        return null;
    }

    /**
     * Reads the static flag, so every manager reports the same value.
     */
    public boolean getDataSyncCancelled() {
        return dataSyncCancelled;
    }

    public boolean getDataSyncing() {
        return dataSyncing;
    }

    public ArrayList<T> getLoadedObjects() {
        return loadedObjects;
    }

    /**
     * Returns null, not an empty list, when no loaded object references the given one; the list is
     * created on the first match.
     */
    public ArrayList<T> getReferencingObjectsInLoadedObjects (SCParseObject curObject) {
        ArrayList<T> results =  null;

        for(T thisObject : this.loadedObjects){
            if (thisObject.referencesObj(curObject)) {
                if (results == null) {
                    results =  new ArrayList<>();
                }
                results.add(thisObject);
            }
        }

        return results;
    }

    public void handleSuccessOrFailure(String operation, ParseException e) {
        SCParse.inst().errorHandleSuccessOrFailure("SCParse/DATA SYNC", toLogName() + ": " + operation, e);
    }

    /**
     * Both log helpers use one tag and prefix the operation with toLogName, so a class named X
     * logs lines starting "XArrayMgr: ".
     */
    public void handleFailure(String operation, ParseException e) {
        SCParse.inst().errorHandleFailure("SCParse/DATA SYNC", toLogName() + ": " + operation, e);
    }

    public boolean hasNonTrivialData() {
        return loadedObjects.size() > 0;
    }

    /**
     * Decided by the first loaded object alone, so an empty list reports false even for a class
     * that has a sort field; addLoadedObject relies on this by adding before it checks.
     */
    public boolean hasSortField() {
        if (loadedObjects.size() > 0) {
            return loadedObjects.get(0).hasSortOrderField();
        }

        return false;
    }

    /**
     * An index outside 0..size-1, including size itself, falls back to appending, so with 4 loaded
     * objects an index of 4 appends with sort order 4.
     */
    public void insertLoadedObject(T insertObject, int idx, final SaveCallback saveCallback) {
        if (idx < 0 || idx >= loadedObjects.size()) {
            addLoadedObject(insertObject, saveCallback);
        } else {
            loadedObjects.add(idx, insertObject);

            if (hasUserField()) {
		        insertObject.setUser(this.user);
			}

            if (hasSortField()) {
                // Sort orders of the inserted object and of the objects after it come from this
                // reconcile call; the flag records whether any stored order changed.
                final boolean wasReordered = SortedObjectArray.reconcileObjectOrderInArray(loadedObjects);

                // The inserted object is saved first, then the whole list is pinned and saved
                // without waiting only if the reconcile changed other objects; on this path
                // saveCallback must not be null.
                insertObject.persistForUserData(new SaveCallback() {
		            @Override
                    public void done(ParseException e) {
                        if (wasReordered) {
				            pinAndSaveAll(loadedObjects, null);
                        }
                        saveCallback.done(e);
                    }
                });
            } else {
                insertObject.persistForUserData(saveCallback);
            }
        }
    }

    /**
     * The identity check lets a caller pass loadedObjects itself, which clearing first would empty
     * before the copy.
     */
    public void installLoadedObjects(final List<T> installObjects) {
        if (installObjects != loadedObjects) {
            loadedObjects.clear();
            loadedObjects.addAll(installObjects);
        }

        if (hasSortField()) {
            // Sorting can pin-and-save the whole list when the order changed; finalizing and the
            // update notice follow in that order.
            sortLoadedObjectsToMatchObjectOrder();
        }

        for (final T curObject : loadedObjects) {
            curObject.finalizeForUserData();
        }

        callDataListenersWithUpdateKey();
    }

    /**
     * Plain load: a paged find from the pin with the include keys applied.
     */
    protected void load(FindCallback<T> loadCallback) {
        loadAndFetch(false, loadCallback);
    }

    /**
     * Returns the current list at once when the user's data is already loaded; otherwise it finds
     * from the local pin, and findCallback must not be null.
     */
    protected void loadAndFetch(final boolean forceSeparateFind, final FindCallback<T> findCallback) {
        if (this.getUserData().isLoaded()) {
            findCallback.done(loadedObjects, null);
            return;
        }

        ParseQuery query = ParseQuery.getQuery(getParseClassName());
        query = addSearchKeysToQuery(query);

		if (!forceSeparateFind) {
			query = addIncludeKeysToQuery(query);
		}

        query.fromPin(getPinName());
        query.ignoreACLs();

        findPagedObjects(query, new FindCallback<T>() {
            @Override
            public void done(List<T> results, ParseException e) {
                if (e == null && results != null) {
                    // mark each as having been pinned before, because it has
                    for (T curObject : results) {
                        // They came from the pin, so they are flagged as pinned.
                        curObject.alreadyPinned = true;
                    }

                    // Separate-fetch path: the found objects are re-read from the local datastore,
                    // and the caller gets those with the re-read's error.
                    if (forceSeparateFind && results.size() > 0) {
                        // if fetch fails, still just return the objects we found (so the user can correct them)
                        // with error information (so we tell the user something is wrong)
                        handleSuccessOrFailure("loadAndFetch: findPagedObjects with separateFetch", null);
                        fetchFromLDSAllSC(results, new FindCallback<T>() {
                            @Override
                            public void done(List<T> objects, ParseException e) {
                                findCallback.done(objects, e);
                            }
                        });
                        return;
                    }
                }

                // otherwise handle errors by letting the user know
                if (!forceSeparateFind) {
                    if (e != null) {
                        // Error code 120 on a find with include keys triggers one retry with
                        // forceSeparateFind true; since the retry runs only when forceSeparateFind
                        // is false, there is at most one retry.
                        if (e.getCode() == 120) {
                            // we suspect its a parse issue with composite objects, so try with separate fetch
                            loadAndFetch(true, findCallback);
                            return;
                        } else {
                            // return to the user the error, and proceed w/o further data attempts (or it will get into a loop)
                        }
                    }
                }

                // otherwise, on error or success with no objects, just return those results
                findCallback.done(results, e);
            }
        });
    }

    /**
     * Pages by skip: after each page the skip grows by the page's count, so 1,203 objects at 500
     * per page take skips 0, 500 and 1000, and the last page of 203 ends it.
     */
    private void mergeFoundObjectsAtIndex(final ParseQuery query, final int idx, final ArrayList<T> toArray, final FindCallback findCallback) {
        query.setSkip(idx);
        query.findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> results, ParseException e) {
                handleFailure("mergeObjectsAtIndex: findInBackground", e);

                if (results != null) {
                    // keep separate objects in this bucket
                    toArray.addAll(results);
                }

                // The error test comes first so a null results list is never sized; the caller
                // gets the pages gathered so far, and a limit of 0 or less means one request only.
                if (e != null || query.getLimit() <= 0 || results.size() < query.getLimit() || toArray.size() >= (MAX_PAGES * query.getLimit())) {
                    // either there was an error or all objects were fetched
                    if (findCallback != null) {
                        findCallback.done(toArray, e);
                    }
                } else {
                    mergeFoundObjectsAtIndex(query, idx+ results.size(), toArray, findCallback);
                }
            }
        });
    }

    public boolean moveLoadedObject(int fromIndex, int toIndex) {
        return moveObjectInArray(fromIndex, toIndex, loadedObjects);
    }

    /**
     * The rearrangement itself is done by SortedObjectArray; when anything moved, the whole list
     * is pinned and saved without waiting.
     */
    public boolean moveObjectInArray(int fromIndex, int toIndex, ArrayList<T> selectFrom) {
        boolean rearranged = SortedObjectArray.moveObjectInArray(fromIndex, toIndex, selectFrom);

        if (rearranged) {
		    pinAndSaveAll(selectFrom, null);
        }

        return rearranged;
    }

    /**
     * A null set is reported as success; every object in the copy is flagged pinned even if the
     * pin failed, and the pin error is only logged, so the callback always gets null.
     */
    protected void pinAndMarkAll(ArrayList<T> set, final SaveCallback saveCallback) {
        if (set == null) {
            if (saveCallback != null) {
                saveCallback.done(null);
            }
            return;
        }

        final ArrayList<T> objectsCopy = (ArrayList<T>) set.clone();
        SCParseObject.pinAllInBackground(this.getPinName(), objectsCopy, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                handleFailure("pinAndMarkAll : pinAllInBackground", e);
                for (SCParseObject thisObj : objectsCopy) {
                    thisObj.alreadyPinned = true;
                }

                if (saveCallback != null) {
                    saveCallback.done(null);
                }
            }
        });
    }

    /**
     * The save runs after the pin completes whether or not the pin worked, and it saves the
     * caller's list, not the pin's copy.
     */
    public void pinAndSaveAll(final ArrayList<T> set, final SaveCallback saveCallback) {
        pinAndMarkAll(set, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                saveAllSC(set, saveCallback);
            }
        });
    }

    /**
     * When reconciling changed any sort order, the whole list is pinned and saved without waiting;
     * the result tells whether that happened.
     */
    public boolean reconcileObjectOrder() {
        boolean reorderResult = SortedObjectArray.reconcileObjectOrderInArray(loadedObjects);

        if (reorderResult) {
			pinAndSaveAll(loadedObjects, null);
        }

        return reorderResult;
    }

    /**
     * Removal uses equals, and returns false when the object is not in the list.
     */
    protected boolean removeFromLoadedObjectsArray(T thisObj) {
        return loadedObjects.remove(thisObj);
	}
	
	/**
	 * Public removal always takes the forced path, with no warning step.
	 */
	public void removeLoadedObject(final T obj, final DeleteCallback deleteCallback) {
		removeLoadedObjectForce(obj, deleteCallback);
	}

    /**
     * With a null or empty forceString the object is removed; otherwise nothing is deleted and the
     * callback gets code -1 with both strings, e.g. "In use" and "3 lists" become "In use: 3
     * lists".
     */
    protected void removeLoadedObjectWarnOrForce(final T obj, String passedWarning, String forceString, final DeleteCallback deleteCallback) {
        if (forceString == null || forceString.length() <= 0) {

            removeLoadedObjectForce(obj, deleteCallback);
            return;
        }

        // otherwise, tell them what they are impacting, and return

        if (deleteCallback != null) {
            deleteCallback.done(new ParseException(-1, passedWarning + ": " + forceString));
        }

        return;
    }

    protected void removeLoadedObjectForce(final T obj, final DeleteCallback deleteCallback) {
        obj.deleteFromUserData(new DeleteCallback() {
            @Override
            public void done(final ParseException e) {
                // The list shrinks and sort orders are renumbered only after the user-data delete
                // succeeded; on error the list is unchanged and the error is forwarded.
                if (e == null) {
                    removeFromLoadedObjectsArray(obj);
                    reconcileObjectOrder();
                }

                if (deleteCallback != null) {
                    deleteCallback.done(e);
                }
            }
        });
    }

    /**
     * A null list is reported as success; aux deletes are started without waiting, then the soft
     * delete runs.
     */
    public void removeLoadedObjects(final ArrayList<T> removeObjects, final DeleteCallback deleteCallback) {
        if (removeObjects == null) {
            if (deleteCallback != null) {
                deleteCallback.done(null);
            }
            return;
        }

        for (T curObject : removeObjects) {
            curObject.deleteAuxFromUserData(null);
        }

        deleteAllSC(removeObjects, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                // Unlike single removal, these objects leave the list and sort orders are
                // renumbered whatever error the delete reports.
                for (T curObject : removeObjects) {
                    removeFromLoadedObjectsArray(curObject);
                }
                reconcileObjectOrder();

                if (deleteCallback != null) {
                    deleteCallback.done(e);
                }
            }
        });
    }

    /**
     * A null or empty list, or sync turned off, is reported as success without a server call;
     * otherwise a copy is bulk-saved.
     */
    public void saveAllSC(final ArrayList<T> initialSCParseObjects, final SaveCallback saveCallback) {
        if (initialSCParseObjects == null || initialSCParseObjects.size() == 0 || SCParse.inst().dontSyncDataWithServer()){
            if (saveCallback != null) {
                saveCallback.done(null);
            }
            return;
        }

        final ArrayList<T> objectsCopy = (ArrayList<T>) initialSCParseObjects.clone();

        SCParseObject.saveAllInBackground(objectsCopy, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                handleSuccessOrFailure("SaveAllSC: saveAllInBackground", e);

                if (e != null) {
                    // Not-found or multiple-object errors fall back to saving one at a time, and
                    // any other error is forwarded as is.
                    if (e.getCode() == ParseException.OBJECT_NOT_FOUND ||
                            SCParse.inst().errorRepresentsMultiple(e)) {
                        // we suspect a Parse error was at fault, try indvidual saves

                        // but RESAVE only dirty objects
                        ArrayList<T> filteredArray = new ArrayList<>();
                        for (T curObject : objectsCopy) {
                            // Objects that are neither dirty nor local-only are left out, e.g. of
                            // 10 objects with 3 still dirty, only those 3 are saved again.
                            if (curObject.isDirty() || curObject.isLocalOnly()) {
                                filteredArray.add(curObject);
                            }
                        }

                        saveIndexedSC(0, filteredArray, saveCallback);
                        return;
                    } else {
                        if (saveCallback != null) {
                            saveCallback.done(e);
                        }
                        return;
                    }
                } else {
                    // Parse OK
                    if (saveCallback != null) {
                        saveCallback.done(null);
                    }
                }
            }
        });
    }

    /**
     * Sequential pin-and-save: for 3 objects, 0, 1 and 2 run in turn and index 3 ends with
     * success, or the chain ends early when server sync is switched off.
     */
    public void saveIndexedSC(final int idx, final ArrayList<T> objects, final SaveCallback saveCallback) {
        if (idx >= objects.size() || idx < 0 || SCParse.inst().dontSyncDataWithServer()) {
            if (saveCallback != null) {
                saveCallback.done(null);
            }
            return;
        }

        T thisObject = objects.get(idx);
        thisObject.pinAndSave(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // Only a critical error stops the chain and is forwarded; other per-object errors
                // are dropped and the chain continues.
                if ((idx + 1) > objects.size() || SCParse.inst().errorShouldStopSyncWithServer(e)) {
                    if (saveCallback != null) {
                        saveCallback.done(e);
                    }
                    return;
                } else {
                    saveIndexedSC(idx + 1, objects, saveCallback);
                }
            }
        });
    }

    /**
     * Only critical errors set the shared flag; other errors leave it as it was, and nothing here
     * clears it.
     */
    public void setDataSyncCancelledFromError(ParseException e) {
        if (SCParse.inst().errorShouldStopSyncWithServer(e)) {
            // stop sync with server if this is a critical error - everything else is ok tho
            dataSyncCancelled = true;
        }
    }

    public void setUser(SCParseUser user) {
        this.user = user;
    }

    /**
     * The order comes from each object's stored sort order; if the list had to be reordered, the
     * whole list is pinned and saved without waiting.
     */
    public boolean sortLoadedObjectsToMatchObjectOrder() {
		 boolean sortResult = SortedObjectArray.sortArrayToMatchObjectOrder(loadedObjects);
		 
		 if (sortResult) {
		 	pinAndSaveAll(loadedObjects, null);			 
		 }

        return sortResult;
	}
	
    /**
     * Pushes soft deletions made locally to the server; deleteCallback must not be null, and the
     * syncing flag is set only once the gate passes.
     */
    public void syncDeletionsToServer(final DeleteCallback deleteCallback) {
        if (dontAutoSyncDataWithServer()) {
            deleteCallback.done(null);
            return;
        }

        dataSyncing = true;

        // get all locally deleted objects of this user
        ParseQuery<T> findAllDeletedLocal = ParseQuery.getQuery(getParseClassName());
        findAllDeletedLocal.fromPin(getPinName());
        // Matches this manager's user field rather than the signed-in user used by
        // addSearchKeysToQuery.
        findAllDeletedLocal.whereEqualTo(SCParseObject.KEY_USER, user);
        findAllDeletedLocal.whereEqualTo(SCParseObject.KEY_DELETED, true);
        findAllDeletedLocal.ignoreACLs();

         findPagedObjects(findAllDeletedLocal, new FindCallback<T>() {
             @Override
             public void done(final List<T> resultsLDS, ParseException e) {
                 // Objects are fetched from the server only when their data is not already
                 // available, and a critical error here sets the cancel flag.
                 SCParseObject.fetchAllIfNeededInBackground(resultsLDS, new FindCallback<T>() {
                     @Override
                     public void done(List<T> resultsServer, ParseException e) {
                         handleFailure("syncDeletionsToServer: fetchAllIfNeededInBackground", e);
                         setDataSyncCancelledFromError(e);

                         // collect the objects that are dirty and marked as deleted
                         final ArrayList<T> initialDirtyResults = new ArrayList<>();
                         for (int i = 0; resultsServer != null && i < resultsServer.size(); i++){
                             SCParseObject thisCurResult = resultsServer.get(i);
                             // Keeping only dirty records means deletions already saved to the
                             // server are not sent again.
                             if (thisCurResult.isDirty() && thisCurResult.getDeleted()) {
                                 initialDirtyResults.add((T) thisCurResult);
                             }
                         }

                         if (initialDirtyResults.size() > 0) {
                             deleteAllSC(initialDirtyResults, new DeleteCallback() {
                                 @Override
                                 public void done(ParseException e) {
                                     handleSuccessOrFailure("syncDeletionsToServer, " + initialDirtyResults.size() + " deletions synced", e);
                                     setDataSyncCancelledFromError(e);

                                     dataSyncing = false;

                                     deleteCallback.done(e);
                                 }
                             });
                         } else {
                             dataSyncing = false;

                             deleteCallback.done(e);
                         }
                     }
                 });
             }
         });
    }

    /**
     * Runs in three phases: sort local objects into upload or ignore groups, pin and save the
     * uploads, then optionally pull from the server; when the gate is closed the local list comes
     * back with zero counts.
     */
    public void syncObjectsToAndFromServer(final List<T> initialLocalObjects, boolean clearLastUpdatedAtFirst, final boolean andGetFromServer, final SCDataSyncCallback<T> syncCallback) {
        if (dontAutoSyncDataWithServer()) {
            syncCallback.done(initialLocalObjects, 0, 0, lastUpdatedAt, null);
            return;
        }

        if (clearLastUpdatedAtFirst) {
            lastUpdatedAt = null;
        }

        dataSyncing = true;
        int numModifiedObjects = 0;
        final HashMap<String, Date> recentlySavedObjectsToIgnore = new HashMap<>();
        final ArrayList<T> unsavedObjects = new ArrayList<>();

        // first, scan local array, check for any new or dirty objects
        if (initialLocalObjects != null) {
            for (T thisObject: initialLocalObjects) {
                // Deleted objects go through syncDeletionsToServer instead.
                if (thisObject.getDeleted()) {
                    continue;   // this will be handled in another call path
                }

                // New objects count as unsaved only, while dirty ones also count as modified, so 2
                // new and 3 dirty give 5 uploads logged as "2 new, 3 modified".
                if (thisObject.isLocalOnly()) {
                    // we will save it now
                    unsavedObjects.add(thisObject);
                } else if (thisObject.isDirty()) {
                    // add to the list to be saved
                    unsavedObjects.add(thisObject);
                    // keep track of number of modified (as opposed to new) objects
                    numModifiedObjects++;
                } else {
                    // remember objects updated since the last sync, so the server copies can be ignored
                    if (andGetFromServer) {
                        // Clean objects changed since the last sync are recorded with a copy of
                        // their date, so server copies with that same date are skipped later.
                        if (thisObject.getUpdatedAt() != null && (lastUpdatedAt == null || thisObject.getUpdatedAt().after(lastUpdatedAt))) {
                            recentlySavedObjectsToIgnore.put(thisObject.getObjectId(), (Date) thisObject.getUpdatedAt().clone());
                        }
                    }
                }
            }
        }

        if (unsavedObjects.size() > 0) {
            int numNewObjects = unsavedObjects.size() - numModifiedObjects;
            SCParseLog.d("SCParse/.....DATA", "synchronizeObjects: " + (numNewObjects) + " new, " +  numModifiedObjects + " modified " + toLogName() + " objects uploading");
        }

		// Runs even with nothing to upload, in which case saveAllSC reports success at once; any
		// error seen here comes from the save, since the pin step always reports null.
		pinAndSaveAll(unsavedObjects, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // A critical upload error ends the pass without pulling, so lastUpdatedAt stays
                // where it was.
                if (SCParse.inst().errorShouldStopSyncWithServer(e)) {
                    setDataSyncCancelledFromError(e);

                    // don't update lastUpdatedAt
                    dataSyncing = false;

                    syncCallback.done(initialLocalObjects, 0, 0, lastUpdatedAt, e);
                    return;
                }

                // Upload-only mode: the local list is returned with zero counts.
                if (!andGetFromServer) {
                    dataSyncing = false;
                    syncCallback.done(initialLocalObjects, 0, 0, lastUpdatedAt, e);
                    return;
                }

                // the objects just saved "win" over the server copies with the same update date
                for (T curObject : unsavedObjects) {
                    // After saving, each uploaded object's date is recorded the same way, so the
                    // pull does not re-fetch the object just written.
                    if (curObject.getUpdatedAt() != null && (lastUpdatedAt == null || curObject.getUpdatedAt().after(lastUpdatedAt))) {
                        recentlySavedObjectsToIgnore.put(curObject.getObjectId(), (Date) curObject.getUpdatedAt().clone());
                    }
                }

                syncObjectsFromServer(recentlySavedObjectsToIgnore, initialLocalObjects, syncCallback);
            }
        });
    }

    /**
     * Queries the server, not the pin, for this manager's user and, after the first sync, only for
     * records newer than lastUpdatedAt.
     */
    public void syncObjectsFromServer(final HashMap<String, Date> recentlySavedObjectsToIgnore, final List<T> initialLocalObjects, final SCDataSyncCallback syncCallback) {

        if (dontAutoSyncDataWithServer()) {
            dataSyncing = false;
            syncCallback.done(initialLocalObjects, 0, 0, lastUpdatedAt, null);
            return;
        }

        ParseQuery queryServer = ParseQuery.getQuery(getParseClassName());
        queryServer.include(SCParseObject.KEY_DELETED);
        queryServer.whereEqualTo(SCParseObject.KEY_USER, user);
        // only get objects updated since the last sync
        if (lastUpdatedAt != null) {
            queryServer.whereGreaterThan("updatedAt", lastUpdatedAt);
        }

        findPagedObjects(queryServer, new FindCallback<T>() {
            @Override
            public void done(final List<T> resultsServer, ParseException e) {

                // if we got an error trying to get data from the server, then our initial (local) data is fine
                if (resultsServer == null || resultsServer.size() == 0 || SCParse.inst().errorShouldStopSyncWithServer(e)) {
                    setDataSyncCancelledFromError(e);
                    dataSyncing = false;

                    syncCallback.done(initialLocalObjects, 0, 0, lastUpdatedAt, e);
                    return;
                }

                int numNewObjects = 0;
                int numModifiedObjects = 0;

                // find most recent date - for future searches
                Date mostRecentObjectDate = lastUpdatedAt;

                final ArrayList<T> toBeDeleted = new ArrayList<T>();
                final ArrayList<T> toBeIncluded = new ArrayList<T>();

                // Each server record goes one way only: deleted ones are unpinned later, unknown
                // ones are new, and known ones are taken only if they changed since the last sync.
                for (final T curRecord : resultsServer) {
                    if (curRecord.getDeleted()) {
                        toBeDeleted.add(curRecord);
                    } else {
                        // Membership uses the list's contains, that is equals against the local
                        // objects.
                        if (!initialLocalObjects.contains(curRecord)) {
                            // new object, often added from another device
                            numNewObjects++;
                            toBeIncluded.add(curRecord);
                        } else {
                            // only get the server object if it is more recent than the last sync
                            boolean getThis = true;
                            // On a first sync every known record qualifies, except those matched
                            // by a just-saved date below.
                            if (lastUpdatedAt == null) {
                                getThis = true;
                            } else {
                                // note however that if recent date is null it will never be later
                                if (curRecord.getUpdatedAt() == null || !curRecord.getUpdatedAt().after(lastUpdatedAt)) {
                                    // no changes
                                    getThis = false;
                                }
                            }

                            // but if it was just saved from here with the same date, don't update it
                            if (getThis) {
                                Date justSavedDate = recentlySavedObjectsToIgnore.get(curRecord.getObjectId());
                                if (justSavedDate != null) {
                                    // A record saved from here at date t1 and returned by the
                                    // server at t1 is skipped; if another device saved it later at
                                    // t2, the dates differ and it is taken.
                                    if (curRecord.getUpdatedAt().equals(justSavedDate)) {
                                        getThis = false;
                                    }
                                }

                                // count how many server objects we update
                                if (getThis) {
                                    numModifiedObjects++;
                                    toBeIncluded.add(curRecord);
                                }
                            }
                        }
                    }

                    // Only non-deleted records move the mark, so with lastUpdatedAt at t0 and
                    // records at t1 and t2, plus a deleted one at t3, the mark becomes t2.
                    if (!curRecord.getDeleted() && curRecord.getUpdatedAt() != null && (mostRecentObjectDate == null || curRecord.getUpdatedAt().after(mostRecentObjectDate))) {
                        mostRecentObjectDate = (Date) curRecord.getUpdatedAt().clone();
                    }
                }

                // The mark is committed before the fetch below, so it advances even if that fetch
                // later fails.
                lastUpdatedAt = mostRecentObjectDate;

                final int finalNumNewObjects = numNewObjects;
                final int finalNumModifiedObjects = numModifiedObjects;

                // Steps run in the order: fetch the included records, unpin the deleted ones, pin
                // the included ones, then merge; a fetch error sets the cancel flag if critical,
                // but the merge still runs.
                fetchAllSC(toBeIncluded, new FindCallback<T>() {
                    @Override
                    public void done(List<T> objects, final ParseException eFetch) {
                        setDataSyncCancelledFromError(eFetch);

                        // unpin the deleted records and pin everything else
                        SCParseObject.unpinAllInBackground(toBeDeleted, new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                handleFailure("syncObjectsFromServer: unpinAllInBackground ", e);

                                pinAndMarkAll(toBeIncluded, new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        // start by copying whatever was included in the initialLocal objects
                                        final ArrayList<T> finalObjects = (ArrayList<T>) ((ArrayList<T>) initialLocalObjects).clone();

                                        // never add deleted records back to final loaded object array
                                        for (SCParseObject curTableObject : toBeDeleted) {
                                            finalObjects.remove(curTableObject);
                                        }

                                        // Only records not already present by equals are appended,
                                        // and deleted ones are never added back.
                                        for (T curRecord : toBeIncluded) {
                                            if (!finalObjects.contains(curRecord) && (!curRecord.getDeleted())) {
                                                finalObjects.add(curRecord);
                                            }
                                        }

                                        // then call caller back so it can install the merged data
                                        dataSyncing = false;
                                        // The fetch error, not the unpin or pin error, goes back
                                        // to the caller with the counts and the new mark.
                                        syncCallback.done(finalObjects, finalNumNewObjects, finalNumModifiedObjects, lastUpdatedAt, eFetch);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public String toLogName() {
        // The Parse class name with "ArrayMgr" appended, used as the prefix in every log message
        // here.
        return this.getParseClassName() + "ArrayMgr";
    }

    /**
     * Clearing lastUpdatedAt makes the next pull fetch every record of the user; listeners are
     * told only when objects were actually removed, which then needs a user set.
     */
    public void unload() {
        lastUpdatedAt = null;
        if (loadedObjects.size() > 0) {
            loadedObjects.clear();

            callDataListenersWithUpdateKey();
        }
    }
}
