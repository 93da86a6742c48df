package com.norvelin.skysafari.scparse;

/**
 * Per-user manager of loaded UserClientInfo records. The first loaded record is the user's.
 */
public class UserClientInfoArrayMgr extends SCParseObjectArrayMgr<UserClientInfo> {
    public static UserClientInfoArrayMgr getArrayMgrForUser(SCParseUser user) {
        return (UserClientInfoArrayMgr) getArrayMgrForUserForClass(user, UserClientInfo.class);
    }

    public static UserClientInfoArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null);
    }

    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return UserClientInfo.class;
    }

    /**
     * False while the user has no record.
     */
    public boolean getExcludeFromStatistics() {
        if (getLoadedObjects().size() == 0) {
            return false;
        }
        return getLoadedObjects().get(0).getExcludeFromStatistics();
    }

    /**
     * Stores the flag in the user's record, making the record if the user has none yet.
     */
    public void setExcludeFromStatistics(boolean exclude) {
        if (getLoadedObjects().size() == 0) {
            UserClientInfo userClientInfo = new UserClientInfo();
            userClientInfo.initialize();
            userClientInfo.setExcludeFromStatistics(exclude);
            addLoadedObject(userClientInfo, null);
            return;
        }
        UserClientInfo userClientInfo = getLoadedObjects().get(0);
        userClientInfo.setExcludeFromStatistics(exclude);
        userClientInfo.persistForUserData(null);
    }
}
