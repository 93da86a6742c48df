/*
 * Manages the loaded ObservingSession objects for one user. Queries include the site, so fetched
 * sessions arrive with their site data. Before deletion it counts the loaded observations that
 * reference the session and builds a report for removeLoadedObjectWarnOrForce. One observation
 * gives a message naming its object and start time, several give a count, and none leaves the
 * report empty.
 */
package com.norvelin.skysafari.scparse;

import com.parse.DeleteCallback;
import com.parse.ParseQuery;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkyChart;

public class ObservingSessionArrayMgr extends SCParseObjectArrayMgr<ObservingSession> {


    public static ObservingSessionArrayMgr getArrayMgrForUser(SCParseUser user) {
        return (ObservingSessionArrayMgr)getArrayMgrForUserForClass(user, ObservingSession.class);
    }

    public static ObservingSessionArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null);
    }
    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return ObservingSession.class;
    }

    @Override
    public ParseQuery addIncludeKeysToQuery(ParseQuery query) {
        // Includes the site pointer so each fetched session carries its ObservingSite data instead
        // of an unfetched reference.
        query.include(ObservingSession.KEY_SITE);
        return query;
    }

    @Override
    public void removeLoadedObject(ObservingSession observingSession, DeleteCallback callback) {
        // we want an error message if the observingSession is being referenced.

        // set this string to the error message, or set to empty.
        String errorReport = "";
        SCParseObjectArrayMgr observationMgr = getUserData().getObjectMgr(SkyObjectObservation.class);
        // Only observations already loaded are counted, so references held in unloaded
        // observations are not reported.
        int observationCount = observationMgr.countReferenceToObjectInLoadedObjects(observingSession);
        if (observationCount == 1) {
            SkyObjectObservation observation = (SkyObjectObservation)observationMgr.getReferencingObjectsInLoadedObjects(observingSession).get(0);
            String listOrItem = observation.getSkyObjectIdName();
            // A beginJD of 0 yields an empty date string instead of a formatted date.
            String date = observation.getBeginJD() == 0 ?  "" : SkyChart.formatLocalDateTime(observation.getBeginJD());
            errorReport = String.format(SCParse.inst().getStringFromOwner(R.string.observingsession_referencedbyone_format),
                                observingSession.getName(), listOrItem, date);
        } else if (observationCount > 1) {
            errorReport = String.format(SCParse.inst().getStringFromOwner(R.string.observingsession_stillreferencedbymany_format),
                    observingSession.getName(), observationCount);
        }

        removeLoadedObjectWarnOrForce(observingSession, SCParse.inst().getStringFromOwner(R.string.observingsession_cantdelete_title),
                errorReport, callback);
    }



}
