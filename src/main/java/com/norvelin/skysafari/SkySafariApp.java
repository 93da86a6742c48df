/*
 * Sets up the application process. On creation it records the instance, loads the native skychart
 * library and derives the edition from the package name, then starts push messaging, analytics,
 * the Parse layer and subscriptions only where the derived flags call for them. checkAppFlavor
 * fills the static edition flags, appName and appID, then computes every DOES_* feature flag from
 * them, and the rest of the app reads these static fields. The class also hands out a shared image
 * processing pipeline and reports whether the native chart exists. It translates strings coming
 * from native code by turning them into keys for cpp_ string resources.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.onesignal.OneSignal;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.norvelin.skysafari.scparse.SCParse;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

public class SkySafariApp extends MultiDexApplication implements FlurryAgentListener {

    /**
     * Edition code set by checkAppFlavor from the *_TYPE constants; stays -1 when the package name
     * matches no known edition.
     */
    private static int appID = -1;

    private static final String TAG = "SkySafariApp";

    /**
     * Default locale as first seen in attachBaseContext; null until then.
     */
    private static Locale systemLocale = null;
    private static String appName = "Unknown";
    /**
     * Edition flags; checkAppFlavor sets at most one of the first nine to true, because every
     * branch after the first match is skipped.
     */
    public static boolean
            SKY_SAFARI_LITE     = false,
            SKY_SAFARI_PLUS     = false,
            SKY_SAFARI_PRO      = false,
            SKY_PORTAL          = false,
            STAR_SEEK           = false,
            STELLA_ACCESS       = false,
            SKY_WEEK            = false,
            SKY_BOX             = false,
            CELESTRON_ORIGIN    = false,
            FOR_CHROME          = false;

    /**
     * Edition codes are fixed numbers, not positions in declaration order (SKY_BOX_TYPE is 6 but
     * comes after STELLA_ACCESS_TYPE at 13), so compare against the constants.
     */
    public static final int SKY_SAFARI_LITE_TYPE    = 1;
    public static final int SKY_SAFARI_PLUS_TYPE    = 2;
    public static final int SKY_SAFARI_PRO_TYPE     = 3;
    public static final int SKY_WEEK_TYPE           = 4;
    public static final int SKY_PORTAL_TYPE         = 7;
    public static final int STAR_SEEK_TYPE          = 12;
    public static final int STELLA_ACCESS_TYPE      = 13;
    public static final int SKY_BOX_TYPE            = 6;
    public static final int CELESTRON_ORIGIN_TYPE   = 14;

    /**
     * Feature switches, each recomputed in checkAppFlavor purely from the edition flags; they stay
     * false until onCreate runs it, so reading them earlier sees every feature off.
     */
    public static boolean
            DOES_SCOPE                   = false,
            DOES_RATING                  = false,
            DOES_PUSH                    = false,
            DOES_FLURRY                  = false,
            DOES_DSS_VIEWER              = false,
            DOES_PARSE                   = false,
            DOES_IAP                     = false,
            DOES_SUBSCRIPTIONS           = false,
            DOES_AMBIENT_SOUND           = false,
            DOES_LOCAL_NOTIFICATIONS     = false,
            DOES_VOICE_CONTROL           = false,
            DOES_ON_SCREEN_INFO_BUTTON   = false,
            DOES_EQUIPMENT               = false,
            DOES_OBSERVING_LISTS         = false,
            DOES_SKYCAST_GUIDING         = false,
            DOES_SKYCAST_FOLLOWING       = false,
            DOES_EVENT_FINDER            = false,
            DOES_IMAGING                 = false,
            DOES_NETWORK_DISCOVERY       = false,
            DOES_AI_PROCESSING           = false,
            DOES_VIDEO_REPLAY            = false,
            DOES_ORIGIN_SIMULATOR        = false;

    /**
     * The single-eclipse edition opens its eclipse guide, audio timer and orbit view without a
     * subscription. No package here is that edition, so it stays false.
     */
    public static boolean ONE_ECLIPSE = false;

    public static boolean DOES_NIGHTVISION_PROGRAMMATICALLY() {
        return false;
    }

    public static String appName() {
        return appName;
    }

    public static int appID() {
        return appID;
    }

    static public SkySafariApp getInstance() {return instance;}

    /**
     * Post-processes the Origin's stacked images, adjusts photos and builds replay videos;
     * created on first use and shared.
     */
    private IImageProcessingPipeline imageProcessingPipeline;

    /**
     * Synchronized so two threads asking at once can't each create a pipeline; both get the same
     * instance.
     */
    public synchronized IImageProcessingPipeline getImageProcessingPipeline() {
        if (imageProcessingPipeline == null) {
            imageProcessingPipeline = new ImageProcessingPipeline();
        }
        return imageProcessingPipeline;
    }

    /**
     * Set in onCreate and null before then, so getInstance is only useful once the application has
     * been created.
     */
    static private SkySafariApp instance;
    static public Locale getSystemLocale() { return systemLocale; }

    @Override
    protected void attachBaseContext(Context base) {
        // Only the first call records the locale, so getSystemLocale keeps that first value even
        // if the process default changes afterwards.
        if (systemLocale == null) {
            systemLocale = Locale.getDefault();
        }
        Log.d(TAG, "attachBaseContext");
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first so code reached from the steps below, such as retrieveString's fallback or
        // SkySafariAudio.getInstance, can find the application.
        instance = this;

        Log.d(TAG, "onCreate: ");

        // Load the skychart shared library
        Log.d(TAG, "loading skychart shared library.");
        // Loaded before any flag or SDK work, so the native code it provides is available to
        // everything started below.
        System.loadLibrary("skychart");

        // Must come before the checks below: every DOES_* flag starts false, so skipping this
        // would leave push, analytics, Parse and subscriptions all unconfigured.
        checkAppFlavor();

        if (SkySafariApp.DOES_PUSH) {
            String oneSignalApplicationId = SkySafariApp.getOneSignalApplicationId();
            // getOneSignalApplicationId returns an empty ID only when no push edition is set, in
            // which case OneSignal setup is skipped.
            if (oneSignalApplicationId.length() > 0) {
                OneSignal.setLogLevel(OneSignal.LOG_LEVEL.ERROR, OneSignal.LOG_LEVEL.NONE);
                OneSignal.initWithContext(this);
                OneSignal.setAppId(oneSignalApplicationId);
            }
        }

        String flurryApplicationKey = SkySafariApp.getFlurryApplicationKey();
        // Both conditions are needed: SKY_WEEK has DOES_FLURRY set, but getFlurryApplicationKey
        // has no branch for it, so it gets an empty key and Flurry is not built.
        if (SkySafariApp.DOES_FLURRY && flurryApplicationKey.length() > 0) {
            // configure Flurry
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withListener(this)
                    .build(this, flurryApplicationKey);
        }

        if (SkySafariApp.DOES_PARSE) {
            SCParse.onCreate(this);
        }

        if (SkySafariApp.DOES_SUBSCRIPTIONS) {
            // DOES_SUBSCRIPTIONS covers exactly the three editions getRevenueCatApiKey has keys
            // for, so its empty fallback is not reached from here.
            Purchases.configure(new PurchasesConfiguration.Builder(this, getRevenueCatApiKey()).build());
        }
    }

    /**
     * Creates the native sky chart unless one exists. SkyChart.createSkyChart reads the main
     * activity (its files folder and, in Pro, its extension catalogs), so before SkySafariActivity
     * exists this does nothing, and that activity creates the chart in its own onCreate.
     */
    public void createSkyChart() {
        if (SkyChart.getCSkyChartPtr() == 0 && SkySafariActivity.currentInstance != null) {
            SkyChart.createSkyChart(SkySafariActivity.currentInstance);
        }
    }

    /**
     * True once the chart exists, and also while there is no SkySafariActivity yet, because
     * starting that activity creates the chart.
     */
    public boolean isSkyChartReady() {
        return SkyChart.getCSkyChartPtr() != 0 || SkySafariActivity.currentInstance == null;
    }

    /**
     * Branches are tried in order, and wasAppFlavorSet skips the rest after a match, so at most
     * one edition wins. An unknown package leaves every edition flag false, appName "Unknown" and
     * appID -1, and since each DOES_* value below is built from those flags or is false, every
     * feature stays off. With CELESTRON_ORIGIN set, for example, DOES_SCOPE, DOES_PARSE,
     * DOES_OBSERVING_LISTS and the five imaging-related flags become true, while DOES_PUSH,
     * DOES_FLURRY and DOES_SUBSCRIPTIONS stay false.
     */
    private void checkAppFlavor() {
        // Set flavor based on package name
        String packageName = getPackageName();
        boolean wasAppFlavorSet = false;

        if (packageName.equals("com.norvelin.skysafari5")) {
            SKY_SAFARI_LITE = true;
            appName = "SkySafari";
            appID = SKY_SAFARI_LITE_TYPE;
            wasAppFlavorSet = true;
        }

        if (!wasAppFlavorSet && packageName.equals("com.norvelin.skysafari7plus")) {
            SKY_SAFARI_PLUS = true;
            appName = "SkySafari Plus";
            appID = SKY_SAFARI_PLUS_TYPE;
            wasAppFlavorSet = true;
        }

        if (!wasAppFlavorSet && packageName.equals("com.norvelin.skysafari7pro")) {
            SKY_SAFARI_PRO = true;
            appName = "SkySafari Pro";
            appID = SKY_SAFARI_PRO_TYPE;
            wasAppFlavorSet = true;
        }

        if (!wasAppFlavorSet && packageName.equals("com.celestron.skyportal")) {
            SKY_PORTAL = true;
            appName = "Celestron SkyPortal";
            appID = SKY_PORTAL_TYPE;
            wasAppFlavorSet = true;
        }

        if (!wasAppFlavorSet && packageName.equals("com.oriontelescopes.starseek6")) {
            STAR_SEEK = true;
            appName = "StarSeek 6";
            appID = STAR_SEEK_TYPE;
            wasAppFlavorSet = true;
        }

        if (!wasAppFlavorSet && packageName.equals("com.meade.stellaaccess")) {
            STELLA_ACCESS = true;
            appName = "Stella Access";
            appID = STELLA_ACCESS_TYPE;
            wasAppFlavorSet = true;
        }

        if (!wasAppFlavorSet && packageName.equals("com.skyandtelescope.skyweek12")) {
            SKY_WEEK = true;
            appName = "SkyWeek";
            appID = SKY_WEEK_TYPE;
            wasAppFlavorSet = true;
        }

        if (!wasAppFlavorSet && packageName.equals("com.celestron.skybox")) {
            SKY_BOX = true;
            appName = "StarSense Explorer";
            appID = SKY_BOX_TYPE;
            wasAppFlavorSet = true;
        }

        if (!wasAppFlavorSet && packageName.equals("com.celestron.origin")) {
            CELESTRON_ORIGIN = true;
            appName = "Origin";
            appID = CELESTRON_ORIGIN_TYPE;
        }

        // Independent of edition; true only when the manufacturer string is exactly "chromium",
        // case included.
        FOR_CHROME = Build.MANUFACTURER.equals("chromium");

        // Calculate convenience values
        DOES_SCOPE = SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SKY_PORTAL || CELESTRON_ORIGIN || STAR_SEEK || STELLA_ACCESS || SKY_BOX;
        DOES_RATING = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
        DOES_PUSH = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SKY_PORTAL || STAR_SEEK || STELLA_ACCESS || SKY_BOX;
        DOES_FLURRY = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SKY_WEEK || SKY_PORTAL || STAR_SEEK || STELLA_ACCESS;
        DOES_DSS_VIEWER = SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS;
        DOES_AMBIENT_SOUND = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS;
        DOES_LOCAL_NOTIFICATIONS = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS;
        DOES_VOICE_CONTROL = false;
        DOES_IAP = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
        DOES_SUBSCRIPTIONS = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
        DOES_PARSE = SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SKY_PORTAL || CELESTRON_ORIGIN || SKY_BOX;
        DOES_IMAGING = CELESTRON_ORIGIN;
        DOES_NETWORK_DISCOVERY = CELESTRON_ORIGIN;
        DOES_AI_PROCESSING = CELESTRON_ORIGIN;
        DOES_VIDEO_REPLAY = CELESTRON_ORIGIN;
        DOES_ORIGIN_SIMULATOR = CELESTRON_ORIGIN;
        DOES_ON_SCREEN_INFO_BUTTON = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
        DOES_EQUIPMENT = SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
        DOES_OBSERVING_LISTS  = SKY_SAFARI_PLUS || SKY_SAFARI_PRO || CELESTRON_ORIGIN;
        DOES_SKYCAST_GUIDING = SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
        DOES_SKYCAST_FOLLOWING = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
        DOES_EVENT_FINDER = SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
    }

    @Override
    public void onSessionStarted() {
        // Flurry calls this because onCreate registers the app with withListener(this); it only
        // logs.
        Log.i("MyApplication", "Flurry session started");
    }

    /**
     * Checks editions in a fixed order and returns the first match's key. Editions with no branch
     * (SKY_WEEK, CELESTRON_ORIGIN, or none set) get an empty string, which onCreate treats as no
     * analytics.
     */
    public static String getFlurryApplicationKey() {
        if (SkySafariApp.SKY_SAFARI_LITE) {
            return "FLURRY_API_KEY_LITE";
        }
        else if (SkySafariApp.SKY_SAFARI_PLUS) {
            return "FLURRY_API_KEY_PLUS";
        }
        else if (SkySafariApp.SKY_SAFARI_PRO) {
            return "FLURRY_API_KEY_PRO";
        }
        else if (SkySafariApp.SKY_PORTAL) {
            return "FLURRY_API_KEY_SKY_PORTAL";
        }
        else if (SkySafariApp.STAR_SEEK) {
            return "FLURRY_API_KEY_STAR_SEEK";
        }
        else if (SkySafariApp.STELLA_ACCESS) {
            return "FLURRY_API_KEY_STELLA_ACCESS";
        }
        else if (SkySafariApp.SKY_BOX) {
            return "FLURRY_API_KEY_SKY_BOX";
        }
        return "";
    }

    /**
     * Same order and empty fallback as getFlurryApplicationKey; the listed editions are exactly
     * those in DOES_PUSH, so every push-enabled edition gets a non-empty ID.
     */
    private static String getOneSignalApplicationId() {
        if (SkySafariApp.SKY_SAFARI_LITE) {
            return "ONESIGNAL_APP_ID_LITE";
        }
        else if (SkySafariApp.SKY_SAFARI_PLUS) {
            return "ONESIGNAL_APP_ID_PLUS";
        }
        else if (SkySafariApp.SKY_SAFARI_PRO) {
            return "ONESIGNAL_APP_ID_PRO";
        }
        else if (SkySafariApp.SKY_PORTAL) {
            return "ONESIGNAL_APP_ID_SKY_PORTAL";
        }
        else if (SkySafariApp.STAR_SEEK) {
            return "ONESIGNAL_APP_ID_STAR_SEEK";
        }
        else if (SkySafariApp.STELLA_ACCESS) {
            return "ONESIGNAL_APP_ID_STELLA_ACCESS";
        }
        else if (SkySafariApp.SKY_BOX) {
            return "ONESIGNAL_APP_ID_SKY_BOX";
        }
        return "";
    }

    /**
     * One key per flavor with DOES_SUBSCRIPTIONS, the same ordering as getFlurryApplicationKey.
     */
    private static String getRevenueCatApiKey() {
        if (SkySafariApp.SKY_SAFARI_LITE) {
            return "REVENUECAT_API_KEY_LITE";
        }
        else if (SkySafariApp.SKY_SAFARI_PLUS) {
            return "REVENUECAT_API_KEY_PLUS";
        }
        else if (SkySafariApp.SKY_SAFARI_PRO) {
            return "REVENUECAT_API_KEY_PRO";
        }
        return "";
    }


    //*** Translations for cpp strings

    private static final String javaStringUid(String string) {
        // Builds the resource name a translated native string is stored under. Special characters
        // are spelled out, anything outside ASCII letters, digits and underscore is dropped, and
        // the absolute hash of the spelled-out text is appended. "Hello, 50%" becomes
        // "Hellocomma_50percent", so the key is "cpp_Hellocomma_50percent_" followed by that hash.
        // Characters dropped from the name still change the hash, which keeps strings that differ
        // only in such characters apart.
        String constantString = noSpecialChars(string);
        String allowedLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_";
        String baseUid = "";
        for (int i=0; i<constantString.length(); ++i) {
            String g = constantString.substring(i, i+1);
            if (!allowedLetters.contains(g)) continue;
            baseUid += g;
        }
        int uid = Math.abs(constantString.hashCode());
        return "cpp_" + baseUid + "_" + uid;
    }

    private static final String noSpecialChars(String string) {
        // Replacements run in sequence, so order matters: "%1$" to "%9$" are replaced before the
        // bare "%", turning "%1$s" into "percents" rather than "percent1$s", and none of the
        // inserted words contain characters that a later replacement would change.
        return string
                .replace("%1$", "percent")
                .replace("%2$", "percent")
                .replace("%3$", "percent")
                .replace("%4$", "percent")
                .replace("%5$", "percent")
                .replace("%6$", "percent")
                .replace("%7$", "percent")
                .replace("%8$", "percent")
                .replace("%9$", "percent")
                .replace("%", "percent") // For non-indexed %
                .replace(".", "dot")
                .replace("+", "plus")
                .replace("º", "degree")
                .replace(",", "comma")
                .replace(" ", "_")
                .replace("&", "amp")
                .replace(";", "period")
                .replace("\"", "doublequote")
                .replace("\\", "backslash")
                .replace("/", "slash")
                .replace("'", "singlequote")
                .replace("\n", "newline")
                .replace("\t", "tab");
    }

    /**
     * Maps cpp_ resource names to their text; filled on the first retrieveStringCpp call and
     * reused afterwards.
     */
    private static HashMap<String, String> cpp_hashToTranslationMap = new HashMap<>();
    public static String retrieveStringCpp(String javaString) {
        // Built lazily by reflecting over every R.string field whose name starts with cpp_; a
        // field that fails to read is logged and left out.
        if (cpp_hashToTranslationMap.size() == 0){
            Field[] fields = R.string.class.getFields();
            for (Field field : fields) {
                if (!field.getName().startsWith("cpp_")) continue;
                try {
                    int resId = (Integer)field.get(null);
                    String translationBeforeFix = retrieveString(resId);
                    StringBuffer buffer = new StringBuffer();
                    // Splitting on single spaces and rejoining drops trailing spaces, because
                    // split discards trailing empty parts, and the substring below removes the
                    // space added after the last part; edge whitespace is restored from the source
                    // further down.
                    String[] parts = translationBeforeFix.split(" ");
                    for (String part : parts) {
                        if (part.startsWith("%")) {
                            buffer.append(part);
                        }
                        else {
                            buffer.append(part);
                        }
                        buffer.append(" ");
                    }
                    String translation = buffer.substring(0, buffer.length() - 1);
                    cpp_hashToTranslationMap.put(field.getName(), translation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The source text goes through the same transformation used to name the resources, so a
        // source string that matches a resource's original text finds its cpp_ entry.
        String key = javaStringUid(javaString);
        if (cpp_hashToTranslationMap.containsKey(key)) {
            String translation = cpp_hashToTranslationMap.get(key);
            // Leading or trailing space, newline or tab in the source is copied onto the
            // translation when it lacks one; source " km" with translation "km" returns " km".
            String[] toCheck = new String[]{ " ", "\n", "\t" };
            for (String c : toCheck) {
                if (javaString.startsWith(c))
                    if (!translation.startsWith(c))
                        translation = c + translation;
                if (javaString.endsWith(c))
                    if (!translation.endsWith(c))
                        translation += c;
            }
            return translation;
        }
        else {
            Log.d("LOCALE_ERR", "couldn't find [" + javaString + "] using key " + key);
            // With no entry, the original text is returned untranslated.
            return javaString;
        }
    }

    public static String getLocalizedStringCpp(String string) {
        int skyLanguage = SkyData.getSkyLanguage();
        // Sky language 0 returns the text as given, without building or reading the translation
        // map.
        if (skyLanguage == 0) {
            return string;
        }
        else {
            return retrieveStringCpp(string);
        }
    }

    public static String retrieveString(int resId) {
        String translation;
        // Uses the current activity as the context when there is one, and the application
        // otherwise.
        if (AppActivity.currentActivity != null)
            translation = AppActivity.currentActivity.getString(resId);
        else
            translation = getInstance().getString(resId);
        return translation;
    }

}
