/*
 * Holds the app's display, telescope, time-flow and list-sort preferences, and moves them between
 * memory and settings files through native handles inherited from CSettings. Loading goes from a
 * file to a handle, then to readFromCSettings, whose setters push each value into SkyChart,
 * Telescope or the activity, and ends with updateUIAfterReadingSettings; saving builds a fresh
 * handle in saveToCSettings and writes it to a path. Every handle from readCSettingsFromPath or
 * createCSettings is checked against 0 and released with destroyCSettings. The class also gets
 * location fixes from LocationManager with a retry timer, turns Parse-backed FOV indicators into
 * telescope field slots, and imports legacy equipment and location files into user data. Static
 * fields such as the last fix, the guide flag and the DEFAULT_* limits are shared by all
 * instances.
 */
package com.norvelin.skysafari;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.EquipmentArrayMgr;
import com.norvelin.skysafari.scparse.EquipmentBase;
import com.norvelin.skysafari.scparse.FOVIndicator;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Implements UserDataListener so that FOV indicator updates fetched for the current user reach
 * handleDataEvent and are redrawn through applyFOVs. Setters that touch the chart, the telescope
 * or the theme push their values only when connected is true; otherwise they just store the field
 * so it can be saved.
 */
public class Settings extends CSettings implements Constants, UserDataListener {
	private static String TAG = "Settings";

	/**
	 * Passed with SAVED_SETTINGS_VERSION_KEY to createCSettings by saveToCSettings, so every store
	 * this class writes carries this version pair.
	 */
	public final static String SAVED_SETTINGS_VERSION = "3.0";
	public final static String SAVED_SETTINGS_VERSION_KEY = "SkySafariSettingsVersion";
	public final static String SAVED_SETTINGS_NAME_KEY = "SavedSettingsName";
	public final static String SAVED_SETTINGS_DESCRIPTION_KEY = "SavedSettingsDescription";

	/**
	 * The key strings below are the names under which values sit in settings files; renaming one
	 * leaves values already saved under the old name unread, and readFromCSettings then falls back
	 * to its default for them.
	 */
	private static final String SETTINGS_SECTION_KEY = "SettingsSection";
	private static final String SETTINGS_ROW_KEY = "SettingsRow";
	
	private static final String LAST_ANNOUNCEMENT_KEY = "LastAnnouncement";
	private static final String LOCATION_NAME_KEY = "LocationName";
	private static final String REALTIME_KEY = "RealTime";
	
	private static final String DISPLAY_FOV_KEY = "DisplayFOV";
	private static final String DISPLAY_FOV_SKY_KEY = "DisplayFOVSky";
	private static final String DISPLAY_CENTER_LAT_SKY_KEY = "DisplayCenterLatSky";
	private static final String DISPLAY_CENTER_LON_SKY_KEY = "DisplayCenterLonSky";

	private static final String HOME_PLANET_DISTANCE_SKY_KEY = "HomePlanetDistanceSky";
	private static final String HOME_PLANET_LATITUDE_SKY_KEY = "HomePlanetLatitudeSky";
	private static final String HOME_PLANET_LONGITUDE_SKY_KEY = "HomePlanetLongitudeSky";

	private static final String SELECTED_OBJECT_KEY = "SelectedObject";
	private static final String SELECTED_OBJECT_LOCKED_KEY = "SelectedObjectLocked";
	
	private static final String DISPLAY_FOV_ORBIT_KEY = "DisplayFOVOrbit";
	private static final String DISPLAY_CENTER_LAT_ORBIT_KEY = "DisplayCenterLatOrbit";
	private static final String DISPLAY_CENTER_LON_ORBIT_KEY = "DisplayCenterLonOrbit";

	private static final String HOME_PLANET_DISTANCE_ORBIT_KEY = "HomePlanetDistanceOrbit";
	private static final String HOME_PLANET_LATITUDE_ORBIT_KEY = "HomePlanetLatitudeOrbit";
	private static final String HOME_PLANET_LONGITUDE_ORBIT_KEY = "HomePlanetLongitudeOrbit";
	
	private static final String DISPLAY_FOV_GROUND_KEY = "DisplayFOVGround";
	private static final String DISPLAY_CENTER_LAT_GROUND_KEY = "DisplayCenterLatGround";
	private static final String DISPLAY_CENTER_LON_GROUND_KEY = "DisplayCenterLonGround";

	private static final String HOME_PLANET_DISTANCE_GROUND_KEY = "HomePlanetDistanceGround";
	private static final String HOME_PLANET_LATITUDE_GROUND_KEY = "HomePlanetLatitudeGround";
	private static final String HOME_PLANET_LONGITUDE_GROUND_KEY = "HomePlanetLongitudeGround";

	private static final String DISPLAY_FOV_SAT_KEY = "DisplayFOVSatellite";
	private static final String DISPLAY_CENTER_LAT_SAT_KEY = "DisplayCenterLatSatellite";
	private static final String DISPLAY_CENTER_LON_SAT_KEY = "DisplayCenterLonSatellite";

	private static final String HOME_PLANET_DISTANCE_SAT_KEY = "HomePlanetDistanceSatellite";
	private static final String HOME_PLANET_LATITUDE_SAT_KEY = "HomePlanetLatitudeSatellite";
	private static final String HOME_PLANET_LONGITUDE_SAT_KEY = "HomePlanetLongitudeSatellite";

	private static final String CHART_PERSPECTIVE_KEY = "ChartPerspective";
	private static final String STAR_MAG_LIMIT_KEY = "StarMagLimit";
	private static final String STAR_NAME_DENSITY_KEY = "StarNameDensity";
	private static final String STAR_SCALE_KEY = "StarScale";
	private static final String DEEP_SKY_MAG_LIMIT_KEY = "DeepSkyMagLimit";
	private static final String DEEP_SKY_NAME_DENSITY_KEY = "DeepSkyNameDensity";
	private static final String PLANET_MAG_LIMIT_KEY = "PlanetMagLimitKey";
	private static final String TIME_FMT_STR_KEY = "TimeFmtStr";
	private static final String RA_DEC_FMT_KEY = "RADecFmt";
	private static final String ALT_AZ_FMT_KEY = "AltAzFmt";
	private static final String LAT_LON_FMT_KEY = "LatLonFmt";
	private static final String GAL_LAT_LON_FMT_KEY = "GalacticLatLonFmt";
	private static final String ECL_LAT_LON_FMT_KEY = "EclipticLatLonFmt";
	private static final String HORIZON_TEXTURE_KEY = "HorizonTexture";
	private static final String SHOW_CONSTELLATIONS_MODERN_KEY = "ShowConstellationsModern";
	private static final String SHOW_CONSTELLATIONS_TRADITIONAL_KEY = "ShowConstellationsTraditional";
	private static final String SHOW_CONSTELLATIONS_MYTHICAL_KEY = "ShowConstellationsMythical";
	private static final String SHOW_CONSTELLATIONS_BOUNDARY_KEY = "ShowConstellationsBoundary";
	private static final String SHOW_CONSTELLATION_NAMES_KEY = "ShowConstellationNames";
	private static final String SHOW_DAYLIGHT_KEY = "ShowDaylight";
	private static final String LIGHT_TIME_KEY = "Light Time";
	private static final String TIME_FLOW_VISIBLE_KEY = "TimeFlowVisible";
	private static final String TIME_FLOW_INDEX_KEY = "TimeFlowIndex";
	private static final String TIME_FLOW_MULTIPLIER_KEY = "TimeFlowMultiplier";
	private static final String TIME_FLOW_LOOP_AT_KEY = "TimeFlowLoopAt";
	private static final String TIME_FLOW_LOOP_TO_KEY = "TimeFlowLoopTo";
	private static final String TIME_FLOW_SIGN_STARTUP_KEY = "TimeFlowSignStartup";
	private static final String SCOPE_CONTROL_VISIBLE_KEY = "ScopeControlVisible";
	private static final String SCOPE_DRAW_CROSSHAIRS_KEY = "ScopeDrawCrosshairs";
	private static final String SCOPE_DRAW_CARDINAL_DIRECTIONS_KEY = "ScopeDrawCardinalDirections";
	private static final String SCOPE_LABEL_FOVS_KEY = "ScopeLabelFOVs";
	private static final String SCOPE_DRAW_TELRAD_KEY = "ScopeDrawTelrad";
	private static final String SCOPE_DRAW_WHEN_DISCONNECTED_KEY = "ScopeDrawWhenDisconnected";
	private static final String SCOPE_FIELD_ROTATION_KEY = "ScopeFieldRotation";
	private static final String SCOPE_COORD_SYSTEM_KEY = "ScopeCoordSystem";
	private static final String SCOPE_MOUNT_TYPE_KEY = "ScopeMountType";
	private static final String SCOPE_TILT_TO_SLEW_KEY = "ScopeTiltToSlew";
	private static final String SCOPE_MOTION_RATE_KEY = "ScopeMotionRate";
	private static final String SCOPE_READOUT_RATE_KEY = "ScopeReadoutRate";
	private static final String SCOPE_SEND_TIME_LOCATION_KEY = "ScopeSendTimeAndLocation";
	private static final String SCOPE_QUERY_ENCODER_TICKS_KEY = "ScopeQueryEncoderTicks";
	private static final String SCOPE_RA_ENCODER_TICKS_KEY = "ScopeRAEncoderTickPerRev";
	private static final String SCOPE_DEC_ENCODER_TICKS_KEY = "ScopeDecEncoderTickPerRev";
	private static final String SCOPE_PARK_ALT_KEY = "ScopeParkAltitude";
	private static final String SCOPE_PARK_AZM_KEY = "ScopeParkAzimuth";
	private static final String SCOPE_SKYFI_NAME_KEY = "ScopeSkyFiName";
	private static final String SCOPE_FOCUSER_POSITION_KEY = "ScopeFocuserPosition";
	private static final String SCOPE_FOCUSER_POSITION_MAX_KEY = "ScopeFocuserPositionMax";
	private static final String SCOPE_FOCUSER_POSITION_MIN_KEY = "ScopeFocuserPositionMin";
	private static final String SCOPE_FOCUSER_RATE_KEY = "ScopeFocuserRate";

	private static final String SCOPE_SKYQ_DHCP_CLIENT_KEY = "ScopeSkyQDHCPClient";
	private static final String SCOPE_SKYQ_GATEWAY_KEY = "ScopeSkyQGateway";
	private static final String SCOPE_SKYQ_IP_ADDDRESS_KEY = "ScopeSkyQIPAddress";
	private static final String SCOPE_SKYQ_NET_MASK_KEY = "ScopeSkyQNetmask";
	private static final String SCOPE_SKYQ_PASSPHRASE_KEY = "ScopeSkyQPassphrase";
	private static final String SCOPE_SKYQ_SECURITY_KEY = "ScopeSkyQSecurity";
	private static final String SCOPE_SKYQ_SSID_KEY = "ScopeSkyQSSID";
	private static final String SCOPE_SKYQ_USE_ACCESS_POINT_KEY = "ScopeSkyQUseAccessPoint";

	private static final String SCOPE_CE_ALIGNMENT_TYPE_KEY = "ScopeCEAlignmentType";
	private static final String SCOPE_CE_CALREQUIRED_KEY = "ScopeCECalRequired";
	private static final String SCOPE_CE_CORD_WRAP_ENABLED_KEY = "ScopeCECordWrapEnabled";
	private static final String SCOPE_CE_HIBERNATE_ENABLED_KEY = "ScopeCEHibernateEnabled";
	private static final String SCOPE_CE_HOME_POSITON_DEC_KEY = "ScopeCEHomePositionDec";
	private static final String SCOPE_CE_HOME_POSITON_RA_KEY = "ScopeCEHomePositionRA";
	private static final String SCOPE_CE_SLEW_LIMIT_MAX_KEY = "ScopeCESlewLimitMax";
	private static final String SCOPE_CE_SLEW_LIMIT_MIN_KEY = "ScopeCESlewLimitMin";
	private static final String SCOPE_CE_STARSENSE_WEDGE_ENABLED_KEY = "ScopeCEStarSenseWedgeEnabled";
	private static final String SCOPE_CE_TELESCOPE_MODEL_KEY = "ScopeCETelescopeModel";
	private static final String SCOPE_CE_TRACKING_RATE_KEY = "ScopeCETrackingRate";
	private static final String SCOPE_CE_TRACK_RA_ONLY_KEY = "ScopeCETrackRAOnly";
	private static final String SCOPE_CE_WEDGE_ALIGNMENT_KEY = "ScopeCEWedgeAlignment";
		
	private static final String SHOW_GORIZONT_SATS_KEY = "ShowGorizontSats";
	private static final String SHOW_GPS_SATS_KEY = "ShowGPSSats";
	private static final String SHOW_MUSSON_SATS_KEY = "ShowRussianLEONavigationSats";
	private static final String SHOW_NNSS_SATS_KEY = "ShowNavyNavigationSatelliteSystemSats";
	private static final String SHOW_WEATHER_SATS_KEY = "ShowWeatherSats";
	private static final String SHOW_GOES_SATS_KEY = "ShowGOESSats";
	private static final String SHOW_NOAA_SATS_KEY = "ShowNOAASats";
	private static final String SHOW_TDRS_SATS_KEY = "ShowTDRSSats";
	private static final String SHOW_SCIENCE_SATS_KEY = "ShowSpaceAndEarthScienceSats";
	private static final String SHOW_GEODETIC_SATS_KEY = "ShowGeodeticSats";
	private static final String SHOW_ENGINEERING_SATS_KEY = "ShowEngineeringSats";
	private static final String SHOW_EDUCATION_SATS_KEY = "ShowEducationSats";
	private static final String SHOW_MILITARY_SATS_KEY = "ShowMiscellaneousMilitarySats";
	private static final String SHOW_RADAR_SATS_KEY = "ShowRadarCalibrationSats";
	private static final String SHOW_CUBE_SATS_KEY = "ShowCubeSats";
	private static final String SHOW_OTHER_COMM_SATS_KEY = "ShowOtherCommSats";
	private static final String SHOW_ORBCOMM_SATS_KEY = "ShowOrbcommSats";
	private static final String SHOW_GLOBALSTAR_SATS_KEY = "ShowGlobalstarSats";
	private static final String SHOW_IRIDIUM_SATS_KEY = "ShowIridiumSats";
	private static final String SHOW_INTELSAT_SATS_KEY = "ShowIntelsatSats";
	private static final String SHOW_EXPERIMENTAL_COMM_SATS_KEY = "ShowExperimentalSats";
	private static final String SHOW_AMATEUR_RADIO_SATS_KEY = "ShowAmateurRadioSats";
	private static final String SHOW_GALILEO_SATS_KEY = "ShowGalileoSats";
	private static final String SHOW_SPACE_STATIONS_SATS_KEY = "ShowSpaceStationsSats";
	private static final String SHOW_NEWLY_LAUNCHED_SATS_KEY = "ShowNewlyLaunchedSats";
	private static final String SHOW_SEARCH_AND_RESCUE_SATS_KEY = "ShowSearchAndRescueSats";
	private static final String SHOW_DISASTER_MONITORING_SATS_KEY = "ShowDisasterMonitoringSats";
	private static final String SHOW_GEOSTATIONARY_SATS_KEY = "ShowGeostationarySats";
	private static final String SHOW_EARTH_RESOURCES_SATS_KEY = "ShowEarthResourcesSats";
	private static final String SHOW_SBAS_SATS_KEY = "ShowSatelliteBasedAugmentationSystemSats";
	private static final String SHOW_ELYSIUM_SATS_KEY = "ShowElysiumSats";
	private static final String SHOW_MOLNIYA_SATS_KEY = "ShowMolniyaSats";
	private static final String SHOW_RADUGA_SATS_KEY = "ShowRadugaSats";
	private static final String SHOW_GLONASS_SATS_KEY = "ShowGlonassSats";
	private static final String SHOW_USER_SATS_KEY = "ShowUserSats";
	private static final String SHOW_VISUAL_SATS_KEY = "ShowVisualSats";
	private static final String SHOW_HUD_ALWAYS_KEY = "ShowHUDAlways";
	private static final String SHOW_ANIMATION_KEY = "ShowAnimation";
	private static final String SHOW_FPS_KEY = "ShowFPS";
	private static final String PREVENT_SLEEP_KEY = "PreventSleep";
	private static final String FONT_SCALE_KEY = "FontScaleIndex";
	private static final String SCREEN_BRIGHTNESS_KEY = "ScreenBrightness";
	private static final String ALLOW_ROTATION_KEY = "AllowRotation";
	private static final String TOOLBAR_LANDSCAPE_KEY = "ToolbarInLandscape";
	private static final String SOUND_EFFECTS_KEY = "SoundEffects";
	private static final String AMBIENT_SOUND_KEY = "AmbientSound";
	private static final String COLOR_STYLE_KEY = "ColorStyle";
	private static final String WARNING_TIME_KEY = "WarningTime";
	private static final String TILT_TO_USE_COMPASS_KEY = "TiltToUseCompass";
	private static final String MILKY_WAY_INTENSITY_KEY = "MilkyWayIntensity";
	private static final String CONSTELLATION_INTENSITY_KEY = "ConstellationIntensity";
	private static final String SHOW_DEEP_SKY_NAMES_KEY = "ShowDeepSkyNames";
	private static final String ASTEROIDS_SORT_KEY = "AsteroidsSort";
	private static final String MESSIER_SORT_KEY = "MessierSort";
	private static final String SELECT_CONSTELLATIONS_KEY = "SelectConstellations";
	private static final String SATELLITES_SORT_KEY = "SatellitesSort";
	private static final String SORT_LIST_BY_KEY = "SortListBy";

	private static final String SCOPE_AUTO_DETECT_SKYFI_KEY = "ScopeAutoDetectSkyFi";
	private static final String SCOPE_SAVE_LOG_FILE_KEY = "ScopeSaveLogFile";
	private static final String SCOPE_COMM_PORT_NUM_KEY = "ScopeCommPortNum";
	private static final String SCOPE_COMM_IP_ADDRESS_KEY = "ScopeCommIPAddress";
	private static final String SCOPE_COMM_METHOD_KEY = "ScopeCommunicationMethod";
	private static final String SCOPE_TYPE_KEY = "ScopeType";
	private static final String SCOPE_REVERSE_NS_KEY = "ScopeReversNS";
	private static final String SCOPE_REVERSE_EW_KEY = "ScopeReverseEW";
	private static final String SCOPE_PARKED_KEY = "ScopeParked";

	private static final String SCOPE_FOV_KEY = "ScopeFOV";
	private static final String SCOPE_FOV_ON_KEY = "ScopeFOVOn";
	private static final String SCOPE_FOV_BINO_INDEX_KEY = "ScopeFOVBinoIndex";
	private static final String SCOPE_FOV_CAMERA_INDEX_KEY = "ScopeFOVCameraIndex";
	private static final String SCOPE_FOV_EYEPIECE_INDEX_KEY = "ScopeFOVEyepieceIndex";
	private static final String SCOPE_FOV_SCOPE_INDEX_KEY = "ScopeFOVScopeIndex";
	private static final String SCOPE_FOV_BARLOWS_REDUCERS_INDEX_KEY = "ScopeFOVBarlowsReducersIndex";
	private static final String SCOPE_FOV_USE_CUSTOM_KEY = "ScopeFOVUseCustomKey";
	private static final String SCOPE_FOV_CUSTOM_VALUE_KEY = "ScopeFOVCustomValueKey";

	private static final String EQUIPMENT_VERSION_KEY = "EquipmentVersion";
	private static final String EQUIP_JUST_CREATED_KEY = "EquipmentJustCreated";
	private static final String EQUIP_SCOPE_KEY = "EquipmentScope";
	private static final String EQUIP_SCOPE_NAME_KEY = "EquipmentScopeName";
	private static final String EQUIP_SCOPE_APERTURE_KEY = "EquipmentScopeAperture";
	private static final String EQUIP_SCOPE_FL_KEY = "EquipmentScopeFocalLength";
	private static final String EQUIP_EYEPIECE_KEY = "EquipmentEyepiece";
	private static final String EQUIP_EYEPIECE_NAME_KEY = "EquipmentEyepieceName";
	private static final String EQUIP_EYEPIECE_FL_KEY = "EquipmentEyepieceFocalLength";
	private static final String EQUIP_EYEPIECE_AFOV_KEY = "EquipmentEyepieceAFOV";
	private static final String EQUIP_BINO_KEY = "EquipmentBinocular";
	private static final String EQUIP_BINO_NAME_KEY = "EquipmentBinocularName";
	private static final String EQUIP_BINO_APERTURE_KEY = "EquipmentBinocularAperture";
	private static final String EQUIP_BINO_MAG_KEY = "EquipmentBinocularMag";
	private static final String EQUIP_BINO_FOV_KEY = "EquipmentBinocularFOV";
	private static final String EQUIP_CAMERA_KEY = "EquipmentCamera";
	private static final String EQUIP_CAMERA_NAME_KEY = "EquipmentCameraName";
	private static final String EQUIP_CAMERA_WIDTH_KEY = "EquipmentCameraWidth";
	private static final String EQUIP_CAMERA_HEIGHT_KEY = "EquipmentCameraHeight";
	private static final String EQUIP_CAMERA_OFFSET_X_KEY = "EquipmentCameraOffsetX";
	private static final String EQUIP_CAMERA_OFFSET_Y_KEY = "EquipmentCameraOffsetY";
	private static final String EQUIP_BARLOW_REDUCER_KEY = "EquipmentBarlowReducer";
	private static final String EQUIP_BARLOW_REDUCER_NAME_KEY = "EquipmentBarlowReducerName";
	private static final String EQUIP_BARLOW_REDUCER_MAG_KEY = "EquipmentBarlowReducerMag";

	private static final String LOCATIONS_VERSION_KEY = "LocationsVersion";
	
	private static final String SHOW_PLANET_PHASES_SAT_KEY = "ShowPlanetPhasesSat";
	private static final String SHOW_PLANET_PHASES_GROUND_KEY = "ShowPlanetPhasesGround";
	private static final String SHOW_PLANET_PHASES_ORBIT_KEY = "ShowPlanetPhasesOrbit";
	
	private static final String SHOW_PLANET_ATMOSPHERES_SAT_KEY = "ShowPlanetAtmospheresSat";
	private static final String SHOW_PLANET_ATMOSPHERES_GROUND_KEY = "ShowPlanetAtmospheresGround";
	private static final String SHOW_PLANET_ATMOSPHERES_ORBIT_KEY = "ShowPlanetAtmospheresOrbit";
	
	private static final String SHOW_PLANET_SURFACE_FEATURES_SAT_KEY = "ShowPlanetSurfaceFeaturesSat";
	private static final String SHOW_PLANET_SURFACE_FEATURES_GROUND_KEY = "ShowPlanetSurfaceFeaturesGround";
	private static final String SHOW_PLANET_SURFACE_FEATURES_ORBIT_KEY = "ShowPlanetSurfaceFeaturesOrbit";
	
	private static final String SHOW_SATELLITE_NAMES_GROUND_KEY = "ShowSatelliteNamesGround";
	private static final String SHOW_SATELLITE_NAMES_ORBIT_KEY = "ShowSatelliteNamesOrbit";
	private static final String SHOW_VISIBLE_PASSES_ONLY_KEY = "ShowVisiblePassesOnly";
	
	private static final String SHOW_SELECTED_ONLY_SAT_KEY = "ShowSelectedOnlySat";
	private static final String SHOW_SELECTED_ONLY_GROUND_KEY = "ShowSelectedOnlyGround";
	private static final String SHOW_SELECTED_ONLY_ORBIT_KEY = "ShowSelectedOnlyOrbit";
	private static final String SHOW_SELECTED_ONLY_SKY_KEY = "ShowSelectedOnlySky";
	
	private static final String TONIGHTS_BEST_SORT_KEY = "TonightsBestSort";
	private static final String PLANETS_SORT_KEY = "PlanetsSort";
	private static final String MOONS_SORT_KEY = "MoonsSort";
	private static final String COMETS_SORT_KEY = "CometsSort";
	private static final String NAMED_STARS_SORT_KEY = "NamedStarsSort";
	private static final String BRIGHTEST_STARS_SORT_KEY = "BrightestStarsSort";
	private static final String NEAREST_STARS_SORT_KEY = "NearestStarsSort";
	private static final String DOUBLE_STARS_SORT_KEY = "DoubleStarsSort";
	private static final String VARIABLE_STARS_SORT_KEY = "VariableStarsSort";
	private static final String DEEP_SKY_SORT_KEY = "DeepSkySort";
	private static final String CALDWELL_SORT_KEY = "CaldwellSort";
	private static final String CONSTELLATIONS_SORT_KEY = "ConstellationsSort";
	private static final String ASTERISMS_SORT_KEY = "AsterismsSort";
	private static final String METEOR_SHOWERS_SORT_KEY = "MeteorShowersSort";
	
	private static final String SS_SAVE_DISPLAY_COORD_SYSTEM_KEY = "SSSaveDisplayCoordSystem";
	private static final String SS_SAVE_DISPLAY_FOV_KEY = "SSSaveDisplayFOV";
	private static final String SS_SAVE_DISPLAY_CENTER_LAT_KEY = "SSSaveDisplayCenterLat";
	private static final String SS_SAVE_DISPLAY_CENTER_LON_KEY = "SSSaveDisplayCenterLon";
	private static final String SS_SAVE_SHOW_PLANET_ORBITS_KEY = "SSSaveShowPlanetOrbits";
	private static final String SS_SAVE_SHOW_SELECTED_OBJECT_PATH_KEY = "SSSaveShowSelectedObjectPath";
	private static final String SS_SAVE_SHOW_MOON_ORBITS_KEY = "SSSaveShowMoonOrbits";
	private static final String SS_SAVE_PLANET_MAG_LIMIT_KEY = "SSSavePlanetMagLimitKey";
	private static final String SS_SAVE_SHOW_CONSTELLATIONS_KEY = "SSSaveShowConstellations";
	private static final String SS_SAVE_SHOW_CONSTELLATION_NAMES_KEY = "SSSaveShowConstellationNames";
	private static final String SS_SAVE_SHOW_DEEP_SKY_OBJECTS_KEY = "SSSaveShowDeepSkyObjects";
	private static final String SS_SAVE_SHOW_DEEP_SKY_IMAGES_KEY = "SSSaveShowDeepSkyImages";
	private static final String SS_SAVE_SHOW_STAR_NAMES_KEY = "SSSaveShowStarNames";
	private static final String SS_SAVE_SHOW_ZENITH_KEY = "SSSaveShowZenith";
	private static final String SS_SAVE_SHOW_MERIDIAN_KEY = "SSSaveShowMeridian";
	
	public final static int MAX_USER_LOCATIONS = 128;
	public final static int LEGACY_MAX_FOVS = 5;
	public final static int TEL_MAX_FOVS = 5;
	
	private final static String kDefaultStellaName = "Stella";
	private final static String kDefaultStarSeekName = "StarSeek";
	private final static String kDefaultSkyFiName = "SkyFi";
	private final static String kDefaultIP = "10.0.0.1";

	/**
	 * Legacy files are looked up in the documents directory; importLegacyLocations and
	 * importLegacyEquipment delete theirs after importing, while readUserLocations reads the
	 * locations file in place.
	 */
	public final static String LOCATIONS_FILE_NAME = "Locations.txt";
	public final static String EQUIPMENT_FILE_NAME = "Equipment.txt";

	public static final float kDefaultPlanetMagLimit = 20.0f;
	
	/**
	 * Set by the constructor from the build flags and screen size rather than at class load, so
	 * these read 0 until the first Settings is built, and each new instance overwrites them for
	 * everyone. readFromCSettings uses them as fallbacks when a file lacks the key.
	 */
	public static float DEFAULT_STAR_MAG_LIMIT;
	public static float DEFAULT_DEEP_MAG_LIMIT;
	public static float DEFAULT_STAR_NAME_DENSITY;
	public static float DEFAULT_STAR_SYMBOL_SCALE;
	public static float DEFAULT_FOV_DEGS;
	
	public static String DEFAULT_HORIZON_TEXTURE;

	static {
		if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_BOX) {
			DEFAULT_HORIZON_TEXTURE = "Cartoon.png";
		}
		else if (SkySafariApp.SKY_PORTAL) {
			DEFAULT_HORIZON_TEXTURE = "Cartoon.png";
		}
		else if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS) {
			DEFAULT_HORIZON_TEXTURE = "Cartoon.png";
		}
		else if (SkySafariApp.SKY_SAFARI_PRO) {
			DEFAULT_HORIZON_TEXTURE = "Cartoon.png";
		}
		else {
			DEFAULT_HORIZON_TEXTURE = "Cartoon.png";
		}
	}

	public final static String kSortListByName = "SortListByName";
	public final static String kSortListByAltitude = "SortListByAltitude";
	public final static String kSortListByMagnitude = "SortListByMagnitude";

	public final static int kToolbarSearch = 101;
	public final static int kToolbarInfo = 102;
	public final static int kToolbarSettings = 103;
	public final static int kToolbarTimeFlow = 104;
	public final static int kToolbarScope = 105;
	public final static int kToolbarHelp = 106;
	public final static int kToolbarSavedSettings = 107;
	public final static int kToolbarObservingLists = 108;
	
	/**
	 * Shared by every instance: the most recent fix and its wall-clock time in milliseconds, which
	 * getCurrentLocationAfterPermission uses to skip a new request while a fix is under ten
	 * minutes old.
	 */
	private static Location	lastLocation;
	private static long lastLocationTime;
	private LocationManager	locationManager;
	/**
	 * Static, so a listener registered through one instance can be removed through another's
	 * locationManager; pauseLocationService sets it back to null.
	 */
	private static LocationListener locationListener = null;
	/**
	 * Set by resumeLocationService and cleared by pauseLocationService; while it is false,
	 * location requests only replay lastLocation.
	 */
	private boolean	locationServiceRunning;
	private Handler getLocationTimer;
	private Runnable getLocationTimerTask;
	/**
	 * Counts the 4-second timeouts in the current request cycle; getCurrentLocation and
	 * pauseLocationService reset it to 0.
	 */
	private int getLocationAttemptCnt;
	/**
	 * Chooses the defaults file used by readFromDefaults, saveToDefaults and
	 * updateSelectedObjectInDefaults: "[GuideSettings].skyset" when true,
	 * "[CurrentSettings].skyset" otherwise.
	 */
	private static boolean guideSettings;

	private SkySafariActivity skySafari;
	/**
	 * Set from the constructor's chartOnly argument; it gates the setters that push values to
	 * SkyChart and Telescope.
	 */
	private boolean connected;
	private Activity activity;

	/**
	 * Values stored in fontScale and colorStyle; setFontScale and setColorStyle branch on them,
	 * and any other value falls through to the regular or unchanged case.
	 */
	public static final int kFontScaleRegular = 1;
	public static final int kFontScaleLarge = 2;
	public static final int kFontScaleLarger = 3;
	
	public static final int kClassicAppTheme = 1;
	public static final int kOnyxAppTheme = 2;
	public static final int kNightVisionAppTheme = 3;
	
	private String savedSettingsName;
	private String savedSettingsDescription;
	private float scopeFieldRotation;
	private int scopeCoordSystem;
	private boolean scopeSaveLogFile;
	private boolean scopeCommKeepAlive;
	private boolean scopeDrawCrosshairs;
	private boolean scopeDrawCardinalDirections;
	private boolean scopeLabelFOVs;
	private boolean scopeDrawTelrad;
	private boolean scopeDrawWhenDisconnected;
	
	/**
	 * Each is raised only while readFromDefaults or saveToDefaults is running.
	 */
	private boolean readingFromDefaults;
	private boolean savingToDefaults;	
	
	/**
	 * When set, useLocation hands each accepted fix to this listener instead of moving the chart.
	 */
	LocationPickedListener locationPickedListener;
	
	private String locationName;
	private boolean realTime;
	private int fontScale;	
	private boolean preventAutoLock;
	private boolean useCompass;
	private boolean showFPS;
	private float screenBrightness;
	private int colorStyle;
	private boolean toolbarInLandscape;
	private boolean allowRotation;
	private boolean compassLandscapeAlert;
	
	private boolean showAnimation;
	private boolean soundEffects;
	private String ambientSound;
	private boolean useShake;
	private boolean showHUDAlways;
	
	private int tonightsBestSort;
	private int planetsSort;
	private int moonsSort;
	private int asteroidsSort;
	private int cometsSort;
	private int satellitesSort;
	private int namedStarsSort;
	private int brightestStarsSort;
	private int nearestStarsSort;
	private int doubleStarsSort;
	private int variableStarsSort;
	private int deepSkySort;
	private int messierSort;
	private int caldwellSort;
	private int constellationsSort;
	private int asterismsSort;
	private int meteorShowersSort;
	
	private String lastAnnouncement;
	private int selectedSettingsSection;
	private int selectedSettingsRow;
	
	private boolean timeFlowVisible;
	private int timeFlowIndex;
	private int timeFlowSignStartup;
	private float timeFlowMultiplier;
	private double timeFlowLoopAtJD;
	private double timeFlowLoopToJD;
	
	private boolean scopeTiltToSlew;
	private boolean scopeControlVisible;
	
	private boolean settingsLoaded;
	private boolean settingsLoadedWithoutAssets;
	/**
	 * Makes sure the location-failure alert is shown at most once per instance; later failures
	 * only call locationChanged.
	 */
	private boolean alreadyShownLocationFailure;

	private int ssSaveDisplayCoordSystem;
	private double ssSaveDisplayFOV;
	private double ssSaveDisplayCenterLat;
	private double ssSaveDisplayCenterLon;
	private boolean ssSaveShowPlanetOrbits;
	private boolean ssSaveShowSelectedObjectPath;
	private boolean ssSaveShowMoonOrbits;
	private float ssSavePlanetMagnitudeLimit;
	private boolean ssSaveShowConstellations;
	private boolean ssSaveShowConstellationNames;
	private boolean ssSaveShowDeepSkyObjects;
	private boolean ssSaveShowDeepSkyImages;
	private boolean ssSaveShowStarNames;
	private boolean ssSaveShowZenith;
	private boolean ssSaveShowMeridian;
	
	
	/**
	 * Name stored as locationName while the chart follows the device's position; other methods
	 * compare locationName against it to decide whether to fetch a fix.
	 */
	public static String gpsLocationName() {
		return (SkySafariApp.retrieveString(R.string.generic_app_currentlocation));
	}
	
	/**
	 * Static read of colorStyle straight from "[CurrentSettings].skyset", with no Settings
	 * instance and ignoring guideSettings. It returns 0 when the file is missing or cannot be
	 * parsed, and frees the handle it opened.
	 */
	public static int readCurrentColorStyle() {
        File docsDir = Utility.savedSettingsDir();
        File currentSettings = new File(docsDir, "[CurrentSettings].skyset");
        int colorStyle = 0;
        if (currentSettings.exists()) {
        	String path = currentSettings.getAbsolutePath();
        	long csettings;
        	csettings = readCSettingsFromPath(path);
        	if (csettings != 0) {
        		colorStyle = getValue(csettings, COLOR_STYLE_KEY, 0, 0);
        		destroyCSettings(csettings);
    		}
        }
		return colorStyle;
	}
	
	/**
	 * Returns "" for a missing file or one that fails to parse; otherwise it returns the stored
	 * description, with "" as the default when the key is absent.
	 */
	public static String readDescriptionFromFile(File settingsFile) {
		if (settingsFile.exists()) {
			String path = settingsFile.getAbsolutePath();
			long csettings;
			csettings = readCSettingsFromPath(path);
			if (csettings != 0) {
				String str = getValue(csettings, SAVED_SETTINGS_DESCRIPTION_KEY, 0, "");
				destroyCSettings(csettings);
				return str;
			}
		}
		return "";
	}
	
	/**
	 * Changes only a description key that is already in the file. If the key is missing, nothing
	 * is written, but once the file parses its modified time is still set to now.
	 */
	public static void saveDescriptionToFile(File settingsFile, String settingsDescription) {
		if (settingsFile.exists()) {
			String path = settingsFile.getAbsolutePath();
			long csettings;
			csettings = readCSettingsFromPath(path);
			if (csettings != 0) {
				long setting = getSetting(csettings, SAVED_SETTINGS_DESCRIPTION_KEY);
				if (setting != 0) {
					setValue(setting, settingsDescription);
					writeCSettingsToPath(csettings, path, 0);
				}
				destroyCSettings(csettings);
		        Utility.setLastModifiedTime(settingsFile, System.currentTimeMillis());
			}
		}
	}

	/**
	 * Writes just the selected object and its lock flag into the defaults file chosen by
	 * guideSettings, leaving every other stored value as it is. Nothing happens when that file
	 * does not exist yet.
	 */
	public static void updateSelectedObjectInDefaults() {
        File docsDir = Utility.savedSettingsDir();
        String settingsName = (guideSettings) ? "[GuideSettings].skyset" : "[CurrentSettings].skyset";
        File currentSettings = new File(docsDir,settingsName);
        if (currentSettings.exists()) {
        	String path = currentSettings.getAbsolutePath();
        	long csettings;
        	csettings = readCSettingsFromPath(path);
        	if (csettings != 0) {
    			// The object ID is encoded into its own settings object; a 0 handle means it could
    			// not be encoded, and the stored object is then left unchanged.
    			long selectedObjectID = SkyDatabase.writeSkyObjectIDToCSettings(SkyChart.getSelectedObjectID());
    			if (selectedObjectID != 0) {
    				long setting = getSetting(csettings, SELECTED_OBJECT_KEY);
    				if (setting != 0) {
    					setObject(setting, selectedObjectID);
    				}
    			}
    	        // Stored as the text "1" or "0" through the int overload of updateValue; the key
    	        // must already exist in the file for this to take effect.
    	        updateValue(csettings, SELECTED_OBJECT_LOCKED_KEY, SkyChart.getSelectedObjectLocked() ? 1 : 0);
        		writeCSettingsToPath(csettings, path, 0);
        	}
        	destroyCSettings(csettings);
	        Utility.setLastModifiedTime(currentSettings, System.currentTimeMillis());
        }
	}
	
	/**
	 * Formats the integer as decimal text, so 1 becomes "1", and defers to the string overload.
	 */
	private static void updateValue(long csettings, String key, int i) {
		String tmpstr = String.format("%d",i);
		updateValue(csettings, key, tmpstr);
	}
	
	/**
	 * Replaces the value of an existing key only; a key that is not found in the store is skipped
	 * silently rather than added.
	 */
	private static void updateValue(long csettings, String key, String s) {
		long setting = getSetting(csettings, key);
		if (setting != 0) {
			setValue(setting, s);
		}
	}
	
	/**
	 * Stores the activity and, when it is the main activity, also keeps a typed reference that the
	 * setters use for UI side effects; with any other activity skySafari stays null and those side
	 * effects are skipped.
	 */
	public Settings(Activity context, boolean chartOnly) {
		activity = context;
		if (context instanceof SkySafariActivity) {
			skySafari = (SkySafariActivity)context;
		}
		connected = chartOnly;
		
		// get default star mag and deepMag limits for phones and tablets
        boolean largePhone = SkySafariActivity.isRunningOnTablet(context);
        // Star and deep-sky limits depend on the build flag and the screen size: under the first
        // two branches a tablet gets star limit 5.4 and a phone 5.6, and any other build uses 5.4
        // and 7.2 regardless of screen.
        if (SkySafariApp.SKY_SAFARI_PRO) {
        	DEFAULT_STAR_MAG_LIMIT = (largePhone) ? 5.4f : 5.6f;
        	DEFAULT_DEEP_MAG_LIMIT = (largePhone) ? 8.4f : 7.8f;
        }
        else if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS) {
        	DEFAULT_STAR_MAG_LIMIT = (largePhone) ? 5.4f : 5.6f;
        	DEFAULT_DEEP_MAG_LIMIT = (largePhone) ? 7.8f : 7.2f;
        }
        else {
        	DEFAULT_STAR_MAG_LIMIT = 5.4f;
        	DEFAULT_DEEP_MAG_LIMIT = 7.2f;
        }
        
        // Tablet-sized screens get a wider default field with larger symbols and fewer names: a
        // tablet gets 90 degrees, scale 0.7 and name density 0.1, a phone 60 degrees, 0.5 and 0.2.
        DEFAULT_STAR_NAME_DENSITY = (largePhone) ? 0.1f : 0.2f;
		DEFAULT_STAR_SYMBOL_SCALE = (largePhone) ? 0.7f : 0.5f;
        DEFAULT_FOV_DEGS = (largePhone) ? 90.0f : 60.0f;

		// Registers for fetched FOV indicator updates only when Parse is available, so that
		// handleDataEvent can reapply the telescope fields.
		if (SCParse.doesParse()) {
			UserData.currentUserData().addFetchedDataListenerForKey(this, FOVIndicator.getDataUpdateKey());
		}
	}
	
	private void animateToSun() {
		SkyObjectID earthSkyID = new SkyObjectID();
		SkyObjectID sunSkyID = new SkyObjectID();
		SkyObjectID.setEarthSkyObjectID(earthSkyID);
		SkyObjectID.setSunSkyObjectID(sunSkyID);
		SkyChart.setHomeObjectID(earthSkyID);
		SkyChart.setSelectedObject(sunSkyID);
		skySafari.orbitModeTapped();
	}
	
	/**
	 * Rebuilds the TEL_MAX_FOVS telescope field slots from the current user's FOV indicators, in
	 * list order. Each usable indicator that is switched on takes one slot, plus a second for its
	 * guide chip when a slot is free; indicators without loaded data, with an invalid equipment
	 * combination or switched off take none. Example: three indicators that each have a guide chip
	 * fill slots 0 and 1, then 2 and 3, then 4, and the third chip is dropped for lack of room.
	 */
	public void applyFOVs() {
		
		// Not supported on SkyPortal.
		if (SkySafariApp.SKY_PORTAL) {
			return;
		}
		
		// Clear the current telescope field indicators
		for (int i=0; i < TEL_MAX_FOVS; i++) {
			// Every slot is reset first, so indicators removed or switched off since the last call
			// stop drawing.
			Telescope.setTelescopeField(i, new TelescopeField());
		}
		
		// This will occur when parse is not available
		if (!SCParse.doesParse()) {
			// Without Parse the slots stay empty and the auxiliary field is left as it was.
			return;
		}

		ArrayList<FOVIndicator> fovsIndicators = UserData.currentUserData().getFOVIndicators();
		if (fovsIndicators != null) {
			int whichField = 0;
			for (FOVIndicator fovIndicator: fovsIndicators) {
				// The slot counter grows only when a slot is filled, so at most five slots are
				// written however long the list is.
				if (whichField >= TEL_MAX_FOVS) {
					break;
				}
				if (!fovIndicator.isDataAvailable() || !fovIndicator.hasValidEquipmentCombination()) {
					continue;
				}
				TelescopeField field = new TelescopeField();
				if (fovIndicator.getFOVOn()) {
					float[] fovWidth = {0};
					float[] fovHeight = {0};
					float[] fovOffsetWidth = {0};
					float[] fovOffsetHeight = {0};
					fovIndicator.getFOVWidth(fovWidth, fovHeight, fovOffsetWidth, fovOffsetHeight);
					// Indicator sizes are in degrees and 0.017453292 is pi/180, so a 0.5 degree
					// width becomes about 0.00873 radians.
					field.width = fovWidth[0] * 0.017453292f;
					field.height= fovHeight[0] * 0.017453292f;
					field.offsetX = fovOffsetWidth[0] * 0.017453292f;
					field.offsetY = fovOffsetHeight[0] * 0.017453292f;
					field.colorRed = fovIndicator.getColorRed();
					field.colorGreen = fovIndicator.getColorGreen();
					field.colorBlue = fovIndicator.getColorBlue();
					field.rotationRads = AstroLib.DEG_TO_RAD(fovIndicator.getRotationAngle());
					field.rotationCoords = fovIndicator.getRotationCoords();
					// Names are attached only when FOV labels are enabled; setScopeLabelFOVs calls
					// this method again, so labels appear or vanish at once.
					if (scopeLabelFOVs) {
						field.name = fovIndicator.getFOVLabel();
					}
					Telescope.setTelescopeField(whichField++, field);
					// The guide chip takes the next slot only if one remains, and uses the
					// indicator's colour and, when labels are on, the chip's own name.
					if (fovIndicator.getGuideChip() != null && whichField < TEL_MAX_FOVS) {
						fovIndicator.getGuideChipFOVWidth(fovWidth, fovHeight, fovOffsetWidth, fovOffsetHeight);
						field.width = fovWidth[0] * 0.017453292f;
						field.height= fovHeight[0] * 0.017453292f;
						field.offsetX = fovOffsetWidth[0] * 0.017453292f;
						field.offsetY = fovOffsetHeight[0] * 0.017453292f;
						field.colorRed = fovIndicator.getColorRed();
						field.colorGreen = fovIndicator.getColorGreen();
						field.colorBlue = fovIndicator.getColorBlue();
						if (scopeLabelFOVs) {
							field.name = fovIndicator.getGuideChip().getName();
						}
						Telescope.setTelescopeField(whichField++, field);
					}
				}
			}
		}
			
		// Use the Auxiliary Telescope to show the field that you're following.
		TelescopeField field = new TelescopeField();
		MutableDouble ra = new MutableDouble();
		MutableDouble dec = new MutableDouble();
		// When the current user is following another observer, the followed field and its RA and
		// Dec go to the auxiliary telescope; otherwise the auxiliary telescope gets an empty field
		// at 0, 0.
		if (SCParseUser.currentUser().getUserObservingStatus().isFollowingAndGetFOV(field,ra,dec)) {
			Telescope.setAuxTelescopeFieldRaDec(field, ra.value, dec.value);
		}
		else {
			Telescope.setAuxTelescopeFieldRaDec(new TelescopeField(), 0, 0);
		}
	}
	
	/**
	 * Returns true only if fine location is already granted. When it is not, the rationale or the
	 * request is shown at most once per activity instance, guarded by
	 * haveCheckedLocationPermission, and the call still returns false; the user's answer goes to
	 * the activity with request code 200, not back to this method.
	 */
	public boolean checkLocationPermission() {
		boolean ret = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		if (!ret) {
			if (SkySafariActivity.currentInstance.haveCheckedLocationPermission) {
				return false;
			}
			SkySafariActivity.currentInstance.haveCheckedLocationPermission = true;
			// When the platform says a rationale should be shown, an alert explains first and the
			// request is made from its button; otherwise the request goes out directly.
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
		    	DialogInterface.OnClickListener requestAccessLocationHandler = new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			ActivityCompat.requestPermissions(SkySafariActivity.currentInstance,
		    					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                200);
    				}
    			};
    			String title = activity.getString(R.string.settings_title_location_permission);
    			String message = activity.getString(R.string.settings_message_location_permission);
    			Utility.showAlert(activity,title,message,requestAccessLocationHandler);	    			
			}
			else {
				ActivityCompat.requestPermissions(SkySafariActivity.currentInstance,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        200);
			}
		}
		return ret;
	}
	
	/**
	 * Builds a one-paragraph description of the current chart: place, then time, then either the
	 * locked object or the viewing direction and field of view. Text pieces come from string
	 * resources, and numbers are formatted into them with String.format.
	 */
	public String generateDefaultDescription() {		
		StringBuilder description = new StringBuilder(activity.getString(R.string.settings_fileshowssktfrom));
		// locationName must be non-null here; a GPS-named location is described with a generic
		// phrase rather than with the stored name.
		if (locationName.equals(Settings.gpsLocationName())) {
			description.append(activity.getString(R.string.settings_yourcurrentlocation));
		} else {
			description.append(locationName);
		}
		if (realTime) {
			description.append(activity.getString(R.string.settings_atthecurrentdateandtime));
		} else {
	        String dateStr = SkyChart.formatLocalDateTime(SkyChart.getLocalDateFormat());
	        String timeStr = SkyChart.formatLocalDateTime(SkyChart.getLocalTimeFormat());
	        description.append(String.format(activity.getString(R.string.settings_onatformat), dateStr, timeStr));
		}

		SkyObjectID selectedObjectID = SkyChart.getSelectedObjectID();
		// A locked object is described by its common name when it has one, otherwise by its
		// catalog number as formatted by SkyData.
		if (SkyChart.getSelectedObjectLocked()) {
			// If the selected object is named then include its common name
			if (selectedObjectID.name != null && selectedObjectID.name.length() > 0) {
				description.append(activity.getString(R.string.settings_centeredon)+selectedObjectID.name+".");
			} else {
				description.append(activity.getString(R.string.settings_centeredon)+SkyData.catalogNumberToString(selectedObjectID.catnum, true)+".");
			}
		} else {
			description.append(activity.getString(R.string.settings_looking));
			
			// If the chart is in horizon coordinates
			if (SkyChart.getCoordinates() == 2) {
				// In this mode the chart's longitude is azimuth and its latitude is altitude, both
				// in radians; a negative altitude is negated so the text reads as a positive angle
				// below the horizon, e.g. -0.1 rad becomes about 5.73 degrees below.
				double az = SkyChart.getCenterLongitude();
				double alt = SkyChart.getCenterLatitude();
				String direction = Utility.azimuthToCardinalDirection(az, false);
				description.append(String.format(activity.getString(R.string.settings_towardazimuth), direction, AstroLib.RAD_TO_DEG(az)));
				if (alt >= 0) {
					// Above horizon
					description.append(String.format(activity.getString(R.string.settings_altabovehorizon), AstroLib.RAD_TO_DEG(alt) ));
				} else {
					// Below horizon
					description.append(String.format(activity.getString(R.string.settings_altitudebelowhorizon), AstroLib.RAD_TO_DEG(-alt) ));
				}
			} else {
				// If the chart is in equatorial coordinates
				String constellationName;
				// In any other coordinate mode the centre is read as RA and Dec; the constellation
				// is looked up from the chart centre vector and left out of the text when none is
				// found.
				double ra = SkyChart.getCenterLongitude();
				double dec = SkyChart.getCenterLatitude();
				String raStr = SkyChart.formatRightAscension(ra);
				String decStr = SkyChart.formatDeclination(dec);
				XYZ centerXYZ = new XYZ();
				SkyChart.getChartCenter(centerXYZ);
				constellationName = SkyDatabase.getConstellationNameAt(centerXYZ);		
				if (constellationName != null) {
					description.append(String.format(activity.getString(R.string.settings_towardra), constellationName, raStr));
				} else {
					description.append(String.format(activity.getString(R.string.settings_towardraformay), raStr));
				}
				description.append(String.format(activity.getString(R.string.settings_decformat), decStr));
			}
			
			float fovx = (float)AstroLib.RAD_TO_DEG(SkyChart.getWidthAngle());
			float fovy = (float)AstroLib.RAD_TO_DEG(SkyChart.getHeightAngle());
			
			// The field is given in degrees if either side reaches one degree, otherwise both
			// sides in arcminutes: 0.5 by 0.3 degrees is written as 30 by 18.
			if (fovx >= 1 || fovy >= 1) {
				description.append(String.format(activity.getString(R.string.settings_fieldofviewformat1), fovx, fovy));
			} else {
				description.append(String.format(activity.getString(R.string.settings_fieldofviewformat2), fovx*60.0, fovy*60.0));
			}
		}
		Log.i(TAG, "Generated: " + description.toString());
		return description.toString();
	}
	
	/**
	 * Picks a name that no saved settings use: the base name first, then the base with " 1", " 2"
	 * and so on. If the base and "base 1" are both taken, the loop returns "base 2"; the suffix is
	 * always appended to the base, never to the previous candidate.
	 */
	String generateDefaultName() {
		
		String name;
		if (realTime) {
			name = activity.getString(R.string.settings_currentsettings);
		} else {
			name = SkyChart.formatLocalDateTime(SkyChart.getLocalDateFormat()) + activity.getString(R.string.settings_settings);
		}

		String defaultName = new String(name);
		int suffix=1;
		while (SavedSettingsMgr.settingsNameStrInUse(defaultName)) {
			defaultName = name + " " + suffix;
			suffix++;
		}
		
		return defaultName; 
	}
	
	/**
	 * Never returns null: a missing ambient sound reads as "".
	 */
	public String getAmbientSound() {
		return (ambientSound == null) ? "" : ambientSound;
	}

	public int getAsterismsSort() {
		return asterismsSort;
	}
	
	public int getAsteroidsSort() {
		return asteroidsSort;
	}
	
	public int getBrightestStarsSort() {
		return brightestStarsSort;
	}
	
	public int getCaldwellSort() {
		return caldwellSort;
	}
	
	public int getColorStyle() {
		return colorStyle;
	}
	
	public int getCometsSort() {
		return cometsSort;
	}
	
	public int getConstellationsSort() {
		return constellationsSort;
	}
	
	public void getCurrentLocation(Activity context) {
		getCurrentLocation(context, false);
	}
	
	/**
	 * Entry point for a new fix: resets the timeout count for a fresh cycle and goes on only if
	 * location permission is already granted.
	 */
	public void getCurrentLocation(final Activity context, final boolean forced) {
		
		getLocationAttemptCnt = 0;
		
		if (!checkLocationPermission())
			return;

		getCurrentLocationAfterPermission(context, forced);
	}
	
	/**
	 * Requests one location fix with a retry loop. If the service is paused, or the request is not
	 * forced and the cached fix is at most ten minutes (600,000 ms) old, the cached fix, if any,
	 * is applied and no request is made.
	 */
	public void getCurrentLocationAfterPermission(final Activity context, final boolean forced) {
		
		if ((!locationServiceRunning) || 
		 (!forced && (lastLocation != null) && ((System.currentTimeMillis()-lastLocationTime) <= 10 * 60 * 1000L))) {
			if (lastLocation != null) {
				useLocation(lastLocation);
			}
			return;
		}

		// Each pass creates a new timer task and listener; the task fires after 4 seconds unless a
		// usable fix cancels it first.
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		getLocationTimer = new Handler();
		getLocationTimerTask = new Runnable() {
			@Override
			public void run() {				
				try{ // if location permission is revoked, throws security exception
					// The timed-out listener is unregistered before any retry, so the retry starts
					// from a clean LocationManager.
					if (getLocationTimer != null) {
						getLocationTimer.removeCallbacks(getLocationTimerTask);
					}
					if (locationManager != null) {
						locationManager.removeUpdates(locationListener);
						locationManager = null;
					}
					// Up to ten retries follow the first attempt, so with no fix about 44 seconds
					// pass (11 tries of 4 seconds) before the failure path runs; a retry made
					// while the service is paused only replays the cached fix.
					if (getLocationAttemptCnt < 10) {
						getLocationAttemptCnt++;
						getCurrentLocationAfterPermission(context, forced);
					}
					else if (!alreadyShownLocationFailure) {
						DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (SkySafariActivity.currentInstance != null) {
									SkySafariActivity.currentInstance.locationChanged();
								}
							}
						};
						// The alert uses whatever activity instance is current rather than the
						// captured context and is skipped if there is none; its button calls
						// locationChanged to try again.
						Activity context = SkySafariActivity.currentInstance;
						if (context != null) {
							String message = String.format(context.getString(R.string.settings_unabletogetcurentloc) +
								context.getString(R.string.settings_checkgpson) +
								context.getString(R.string.settings_usingchartslocation), SkySafariApp.appName());
							Utility.showAlert(context, message, retryListener);
						}
						// A new Location has latitude and longitude of 0, which useLocation
						// rejects, so the chart keeps whatever location it had.
						Location loc = new Location((String)null);
						useLocation(loc);
						alreadyShownLocationFailure = true;
					}
					else {
						// After the one-time alert, later failures only notify the activity, with
						// no further dialog.
						skySafari.locationChanged();
					}
				}
				catch (SecurityException se) {
				}
			}
		};
		getLocationTimer.postDelayed(getLocationTimerTask, 4000L);
		locationListener = new LocationListener() {
	        // The first fix is cached with its time and applied, then both the timer and the
	        // update registration are cancelled, so the listener acts only once.
	        public void onLocationChanged(Location location) {
	         	lastLocation = location;
	         	lastLocationTime = System.currentTimeMillis();
           		useLocation(location);
				if (getLocationTimer != null) {
					getLocationTimer.removeCallbacks(getLocationTimerTask);
				}
				if (locationManager != null) {
					locationManager.removeUpdates(locationListener);
					locationManager = null;
				}
	       	 }

	         public void onStatusChanged(String provider, int status, Bundle extras) {}

	         public void onProviderEnabled(String provider) {}

	         public void onProviderDisabled(String provider) {}
    	};
    	
    	try {
	    	Log.i(TAG, "Requesting location...");
	    	// Picks the best enabled provider for default criteria; if none is enabled no updates
	    	// are requested, and only the last known positions below are tried.
	    	String provider = locationManager.getBestProvider(new Criteria(), true);
	    	if (provider != null) {
	    	  	Log.i(TAG, "Using provider: "+provider);
	        	// Asks for updates at most every 120,000 ms or every 10,000 m of movement, though
	        	// the listener unregisters after its first callback.
	        	locationManager.requestLocationUpdates(
	    			provider, 120000, 10000, locationListener);
	 		}
	
	    	// The GPS last-known fix is preferred over the network one. Applying a valid one
	    	// cancels the retry timer inside useLocation, while the update request stays
	    	// registered until a fresh fix arrives.
	    	Location probableLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    	if (probableLocation != null) {		
	    		useLocation(probableLocation);
	    	} else {
	            probableLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	            if (probableLocation != null) {		
	            	useLocation(probableLocation);
	            }
	        }
	    	
    	} catch (SecurityException exception) {
    	}
	}
	
	public int getDeepSkySort() {
		return deepSkySort;
	}
	
	/**
	 * Chart centre and field angles are held in radians; these getters convert them to degrees.
	 */
	public double getDisplayCenterLat() {
		double lat = SkyChart.getCenterLatitude();
		return (AstroLib.RAD_TO_DEG(lat));
	}
	
	public double getDisplayCenterLon() {
		double lon = SkyChart.getCenterLongitude();
		return AstroLib.RAD_TO_DEG(lon);
	}
	
	public double getDisplayFOV() {
		double fov = SkyChart.getFieldAngle();
		return AstroLib.RAD_TO_DEG(fov);
	}
	
	public int getDoubleStarsSort() {
		return doubleStarsSort;
	}
	
	public int getFontScale() {
		return fontScale;
	}
	
	public double getHomeOffsetDistance() {
		double distance = SkyChart.getHomeOffsetDistance();
		return distance;
	}
	
	public SkyObjectID getHomeObjectID() {
		SkyObjectID id = SkyChart.getHomeObjectID();
		return id;
	}
	
	public double getHomeOffsetLatitude() {
		double latitude = SkyChart.getHomeOffsetLatitude();
		return latitude;
	}
	
	public double getHomeOffsetLongitude() {
		double longitude = SkyChart.getHomeOffsetLongitude();
		return longitude;
	}
	
	public String getLastAnnouncement() {
		return lastAnnouncement;
	}
	
	public Location getLastLocation() {
		return lastLocation;
	}
	
	public String getLocationName() {
		return (locationName);
	}
	
	public int getMessierSort() {
		return messierSort;
	}
	
	public int getMeteorShowersSort() {
		return meteorShowersSort;
	}
	
	public int getMoonsSort() {
		return moonsSort;
	}
	
	public int getNamedStarsSort() {
		return namedStarsSort;
	}
	
	public int getNearestStarsSort() {
		return nearestStarsSort;
	}
	
	public int getPlanetsSort() {
		return planetsSort;
	}
	
	public int getSatellitesSort() {
		return satellitesSort;
	}
	
	public String getSavedSettingsDescription() {
		return savedSettingsDescription;
	}
	
	public String getSavedSettingsName() {
		return savedSettingsName;
	}
	
	public int getScopeCoordSystem() {
		return scopeCoordSystem;
	}
	
	public float getScreenBrightness() {
		return screenBrightness;
	}
	
	public int getSelectedSettingsRow() {
		return selectedSettingsRow;
	}
	
	public int getSelectedSettingsSection() {
		return selectedSettingsSection;
	}
	
	public double getSsSaveDisplayCenterLat() {
		return ssSaveDisplayCenterLat;
	}
	
	public double getSsSaveDisplayCenterLon() {
		return ssSaveDisplayCenterLon;
	}
	
	public int getSsSaveDisplayCoordSystem() {
		return ssSaveDisplayCoordSystem;
	}
	
	public double getSsSaveDisplayFOV() {
		return ssSaveDisplayFOV;
	}
	
	public float getSsSavePlanetMagnitudeLimit() {
		return ssSavePlanetMagnitudeLimit;
	}
	
	public int getTimeFlowIndex() {
		return timeFlowIndex;
	}
	
	public double getTimeFlowLoopAtJD() {
		return timeFlowLoopAtJD;
	}
	
	public double getTimeFlowLoopToJD() {
		return timeFlowLoopToJD;
	}
	
	public float getTimeFlowMultiplier() {
		return timeFlowMultiplier;
	}
	
	public int getTimeFlowSignStartup() {
		return timeFlowSignStartup;
	}
	
	public int getTonightsBestSort() {
		return tonightsBestSort;
	}
	
	public int getVariableStarsSort() {
		return variableStarsSort;
	}
	
	/**
	 * Reacts only to the FOV indicator update key registered in the constructor; any other key is
	 * ignored.
	 */
	@Override
	public void handleDataEvent(String updateKey) {
		if (updateKey.equals(FOVIndicator.getDataUpdateKey())) {
			applyFOVs();
		}
	}
	
	/**
	 * Imports equipment from the legacy file in the documents directory and then deletes that file
	 * whether or not anything was imported, so the import runs at most once per file.
	 */
	public void importLegacyEquipment() {
		String fname = Utility.getDocsDir() + File.separator + EQUIPMENT_FILE_NAME;
		File f = new File(fname);
		if (f.exists()) {
			long csettings;
			csettings = readCSettingsFromPath(fname);
			if (csettings == 0) {
				// An unreadable file is replaced by an empty store, so the import runs with zero
				// counts and, with Parse available, only rebuilds the FOV fields.
				csettings = createCSettings("","");
			}
			if (csettings != 0) {
				importLegacyEquipmentFromCSettings(csettings);
				destroyCSettings(csettings);
			}
			f.delete();
		}
	}
		
	/**
	 * Copies each legacy item type into a new Equipment object with an empty make and saves it to
	 * user data; save errors are only logged. After all equipment, up to TEL_MAX_FOVS legacy FOV
	 * entries become FOV indicators and the telescope fields are rebuilt.
	 */
	private void importLegacyEquipmentFromCSettings(long csettings) { 
		
		if (!SCParse.doesParse()) {
			return;
		}
		
		int i;
		int count;
		long object;
		
		// Missing numeric values default to 0 and missing names to "".
		count = countObjects(csettings, EQUIP_SCOPE_KEY);
		for (i = 0; i < count; i++) {		
			object = getObject(csettings, EQUIP_SCOPE_KEY, i);
			if (object != 0) {
				Equipment item = Equipment.createForType(EquipmentBase.TYPE_TELESCOPE);
				item.setMake("");
				item.setName(getValue(object, EQUIP_SCOPE_NAME_KEY, 0, ""));
				item.setAperture(getValue(object, EQUIP_SCOPE_APERTURE_KEY, 0, 0.0f));
				item.setFocalLength(getValue(object, EQUIP_SCOPE_FL_KEY, 0, 0.0f));
				UserData.currentUserData().addObject(item, new SaveCallback () {
					@Override
					public void done(ParseException e) {
                        if (e != null) {
    			        	Log.e(TAG, e.getLocalizedMessage());
                        }
					}
				});
			}
		}
		
		count = countObjects(csettings, EQUIP_EYEPIECE_KEY);
		for (i = 0; i < count; i++) {		
			object = getObject(csettings, EQUIP_EYEPIECE_KEY, i);
			if (object != 0) {
				Equipment item = Equipment.createForType(EquipmentBase.TYPE_EYEPIECE);
				item.setMake("");
				item.setName(getValue(object, EQUIP_EYEPIECE_NAME_KEY, 0, ""));
				item.setFocalLength(getValue(object, EQUIP_EYEPIECE_FL_KEY, 0, 0.0f));
				item.setApparentFOV(getValue(object, EQUIP_EYEPIECE_AFOV_KEY, 0, 0.0f));
				UserData.currentUserData().addObject(item, new SaveCallback () {
					@Override
					public void done(ParseException e) {
                        if (e != null) {
    			        	Log.e(TAG, e.getLocalizedMessage());
                        }
					}
				});
			}
		}

		count = countObjects(csettings, EQUIP_BINO_KEY);
		for (i = 0; i < count; i++) {		
			object = getObject(csettings, EQUIP_BINO_KEY, i);
			if (object != 0) {
				Equipment item = Equipment.createForType(EquipmentBase.TYPE_BINOCULARS);
				item.setMake("");
				item.setName(getValue(object, EQUIP_BINO_NAME_KEY, 0, ""));
				item.setAperture(getValue(object, EQUIP_BINO_APERTURE_KEY, 0, 0.0f));
				item.setMagnification(getValue(object, EQUIP_BINO_MAG_KEY, 0, 0.0f));
				item.setFieldOfView(getValue(object, EQUIP_BINO_FOV_KEY, 0, 0.0f));
				UserData.currentUserData().addObject(item, new SaveCallback () {
					@Override
					public void done(ParseException e) {
                        if (e != null) {
    			        	Log.e(TAG, e.getLocalizedMessage());
                        }
					}
				});
			}
		}

		count = countObjects(csettings, EQUIP_CAMERA_KEY);
		for (i = 0; i < count; i++) {		
			object = getObject(csettings, EQUIP_CAMERA_KEY, i);
			if (object != 0) {
				Equipment item = Equipment.createForType(EquipmentBase.TYPE_CAMERA);
				item.setMake("");
				item.setName(getValue(object, EQUIP_CAMERA_NAME_KEY, 0, ""));
				// Legacy cameras stored only the sensor size; it is turned into a pixel count
				// using a fixed pixel size of 5.0, so a stored width of 10.0 becomes 2000 pixels.
				item.setSensorPixelWidth(5.0f);
				item.setSensorPixelHeight(5.0f);
				item.setSensorWidthInPixels(getValue(object, EQUIP_CAMERA_WIDTH_KEY, 0, 0.0f)*200.0f);
				item.setSensorHeightInPixels(getValue(object, EQUIP_CAMERA_HEIGHT_KEY, 0, 0.0f)*200.0f);
				item.setSensorOffsetX(getValue(object, EQUIP_CAMERA_OFFSET_X_KEY, 0, 0.0f));
				item.setSensorOffsetY(getValue(object, EQUIP_CAMERA_OFFSET_Y_KEY, 0, 0.0f));
				UserData.currentUserData().addObject(item, new SaveCallback () {
					@Override
					public void done(ParseException e) {
                        if (e != null) {
    			        	Log.e(TAG, e.getLocalizedMessage());
                        }
					}
				});
			}
		}
		
		// count still holds the number of legacy cameras here, because the barlow loop reassigns
		// it only afterwards; the notice appears 2 seconds later on the current activity, and only
		// under the listed build flags.
		if ((SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STELLA_ACCESS || SkySafariApp.STAR_SEEK)
				&& count > 0) {
			// Notify the user that camera equipment was imported
			Utility.runAfterDelay(new Runnable() {
				@Override
				public void run() {
					String title = SkySafariActivity.currentInstance.getString(R.string.settings_cameraImportTitle);
					String message = SkySafariActivity.currentInstance.getString(R.string.settings_cameraImportMsg);
					Utility.showAlert(SkySafariActivity.currentInstance, title, message, null);
				}
			}, 2000);
		}

		count = countObjects(csettings, EQUIP_BARLOW_REDUCER_KEY);
		for (i = 0; i < count; i++) {		
			object = getObject(csettings, EQUIP_BARLOW_REDUCER_KEY, i);
			if (object != 0) {
				Equipment item = Equipment.createForType(EquipmentBase.TYPE_BARLOW_REDUCER);
				item.setMake("");
				item.setName(getValue(object, EQUIP_BARLOW_REDUCER_NAME_KEY, 0, ""));
				item.setMagnification(getValue(object, EQUIP_BARLOW_REDUCER_MAG_KEY, 0, 0.0f));
				UserData.currentUserData().addObject(item, new SaveCallback () {
					@Override
					public void done(ParseException e) {
                        if (e != null) {
    			        	Log.e(TAG, e.getLocalizedMessage());
                        }
					}
				});
			}
		}
		
		// Now add the FOVIndicators.
		for (i = 0; i < TEL_MAX_FOVS; i++) {
			// Slots 0 to 4 are tried in turn; a slot with no stored entry is skipped inside the
			// call.
			importLegacyFOVIndicatorForSettings(csettings, i);
		}
		applyFOVs();
	}
		
	/**
	 * Turns legacy FOV slot whichField into an FOVIndicator. Stored equipment indices point into
	 * the current user's equipment lists, and an index of -1 (the default) or one past the end of
	 * its list leaves that piece unset; e.g. eyepiece index 3 with three eyepieces on record is
	 * ignored. Missing on and custom flags default to true, and the custom FOV defaults to 1.0.
	 */
	private void importLegacyFOVIndicatorForSettings(long csettings, int whichField) {

		if (!SCParse.doesParse()) {
			return;
		}
		
		if (whichField >= TEL_MAX_FOVS) {
			return;
		}
		
		long object = getObject(csettings, SCOPE_FOV_KEY, whichField);
		if (object != 0) {
			FOVIndicator newIndicator = FOVIndicator.create();
			
			boolean FOVOn = getValue(object, SCOPE_FOV_ON_KEY, 0, true);
			newIndicator.setFOVOn(FOVOn);
			
			int binoidx = getValue(object, SCOPE_FOV_BINO_INDEX_KEY, 0, -1);
			int cameraidx = getValue(object, SCOPE_FOV_CAMERA_INDEX_KEY, 0, -1);
			int eyepieceidx = getValue(object, SCOPE_FOV_EYEPIECE_INDEX_KEY, 0, -1);
			int scopeidx = getValue(object, SCOPE_FOV_SCOPE_INDEX_KEY, 0, -1);
			int barlowidx = getValue(object, SCOPE_FOV_BARLOWS_REDUCERS_INDEX_KEY, 0, -1);
			
			// Each list is fetched from the current user's equipment manager at the moment this
			// entry is imported.
			ArrayList<Equipment> binoCulars = EquipmentArrayMgr.getArrayMgrForCurrentUser().getBinoculars();
			if (binoidx >= 0 && binoidx < binoCulars.size()) {
				newIndicator.setBinoculars(binoCulars.get(binoidx));
			}
			
			ArrayList<Equipment> cameras = EquipmentArrayMgr.getArrayMgrForCurrentUser().getCameras();
			if (cameraidx >= 0 && cameraidx < cameras.size()) {
				newIndicator.setCamera(cameras.get(cameraidx));
			}
			
			ArrayList<Equipment> eyepieces = EquipmentArrayMgr.getArrayMgrForCurrentUser().getEyepieces();
			if (eyepieceidx >= 0 && eyepieceidx < eyepieces.size()) {
				newIndicator.setEyepiece(eyepieces.get(eyepieceidx));
			}
			
			ArrayList<Equipment> telescopes = EquipmentArrayMgr.getArrayMgrForCurrentUser().getTelescopes();
			if (scopeidx >= 0 && scopeidx < telescopes.size()) {
				newIndicator.setTelescope(telescopes.get(scopeidx));
			}
			
			ArrayList<Equipment> barlowreducers = EquipmentArrayMgr.getArrayMgrForCurrentUser().getBarlowReducers();
			if (barlowidx >= 0 && barlowidx < barlowreducers.size()) {
				newIndicator.setBarlowReducer(barlowreducers.get(barlowidx));
			}

			boolean useCustomFOV = getValue(object, SCOPE_FOV_USE_CUSTOM_KEY, 0, true);
			newIndicator.setUseCustomFOV(useCustomFOV);
			
			float customFOV = getValue(object, SCOPE_FOV_CUSTOM_VALUE_KEY, 0, 1.0f);
			newIndicator.setCustomFOV(customFOV);
			
			UserData.currentUserData().addObject(newIndicator, new SaveCallback () {
				@Override
				public void done(ParseException e) {
                    if (e != null) {
			        	Log.e(TAG, e.getLocalizedMessage());
                    }
				}
			});
		}
	}

	/**
	 * Moves legacy user locations into user data as observing sites and then deletes the file.
	 * Without Parse, or when the file is missing, unreadable or fails to parse, it returns early
	 * and leaves the file in place.
	 */
	public void importLegacyLocations() {

		if (!SCParse.doesParse()) {
			return;
		}
		
		String fname = Utility.getDocsDir() + File.separator + LOCATIONS_FILE_NAME;
		File f = new File(fname);
		if (!f.exists() || !f.canRead()) {
			return;
		}
		long csettings;
		csettings = readCSettingsFromPath(fname);
		if (csettings == 0) {
			return;
		}
		int i;
		long object;
		int count = countObjects(csettings, "UserLocation");
		for (i = 0; i < count; i++) {
			object = getObject(csettings, "UserLocation", i);
			if (object != 0) {
				String name = getValue(object, "UserLocationName", 0, "");
				// Missing coordinates default to 0.0 and a missing name to ""; each entry is saved
				// separately, and failures are only logged.
				double longitude = getValue(object, "UserLocationLongitude", 0, 0.0);
				double latitude = getValue(object, "UserLocationLatitude", 0, 0.0);
				ObservingSite site = ObservingSite.create();
				site.init(latitude, longitude, name);
				float timezone = getValue(object, "UserLocationTimezone", 0, 0.0f);
				site.setTimezone(timezone);
				float altitude = getValue(object, "UserLocationAltitude", 0, 0.0f);
				site.setElevation(altitude);
				UserData.currentUserData().addObject(site, new SaveCallback () {
					@Override
					public void done(ParseException e) {
	                  	if (e != null) {
	    		         	Log.e(TAG, e.getLocalizedMessage());
	                  	}
					}	
				});
			}
		}
		destroyCSettings(csettings);
		
		f.delete();
	}

	public boolean isAllowRotation() {
		return allowRotation;
	}
	
	public boolean isCompassLandscapeAlert() {
		return compassLandscapeAlert;
	}
	
	public boolean isDisplayFlippedHorizontally() {
		return SkyChart.getHorizontalFlip();
	}

	public boolean isDisplayFlippedVertically() {
		return SkyChart.getVerticalFlip();
	}
		
	public static boolean isGuideSettings() {
		return guideSettings;		
	}
	
	public boolean isHomeObjectLocked() {
		return (SkyChart.getHomeObjectLocked());
	}
	
	public boolean isPreventAutoLock() {
		return preventAutoLock;
	}
	
	public boolean isRealTime() {
		return realTime;
	}
	
	/**
	 * An ID whose file, region and index are all zero counts as no home object; any other ID means
	 * orbit mode unless SkyObjectID reports it as null.
	 */
	public boolean isSavedInOrbitMode() {
		SkyObjectID homeObjectID = SkyChart.getHomeObjectID();
		if ((homeObjectID.file == 0) && (homeObjectID.region == 0) && (homeObjectID.index == 0)) {
			return false;
		}
		return (!SkyObjectID.isNullSkyObjectID(homeObjectID));
	}
	
	public boolean isScopeCommKeepAlive() {
		return scopeCommKeepAlive;
	}
	
	public boolean isScopeControlVisible() {
		return scopeControlVisible;
	}
	
	public boolean isScopeDrawCardinalDirections() {
		return scopeDrawCardinalDirections;
	}
	
	public boolean isScopeDrawCrosshairs() {
		return scopeDrawCrosshairs;
	}
	
	public boolean isScopeDrawTelrad() {
		return scopeDrawTelrad;
	}

	public boolean isScopeDrawWhenDisconnected() {
		return scopeDrawWhenDisconnected;
	}
	
	public boolean isScopeLabelFOVs() {
		return scopeLabelFOVs;
	}
	
	public boolean isScopeSaveLogFile() {
		return scopeSaveLogFile;
	}
	
	public boolean isScopeTiltToSlew() {
		return scopeTiltToSlew;
	}
	
	public boolean isSettingsLoaded() {
		return settingsLoaded;
	}
	
	public boolean isSettingsLoadedWithoutAssets() {
		return settingsLoadedWithoutAssets;
	}
	
	public boolean isShowAnimation() {
		return showAnimation;
	}
	
	public boolean isShowFPS() {
		return showFPS;
	}
	
	public boolean isShowHUDAlways() {
		return showHUDAlways;
	}
	
	public boolean isSoundEffects() {
		return soundEffects;
	}
	
	public boolean isSsSaveShowConstellationNames() {
		return ssSaveShowConstellationNames;
	}
	
	public boolean isSsSaveShowConstellations() {
		return ssSaveShowConstellations;
	}
	
	public boolean isSsSaveShowDeepSkyImages() {
		return ssSaveShowDeepSkyImages;
	}
	
	public boolean isSsSaveShowDeepSkyObjects() {
		return ssSaveShowDeepSkyObjects;
	}
	
	public boolean isSsSaveShowMeridian() {
		return ssSaveShowMeridian;
	}
	
	public boolean isSsSaveShowMoonOrbits() {
		return ssSaveShowMoonOrbits;
	}
	
	public boolean isSsSaveShowPlanetOrbits() {
		return ssSaveShowPlanetOrbits;
	}
	
	public boolean isSsSaveShowSelectedObjectPath() {
		return ssSaveShowSelectedObjectPath;
	}
	
	public boolean isSsSaveShowStarNames() {
		return ssSaveShowStarNames;
	}

	public boolean isSsSaveShowZenith() {
		return ssSaveShowZenith;
	}
	
	/**
	 * Reads useShake, the field that setTiltForCompass writes and saveToCSettings stores under
	 * TILT_TO_USE_COMPASS_KEY.
	 */
	public boolean isTiltForCompass() {
		return useShake;
	}
	
	public boolean isTimeFlowVisible() {
		return timeFlowVisible;
	}
	
	public boolean isToolbarInLandscape() {
		return toolbarInLandscape;
	}
	
	public boolean isUseCompass() {
		return useCompass;
	}
	
	/**
	 * Stops location work: the pending timer callback is removed, the update registration is
	 * dropped, the shared listener is cleared and the retry count is reset. Until
	 * resumeLocationService runs, requests only reuse the cached fix.
	 */
	public void pauseLocationService() {
		
		Log.i(TAG, "pauseLocationService");
		locationServiceRunning = false;
		if (getLocationTimer != null) {
			getLocationTimer.removeCallbacks(getLocationTimerTask);
			getLocationTimer = null;
		}
		getLocationTimerTask = null;
		if (locationManager != null) {
		  	locationManager.removeUpdates(locationListener);
		  	locationManager = null;
		}
		locationListener = null;
		getLocationAttemptCnt = 0;
	}
	
	/**
	 * Applies every value from an open handle; the caller keeps ownership and must destroy it.
	 * SkyChart reads its own keys first, then this method overrides some chart values by build
	 * flag and loads its own fields through their setters, which also trigger side effects such as
	 * starting the update timer or playing sound.
	 */
	public void readFromCSettings(long csettings) {
		
		Log.i(TAG, "readFromCSettings");

		// Holding the renderer's lock keeps drawing from seeing a half-applied chart state; with
		// no main activity a fresh object is locked, which excludes nothing.
		synchronized((skySafari != null) ? skySafari.chartView.renderer : new Object()) {
			SkyChart.readFromSettings(csettings, false, (skySafari != null) && skySafari.viewSettingsMode);
			Log.d(TAG, "JulianDate is: " + SkyChart.getJulianDate());

			if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL || SkySafariApp.SKY_BOX || SkySafariApp.CELESTRON_ORIGIN)
	        {
				// For these build flags only, the formats come from this store; each
				// latitude-style format is the longitude-style one with an extra bit set, so a
				// stored RA format 2 gives Dec format 6 (2|4), and longitude format 2 gives
				// latitude format 10 (2|8).
				SkyChart.setLocalTimeFormat(getValue(csettings, TIME_FMT_STR_KEY, 0, "%H:%M"));
				SkyChart.setRAFormat(getValue(csettings, RA_DEC_FMT_KEY, 0, 2));
				SkyChart.setDecFormat(4 | SkyChart.getRAFormat());
				SkyChart.setAzimuthFormat(getValue(csettings, ALT_AZ_FMT_KEY, 0, 2));
				SkyChart.setAltitudeFormat(4 | SkyChart.getAzimuthFormat());
				SkyChart.setLongitudeFormat(getValue(csettings, LAT_LON_FMT_KEY, 0, 2));
				SkyChart.setLatitudeFormat(8 | SkyChart.getLongitudeFormat());
				SkyChart.setEclipticLongitudeFormat(getValue(csettings, ECL_LAT_LON_FMT_KEY, 0, 2));
				SkyChart.setEclipticLatitudeFormat(4 | SkyChart.getEclipticLongitudeFormat());
				SkyChart.setGalacticLongitudeFormat(getValue(csettings, GAL_LAT_LON_FMT_KEY, 0, 2));
				SkyChart.setGalacticLatitudeFormat(4 | SkyChart.getGalacticLongitudeFormat());
	        }
	        
	        // These build flags and week mode turn light time off, whatever the chart read from
	        // the file.
	        if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_WEEK || SkySafariApp.SKY_PORTAL) {
	        	SkyChart.setLightTime(false);
	        }
	        else if ((skySafari != null) && skySafari.skyWeekMode) {
	        	SkyChart.setLightTime(false);
	        }
			
	        // One build flag always uses a fixed horizon texture; every other build reads the
	        // stored one, with the default from the static block.
	        if (SkySafariApp.SKY_BOX)
			SkyChart.setHorizonTexture("Translucent Earth.png");
			else SkyChart.setHorizonTexture(getValue(csettings, HORIZON_TEXTURE_KEY, 0, DEFAULT_HORIZON_TEXTURE));
			// Missing limits fall back to the DEFAULT_* values the constructor chose for this
			// screen size and build.
			SkyChart.setStarMagnitudeLimit(getValue(csettings, STAR_MAG_LIMIT_KEY, 0, DEFAULT_STAR_MAG_LIMIT));
			SkyChart.setStarLabelDensity(getValue(csettings, STAR_NAME_DENSITY_KEY, 0, DEFAULT_STAR_NAME_DENSITY));
			SkyChart.setStarSymbolScale(getValue(csettings, STAR_SCALE_KEY, 0, DEFAULT_STAR_SYMBOL_SCALE));
			// FOV is stored in degrees and converted by pi/180, so the phone default of 60 becomes
			// about 1.0472 radians.
			SkyChart.setFieldAngle(getValue(csettings, DISPLAY_FOV_KEY, 0, DEFAULT_FOV_DEGS) * 0.017453292519943295);
	        
	        SkyChart.setDeepSkyMagnitudeLimit(getValue(csettings, DEEP_SKY_MAG_LIMIT_KEY, 0, DEFAULT_DEEP_MAG_LIMIT));
	        
			if (SkySafariApp.SKY_PORTAL || SkySafariApp.SKY_BOX) {
			    SkyChart.setDrawDeepSkyLabels(getValue(csettings, SHOW_DEEP_SKY_NAMES_KEY, 0, true));
	        }
			
			if (SkySafariApp.SKY_PORTAL) {
				SkyChart.setDrawConstellationTraditionalLines(getValue(csettings, SHOW_CONSTELLATIONS_TRADITIONAL_KEY, 0, true));
				SkyChart.setDrawConstellationModernLines(getValue(csettings, SHOW_CONSTELLATIONS_MODERN_KEY, 0, false));
				SkyChart.setDrawConstellationImages(getValue(csettings, SHOW_CONSTELLATIONS_MYTHICAL_KEY, 0, false));
				SkyChart.setDrawConstellationBoundaries(getValue(csettings, SHOW_CONSTELLATIONS_BOUNDARY_KEY, 0, false));
			}
			else if (SkySafariApp.SKY_SAFARI_LITE) {
				SkyChart.setDrawConstellationTraditionalLines(getValue(csettings, SHOW_CONSTELLATIONS_TRADITIONAL_KEY, 0, true));
				SkyChart.setDrawConstellationModernLines(getValue(csettings, SHOW_CONSTELLATIONS_MODERN_KEY, 0, false));
				SkyChart.setDrawConstellationImages(getValue(csettings, SHOW_CONSTELLATIONS_MYTHICAL_KEY, 0, true));
				SkyChart.setDrawConstellationBoundaries(getValue(csettings, SHOW_CONSTELLATIONS_BOUNDARY_KEY, 0, false));
				SkyChart.setDrawConstellationLabels(getValue(csettings, SHOW_CONSTELLATION_NAMES_KEY, 0, true));
			}
			if (SkySafariApp.SKY_PORTAL) {
				SkyChart.setSelectConstellations(getValue(csettings, SELECT_CONSTELLATIONS_KEY, 0, false));
			}
			
			if (SkySafariApp.SKY_PORTAL) {
				SkyChart.setConstellationIntensity(getValue(csettings, CONSTELLATION_INTENSITY_KEY, 0, 0.6f));
			}
			
			setSavedSettingsName(getValue(csettings, SAVED_SETTINGS_NAME_KEY, 0, ""));
			setSavedSettingsDescription(getValue(csettings, SAVED_SETTINGS_DESCRIPTION_KEY, 0, ""));
			// A missing location name falls back to the GPS name, so a fresh store follows the
			// device's position.
			setLocationName(getValue(csettings, LOCATION_NAME_KEY, 0, gpsLocationName()));
	        	// One build flag forces real time on and ignores the stored value; setRealTime
	        	// then starts the update timer when the main activity is present.
	        	if (SkySafariApp.SKY_BOX)
				setRealTime(true);
	        	else setRealTime(getValue(csettings, REALTIME_KEY, 0, true));
			setShowHUDAlways(getValue(csettings, SHOW_HUD_ALWAYS_KEY, 0, true));
			if (SkySafariApp.SKY_PORTAL) {
				setTiltForCompass(getValue(csettings, TILT_TO_USE_COMPASS_KEY, 0, false));
			}
			else {
				setTiltForCompass(getValue(csettings, TILT_TO_USE_COMPASS_KEY, 0, true));
			}
			// A missing ambient sound defaults to "Pluto.mp3" under one build flag and to ""
			// otherwise; setAmbientSound starts playback with whichever value it gets.
			setAmbientSound(getValue(csettings, AMBIENT_SOUND_KEY, 0, (SkySafariApp.SKY_SAFARI_LITE) ? "Pluto.mp3" : ""));
			setSoundEffects(getValue(csettings, SOUND_EFFECTS_KEY, 0, true));
			setShowAnimation(getValue(csettings, SHOW_ANIMATION_KEY, 0, true));
			setPreventAutoLock(getValue(csettings, PREVENT_SLEEP_KEY, 0, false));
			setShowFPS(getValue(csettings, SHOW_FPS_KEY, 0, false));
			setColorStyle(getValue(csettings, COLOR_STYLE_KEY, 0, 0));
			setFontScale(getValue(csettings, FONT_SCALE_KEY, 0, kFontScaleRegular));
			setScreenBrightness(getValue(csettings, SCREEN_BRIGHTNESS_KEY, 0, 1.0f));
			setAllowRotation(getValue(csettings, ALLOW_ROTATION_KEY, 0, true));
			// The default depends on screen size: tablets default to showing the toolbar in
			// landscape, phones do not.
			boolean defaultToolbarInLandscape = SkySafariActivity.isRunningOnTablet(activity);
			setToolbarInLandscape((getValue(csettings, TOOLBAR_LANDSCAPE_KEY, 0, defaultToolbarInLandscape)));

			if (SkySafariApp.SKY_SAFARI_LITE) {
				SkyChart.setGridColor(0.54f, 0.26f, 0.62f);
			}
			
			setScopeTiltToSlew(getValue(csettings, SCOPE_TILT_TO_SLEW_KEY, 0, false));

			setScopeSaveLogFile(getValue(csettings, SCOPE_SAVE_LOG_FILE_KEY, 0, false));
			
			// One build flag always turns crosshairs off; the others read the stored value,
			// defaulting to on.
			if (SkySafariApp.SKY_BOX)
			setScopeDrawCrosshairs(false);
			else setScopeDrawCrosshairs(getValue(csettings, SCOPE_DRAW_CROSSHAIRS_KEY, 0, true));
			setScopeDrawCardinalDirections(getValue(csettings, SCOPE_DRAW_CARDINAL_DIRECTIONS_KEY, 0, false));
			setScopeLabelFOVs(getValue(csettings, SCOPE_LABEL_FOVS_KEY, 0, false));
			setScopeDrawTelrad(getValue(csettings, SCOPE_DRAW_TELRAD_KEY, 0, false));
			setScopeDrawWhenDisconnected(getValue(csettings, SCOPE_DRAW_WHEN_DISCONNECTED_KEY, 0, false));
			setScopeFieldRotation(getValue(csettings, SCOPE_FIELD_ROTATION_KEY, 0, 0.0f));
			// A missing telescope coordinate system defaults to 1.
			setScopeCoordSystem(getValue(csettings, SCOPE_COORD_SYSTEM_KEY, 0, 1));
			
			setLastAnnouncement(getValue(csettings, LAST_ANNOUNCEMENT_KEY, 0, ""));
			
			setSelectedSettingsSection(getValue(csettings, SETTINGS_SECTION_KEY, 0, 0));
			setSelectedSettingsRow(getValue(csettings, SETTINGS_ROW_KEY, 0, 0));
			
			setTimeFlowVisible(getValue(csettings, TIME_FLOW_VISIBLE_KEY, 0, false));
			setTimeFlowIndex(getValue(csettings, TIME_FLOW_INDEX_KEY, 0, 4));
			setTimeFlowMultiplier(getValue(csettings, TIME_FLOW_MULTIPLIER_KEY, 0, 1.0f));
			setTimeFlowLoopAtJD(getValue(csettings, TIME_FLOW_LOOP_AT_KEY, 0, 0.0));
			setTimeFlowLoopToJD(getValue(csettings, TIME_FLOW_LOOP_TO_KEY, 0, 0.0));
			setTimeFlowSignStartup(getValue(csettings, TIME_FLOW_SIGN_STARTUP_KEY, 0, 0));
			
			setScopeControlVisible(getValue(csettings, SCOPE_CONTROL_VISIBLE_KEY, 0, false));
			
			ObjectListMgr.loadIndividualListTitles();
			// Sort types are stored as strings and mapped back with ListSettingsFragment; when a
			// key is missing, the list's default sort type is first turned into its string, so
			// both paths go through sortTypeForString.
			setTonightsBestSort(ListSettingsFragment.sortTypeForString(getValue(csettings, TONIGHTS_BEST_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kTonightsBestList)))));
			setPlanetsSort(ListSettingsFragment.sortTypeForString(getValue(csettings, PLANETS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kPlanetList)))));
			setMoonsSort(ListSettingsFragment.sortTypeForString(getValue(csettings, MOONS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kMoonList)))));
			setAsteroidsSort(ListSettingsFragment.sortTypeForString(getValue(csettings, ASTEROIDS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kAsteroidList)))));
			setCometsSort(ListSettingsFragment.sortTypeForString(getValue(csettings, COMETS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kCometList)))));
			setSatellitesSort(ListSettingsFragment.sortTypeForString(getValue(csettings, SATELLITES_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kSatelliteList)))));
			setNamedStarsSort(ListSettingsFragment.sortTypeForString(getValue(csettings, NAMED_STARS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kNamedStarList)))));
			setBrightestStarsSort(ListSettingsFragment.sortTypeForString(getValue(csettings, BRIGHTEST_STARS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kBrightStarList)))));
			setNearestStarsSort(ListSettingsFragment.sortTypeForString(getValue(csettings, NEAREST_STARS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kNearbyStarList)))));
			setDoubleStarsSort(ListSettingsFragment.sortTypeForString(getValue(csettings, DOUBLE_STARS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kDoubleStarList)))));
			setVariableStarsSort(ListSettingsFragment.sortTypeForString(getValue(csettings, VARIABLE_STARS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kVariableStarList)))));
			setDeepSkySort(ListSettingsFragment.sortTypeForString(getValue(csettings, DEEP_SKY_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kNamedDeepSkyList)))));
			setMessierSort(ListSettingsFragment.sortTypeForString(getValue(csettings, MESSIER_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kMessierList)))));
			setCaldwellSort(ListSettingsFragment.sortTypeForString(getValue(csettings, CALDWELL_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kCaldwellList)))));
			setConstellationsSort(ListSettingsFragment.sortTypeForString(getValue(csettings, CONSTELLATIONS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kConstellationList)))));
			setAsterismsSort(ListSettingsFragment.sortTypeForString(getValue(csettings, ASTERISMS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kAsterismList)))));
			setMeteorShowersSort(ListSettingsFragment.sortTypeForString(getValue(csettings, METEOR_SHOWERS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kMeteorShowerList)))));
			
			// Saved solar-system view values used by swapSSSettings; the defaults are coordinate
			// system 3, a 90-degree field centred at latitude 45 and longitude 0, and magnitude
			// limit 20.
			setSsSaveDisplayCoordSystem(getValue(csettings, SS_SAVE_DISPLAY_COORD_SYSTEM_KEY, 0, 3));
			setSsSaveDisplayFOV(getValue(csettings, SS_SAVE_DISPLAY_FOV_KEY, 0, 90.0f));
			setSsSaveDisplayCenterLat(getValue(csettings, SS_SAVE_DISPLAY_CENTER_LAT_KEY, 0, 45.0f));
			setSsSaveDisplayCenterLon(getValue(csettings, SS_SAVE_DISPLAY_CENTER_LON_KEY, 0, 0.0f));
			setSsSaveShowPlanetOrbits(getValue(csettings, SS_SAVE_SHOW_PLANET_ORBITS_KEY, 0, true));
			setSsSaveShowSelectedObjectPath(getValue(csettings, SS_SAVE_SHOW_SELECTED_OBJECT_PATH_KEY, 0, false));
			setSsSaveShowMoonOrbits(getValue(csettings, SS_SAVE_SHOW_MOON_ORBITS_KEY, 0, true));
			setSsSavePlanetMagnitudeLimit(getValue(csettings, SS_SAVE_PLANET_MAG_LIMIT_KEY, 0, 20.0f));
			setSsSaveShowConstellations(getValue(csettings, SS_SAVE_SHOW_CONSTELLATIONS_KEY, 0, false));
			setSsSaveShowConstellationNames(getValue(csettings, SS_SAVE_SHOW_CONSTELLATION_NAMES_KEY, 0, false));
			setSsSaveShowDeepSkyObjects(getValue(csettings, SS_SAVE_SHOW_DEEP_SKY_OBJECTS_KEY, 0, false));
			setSsSaveShowDeepSkyImages(getValue(csettings, SS_SAVE_SHOW_DEEP_SKY_IMAGES_KEY, 0, false));
			setSsSaveShowStarNames(getValue(csettings, SS_SAVE_SHOW_STAR_NAMES_KEY, 0, false));
			setSsSaveShowZenith(getValue(csettings, SS_SAVE_SHOW_ZENITH_KEY, 0, false));
			setSsSaveShowMeridian(getValue(csettings, SS_SAVE_SHOW_MERIDIAN_KEY, 0, false));

			// These reads for one build flag run last and override the earlier ones: with no
			// stored font scale the result is kFontScaleLarger (3) rather than the regular size
			// set above, and the HUD defaults to off instead of on.
			if (SkySafariApp.SKY_SAFARI_LITE) {
				SkyChart.setConstellationIntensity(getValue(csettings, CONSTELLATION_INTENSITY_KEY, 0, 0.3f));
			    SkyChart.setMilkyWayIntensity(getValue(csettings, MILKY_WAY_INTENSITY_KEY, 0, 0.5f));
			    SkyChart.setDrawDeepSkyLabels(getValue(csettings, SHOW_DEEP_SKY_NAMES_KEY, 0, true));
			    SkyChart.setDeepSkyNameDensity(getValue(csettings, DEEP_SKY_NAME_DENSITY_KEY, 0, 0.07f));
			    setFontScale(getValue(csettings, FONT_SCALE_KEY, 0, kFontScaleLarger));
			    setShowHUDAlways(getValue(csettings, SHOW_HUD_ALWAYS_KEY, 0, false));
			}
		}
		// Set only after the whole read has run, outside the lock.
		settingsLoaded = true;
	}
	
	/**
	 * Loads the defaults file chosen by guideSettings; settingsLoadedWithoutAssets records whether
	 * this load happened before the assets were downloaded.
	 */
	public void readFromDefaults() {
		settingsLoadedWithoutAssets = (SkySafariData.getInstance().assetsDownloaded() == false);
		readingFromDefaults = true;
        File docsDir = Utility.savedSettingsDir();
        String settingsName = (guideSettings) ? "[GuideSettings].skyset" : "[CurrentSettings].skyset";
        File currentSettings = new File(docsDir,settingsName);
        readFromFile(currentSettings);
        readingFromDefaults = false;
    }
	
	/**
	 * A missing or unparsable file is replaced by an empty store, so every value falls back to its
	 * default and the UI is still refreshed; the return value tells the caller whether the file
	 * existed.
	 */
	public boolean readFromFile(File file) {
		long csettings = readCSettingsFromPath(file.getAbsolutePath());
		if (csettings == 0) {
			csettings = createCSettings("","");
		}
		if (csettings != 0) {
			readFromCSettings(csettings);
			destroyCSettings(csettings);
			updateUIAfterReadingSettings(true);
		}
    	boolean exists = file.exists();
    	return exists;
	}
	
	/**
	 * Static: hands the legacy locations file to SkyChart and does nothing if it is missing or
	 * cannot be parsed.
	 */
	public static void readUserLocations() {
		String path = Utility.getDocsDir() + File.separator + LOCATIONS_FILE_NAME;
		long csettings;
		csettings = readCSettingsFromPath(path);
    		if (csettings != 0) {
			SkyChart.readUserLocationsFromSettings(csettings);
			destroyCSettings(csettings);
    		}
	}
	
	/**
	 * Marks the service as running; a forced fix is requested only while the chart follows the
	 * device, that is when the location name is null or equals the GPS name.
	 */
	public void resumeLocationService() {
				
		Log.i(TAG, "resumeLocationService");
		locationServiceRunning = true;
		if ((locationName == null) || locationName.equals(gpsLocationName())) {
			getCurrentLocation(skySafari, true);
		}
	}
	
	/**
	 * Builds a new handle holding the chart state and every field kept here; the caller owns it
	 * and must release it with destroyCSettings. Returns 0 if the store cannot be created. Sort
	 * types are written as their strings, matching what readFromCSettings parses.
	 */
	public long saveToCSettings() {
		Log.i(TAG, "saveToCSettings");
		long csettings = createCSettings(SAVED_SETTINGS_VERSION_KEY, SAVED_SETTINGS_VERSION);
		if (csettings == 0) {
			return 0;
		}
		// The chart writes its own keys first, and the values added below follow in the same
		// store.
		SkyChart.writeToSettings(csettings, false, false);
		
		addValue(csettings, SAVED_SETTINGS_NAME_KEY, savedSettingsName);
		addValue(csettings, SAVED_SETTINGS_DESCRIPTION_KEY, savedSettingsDescription);

		addValue(csettings, LOCATION_NAME_KEY, locationName);
		addValue(csettings, REALTIME_KEY, realTime);
		addValue(csettings, AMBIENT_SOUND_KEY, ambientSound);
		addValue(csettings, SOUND_EFFECTS_KEY, soundEffects);
		addValue(csettings, TILT_TO_USE_COMPASS_KEY, useShake);
		addValue(csettings, SHOW_ANIMATION_KEY, showAnimation);
		addValue(csettings, PREVENT_SLEEP_KEY, preventAutoLock);
		addValue(csettings, SHOW_FPS_KEY, showFPS);
		addValue(csettings, COLOR_STYLE_KEY, colorStyle);
		addValue(csettings, FONT_SCALE_KEY, fontScale);
		addValue(csettings, SCREEN_BRIGHTNESS_KEY, screenBrightness);
		addValue(csettings, ALLOW_ROTATION_KEY, allowRotation);
		addValue(csettings, TOOLBAR_LANDSCAPE_KEY, toolbarInLandscape);
		
		addValue(csettings, SHOW_HUD_ALWAYS_KEY, showHUDAlways);
		addValue(csettings, TILT_TO_USE_COMPASS_KEY, useShake);
		
		addValue(csettings, SCOPE_TILT_TO_SLEW_KEY, scopeTiltToSlew);

		addValue(csettings, SCOPE_SAVE_LOG_FILE_KEY, scopeSaveLogFile);

		addValue(csettings, SCOPE_DRAW_TELRAD_KEY, scopeDrawTelrad);
		addValue(csettings, SCOPE_DRAW_CARDINAL_DIRECTIONS_KEY, scopeDrawCardinalDirections);
		addValue(csettings, SCOPE_LABEL_FOVS_KEY, scopeLabelFOVs);
		addValue(csettings, SCOPE_DRAW_CROSSHAIRS_KEY, scopeDrawCrosshairs);
		addValue(csettings, SCOPE_DRAW_WHEN_DISCONNECTED_KEY, scopeDrawWhenDisconnected);
		addValue(csettings, SCOPE_FIELD_ROTATION_KEY, scopeFieldRotation);
		addValue(csettings, SCOPE_COORD_SYSTEM_KEY, scopeCoordSystem);

		addValue(csettings, LAST_ANNOUNCEMENT_KEY, lastAnnouncement);
			
		addValue(csettings, SETTINGS_SECTION_KEY, selectedSettingsSection);
		addValue(csettings, SETTINGS_ROW_KEY, selectedSettingsRow);

		addValue(csettings, TIME_FLOW_VISIBLE_KEY, timeFlowVisible);
		addValue(csettings, TIME_FLOW_INDEX_KEY, timeFlowIndex);
		addValue(csettings, TIME_FLOW_MULTIPLIER_KEY, timeFlowMultiplier);
		addValue(csettings, TIME_FLOW_LOOP_AT_KEY, timeFlowLoopAtJD);
		addValue(csettings, TIME_FLOW_LOOP_TO_KEY, timeFlowLoopToJD);
		addValue(csettings, TIME_FLOW_SIGN_STARTUP_KEY, timeFlowSignStartup);
			
		addValue(csettings, SCOPE_CONTROL_VISIBLE_KEY, scopeControlVisible);
		
		addValue(csettings, SS_SAVE_DISPLAY_COORD_SYSTEM_KEY, ssSaveDisplayCoordSystem);
		addValue(csettings, SS_SAVE_DISPLAY_FOV_KEY, ssSaveDisplayFOV);
		addValue(csettings, SS_SAVE_DISPLAY_CENTER_LAT_KEY, ssSaveDisplayCenterLat);
		addValue(csettings, SS_SAVE_DISPLAY_CENTER_LON_KEY, ssSaveDisplayCenterLon);
		addValue(csettings, SS_SAVE_SHOW_PLANET_ORBITS_KEY, ssSaveShowPlanetOrbits);
		addValue(csettings, SS_SAVE_SHOW_SELECTED_OBJECT_PATH_KEY, ssSaveShowSelectedObjectPath);
		addValue(csettings, SS_SAVE_SHOW_MOON_ORBITS_KEY, ssSaveShowMoonOrbits);
		addValue(csettings, SS_SAVE_PLANET_MAG_LIMIT_KEY, ssSavePlanetMagnitudeLimit);
		addValue(csettings, SS_SAVE_SHOW_CONSTELLATIONS_KEY, ssSaveShowConstellations);
		addValue(csettings, SS_SAVE_SHOW_CONSTELLATION_NAMES_KEY, ssSaveShowConstellationNames);
		addValue(csettings, SS_SAVE_SHOW_DEEP_SKY_OBJECTS_KEY, ssSaveShowDeepSkyObjects);
		addValue(csettings, SS_SAVE_SHOW_DEEP_SKY_IMAGES_KEY, ssSaveShowDeepSkyImages);
		addValue(csettings, SS_SAVE_SHOW_STAR_NAMES_KEY, ssSaveShowStarNames);
		addValue(csettings, SS_SAVE_SHOW_ZENITH_KEY, ssSaveShowZenith);
		addValue(csettings, SS_SAVE_SHOW_MERIDIAN_KEY, ssSaveShowMeridian);
		
		addValue(csettings, TONIGHTS_BEST_SORT_KEY, ListSettingsFragment.stringForSortType(tonightsBestSort));
		addValue(csettings, PLANETS_SORT_KEY, ListSettingsFragment.stringForSortType(planetsSort));
		addValue(csettings, MOONS_SORT_KEY, ListSettingsFragment.stringForSortType(moonsSort));
		addValue(csettings, ASTEROIDS_SORT_KEY, ListSettingsFragment.stringForSortType(asteroidsSort));
		addValue(csettings, COMETS_SORT_KEY, ListSettingsFragment.stringForSortType(cometsSort));
		addValue(csettings, SATELLITES_SORT_KEY, ListSettingsFragment.stringForSortType(satellitesSort));
		addValue(csettings, NAMED_STARS_SORT_KEY, ListSettingsFragment.stringForSortType(namedStarsSort));
		addValue(csettings, BRIGHTEST_STARS_SORT_KEY, ListSettingsFragment.stringForSortType(brightestStarsSort));
		addValue(csettings, NEAREST_STARS_SORT_KEY, ListSettingsFragment.stringForSortType(nearestStarsSort));
		addValue(csettings, DOUBLE_STARS_SORT_KEY, ListSettingsFragment.stringForSortType(doubleStarsSort));
		addValue(csettings, VARIABLE_STARS_SORT_KEY, ListSettingsFragment.stringForSortType(variableStarsSort));
		addValue(csettings, DEEP_SKY_SORT_KEY, ListSettingsFragment.stringForSortType(deepSkySort));
		addValue(csettings, MESSIER_SORT_KEY, ListSettingsFragment.stringForSortType(messierSort));
		addValue(csettings, CALDWELL_SORT_KEY, ListSettingsFragment.stringForSortType(caldwellSort));
		addValue(csettings, CONSTELLATIONS_SORT_KEY, ListSettingsFragment.stringForSortType(constellationsSort));
		addValue(csettings, ASTERISMS_SORT_KEY, ListSettingsFragment.stringForSortType(asterismsSort));
		addValue(csettings, METEOR_SHOWERS_SORT_KEY, ListSettingsFragment.stringForSortType(meteorShowersSort));
		
		return csettings;
	}

	/**
	 * Writes a snapshot to the defaults file chosen by guideSettings.
	 */
	public void saveToDefaults() {
		savingToDefaults = true;
        File docsDir = Utility.savedSettingsDir();
        String settingsName = (guideSettings) ? "[GuideSettings].skyset" : "[CurrentSettings].skyset";
        File currentSettings = new File(docsDir,settingsName);
    	saveToFile(currentSettings);
		savingToDefaults = false;
	}
	
	/**
	 * Writes a fresh snapshot to the file, frees the handle and stamps the file's modified time
	 * with now.
	 */
	public void saveToFile(File file) {
		long csettings = saveToCSettings();
		writeCSettingsToPath(csettings, file.getAbsolutePath(), 0);
		destroyCSettings(csettings);
        Utility.setLastModifiedTime(file, System.currentTimeMillis());
	}
	
	public void setAllowRotation(boolean b) {
		allowRotation = b;
		if (skySafari != null) {
			skySafari.setupAllowRotation();
		}
	}
	
	public void setAmbientSound(String fileName) {
		this.ambientSound = fileName;
		AmbientSoundMgr.playAmbientSound(skySafari, fileName);
	}
	
	public void setAsterismsSort(int newAsterismsSort) {
		asterismsSort = newAsterismsSort;
	}
	
	public void setAsteroidsSort(int newAsteroidsSort) {
		asteroidsSort = newAsteroidsSort;
	}
	
	public void setBrightestStarsSort(int newBrightestStarsSort) {
		brightestStarsSort = newBrightestStarsSort;
	}
	
	public void setCaldwellSort(int newCaldwellSort) {
		caldwellSort = newCaldwellSort;
	}
	
	/**
	 * Stores the style and, when connected, maps it to a chart theme: in night vision mode style 2
	 * gives theme 4 and any other style theme 3; otherwise styles 0, 1 and 2 give themes 0, 1 and
	 * 2, and other values leave the chart theme unchanged. The tint and the activity's theme are
	 * updated in every connected case.
	 */
	public void setColorStyle(int i) {
		colorStyle = i;
		if (connected) {
	        if (SkySafariActivity.isNightVision()) {
	        	SkyChart.setColorTheme( (colorStyle == kOnyxAppTheme) ? 4 : 3 );
	        }
	        else if (colorStyle == 0) {
	        	SkyChart.setColorTheme(0);
	        }
	        else if (colorStyle == kClassicAppTheme) {
	        	SkyChart.setColorTheme(1);
	        }
	        else if (colorStyle == kOnyxAppTheme) {
	        	SkyChart.setColorTheme(2);
	        }
			SkySafariActivity.setTintColor(colorStyle);
	        if (skySafari != null) {
	        	skySafari.adjustUIForAppTheme();
	        }
		}
	}
	
	public void setCometsSort(int newCometsSort) {
		cometsSort = newCometsSort;
	}
	
	public void setCompassLandscapeAlert(boolean b) {
		compassLandscapeAlert = b;
	}
	
	public void setConstellationsSort(int newConstellationsSort) {
		constellationsSort = newConstellationsSort;
	}
	
	public void setDeepSkySort(int newDeepSkySort) {
		deepSkySort = newDeepSkySort;
	}
	
	public void setDisplayCenterLat(float lat) {
		SkyChart.setChartCenter(SkyChart.getCenterLongitude(), AstroLib.DEG_TO_RAD(lat));
	}
	
	public void setDisplayCenterLon(float lon) {
		SkyChart.setChartCenter(AstroLib.DEG_TO_RAD(lon), SkyChart.getCenterLatitude());
	}
	
	public void setDoubleStarsSort(int newDoubleStarsSort) {
		doubleStarsSort = newDoubleStarsSort;
	}
	
	/**
	 * Sets chart label sizes and, with the main activity, the on-screen label sizes. Chart labels
	 * are 15, 18 or 21 for regular, large and larger; the location, date and status labels get 16
	 * on tablets and 13 on phones plus 1 or 2 for the larger scales, while the coordinate, FOV and
	 * FPS labels stay at 15 or 12. Example: a phone at the larger scale gets 21, 15 and 12.
	 */
	public void setFontScale(int fontScale) {
		this.fontScale = fontScale;
        boolean isLargePhone = SkySafariActivity.isRunningOnTablet();
        int sz = isLargePhone ? 16 : 13;
        int sz2 = isLargePhone ? 15 : 12;
        int plabelTextSize = 15;
        if (fontScale == kFontScaleLarge) {
        	plabelTextSize = 18;
        	sz += 1;
        }
        else if (fontScale == kFontScaleLarger) {
        	plabelTextSize = 21;
        	sz += 2;
        }
        SkyChart.setPlanetNameSize(plabelTextSize);
		SkyChart.setStarNameSize(plabelTextSize);
		SkyChart.setDeepSkyNameSize(plabelTextSize);
        SkyChart.setGridLabelSize(plabelTextSize);
        SkyChart.setReferenceLabelSize(plabelTextSize);
        if (skySafari != null) {
        	skySafari.chartView.setNeedsDisplay();
        	if (!SkySafariApp.SKY_BOX) {
        	skySafari.centerCoordsLabel.setTextSize(sz2);
        	skySafari.fovLabel.setTextSize(sz2);
        	skySafari.fpsLabel.setTextSize(sz2);
        	skySafari.locationLabel.setTextSize(sz);
        	skySafari.dateTimeLabel.setTextSize(sz);
        	skySafari.statusInfoLabel.setTextSize(sz);
        	}
        }
	}
	
	public static void setGuideSettings(boolean flag) {
		guideSettings = flag;
	}
	
	public void setHomeOffsetDistance(double distance) {
		SkyChart.setHomeOffsetDistance(distance);
	}
	
	public void setHomeObjectID(SkyObjectID skyObjectID) {
		SkyChart.setHomeObjectID(skyObjectID);
	}

	public void setHomeOffsetLatitude(double latitude) {
		SkyChart.setHomeOffsetLatitude(latitude);
	}
	
	public void setHomeObjectLocked(boolean locked) {
		SkyChart.setHomeObjectLocked(locked);
	}
	
	public void setHomeOffsetLongitude(double longitude) {
		SkyChart.setHomeOffsetLongitude(longitude);
	}
	
	public void setLastAnnouncement(String str) {
		lastAnnouncement = str;
	}
	
	public void setLocationName(String name) {
		this.locationName = name;
	}
	
	public void setMessierSort(int newMessierSort) {
		messierSort = newMessierSort;
	}
	
	public void setMeteorShowersSort(int newMeteorShowersSort) {
		meteorShowersSort = newMeteorShowersSort;
	}
	
	public void setMoonsSort(int newMoonsSort) {
		moonsSort = newMoonsSort;
	}
	
	public void setNamedStarsSort(int newNamedStarsSort) {
		namedStarsSort = newNamedStarsSort;
	}
	
	public void setNearestStarsSort(int newNearestStarsSort) {
		nearestStarsSort = newNearestStarsSort;
	}
	
	public void setPlanetsSort(int newPlanetsSort) {
		planetsSort = newPlanetsSort;
	}
	
	/**
	 * FLAG_KEEP_SCREEN_ON is set by passing it as both value and mask to keep the screen awake,
	 * and cleared by passing 0 with the same mask.
	 */
	public void setPreventAutoLock(boolean b) {
		preventAutoLock = b;
		if (skySafari != null) {
			Window window = skySafari.getWindow();
			if (b) {
				window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				window.setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);				
			}
		}
	}

	/**
	 * Turning real time on jumps the chart to the current UTC Julian date and starts the update
	 * timer; turning it off stops the timer and leaves the date where it is.
	 */
	public void setRealTime(boolean b) {
		realTime = b;
		if (skySafari != null) {
			if (realTime) {
				double julianDate = AstroLib.AACurrentUTC();
				skySafari.setJulianDate(julianDate);			
				skySafari.startUpdateTimer();
			}
			else {
				skySafari.stopUpdateTimer();						
			}
		}
	}
	
	public void setSatellitesSort(int newSatellitesSort) {
		satellitesSort = newSatellitesSort;
	}
	
	public void setSavedSettingsDescription(String savedSettingsDescription) {
		this.savedSettingsDescription = savedSettingsDescription;	
	}

	public void setSavedSettingsName(String savedSettingsName) {
		this.savedSettingsName = savedSettingsName;
	}
	
	public void setScopeCommKeepAlive(boolean keep) {
		scopeCommKeepAlive = keep;
	}
	
	public void setScopeControlVisible(boolean b) {
		scopeControlVisible = b;
	}
	
	/**
	 * The value is always stored; the controller is told only when the main activity and its scope
	 * controller both exist.
	 */
	public void setScopeCoordSystem(int coordSystem) {
		scopeCoordSystem = coordSystem;
		if (skySafari != null
    			&& (SkySafariApp.SKY_SAFARI_PLUS
    				|| SkySafariApp.SKY_SAFARI_PRO
    				|| SkySafariApp.STAR_SEEK
					|| SkySafariApp.STELLA_ACCESS
    				|| SkySafariApp.SKY_PORTAL)) {
			// rotate the scope graphic in the controller depending on the coord system.
			if (skySafari.scopeViewController != null) {
				skySafari.scopeViewController.scopeCoordSystemChanged();
			}
		}
	}
	
	public void setScopeDrawCardinalDirections(boolean b) {
		scopeDrawCardinalDirections = b;
		if (connected) {
			Telescope.setDrawCardinalDirections(b);
		}
	}
	
	public void setScopeDrawCrosshairs(boolean b) {
		scopeDrawCrosshairs = b;
		if (connected) {
			Telescope.setDrawCrosshairs(b);
		}
	}
	
	public void setScopeDrawTelrad(boolean b) {
		scopeDrawTelrad = b;
		if (connected) {
			SkyChart.setDrawTelrad(b);
		}
	}
	
	public void setScopeDrawWhenDisconnected(boolean b) {
		scopeDrawWhenDisconnected = b;
		if (connected) {
			SkyChart.setDrawTelescopeWhenDisconnected(b);
		}
	}
	
	public void setScopeFieldRotation(float value) {
		scopeFieldRotation = value;
	}
	
	/**
	 * Reapplies the FOVs when connected, so labels appear or vanish at once.
	 */
	public void setScopeLabelFOVs(boolean b) {
		scopeLabelFOVs = b;
		if (connected) {
			applyFOVs();
		}
	}
	
	public void setScopeSaveLogFile(boolean b) {
		scopeSaveLogFile = b;
	}
	
	/**
	 * The controller is notified only when the value actually changes.
	 */
	public void setScopeTiltToSlew(boolean b) {
		if (b != scopeTiltToSlew) {
			scopeTiltToSlew = b;
			if ((skySafari != null) && (skySafari.scopeViewController != null) ) {
				skySafari.scopeViewController.tiltToSlewChanged();
			}
		}
	}
	
	public void setScreenBrightness(float brightness) {
		screenBrightness = brightness;
	}
	
	public void setSelectedSettingsRow(int row) {
		selectedSettingsRow = row;
	}
	
	public void setSelectedSettingsSection(int section) {
		selectedSettingsSection = section;
	}
	
	public void setShowAnimation(boolean b) {
		showAnimation = b;
	}
	
	public void setShowFPS(boolean b) {
		showFPS = b;
	}

	public void setShowHUDAlways(boolean b) {
		showHUDAlways = b;
		if (skySafari != null) {
			skySafari.showHUDIndicator(showHUDAlways);
		}
	}
	
	public void setSoundEffects(boolean b) {
		soundEffects = b;
	}
	
	public void setSsSaveDisplayCenterLat(double value) {
		ssSaveDisplayCenterLat = value;
	}
	
	public void setSsSaveDisplayCenterLon(double value) {
		ssSaveDisplayCenterLon = value;
	}
	
	public void setSsSaveDisplayCoordSystem(int value) {
		ssSaveDisplayCoordSystem = value;
	}
	
	public void setSsSaveDisplayFOV(double value) {
		ssSaveDisplayFOV = value;
	}
	
	public void setSsSavePlanetMagnitudeLimit(float value) {
		ssSavePlanetMagnitudeLimit = value;
	}
	
	public void setSsSaveShowConstellationNames(boolean value) {
		ssSaveShowConstellationNames = value;
	}
	
	public void setSsSaveShowConstellations(boolean value) {
		ssSaveShowConstellations = value;
	}
	
	public void setSsSaveShowDeepSkyImages(boolean value) {
		ssSaveShowDeepSkyImages = value;
	}
	
	public void setSsSaveShowDeepSkyObjects(boolean value) {
		ssSaveShowDeepSkyObjects = value;
	}
	
	public void setSsSaveShowMeridian(boolean value) {
		ssSaveShowMeridian = value;
	}
	
	public void setSsSaveShowMoonOrbits(boolean value) {
		ssSaveShowMoonOrbits = value;
	}
	
	public void setSsSaveShowPlanetOrbits(boolean value) {
		ssSaveShowPlanetOrbits = value;
	}
	
	public void setSsSaveShowSelectedObjectPath(boolean value) {
		ssSaveShowSelectedObjectPath = value;
	}
	
	public void setSsSaveShowStarNames(boolean value) {
		ssSaveShowStarNames = value;
	}
	
	public void setSsSaveShowZenith(boolean value) {
		ssSaveShowZenith = value;
	}

	public void setTiltForCompass(boolean b) {
		useShake = b;
	}
	
	public void setTimeFlowIndex(int idx) {
		timeFlowIndex = idx;
	}
	
	public void setTimeFlowLoopAtJD(double value) {
		timeFlowLoopAtJD = value;
	}
	
	public void setTimeFlowLoopToJD(double value) {
		timeFlowLoopToJD = value;
	}
	
	public void setTimeFlowMultiplier(float value) {
		timeFlowMultiplier = value;
	}
	
	public void setTimeFlowSignStartup(int value) {
		timeFlowSignStartup = value;
	}
	
	public void setTimeFlowVisible(boolean b) {
		timeFlowVisible = b;
	}
	
	public void setTonightsBestSort(int newTonightsBestSort) {
		tonightsBestSort = newTonightsBestSort;
	}
	
	public void setToolbarInLandscape(boolean value) {
		toolbarInLandscape = value;
	}
	
	public void setUseCompass(boolean b) {
		useCompass = b;
	}
	
	public void setVariableStarsSort(int newVariableStarsSort) {
		variableStarsSort = newVariableStarsSort;
	}
	
	/**
	 * Exchanges the chart's current values with the saved ssSave copies one pair at a time, so
	 * calling it twice restores the original state. The saved field of view is kept in degrees and
	 * the chart's in radians: a chart at 60 degrees with a saved 90 switches the chart to 90 and
	 * stores 60.
	 */
	public void swapSSSettings() { // swap to solar system settings
		int coordSystem = SkyChart.getCoordinates();
		SkyChart.setCoordinates(getSsSaveDisplayCoordSystem());
		setSsSaveDisplayCoordSystem(coordSystem);
		// Passed through float, so the stored degree value keeps only float precision.
		double fov = (float)AstroLib.RAD_TO_DEG(SkyChart.getFieldAngle());
		SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(getSsSaveDisplayFOV()));
		setSsSaveDisplayFOV(fov);
		boolean showPlanetOrbits = SkyChart.getDrawPlanetOrbits();
		SkyChart.setDrawPlanetOrbits(isSsSaveShowPlanetOrbits());
		setSsSaveShowPlanetOrbits(showPlanetOrbits);
		boolean showSelectedPath = SkyChart.getDrawSelectedObjectPath();
		SkyChart.setDrawSelectedObjectPath(isSsSaveShowSelectedObjectPath());
		setSsSaveShowSelectedObjectPath(showSelectedPath);
		boolean showMoonOrbits = SkyChart.getDrawMoonOrbits();
		SkyChart.setDrawMoonOrbits(isSsSaveShowMoonOrbits());
		setSsSaveShowMoonOrbits(showMoonOrbits);
		double magnitudeLimit = SkyChart.getSolarSystemMagnitudeLimit();
		SkyChart.setSolarSystemMagnitudeLimit(getSsSavePlanetMagnitudeLimit());
		setSsSavePlanetMagnitudeLimit((float)magnitudeLimit);
		boolean showStarLabels = SkyChart.getDrawStarLabels();
		SkyChart.setDrawStarLabels(isSsSaveShowStarNames());
		setSsSaveShowStarNames(showStarLabels);
		boolean showConstellations = SkyChart.getDrawConstellations();
		SkyChart.setDrawConstellations(isSsSaveShowConstellations());
		setSsSaveShowConstellations(showConstellations);
		boolean showConstellationLabels = SkyChart.getDrawConstellationLabels();
		SkyChart.setDrawConstellationLabels(isSsSaveShowConstellationNames());
		setSsSaveShowConstellationNames(showConstellationLabels);
		boolean showDeepSkyObjects = SkyChart.getDrawDeepSkyObjects();
		SkyChart.setDrawDeepSkyObjects(isSsSaveShowDeepSkyObjects());
		setSsSaveShowDeepSkyObjects(showDeepSkyObjects);
		boolean showDeepSkyImages = SkyChart.getDrawDeepSkyImages();
		SkyChart.setDrawDeepSkyImages(isSsSaveShowDeepSkyImages());
		setSsSaveShowDeepSkyImages(showDeepSkyImages);
		boolean showZenithNadir = SkyChart.getDrawZenithNadir();
		SkyChart.setDrawZenithNadir(isSsSaveShowZenith());
		setSsSaveShowZenith(showZenithNadir);
		boolean showMeridian = SkyChart.getDrawMeridianLine();
		SkyChart.setDrawMeridianLine(isSsSaveShowMeridian());
		setSsSaveShowMeridian(showMeridian);
	}
	
    /**
     * During a background read a GPS-named location triggers a new fix; any other case only tells
     * the activity that the location changed.
     */
    private void updateLocation(boolean inBackground) {
    	if (inBackground) {
	        if ((locationName == null) || locationName.equals(gpsLocationName())) {
		        getCurrentLocation(skySafari);
	        }
	        else {
				skySafari.locationChanged();
	        }
        }
        else {
			skySafari.locationChanged();
        }
    }
	
	/**
	 * Refreshes the activity after a load and does nothing without the main activity. The order
	 * is: stop time flow, update the location, show the date, then set up the HUD and panels from
	 * the loaded values.
	 */
	public void updateUIAfterReadingSettings(boolean inBackground) {
		if (skySafari != null) {
			// Time flow is stopped first; later steps restart it only if the startup sign is
			// non-zero.
			if (skySafari.timeFlow != null) {
				skySafari.timeFlow.stopTimeFlowTimer();
			}
			updateLocation(inBackground);
			skySafari.timeDateChanged();
	    	if (!SkySafariApp.SKY_BOX) {
			skySafari.fpsLabel.setVisibility(isShowFPS() ? View.VISIBLE : View.GONE);
			skySafari.showHUDIndicator(isShowHUDAlways() || skySafari.compassOn);
			skySafari.updateHUD();
	    	}
			// When both loop bounds are set, the chart starts at the loop's return date instead of
			// the stored date.
			if ((timeFlowLoopAtJD != 0) && (timeFlowLoopToJD != 0)) {
				skySafari.setJulianDate(timeFlowLoopToJD);
			}
        	if (!SkySafariApp.SKY_BOX) {
			skySafari.timeFlow.setTimeFlowSign(timeFlowSignStartup);
			skySafari.timeFlow.adjustTimeFlowUnits();
			skySafari.timeFlow.adjustTimeFlowBtns();
        	}
			// A non-zero startup sign starts time flow and clears realTime directly, without going
			// through setRealTime, so the update timer is not stopped here.
			if (timeFlowSignStartup == 0) {
				skySafari.timeFlow.stopTimeFlowTimer();
			}
			else {
				realTime = false;
				skySafari.timeFlow.startTimeFlowTimer();
			}
	    	if (!SkySafariApp.SKY_BOX) {
			// Time flow takes precedence over the scope control; when neither should show,
			// whichever panel is visible is toggled off, with time flow checked first.
			if (isTimeFlowVisible()) {
				if (skySafari.timeFlow.getVisibility() == View.INVISIBLE) {
					skySafari.toggleTimeFlow(false);
				}
			}
			else if (isScopeControlVisible()) {
				if (skySafari.scopeControlView.getVisibility() != View.VISIBLE) {
					skySafari.toggleScopeControl(false);
				}
			}
			else {
				if (skySafari.timeFlow.getVisibility() != View.INVISIBLE) {
					skySafari.toggleTimeFlow(false);
				} else if (skySafari.scopeControlView.getVisibility() == View.VISIBLE) {
					skySafari.toggleScopeControl(false);
				}
			}
			// The chart's animation step follows the loaded units index and multiplier.
			SkyChart.setAnimationTimeStep(skySafari.timeFlow.calculateTimeStepForUnitsAndMultiplier(getTimeFlowIndex(), getTimeFlowMultiplier()));
			skySafari.showHUDIndicator(isShowHUDAlways());
			skySafari.adjustButtonVisibility();
			SkyChart.measureFromSelectedObject(false);
	    	}
			SkyChart.setNeedsComputation(true);
		}
	}
	
	/**
	 * Applies a fix to the chart, or passes it to locationPickedListener when one is set. A fix
	 * that is null or lies exactly on latitude 0 or longitude 0 is ignored, and a valid fix
	 * cancels the pending timeout.
	 */
	private void useLocation(Location location) {
    	
 		if ((location == null) || (location.getLongitude() == 0.0) || (location.getLatitude() == 0.0)) {
        	Log.i(TAG, "Ignoring null location");
        	return;
 		}
 		
 		Log.i(TAG, "Using location" + location.toString());
		if (getLocationTimer != null) {
			getLocationTimer.removeCallbacks(getLocationTimerTask);
		}
	
		// The device's standard UTC offset in days, without daylight saving: UTC-5 is -18,000,000
		// ms, about -0.2083 days, and the listener gets it back in hours as -5.
		double gmtOffset = TimeZone.getDefault().getRawOffset()/(24.0*3600.0*1000.0);
		if (locationPickedListener != null) {
			UserLocation userLocation = new UserLocation();
			userLocation.locationName = Settings.gpsLocationName();
			userLocation.latitude = location.getLatitude();
			userLocation.longitude = location.getLongitude();
			userLocation.altitude = location.getAltitude();				
			userLocation.timeZone = gmtOffset * 24.0;
			locationPickedListener.locationPicked(userLocation);
		}
		else {
			boolean jdRequiredTimezone = (SkySafariApp.SKY_WEEK || ((skySafari != null) && skySafari.skyWeekMode));
			if (jdRequiredTimezone && (SkyChart.getCoordinates() == 2)) { // horizon coordinates: keep the local time when the timezone changes
				// Shifting the Julian date by the old offset minus the new one keeps the local
				// clock time: going from offset 0 to -0.2083 days adds 0.2083 days.
				if (gmtOffset != SkyChart.getTimeZone()) {
					double julianDate = SkyChart.getJulianDate() + SkyChart.getTimeZone() - gmtOffset;
					SkyChart.setJulianDate(julianDate);
				}
			}
			SkyChart.setLocation(AstroLib.DEG_TO_RAD(location.getLongitude()), AstroLib.DEG_TO_RAD(location.getLatitude()), location.getAltitude());             	 
			// The platform's geomagnetic model gives the declination in degrees for this fix at
			// the current time; it is converted to radians for the compass sensor fusion.
			GeomagneticField field = new GeomagneticField((float)location.getLatitude(), (float)location.getLongitude(), (float)location.getAltitude(), System.currentTimeMillis());
			skySafari.sensorFusion.setMagneticDeclination(AstroLib.DEG_TO_RAD(field.getDeclination()));
			setLocationName(Settings.gpsLocationName());
			SkyChart.setTimeZone(gmtOffset);
			
		// Both the recompute request and the locationChanged call sit inside the else branch, so a
		// location delivered to the listener triggers neither.
		SkyChart.setNeedsComputation(true);
		if (skySafari != null) {
			skySafari.locationChanged();
		}
		}		
 	}
}
