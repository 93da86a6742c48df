/*
 * Parallel tables describing each data module: index i of every array refers to the same module,
 * so all arrays must keep the same length and order. The manager reads names, location ids, types
 * and fallbacks; a fallback names another module (SkyData falls back to Fallback_SkyData, an
 * assets module), and an empty string means none.
 */
package com.norvelin.skysafari;

public class SkySafariDataModuleConfig
{
    public static final String[] MODULE_NAMES = { "AmbientSounds", "Fallback_SkyData", "Fallback_SkyImages", "Help", "Icons", "Icons/Generic",
            "Pronunciations", "Shaders", "SkyAudio", "SkyData", "SkyData/GAIAStars.skydat", "SkyData/JPLEph", "SkyImages", "SkyImages/Horizons",
            "SkyImages/Models", "SkyInfo", "SkyInfo/Images", "SkyInfo/ObjectInfoImages", "SkyInfo/images-iPad", "StarSense"};
    public static final String[] CATEGORY_FOR_MODULE =	{ "sound","database","image","info","image","image","sound","code",
            "sound","database","database","database","image","image","image","info","info","info","info","sound"};
    /**
     * The manager recognizes only "obb" and "assets" here.
     */
    public static final String[] LOCATION_TYPE_FOR_MODULE = {"obb", "assets", "assets", "assets", "obb", "assets",
            "obb", "assets", "obb","obb","obb",
            "obb", "obb", "obb", "obb", "obb",
            "obb", "obb", "obb", "assets" };

    public static final String[] LOCATION_ID_FOR_MODULE = {"ambientsounds", "fallback_skydata", "fallback_skyimages", "help", "icons", "icons_generic",
            "pronunciations", "shaders", "skyaudio", "skydata", "skydata_gaiastars",
            "skydata_jpleph", "skyimages", "skyimages_horizons", "skyimages_models", "skyinfo",
            "skyinfo_images", "skyinfo_objectinfoimages", "skyinfo_images_ipad", "starsense"};

    public static final String[] LOCATION_FALLBACK_FOR_MODULE =	{ "", "", "", "", "", "", "", "",
            "", "Fallback_SkyData", "", "",
            "Fallback_SkyImages", "","", "",
            "", "",  "","" };
}
