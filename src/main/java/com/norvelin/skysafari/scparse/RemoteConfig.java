package com.norvelin.skysafari.scparse;

import android.net.Uri;

import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.norvelin.skysafari.BuildConfig;

/**
 * Values the LiveSky server hands out through Parse Config. Until a fetch has succeeded, or when
 * the server leaves a key unset, the default given here applies.
 */
public class RemoteConfig {
    static final String KEY_OBSERVING_STATUS_INTERVAL = "observingStatusInterval";
    static final String KEY_OBSERVING_STATUS_LEVEL = "observingStatusLevel";
    static final String KEY_WEB_PORTAL_URL = "webPortalURL";
    static final String KEY_FREE_ACCESS_TO_FEATURED_SKY_EVENT = "hasFreeAccessToFeaturedSkyEvent";
    static final String KEY_FEATURED_SKY_EVENT_ID = "featuredSkyEventID";

    public static void updateCurrentConfigFromRemote() {
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                SCParse.inst().errorHandleFailure("SCParse/...CONFIG", "updateCurrentConfigFromRemote", e);
            }
        });
    }

    /**
     * Seconds between automatic ObservingStatus updates. 0 turns them off.
     */
    public static double getObservingStatusInterval() {
        return ParseConfig.getCurrentConfig().getDouble(KEY_OBSERVING_STATUS_INTERVAL, 0);
    }

    /**
     * The highest observing type (1 telescope, 2 compass, 3 chart) that counts as observing. 0
     * counts none.
     */
    public static int getObservingStatusLevel() {
        return ParseConfig.getCurrentConfig().getInt(KEY_OBSERVING_STATUS_LEVEL, 0);
    }

    /**
     * The web portal's address. With withUsername, a signed-up current user's username is put in
     * the address's user part, so the portal can offer that account for login.
     */
    public static Uri getWebPortalURLWithCurrentUsername(boolean withUsername) {
        Uri url = Uri.parse(ParseConfig.getCurrentConfig().getString(KEY_WEB_PORTAL_URL, "https://" + BuildConfig.LIVESKY_HOSTNAME));
        SCParseUser user = SCParseUser.currentUser();
        if (withUsername && user != null && user.isSignedUp()) {
            url = url.buildUpon().encodedAuthority(Uri.encode(user.getUsername()) + "@" + url.getEncodedAuthority()).build();
        }
        return url;
    }

    public static boolean hasFreeAccessToFeaturedSkyEvent() {
        return ParseConfig.getCurrentConfig().getBoolean(KEY_FREE_ACCESS_TO_FEATURED_SKY_EVENT, false);
    }

    public static boolean isFeaturedSkyEvent(StaticSavedSkyEvent event) {
        String featuredId = ParseConfig.getCurrentConfig().getString(KEY_FEATURED_SKY_EVENT_ID, null);
        return featuredId != null && event != null && featuredId.equals(event.getObjectId());
    }
}
