package com.norvelin.skysafari;

/**
 * Static native wrappers over the sky database. The setters below return nothing and take no
 * handle, so filter and find settings are kept natively between calls. A filter set for one search
 * still applies to later ones until changed or removed with clearAllFilters.
 */
public class SkyDatabase {
	/**
	 * ResultArray is allocated by the caller. nResultArraySize gives its capacity, and the int
	 * result is the number of objects in the list.
	 */
	public static native int findSkyObjects(String str, SkyObjectID[] ResultArray,
			int nResultArraySize);
	/**
	 * File type codes for the SkyFile and kSkyFileType arguments. These are plain indices, not bit
	 * flags, so each call names one file.
	 */
	public static final int kDefaultSolarSystemFile   	= 0;
	public static final int kSolarSystemFile			= 1;
	public static final int kStarFile			     	= 2;
	public static final int kGAIAStarFile             	= 3;
	public static final int kDeepSkyFile			 	= 4;
	public static final int kConstellationFile          = 5;
	public static final int kTychoStarFile              = 6;
	public static final int kDoubleStarFile           	= 7;
	public static final int kDeepGAIAStarFile			= 8;
	public static final int kDeepGalaxyFile             = 9;

	/**
	 * Sort modes are plain indices 0 to 14 and cannot be combined.
	 */
	public static final int kSortByNone                 = 0;
	public static final int kSortByProperName           = 1;
	public static final int kSortByCatalogNumber        = 2;
	public static final int kSortByNumberThenName       = 3;
	public static final int kSortByMagnitude            = 4;
	public static final int kSortByDistance             = 5;
	public static final int kSortByRA                   = 6;
	public static final int kSortByDec                  = 7;
	public static final int kSortByAzm                  = 8;
	public static final int kSortByAlt                  = 9;
	public static final int kSortByConstellation        = 10;
	public static final int kSortByRiseTime             = 11;
	public static final int kSortBySetTime              = 12;
	public static final int kSortByTransitTime          = 13;
	public static final int kSortByDate                 = 14;
	
	/**
	 * Uses the same caller-allocated result array and capacity convention as findSkyObjects.
	 */
	public static native int findSkyObjectsInFile(int SkyFile, SkyObjectID[] ResultArray,
			int nResultArraySize);
	public static native int findSkyObjectsWithCatalogNumber(int SkyFile, int catalogNumber, SkyObjectID[] ResultArray,
			int nResultArraySize);
	public static native int findSkyObjectsWithProperName(String Name, int SkyFile, SkyObjectID[] ResultArray,
			int nResultArraySize);
	public static native String decodeBayerString(String bayerStr);
	public static native Planet getPlanet(int NObj, long pDate);
	public static native Planet getFeaturePlanet(long FeatureNum);
	public static native SkyObject 	getSkyObject(SkyObjectID ID);
	public static native String 	getConstellationNameAt(XYZ xyz);
	public static native String 	getConstellationName(int iCon);
	public static native void    	closeSkyDataFile(int kSkyFileType);
	public static native void    	setLocalSkyDataDir(String pDataDir);
	// DBFilter related
	public static native void 	clearAllFilters();
	// Only the object types passed will be included during searching and locating.
	public static native void 	setTypeFilter(						int minType,int maxType);
	//  Only the constellations passed in will affect the search.
	public static native void 	setConstellationFilter(				int iCon);
	//Only objects in the specified RA range will be included during searching and locating.
	public static native void 	setRAFilter(						double startRA,double endRA);
	//  Only objects in the specified declination range will be included during searching and locating.
	public static native void 	setDecFilter(						double startDec,double endDec);
	//  Only objects in the specified distance range will be included during searching and locating.
	public static native void 	setDistanceFilter(					double kmpcStart, double kmpcEnd);
	//  Only objects in the specified magnitude range will be included during searching and locating.
	public static native void 	setMagnitudeFilter(					float minMag,float maxMag);
	//  Only objects inside or outside the region (depending on mode) will be included during searching and locating.
	public static native void 	setRegionFilter(					int Filt,int mode);
	//  Only objects rising between start time and end time are allowed during searching and locating.
	public static native void 	setRiseSetFilter(					double start, double end);
	//  Only objects in the specified size range will be included during searching and locating.
	public static native void 	setSizeFilter(						double startMinutes, double endMinutes);
	//Only objects in the azimuth range are allowed during searching and locating.
	public static native void 	setAzimuthFilter(					double startDeg, double endDeg);
	//  Only objects in the altitude range are allowed during searching and locating.
	public static native void 	setAltitudeFilter(					double startDeg, double endDeg);
	//  Only objects in the separation range are allowed during searching and locating.
	public static native void 	setSeparationFilter(	      		double RangeMin,double RangeMax);

	//  Sets the catalog number to try and find, when locating.
	public static native void 	setFindCatalogNumber(	long		NatNum);
	//  Sets the catalogs to search in.
	public static native void setFindCatalogs(	String	catalogs);
	//  Sets the proper name to try and find when locating.
	public static native void 	setFindProperName(	String	Name);
	//  Sets whether duplicates are allowed in findSkyObjects.
	public static native void 	setFindDuplicates(	boolean	allow);
	//  Minimum and maximum RA of the last set of objects found.
	public static native float 	getFindRAMinimum();
	public static native float 	getFindRAMaximum();
	//  Minimum and maximum declination of the last set of objects found.
	public static native float 	getFindDecMinimum() ;
	public static native float 	getFindDecMaximum();
	//  Minimum and maximum size of the last set of objects found.
	public static native float 	getFindSizeMinimum();
	public static native float 	getFindSizeMaximum();
	//  Minimum and maximum magnitude of the last set of objects found.
	public static native float 	getFindMagnitudeMinimum();
	public static native float 	getFindMagnitudeMaximum();
	//  Minimum and maximum distance of the last set of objects found.
	public static native float 	getFindDistanceMinimum();
	public static native float 	getFindDistanceMaximum();
	//  Minimum and maximum separation of the last set of objects found.
	public static native float 	getFindSeparationMinimum();
	public static native float 	getFindSeparationMaximum();
	//  Minimum and maximum azimuth of the last set of objects found.
	public static native float 	getFindAzimuthMinimum();
	public static native float 	getFindAzimuthMaximum();
	//  Minimum and maximum altitude of the last set of objects found.
	public static native float 	getFindAltitudeMinimum();
	public static native float 	getFindAltitudeMaximum();
	//  Satellite categories used when finding.
	public static native void 	setFindSatelliteCategory(		int category);
	/**
	 * Unlike the one-argument form, this overload takes an explicit on/off flag for the category.
	 */
	public static native void 	setFindSatelliteCategory(		int category, boolean set);
	public static native boolean 	getFindSatelliteCategory( int category );

	//gets or sets all the category find levels in one array.
	public static native void 	getFindSatelliteCategories( boolean[] categories);
	/**
	 * getFindSatelliteCategories returns nothing, so it writes into the caller's array. Size that
	 * array for every category before calling either method.
	 */
	public static native void 	setFindSatelliteCategories( boolean[] categories);

	public static native boolean 	readSkyObjectIDFromCSettings( SkyObjectID ID, long offset);
	public static native long 	writeSkyObjectIDToCSettings( SkyObjectID ID);
	/**
 	* Find the best sky objects to look at tonight
 	*
	*@param	ResultArray - A list of Sky objects IDs that are the results.
	*@param	nResultArraySize - The number of elements allocated in ResultArray
 	*@return - The number of objects in the list
	*/
	public static native int getTonightsBest( long when, SkyObjectID[]  ResultArray,int nResultArraySize, int mode);
}
