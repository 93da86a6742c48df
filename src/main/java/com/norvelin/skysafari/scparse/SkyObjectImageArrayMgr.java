/*
 * Manages the loaded SkyObjectImage records for a user and reuses the generic list handling of its
 * base class. Before removing an image, it counts the loaded observation records that reference it
 * and builds a warning from that count. Removing an image from the loaded list also deletes its
 * media from the device, then chains to the base class.
 */
package com.norvelin.skysafari.scparse;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;

import com.parse.DeleteCallback;
import com.parse.ParseQuery;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkyChart;

public class SkyObjectImageArrayMgr extends SCParseObjectArrayMgr<SkyObjectImage>
{
    //
    // generic support is gathered up in SCParseObjectArrayMgr
    //

    public static SkyObjectImageArrayMgr getArrayMgrForUser(SCParseUser scParseUser) {
        // The cast relies on the base registry returning this subclass for SkyObjectImage;
        // getArrayMgrForCurrentUser passes null to get the current user's manager.
        return (SkyObjectImageArrayMgr) getArrayMgrForUserForClass( scParseUser, SkyObjectImage.class );
    }
    public static SkyObjectImageArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null );
    }


    //
    // class-specific overrides
    //

    @Override public Class <? extends SCParseObject> getSCParseObjectClass() {
        return SkyObjectImage.class;
    }

    // support removing an object for which there may be child data elements
    @Override public void removeLoadedObject(SkyObjectImage obj, DeleteCallback callback) {
        SCParseObjectArrayMgr skyObjectObservationArrayMgr =
            getUserData().getObjectMgr(SkyObjectObservation.class);

        // Counts only SkyObjectObservation records already loaded that reference this image.
        int refCount = skyObjectObservationArrayMgr.countReferenceToObjectInLoadedObjects(obj);

        String strAdditionalWarning = "";
        // One reference produces a warning naming the object and the session start; more than one
        // gives only the count; zero leaves the warning empty.
        if ( refCount == 1 ) {
            SkyObjectObservation skyObjectObservation = (SkyObjectObservation)
                    skyObjectObservationArrayMgr.getReferencingObjectsInLoadedObjects(obj).get(0);

            // "This is used by one Observing Session:\n\nObject Name\nDate of Session"
            String skyObjectName = skyObjectObservation.getSkyObjectIdName();

            String soDate = "";
            // A begin JD of 0 is treated as unset, which leaves the date blank.
            if ( skyObjectObservation.getBeginJD() != 0. ) {
                soDate = SkyChart.formatLocalDateTime( skyObjectObservation.getBeginJD() );
            }

            strAdditionalWarning = String.format(SCParse.inst().getStringFromOwner(R.string.observingsession_referencedbyone_format),
                    obj.getName(), skyObjectName, soDate );
        }
        else if ( refCount > 1) {
            // "This is used by %d Observing Sessions.   You must first delete those records for this object to be removed."

            strAdditionalWarning = String.format(SCParse.inst().getStringFromOwner(R.string.observingsession_stillreferencedbymany_format),
                    obj.getName(), refCount);
        }

        // The title, the warning and the callback are all passed on; any further handling of the
        // removal happens there.
        removeLoadedObjectWarnOrForce( obj,
                SCParse.inst().getStringFromOwner(R.string.skyobjectimage_cantdelete_title),
                strAdditionalWarning,
                callback);
    }

    @Override protected boolean removeFromLoadedObjectsArray(SkyObjectImage obj) {
        // delete the image from the device's media store as well

        try {
            ContentResolver cr = SCParse.inst().getOwner().getContentResolver();
            // The two-argument ContentResolver.delete used here exists only from API R, so on
            // earlier versions the media file is kept.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
                cr.delete( Uri.parse(obj.getGoogleMediaID()), null );
            }
        }
        catch ( Exception e ) {
            SCParseLog.w( "SkyObjectImageArrayMgr", "removeFromLoadedObjectsArray: " + e.toString());
        }

        // chain to my parent to do its job
        return super.removeFromLoadedObjectsArray( obj );
    }

    @Override
    public ParseQuery addIncludeKeysToQuery( ParseQuery pq ) {
        // Returns the query unchanged, so no related objects are requested for inclusion.
        return pq;
    }
};
