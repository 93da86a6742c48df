/*
 * Array manager for SavedSettings objects: it casts the shared per-user lookup to this type, uses
 * a null user for the current user, and reports SavedSettings as its class.
 */
package com.norvelin.skysafari.scparse;

public class SavedSettingsArrayMgr extends SCParseObjectArrayMgr<SavedSettings>
{
    public static SavedSettingsArrayMgr getArrayMgrForUser(SCParseUser user) {
        return (SavedSettingsArrayMgr) getArrayMgrForUserForClass(user, SavedSettings.class);
    }
    public static SavedSettingsArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null);
    }
    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return SavedSettings.class;
    }
}
