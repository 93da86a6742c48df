/*
 * Settings object handed to the native event search. It holds per-category bitmask filters built
 * from SkyEvents flags, planet-number lists, and appulse separation and magnitude thresholds.
 */
package com.norvelin.skysafari;

import java.util.ArrayList;

public class SkyEventConfigurationJ {
	int filter;
	int meteorShowerConfigFilter;
	int lunarPhaseConfigFilter;
	int eclipseConfigFilter;	
	int planetaryConfigFilter;	
	boolean visibleFromAnywhere;
	int planetaryMoonConfigFilter;		
	ArrayList<Integer> planetaryPlanetNums = new ArrayList<Integer> (); 
	ArrayList<Integer> planetaryMoonPlanetNums = new ArrayList<Integer> ();	
	int appulseConfigFilter;		
	double appulseMoonPlanetSepDeg;		
	double appulseMoonStarSepDeg;		
	double appulseMoonStarMagLimit;		
	double appulsePlanetPlanetSepDeg;		
	double appulsePlanetStarSepDeg;		
	double appulsePlanetStarMagLimit;	
	int satelliteTransitConfigFilter;	
	/**
	 * Unlike the two lists above, this one has no initializer, so it stays null until assigned.
	 */
	ArrayList<Integer> satelliteTransitPlanetNums;

	SkyEventConfigurationJ(){
	}
}
