/*
 * Bit-flag codes for the kinds and sub-kinds of sky event, plus a native search that takes a
 * configuration, a start/stop day range, an output list and a maximum count.
 * findSkyEventsUsingLock runs that search under ChartView.skyDataLock, serializing it against
 * other holders of that lock.
 */
package com.norvelin.skysafari;

import java.util.ArrayList;

public class SkyEvents {

	//Sky Events have a type of what we're looking for, and some criteria.
	public static final int SKYEVENT_NONE = 0x0000;
	public static final int SKYEVENT_ECLIPSE = 0x0001;
	public static final int SKYEVENT_LUNAR_PHASE = 0x0002;
	public static final int SKYEVENT_PLANETARY = 0x0004;
	public static final int SKYEVENT_PLANETARY_MOON = 0x0008;
	public static final int SKYEVENT_JUPITER_GRS = 0x0010;
	public static final int SKYEVENT_METEOR_SHOWER = 0x0020;
	/**
	 * APPULSE (0x80) is declared before SATELLITE_TRANSIT (0x40), but each top-level type still
	 * owns a distinct single bit, so the types combine with | into one mask.
	 */
	public static final int SKYEVENT_APPULSE = 0x0080;
	public static final int SKYEVENT_SATELLITE_TRANSIT = 0x0040;
	public static final int SKYEVENT_NUMTYPES = 6;
	
	//Additional data will be needed depending on the type	
	static final int AA_NEW_MOON = 0;
	static final int AA_FIRST_QUARTER = 1;
	static final int AA_FULL_MOON = 2;
	static final int AA_LAST_QUARTER = 3;		
	
	public static final int LUNARPHASEEVENT_NEW_MOON = 0x0001;
	public static final int LUNARPHASEEVENT_FIRST_QUARTER = 0x0002;
	public static final int LUNARPHASEEVENT_FULL_MOON = 0x0004;
	public static final int LUNARPHASEEVENT_LAST_QUARTER = 0x0008;
	/**
	 * Sub-kind flags restart at 0x01 in each category, so the same value means different things in
	 * different categories; keep each mask paired with its own category.
	 */
	public static final int	PLANETARYEVENT_SOLAR_TRANSIT = 0x01;
	public static final int	PLANETARYEVENT_GREATEST_ELONGATION = 0x02;
	public static final int	PLANETARYEVENT_SOLAR_CONJUNCTION = 0x04;
	public static final int	PLANETARYEVENT_QUADRATURE = 0x08;
	public static final int	PLANETARYEVENT_OPPOSITION = 0x10;
	public static final int	PLANETARYMOONEVENT_ECLIPSE = 0x01;
	public static final int	PLANETARYMOONEVENT_OCCULT = 0x02;	
	public static final int PLANETARYMOONEVENT_TRANSIT = 0x04;
	public static final int PLANETARYMOONEVENT_SHADOW = 0x08;
	
	public static final int APPULSEEVENT_MOON_NEAR_PLANET = 0x01;
	public static final int APPULSEEVENT_MOON_NEAR_STAR = 0x02;
	public static final int APPULSEEVENT_PLANET_NEAR_PLANET = 0x04;
	public static final int APPULSEEVENT_PLANET_NEAR_STAR = 0x08;

	public static final int ECLIPSEEVENT_NONE = 0x0000;
	public static final int ECLIPSEEVENT_LUNAR_PENUMBRAL = 0x0001;
	public static final int ECLIPSEEVENT_LUNAR_PARTIAL = 0x0002;
	public static final int ECLIPSEEVENT_LUNAR_TOTAL = 0x0004;
	/**
	 * LUNAR_ANY works out to 0x07 and SOLAR_ANY to 0x78. The two sets share no bits, so one mask
	 * can test lunar and solar eclipses independently.
	 */
	public static final int ECLIPSEEVENT_LUNAR_ANY = ECLIPSEEVENT_LUNAR_PENUMBRAL | ECLIPSEEVENT_LUNAR_PARTIAL | ECLIPSEEVENT_LUNAR_TOTAL;
	public static final int ECLIPSEEVENT_SOLAR_PARTIAL = 0x0008;
	public static final int ECLIPSEEVENT_SOLAR_TOTAL = 0x0010;
	public static final int ECLIPSEEVENT_SOLAR_ANNULAR = 0x0020;
	public static final int ECLIPSEEVENT_SOLAR_HYBRID = 0x0040;
	public static final int ECLIPSEEVENT_SOLAR_ANY = (ECLIPSEEVENT_SOLAR_PARTIAL | ECLIPSEEVENT_SOLAR_TOTAL | ECLIPSEEVENT_SOLAR_ANNULAR | ECLIPSEEVENT_SOLAR_HYBRID);
	public static native int findSkyEvents(SkyEventConfigurationJ config, double startDay, double stopDay, ArrayList<SkyEventJ> outEvents, int maxEvents) ;
	public static native void configurationMatchingTypesForEvent(SkyEventJ event, SkyEventConfigurationJ config);

	/**
	 * findSkyEvents while holding ChartView.skyDataLock.
	 */
	public static int findSkyEventsUsingLock(SkyEventConfigurationJ config, double startDay, double stopDay, ArrayList<SkyEventJ> outEvents, int maxEvents) {
		// The lock is taken before try, so finally only unlocks a lock that is actually held. The
		// return inside try still passes through finally, so an exception from the native call
		// cannot leave the lock held.
		ChartView.skyDataLock.lock();
		try {
			return findSkyEvents(config, startDay, stopDay, outEvents, maxEvents);
		} finally {
			ChartView.skyDataLock.unlock();
		}
	}
}
