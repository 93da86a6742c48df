/*
 * Builds the table of data locations behind the app's bundled and downloadable content, and
 * answers which location serves a given asset path and whether it is ready. initialize walks the
 * parallel module tables in SkySafariDataModuleConfig. For each distinct location id it creates an
 * expansion-file location under obbDir or an assets location, maps every module name to its id,
 * and then runs a prepare pass. A prepare pass initializes each location in download order,
 * tallies ready and unready counts and sizes, and can queue unready ones on a download task.
 * initialize must run before any other method, since it creates both maps.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

class SkySafariDataLocationManager {
    private static final String TAG = "SkySafariDataLocationManager";
    /**
     * Sentinel the four counters hold until the first prepare pass; while needsDownloadCnt is -1,
     * locationsReady returns false.
     */
    public static final int SSDL_UNINITIALIZED = -1;

    private File obbDir;
    /**
     * Module name (e.g. "SkyInfo/Images") to location id; only names from MODULE_NAMES are keys,
     * so these decide which asset path prefixes resolve.
     */
    private HashMap<String, String> dataModuleNames;
    /**
     * Location id to location; it also holds the "SkyData/SolarSystem.skydat" entry, which no
     * module name maps to, so asset-path lookups never reach it but prepare, stale-file and
     * file-location passes do.
     */
    private HashMap<String, SkySafariDataLocation> dataLocations;

    private int downloadedCnt = SSDL_UNINITIALIZED;
    private long downloadedSize = SSDL_UNINITIALIZED;
    private int needsDownloadCnt = SSDL_UNINITIALIZED;
    private long needsDownloadSize = SSDL_UNINITIALIZED;

    private static boolean BY_PASS_ASSET_CHECK = false;

    public SkySafariDataLocationManager(File obbDir) {
        this.obbDir = obbDir;
    }

    /**
     * Removes every entry of obbDir whose absolute path is not some location's target file, so
     * only files a location claims survive; needs initialize first, as dataLocations is null until
     * then.
     */
    public void deleteStaleFilesFromObbDir() {
        File[] filesInDir = obbDir.listFiles();
        // listFiles gives null when obbDir is missing or unreadable, leaving nothing to clean.
        if (filesInDir == null) {
            return;
        }

        for (int i = 0; i < filesInDir.length; i++) {
            boolean toDelete = true;
            String fPath = filesInDir[i].getAbsolutePath();
            Collection<SkySafariDataLocation> locations = dataLocations.values();
            Iterator<SkySafariDataLocation> iterator = locations.iterator();
            while (iterator.hasNext()) {
                SkySafariDataLocation loc = iterator.next();
                File targetFile = loc.getTargetFile();
                if (targetFile != null) {
                    String path = targetFile.getAbsolutePath();
                    if (fPath.equals(path)) {
                        // we found a dataLocation for this file, don't delete it.
                        toDelete = false;
                        break;
                    }
                }
            }

            if (toDelete) {
                filesInDir[i].delete();
            }
        }
    }

    /**
     * Localized display name for an expansion location; a null name gives null, and unknown names
     * fall back to the name with each slash turned into " - ", e.g. "Icons/Generic" becomes "Icons
     * - Generic".
     */
    private String displayNameFromModuleName(String mName) {
        if (mName == null) { return null; }
        if (mName.equals("SkyData/GAIAStars.skydat")) {
            return SkySafariApp.retrieveString(R.string.assetupdater_displayname_GAIAStars);
        }
        if (mName.equals("SkyData")) {
            return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyData);
        }
        if (mName.equals("SkyData/JPLEph")) {
            return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyData_JPLEph);
        }
        if (mName.equals("SkyImages")) {
            return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyImages);
        }
        if (mName.equals("SkyImages/Models")) {
            return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyImages_Models);
        }
        if (mName.equals("SkyImages/Horizons")) {
            return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyImages_Horizons);
        }
        if (mName.equals("Pronunciations")) {
            return SkySafariApp.retrieveString(R.string.assetupdater_displayname_Pronunciations);
        }
        if (mName.equals("SkyAudio")) {
            return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyAudio);
        }
        if (mName.equals("SkyInfo")) {
            return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyInfo);
        }
        if (mName.equals("SkyInfo/Images")) {
            return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyInfo_Images);
        }
        if (mName.equals("SkyInfo/images-iPad")) {
            return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyInfo_images_iPad);
        }
        if (mName.equals("SkyInfo/ObjectInfoImages")) {
            return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyInfo_ObjectInfoImages);
        }
        if (mName.equals("Icons")) {
            return SkySafariApp.retrieveString(R.string.assetupdater_displayname_Icons);
        }
        if (mName.equals("AmbientSounds")) {
            return SkySafariApp.retrieveString(R.string.assetupdater_displayname_AmbientSounds);
        }
        return mName.replace("/", " - ");
    }
    /**
     * Sort key for the prepare pass, lower first; a null name sorts last at 1000, while an
     * unrecognized name gets 0 and ties with the solar system file.
     */
    private int downloadOrderFromModuleName(String mName) {
        if (mName == null) { return 1000; }

        // downloads will happen in order from these constants.  Unrecognized content
        // will be downloaded first.
        final int SOLAR_SYSTEM_STARS_ORDER = 0;
        final int GAIA_STARS_ORDER = 1;
        final int SKYDATA_ORDER = 2;
        final int JPLEPH_ORDER = 3;
        final int SKYIMAGES_ORDER = 4;
        final int SKYIMAGES_MODELS_ORDER = 5;
        final int SKYIMAGES_HORIZONS_ORDER = 6;
        final int PRONUNCIATIONS_ORDER = 7;
        final int SKYAUDIO_ORDER = 8;
        final int SKYINFO_ORDER = 9;
        final int SKYINFO_IMAGES_ORDER = 10;
        final int SKYINFO_iPAD_ORDER = 11;
        final int SKYINFO_OBJECTINFOIMAGES_ORDER = 12;
        final int ICONS_ORDER = 13;
        final int AMBIENTSOUNDS_ORDER = 14;

        if (mName.equals("SkyData/SolarSystem.skydat")) {
            return SOLAR_SYSTEM_STARS_ORDER;
        }
        if (mName.equals("SkyData/GAIAStars.skydat")) {
            return GAIA_STARS_ORDER;
        }
        if (mName.equals("SkyData")) {
            return SKYDATA_ORDER;
        }
        if (mName.equals("SkyData/JPLEph")) {
            return JPLEPH_ORDER;
        }
        if (mName.equals("SkyImages")) {
            return SKYIMAGES_ORDER;
        }
        if (mName.equals("SkyImages/Models")) {
            return SKYIMAGES_MODELS_ORDER;
        }
        if (mName.equals("SkyImages/Horizons")) {
            return SKYIMAGES_HORIZONS_ORDER;
        }
        if (mName.equals("Pronunciations")) {
            return PRONUNCIATIONS_ORDER;
        }
        if (mName.equals("SkyAudio")) {
            return SKYAUDIO_ORDER;
        }
        if (mName.equals("SkyInfo")) {
            return SKYINFO_ORDER;
        }
        if (mName.equals("SkyInfo/Images")) {
            return SKYINFO_IMAGES_ORDER;
        }
        if (mName.equals("SkyInfo/images-iPad")) {
            return SKYINFO_iPAD_ORDER;
        }
        if (mName.equals("SkyInfo/ObjectInfoImages")) {
            return SKYINFO_OBJECTINFOIMAGES_ORDER;
        }
        if (mName.equals("Icons")) {
            return ICONS_ORDER;
        }
        if (mName.equals("AmbientSounds")) {
            return AMBIENTSOUNDS_ORDER;
        }

        // default to most likely needed.
        return 0;
    }

    /**
     * Calling this again replaces both maps with new location objects.
     */
    void initialize(Context context) {
        // this SkySafariDataLocationManager is configured with a list of
        // locations.  Each of these locations is a unique asset-source
        // that needs to be investigated and possibly downloaded.
        dataLocations = new HashMap<String, SkySafariDataLocation>();

        // the Solar System Stars have their own location
        SkySafariDataLocationElements ssSolarSystem = new SkySafariDataLocationElements();
        dataLocations.put("SkyData/SolarSystem.skydat", ssSolarSystem);

        // add a mapping from each moduleName to its location in this manager
        dataModuleNames = new HashMap<>();

        // mkdirs is retried for each later obb location until one call reports it created the
        // directory; when obbDir already exists every call returns false.
        boolean didMkobbDir = false;
        for (int i = 0; i < SkySafariDataModuleConfig.MODULE_NAMES.length; i++) {
            String mName = SkySafariDataModuleConfig.MODULE_NAMES[i];
            String lId = SkySafariDataModuleConfig.LOCATION_ID_FOR_MODULE[i];

            // the map is used to find the location for each module
            dataModuleNames.put(mName, lId);

            // Only the first module seen for a location id creates the location, so its display
            // name, order and fallback would apply to any later module sharing that id; in the
            // shown table every id is distinct.
            SkySafariDataLocation loc = dataLocations.get(lId);
            if (loc == null) {
                // create the location according to its type
                String lType = SkySafariDataModuleConfig.LOCATION_TYPE_FOR_MODULE[i];

                // Only "obb" and "assets" are handled; a module of any other type keeps its
                // name-to-id mapping but gets no location, so lookups for it return null.
                if (lType.equals("obb")) {
                    Log.d(TAG, mName + " " + lId + " obb");
                    if (! didMkobbDir) {
                        didMkobbDir = obbDir.mkdirs();
                    }

                    String fallback = SkySafariDataModuleConfig.LOCATION_FALLBACK_FOR_MODULE[i];
                    loc = new SkySafariDataLocationObb(lId, obbDir, fallback,
                            displayNameFromModuleName(mName),
                            downloadOrderFromModuleName(mName), "");

                    dataLocations.put(lId, loc);
                } else if (lType.equals("assets")) {
                    Log.d(TAG, mName + " " + lId + " assets");
                    loc = new SkySafariDataLocationAssets(context);
                    dataLocations.put(lId, loc);
                }
            }
        }

        // now that we know all of the dataLocations, prepare them
        locationsPrepare();
    }


    /**
     * Resolves asset path to module name to location id to location, returning null at whichever
     * step finds nothing.
     */
    public SkySafariDataLocation locationFromAssetPath(String assetPath) {
        String moduleName = moduleNameFromAssetPath(assetPath);
        if (moduleName == null) { return null; }

        String lId = dataModuleNames.get(moduleName);
        if (lId == null) { return null; }

        SkySafariDataLocation loc = dataLocations.get(lId);

        return loc;
    }
    public boolean locationsReady() {
        if (needsDownloadCnt == 0) {
            return true;
        }
        return false;
    }
    /**
     * False when the path maps to no location; otherwise the location's own readiness, which for
     * expansion files means its zip was opened.
     */
    public boolean locationReadyForAssetPath(String assetPath) {
        SkySafariDataLocation loc = locationFromAssetPath(assetPath);
        if (loc == null) { return false; }

        return loc.isReady();
    }

    public void locationsPrepare() {
        locationsPrepareAndAddToTaskIfNecessary(null);

    }
    /**
     * Resets all four counters first so repeated calls don't accumulate. Locations are visited in
     * ascending download order, e.g. GAIA stars (1) before SkyData (2) before JPLEph (3), so a
     * non-null task gets URL, target and size of each unready one in that order. Returns the
     * unready count.
     */
    public int locationsPrepareAndAddToTaskIfNecessary(DataDownloaderAsyncTask task) {
        downloadedCnt = 0;
        downloadedSize = 0;
        needsDownloadCnt = 0;
        needsDownloadSize = 0;

        ArrayList<String> keys = new ArrayList<String>(dataLocations.keySet());
        keys.sort(new Comparator<String>() {
            @Override
            public int compare(String lhsStr, String rhsStr) {

                SkySafariDataLocation lhs = dataLocations.get(lhsStr);
                SkySafariDataLocation rhs = dataLocations.get(rhsStr);

                return (lhs.getDownloadOrder() - rhs.getDownloadOrder());
            }
        });


        // now that we know all of the dataLocations, prepare and find the ones that are not ready.
        for (String key : keys) {
            SkySafariDataLocation loc = dataLocations.get(key);
            if (loc == null) { continue; }

            // initialize must come before isReady, because for expansion locations it is what
            // opens the zip that isReady checks for.
            loc.initialize();
            if (!loc.isReady()) {
                Log.d(TAG, loc.getTargetFile() + " NOT ready");
                needsDownloadCnt++;
                needsDownloadSize += loc.getFileSize();

                if (task != null) {
                    task.addFile(loc.getDownloadURL(), loc.getTargetFile(), loc.getFileSize());
                }
            } else {
                Log.d(TAG, key + " IS ready");
                downloadedCnt++;
                downloadedSize += loc.getFileSize();
            }

        }
        return needsDownloadCnt;
    }
    /**
     * These four getters report the latest prepare pass, and each is -1 before the first.
     */
    public int locationsReadyCnt() {
        return downloadedCnt;
    }
    public long locationsReadySize() {
        return downloadedSize;
    }
    public int locationsUnreadyCnt() {
        return needsDownloadCnt;
    }
    public long locationsUnreadySize() {
        return needsDownloadSize;
    }

    /**
     * Maps absolute target path to location, leaving out locations with no target file or a
     * non-positive expected size.
     */
    public HashMap<String, SkySafariDataLocation> getFileLocations() {
        HashMap<String, SkySafariDataLocation> f2l = new HashMap<String, SkySafariDataLocation>();

        for (SkySafariDataLocation loc : dataLocations.values()) {
            File targetFile = loc.getTargetFile();
            if (targetFile != null) {
                if (loc.getFileSize() > 0) {
                    f2l.put(targetFile.getAbsolutePath(), loc);
                }
            }
        }
 
        return f2l;
    }

    private String moduleNameFromAssetPath(String assetPath) {
        if (assetPath == null) { return null; }

        // asset paths may be given as file:///skysafaridata/<module>/...
        if (assetPath.startsWith("file:///skysafaridata/")) {
            int s = "file:///skysafaridata/".length();
            assetPath = assetPath.substring(s);
        }

        String moduleName = null;
        String[] components = assetPath.split("/");
        if (components.length == 0) {
            return null;
        }
        String testName = components[0];
        if (components.length > 1) {
            testName += "/";
            testName += components[1];
            if (dataModuleNames.containsKey(testName)) {
                moduleName = testName;
                Log.v(TAG, "dataModuleFromAsset " + moduleName);

            }
        }
        if (moduleName == null) {
            if (dataModuleNames.containsKey(components[0])) {
                moduleName = components[0];
            }
        }

        return moduleName;
    }


}
