/*
 * Static JNI entry points for location data held in native code: location groups addressed by
 * group index, a table of user locations addressed by index, and searches that fill an array
 * supplied by the caller. None of these has a Java body, so each call crosses JNI and fails with
 * UnsatisfiedLinkError if the native library is not loaded.
 */
package com.norvelin.skysafari;

public class LocationData {
	static public native int getLocationGroupCount(int group);
	static public native UserLocation getLocation(long locationPtr);
	static public native int getLocationGroupStart(int group);
	static public native String getLocationGroupName(int group);
	static public native String getLocationGroupNameFromCodeString(String code);
	static public native int findLocations(String searchType, UserLocation[] locations, int maxLocations);
	static public native int countLocationGroups();
	static public native void clearUserLocations();
	static public native void addUserLocation(long index, String placeName, double latitude, double longitude, double elevation, double tz_offset);
	static public native UserLocation getUserLocation(long index);
	static public native void clearUserLocation(long index);
	static public native void setUserLocation(long index, String placeName, double latitude, double longitude, double elevation, double tz_offset);
	static public native double findNearestLocation(double lon, double lat, UserLocation[] locations, boolean bReturnTZSwitches);
	static public final int USER_LOCATION_GROUP = 0;
}
