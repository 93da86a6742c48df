package com.norvelin.skysafari;

/**
 * A wrapper around a native sky object. Each native method takes the object's pointer.
 */
public class Planet extends SkyObject {
/*@class Planet
	@extends SkyObject
	@desc An Object that represents a Planet or Satellite.
End*/
	
/*@method long getNumber
	@return long
	@desc Returns the number of the planet.*/
	public native long getNumber(long cSkyObjprPtr);
/*@end*/
	
/*@method double getIlluminatedFraction
	@return double
	@desc Returns the fraction of the planet's face currently illuminated by the sun. */
	public native double getIlluminatedFraction(long cSkyObjPtr);
/*@end*/

/*@method double getAngularDiameter
	@return Returns the angular diameter*/
	public native double getAngularDiameter(long cSkyObjPtr);
/*@end*/

/*@method double getDiameter
    @return Returns the diameter*/
    public native double getDiameter(long cSkyObjPtr);
/*@end*/
	
/*@method double getDistance
	@return The distance of the object*/
	@Override
	public native double getDistance(long cSkyObjPtr);
/*@function boolean distanceUnknown
	@param double dist
	@return boolean
	@returns Returns True if dist is infinite or NaN
End*/
static public boolean distanceUnknown(double dist) {
    // Only infinity and NaN count as unknown. Any finite value, including 0 or a negative one, is
    // treated as known.
    return Double.isInfinite(dist) || Double.isNaN(dist);
}
/*@method Object getName
	@return String
	@desc Returns the Name of the Object. */
	@Override
	public native String getName(long cSkyObjPtr);
/*@end*/
	
/*@method Object getPosition
	@return XYZ
	@desc Returns the XYZ position of the Object. */
	public native void getPosition(long cSkyObjPtr, XYZ result);
/*@end*/
	
/*@function Planet getPlanet
	@param SkyObject skyobj
	@return Planet
	@desc If a Planet object is passed in, it returns an identical Planet object, otherwise null.
		Note that this looks at whether the SkyObject is of a planet type, not whether the
		SkyObject is actually a Planet object.
	@returns Casts skyobj to a Planet object
End*/
static public Planet getPlanet(SkyObject skyobj) {
	if (skyobj == null) {
		return null;
	}
	
	char type = skyobj.getType(skyobj.cSkyObjectPtr);
	// Every type from TYPE_PLANET through TYPE_SATELLITE inclusive counts as a planet, so this
	// depends on those constants being ordered.
	if (type < TYPE_PLANET || type > TYPE_SATELLITE) {
		return null;
	}
	
	// The returned Planet shares the same native pointer and buffered flag, so both wrappers refer
	// to one native object.
	Planet planet = new Planet();
	planet.cSkyObjectPtr = skyobj.cSkyObjectPtr;
	planet.buffered = skyobj.buffered;
	return planet;
}
/*@end*/

    public native long getPrimaryPlanet(long cSkyObjectPtr);
}
