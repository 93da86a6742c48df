/*
 * Persists an observing site with its name, country, elevation, geographic point, population and
 * timezone. init sets the name and point, then copies the timezone and elevation from the nearest
 * entry that LocationData finds. convertToUserLocation maps the stored fields back into a
 * UserLocation. finalizeForUserData rescales any timezone whose magnitude is below 1 by 24, and
 * sites report that they have no sort order field.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.norvelin.skysafari.LocationData;
import com.norvelin.skysafari.UserLocation;

@ParseClassName("ObservingSite")
public class ObservingSite extends SCParseObject {
    static String KEY_COUNTRY = "country";
    static String KEY_ELEVATION = "elevation";
    static String KEY_LOCATION="location";
    static String KEY_POPULATION="population";
    static String KEY_TIMEZONE="timezone";

    public static ObservingSite create() {
        ObservingSite item = new ObservingSite();
        item.initialize();
        return item;
    }

    public static String getDataUpdateKey() {
        return UserData.getDataUpdateKeyForClass(ObservingSite.class);
    }

    //
    // convert to and from location data
    public UserLocation convertToUserLocation() {
        // The location point must already be set, as init does, because latitude and longitude are
        // read from it.
        UserLocation userLocation = new UserLocation();
        userLocation.locationName = getName();
        userLocation.group = getCountry();
        userLocation.altitude = getElevation();
        userLocation.timeZone = getTimezone();
        userLocation.latitude = getLocation().getLatitude();
        userLocation.longitude = getLocation().getLongitude();
        return userLocation;
    }

    //
    // Properties
    //
    public String getCountry() {
        return getString(KEY_COUNTRY);
    }
    public void setCountry(String country) {
        put(KEY_COUNTRY, country);
    }

    public double getElevation() {
        return getDouble(KEY_ELEVATION);
    }
    public void setElevation(double elevation) {
        put(KEY_ELEVATION, elevation);
    }

    public ParseGeoPoint getLocation() { return (ParseGeoPoint)get(KEY_LOCATION); }
    public void setLocation(ParseGeoPoint location) { put(KEY_LOCATION, location); }

    public int getPopulation() {
        return getInt(KEY_POPULATION);
    }
    public void setPopulation(int population){
        put(KEY_POPULATION, population);
    }

    public double getTimezone() { return getDouble(KEY_TIMEZONE); }
    public void setTimezone(double timezone){ put(KEY_TIMEZONE, timezone); }

    //
    // Validation
    //
    @Override
    protected void finalizeForUserData() {
        super.finalizeForUserData();
        double timezone = getTimezone();
        // Values with magnitude 1 or more are left alone, so -5 stays -5 while -0.25 becomes -6
        // and 0 stays 0.
        if (Math.abs(timezone) < 1) {
            setTimezone(timezone * 24);
        }
    }

    //
    // Other Methods
    //
    public void init(double lat, double lng, String title) {
        super.initialize();
        setName(title);
        setLocation(new ParseGeoPoint(lat, lng));
        // The one-element array is an out parameter filled by findNearestLocation, which takes
        // longitude before latitude.
        UserLocation[] location = new UserLocation[] { new UserLocation() };
        LocationData.findNearestLocation(lng, lat, location, true);
        setTimezone(location[0].timeZone);
        setElevation(location[0].altitude);
    }

    @Override
    public boolean hasSortOrderField() {
        return false;
    }
}
