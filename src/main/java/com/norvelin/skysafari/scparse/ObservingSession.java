/*
 * Persists an observing session with comments, start and end Julian dates, and a reference to its
 * observing site. createObservingSessionNamed builds a session for the current user at the current
 * sky chart time. It reuses a loaded site within 500 metres, or it creates a new site whose save
 * callback attaches that site and persists the session. The site reference is what referencesObj
 * reports, so deleting a site can find the sessions that still point at it. prepareForDeletion
 * clears the reference.
 */
package com.norvelin.skysafari.scparse;

import android.location.Location;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.AstroLib;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.Settings;
import com.norvelin.skysafari.SkyChart;

import java.util.Iterator;

@ParseClassName("ObservingSession")
public class ObservingSession extends SCParseObject {
    static final String KEY_COMMENTS = "comments";
    static final String KEY_ENDJD = "endJD";
    static final String KEY_SITE = "site";
    static final String KEY_STARTJD = "startJD";

    public static String getDataUpdateKey() {
        return UserData.getDataUpdateKeyForClass(ObservingSession.class);
    }

    /**
     * Pairs construction with initialize; createObservingSessionNamed builds on this rather than
     * calling the constructor directly.
     */
    public static ObservingSession create() {
        ObservingSession item = new ObservingSession();
        item.initialize();
        return item;
    }

    public static ObservingSession createObservingSessionNamed(String name) {
        ObservingSession observingSession = create();
        observingSession.setName(name);
        observingSession.setUser(SCParseUser.currentUser());
        // Start and end begin equal, so a new session has zero duration.
        double jd = SkyChart.getJulianDate();
        observingSession.setStartJD(jd);
        observingSession.setEndJD(jd);
        observingSession.setComments("");

        // there must be an observing site, so create it here.
        // See if there is already a site near by.
        double longitude = AstroLib.RAD_TO_DEG(SkyChart.getLongitude());
        double latitude = AstroLib.RAD_TO_DEG(SkyChart.getLatitude());
        ObservingSiteArrayMgr arrayMgr = ObservingSiteArrayMgr.getArrayMgrForCurrentUser();
        // There is no break: every loaded site in range is assigned in turn, so the last one in
        // iteration order is kept.
        for (Iterator<ObservingSite> itr = arrayMgr.getLoadedObjects().iterator(); itr.hasNext(); ) {
            ObservingSite site = itr.next();
            float[] results = new float[] { 0 };
            Location.distanceBetween(latitude, longitude, site.getLocation().getLatitude(), site.getLocation().getLongitude(), results);
            // distanceBetween writes the distance in metres to results[0], so any site closer than
            // 500 m qualifies.
            if (results[0] < 500) {
                // close enough. Use this site.
                observingSession.setSite(site);
            }
        }

        // Site not found, create a new one.
        if (observingSession.getSite() == null) {
            String location = SCParse.inst().getLocationName();
            // The site is named after the coordinates only when the location name equals the GPS
            // one; otherwise the location name itself is used.
            if (location.equals(Settings.gpsLocationName())) {
                // name the site after the current coordinates
                String currentLocationString = SCParse.inst().getStringFromOwner(R.string.scparse_observingsite_currentlocation);
                int longitudeFormat = SkyChart.getLongitudeFormat() & ~1; // clear bit 0 of the format
                int latitudeFormat = SkyChart.getLatitudeFormat() & ~1; // clear bit 0 of the format
                String longtudeString = SkyChart.formatLongitude(SkyChart.getLongitude(), longitudeFormat);
                String latitudeString = SkyChart.formatLatitude(SkyChart.getLatitude(), latitudeFormat);
                // Yields the label, two spaces, then latitude and longitude separated by one
                // space.
                location = String.format("%s  %s %s", currentLocationString, latitudeString, longtudeString);
            }

            final ObservingSite site = ObservingSite.create();
            site.init(latitude, longitude, location);
            site.setElevation(SkyChart.getElevation());
            // getTimeZone() is scaled by 24, so 0.25 is stored as 6.
            site.setTimezone(SkyChart.getTimeZone() * 24.);

            // The site is attached only inside the save callback, so the returned session may have
            // no site until the callback runs and persists it.
            arrayMgr.addLoadedObject(site, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    observingSession.setSite(site);
                    observingSession.persistForUserData(null);
                }
            });
        }
        return observingSession;
    }

    //
    // Properties
    //
    public String getComments() {
        return getString(KEY_COMMENTS);
    }
    public void setComments(String comments) {
        put(KEY_COMMENTS, comments);
    }

    public double getEndJD() {
        return getDouble(KEY_ENDJD);
    }
    public void setEndJD(double endJD) {
        put(KEY_ENDJD, endJD);
    }

    public ObservingSite getSite() {
        return (ObservingSite) get(KEY_SITE);
    }
    public void setSite(ObservingSite site) {
        put(KEY_SITE, site);
    }

    public double getStartJD() {
        return getDouble(KEY_STARTJD);
    }
    public void setStartJD(double startJD) {
        put(KEY_STARTJD, startJD);
    }

    //
    // Object Properties
    //

    @Override
    public void prepareForDeletion() {
        super.prepareForDeletion();
        // After the reference is cleared, referencesObj no longer reports this session as pointing
        // at the site.
        setSite(null);
    }

    @Override
    public boolean referencesObj(SCParseObject obj) {
        if (obj == null) return false;
        // Site deletion counts referencing sessions, and this match on the session's own site is
        // what makes the session count before the base references are checked.
        if (obj.equals(getSite())) return true;
        return super.referencesObj(obj);
    }

}
