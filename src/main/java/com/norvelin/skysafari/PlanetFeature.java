package com.norvelin.skysafari;

/**
 * A wrapper around a native feature pointer. Longitude and latitude are returned through the
 * MutableDouble arguments, relative to the planet pointer given.
 */
public class PlanetFeature extends SkyObject {
	
/*@class PlanetFeature
	@extends SkyObject
	@desc An Object that represents a feature on a planet
	@description An Object that allows retrieval of certain data about a planetary feature. 
End*/
	
/*@method void getFeatureLonLat
	@param Long obs
	@param Long planet
	@param MutableDouble lon
	@param MutableDouble lat
	@return void
	@desc Returns the longitude and latitude of the PlanetFeature relative to a Planet object, from an observers perspective 
End*/
public native void getFeatureLonLat(long cSkyObjPtr, long ptrPlanet, MutableDouble lon, MutableDouble lat);
/*@end*/


}
