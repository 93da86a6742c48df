/*
 * Manages one user's list of FOVIndicator objects. Queries include every equipment key. In some
 * app editions it seeds three custom indicators of 0.5°, 1° and 2° when the user ends up with
 * none. Seeding stops once SCParse records that defaults were created, and each save result
 * updates that record.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.norvelin.skysafari.SkySafariApp;

import java.util.List;

public class FOVIndicatorArrayMgr extends SCParseObjectArrayMgr<FOVIndicator> {

    /**
     * hasNonTrivialData compares against this count.
     */
    private static final int NUM_DEFAULT_FOVINDICATORS = 3;

    public static FOVIndicatorArrayMgr getArrayMgrForUser(SCParseUser user) {
        return (FOVIndicatorArrayMgr) SCParseObjectArrayMgr.getArrayMgrForUserForClass(user, FOVIndicator.class);
    }

    public static FOVIndicatorArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null);
    }

    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() { return FOVIndicator.class; }

    @Override
    public ParseQuery addIncludeKeysToQuery(ParseQuery query) {
        query.include(FOVIndicator.KEY_BARLOW_REDUCER);
        query.include(FOVIndicator.KEY_BINOCULARS);
        query.include(FOVIndicator.KEY_CAMERA);
        query.include(FOVIndicator.KEY_GUIDECHIP);
        query.include(FOVIndicator.KEY_EYEPIECE);
        query.include(FOVIndicator.KEY_TELESCOPE);
        return query;
    }

    void createDefaultFOVIndicators() {
        // Prevents adding defaults on top of indicators that are already loaded.
        if (getLoadedObjects().size() > 0)
            return; // objects are already loaded

        if (SCParse.inst().getFOVsCreated())
            return; // default indicators were already created

        // Each of the three callbacks sets the flag from its own save result; the saves finish
        // independently, so the flag ends up as the result of whichever finishes last.
        final FOVIndicator fov1 = FOVIndicator.makeCustomWithFOV(0.5f);
        addLoadedObject(fov1, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                SCParse.inst().errorHandleFailure("SCParse/.....DATA", "unable to create " + fov1.toLogName(), e);
                SCParse.inst().setFOVsCreated(e == null);
            }
        });
        final FOVIndicator fov2 = FOVIndicator.makeCustomWithFOV(1.0f);
        addLoadedObject(fov2, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                SCParse.inst().errorHandleFailure("SCParse/.....DATA", "unable to create " + fov2.toLogName(), e);
                SCParse.inst().setFOVsCreated(e == null);
            }
        });
        final FOVIndicator fov3 = FOVIndicator.makeCustomWithFOV(2.0f);
        addLoadedObject(fov3, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                SCParse.inst().errorHandleFailure("SCParse/.....DATA", "unable to create " + fov3.toLogName(), e);
                SCParse.inst().setFOVsCreated(e == null);
            }
        });

        // Re-applies FOV settings so the new indicators take effect, but only when an activity is
        // present.
        if (SCParse.inst().getActivity() != null) {
            SCParse.inst().getActivity().getSettings().applyFOVs();
        }
    }

    @Override
    public void installLoadedObjects(List<FOVIndicator> objects) {
        if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS || SkySafariApp.SKY_PORTAL) {
            // && binds tighter than ||, so defaults are made when objects is null, or when both
            // objects and loadedObjects are empty. For example, an empty list while 2 objects are
            // loaded gives false.
            boolean makeDefaults = objects == null || objects.size() == 0 && loadedObjects.size() == 0;
            // Installing replaces the loaded objects, so the defaults are made after it.
            super.installLoadedObjects(objects);
            if (makeDefaults) {
                // If default creation throws IllegalArgumentException, no defaults are made.
                try {
                    createDefaultFOVIndicators();
                } catch (IllegalArgumentException ignore) {
                }
            }
        } else
            super.installLoadedObjects(objects);
    }

    @Override
    public boolean hasNonTrivialData() {
        // Exactly three indicators count as trivial because that is the default count, even if the
        // user has edited them.
        return (getLoadedObjects().size() > 0) && (getLoadedObjects().size() != NUM_DEFAULT_FOVINDICATORS);
    }
}
