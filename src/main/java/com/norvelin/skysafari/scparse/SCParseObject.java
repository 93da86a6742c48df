/*
 * Base class for Parse-backed records that belong to a user's data. It keeps the shared fields
 * (deleted flag, name, sort order, owner user and uuid) and the life cycle of local pins and
 * server saves. Persisting chains three steps through callbacks: prepareAuxToPersistForUserData,
 * then pinAndSave, then persistAuxForUserData; the aux hooks report success at once here and
 * subclasses can override them. Deletion sets the deleted flag and then does one of three things:
 * it unpins a never-saved object, re-pins it when server sync is off, or saves the flag to the
 * server. The alreadyPinned field is set by pinAndMark and lets pinAndSave skip a second pin while
 * server sync is on.
 */
package com.norvelin.skysafari.scparse;

import com.parse.DeleteCallback;
import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class SCParseObject extends ParseObject implements SCParseObjectLogging, SortedObject {
    /**
     * Parse field names read and written by the getters and setters below.
     */
    static String KEY_DELETED = "deleted";
    static String KEY_NAME = "name";
    static String KEY_OBJECTID = "objectId";
    static String KEY_SORTORDER = "sortOrder";
    static String KEY_USER = "user";
    static String KEY_UUID = "uuid";
    /**
     * True only after the latest pinAndMark succeeded; initialize clears it, and
     * pinBeforeSaveIfNecessary reads it to skip a pin while syncing with the server.
     */
    protected boolean alreadyPinned;

    /**
     * Reads the Parse class name from the ParseClassName annotation on the given subclass; a class
     * without the annotation throws IllegalArgumentException instead of returning null.
     */
    protected static String getParseClassNameFromClass(Class<? extends SCParseObject> parseSuccessOrFailureClass) {
        ParseClassName annotation = parseSuccessOrFailureClass.getAnnotation(ParseClassName.class);
        if (annotation != null) {
            return annotation.value();
        }
        throw new IllegalArgumentException("No ParseClassName annotation provided on " + parseSuccessOrFailureClass);
    }

    /**
     * Hands this object to the given user's UserData; with no user or no UserData it only reports
     * success to the callback, if there is one, and adds nothing.
     */
    public void addToUserData(SCParseUser user, final SaveCallback callback) {
        if (user == null || user.getUserData() == null) {
            if (callback != null) {
                callback.done((ParseException) null);
                return;
            }
            return;
        }
        user.getUserData().addObject(this, callback);
    }

    public void clearSkyObjectValidation() {
    }

    /**
     * Hook that runs before deletion; here it reports success at once, so deleteFromUserData goes
     * straight on to unpinAndDelete.
     */
    protected void deleteAuxFromUserData(DeleteCallback callback) {
        if (callback != null) {
            callback.done((ParseException) null);
        }
    }

    /**
     * Runs the aux-deletion hook first and marks and deletes this object only if the hook
     * succeeds; a hook error goes straight to the callback and leaves this object untouched.
     */
    public void deleteFromUserData(final DeleteCallback deleteCallback) {
        deleteAuxFromUserData(new DeleteCallback() {
            public void done(ParseException e) {
                if (e == null) {
                    SCParseObject.this.unpinAndDelete(deleteCallback);
                } else if (deleteCallback != null) {
                    deleteCallback.done(e);
                }
            }
        });
    }

    /**
     * Removes the object from the local datastore under its pin name; the callback receives the
     * unpin error, or null.
     */
    protected void deleteLocally(final DeleteCallback deleteCallback) {
        unpinInBackground(getPinName(), new DeleteCallback() {
            public void done(ParseException e) {
                SCParseObject.this.handleSuccessOrFailure("deleteLocally: unpinInBackgroundWithBlock", e);
                if (deleteCallback != null) {
                    deleteCallback.done(e);
                }
            }
        });
    }

    protected void finalizeAuxForUserData() {
    }

    protected void finalizeForUserData() {
        finalizeAuxForUserData();
    }

    /**
     * Defaults for a new object: the current user as owner when the class has a user field, a
     * random uuid, and not yet pinned.
     */
    protected void initialize() {
        if (hasUserField()) {
            setUser(SCParseUser.currentUser());
        }
        setUUID(UUID.randomUUID());
        this.alreadyPinned = false;
    }

    public boolean getDeleted() {
        // A missing key reads as false, so an object that was never flagged counts as not deleted.
        return getBoolean(KEY_DELETED);
    }

    public void setDeleted(boolean deleted) {
        put(KEY_DELETED, Boolean.valueOf(deleted));
    }

    public String getDetailText() {
        return toLogName();
    }

    public String getName() {
        return getString(KEY_NAME);
    }

    public void setName(String name) {
        // The name is stored only when hasNameField is true; a subclass that returns false drops
        // the value silently.
        if (hasNameField()) {
            put(KEY_NAME, name);
        }
    }

    /**
     * Looks up the manager for this object's Parse class inside the owner's UserData; returns null
     * when there is no owner or no UserData.
     */
    public SCParseObjectArrayMgr getObjectMgrForUserData() {
        SCParseUser user = getUser();
        if (user != null && user.getUserData() != null) {
            return user.getUserData().getObjectMgr(getClassName());
        }
        return null;
    }

    /**
     * Pins are grouped under the class name, so pinInBackground and unpinInBackground here act on
     * that label.
     */
    protected String getPinName() {
        return getClassName();
    }

    public int getSortOrder() {
        // A missing sort order reads as 0.
        return getInt(KEY_SORTORDER);
    }

    public void setSortOrder(int sortOrder) {
        put(KEY_SORTORDER, Integer.valueOf(sortOrder));
    }

    public String getUUID() {
        return getString(KEY_UUID);
    }

    private void setUUID(UUID uuid) {
        put(KEY_UUID, UUID.randomUUID().toString());
    }

    public ArrayList<SCParseObject> getAuxList() {
        return null;
    }

    /**
     * Prefers the server objectId. For an unsaved object it falls back to the uuid: it first
     * fetches from the local datastore if the uuid isn't loaded, then creates a uuid if one is
     * still absent. A failed local fetch is logged and returns an empty string.
     */
    public String getUniqueId() {
        if (getObjectId() != null) {
            return getObjectId();
        }
        if (!isDataAvailable(KEY_UUID)) {
            try {
                fetchFromLocalDatastore();
            } catch (ParseException e) {
                handleFailure("fetchFromLocalDatastore", e);
                return "";
            }
        }
        if (getUUID() == null) {
            setUUID(UUID.randomUUID());
        }
        return getUUID();
    }

    public SCParseUser getUser() {
        return (SCParseUser) get(KEY_USER);
    }

    public void setUser(SCParseUser user) {
        if (hasUserField()) {
            put(KEY_USER, user);
        }
    }

    public UserData getUserData() {
        if (getUser() != null) {
            return getUser().getUserData();
        }
        return null;
    }

    /**
     * Field-presence hooks that return true here; setName, setUser, initialize and
     * persistForUserData consult the name and user ones.
     */
    public boolean hasNameField() {
        return true;
    }

    public boolean hasSortOrderField() {
        return true;
    }

    public boolean hasUserField() {
        return true;
    }

    /**
     * Both outcomes are reported through SCParse with the log name prefixed to the tag: success
     * passes a null error to errorHandleSuccessOrFailure, and failure goes through handleFailure.
     */
    public void handleSuccessOrFailure(String tag, ParseException e) {
        if (e == null) {
            SCParse.inst().errorHandleSuccessOrFailure("SCParse/.....DATA", toLogName() + " " + tag, e);
        } else {
            handleFailure(tag, e);
        }
    }

    /**
     * Calls toLog first (empty here, overridable) so a subclass can dump its state before the
     * failure is reported.
     */
    public void handleFailure(String tag, ParseException e) {
        toLog();
        SCParse.inst().errorHandleFailure("SCParse/.....DATA", toLogName() + " " + tag, e);
    }

    /**
     * An object with a null or empty objectId has never reached the server, so unpinAndDelete only
     * unpins it.
     */
    public boolean isLocalOnly() {
        String objectId = getObjectId();
        return objectId == null || objectId.length() == 0;
    }

    // Copies a property value, skipping ACLs and users and substituting already-copied objects.
    private Object makeCopyOfProperty(Object value, Object key, ArrayList objectsInOwner, ArrayList copiesOfObjects) {
        if (ParseACL.class.isInstance(value)) {
            SCParseLog.d("SCParse/.....DATA", "    Skipping " + value);
            return null;
        } else if (SCParseUser.class.isInstance(value)) {
            SCParseLog.d("SCParse/.....DATA", "    Skipping " + ((SCParseUser) value).toLogName());
            return null;
        } else if (SCParseObject.class.isInstance(value)) {
            // An object found in objectsInOwner is replaced by the entry at the same index in
            // copiesOfObjects, so the two lists must be parallel; an object outside the owner is
            // kept by reference.
            int indexOfOwnerObject = objectsInOwner.indexOf(value);
            if (indexOfOwnerObject == -1) {
                SCParseLog.d("SCParse/.....DATA", "    Using " + toLogName() + " for " + key);
                return value;
            }
            SCParseLog.d("SCParse/.....DATA", "    Using copy of " + toLogName() + " for " + key);
            return copiesOfObjects.get(indexOfOwnerObject);
        } else if (ArrayList.class.isInstance(value)) {
            // Elements whose copy is null (ACLs, users) are dropped, so the list can shrink; for
            // example, [acl, obj, "x"] becomes [obj or its copy, "x"].
            ArrayList<Object> listToCopy = (ArrayList) value;
            ArrayList<Object> arrayListCopy = new ArrayList<>();
            for (int i = 0; i < listToCopy.size(); i++) {
                Object copy = makeCopyOfProperty(listToCopy.get(i), key, objectsInOwner, copiesOfObjects);
                if (copy != null) {
                    arrayListCopy.add(copy);
                }
            }
            SCParseLog.d("SCParse/.....DATA", "    " + key + ": ArrayList with " + arrayListCopy.size() + " entries");
            return arrayListCopy;
        } else if (!HashMap.class.isInstance(value)) {
            // Any other value, such as strings and numbers, is returned unchanged.
            return String.class.isInstance(value) ? (String) value : value;
        } else {
            SCParseLog.d("SCParse/.....DATA", "    " + key + ": HashMap");
            HashMap<Object, Object> dictionaryToCopy = (HashMap) value;
            HashMap<Object, Object> dictionaryCopy = new HashMap<>();
            // Unlike lists, maps keep an entry whose copied value is null.
            for (Object dictionaryKey : dictionaryToCopy.keySet()) {
                dictionaryCopy.put(dictionaryKey, makeCopyOfProperty(dictionaryToCopy.get(dictionaryKey), dictionaryKey, objectsInOwner, copiesOfObjects));
            }
            return dictionaryCopy;
        }
    }

    /**
     * Creates a fresh object of the same Parse class and puts each copied property on it;
     * properties that copy to null (ACL, user) stay unset, so the copy carries no ACL or owner
     * user.
     */
    public SCParseObject makeTransferableCopyWithReferences(ArrayList objectsInOwner, ArrayList copiesOfObjects) {
        SCParseObject copy = (SCParseObject) create(getClassName());
        for (Object key : keySet()) {
            Object copiedProperty = makeCopyOfProperty(get(key.toString()), key.toString(), objectsInOwner, copiesOfObjects);
            if (copiedProperty != null) {
                copy.put(key.toString(), copiedProperty);
            }
        }
        return copy;
    }

    /**
     * Matches when id equals the objectId or, if the uuid is loaded, the uuid; a null or empty id
     * never matches.
     */
    public boolean matchesId(String id) {
        if (id == null || id.length() == 0) {
            return false;
        }
        if (getObjectId() != null && getObjectId().equals(id)) {
            return true;
        }
        if (!isDataAvailable(KEY_UUID) || getUUID() == null || !getUUID().equals(id)) {
            return false;
        }
        return true;
    }

    /**
     * Preparing for deletion only sets the flag; the record is kept so the flag itself can be
     * pinned or saved.
     */
    public void prepareForDeletion() {
        setDeleted(true);
    }

    public void persistAuxForUserData(final SaveCallback callback) {
        if (callback != null) {
            callback.done((ParseException) null);
        }
    }

    /**
     * Sets the current user as owner if none is set, then runs the three persistence steps in
     * order.
     */
    public void persistForUserData(final SaveCallback saveCallback) {
        if (getUser() == null && hasUserField()) {
            setUser(SCParseUser.currentUser());
        }
        prepareAuxToPersistForUserData(new SaveCallback() {
            public void done(ParseException e) {
                SCParseObject.this.pinAndSave(new SaveCallback() {
                    public void done(final ParseException eSave) {
                        SCParseObject.this.persistAuxForUserData(new SaveCallback() {
                            public void done(ParseException e) {
                                if (saveCallback == null) {
                                    return;
                                }
                                // The save error takes priority; the persist-aux error is reported
                                // only when the save succeeded.
                                if (eSave != null) {
                                    saveCallback.done(eSave);
                                } else if (e != null) {
                                    saveCallback.done(e);
                                } else {
                                    saveCallback.done((ParseException) null);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Pins under getPinName and stores whether it worked in alreadyPinned, so a failed pin clears
     * the flag and forces a new pin on the next save.
     */
    protected void pinAndMark(final SaveCallback saveCallback) {
        pinInBackground(getPinName(), new SaveCallback() {
            public void done(ParseException e) {
                SCParseObject.this.handleSuccessOrFailure("pinInBackgroundWithName", e);
                SCParseObject.this.alreadyPinned = e == null;
                if (saveCallback != null) {
                    saveCallback.done(e);
                }
            }
        });
    }

    /**
     * Pins first when needed, and when server sync is off the pin result is the final result.
     * Otherwise it saves in the background; if the save fails it re-pins the current state locally
     * and then reports the save error, not the pin result.
     */
    public void pinAndSave(final SaveCallback saveCallback) {
        pinBeforeSaveIfNecessary(new SaveCallback() {
            public void done(ParseException e) {
                if (SCParse.inst().dontSyncDataWithServer()) {
                    if (saveCallback != null) {
                        saveCallback.done(e);
                    }
                    return;
                }
                SCParseObject.this.saveInBackground(new SaveCallback() {
                    public void done(final ParseException eSave) {
                        SCParseObject.this.handleSuccessOrFailure("pinAndSave: saveInBackground", eSave);
                        if (eSave == null) {
                            if (saveCallback != null) {
                                saveCallback.done((ParseException) null);
                            }
                        } else {
                            SCParseObject.this.pinAndMark(new SaveCallback() {
                                public void done(ParseException e) {
                                    if (saveCallback != null) {
                                        saveCallback.done(eSave);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    protected void pinBeforeSaveIfNecessary(SaveCallback saveCallback) {
        // Skips the pin only when the object is already pinned and server sync is on; with sync
        // off every save pins again, because the pin is then the only place the data is stored.
        if (this.alreadyPinned && !SCParse.inst().dontSyncDataWithServer()) {
            if (saveCallback != null) {
                saveCallback.done((ParseException) null);
            }
        } else {
            pinAndMark(saveCallback);
        }
    }

    public void prepareAuxToPersistForUserData(SaveCallback saveCallback) {
        if (saveCallback != null) {
            saveCallback.done((ParseException) null);
        }
    }

    public boolean propertyByKeyIsNull(String key) {
        return propertyByValueIsNull(get(key));
    }

    /**
     * Treats both a Java null and JSONObject.NULL as null.
     */
    public boolean propertyByValueIsNull(Object value) {
        return value == null || value == JSONObject.NULL;
    }

    public boolean referencesObj(SCParseObject obj) {
        return false;
    }

    /**
     * A null value removes the key instead of storing it, so calls such as setUser(null) or
     * setName(null) clear the field.
     */
    public void put(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            super.put(key, value);
        }
    }

    /**
     * Removes the object through the owner's UserData; without UserData it reports success to the
     * callback at once.
     */
    public void removeFromUserData(DeleteCallback callback) {
        if (getUserData() != null) {
            getUserData().removeObject(this, callback);
        } else if (callback != null) {
            callback.done((ParseException) null);
        }
    }

    public String toLogName() {
        return toString();
    }

    public void toLog() {
    }

    /**
     * Clears the deleted flag, sets the current user as owner again and re-pins; the callback
     * receives the pin error.
     */
    private void undeleteLocally(final SaveCallback saveCallback) {
        setDeleted(false);
        setUser(SCParseUser.currentUser());
        pinAndMark(new SaveCallback() {
            public void done(ParseException e) {
                SCParseLog.d("SCParse/.....DATA", SCParseObject.this.toLogName() + " undeleteLocally");
                if (saveCallback != null) {
                    saveCallback.done(e);
                }
            }
        });
    }

    /**
     * Flags the object deleted and then picks one of three paths: a never-saved object is
     * unpinned, with sync off the flagged object is re-pinned, and otherwise the flag is saved to
     * the server.
     */
    public void unpinAndDelete(final DeleteCallback deleteCallback) {
        if (!getDeleted()) {
            prepareForDeletion();
        }
        if (isLocalOnly()) {
            deleteLocally(deleteCallback);
        } else if (SCParse.inst().dontSyncDataWithServer()) {
            pinAndMark(new SaveCallback() {
                public void done(ParseException e) {
                    if (deleteCallback != null) {
                        deleteCallback.done(e);
                    }
                }
            });
        } else {
            saveInBackground(new SaveCallback() {
                public void done(ParseException e) {
                    SCParseObject.this.handleSuccessOrFailure("unpinAndDelete: saveInBackgroundWithBlock", e);
                    if (e == null) {
                        if (deleteCallback != null) {
                            deleteCallback.done(e);
                        }
                    } else if (e.getCode() == 141 || e.getCode() == 142) {
                        // The server rejected the deletion, so restore the object locally and pass the
                        // rejection on
                        SCParseObject.this.undeleteLocally(new SaveCallback() {
                            public void done(ParseException ePin) {
                                if (deleteCallback != null) {
                                    deleteCallback.done(e);
                                }
                            }
                        });
                    } else {
                        // Any other save error re-pins the flagged object locally and reports the
                        // pin result, not the save error.
                        SCParseObject.this.pinAndMark(new SaveCallback() {
                            public void done(ParseException e) {
                                if (deleteCallback != null) {
                                    deleteCallback.done(e);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
