/*
 * Exposes a native sky-chart engine to Java. Nearly every member is a static native declaration,
 * so the chart's location, time, display switches, selection, highlights and telescope state live
 * on the native side rather than in Java fields. createSkyChart builds the engine: it first calls
 * nativeDone when getCSkyChartPtr is non-zero, then prepares data folders and stores the new
 * pointer with setCSkyChartPtr. refreshAssets later re-runs nativeInit on that stored pointer
 * while holding the renderer's lock, then puts back the selected and home objects.
 * getCurrentTimeZone is the one other piece of Java logic: it adds a daylight offset to the native
 * time zone.
 */
package com.norvelin.skysafari;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Every member is static and most natives take no chart handle, so the chart they act on is chosen
 * on the native side; createSkyChart records that chart's pointer with setCSkyChartPtr.
 */
public class SkyChart implements Constants {

	// the value of the Jupiter GRS Longitude to use in the skychart. -1 means use the
	// calculated value
	public static float kJupiterGRSLongitudeUseCalculated = -1;

    static {
        // Runs once, when the JVM first initializes the class, so the message marks the first use
        // of SkyChart in the log. This block loads no native library, and a native method called
        // while its library is not loaded throws UnsatisfiedLinkError.
        System.out.println("Loading SkyChart class");
    }

    public static native boolean skyObjectIsVisibleTonight(SkyObjectID obj, double startJD);

    public static native void centerTelescope();

    public static native boolean telescopeSelectHighlightedObject();

    public static native void followSatellite();


    public static native void nativeResize(int width, int height);
    public static native void deleteAllTextures();

    public static native void drawSkyChart();

    /**
     * The two callers below differ in pStarData. createSkyChart passes 0 and keeps the returned
     * value as the chart pointer. refreshAssets passes the pointer already stored and discards the
     * return value. Both pass an empty obbPath and the negation of SkySafariApp.SKY_BOX as the
     * mobile flag.
     */
    public static native long nativeInit(long pStarData, String apkPath, boolean assetsDownloaded, String obbPath, int appID, boolean mobile, Context activity);

    /**
     * Takes one native pointer and returns another as a long; Java holds both only as opaque
     * numbers and never dereferences them.
     */
    public static native long nativeRefreshSkyImages(long pSkyImages);

    /**
     * createSkyChart calls this whenever getCSkyChartPtr is non-zero, so an existing chart is
     * handed here before nativeInit is called again with a zero pointer.
     */
    public static native void nativeDone();
    public static native void nativePause();

    /**
     * Sets all three observer values in one call; latitude, longitude and elevation each have
     * their own getter below but no separate setter.
     */
    public static native void setLocation(double latitude, double longitude, double elevation);
    public static native void setLatitudeFormat(int fmt);
    public static native void setLongitudeFormat(int fmt);
    public static native double getLatitude();
    public static native double getLongitude();
    public static native double getElevation();
    public static native boolean getRefraction();
    /**
     * getCurrentTimeZone builds on this value, adding 1/24 when isDaylightTime reports true, so
     * the two results differ only during daylight time.
     */
    public static native double getTimeZone();
    public static native double getAdjustedTimeZone(double lat, double lng, double year, double latitude);
    /**
     * Rules travel as int codes. daylightTimeRuleForLocation takes a position, while
     * getDaylightTimeRule and setDaylightTimeRule take none, so deriving a rule for a place and
     * applying it are separate calls.
     */
    public static native int daylightTimeRuleForLocation(double latitude, double longitude);
    public static native int getDaylightTimeRule();
    public static native void setDaylightTimeRule(int rule);
    public static native void setTimeZone(double tz);
    public static native int getLatitudeFormat();
    public static native int getLongitudeFormat();
    public static native int getRAFormat();
    public static native int getAltitudeFormat();
    public static native int getAzimuthFormat();
    public static native void setAltitudeFormat(int format);
    public static native void setAzimuthFormat(int format);

    public static native void setRAFormat(int format);
    public static native void setDecFormat(int format);
    public static native int getCoordinates();
    public static native void setCoordinates(int coord);
    public static native void setProjection(int projection);
    public static native int getProjection();
    public static native void setRotationAngle(double angle);
    public static native double getRotationAngle();
    public static native void setFieldAngle(double angle);
    public static native double getFieldAngle();
    public static native double getWidthAngle();
    public static native void setHorizontalFlip(boolean flip);
    public static native boolean getHorizontalFlip();
    public static native double getHorizontalScale();
    public static native void setVerticalFlip(boolean flip);
    public static native boolean getVerticalFlip();
    public static native double getVerticalScale();
    public static native int getColorTheme();
    public static native void setColorTheme(int theme);
    /**
     * Takes three separate float channels with no alpha; setTelescopeColor and
     * setHilitedObjectColor use the same three-float form.
     */
    public static native void setGridColor(float r, float g, float b);

    public static native void setDrawStars(boolean drawStars);
    public static native boolean getDrawStars();
    public static native void setDrawMilkyWay(boolean drawMilkyWay);
    public static native boolean getDrawMilkyWay();
    public static native void setDrawDeepSkyImages(boolean drawDSI);
    public static native boolean getDrawDeepSkyImages();
    public static native void setLightTime(boolean lightTime);
    public static native boolean getLightTime();
    public static native void setAberration(boolean aberration);
    public static native boolean getAberration();
    public static native void setRefraction(boolean refraction);
    public static native void setDrawSatellites(boolean draw);
    public static native boolean getDrawSatellites();
    public static native void setDrawAsteroids(boolean draw);
    public static native void setDrawComets(boolean draw);

    /**
     * Two overloads share this name: one takes an explicit flag, the other only an index, so with
     * the single-argument form the new state is decided natively.
     */
    public static native void setDrawSatelliteCategory(int i, boolean draw);
    public static native void setDrawSatelliteCategory(int i);
    public static native boolean getDrawSatelliteCategory(int i);
    /**
     * The array forms move every category at once. getDrawSatelliteCategories returns void, so its
     * results can only come back by being written into the caller's array, which must be allocated
     * before the call.
     */
    public static native void setDrawSatelliteCategories(boolean[] draw);
    public static native void getDrawSatelliteCategories(boolean[] draw);

    public static native void setDrawConstellationLabels(boolean draw);

    public static native void setDrawEarthMoonShadowCircles(boolean drawShadowCircle);
    public static native boolean getDrawEarthMoonShadowCircles();

    /**
     * Both catalog flags travel in one call, so a caller changing one must also supply a value for
     * the other.
     */
    public static native void readOptionalCatalogs(boolean seasonCatalog, boolean extraHipCatalog);


    // functions for natively saved settings
	public static native long getSkyData();

	/**
	 * Settings pass through pSettings, an opaque native pointer held in a long. Reads and writes
	 * each report success as a boolean, and the user-location variants take only the pointer,
	 * without the fromDefaults and preservePointers flags.
	 */
	public static native boolean readFromSettings(long pSettings, boolean fromDefaults, boolean preservePointers);
	public static native boolean readUserLocationsFromSettings(long pSettings);
	public static native boolean writeToSettings(long pSettings, boolean fromDefaults, boolean preservePointers);
	public static native boolean writeUserLocationsToSettings(long pSettings);

    /**
     * Time is set as a single double that getJulianDate reads back; several formatLocalDateTime
     * and formatUniversalDateTime overloads take such a value directly.
     */
    public static native void setJulianDate(double jd);
    /**
     * The correction and its automatic flag are set together but read back through two getters,
     * getDynamicTimeCorrection and isDynamicTimeCorrectionAutomatic.
     */
    public static native void setDynamicTimeCorrection(double dtCorr, boolean automatic);
    public static native double getDynamicTimeCorrection();
    public static native boolean isDynamicTimeCorrectionAutomatic();
    public static native double getPrecessionEpoch();
    public static native double getFixedPrecessionEpoch();
    public static native double getSiderealTime();
    /**
     * Precession is set in one call with a target epoch and two flags, but its state is read back
     * piecewise through getDoPrecession, getPrecessionEpoch and getFixedPrecessionEpoch.
     */
    public static native void setPrecession(double toEpoch, boolean toggle, boolean lockToEpoch);
    public static native boolean getDoPrecession();
    public static native boolean getDoNutation();
    public static native void setProperMotion(boolean enabled);

    /**
     * Returns the new chart pointer and also stores it with setCSkyChartPtr, so later calls such
     * as refreshAssets can find it. The order is fixed: finish any existing chart, make the
     * SkyData folder, call nativeInit with a zero pointer, do the SKY_SAFARI_PRO work, store the
     * pointer, then hand the local data and image folders to SkyDatabase and setLocalSkyImagesDir.
     */
    public static long createSkyChart(Context context) {
        // A non-zero stored pointer means a chart was built earlier, so that chart goes to
        // nativeDone before a new one is made; with a zero pointer this step is skipped.
        if (getCSkyChartPtr() != 0)
            nativeDone();

        // The boolean from mkdirs is not checked, so the method goes on to nativeInit even if this
        // folder could not be made.
        new File(Utility.getExternalFilesDirFromActivity(context), "SkyData").mkdirs();
        // The path comes from AppActivity.currentActivity, not from the context argument, so that
        // static must already be set; File.separator is appended so the string ends in a
        // separator.
        String apkPath = Utility.getExternalFilesPathFromActivity(AppActivity.currentActivity) + File.separator;
        int appID = SkySafariApp.appID();

        // Passing 0 as pStarData marks this as a new chart, unlike refreshAssets, which passes the
        // stored pointer. The mobile flag is true exactly when SKY_BOX is false, and
        // assetsDownloaded comes from SkySafariData's check on the "SkyData" path.
        long pStarData = nativeInit(0, apkPath, SkySafariData.getInstance().assetsDownloadedForPartialPath("SkyData"), "", appID, !SkySafariApp.SKY_BOX, context);

        // Runs only when SKY_SAFARI_PRO is true. It sits after nativeInit but before
        // setCSkyChartPtr, so readExtensionDatabases runs before the new pointer has been stored.
        if (SkySafariApp.SKY_SAFARI_PRO) {
            // an old UCAC star file is deleted and the user is told the data was updated
            File ucacFile = new File(Utility.getDocsDir(), "UCACStars2.skydat");
            // The alert depends only on the file having existed; the boolean returned by delete is
            // not consulted.
            if (ucacFile.exists()) {
                ucacFile.delete();
                // SkySafariActivity.currentInstance is dereferenced for the alert strings and
                // again for readExtensionDatabases, so it must be non-null whenever this branch
                // runs.
                SkySafariActivity activity = SkySafariActivity.currentInstance;
                Utility.showAlert(activity, activity.getString(R.string.store_dataUpdate), activity.getString(R.string.store_dataUpdateMsg), null);
            }
            SkySafariActivity.currentInstance.readExtensionDatabases();
        }

        // From here on getCSkyChartPtr returns this value; refreshAssets reuses it, and the next
        // createSkyChart checks it against zero.
        setCSkyChartPtr(pStarData);

        String dataDir = Utility.localSkyDataDirectory();
        File dataDirFile = new File(dataDir);
        // The || short-circuits, so mkdirs is tried only when the folder is missing, and
        // SkyDatabase learns of the folder only if it exists afterwards. The images folder below
        // uses the same guard.
        if (dataDirFile.exists() || dataDirFile.mkdirs())
            SkyDatabase.setLocalSkyDataDir(dataDir);

        String imagesDir = Utility.localSkyImagesDirectory();
        File imagesDirFile = new File(imagesDir);
        // Unlike apkPath, which ends with File.separator, this path gets a literal "/" appended
        // before it reaches setLocalSkyImagesDir, so the native side receives a folder path ending
        // in a slash. This is skipped when the folder neither exists nor can be created.
        if (imagesDirFile.exists() || imagesDirFile.mkdirs())
            setLocalSkyImagesDir(imagesDir + "/");

        // The same value was just stored with setCSkyChartPtr, so a caller may keep this return
        // value or read it later through getCSkyChartPtr.
        return pStarData;
    }

	/**
	 * Reloads assets into the existing native chart instead of building a new one. It
	 * reinitializes through nativeInit with the stored pointer, asks the view to redraw and zeroes
	 * the shader ID, then restores the selection and, for a home object whose file is 1, the home
	 * object, both captured before reinitializing.
	 */
	public static void refreshAssets(SkySafariActivity activity) {

		 // Holds the renderer's monitor for the whole reload, so code synchronized on the same
		 // renderer object cannot run between nativeInit and the restore steps at the end.
		 synchronized(activity.chartView.renderer) {

		 	// Both IDs are captured before nativeInit so the steps at the end can set them again.
		 	SkyObjectID saveSelectedObjID = SkyChart.getSelectedObjectID();
		 	SkyObjectID saveHomeObjID = SkyChart.getHomeObjectID();

			 String apkPath = Utility.getExternalFilesPathFromActivity(activity)  + File.separator;
			 Utility.localSkyDataDirectory();
			 int appID  = SkySafariApp.appID();


		 	// Reuses the pointer stored by createSkyChart; if none was ever stored this is 0, the
		 	// same value createSkyChart passes when it builds a fresh chart.
		 	long pStarData = getCSkyChartPtr();
		 	
			// The long returned here is discarded, so the stored chart pointer stays as it was;
			// the activity serves as the Context argument.
			SkyChart.nativeInit(pStarData, apkPath, SkySafariData.getInstance().assetsDownloadedForPartialPath("SkyData"), "", appID, !SkySafariApp.SKY_BOX,activity);
			
			activity.chartView.setNeedsDisplay();
			System.out.println("Assets refreshed");
		
			activity.chartView.renderer.shadersID = 0; // force recompiling the shaders
		 	
		 	// The selection is set twice with the same ID object: first with file forced to -1,
		 	// then with the saved file put back. If the saved file is 7, setSelectedObject sees
		 	// file -1 and then file 7, and the ID object ends holding 7 again.
		 	long savedDataID = saveSelectedObjID.file;
		 	saveSelectedObjID.file = -1;
		 		
		   	SkyChart.setSelectedObject(saveSelectedObjID);
		   	
			saveSelectedObjID.file = savedDataID;
			
			SkyChart.setSelectedObject(saveSelectedObjID);
			
			// restore the home planet
			if (saveHomeObjID.file == 1) {
				// Only a home object whose file is 1 is put back; for any other file the home
				// object stays as nativeInit left it. The ID goes through
				// SkyData.updateSkyObjectID before being passed to setHomeObjectID.
				SkyData.updateSkyObjectID(saveHomeObjID);

				SkyChart.setHomeObjectID(saveHomeObjID);
			}
			
		 }
	}


	/**
	 * Each grid has its own set/get pair; setDrawGrids and getDrawGrids are a separate, general
	 * pair.
	 */
	public static native void setDrawEclipticGrid(boolean draw);
	public static native boolean getDrawEclipticGrid();
    public static native void setDrawEquatorialGrid(boolean draw);
    public static native boolean getDrawEquatorialGrid();
    public static native void setDrawGalacticGrid(boolean draw);
    public static native boolean getDrawGalacticGrid();
	public static native void setDrawHorizonGrid(boolean draw);
	public static native boolean getDrawHorizonGrid();
    public static native void setDrawGrids(boolean draw);
    public static native boolean getDrawGrids();
    public static native void setDrawDaylight(boolean draw);
    public static native boolean getDrawDaylight();
    public static native void setDrawMessierDeepSkyObjectsOnly(boolean draw);
    public static native boolean getDrawMessierDeepSkyObjectsOnly();
    public static native void setDrawNakedEyeObjectsOnly(boolean draw);
    public static native boolean getDrawNakedEyeObjectsOnly();

    public static native void setHiliteHiddenObjects(boolean pHilite);

    public static native void setDrawHorizon(boolean draw);
    public static native boolean getDrawHorizon();
    public static native void setDrawMeridianLine(boolean draw);
    public static native boolean getDrawMeridianLine();
    public static native void setDrawMeridianTicks(boolean draw);
    public static native boolean getDrawMeridianTicks();
    public static native void setDrawSelectedObjectPath(boolean draw);
    public static native void setDrawSelectedObjectOrbit(boolean draw);

    /**
     * Label sizes are set as int but read back as float by getGridLabelSize and
     * getReferenceLabelSize; the star, deep-sky and planet name sizes have setters only.
     */
    public static native void setGridLabelSize(int size);
    public static native float getGridLabelSize();
    public static native void setReferenceLabelSize(int size);
    public static native float getReferenceLabelSize();
    public static native void setStarNameSize(int size);
    public static native void setDeepSkyNameSize(int size);
    public static native void setPlanetNameSize(int size);
    public static native void setMilkyWayIntensity(float intensity);
    public static native float getMilkyWayIntensity();
    public static native void setMilkyWayFadesInSmallFields(boolean fadesInSmallFields);
    public static native boolean getMilkyWayFadesInSmallFields();

    public static native void setMilkyWayStyle(int style);
    public static native int getMilkyWayStyle();

    /**
     * The densities are floats set and read in pairs. In contrast, the galactic and ecliptic
     * format setters below take int codes, and only the longitude formats have getters.
     */
    public static native void setStarLabelDensity(float density);
    public static native float getStarLabelDensity();
    public static native void setDeepSkyNameDensity(float density);
    public static native float getDeepSkyNameDensity();
    public static native void setGalacticLongitudeFormat(int coord);
    public static native int getGalacticLongitudeFormat();
    public static native void setGalacticLatitudeFormat(int coord);
    public static native void setEclipticLongitudeFormat(int coord);
    public static native int getEclipticLongitudeFormat();
    public static native void setEclipticLatitudeFormat(int coord);
    public static native void setAnimationTimeStep(double step);
    public static native double getAnimationTimeStep();
    public static native void setDrawConstellations(boolean draw);
    public static native void setDrawConstellationBoundaries(boolean draw);
    public static native void setDrawEclipticLine(boolean draw);
    public static native boolean getDrawEclipticLine();
    public static native void setDrawEclipticPoles(boolean draw);
    public static native boolean getDrawEclipticPoles();
    public static native void setDrawEclipticTicks(boolean draw);
    public static native boolean getDrawEclipticTicks();
    public static native void setDrawCelestialEquator(boolean draw);
    public static native boolean getDrawCelestialEquator();
    public static native void setDrawCelestialEquatorTicks(boolean draw);
    public static native boolean getDrawCelestialEquatorTicks();
    public static native void setDrawCelestialPoles(boolean draw);
    public static native boolean getDrawCelestialPoles();
    public static native void setDrawGalacticEquator(boolean draw);
    public static native boolean getDrawGalacticEquator();
    public static native void setDrawGalacticPoles(boolean draw);
    public static native boolean getDrawGalacticPoles();

    public static native void setDrawStarLabels(boolean pDrawStarLabels);

    public static native boolean getDrawStarLabels();

    public static native void setDrawDeepSkyLabels(boolean pDrawDeepSkyLabels);

    public static native boolean getDrawDeepSkyLabels();

    public static native void setDrawPlanets(boolean draw);
    public static native void setDrawPlanetLabels(boolean draw);

    public static native boolean getDrawPlanetLabels();

    public static native void setDrawDeepSkyObjects(boolean draw);
    public static native boolean getDrawDeepSkyObjects();
    public static native void setDrawDeepSkyObjectsInWideFields(boolean draw);
    public static native boolean getDrawDeepSkyObjectsInWideFields();
    public static native void setDrawBrightNebulae(boolean draw);
    public static native boolean getDrawBrightNebulae();
    public static native void setDrawDarkNebulae(boolean draw);
    public static native boolean getDrawDarkNebulae();
    public static native void setDrawPlanetaryNebulae(boolean draw);
    public static native boolean getDrawPlanetaryNebulae();
    public static native void setDrawEllipticalGalaxies(boolean draw);
    public static native boolean getDrawEllipticalGalaxies();
    public static native void setDrawSpiralGalaxies(boolean draw);
    public static native boolean getDrawSpiralGalaxies();
    public static native void setDrawIrregularGalaxies(boolean draw);
    public static native boolean getDrawIrregularGalaxies();
    public static native void setDrawOpenClusters(boolean draw);
    public static native boolean getDrawOpenClusters();
    public static native void setDrawGlobularClusters(boolean draw);
    public static native boolean getDrawGlobularClusters();
    public static native void setDrawPlanetTextures(boolean drawTextures);
    public static native boolean getDrawPlanetTextures();
    public static native void setStarColorIntensity(float intensity);
    public static native void setDrawPlanetAtmospheres(boolean draw);
    public static native boolean getDrawPlanetAtmospheres();
    public static native void setDrawPlanetAxes(boolean draw);
    public static native boolean getDrawPlanetAxes();
    public static native void setDrawPlanetFeatures(boolean draw);
    public static native boolean getDrawPlanetFeatures();
    public static native void setDrawPlanetOrbits(boolean draw);
    public static native boolean getDrawPlanetOrbits();
    public static native void setStarSymbolScale(float scale);
    public static native float getStarSymbolScale();
    public static native void setTelescopeColor(float r, float g, float b);
    /**
     * The color comes back through three MutableFloat holders that the caller creates and reads
     * after the call, since the method itself returns nothing.
     */
    public static native void getTelescopeColor(MutableFloat r, MutableFloat g, MutableFloat b);
    public static native void setConstellationIntensity(float intensity);
    public static native void setCenterLatitude(double lat);
    public static native void setCenterLongitude(double lon);
    public static native void setScale(float scale);
    public static native float getScale();
    /**
     * Edges are given in the order left, top, right, bottom, the same order used by
     * setHRDiagramRect and getCachedLabelRect.
     */
    public static native void setChartBounds(float left, float top, float right, float bottom);
    /**
     * One of four setChartCenter overloads; the others take a coordinate code with three or two
     * values, or just two values.
     */
    public static native void setChartCenter(XYZ position);

    public static native void setNeedsComputation (boolean needsComp);
    public static native void setSelectConstellations(boolean select);
    public static native void setDrawConstellationTraditionalLines(boolean draw);
    public static native void setDrawConstellationModernLines(boolean draw);

    /**
     * Both this and setHomeObjectID take a SkyObjectID; refreshAssets restores the home object
     * through setHomeObjectID, not this method.
     */
    public static native void newHomeObjectID(SkyObjectID objID);

    /**
     * createSkyChart passes the local images folder here with a "/" appended.
     */
    public static native void setLocalSkyImagesDir(String imagesDir);

  	public static native SkyObject getHomeObject();
  	public static native SkyObjectID getHomeObjectID();
  	public static native void setHomeObjectID(SkyObjectID objID);
    /**
     * Lets a caller test an ID before handing it to setHomeObjectID.
     */
    public static native boolean canBeHomeObjectID(SkyObjectID objID);

    public static native boolean getHomeObjectLocked();
    public static native void setHomeObjectLocked(boolean locked);

    public static native void setDrawTelescopeWhenDisconnected(boolean val);
    public static native boolean getDrawTelescopeWhenDisconnected();

    public static native void setDrawMinorBodyLabels(boolean draw);
    public static native boolean getDrawMinorBodyLabels();
    public static native boolean getSelectConstellations();
    public static native boolean getConstellationNames();
    public static native boolean getMinorBodyNames();
    public static native boolean getVariableStarMagnitudes();
    /**
     * createSkyChart treats zero as "no chart yet" and stores the nativeInit result here;
     * refreshAssets reads it back to reinitialize in place.
     */
    public static native long getCSkyChartPtr();
    public static native void setCSkyChartPtr(long cPtr);

    /**
     * Names can be fetched through a raw native object pointer or through a SkyObjectID.
     * getSkyObjectNameArray writes into the caller's array, with arrSize passed as its bound, and
     * returns an int.
     */
    public static native String getSkyObjectName(long cSkyObjPtr, boolean preferPropername);
    public static native String getSkyObjectName(SkyObjectID objID, boolean preferPropername);
    public static native int getSkyObjectNameArray(long cSkyObjPtr, String[] names, int arrSize  );

    public static native String getLocalTimeFormat();
    public static native String getLocalDateFormat();

    public static native void setLocalTimeFormat(String format);
    public static native void setLocalDateFormat(String format);

    public static native String formatLocalDateTime(double jd);
    public static native String formatUniversalDateTime(double jd);
    public static native String formatUniversalDateTime();
    public static native String formatLocalDateTime(double year, double month, double day, double time);
    public static native String formatLocalDateTime(String datefmt,double jd);
    public static native String formatUniversalDateTime(String datefmt,double jd);

    public static native boolean getDrawDoubleStarLabels();
    public static native boolean getDrawSelectedObjectOrbit();
    public static native boolean getDrawSelectedObjectPath ();
    public static native boolean getDrawAsterismLines ();
    public static native boolean getDrawAsterismLabels ();
    public static native boolean getDrawConstellationBoundaries ();
    public static native boolean getDrawConstellationTraditionalLines();
    public static native boolean getDrawConstellationModernLines ();
    public static native boolean getDrawConstellations ();
    public static native boolean getDrawConstellationLabels ();
    public static native boolean getDrawConstellationImages();
    public static native boolean getDrawConstellationAbbreviations ();
    public static native boolean getStarRendering ();

    public static native  void setDrawAsterismLines (boolean draw);
    public static native  void setDrawAsterismLabels (boolean draw);

    public static native  void setDrawDoubleStarLabels (boolean draw);

    public static native  void setDrawConstellationAbbreviations (boolean draw);
    public static native  void setDrawConstellationImages(boolean draw);

    public static native  void setDrawStarGreekSymbols(boolean draw);
    public static native  boolean getDrawStarGreekSymbols();

    public static native double getCenterLatitude();
    public static native double getCenterLongitude();
    public static native float getStarColorIntensity();
    public static native float getConstellationIntensity();
    public static native int getHorizonStyle();
    public static native void setHorizonStyle(int style);

    /**
     * All four edges come back through MutableFloat holders supplied by the caller.
     */
    public static native void getCachedLabelRect(MutableFloat rectLeft, MutableFloat rectTop, MutableFloat rectRight, MutableFloat rectBottom);

    public static native void setChartCenter(int coord, double x, double y, double z);
    public static native void setChartCenter(int coord, double x, double y);
    public static native void setChartCenter(double x, double y);
    /**
     * The center can be set from a 3x3 matrix given as nine doubles named by row then column, m00
     * through m22, or as one double array.
     */
    public static native void setChartCenterFromMatrix(double m00, double m01, double m02,
                                                       double m10, double m11, double m12,
                                                       double m20, double m21, double m22);

    public static native void setChartCenterFromMatrix(double[] matrix);
    /**
     * Takes the same nine matrix entries as its input and writes three results into MutableDouble
     * holders.
     */
    public static native void getChartCenterFromMatrix(double m00, double m01, double m02,
                                                       double m10, double m11, double m12,
                                                       double m20, double m21, double m22,
                                                       MutableDouble x, MutableDouble y, MutableDouble z);

    public static native void getChartCenter(XYZ position);
    public static native void getChartCenter(MutableDouble x, MutableDouble y);

    public static native String formatLatitude(double lat);

    public static native String formatLongitude(double lon);

    public static native boolean getObjectCoordinates(long cbody, int c, MutableDouble  x, MutableDouble  y);

    public static native String formatRightAscension(double hr);
    public static native String formatDeclination(double dec);
    public static native String formatLongitude(double hr, int decimal);
    public static native String formatLatitude(double hr, int decimal);
    public static native String distanceString(double distance);
    public static native void computeObjectEphemeris(long pstar);
    public static native void getEarthSatelliteLonLatAlt(XYZ position, MutableDouble longitude, MutableDouble latitude, MutableDouble altitude);
    public static native void computePlanetEphemeris(long pbody);
    public static native boolean computePlanetPointFromDirection(XYZ dir, long pplanet, XYZ p);

    /**
     * Input and output systems are int codes; this overload returns through MutableDouble holders,
     * while convertCoordinatesXYZ writes into a caller-supplied XYZ.
     */
    public static native void convertCoordinates(int inType, int outType, double azimuth, double altitude, MutableDouble outAzimuth, MutableDouble outAltitude);

    public static native void convertCoordinatesXYZ(int inType, int outType, XYZ in, XYZ out);

    public static native void fundamental2Equatorial(double lon, double lat, MutableDouble ra, MutableDouble dec);
    public static native void fundamental2Equatorial(XYZ in, XYZ out);
    public static native void fundamental2Galactic(double lon, double lat, double dist, MutableDouble outLon, MutableDouble outLat, MutableDouble outDist);
    public static native void fundamental2Horizon(double lon, double lat, double dist, MutableDouble azimuth, MutableDouble altitude, MutableDouble outDist);
    /**
     * chartHVToFundamentalXYZ writes into out, while fundamentalToChart and chartHVToLonLat report
     * a boolean alongside their outputs.
     */
    public static native void chartHVToFundamentalXYZ(double h, double v, XYZ out);
    public static native boolean fundamentalToChart(XYZ in, MutableDouble h, MutableDouble v);
    public static native boolean chartHVToLonLat(double h, double v, LonLat out);
    public static native double pixelsToRadians(float pixels);
    public static native double radiansToPixels(double radians);

    public static native void centerObject(SkyObjectID objID);
    public static native String formatHourAngle(double ha, int format);
    public static native String formatEclipticLongitude(double lon);
    public static native String formatEclipticLatitude(double lat);
    public static native String formatAzimuth(double az);
    public static native String formatAltitude(double alt);
    public static native String azimuthToCardinalDirection(double az, boolean full);
    public static native String formatGalacticLongitude(double lon);
    public static native String formatGalacticLatitude(double lat);
    public static native double parseAngle(String dms);
    public static native double parseLocalDateTime(String datestr);
    public static native void setMeasurementTarget(double x, double y);
    public static native void measureFromSelectedObject(boolean measure);
    public static native boolean measureFromSelectedObject();
    public static native double getMoonAgeOnJD(double jd);
    public static native double getSunAltitude();
    public static native boolean isHRDiagramVisible();
    public static native void setHRDiagramVisible(boolean visible);
    public static native boolean getHRDiagramVisible();
    /**
     * The realCoords flag appears in both setHRDiagramRect and getHRDiagramRect, so a rectangle
     * should be read back with the same flag it was set with.
     */
    public static native void setHRDiagramRect(boolean realCoords, float left, float top, float right, float bottom);

    public static native void getHRDiagramRect(boolean realCoords, MutableFloat left, MutableFloat top, MutableFloat right, MutableFloat bottom);

    public static native void setHRDiagramLuminosityClass(int luminosityClass);
    public static native int getHRDiagramLuminosityClass();
    public static native void setHRDiagramStarScale(float scale);
    public static native void setHRDiagramRegionLabels(boolean draw);
    public static native boolean getHRDiagramRegionLabels();
    public static native void setHRDiagramGridlines(boolean draw);
    public static native boolean getHRDiagramGridlines();

    public static native boolean isPointInHRDiagram(float x, float y);

    public static native void setHRDiagramProperties(int props, int val);

    /**
     * The two diagram options come back as MutableInt values, while setHRDiagramProperties takes a
     * property code and a value.
     */
    public static native void getHRDiagramProperties(MutableInt gridlines, MutableInt regionLabels);

    /**
     * Fills the caller's BasicObjectInfo array, with arrSize as its bound, and returns an int; the
     * getTonightsBest and getSkyBoxBasicObjectInfo methods below use the same array-and-size
     * pattern.
     */
    public static native int getBasicPlanetInfo(BasicObjectInfo[] objList, int arrSize);

    public static native void setSolarSystemMagnitudeLimit(float value);
    public static native float getSolarSystemMagnitudeLimit();
    public static native void setDrawSolsticeMarkers(boolean draw);
    public static native boolean getDrawSolsticeMarkers();
    public static native void setDrawEquinoxMarkers(boolean draw);
    public static native boolean getDrawEquinoxMarkers();

    public static native double getJulianDate();
    public static native boolean inGraphRect(float x, float y);
    public static native void setGraphRect(float l, float t, float r, float b);
    public static native void setDrawGraph(boolean draw);
    public static native void setGraphObjectID(int index, SkyObjectID objID);
    public static native void zoomSkyGraph(float ds);
    public static native void dragSkyGraph(float dx, float dy);
    /**
     * refreshAssets calls this twice in a row, with two file values, to restore the selection
     * after nativeInit.
     */
    public static native void setSelectedObject(SkyObjectID selectID);
    public static native SkyObject getSelectedObject();
    public static native boolean selectObjectNearPoint(float x, float y);
    public static native float getSelectionMarkerH();
    public static native float getSelectionMarkerV();
    public static native float getSelectionMarkerRadius();
    public static native float getSelectionTolerance();

    public static native double getMagnifiedRadiusAU(long cPtr);

    public static native void setHorizonTexture(String imageFileName);

    public static native String getHorizonTexture();
    public static native void getMeasurementTarget(MutableDouble x, MutableDouble y);

    /**
     * Returns a native image pointer as a long. destroySkyImage takes such a pointer, and
     * identifySkyImageObjects, findSkyImageObjects and guessSkyImageField take one as cSkyImage.
     */
    public static native long createSkyImage(int width, int height, int numberOfChannels, double centerRA, double centerDec, double degreesPerPixel, double rotationDegrees, int[] pixelIntensities, boolean warnOnOutOfRange, boolean rgb, boolean showCursor, String path, String keywords, float minPixel, float maxPixel);

    public static native void destroySkyImage(long cPtr);
    public static native void clearTelescopeCameraImage();
    public static native void setTelescopeCameraImage(int width, int height, int[] pixels, double fieldWidth, double fieldHeight, double orientation, double ra, double dec);

    public static native void guessSkyImageField(long cSkyImage, double[] xValues, double[] yValues, double centerRA, double centerDec, double fieldDegrees, MutableDouble outRA, MutableDouble outDec, MutableDouble outScale, MutableDouble outRotation);

    public static native SkyObjectID getHilitedObject(int index);

    public static native int getNumHilitedObjects();

    /**
     * Both maxObjects and objListSize are passed, so the caller supplies an object limit
     * separately from the capacity of the objects array.
     */
    public static native int findTonightsBestObjects(int maxObjects, double startJD, SkyObjectID[] objects, int objListSize);

    public static native int getTonightsBestDeepSkyObjectInfo(int maxObjects, BasicObjectInfo[] objList, int arrSize);

    public static native int getTonightsBestPlanetInfo(int maxObjects, BasicObjectInfo[] objList, int arrSize);

    public static native int findSkyBoxBestObjects(int maxObjects, SkyObjectID[] objects, int objListSize);

    public static native int findOriginBestObjects(boolean tonight, SkyObjectID[] objects, int objListSize);

    public static native int getSkyBoxBasicObjectInfo(int maxObjects, BasicObjectInfo[] objList, int arrSize);

    public static native void setSkyBoxAutoZoom(boolean autoZoom);
    public static native boolean getSkyBoxAutoZoom();

    public static native boolean getSelectedObjectLocked();
    public static native void setSelectedObjectLocked(boolean locked);

    public static native float getPlanetMagnification();
    public static native void setPlanetMagnification(float mult);
    public static native float getPlanetShading();
    public static native void setPlanetShading(float shading);
    public static native float getStarMagnitudeLimit();
    public static native float getStarMagnitudeLimitMaximum();
    public static native void setStarMagnitudeLimit(float maxMagnitude);
    public static native void setStarMagnitudeLimitMaximum(float maxMagnitude);
    public static native boolean getDeepSkyImages();
    public static native float getDeepSkyMagnitudeLimit();
    public static native float getDeepSkyMagnitudeLimitMaximum();
    public static native void setDeepSkyMagnitudeLimit(float maxMagnitude);
    public static native void setDeepSkyMagnitudeLimitMaximum(float maxMagnitude);
    public static native float getDeepSkyIntensity();
    public static native void setDeepSkyIntensity(float intensity);

    public static native boolean isTheMoonBright();
    public static native String getMoonPhase(long cMoonPtr);

    public static native boolean getDrawStarProperNames();
    public static native void setDrawStarProperNames(boolean draw);

    public static native void setDrawDeepSkyProperNames(boolean draw);
    public static native boolean getDrawDeepSkyProperNames();

    /**
     * These search methods fill a caller-supplied SkyObjectID array bounded by objListSize and
     * return an int; findObjectNearPoint instead returns a single ID.
     */
    public static native int findSkyObjectsInDataFile(int fileNum, SkyObjectID[] objList, int objListSize);

    public static native int findSkyObjects(SkyObjectID[] objList, int objListSize, int options);

    public static native SkyObjectID findObjectNearPoint(float x, float y);

    public static native int findObjectsNearPoint(float x, float y, SkyObjectID[] objList, int objListSize);

    public static native int identifySkyImageObjects(long cSkyImage, double magnitudeLimit);

    public static native int fillSkyObjectInfoStrings(long cBody, SkyObjectInfoString[] infoStrings, int maxStrings, boolean makedateandcoordstrings, boolean addtofile);

    public static native int findSkyImageObjects(long cSkyImage, double magnitudeLimit, double artifactDistance, double maxDistance, SkyImageStats skyImageStats);

    /**
     * The size is passed separately from the list here, as it is for the array in
     * sortSearchResults.
     */
    public static native void sortObservingList(ArrayList<SkyObjectID> objectIDList, int objListSize, int sortOrder);

    public static native void sortSearchResults(SkyObjectID[] objList, int objListSize, int sortOrder);

    /**
     * objList and maxAltitude are parallel arrays with objListSize as the bound; findIridiumFlares
     * uses the same pattern with flareJD.
     */
    public static native int findVisibleSatellites(int objectCount, double longitude, double latitude,  double elevation, double JD, double limitingAltitude, SkyObjectID[] objList, double[] maxAltitude, int objListSize);

    public static native int findIridiumFlares(double longitude, double latitude, double elevation, double startJD, double endJD, SkyObjectID[] objList, double[] flareJD, int objListSize);

    public static native boolean getDrawAsteroids();
    public static native boolean getDrawComets();

    public static native void getOffsetFromHomePlanet(long cPlanetPtr, MutableDouble offsetX, MutableDouble offsetY);

    public static native void updateObjectPaths(boolean doUpdateAllComets);

    /**
     * One overload takes no argument and the other takes a dataIndex.
     */
    public static native void freeHiddenSkyDataFileRegions();

    public static native void freeHiddenSkyDataFileRegions(int dataIndex);

    /**
     * Returns an int and writes a second value into the doi holder.
     */
    public static native int updateSolarSystemData(int magnificationfactor, MutableInt  doi, String data_path);

    public static native void setIsGroundChart(boolean mode);
    public static native boolean inOrbitMode();
    public static native boolean doAutoDaylightTime();
    public static native void doAutoDaylightTime(boolean enable);
    public static native void getHomePosition(XYZ position);
    public static native double getObjectAltitude(long cBody);
    public static native double getObjectIdealFOVDegrees(long cBody);
    /**
     * The rising-or-setting choice is passed as a short, not a boolean.
     */
    public static native double computeObjectRiseSetTime(long cBody, short risingnotsetting, double startJD);
    public static native boolean calculateBestVisibilityForSkyObject(SkyObjectID objID, double minAltitude, double durationDays, double startJD, MutableDouble startTime, MutableDouble endTime, MutableDouble peakTime);
    public static native double sunEclipsedByMoonFraction(double jd);
    public static native boolean pointInSelectedObject(float x, float y);
    public static native boolean getNeedsComputation();
    public static native void setDrawFast(boolean fast);
    public static native void setReloadTextures(boolean reload);
    public static native void setGSunRA(double ra);

    /**
     * Direction vectors travel as double arrays, and the resulting angles come back through
     * MutableDouble holders.
     */
    public static native void scopeVectorToAzmAlt(double[] verticalV, double[] upV, double[] rightV, MutableDouble azimuth, MutableDouble altitude);
    public static native void findCameraGyroMatrix(long pleft, float imageCenterX, float imageCenterY, double[] upV, double[] rightV, double[] verticalV, MutableDouble azimuth, MutableDouble altitude);
    public static native boolean showAuxTelescopeArrows();
    public static native void showAuxTelescopeArrows(boolean show);
    public static native boolean showSelectedObjectLeader();
    public static native void showSelectedObjectLeader(boolean show);
    /**
     * Three overloads aim by right ascension and declination, by object ID, or by an x, y, z
     * vector; each returns an int.
     */
    public static native int slewTelescope(double rightAscensionInHours, double declinationInDegrees);
    public static native int slewTelescope(SkyObjectID objID);
    public static native int slewTelescope(double x, double y, double z);
    /**
     * The connection is held as an opaque native pointer in a long, read and replaced through this
     * getter and setter pair.
     */
    public static native long getTelescopeConnection();
    public static native void setTelescopeConnection(long cConnectionPtr);
    public static native double getTelescopeRA();
    public static native void setTelescopeRA(double ra);
    public static native double getTelescopeDec();
    public static native void setTelescopeDec(double dec);
    public static native boolean getTelescopeLocked();
    public static native void setTelescopeLocked(boolean locked);
    public static native void setDrawTelrad(boolean draw);
    public static native boolean getDrawTelrad();
    public static native void setDrawZenithNadir(boolean draw);
    public static native boolean getDrawZenithNadir();
    public static native void setDrawPlanetGrids(boolean draw);
    public static native boolean getDrawPlanetGrids();
    public static native void setDrawPlanetSphere3D(boolean draw);
    public static native void setDrawPlanetOverlays(boolean draw);
    public static native void importKML(String path);
    public static native boolean getDrawPlanets();
    public static native boolean getProperMotion();
    public static native float getMagnitudeLimit(float loopsize, double JD, float fov);

    public static native void setShowZodiacConstellationsOnly(boolean zo);
    public static native boolean getShowZodiacConstellationsOnly();

    public static native boolean isValidHorizonTexture(String tfn);

    /**
     * The setter and getter share one name and differ only in their parameters.
     */
    public static native void useAssetPackFileAccess(boolean use);

    public static native boolean useAssetPackFileAccess();

    public static native void setDrawMoonOrbits(boolean draw);
    public static native boolean getDrawMoonOrbits();
    public static native void setMoonMagnification(float mult);
    public static native float getMoonMagnification();

	public static native String formatLocalDate();
	public static native String formatLocalDateTime(String datefmt);
	public static native String makeGenericSkyObjectDescription(long pSkyObj);
	public static native void setHorizonAltitude(float degrees);
	public static native void setDrawHorizonLine(boolean drawLine);
	public static native boolean getDrawHorizonLine();
	public static native void setHorizonCardinalPoints(boolean show);
	public static native boolean getHorizonCardinalPoints();
	public static native void setHorizonGlow(boolean glow);
	public static native boolean getHorizonGlow();
	public static native double getHeightAngle();
	public static native double getHorizonAltitude();
	/**
	 * The count is passed apart from the array, so a caller can highlight only the first count
	 * entries.
	 */
	public static native void setHilitedObjects (SkyObjectID[] objects, int count);
	public static native void setHilitedObjectColor(float r, float g, float b);
	public static native void setDrawHilitedObjectCircles(boolean draw);
	public static native void setDrawHilitedObjectExtraInfo(boolean draw);
	public static native void setDrawHilitedObjectLabels(boolean draw);
	public static native void setDrawHilitedObjectOrbits(boolean draw);
	public static native void setDrawHilitedObjectPaths(boolean draw);
	/**
	 * The description comes back through the caller's String array, with a boolean result.
	 */
	public static native boolean getSkyObjectDescription(SkyObjectID objectID, String[] description);
	public static native boolean getSkyObjectDescription(SkyObjectID objectID, String[] description, boolean preferPropername,boolean makedateandcoordstrings, boolean addtofile);
	public static native void setHilitedObjectExtraInfo( SkyObjectHighlightData[] hdata,int pind);
	public static native SkyObjectID getSelectedObjectID();
	public static native double getHomeOffsetDistance();
	public static native double getHomeOffsetLatitude();
	public static native double getHomeOffsetLongitude();
	/**
	 * Sets distance, latitude and longitude together; the three setters below change them one at a
	 * time.
	 */
	public static native void setHomeOffset(double distAU, double latitudeDegrees, double longitudeDegrees);
	public static native void setHomeOffsetDistance(double distAU);
	public static native void setHomeOffsetLatitude(double latitudeDegrees);
	public static native void setHomeOffsetLongitude(double longitudeDegrees);
	public static native void setDrawMinorMoons (boolean draw);
	public static native boolean getDrawMinorMoons ();
	public static native void setCurrentJavaContext(Context context);
	public static native boolean isUsingGLES2();
	/**
	 * Returns an int; refreshAssets writes 0 into renderer.shadersID to force the shaders to be
	 * recompiled.
	 */
	public static native int initShaders();

	/**
	 * Combines two separate native calls, getTimeZone and isDaylightTime, so the result is in
	 * whatever unit getTimeZone uses, shifted by 1/24 during daylight time.
	 */
	public static double getCurrentTimeZone()
	{	double dlts =  0;

		// For example, with getTimeZone returning -5/24 (about -0.20833), daylight time gives
		// -0.20833 + 0.04167 = -0.16667, which is -4/24; outside daylight time dlts stays 0 and
		// the value is returned unchanged.
		if (isDaylightTime())
		{	dlts =  1.0/24.0;
		}
		return getTimeZone() + dlts;
	}

	public static native boolean isDaylightTime();

    // Jupiter GRS Longitude
    public static native float getJupiterGRSLongitudeOverride();
    /**
     * The float field kJupiterGRSLongitudeUseCalculated, declared at the top of the class as -1,
     * has the same type as this setter's parameter.
     */
    public static native void setJupiterGRSLongitudeOverride(float longitudeOverride);

}
