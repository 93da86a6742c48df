/*
 * Stands in for the native engine (libskychart) under Robolectric: LocationData.findNearestLocation.
 * There is no table of places to search, so the nearest place to a point is the point itself: the
 * first slot gets a location at the given longitude and latitude (no name, no group), and its
 * distance, 0, is returned. Every other LocationData native keeps Robolectric's default.
 */
package com.norvelin.skysafari;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LocationData.class, isInAndroidSdk = false)
public class ShadowLocationData {

    @Implementation
    protected static double findNearestLocation(double lon, double lat, UserLocation[] locations, boolean bReturnTZSwitches) {
        if (locations == null || locations.length == 0) return 0;
        if (locations[0] == null) locations[0] = new UserLocation();
        locations[0].longitude = lon;
        locations[0].latitude = lat;
        return 0;
    }
}
