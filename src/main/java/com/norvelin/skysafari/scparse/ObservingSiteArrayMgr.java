/*
 * Manages the loaded ObservingSite objects for one user. Before deleting a site it counts the
 * loaded sessions that reference it. It then passes removeLoadedObjectWarnOrForce a title with the
 * site name, plus a report that names the session when there is one, gives the count when there
 * are several, and stays empty when there are none.
 */
package com.norvelin.skysafari.scparse;

import com.parse.DeleteCallback;
import com.norvelin.skysafari.R;

public class ObservingSiteArrayMgr extends SCParseObjectArrayMgr<ObservingSite>{

    public static ObservingSiteArrayMgr getArrayMgrForUser(SCParseUser user) {
        return (ObservingSiteArrayMgr)getArrayMgrForUserForClass(user, ObservingSite.class);
    }

    public static ObservingSiteArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null);
    }
    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return ObservingSite.class;
    }

    @Override
    public void removeLoadedObject(ObservingSite observingSite, DeleteCallback callback) {
        // we want an error message if the observingSite is being referenced.
        SCParseObjectArrayMgr sessionMgr = getUserData().getObjectMgr(ObservingSession.class);
        // Only sessions already loaded are counted.
        int sessionCount = sessionMgr.countReferenceToObjectInLoadedObjects(observingSite);

        // set this string to the error message, or set to empty.
        String errorReport = "";
        if (sessionCount == 1) {
            // With exactly one reference, the first referencing session supplies the name for the
            // message.
            ObservingSession session = (ObservingSession)sessionMgr.getReferencingObjectsInLoadedObjects(observingSite).get(0);
            errorReport = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_observingsite_cantdeleteone_format),
                    session.getName());
        } else if (sessionCount > 1) {
            errorReport = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_observingsite_cantdelete_format),
                                sessionCount);
        }

        removeLoadedObjectWarnOrForce(observingSite, String.format(SCParse.inst().getStringFromOwner(R.string.scparse_observingsite_cantdeletetitle_format),
                observingSite.getName()), errorReport, callback);
    }
}
