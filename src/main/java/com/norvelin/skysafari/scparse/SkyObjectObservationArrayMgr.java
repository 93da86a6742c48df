/*
 * Gives typed access to the shared per-user manager of loaded observation records;
 * getArrayMgrForCurrentUser passes a null user, and getSCParseObjectClass tells the base manager
 * which record class it holds.
 */
package com.norvelin.skysafari.scparse;

public class SkyObjectObservationArrayMgr extends SCParseObjectArrayMgr<SkyObjectObservation> {
    static public SkyObjectObservationArrayMgr getArrayMgrForUser(SCParseUser user) {
        return (SkyObjectObservationArrayMgr)getArrayMgrForUserForClass(user, SkyObjectObservation.class);
    }
    static public SkyObjectObservationArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null);
    }

    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return SkyObjectObservation.class;
    }
}
