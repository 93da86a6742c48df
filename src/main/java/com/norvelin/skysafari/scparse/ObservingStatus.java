package com.norvelin.skysafari.scparse;

import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;
import com.norvelin.skysafari.BuildConfig;

import java.util.Date;
import java.util.Map;

/**
 * What one user observes on one device (installation): the observing type, whether it counts as
 * observing, the observed sky object and position, and whether it is skycast to followers. Other
 * users read it to follow the skycast and the server counts it for OneSky, so it is publicly
 * readable.
 */
@ParseClassName("ObservingStatus")
public class ObservingStatus extends SCParseObject {
    /**
     * Error code for following a user who is not skycasting. The server's
     * beginFollowingObservingStatus answers the same code.
     */
    public static final int ERR_USER_NOT_SKYCASTING = 1001;

    static public final String KEY_CLIENT = "client";
    static public final String KEY_COORDS = "coords";
    static public final String KEY_FOLLOWER_COUNT = "followerCount";
    static public final String KEY_INSTALLATION_ID = "installationId";
    static public final String KEY_OBSERVED_SKYOBJECT = "observedSkyObject";
    static public final String KEY_OBSERVING = "observing";
    static public final String KEY_OBSERVING_TYPE = "observingType";
    static public final String KEY_SCREENNAME = "screenName";
    static public final String KEY_SKYCASTING = "skycasting";

    /**
     * A new status for the user on this device, not yet saved. Its position is RA 0, Dec 0, the
     * value UserObservingStatus writes when the user is not looking at the sky.
     */
    public static ObservingStatus createObservingStatusWithUser(SCParseUser user) {
        ObservingStatus status = new ObservingStatus();
        status.initialize();
        status.setUser(user);
        status.put(KEY_INSTALLATION_ID, ParseInstallation.getCurrentInstallation().getInstallationId());
        ParseACL acl = new ParseACL(user);
        acl.setPublicReadAccess(true);
        status.setACL(acl);
        status.setCoords(new ParseGeoPoint(0, -180));
        status.setObserving(false);
        status.setObservingType(0);
        status.setSkycasting(false);
        return status;
    }

    /**
     * Saves only when something changed; otherwise the callback gets success at once.
     */
    public void saveInBackgroundIfNecessary(SaveCallback saveCallback) {
        if (isDirty()) {
            saveInBackground(saveCallback);
        } else if (saveCallback != null) {
            saveCallback.done((ParseException) null);
        }
    }

    /**
     * The link that opens this skycast in the app on another device.
     */
    public String getShareURL() {
        return "https://" + BuildConfig.LIVESKY_HOSTNAME + "/" + UserObservingStatus.SKYCAST_API + "/" + getObjectId();
    }

    public void setClient(String client) { put(KEY_CLIENT, client); }

    public ParseGeoPoint getCoords() { return getParseGeoPoint(KEY_COORDS); }
    public void setCoords(ParseGeoPoint coords) { put(KEY_COORDS, coords); }

    public int getFollowerCount() { return getInt(KEY_FOLLOWER_COUNT); }

    public String getInstallationId() { return getString(KEY_INSTALLATION_ID); }

    /**
     * The time the server last stored this status.
     */
    public Date getLastUpdateTime() { return getUpdatedAt(); }

    public SkyObjectHashMap getObservedSkyObjectHashMap() {
        Map map = getMap(KEY_OBSERVED_SKYOBJECT);
        return map == null ? null : SkyObjectHashMap.createFromMap(map);
    }
    public void setObservedSkyObjectHashMap(SkyObjectHashMap skyObject) {
        put(KEY_OBSERVED_SKYOBJECT, skyObject == null ? null : skyObject.getParseMap());
    }

    public boolean getObserving() { return getBoolean(KEY_OBSERVING); }
    public void setObserving(boolean observing) { put(KEY_OBSERVING, observing); }

    public int getObservingType() { return getInt(KEY_OBSERVING_TYPE); }
    public void setObservingType(int observingType) { put(KEY_OBSERVING_TYPE, observingType); }

    public String getScreenName() { return getString(KEY_SCREENNAME); }
    public void setScreenName(String screenName) { put(KEY_SCREENNAME, screenName); }

    public boolean getSkycasting() { return getBoolean(KEY_SKYCASTING); }
    public void setSkycasting(boolean skycasting) { put(KEY_SKYCASTING, skycasting); }

    @Override
    public boolean hasNameField() {
        return false;
    }

    @Override
    public boolean hasSortOrderField() {
        return false;
    }

    @Override
    public String toLogName() {
        return "ObservingStatus " + (isLocalOnly() ? "(unsaved)" : getObjectId());
    }
}
