package com.norvelin.skysafari.scparse;

import android.content.DialogInterface;
import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;
import com.norvelin.skysafari.AstroLib;
import com.norvelin.skysafari.MutableDouble;
import com.norvelin.skysafari.Planet;
import com.norvelin.skysafari.PlanetFeature;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkyChart;
import com.norvelin.skysafari.SkyDatabase;
import com.norvelin.skysafari.SkyObject;
import com.norvelin.skysafari.SkyObjectID;
import com.norvelin.skysafari.SkySafariActivity;
import com.norvelin.skysafari.Telescope;
import com.norvelin.skysafari.TelescopeField;

import java.util.Date;
import java.util.HashMap;

/**
 * Keeps the current user's ObservingStatus record in sync with the server. It also tracks the
 * record of another user whose skycast is being followed, through a live query subscription.
 */
public class UserObservingStatus
{
    // Persistent/exported data (These do not have to be the actual underlying/persistent data,  but rather could me
    // calculated by this class from such data if that objectified is more appropriate)
    private SCParseUser user;                   // The current user this data applies to
    public ObservingStatus observingStatus;	    // This will be valid for the current device/skysafarisession if there was one previously or if it is being observingStatusSet

    // Consts
    static private final String TAG = "UserObservingStatus";
    static public final String SKYCAST_API = "skycast";

    // Non-Persistent data
    ParseLiveQueryClient observingStatusLiveQueryClient;
    ParseQuery<ObservingStatus> observingStatusQuery;
    SubscriptionHandling<ObservingStatus> observingStatusLiveQuerySubscription;

    private ObservingStatus followingUserStatus; // The observingStatus of the user we are currently following. Should be null if we are not following.


    public UserObservingStatus(SCParseUser user)
    {
        this.user = user;
    }

    /**
     * Makes sure observingStatus is a loaded object owned by this user and device. It first reuses
     * the current one, then looks for an existing server record, then creates a new local one. The
     * callback gets null on success. After a successful call, callers assume observingStatus is
     * non-null.
     */
    private void observingStatusInitialize(final SaveCallback saveCallback)
    {
        ParseException parseException = SCParse.inst().dontSyncDataWithServerWithReason();
        if (parseException != null)
        {
            saveCallback.done(parseException);
            return;
        }

        if (observingStatus != null)
        {
            // fetch the data if it is not available to handle the case that the data was not in the cache
            if (!observingStatus.isDataAvailable())
            {
                // Once the fetch finishes, the method calls itself again. Either the data is now
                // available and goes through the ownership check below, or the field is null and
                // the query path runs. Either way the recursion does not repeat.
                observingStatus.fetchInBackground(new GetCallback<ObservingStatus>() {
                    @Override
                    public void done(ObservingStatus object, ParseException e) {
                        // invalidate the observingStatus if the fetch fails so that we go onto the query step
                        if (e != null ||!observingStatus.isDataAvailable())
                        {
                            observingStatus = null;
                        }
                        observingStatusInitialize(saveCallback);
                    }
                });
                return;
            }

            // The status is reused only if it belongs to this user and either has no installation
            // id or matches the current device's. Any other status falls through and is discarded.
            if (observingStatus.getUser() == user &&
                    (observingStatus.getInstallationId() == null ||
                        observingStatus.getInstallationId().equals(ParseInstallation.getCurrentInstallation().getInstallationId())))
            {
                SCParseLog.d(TAG, "observingStatusInitialize exists:"+observingStatus.toLogName());
                saveCallback.done(null);
                return;
            }
        }

        // No usable observingStatus, so we need to query for it for our current user/device and create one if none is found
        if (observingStatus != null)
        {
            // The unusable record is deleted on the server without waiting for the result. It is
            // dropped locally so the query below starts from nothing.
            observingStatus.deleteInBackground();
            observingStatus = null;
        }

        ParseQuery<ObservingStatus> query = new ParseQuery<>(ObservingStatus.class);	// Get details for currentUser & installationID
        query.whereEqualTo(SCParseObject.KEY_USER, user);
        query.whereEqualTo(ObservingStatus.KEY_INSTALLATION_ID, ParseInstallation.getCurrentInstallation().getInstallationId());
        // If the same user and installation have more than one record, the least recently updated
        // one is used.
        query.orderByAscending("updatedAt");
        query.include(ObservingStatus.KEY_OBSERVING);
        query.getFirstInBackground(new GetCallback<ObservingStatus>() {
            @Override
            public void done(final ObservingStatus object, ParseException e) {
                if (SCParse.inst().errorShouldStopSyncWithServer(e)) {
                    saveCallback.done(e);
                } else if (object != null) {
                    // We were able to find an existing object for this user, such as if we switched devices or reinstalled,
                    // so fetch it and use it.
                    object.fetchInBackground(new GetCallback<ObservingStatus>() {
                        @Override
                        public void done(ObservingStatus status, ParseException e) {
                            if (e == null) {
                                observingStatus = object;
                                observingStatus.setClient(SCParse.inst().getStringFromOwner(R.string.app_name));
                                ParseACL parseACL = observingStatus.getACL();
                                // The record is made publicly readable so that other users can
                                // fetch it and follow it through the cloud function and live
                                // query.
                                parseACL.setPublicReadAccess(true);
                                observingStatus.setACL(parseACL);
                                SCParseLog.d(TAG, "observingStatusInitialize fetched: " + observingStatus.toLogName());
                            }
                            saveCallback.done(e);
                        }
                    });
                    // This logs as soon as the fetch is started. The "fetched" line above only
                    // appears once it succeeds.
                    SCParseLog.d(TAG, "observingStatusInitialize found: " + object.toLogName());
                } else if (observingStatus == null) {
                    if (SCParseUser.currentUser() != null) {
                        observingStatus = ObservingStatus.createObservingStatusWithUser(SCParseUser.currentUser());
                        SCParseLog.d(TAG, "observingStatusInitialize created: " + observingStatus.toLogName());
                        saveCallback.done(null);
                    } else {
                        saveCallback.done(new ParseException(ParseException.OTHER_CAUSE, ""));  // TODO Localize
                    }
                } else {
                    saveCallback.done(null);
                }
            }
        });
    }

    private void observingStatusSave(final SaveCallback saveCallback)
    {
        // When there is no server connection, the callback gets CONNECTION_FAILED and nothing is
        // saved. saveCallback may be null.
        if (!SCParse.inst().isParseServerConnected())
        {
            ParseException e = new ParseException(ParseException.CONNECTION_FAILED, SCParse.inst().getStringFromOwner(R.string.scparse_noconnection));
            if (saveCallback != null)
                saveCallback.done(e);
            return;
        }

        // OPT can I avoid making multiple save requests if the observingStatus is still being saved?
        observingStatus.saveInBackgroundIfNecessary(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null)
                {
                    // With the field cleared, the next observingStatusInitialize queries or
                    // recreates the record instead of reusing this one.
                    observingStatus = null;  // Save failed. Set observingStatus to null so it will be created/fetched the next time we need it
                }

                if (saveCallback != null)
                    saveCallback.done(e);
            }
        });
    }

    /**
     * Sets the observed object, observing type, observing flag and coordinates from the current
     * chart state. It saves only if something changed or allowSave is true. It requires
     * observingStatus to be non-null.
     */
    private void observingStatusUpdateInternal(boolean allowSave, SaveCallback saveCallback)
    {
        // If the selection is the Earth or a feature on it, assume the user is observing the sky, not the Earth
        SkyObjectID selectedObjectID = SkyChart.getSelectedObjectID();
        SkyObject selectedObject = SkyDatabase.getSkyObject(selectedObjectID);

        // An Earth selection, or a feature on Earth, clears the ID in place, so no object is
        // reported.
        if (selectedObject != null && selectedObject.isTheEarth())
            SkyObjectID.setNullSkyObjectID(selectedObjectID);
        else if (selectedObject != null)
        {
            PlanetFeature planetFeature = SkyObject.GetPlanetFeaturePtr(selectedObject.getcSkyObjectPtr());
            Planet planet = null;
            if (planetFeature != null)
                planet = SkyDatabase.getFeaturePlanet(planetFeature.getcSkyObjectPtr());
            if (planet != null && planet.isTheEarth())
                SkyObjectID.setNullSkyObjectID(selectedObjectID);
        }

        if (selectedObjectID == null)
            selectedObject = null;

        // Observing types: 1 = telescope, 2 = compass, 3 = looking at the chart
        int observingType = 3;
        if (Telescope.isTelescopeOpen())
        {
            observingType = 1;
        }
        else if (SkySafariActivity.currentInstance.isCompassOn())
            observingType = 2;

        if (observingType != observingStatus.getObservingType())
            observingStatus.setObservingType(observingType);

        // Observing types are ordered so that a remote level includes every type at or below it.
        // Level 2 counts telescope (1) and compass (2) as observing, but not chart-only (3). Level
        // 0 counts none of them.
        boolean observing = RemoteConfig.getObservingStatusLevel() >= observingType;

        MutableDouble longitude = new MutableDouble();
        MutableDouble latitude = new MutableDouble();
        boolean validRADec = (selectedObject != null) ? SkyChart.getObjectCoordinates(selectedObject.getcSkyObjectPtr(), 0, longitude, latitude) : false;

        // When allowSave is true, the save happens even if nothing below changes.
        boolean observingStatusChanged = allowSave;


        // When skycasting, always save and always report the user as observing
        if (isSkyCasting())
        {
            observingStatusChanged = true;

            observing = true;
        }
        else {
            if (observingStatus.getObservingType() == 1) {
                // with a telescope, drop the selection if it is too far from where the telescope points
                if (validRADec)
                {
                    // Separation gives radians, so the 0.5 threshold is in degrees. A selection
                    // more than half a degree from the telescope position is not reported as what
                    // is being observed.
                    double angle = AstroLib.RAD_TO_DEG(AstroLib.Separation(longitude.value, latitude.value, Telescope.getTelescopeRA(), Telescope.getTelescopeDec()));
                    if (angle > 0.5) {  // different enough
                        SkyObjectID.setNullSkyObjectID(selectedObjectID);
                    }
                }
                observing = true;
            } else {
                // The selected object counts as looking at the sky only if it is more than 6°
                // above the horizon.
                final double kMinAltitude = AstroLib.DEG_TO_RAD(6.0);
                boolean objectAltitudeAboveMin = false;
                if (selectedObject != null) {
                    double altitude = 0;
                    if (validRADec)
                        altitude = SkyChart.getObjectAltitude(selectedObject.getcSkyObjectPtr());
                    objectAltitudeAboveMin = (altitude > kMinAltitude);
                }
                boolean nightTime = (SkyChart.getSunAltitude() < -6.0);
                // These objects count even outside night time, as long as the other conditions
                // hold.
                boolean dayTimeObject = (selectedObject != null && selectedObject.isAnyPlanetType()) && (selectedObject.isTheSun() || selectedObject.isTheMoon() || selectedObject.isVenus() || selectedObject.isTheISS());

                boolean realTime = SkySafariActivity.currentInstance.getSettings().isRealTime();

                // Looking at the sky requires real-time mode, an object above the minimum
                // altitude, and either night time or one of the daytime objects.
                boolean lookingAtSky = ((nightTime || dayTimeObject) && realTime && objectAltitudeAboveMin);

                if (!lookingAtSky)
                {
                    observing = false;
                    SkyObjectID.setNullSkyObjectID(selectedObjectID);
                    // With both values zeroed, the point written below becomes (0, -180). That is
                    // RA 0 and Dec 0, the value used when not looking at the sky.
                    longitude.value = latitude.value = 0;
                }

            }
        }

        // see if the selection differs from the last object we had saved
        if (!SkyObjectID.isNullSkyObjectID(selectedObjectID) || observingStatus.getObservedSkyObjectHashMap() != null)
        {
            boolean objectChanged = observingStatus.getObservedSkyObjectHashMap() == null
                    || !selectedObjectID.equals(observingStatus.getObservedSkyObjectHashMap().getSkyObjectID());

            if (objectChanged)
            {
                if (SkyObjectID.isNullSkyObjectID(selectedObjectID))
                    observingStatus.setObservedSkyObjectHashMap(null);
                else {
                    SkyObjectHashMap observedSkyObjectHashMap = SkyObjectHashMap.createWithSkyObjectID(selectedObjectID);
                    observedSkyObjectHashMap.addValidationInfo();
                    observingStatus.setObservedSkyObjectHashMap(observedSkyObjectHashMap);
                }

                if (observingStatus.getObservingType() != 1)
                {
                    // ObservingStatus stores the sky position in a ParseGeoPoint. Latitude holds
                    // Dec in degrees and longitude holds RA in degrees minus 180, which maps RA
                    // 0..360 onto the -180..180 longitude range. For example, RA 270° (18h) with
                    // Dec +20° is stored as (20, 90).
                    ParseGeoPoint geoPoint = new ParseGeoPoint(AstroLib.RAD_TO_DEG(latitude.value), AstroLib.RAD_TO_DEG(longitude.value) - 180.0);
                    observingStatus.setCoords(geoPoint);
                }
                observingStatusChanged = true;
            }
        }

        if (observing != observingStatus.getObserving())
        {
            observingStatus.setObserving(observing);
            observingStatusChanged = true;
        }

        if (observingStatusChanged)
        {
            if (observingStatus.getObservingType() == 1) {
                // For telescope observing, the stored position is always the telescope's RA/Dec,
                // replacing any selected-object position. This is why the object-change branch
                // above skips setCoords for type 1.
                ParseGeoPoint geoPoint = new ParseGeoPoint(AstroLib.RAD_TO_DEG(Telescope.getTelescopeDec()), AstroLib.RAD_TO_DEG(Telescope.getTelescopeRA()) - 180.0);
                observingStatus.setCoords(geoPoint);
            }

            observingStatusSave(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // The UI is refreshed with an error flag. A failed save while skycasting or
                    // following can change the skycast state shown.
                    if (isSkyCasting() || isFollowingSkyCast())
                    {
                        // In case we just stopped skycasting due to an error, or if we were following
                        // a user that just stopped their skycast, we want to update the UI
                        SkySafariActivity.currentInstance.updateUIForSkyCastState(e != null);    // todo handle case where we want to update UI
                    }
                    if (saveCallback != null)
                        saveCallback.done(e);
                }
            });
        }
        else if (saveCallback != null)
            saveCallback.done(null);
    }

    // Refreshes and saves the observing status from the current selection and observing mode
    public void observingStatusUpdate()
    {
        observingStatusInitialize(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null)
                {
                    // Passing true always saves, even when the selection and observing flag are
                    // unchanged.
                    observingStatusUpdateInternal(true, null);
                }
            }
        });
    }

    public void observingStatusSetRaDecToTelescopeRaDec()
    {
        observingStatusInitialize(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // The interval is in seconds, since it is compared against milliseconds / 1000. A
                // value of 5 needs 5000 ms between updates. Zero means automatic updates are off,
                // except while skycasting, which uses 5 seconds.
                double obsUpdateInterval = RemoteConfig.getObservingStatusInterval();   // the configured time interval between updates to ObservingStatus
                if (obsUpdateInterval == 0)
                {
                    // this happens if automatic obs status updates not actived

                    if (!isSkyCasting())
                        return; // do nothing

                    // else set a default update interval of 5 seconds
                    obsUpdateInterval = 5;
                }

                if (e == null)
                {
                    if (observingStatus == null)
                    {
                        // failed to init observingStatus, so we can't be observingStatusSet
                        Log.d(TAG, "observingStatusSetRaDecToTelescopeRaDec: failed to initialize observingStatus");
                        return;
                    }

                    // The position and time checks below currently don't affect whether the update is sent
                    double observerLat = AstroLib.DEG_TO_RAD(observingStatus.getCoords().getLatitude());
                    // This reverses the encoding used when saving. A stored longitude of 90 gives
                    // RA 270°, which is then converted to radians for Separation.
                    double observerLon = AstroLib.DEG_TO_RAD(observingStatus.getCoords().getLongitude()+180);

                    double angleMoved = AstroLib.RAD_TO_DEG(AstroLib.Separation(observerLon, observerLat, SkyChart.getTelescopeRA(), SkyChart.getTelescopeDec()));
                    boolean deltaPositionChanged = (angleMoved > 0.1);
                    boolean deltaTimeNotTooSmall = false;
                    if (observingStatus.getLastUpdateTime() != null)
                    {
                        // check whether the configured update interval has elapsed since the last update
                        Date lastUpdateTime = observingStatus.getLastUpdateTime();
                        Date curTime = new Date();

                        // Taking the absolute value means a clock set backwards is still measured
                        // as elapsed time.
                        long delta = Math.abs(lastUpdateTime.getTime() - curTime.getTime());
                        if (delta >= obsUpdateInterval*1000)
                            deltaTimeNotTooSmall = true;
                    }

                    observingStatusUpdateInternal(true, null);
                }
            }
        });
    }

    /**
     * This does not initialize. With no loaded status there is nothing to stop. While skycasting,
     * the user stays reported as observing.
     */
    public void observingStatusStopObserving()
    {
        // a skycasting user stays observing
        if (!isSkyCasting())
        {
            if (observingStatus != null)
            {
                observingStatus.setObserving(false);
                observingStatusSave(null);
            }
        }
    }

    public void beginSkyCasting(final SaveCallback resultCallback)
    {
        observingStatusInitialize(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null)
                {
                    observingStatus.setSkycasting(true);
                    // A full save is used here so the skycasting flag reaches the server even if
                    // other fields are unchanged.
                    observingStatus.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (resultCallback != null)
                                resultCallback.done(e);
                        }
                    });
                }
                else if (resultCallback != null)
                    resultCallback.done(e);
            }
        });
    }

    public void stopSkyCasting(final SaveCallback resultCallback)
    {
        // Only a loaded status that is already off skips the server. A null status goes through
        // initialization so the flag can be cleared on the server.
        if (observingStatus != null && !observingStatus.getSkycasting())
        {
            // we are already not skycasting, no cloud save neeeded
            if (resultCallback != null)
                resultCallback.done(null);
            return;
        }

        observingStatusInitialize(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    observingStatus.setSkycasting(false);
                    observingStatus.saveInBackground(resultCallback);
                } else if (resultCallback != null)
                    resultCallback.done(e);
            }
        });
    }


    // Asks the user to follow another user's skycast,
    // first asking them to stop their own skycasting if they are skycasting
    void askToBeginFollowingObservingStatus(final String objectId)
    {
        // This dialog passes its labels as (btnCancel, btnOK), the opposite order to the follow
        // dialog below. Its stop-skycasting choice arrives as BUTTON_NEGATIVE. Keep the label
        // order and the checked button in step.
        if (observingStatus != null && observingStatus.getSkycasting())
        {
            final String alertTitle = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_cantfollowwhileskycasting_title);
            final String alertMsg = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_cantfollowwhileskycasting_msg);
            final String btnCancel = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_cantfollowwhileskycasting_btn_dontfollow);
            final String btnOK = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopskycasting_btn);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {

                        // Stop skycasting before beginning to follow other user
                        stopSkyCasting(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    askToBeginFollowingObservingStatus(objectId);
                                } else {
                                    // TODO, Give error message to user that they could try again
                                    askToBeginFollowingObservingStatus(objectId); // try to recover
                                }
                            }
                        });


                    }
                }
            };
            SCParse.inst().showAlertOKCancel(alertTitle, alertMsg, btnCancel, btnOK, listener);
            return;
        }

        final String alertTitle = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_followskycast_title);
        final String alertMsg = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_followskycast_msg);
        final String btnCancel = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_cantfollowwhileskycasting_btn_dontfollow);
        final String btnOK = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_followskycast_btn_follow);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    beginFollowingObservingStatus(objectId, new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null)
                            {
                                final String msgTitle = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_cantfollowskycast_title);
                                String msgMessage = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_cantfollowskycast_msg), objectId);

                                int code = e.getCode();
                                String errorMessage = msgTitle;
                                // ERR_USER_NOT_SKYCASTING gets its own "user stopped skycasting"
                                // text. Every other error shows the generic can't-follow message.
                                if (code == ObservingStatus.ERR_USER_NOT_SKYCASTING) {
                                    errorMessage = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_userstoppedskycasting_title);
                                    msgMessage = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_userstoppedskycasting_msg);
                                }

                                SCParse.inst().showAlert(errorMessage, msgMessage, null);
                            }
                        }
                    });
                }
            }
        };

        SCParse.inst().showAlertOKCancel(alertTitle, alertMsg, btnOK, btnCancel, listener);
    }

    void beginFollowingObservingStatus(final String observingStatusObjectId, final SaveCallback resultCallback)
    {
        // An empty or null id is reported as ERR_USER_NOT_SKYCASTING, so the caller shows the same
        // message as for a user who is not skycasting.
        if (observingStatusObjectId == null ||  observingStatusObjectId.length() == 0)
        {
            // Just create and return error message as we don't have an objectID to use, but fake it as an existing error that we can understand
            ParseException e = new ParseException(ObservingStatus.ERR_USER_NOT_SKYCASTING, SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_usernotskycasting));
            if (resultCallback != null)
                resultCallback.done(e);
            return;
        }

        observingStatusInitialize(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // Stop following any previous user before following another one
                    stopFollowingObservingStatus(null);


                    // Call backend function "beginFollowingObservingStatus", passing observingStatusID
                    HashMap<String, String> params = new HashMap<String, String>() {
                        {
                            put("observingStatusID", observingStatusObjectId);
                        }
                    };
                    ParseCloud.callFunctionInBackground("beginFollowingObservingStatus", params, new FunctionCallback<ObservingStatus>() {
                        @Override
                        public void done(ObservingStatus object, ParseException e) {
                            if (e == null)
                            {
                                try
                                {
                                    if (object == null || e != null)
                                    {
                                        if (resultCallback != null)
                                            resultCallback.done(e);

                                        return;
                                    }

                                    // The cloud function can return a status whose owner is not
                                    // skycasting. That is reported with the same error code as an
                                    // empty id.
                                    if (!object.getSkycasting())
                                    {
                                        ParseException e2 = new ParseException(ObservingStatus.ERR_USER_NOT_SKYCASTING, SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_usernotskycasting));
                                        if (resultCallback != null)
                                            resultCallback.done(e2);
                                        return;
                                    }

                                    // We have the observingStatus for the skycaster we want to follow, so start doing so now
                                    updateFollowingWithObservingStatus(object);

                                    // Subscribe to live updates of the followed observingStatus
                                    establishObservingStatusLiveQuerySubscriptionForID(observingStatusObjectId, resultCallback);
                                }
                                catch (Exception exception)
                                {
                                    // An exception here is logged and passed on to resultCallback.
                                    Log.e(TAG, exception.getLocalizedMessage());
                                    if (resultCallback != null)
                                        resultCallback.done(new ParseException(ParseException.OTHER_CAUSE, exception.getLocalizedMessage()));
                                }
                            }
                            else if (resultCallback != null)
                                resultCallback.done(e);
                        }
                    });
                }
                else if (resultCallback != null)
                    resultCallback.done(e);
            }
        });
    }

    private void establishObservingStatusLiveQuerySubscriptionForID(final String observerObjectID, final SaveCallback resultCallback)
    {
        if (observerObjectID == null || observerObjectID.length() == 0)
        {
            // Just create and return error message,
            // faking it as an existing error that we can understand
            ParseException e = new ParseException(ObservingStatus.ERR_USER_NOT_SKYCASTING, SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_usernotskycasting));
            if (resultCallback != null)
                resultCallback.done(e);
            return;
        }


        // The subscription matches only the followed record's objectId and handles UPDATE events
        // only.
        observingStatusQuery = ParseQuery.getQuery(ObservingStatus.class);
        observingStatusQuery.whereEqualTo("objectId", observerObjectID);
        observingStatusLiveQueryClient = ParseLiveQueryClient.Factory.getClient();
        observingStatusLiveQuerySubscription = observingStatusLiveQueryClient.subscribe(observingStatusQuery);
        observingStatusLiveQuerySubscription.handleEvent(SubscriptionHandling.Event.UPDATE, new SubscriptionHandling.HandleEventCallback<ObservingStatus>() {
            @Override
            public void onEvent(ParseQuery<ObservingStatus> query, ObservingStatus observingStatus) {
                // This observingStatus parameter shadows the field. It is the followed user's
                // status, not our own.
                if (observingStatus.getSkycasting()) {
                    updateFollowingWithObservingStatus(observingStatus);
                } else {
                    // Our user stopped skycasting
                    stopFollowingObservingStatus(null);
                    final String alertTitle = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycaststopped_title);
                    final String alertMsg = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycaststopped_msg);
                    SCParse.inst().showAlert(alertTitle, alertMsg, null);
                }
            }
        });

        // Immediately fetch the current observingStatus
        observingStatusQuery.getFirstInBackground(new GetCallback<ObservingStatus>() {
            @Override
            public void done(ObservingStatus object, ParseException e) {
                if (e == null)
                {
                    updateFollowingWithObservingStatus(object);

                    if (resultCallback != null)
                        resultCallback.done(null);
                }
                else
                {
                    // If the initial fetch fails, following ends and the subscription is removed
                    // before the error is passed on.
                    stopFollowingObservingStatus(null);

                    if (resultCallback != null)
                        resultCallback.done(e);
                }
            }
        });
    }

    // returns true if the current user is skycasting their observing status
    public boolean isSkyCasting()
    {
        return observingStatus != null && observingStatus.getSkycasting();
    }


    // returns true if the current user is following another user's skycast
    public boolean isFollowingSkyCast()
    {
        return followingUserStatus != null && followingUserStatus.getSkycasting();
    }

    void updateFollowingWithObservingStatus(final ObservingStatus followingUserStatus)
    {
        // The field is assigned before the null check, so passing null also ends following.
        this.followingUserStatus = followingUserStatus;

        if (followingUserStatus == null)
        {
            SkyChart.showAuxTelescopeArrows(false);
        }
        else {
            // Tell the skychart to draw the telescope arrows for the followed user's observing type
            switch (followingUserStatus.getObservingType()) {
                case 0:     // nothing
                    SkyChart.showAuxTelescopeArrows(false);
                    break;

                case 2:     // compass
                    SkyChart.showAuxTelescopeArrows(true);
                    SkySafariActivity.currentInstance.getSettings().applyFOVs();
                    break;

                case 1:     // telescope
                    SkyChart.showAuxTelescopeArrows(true);
                    SkySafariActivity.currentInstance.getSettings().applyFOVs();
                    break;

                case 3:     // looking at
                    // For chart-only observing, the follower's selection is set to the followed
                    // user's observed object.
                    if (followingUserStatus.getObservedSkyObjectHashMap() != null)
                    {
                        SkyChart.setSelectedObject(followingUserStatus.getObservedSkyObjectHashMap().getSkyObjectID());
                        SkySafariActivity.currentInstance.updateSelectedObject();
                    }

                    SkyChart.showAuxTelescopeArrows(true);
                    SkySafariActivity.currentInstance.getSettings().applyFOVs();
                    break;
            }
        }

        SkySafariActivity.currentInstance.updateUIForSkyCastState(false);    // TODO handle errors
    }

    public boolean isFollowingAndGetFOV(TelescopeField field, MutableDouble RA, MutableDouble dec)
    {
        if (isFollowingSkyCast())
        {
            // The followed user's field of view is drawn as 5° by 5°.
            field.height = AstroLib.DEG_TO_RAD(5);   // TODO actual size here and scFin
            field.width = AstroLib.DEG_TO_RAD(5);

            // If there is no screen name, the generic skycaster name is used.
            if (followingUserStatus.getScreenName() != null && followingUserStatus.getScreenName().length() > 0)
                field.name = followingUserStatus.getScreenName();
            else
                field.name = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycaster_screenname);

            // This uses the same RA = longitude + 180 decoding as the save path. A stored (20, 90)
            // point yields RA 270° and Dec 20°, both in radians.
            RA.value = AstroLib.DEG_TO_RAD(followingUserStatus.getCoords().getLongitude()+180);	            // TODO check me out for negation issues
            dec.value = AstroLib.DEG_TO_RAD(followingUserStatus.getCoords().getLatitude());

            return true;
        }

        return false;
    }

    /**
     * Removes only the live query subscription. followingUserStatus is kept so
     * resumeFollowingObservingStatus can subscribe again with its objectId.
     */
    private void unsubscribeFromLiveQuery()
    {
        if (observingStatusLiveQueryClient != null && observingStatusQuery != null)
            observingStatusLiveQueryClient.unsubscribe(observingStatusQuery);

        observingStatusLiveQuerySubscription = null;

        observingStatusQuery = null;
        observingStatusLiveQueryClient = null;
        // followingUserStatus is kept here so following can be resumed after a pause
    }

    private void unsubscribeAndResetFollowing()
    {
        unsubscribeFromLiveQuery();
        followingUserStatus = null;
    }

    public void pauseFollowingObservingStatus(final SaveCallback resultCallback)
    {
        unsubscribeFromLiveQuery();

        if (resultCallback != null)
            resultCallback.done(null);
    }

    /**
     * Resuming requires a status kept from a pause. Without one, following is reset and
     * ERR_USER_NOT_SKYCASTING is returned.
     */
    public void resumeFollowingObservingStatus(final SaveCallback resultCallback)
    {
        if (followingUserStatus != null)
        {
            establishObservingStatusLiveQuerySubscriptionForID(followingUserStatus.getObjectId(), resultCallback);
        }
        else
        {
            stopFollowingObservingStatus(null);
            ParseException e = new ParseException(ObservingStatus.ERR_USER_NOT_SKYCASTING, SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_usernotskycasting));
            if (resultCallback != null)
                resultCallback.done(e);
        }
    }

    /**
     * Both branches reset following and report success. Nothing is saved to the server.
     */
    public void stopFollowingObservingStatus(final SaveCallback resultCallback)
    {
        if (followingUserStatus == null)
        {
            unsubscribeAndResetFollowing();
            if (resultCallback != null)
                resultCallback.done(null);

            // We are already not following, no cloud save neeeded
            return;
        }

        // OPT should I keep the subscription for purposes of future followingXX pages, and
        // set the followingObservingStatus=null here?
        unsubscribeAndResetFollowing();
        if (resultCallback != null)
            resultCallback.done(null);
    }
}
