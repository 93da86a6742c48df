/*
 * Holds one sky event. The constructor sets the time and location fields to infinities, which the
 * helper methods treat as unset before they derive a best time, duration or location.
 */
package com.norvelin.skysafari;

public class SkyEventJ {	
	public String title;
	public String description;
	public String timeStr;
	public String dateStr;
	
	public int type;
	public int subType;
	public double jdStart;
	public double jdEnd; 
	public double jdMax;
	public double latMax;  
	public double lonMax;
	public double elevationMax; //for satellite transit
	double jdStartTotal;   // start and end of the total phase of an eclipse
	double jdEndTotal;
	int numSkyObjectIds;
	public SkyObjectID skyObjectIds[];
	public SkyEventJ(){
		numSkyObjectIds = 0;
		jdStart = Double.POSITIVE_INFINITY;
		jdEnd = Double.NEGATIVE_INFINITY;
		jdMax = Double.POSITIVE_INFINITY;
		latMax = Double.POSITIVE_INFINITY;
		lonMax = Double.POSITIVE_INFINITY;
		elevationMax = Double.POSITIVE_INFINITY;
	}
	/**
	 * Prefers the peak time and falls back to the start, which may itself still be the +infinity
	 * sentinel.
	 */
	double jdBest(){
		if(jdMax != Double.POSITIVE_INFINITY)
			return jdMax;
		else 
			return jdStart;
	}
	boolean showSecs(){
		return (type & 1) != 0;
	}
	
	/**
	 * Converts the Julian-day span to seconds by multiplying by 86400, so a 0.5 day span gives
	 * 43200. An unset start or end gives 0, which makes hasDuration false; hasDuration is also
	 * false when the end is not after the start.
	 */
	double durationInSecs(){
		if((jdStart == Double.POSITIVE_INFINITY) || (jdEnd == Double.NEGATIVE_INFINITY)) return 0.0;
		return (jdEnd - jdStart) * 86400.0;
	}

	boolean hasDuration(){
		if(durationInSecs() > 0.0) 
			return true;
		else 
			return false;
	} 
	boolean hasLocation(){
		if((latMax != Double.POSITIVE_INFINITY) && (lonMax != Double.POSITIVE_INFINITY))
			return true;
		else return false;
			
	}
}
