/*
 * Stands in for the native engine (libskychart) under Robolectric: the chart state that the app's
 * Java code sets and reads back. Each getter here returns what its setter was last given, or the
 * type's default (0, false) when it was never set; the format strings and the horizon texture give
 * "" rather than null then, but the local date format starts as Settings → Formats' first choice.
 * There is no star database: no object is found near a tapped point, and getSelectedObjectID
 * gives the ID last passed to setSelectedObject (a null-type ID, as
 * SkyObjectID.setNullSkyObjectID makes it, when none was) and getSelectedObject an empty object
 * for it, which getSkyObjectNameArray names by the name its ID carries, while getHomeObject
 * keeps Robolectric's default null and inOrbitMode its false. The chart is flat: its field
 * angle spans the width the renderer last gave, and the format functions write the angle they
 * get in the format last set for its kind; formatLocalDateTime writes the local date and time of
 * the Julian day it gets (in the strftime-style format given, if one is), getBasicPlanetInfo lists
 * the Sun, the Moon and the planets with no rise, set, transit or flare time, and
 * getSkyObjectDescription describes no object.
 * parseAngle reads a typed angle back from its units, minutes and seconds. Every other SkyChart
 * native keeps Robolectric's default.
 */
package com.norvelin.skysafari;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = SkyChart.class, isInAndroidSdk = false)
public class ShadowSkyChart {

    private static final Map<String, Object> values = new ConcurrentHashMap<>();
    /** The IDs of the objects getSelectedObject handed out; an object's pointer is its place + 1. */
    private static final List<SkyObjectID> objects = new CopyOnWriteArrayList<>();

    private static void put(String key, Object value) {
        if (value == null) values.remove(key); else values.put(key, value);
    }

    private static boolean bool(String key) {
        Object v = values.get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    private static double num(String key) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    private static String str(String key) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : "";
    }

    private static SkyObjectID copy(SkyObjectID id) {
        return new SkyObjectID(id.file, id.region, id.index, id.catnum, id.name, id.type);
    }

    /** The object last selected (by setSelectedObject), or a null-type ID when none is. */
    @Implementation
    protected static SkyObjectID getSelectedObjectID() {
        Object v = values.get("SelectedObjectID");
        return v instanceof SkyObjectID ? copy((SkyObjectID) v) : new SkyObjectID();
    }

    @Implementation
    protected static void setSelectedObject(SkyObjectID selectID) {
        put("SelectedObjectID", selectID == null ? null : copy(selectID));
    }

    /**
     * While an object is selected, an empty SkyObject (no native object behind it) whose own
     * natives give Robolectric's defaults; null while none is. Its pointer is a handle for the
     * selected ID, the same for the same ID, so getSkyObjectNameArray can name it.
     */
    @Implementation
    protected static SkyObject getSelectedObject() {
        SkyObjectID id = getSelectedObjectID();
        if (SkyObjectID.isNullSkyObjectID(id)) return null;
        SkyObject object = new SkyObject();
        int i = 0;
        while (i < objects.size() && !SkyObjectID.skyObjectIDsEqual(objects.get(i), id)) i++;
        if (i == objects.size()) objects.add(id);
        object.cSkyObjectPtr = i + 1;
        return object;
    }

    @Implementation
    protected static SkyObjectID getHomeObjectID() {
        Object v = values.get("HomeObjectID");
        return v instanceof SkyObjectID ? copy((SkyObjectID) v) : new SkyObjectID();
    }

    @Implementation
    protected static void setHomeObjectID(SkyObjectID objID) {
        put("HomeObjectID", objID == null ? null : copy(objID));
    }

    @Implementation protected static void setLocalTimeFormat(String format) { put("LocalTimeFormat", format); }
    @Implementation protected static String getLocalTimeFormat() { return str("LocalTimeFormat"); }
    @Implementation protected static void setLocalDateFormat(String format) { put("LocalDateFormat", format); }
    @Implementation protected static String getLocalDateFormat() { return str("LocalDateFormat"); }
    @Implementation protected static void setHorizonTexture(String imageFileName) { put("HorizonTexture", imageFileName); }
    @Implementation protected static String getHorizonTexture() { return str("HorizonTexture"); }

    @Implementation protected static void setJulianDate(double jd) { put("JulianDate", jd); }
    @Implementation protected static double getJulianDate() { return num("JulianDate"); }
    @Implementation protected static void setTimeZone(double tz) { put("TimeZone", tz); }
    @Implementation protected static double getTimeZone() { return num("TimeZone"); }
    @Implementation protected static void doAutoDaylightTime(boolean enable) { put("AutoDaylightTime", enable); }
    @Implementation protected static boolean doAutoDaylightTime() { return bool("AutoDaylightTime"); }
    @Implementation protected static void setDynamicTimeCorrection(double dtCorr, boolean automatic) { put("DynamicTimeCorrection", dtCorr); put("DynamicTimeCorrectionAutomatic", automatic); }
    @Implementation protected static boolean isDynamicTimeCorrectionAutomatic() { return bool("DynamicTimeCorrectionAutomatic"); }

    /** Every caller passes the longitude first and then the latitude, whatever the declaration names them. */
    @Implementation
    protected static void setLocation(double longitude, double latitude, double elevation) {
        put("Longitude", longitude);
        put("Latitude", latitude);
        put("Elevation", elevation);
    }

    @Implementation protected static double getLatitude() { return num("Latitude"); }
    @Implementation protected static double getLongitude() { return num("Longitude"); }
    @Implementation protected static double getElevation() { return num("Elevation"); }

    /** The chart centre as longitude and latitude in the chart's own coordinates. */
    @Implementation
    protected static void setChartCenter(double x, double y) {
        put("CenterLongitude", x);
        put("CenterLatitude", y);
    }

    @Implementation
    protected static void getChartCenter(MutableDouble x, MutableDouble y) {
        x.value = num("CenterLongitude");
        y.value = num("CenterLatitude");
    }

    @Implementation protected static void setCenterLongitude(double lon) { put("CenterLongitude", lon); }
    @Implementation protected static double getCenterLongitude() { return num("CenterLongitude"); }
    @Implementation protected static void setCenterLatitude(double lat) { put("CenterLatitude", lat); }
    @Implementation protected static double getCenterLatitude() { return num("CenterLatitude"); }

    @Implementation
    protected static void setHomeOffset(double distAU, double latitudeDegrees, double longitudeDegrees) {
        put("HomeOffsetDistance", distAU);
        put("HomeOffsetLatitude", latitudeDegrees);
        put("HomeOffsetLongitude", longitudeDegrees);
    }

    @Implementation protected static void setHomeOffsetDistance(double distAU) { put("HomeOffsetDistance", distAU); }
    @Implementation protected static double getHomeOffsetDistance() { return num("HomeOffsetDistance"); }
    @Implementation protected static void setHomeOffsetLatitude(double latitudeDegrees) { put("HomeOffsetLatitude", latitudeDegrees); }
    @Implementation protected static double getHomeOffsetLatitude() { return num("HomeOffsetLatitude"); }
    @Implementation protected static void setHomeOffsetLongitude(double longitudeDegrees) { put("HomeOffsetLongitude", longitudeDegrees); }
    @Implementation protected static double getHomeOffsetLongitude() { return num("HomeOffsetLongitude"); }

    /** The settings screen passes the fixed epoch, "use the current epoch" and "include nutation". */
    @Implementation
    protected static void setPrecession(double toEpoch, boolean toggle, boolean lockToEpoch) {
        put("FixedPrecessionEpoch", toEpoch);
        put("DoPrecession", toggle);
        put("DoNutation", lockToEpoch);
    }

    @Implementation protected static double getFixedPrecessionEpoch() { return num("FixedPrecessionEpoch"); }
    @Implementation protected static boolean getDoPrecession() { return bool("DoPrecession"); }
    @Implementation protected static boolean getDoNutation() { return bool("DoNutation"); }

    /** The chart's date when precessing to the current epoch, else the fixed epoch. */
    @Implementation
    protected static double getPrecessionEpoch() {
        return getDoPrecession() ? getJulianDate() : getFixedPrecessionEpoch();
    }

    @Implementation protected static void setRefraction(boolean refraction) { put("Refraction", refraction); }
    @Implementation protected static boolean getRefraction() { return bool("Refraction"); }
    @Implementation protected static void setLatitudeFormat(int fmt) { put("LatitudeFormat", fmt); }
    @Implementation protected static int getLatitudeFormat() { return (int) num("LatitudeFormat"); }
    @Implementation protected static void setLongitudeFormat(int fmt) { put("LongitudeFormat", fmt); }
    @Implementation protected static int getLongitudeFormat() { return (int) num("LongitudeFormat"); }
    @Implementation protected static void setRAFormat(int format) { put("RAFormat", format); }
    @Implementation protected static int getRAFormat() { return (int) num("RAFormat"); }
    @Implementation protected static void setAzimuthFormat(int format) { put("AzimuthFormat", format); }
    @Implementation protected static int getAzimuthFormat() { return (int) num("AzimuthFormat"); }
    @Implementation protected static void setCoordinates(int coord) { put("Coordinates", coord); }
    @Implementation protected static int getCoordinates() { return (int) num("Coordinates"); }
    @Implementation protected static void setProjection(int projection) { put("Projection", projection); }
    @Implementation protected static int getProjection() { return (int) num("Projection"); }
    @Implementation protected static void setRotationAngle(double angle) { put("RotationAngle", angle); }
    @Implementation protected static double getRotationAngle() { return num("RotationAngle"); }
    @Implementation protected static void setFieldAngle(double angle) { put("FieldAngle", angle); }
    @Implementation protected static double getFieldAngle() { return num("FieldAngle"); }
    @Implementation protected static void setHorizontalFlip(boolean flip) { put("HorizontalFlip", flip); }
    @Implementation protected static boolean getHorizontalFlip() { return bool("HorizontalFlip"); }
    @Implementation protected static void setVerticalFlip(boolean flip) { put("VerticalFlip", flip); }
    @Implementation protected static boolean getVerticalFlip() { return bool("VerticalFlip"); }
    @Implementation protected static void setDrawStars(boolean drawStars) { put("DrawStars", drawStars); }
    @Implementation protected static boolean getDrawStars() { return bool("DrawStars"); }
    @Implementation protected static void setDrawMilkyWay(boolean drawMilkyWay) { put("DrawMilkyWay", drawMilkyWay); }
    @Implementation protected static boolean getDrawMilkyWay() { return bool("DrawMilkyWay"); }
    @Implementation protected static void setDrawDeepSkyImages(boolean drawDSI) { put("DrawDeepSkyImages", drawDSI); }
    @Implementation protected static boolean getDrawDeepSkyImages() { return bool("DrawDeepSkyImages"); }
    @Implementation protected static void setLightTime(boolean lightTime) { put("LightTime", lightTime); }
    @Implementation protected static boolean getLightTime() { return bool("LightTime"); }
    @Implementation protected static void setAberration(boolean aberration) { put("Aberration", aberration); }
    @Implementation protected static boolean getAberration() { return bool("Aberration"); }
    @Implementation protected static void setDrawSatellites(boolean draw) { put("DrawSatellites", draw); }
    @Implementation protected static boolean getDrawSatellites() { return bool("DrawSatellites"); }
    @Implementation protected static void setDrawEarthMoonShadowCircles(boolean drawShadowCircle) { put("DrawEarthMoonShadowCircles", drawShadowCircle); }
    @Implementation protected static boolean getDrawEarthMoonShadowCircles() { return bool("DrawEarthMoonShadowCircles"); }
    @Implementation protected static void setDrawEclipticGrid(boolean draw) { put("DrawEclipticGrid", draw); }
    @Implementation protected static boolean getDrawEclipticGrid() { return bool("DrawEclipticGrid"); }
    @Implementation protected static void setDrawEquatorialGrid(boolean draw) { put("DrawEquatorialGrid", draw); }
    @Implementation protected static boolean getDrawEquatorialGrid() { return bool("DrawEquatorialGrid"); }
    @Implementation protected static void setDrawGalacticGrid(boolean draw) { put("DrawGalacticGrid", draw); }
    @Implementation protected static boolean getDrawGalacticGrid() { return bool("DrawGalacticGrid"); }
    @Implementation protected static void setDrawHorizonGrid(boolean draw) { put("DrawHorizonGrid", draw); }
    @Implementation protected static boolean getDrawHorizonGrid() { return bool("DrawHorizonGrid"); }
    @Implementation protected static void setDrawGrids(boolean draw) { put("DrawGrids", draw); }
    @Implementation protected static boolean getDrawGrids() { return bool("DrawGrids"); }
    @Implementation protected static void setDrawDaylight(boolean draw) { put("DrawDaylight", draw); }
    @Implementation protected static boolean getDrawDaylight() { return bool("DrawDaylight"); }
    @Implementation protected static void setDrawMessierDeepSkyObjectsOnly(boolean draw) { put("DrawMessierDeepSkyObjectsOnly", draw); }
    @Implementation protected static boolean getDrawMessierDeepSkyObjectsOnly() { return bool("DrawMessierDeepSkyObjectsOnly"); }
    @Implementation protected static void setDrawHorizon(boolean draw) { put("DrawHorizon", draw); }
    @Implementation protected static boolean getDrawHorizon() { return bool("DrawHorizon"); }
    @Implementation protected static void setDrawMeridianLine(boolean draw) { put("DrawMeridianLine", draw); }
    @Implementation protected static boolean getDrawMeridianLine() { return bool("DrawMeridianLine"); }
    @Implementation protected static void setDrawMeridianTicks(boolean draw) { put("DrawMeridianTicks", draw); }
    @Implementation protected static boolean getDrawMeridianTicks() { return bool("DrawMeridianTicks"); }
    @Implementation protected static void setMilkyWayIntensity(float intensity) { put("MilkyWayIntensity", intensity); }
    @Implementation protected static float getMilkyWayIntensity() { return (float) num("MilkyWayIntensity"); }
    @Implementation protected static void setMilkyWayFadesInSmallFields(boolean fadesInSmallFields) { put("MilkyWayFadesInSmallFields", fadesInSmallFields); }
    @Implementation protected static boolean getMilkyWayFadesInSmallFields() { return bool("MilkyWayFadesInSmallFields"); }
    @Implementation protected static void setMilkyWayStyle(int style) { put("MilkyWayStyle", style); }
    @Implementation protected static int getMilkyWayStyle() { return (int) num("MilkyWayStyle"); }
    @Implementation protected static void setStarLabelDensity(float density) { put("StarLabelDensity", density); }
    @Implementation protected static float getStarLabelDensity() { return (float) num("StarLabelDensity"); }
    @Implementation protected static void setDeepSkyNameDensity(float density) { put("DeepSkyNameDensity", density); }
    @Implementation protected static float getDeepSkyNameDensity() { return (float) num("DeepSkyNameDensity"); }
    @Implementation protected static void setGalacticLongitudeFormat(int coord) { put("GalacticLongitudeFormat", coord); }
    @Implementation protected static int getGalacticLongitudeFormat() { return (int) num("GalacticLongitudeFormat"); }
    @Implementation protected static void setEclipticLongitudeFormat(int coord) { put("EclipticLongitudeFormat", coord); }
    @Implementation protected static int getEclipticLongitudeFormat() { return (int) num("EclipticLongitudeFormat"); }
    @Implementation protected static void setDrawEclipticLine(boolean draw) { put("DrawEclipticLine", draw); }
    @Implementation protected static boolean getDrawEclipticLine() { return bool("DrawEclipticLine"); }
    @Implementation protected static void setDrawEclipticPoles(boolean draw) { put("DrawEclipticPoles", draw); }
    @Implementation protected static boolean getDrawEclipticPoles() { return bool("DrawEclipticPoles"); }
    @Implementation protected static void setDrawEclipticTicks(boolean draw) { put("DrawEclipticTicks", draw); }
    @Implementation protected static boolean getDrawEclipticTicks() { return bool("DrawEclipticTicks"); }
    @Implementation protected static void setDrawCelestialEquator(boolean draw) { put("DrawCelestialEquator", draw); }
    @Implementation protected static boolean getDrawCelestialEquator() { return bool("DrawCelestialEquator"); }
    @Implementation protected static void setDrawCelestialEquatorTicks(boolean draw) { put("DrawCelestialEquatorTicks", draw); }
    @Implementation protected static boolean getDrawCelestialEquatorTicks() { return bool("DrawCelestialEquatorTicks"); }
    @Implementation protected static void setDrawCelestialPoles(boolean draw) { put("DrawCelestialPoles", draw); }
    @Implementation protected static boolean getDrawCelestialPoles() { return bool("DrawCelestialPoles"); }
    @Implementation protected static void setDrawGalacticEquator(boolean draw) { put("DrawGalacticEquator", draw); }
    @Implementation protected static boolean getDrawGalacticEquator() { return bool("DrawGalacticEquator"); }
    @Implementation protected static void setDrawGalacticPoles(boolean draw) { put("DrawGalacticPoles", draw); }
    @Implementation protected static boolean getDrawGalacticPoles() { return bool("DrawGalacticPoles"); }
    @Implementation protected static void setDrawStarLabels(boolean pDrawStarLabels) { put("DrawStarLabels", pDrawStarLabels); }
    @Implementation protected static boolean getDrawStarLabels() { return bool("DrawStarLabels"); }
    @Implementation protected static void setDrawDeepSkyLabels(boolean pDrawDeepSkyLabels) { put("DrawDeepSkyLabels", pDrawDeepSkyLabels); }
    @Implementation protected static boolean getDrawDeepSkyLabels() { return bool("DrawDeepSkyLabels"); }
    @Implementation protected static void setDrawPlanetLabels(boolean draw) { put("DrawPlanetLabels", draw); }
    @Implementation protected static boolean getDrawPlanetLabels() { return bool("DrawPlanetLabels"); }
    @Implementation protected static void setDrawDeepSkyObjects(boolean draw) { put("DrawDeepSkyObjects", draw); }
    @Implementation protected static boolean getDrawDeepSkyObjects() { return bool("DrawDeepSkyObjects"); }
    @Implementation protected static void setDrawDeepSkyObjectsInWideFields(boolean draw) { put("DrawDeepSkyObjectsInWideFields", draw); }
    @Implementation protected static boolean getDrawDeepSkyObjectsInWideFields() { return bool("DrawDeepSkyObjectsInWideFields"); }
    @Implementation protected static void setDrawBrightNebulae(boolean draw) { put("DrawBrightNebulae", draw); }
    @Implementation protected static boolean getDrawBrightNebulae() { return bool("DrawBrightNebulae"); }
    @Implementation protected static void setDrawDarkNebulae(boolean draw) { put("DrawDarkNebulae", draw); }
    @Implementation protected static boolean getDrawDarkNebulae() { return bool("DrawDarkNebulae"); }
    @Implementation protected static void setDrawPlanetaryNebulae(boolean draw) { put("DrawPlanetaryNebulae", draw); }
    @Implementation protected static boolean getDrawPlanetaryNebulae() { return bool("DrawPlanetaryNebulae"); }
    @Implementation protected static void setDrawSpiralGalaxies(boolean draw) { put("DrawSpiralGalaxies", draw); }
    @Implementation protected static boolean getDrawSpiralGalaxies() { return bool("DrawSpiralGalaxies"); }
    @Implementation protected static void setDrawOpenClusters(boolean draw) { put("DrawOpenClusters", draw); }
    @Implementation protected static boolean getDrawOpenClusters() { return bool("DrawOpenClusters"); }
    @Implementation protected static void setDrawGlobularClusters(boolean draw) { put("DrawGlobularClusters", draw); }
    @Implementation protected static boolean getDrawGlobularClusters() { return bool("DrawGlobularClusters"); }
    @Implementation protected static void setDrawPlanetTextures(boolean drawTextures) { put("DrawPlanetTextures", drawTextures); }
    @Implementation protected static boolean getDrawPlanetTextures() { return bool("DrawPlanetTextures"); }
    @Implementation protected static void setDrawPlanetAtmospheres(boolean draw) { put("DrawPlanetAtmospheres", draw); }
    @Implementation protected static boolean getDrawPlanetAtmospheres() { return bool("DrawPlanetAtmospheres"); }
    @Implementation protected static void setDrawPlanetAxes(boolean draw) { put("DrawPlanetAxes", draw); }
    @Implementation protected static boolean getDrawPlanetAxes() { return bool("DrawPlanetAxes"); }
    @Implementation protected static void setDrawPlanetFeatures(boolean draw) { put("DrawPlanetFeatures", draw); }
    @Implementation protected static boolean getDrawPlanetFeatures() { return bool("DrawPlanetFeatures"); }
    @Implementation protected static void setDrawPlanetOrbits(boolean draw) { put("DrawPlanetOrbits", draw); }
    @Implementation protected static boolean getDrawPlanetOrbits() { return bool("DrawPlanetOrbits"); }
    @Implementation protected static void setStarSymbolScale(float scale) { put("StarSymbolScale", scale); }
    @Implementation protected static float getStarSymbolScale() { return (float) num("StarSymbolScale"); }
    @Implementation protected static void setHomeObjectLocked(boolean locked) { put("HomeObjectLocked", locked); }
    @Implementation protected static boolean getHomeObjectLocked() { return bool("HomeObjectLocked"); }
    @Implementation protected static void setDrawMinorBodyLabels(boolean draw) { put("DrawMinorBodyLabels", draw); }
    @Implementation protected static boolean getDrawMinorBodyLabels() { return bool("DrawMinorBodyLabels"); }
    @Implementation protected static void setSelectConstellations(boolean select) { put("SelectConstellations", select); }
    @Implementation protected static boolean getSelectConstellations() { return bool("SelectConstellations"); }
    @Implementation protected static void setDrawDoubleStarLabels(boolean draw) { put("DrawDoubleStarLabels", draw); }
    @Implementation protected static boolean getDrawDoubleStarLabels() { return bool("DrawDoubleStarLabels"); }
    @Implementation protected static void setDrawSelectedObjectOrbit(boolean draw) { put("DrawSelectedObjectOrbit", draw); }
    @Implementation protected static boolean getDrawSelectedObjectOrbit() { return bool("DrawSelectedObjectOrbit"); }
    @Implementation protected static void setDrawSelectedObjectPath(boolean draw) { put("DrawSelectedObjectPath", draw); }
    @Implementation protected static boolean getDrawSelectedObjectPath() { return bool("DrawSelectedObjectPath"); }
    @Implementation protected static void setDrawAsterismLines(boolean draw) { put("DrawAsterismLines", draw); }
    @Implementation protected static boolean getDrawAsterismLines() { return bool("DrawAsterismLines"); }
    @Implementation protected static void setDrawAsterismLabels(boolean draw) { put("DrawAsterismLabels", draw); }
    @Implementation protected static boolean getDrawAsterismLabels() { return bool("DrawAsterismLabels"); }
    @Implementation protected static void setDrawConstellationBoundaries(boolean draw) { put("DrawConstellationBoundaries", draw); }
    @Implementation protected static boolean getDrawConstellationBoundaries() { return bool("DrawConstellationBoundaries"); }
    @Implementation protected static void setDrawConstellationTraditionalLines(boolean draw) { put("DrawConstellationTraditionalLines", draw); }
    @Implementation protected static boolean getDrawConstellationTraditionalLines() { return bool("DrawConstellationTraditionalLines"); }
    @Implementation protected static void setDrawConstellationModernLines(boolean draw) { put("DrawConstellationModernLines", draw); }
    @Implementation protected static boolean getDrawConstellationModernLines() { return bool("DrawConstellationModernLines"); }
    @Implementation protected static void setDrawConstellations(boolean draw) { put("DrawConstellations", draw); }
    @Implementation protected static boolean getDrawConstellations() { return bool("DrawConstellations"); }
    @Implementation protected static void setDrawConstellationLabels(boolean draw) { put("DrawConstellationLabels", draw); }
    @Implementation protected static boolean getDrawConstellationLabels() { return bool("DrawConstellationLabels"); }
    @Implementation protected static void setDrawConstellationImages(boolean draw) { put("DrawConstellationImages", draw); }
    @Implementation protected static boolean getDrawConstellationImages() { return bool("DrawConstellationImages"); }
    @Implementation protected static void setDrawConstellationAbbreviations(boolean draw) { put("DrawConstellationAbbreviations", draw); }
    @Implementation protected static boolean getDrawConstellationAbbreviations() { return bool("DrawConstellationAbbreviations"); }
    @Implementation protected static void setDrawStarGreekSymbols(boolean draw) { put("DrawStarGreekSymbols", draw); }
    @Implementation protected static boolean getDrawStarGreekSymbols() { return bool("DrawStarGreekSymbols"); }
    @Implementation protected static void setStarColorIntensity(float intensity) { put("StarColorIntensity", intensity); }
    @Implementation protected static float getStarColorIntensity() { return (float) num("StarColorIntensity"); }
    @Implementation protected static void setConstellationIntensity(float intensity) { put("ConstellationIntensity", intensity); }
    @Implementation protected static float getConstellationIntensity() { return (float) num("ConstellationIntensity"); }
    @Implementation protected static void setHorizonStyle(int style) { put("HorizonStyle", style); }
    @Implementation protected static int getHorizonStyle() { return (int) num("HorizonStyle"); }
    @Implementation protected static void setHRDiagramVisible(boolean visible) { put("HRDiagramVisible", visible); }
    @Implementation protected static boolean isHRDiagramVisible() { return bool("HRDiagramVisible"); }
    @Implementation protected static boolean getHRDiagramVisible() { return bool("HRDiagramVisible"); }
    @Implementation protected static void setHRDiagramLuminosityClass(int luminosityClass) { put("HRDiagramLuminosityClass", luminosityClass); }
    @Implementation protected static int getHRDiagramLuminosityClass() { return (int) num("HRDiagramLuminosityClass"); }
    @Implementation protected static void setHRDiagramRegionLabels(boolean draw) { put("HRDiagramRegionLabels", draw); }
    @Implementation protected static boolean getHRDiagramRegionLabels() { return bool("HRDiagramRegionLabels"); }
    @Implementation protected static void setHRDiagramGridlines(boolean draw) { put("HRDiagramGridlines", draw); }
    @Implementation protected static boolean getHRDiagramGridlines() { return bool("HRDiagramGridlines"); }
    @Implementation protected static void setSolarSystemMagnitudeLimit(float value) { put("SolarSystemMagnitudeLimit", value); }
    @Implementation protected static float getSolarSystemMagnitudeLimit() { return (float) num("SolarSystemMagnitudeLimit"); }
    @Implementation protected static void setDrawSolsticeMarkers(boolean draw) { put("DrawSolsticeMarkers", draw); }
    @Implementation protected static boolean getDrawSolsticeMarkers() { return bool("DrawSolsticeMarkers"); }
    @Implementation protected static void setDrawEquinoxMarkers(boolean draw) { put("DrawEquinoxMarkers", draw); }
    @Implementation protected static boolean getDrawEquinoxMarkers() { return bool("DrawEquinoxMarkers"); }
    @Implementation protected static void setSelectedObjectLocked(boolean locked) { put("SelectedObjectLocked", locked); }
    @Implementation protected static boolean getSelectedObjectLocked() { return bool("SelectedObjectLocked"); }
    @Implementation protected static void setPlanetMagnification(float mult) { put("PlanetMagnification", mult); }
    @Implementation protected static float getPlanetMagnification() { return (float) num("PlanetMagnification"); }
    @Implementation protected static void setPlanetShading(float shading) { put("PlanetShading", shading); }
    @Implementation protected static float getPlanetShading() { return (float) num("PlanetShading"); }
    @Implementation protected static void setStarMagnitudeLimit(float maxMagnitude) { put("StarMagnitudeLimit", maxMagnitude); }
    @Implementation protected static float getStarMagnitudeLimit() { return (float) num("StarMagnitudeLimit"); }
    @Implementation protected static void setStarMagnitudeLimitMaximum(float maxMagnitude) { put("StarMagnitudeLimitMaximum", maxMagnitude); }
    @Implementation protected static float getStarMagnitudeLimitMaximum() { return (float) num("StarMagnitudeLimitMaximum"); }
    @Implementation protected static void setDeepSkyMagnitudeLimit(float maxMagnitude) { put("DeepSkyMagnitudeLimit", maxMagnitude); }
    @Implementation protected static float getDeepSkyMagnitudeLimit() { return (float) num("DeepSkyMagnitudeLimit"); }
    @Implementation protected static void setDeepSkyMagnitudeLimitMaximum(float maxMagnitude) { put("DeepSkyMagnitudeLimitMaximum", maxMagnitude); }
    @Implementation protected static float getDeepSkyMagnitudeLimitMaximum() { return (float) num("DeepSkyMagnitudeLimitMaximum"); }
    @Implementation protected static void setDeepSkyIntensity(float intensity) { put("DeepSkyIntensity", intensity); }
    @Implementation protected static float getDeepSkyIntensity() { return (float) num("DeepSkyIntensity"); }
    @Implementation protected static void setDrawStarProperNames(boolean draw) { put("DrawStarProperNames", draw); }
    @Implementation protected static boolean getDrawStarProperNames() { return bool("DrawStarProperNames"); }
    @Implementation protected static void setDrawDeepSkyProperNames(boolean draw) { put("DrawDeepSkyProperNames", draw); }
    @Implementation protected static boolean getDrawDeepSkyProperNames() { return bool("DrawDeepSkyProperNames"); }
    @Implementation protected static void setDrawAsteroids(boolean draw) { put("DrawAsteroids", draw); }
    @Implementation protected static boolean getDrawAsteroids() { return bool("DrawAsteroids"); }
    @Implementation protected static void setDrawComets(boolean draw) { put("DrawComets", draw); }
    @Implementation protected static boolean getDrawComets() { return bool("DrawComets"); }
    @Implementation protected static void setTelescopeRA(double ra) { put("TelescopeRA", ra); }
    @Implementation protected static double getTelescopeRA() { return num("TelescopeRA"); }
    @Implementation protected static void setTelescopeDec(double dec) { put("TelescopeDec", dec); }
    @Implementation protected static double getTelescopeDec() { return num("TelescopeDec"); }
    @Implementation protected static void setTelescopeLocked(boolean locked) { put("TelescopeLocked", locked); }
    @Implementation protected static boolean getTelescopeLocked() { return bool("TelescopeLocked"); }
    @Implementation protected static void setDrawZenithNadir(boolean draw) { put("DrawZenithNadir", draw); }
    @Implementation protected static boolean getDrawZenithNadir() { return bool("DrawZenithNadir"); }
    @Implementation protected static void setDrawPlanetGrids(boolean draw) { put("DrawPlanetGrids", draw); }
    @Implementation protected static boolean getDrawPlanetGrids() { return bool("DrawPlanetGrids"); }
    @Implementation protected static void setDrawPlanets(boolean draw) { put("DrawPlanets", draw); }
    @Implementation protected static boolean getDrawPlanets() { return bool("DrawPlanets"); }
    @Implementation protected static void setProperMotion(boolean enabled) { put("ProperMotion", enabled); }
    @Implementation protected static boolean getProperMotion() { return bool("ProperMotion"); }
    @Implementation protected static void setShowZodiacConstellationsOnly(boolean zo) { put("ShowZodiacConstellationsOnly", zo); }
    @Implementation protected static boolean getShowZodiacConstellationsOnly() { return bool("ShowZodiacConstellationsOnly"); }
    @Implementation protected static void setDrawMoonOrbits(boolean draw) { put("DrawMoonOrbits", draw); }
    @Implementation protected static boolean getDrawMoonOrbits() { return bool("DrawMoonOrbits"); }
    @Implementation protected static void setMoonMagnification(float mult) { put("MoonMagnification", mult); }
    @Implementation protected static float getMoonMagnification() { return (float) num("MoonMagnification"); }
    @Implementation protected static void setHorizonCardinalPoints(boolean show) { put("HorizonCardinalPoints", show); }
    @Implementation protected static boolean getHorizonCardinalPoints() { return bool("HorizonCardinalPoints"); }
    @Implementation protected static void setHorizonGlow(boolean glow) { put("HorizonGlow", glow); }
    @Implementation protected static boolean getHorizonGlow() { return bool("HorizonGlow"); }
    @Implementation protected static void setHorizonAltitude(float degrees) { put("HorizonAltitude", degrees); }
    @Implementation protected static double getHorizonAltitude() { return num("HorizonAltitude"); }
    @Implementation protected static void setDrawMinorMoons(boolean draw) { put("DrawMinorMoons", draw); }
    @Implementation protected static boolean getDrawMinorMoons() { return bool("DrawMinorMoons"); }
    @Implementation protected static void setJupiterGRSLongitudeOverride(float longitudeOverride) { put("JupiterGRSLongitudeOverride", longitudeOverride); }
    @Implementation protected static float getJupiterGRSLongitudeOverride() { return (float) num("JupiterGRSLongitudeOverride"); }

    /** The chart's size in pixels, as the renderer gives it. */
    @Implementation
    protected static void setChartBounds(float left, float top, float right, float bottom) {
        put("ChartWidth", (double) (right - left));
        put("ChartHeight", (double) (bottom - top));
    }

    @Implementation
    protected static void nativeResize(int width, int height) {
        put("ChartWidth", (double) width);
        put("ChartHeight", (double) height);
    }

    /** The field angle spans the chart's width; the height follows the chart's shape. */
    @Implementation protected static double getWidthAngle() { return getFieldAngle(); }

    @Implementation
    protected static double getHeightAngle() {
        double w = num("ChartWidth");
        return w > 0 ? getFieldAngle() * num("ChartHeight") / w : getFieldAngle();
    }

    @Implementation
    protected static double pixelsToRadians(float pixels) {
        double w = num("ChartWidth");
        return w > 0 ? pixels * getFieldAngle() / w : 0;
    }

    @Implementation
    protected static double radiansToPixels(double radians) {
        double a = getFieldAngle();
        return a > 0 ? radians * num("ChartWidth") / a : 0;
    }

    /** A flat chart about its centre: longitude grows to the left, latitude upwards. */
    @Implementation
    protected static boolean chartHVToLonLat(double h, double v, LonLat out) {
        double w = num("ChartWidth");
        if (w <= 0) return false;
        double radiansPerPixel = getFieldAngle() / w;
        out.lon = getCenterLongitude() + (w / 2 - h) * radiansPerPixel;
        out.lat = getCenterLatitude() + (num("ChartHeight") / 2 - v) * radiansPerPixel;
        return true;
    }

    @Implementation protected static void measureFromSelectedObject(boolean measure) { put("MeasureFromSelectedObject", measure); }
    @Implementation protected static boolean measureFromSelectedObject() { return bool("MeasureFromSelectedObject"); }

    @Implementation
    protected static void setMeasurementTarget(double x, double y) {
        put("MeasurementTargetX", x);
        put("MeasurementTargetY", y);
    }

    @Implementation
    protected static void getMeasurementTarget(MutableDouble x, MutableDouble y) {
        x.value = num("MeasurementTargetX");
        y.value = num("MeasurementTargetY");
    }

    @Implementation protected static void showSelectedObjectLeader(boolean show) { put("ShowSelectedObjectLeader", show); }
    @Implementation protected static boolean showSelectedObjectLeader() { return bool("ShowSelectedObjectLeader"); }

    @Implementation protected static void setDecFormat(int format) { put("DecFormat", format); }
    @Implementation protected static void setAltitudeFormat(int format) { put("AltitudeFormat", format); }
    @Implementation protected static int getAltitudeFormat() { return (int) num("AltitudeFormat"); }
    @Implementation protected static void setEclipticLatitudeFormat(int coord) { put("EclipticLatitudeFormat", coord); }
    @Implementation protected static void setGalacticLatitudeFormat(int coord) { put("GalacticLatitudeFormat", coord); }

    /**
     * An angle given in radians, as hours or degrees. The format's low two bits choose decimal
     * (0), whole minutes (2) or seconds (3); bit 4 puts a + or - sign before it, bit 8 the letter
     * for its side after it (N/S, E/W).
     */
    private static String formatAngle(double radians, boolean hours, int format, char positive, char negative) {
        double value = Math.toDegrees(radians) / (hours ? 15 : 1);
        String sign = "";
        String side = "";
        if ((format & 8) != 0) side = " " + (value < 0 ? negative : positive);
        else if ((format & 4) != 0) sign = value < 0 ? "-" : "+";
        else if (value < 0) sign = "-";
        value = Math.abs(value);
        String unit = hours ? "h" : "\u00b0", minutes = hours ? "m" : "'", seconds = hours ? "s" : "\"";
        String text;
        if ((format & 3) == 2) {
            long m = Math.round(value * 60);
            text = String.format(Locale.US, "%d%s %02d%s", m / 60, unit, m % 60, minutes);
        } else if ((format & 3) == 3 && hours) {
            long ds = Math.round(value * 36000);
            text = String.format(Locale.US, "%d%s %02d%s %02d.%d%s", ds / 36000, unit, ds / 600 % 60, minutes, ds / 10 % 60, ds % 10, seconds);
        } else if ((format & 3) == 3) {
            long s = Math.round(value * 3600);
            text = String.format(Locale.US, "%d%s %02d%s %02d%s", s / 3600, unit, s / 60 % 60, minutes, s % 60, seconds);
        } else {
            text = String.format(Locale.US, "%.4f%s", value, unit);
        }
        return sign + text + side;
    }

    @Implementation protected static String formatRightAscension(double hr) { return formatAngle(hr, true, getRAFormat(), '+', '-'); }
    @Implementation protected static String formatDeclination(double dec) { return formatAngle(dec, false, (int) num("DecFormat"), '+', '-'); }
    @Implementation protected static String formatHourAngle(double ha, int format) { return formatAngle(ha, true, format, '+', '-'); }
    @Implementation protected static String formatAzimuth(double az) { return formatAngle(az, false, getAzimuthFormat(), '+', '-'); }
    @Implementation protected static String formatAltitude(double alt) { return formatAngle(alt, false, getAltitudeFormat(), '+', '-'); }
    @Implementation protected static String formatLatitude(double lat) { return formatAngle(lat, false, getLatitudeFormat(), 'N', 'S'); }
    @Implementation protected static String formatLatitude(double lat, int format) { return formatAngle(lat, false, format, 'N', 'S'); }
    @Implementation protected static String formatLongitude(double lon) { return formatAngle(lon, false, getLongitudeFormat(), 'E', 'W'); }
    @Implementation protected static String formatLongitude(double lon, int format) { return formatAngle(lon, false, format, 'E', 'W'); }
    @Implementation protected static String formatEclipticLongitude(double lon) { return formatAngle(lon, false, getEclipticLongitudeFormat(), '+', '-'); }
    @Implementation protected static String formatEclipticLatitude(double lat) { return formatAngle(lat, false, (int) num("EclipticLatitudeFormat"), '+', '-'); }
    @Implementation protected static String formatGalacticLongitude(double lon) { return formatAngle(lon, false, getGalacticLongitudeFormat(), '+', '-'); }
    @Implementation protected static String formatGalacticLatitude(double lat) { return formatAngle(lat, false, (int) num("GalacticLatitudeFormat"), '+', '-'); }

    private static final String[] POINTS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final String[] POINT_NAMES = {"North", "Northeast", "East", "Southeast", "South", "Southwest", "West", "Northwest"};

    /** The nearest of the eight compass points to an azimuth in radians (0 north, east at 90°). */
    @Implementation
    protected static String azimuthToCardinalDirection(double az, boolean full) {
        int i = (int) Math.floorMod(Math.round(Math.toDegrees(az) / 45), 8L);
        return full ? POINT_NAMES[i] : POINTS[i];
    }

    /** A Julian day as the local date and time, year first: "2024-04-08 21:30:05". */
    @Implementation
    protected static String formatLocalDateTime(double jd) {
        return formatLocalDateTime("%Y-%m-%d %H:%M:%S", jd);
    }

    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * A Julian day as the local date and time in the chart's time zone, by the app's own calendar
     * conversion (Utility.convertJDToDateTime), written with a strftime-style format: %Y %m %d %H
     * %I %M %S %p %a %b are converted, any other text is copied as it stands. A trailing " BC" is
     * the era marker: it is written only for a year before 1, whose year is then written as
     * 1 - year (year 0 is 1 BC).
     */
    @Implementation
    protected static String formatLocalDateTime(String datefmt, double jd) {
        DateTime dt = Utility.convertJDToDateTime(jd);
        boolean era = datefmt.endsWith(" BC"), bc = era && dt.year < 1;
        if (era) datefmt = datefmt.substring(0, datefmt.length() - 3) + (bc ? " BC" : "");
        long day = (long) (AstroLib.AADateTimeToJD(dt.year, dt.month, Math.floor(dt.day), (short) 0, (short) 0, 0, 0) + 1.5);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < datefmt.length(); i++) {
            char c = datefmt.charAt(i);
            if (c != '%' || i + 1 == datefmt.length()) { out.append(c); continue; }
            switch (c = datefmt.charAt(++i)) {
                case 'Y': out.append(bc ? 1 - dt.year : dt.year); break;
                case 'm': out.append(String.format(Locale.US, "%02d", dt.month)); break;
                case 'd': out.append(String.format(Locale.US, "%02d", (int) dt.day)); break;
                case 'H': out.append(String.format(Locale.US, "%02d", dt.hour)); break;
                case 'I': out.append(String.format(Locale.US, "%02d", (dt.hour + 11) % 12 + 1)); break;
                case 'M': out.append(String.format(Locale.US, "%02d", dt.minute)); break;
                case 'S': out.append(String.format(Locale.US, "%02d", (int) dt.second)); break;
                case 'p': out.append(dt.hour < 12 ? "AM" : "PM"); break;
                case 'a': out.append(DAYS[(int) Math.floorMod(day, 7L)]); break;
                case 'b': out.append(MONTHS[dt.month - 1]); break;
                default: out.append('%').append(c);
            }
        }
        return out.toString();
    }

    /** With no star database no object is described: the text is empty and the answer false. */
    @Implementation
    protected static boolean getSkyObjectDescription(SkyObjectID objectID, String[] description, boolean preferProperName, boolean makeDateAndCoordStrings, boolean addToFile) {
        description[0] = "";
        return false;
    }

    /**
     * An angle typed as whole units and optional minutes and seconds ("6h 30m", "-12 30 00",
     * "45.5"), as the number of units (hours or degrees, as typed); 0 when the text has no number.
     */
    @Implementation
    protected static double parseAngle(String dms) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+(\\.\\d*)?|\\.\\d+").matcher(dms == null ? "" : dms);
        double value = 0, unit = 1;
        for (int i = 0; i < 3 && m.find(); i++, unit /= 60) value += Double.parseDouble(m.group()) * unit;
        return dms != null && dms.trim().startsWith("-") ? -value : value;
    }

    /** The HR diagram's axes: its colour (x) and magnitude (y) choices. */
    @Implementation
    protected static void setHRDiagramProperties(int props, int val) {
        put("HRDiagramColorAxis", props);
        put("HRDiagramMagnitudeAxis", val);
    }

    @Implementation
    protected static void getHRDiagramProperties(MutableInt gridlines, MutableInt regionLabels) {
        gridlines.value = (int) num("HRDiagramColorAxis");
        regionLabels.value = (int) num("HRDiagramMagnitudeAxis");
    }

    private static final String[] PLANETS = {"Sun", "Mercury", "Venus", "Earth", "Mars", "Jupiter", "Saturn", "Uranus", "Neptune", "Pluto", "Moon"};

    /**
     * The Sun, the Moon and the planets, as the engine lists them first, by the IDs SkyObjectID
     * gives them (file 1, the index their number); with no ephemeris none has a rise, set, transit
     * or flare time.
     */
    @Implementation
    protected static int getBasicPlanetInfo(BasicObjectInfo[] objList, int arrSize) {
        int n = 0;
        for (int i : new int[] {0, 10, 1, 2, 4, 5, 6, 7, 8, 9}) {
            if (n == arrSize) break;
            BasicObjectInfo info = objList[n++] = new BasicObjectInfo();
            info.objectID = new SkyObjectID(1, 0, i, i == 10 ? 301 : i, PLANETS[i], i == 10 ? SkyObject.TYPE_MOON : SkyObject.TYPE_PLANET);
            info.rise = info.set = info.transit = info.flare = "";
        }
        return n;
    }

    /** With no star database an object's name is the one its ID carries ("" when none). */
    @Implementation
    protected static String getSkyObjectName(SkyObjectID objID, boolean preferPropername) {
        return objID != null && objID.name != null ? objID.name : "";
    }

    /**
     * With no star database an object handed out by getSelectedObject has one name, the one its
     * ID carries (none when it carries none); any other pointer has none.
     */
    @Implementation
    protected static int getSkyObjectNameArray(long cSkyObjPtr, String[] names, int arrSize) {
        SkyObjectID id = cSkyObjPtr > 0 && cSkyObjPtr <= objects.size() ? objects.get((int) cSkyObjPtr - 1) : null;
        if (id == null || id.name == null || id.name.isEmpty() || arrSize < 1) return 0;
        names[0] = id.name;
        return 1;
    }

    static { reset(); }

    /**
     * Each test starts with an engine that was never set, but for the date format of Settings →
     * Formats' first choice, which the engine starts with.
     */
    @Resetter
    public static void reset() {
        values.clear();
        objects.clear();
        put("LocalDateFormat", "%a %b %d, %Y BC");
    }
}
