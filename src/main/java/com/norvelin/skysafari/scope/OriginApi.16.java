/*
 * Turns the image server's new-image-ready notification into typed fields and exposes them through
 * getters, with static helpers that read the same fields from cached state. Data flows from a JSON
 * string through JSONObjectFromString into initializeFromJson, or straight in as a JSONObject, or
 * from the cache via initializeFromCache. The base class initializes first and gates everything
 * else. Each key is then read in its own try block, so one missing or unreadable key never stops
 * the others. Text fields use null to mean "not set"; numeric and enum fields keep a separate
 * boolean flag. Each static FromCache helper builds and fills a fresh instance on every call, so
 * two such calls are two independent cache reads.
 */
package com.norvelin.skysafari.scope;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the notification payload as a nested type. The OriginApiBase helpers JSONObjectFromString
 * and getCachedStateAsJSONObject are the only ways JSON enters it.
 */
public class OriginApi extends OriginApiBase {

    /*
     * Payload of the image server's new-image-ready notification, with its JSON parsing
     * and accessors that read the cached state.
     */
    public static class ImageServerNewImageReadyNotificationPayload
            extends BaseResponsePayload
    {
        /**
         * Image kinds are plain int constants rather than a Java enum, so they can be stored in an
         * int field and returned from getters without boxing. When a value is added, both
         * conversion methods below must be extended in step with its constant.
         */
        public static class ImageTypeEnum {
            /**
             * The sentinel -1 sits outside the contiguous range 0 to 10, so any int outside that
             * range is treated as unknown by toStringVal.
             */
            public static final int UNKNOWN = -1;
            public static final int STACKED_MASTER = 0;
            public static final int FINAL_STACKED_MASTER = 1;
            public static final int SAMPLE_CAPTURE = 2;
            public static final int LIVE = 3;
            public static final int ALIGNMENT = 4;
            public static final int FOCUSING = 5;
            public static final int DARK = 6;
            public static final int BIAS = 7;
            public static final int FLAT = 8;
            public static final int LIGHT = 9;
            public static final int FAT_IMAGE = 10;

            /**
             * Maps a wire name to its constant by exact, case-sensitive match. For example,
             * "LIGHT" gives 9, while "light" or any unlisted name falls to the default and gives
             * -1.
             */
            public static int fromStringVal(String value) {
                // The explicit null test is required because switching on a null String throws
                // NullPointerException. This way a null name maps to UNKNOWN like any other
                // unrecognized value.
                if (value == null) {
                    return -1;
                } else {
                    switch (value) {
                        case "STACKED_MASTER": return 0;
                        case "FINAL_STACKED_MASTER": return 1;
                        case "SAMPLE_CAPTURE": return 2;
                        case "LIVE": return 3;
                        case "ALIGNMENT": return 4;
                        case "FOCUSING": return 5;
                        case "DARK": return 6;
                        case "BIAS": return 7;
                        case "FLAT": return 8;
                        case "LIGHT": return 9;
                        case "FAT_IMAGE": return 10;
                        default: return -1;
                    }
                }
            }

            /**
             * Inverse of fromStringVal for the listed constants. For example, 4 gives "ALIGNMENT",
             * and 42 falls to the default and gives "UNKNOWN". Because fromStringVal("UNKNOWN")
             * also returns -1, a round trip is lossless for every known name and collapses
             * everything else to -1.
             */
            public static String toStringVal(int value) {
                switch (value) {
                    case -1:
                        return "UNKNOWN";
                    case 0:
                        return "STACKED_MASTER";
                    case 1:
                        return "FINAL_STACKED_MASTER";
                    case 2:
                        return "SAMPLE_CAPTURE";
                    case 3:
                        return "LIVE";
                    case 4:
                        return "ALIGNMENT";
                    case 5:
                        return "FOCUSING";
                    case 6:
                        return "DARK";
                    case 7:
                        return "BIAS";
                    case 8:
                        return "FLAT";
                    case 9:
                        return "LIGHT";
                    case 10:
                        return "FAT_IMAGE";
                    default:
                        return "UNKNOWN";
                }
            }
        }

        /**
         * Leaves every field at its Java default: strings null, numbers zero and all set-flags
         * false. Each static FromCache helper starts from this state before filling it.
         */
        public ImageServerNewImageReadyNotificationPayload() {
        }

        /**
         * The boolean result of initialization is dropped here, so callers must check
         * isInitialized or areAllRequiredFieldsSet after construction to know whether parsing
         * worked.
         */
        public ImageServerNewImageReadyNotificationPayload(String payloadJson) {
            this.initializeFromString(payloadJson);
        }

        /**
         * Same as the string constructor but skips the parse step. The result is likewise
         * discarded, so state must be queried afterwards.
         */
        public ImageServerNewImageReadyNotificationPayload(JSONObject jsonObject) {
            this.initializeFromJson(jsonObject);
        }

        @Override
        public boolean initializeFromString(String payloadJson) {
            // Parsing is delegated to OriginApiBase.JSONObjectFromString. Whatever it returns,
            // including null for unparsable text, goes through initializeFromJson, whose null
            // check decides what happens next.
            return initializeFromJson(OriginApiBase.JSONObjectFromString(payloadJson));
        }

        @Override
        public boolean initializeFromJson(JSONObject jsonObject) {
            // The base class must run first because its initialized state gates whether any field
            // below is read at all.
            super.initializeFromJson(jsonObject);
            // Returns early without touching any field when the base did not initialize or there
            // is no object. Fields then keep their prior values, which are the defaults on a fresh
            // instance.
            if (! this.isInitialized() || (jsonObject == null)) {
                return this.isInitialized();
            }

            // Absent keys are swallowed silently. Unlike the numeric fields below, a string field
            // is not cleared on failure, so it keeps any value it held from an earlier
            // initialization of the same instance.
            try {
                m_DateandTime = jsonObject.getString("DateandTime");
            } catch (JSONException e) {
            }

            try {
                m_Date = jsonObject.getString("Date");
            } catch (JSONException e) {
            }

            // The pattern for numeric fields: the value and its flag are written together. A key
            // that is missing or cannot be read as a number sets the flag to false, while the
            // number keeps its previous value.
            try {
                m_Dec = jsonObject.getDouble("Dec");
                m_isDecSet = true;
            } catch (JSONException e) {
                m_isDecSet = false;
            }

            try {
                m_ExposureTime = jsonObject.getDouble("ExposureTime");
                m_isExposureTimeSet = true;
            } catch (JSONException e) {
                m_isExposureTimeSet = false;
            }

            try {
                m_FileLocation = jsonObject.getString("FileLocation");
            } catch (JSONException e) {
            }

            try {
                m_FocusScore = jsonObject.getDouble("FocusScore");
                m_isFocusScoreSet = true;
            } catch (JSONException e) {
                m_isFocusScoreSet = false;
            }

            try {
                m_FovX = jsonObject.getDouble("FovX");
                m_isFovXSet = true;
            } catch (JSONException e) {
                m_isFovXSet = false;
            }

            try {
                m_FovY = jsonObject.getDouble("FovY");
                m_isFovYSet = true;
            } catch (JSONException e) {
                m_isFovYSet = false;
            }

            try {
                // ISO is read as an int. The set flag, not the value, tells a missing ISO apart
                // from a reported value of 0.
                m_ISO = jsonObject.getInt("ISO");
                m_isISOSet = true;
            } catch (JSONException e) {
                m_isISOSet = false;
            }

            try {
                m_ImageLocation = jsonObject.getString("ImageLocation");
            } catch (JSONException e) {
            }

            // The flag becomes true whenever the key holds a string, even one fromStringVal does
            // not recognize. So "ImageType":"OTHER" yields m_ImageType -1 with isImageTypeSet
            // true, and callers cannot rely on the flag alone to mean a known type.
            try {
                String buf = jsonObject.getString("ImageType");
                m_ImageType = ImageTypeEnum.fromStringVal(buf);
                m_isImageTypeSet = true;
            } catch (JSONException e) {
                m_isImageTypeSet = false;
            }

            try {
                m_Latitude = jsonObject.getDouble("Latitude");
                m_isLatitudeSet = true;
            } catch (JSONException e) {
                m_isLatitudeSet = false;
            }

            try {
                m_Longitude = jsonObject.getDouble("Longitude");
                m_isLongitudeSet = true;
            } catch (JSONException e) {
                m_isLongitudeSet = false;
            }

            try {
                m_ObjectName = jsonObject.getString("ObjectName");
            } catch (JSONException e) {
            }

            try {
                m_Orientation = jsonObject.getDouble("Orientation");
                m_isOrientationSet = true;
            } catch (JSONException e) {
                m_isOrientationSet = false;
            }

            try {
                m_Ra = jsonObject.getDouble("Ra");
                m_isRaSet = true;
            } catch (JSONException e) {
                m_isRaSet = false;
            }

            try {
                // StackDepth is read as an int. Its cached getter returns a boxed Integer so that
                // null can signal absence.
                m_StackDepth = jsonObject.getInt("StackDepth");
                m_isStackDepthSet = true;
            } catch (JSONException e) {
                m_isStackDepthSet = false;
            }

            try {
                m_Uuid = jsonObject.getString("Uuid");
            } catch (JSONException e) {
            }

            // The two stretch values are optional. They are not part of areAllRequiredFieldsSet,
            // so a payload without them still counts as complete.
            try {
                m_StretchStrength = jsonObject.getDouble("StretchStrength");
                m_isStretchStrengthSet = true;
            } catch (JSONException e) {
                m_isStretchStrengthSet = false;
            }

            try {
                m_StretchBackground = jsonObject.getDouble("StretchBackground");
                m_isStretchBackgroundSet = true;
            } catch (JSONException e) {
                m_isStretchBackgroundSet = false;
            }

            try {
                m_Time = jsonObject.getString("Time");
            } catch (JSONException e) {
            }

            // The return value reflects only base initialization, not whether any field here was
            // found. Completeness is judged separately by areAllRequiredFieldsSet.
            return this.isInitialized();
        }

        public boolean initializeFromCache() {
            // Reads the cached state stored under 10006 through the base helper. If that returns
            // null, the null check in initializeFromJson stops before any field is read.
            return initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(10006));
        }

        @Override
        public boolean areAllRequiredFieldsSet() {
            // A payload is complete only when the base fields and these seven are present: Dec,
            // FileLocation, FovX, FovY, ImageType, Orientation and Ra. Date, time, exposure, ISO,
            // location, object, stack and stretch fields are optional.
            return super.areAllRequiredFieldsSet() && isDecSet() && isFileLocationSet() && isFovXSet() && isFovYSet() && isImageTypeSet() && isOrientationSet() && isRaSet();
        }

        public boolean isDateandTimeSet() {
            // Presence for text fields is non-null rather than a flag, so an empty string in the
            // JSON still counts as set.
            return m_DateandTime != null;
        }

        public String getDateandTime() {
            return m_DateandTime;
        }

        /**
         * Each static cache query builds a throwaway instance and refills it from cache. Calling
         * this and then the matching getter reads the cache twice, and the two answers can differ
         * if the cache changes between the calls.
         */
        public static boolean isDateandTimeFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isDateandTimeSet();
            return isSet;
        }

        /**
         * Returns null both when the cache holds no payload and when the key is absent, so callers
         * cannot tell those two cases apart from the result.
         */
        public static String getDateandTimeFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isDateandTimeSet()) {
                return payload.getDateandTime();
            }
            return null;
        }

        public boolean isDateSet() {
            return m_Date != null;
        }

        public String getDate() {
            return m_Date;
        }

        public static boolean isDateFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isDateSet();
            return isSet;
        }

        public static String getDateFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isDateSet()) {
                return payload.getDate();
            }
            return null;
        }

        /**
         * Reports the flag written during parsing, not whether m_Dec is nonzero. A declination of
         * exactly 0 is a valid set value.
         */
        public boolean isDecSet() {
            return m_isDecSet;
        }

        public double getDec() {
            return m_Dec;
        }

        public static boolean isDecFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isDecSet();
            return isSet;
        }

        /**
         * The primitive getDec result is autoboxed into a Double so that null can mean "not set in
         * cache".
         */
        public static Double getDecFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isDecSet()) {
                return payload.getDec();
            }
            return null;
        }

        public boolean isExposureTimeSet() {
            return m_isExposureTimeSet;
        }

        public double getExposureTime() {
            return m_ExposureTime;
        }

        public static boolean isExposureTimeFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isExposureTimeSet();
            return isSet;
        }

        public static Double getExposureTimeFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isExposureTimeSet()) {
                return payload.getExposureTime();
            }
            return null;
        }

        /**
         * FileLocation is one of the required fields, and its presence test is the non-null check
         * used by areAllRequiredFieldsSet.
         */
        public boolean isFileLocationSet() {
            return m_FileLocation != null;
        }

        public String getFileLocation() {
            return m_FileLocation;
        }

        public static boolean isFileLocationFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isFileLocationSet();
            return isSet;
        }

        public static String getFileLocationFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isFileLocationSet()) {
                return payload.getFileLocation();
            }
            return null;
        }

        public boolean isFocusScoreSet() {
            return m_isFocusScoreSet;
        }

        public double getFocusScore() {
            return m_FocusScore;
        }

        public static boolean isFocusScoreFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isFocusScoreSet();
            return isSet;
        }

        public static Double getFocusScoreFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isFocusScoreSet()) {
                return payload.getFocusScore();
            }
            return null;
        }

        public boolean isFovXSet() {
            return m_isFovXSet;
        }

        public double getFovX() {
            return m_FovX;
        }

        public static boolean isFovXFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isFovXSet();
            return isSet;
        }

        public static Double getFovXFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isFovXSet()) {
                return payload.getFovX();
            }
            return null;
        }

        public boolean isFovYSet() {
            return m_isFovYSet;
        }

        public double getFovY() {
            return m_FovY;
        }

        public static boolean isFovYFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isFovYSet();
            return isSet;
        }

        public static Double getFovYFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isFovYSet()) {
                return payload.getFovY();
            }
            return null;
        }

        public boolean isISOSet() {
            return m_isISOSet;
        }

        public int getISO() {
            return m_ISO;
        }

        public static boolean isISOFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isISOSet();
            return isSet;
        }

        /**
         * Unlike the other numeric helpers, this one returns a primitive and falls back to 0 when
         * ISO is absent. Use isISOFromCacheSet to tell a missing ISO from a real 0.
         */
        public static int getISOFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isISOSet()) {
                return payload.getISO();
            }
            return 0;
        }

        public boolean isImageLocationSet() {
            return m_ImageLocation != null;
        }

        public String getImageLocation() {
            return m_ImageLocation;
        }

        public static boolean isImageLocationFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isImageLocationSet();
            return isSet;
        }

        public static String getImageLocationFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isImageLocationSet()) {
                return payload.getImageLocation();
            }
            return null;
        }

        /**
         * As noted at parse time, this can be true while getImageType returns UNKNOWN for an
         * unrecognized name.
         */
        public boolean isImageTypeSet() {
            return m_isImageTypeSet;
        }

        public int getImageType() {
            return m_ImageType;
        }

        public static boolean isImageTypeFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isImageTypeSet();
            return isSet;
        }

        /**
         * Falls back to -1, the UNKNOWN constant, so a missing type and an unrecognized type give
         * the same result here.
         */
        public static int getImageTypeFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isImageTypeSet()) {
                return payload.getImageType();
            }
            return -1;
        }

        public boolean isLatitudeSet() {
            return m_isLatitudeSet;
        }

        public double getLatitude() {
            return m_Latitude;
        }

        public static boolean isLatitudeFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isLatitudeSet();
            return isSet;
        }

        public static Double getLatitudeFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isLatitudeSet()) {
                return payload.getLatitude();
            }
            return null;
        }

        public boolean isLongitudeSet() {
            return m_isLongitudeSet;
        }

        public double getLongitude() {
            return m_Longitude;
        }

        public static boolean isLongitudeFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isLongitudeSet();
            return isSet;
        }

        public static Double getLongitudeFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isLongitudeSet()) {
                return payload.getLongitude();
            }
            return null;
        }

        public boolean isObjectNameSet() {
            return m_ObjectName != null;
        }

        public String getObjectName() {
            return m_ObjectName;
        }

        public static boolean isObjectNameFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isObjectNameSet();
            return isSet;
        }

        public static String getObjectNameFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isObjectNameSet()) {
                return payload.getObjectName();
            }
            return null;
        }

        public boolean isOrientationSet() {
            return m_isOrientationSet;
        }

        public double getOrientation() {
            return m_Orientation;
        }

        public static boolean isOrientationFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isOrientationSet();
            return isSet;
        }

        public static Double getOrientationFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isOrientationSet()) {
                return payload.getOrientation();
            }
            return null;
        }

        public boolean isRaSet() {
            return m_isRaSet;
        }

        public double getRa() {
            return m_Ra;
        }

        public static boolean isRaFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isRaSet();
            return isSet;
        }

        public static Double getRaFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isRaSet()) {
                return payload.getRa();
            }
            return null;
        }

        public boolean isStackDepthSet() {
            return m_isStackDepthSet;
        }

        public int getStackDepth() {
            return m_StackDepth;
        }

        public static boolean isStackDepthFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isStackDepthSet();
            return isSet;
        }

        /**
         * Boxes the int depth so that absence is null rather than 0. This differs from
         * getISOFromCache, which returns a primitive.
         */
        public static Integer getStackDepthFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isStackDepthSet()) {
                return payload.getStackDepth();
            }
            return null;
        }

        public boolean isUuidSet() {
            return m_Uuid != null;
        }

        public String getUuid() {
            return m_Uuid;
        }

        public static boolean isUuidFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isUuidSet();
            return isSet;
        }

        /**
         * Like the other string helpers, returns the cached text unchanged, or null when it is
         * absent.
         */
        public static String getUuidFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isUuidSet()) {
                return payload.getUuid();
            }
            return null;
        }

        public boolean isStretchStrengthSet() {
            return m_isStretchStrengthSet;
        }

        public double getStretchStrength() {
            return m_StretchStrength;
        }

        public static boolean isStretchStrengthFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isStretchStrengthSet();
            return isSet;
        }

        public static Double getStretchStrengthFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isStretchStrengthSet()) {
                return payload.getStretchStrength();
            }
            return null;
        }

        public boolean isStretchBackgroundSet() {
            return m_isStretchBackgroundSet;
        }

        public double getStretchBackground() {
            return m_StretchBackground;
        }

        public static boolean isStretchBackgroundFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isStretchBackgroundSet();
            return isSet;
        }

        /**
         * Each call pays for a full cache read and parse of every field. Code that needs several
         * fields should fill one instance with initializeFromCache and use its getters instead.
         */
        public static Double getStretchBackgroundFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isStretchBackgroundSet()) {
                return payload.getStretchBackground();
            }
            return null;
        }

        public boolean isTimeSet() {
            return m_Time != null;
        }

        public String getTime() {
            return m_Time;
        }

        public static boolean isTimeFromCacheSet() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            boolean isSet = payload.isTimeSet();
            return isSet;
        }

        /**
         * The last of the paired helpers. Each field's "is set" and "get" helpers follow the same
         * build-fill-query sequence, so any new field needs both helpers plus a read in
         * initializeFromJson.
         */
        public static String getTimeFromCache() {
            ImageServerNewImageReadyNotificationPayload payload = new ImageServerNewImageReadyNotificationPayload();
            payload.initializeFromCache();
            if (payload.isTimeSet()) {
                return payload.getTime();
            }
            return null;
        }

        /**
         * Text fields below have no companion flag; null on a fresh instance marks them unset.
         */
        private String m_DateandTime;
        private String m_Date;
        /**
         * Each primitive field is paired with the boolean that follows it. The getter returns the
         * raw primitive even when the flag is false, which is 0 on a fresh instance.
         */
        private double m_Dec;
        private boolean m_isDecSet;
        private double m_ExposureTime;
        private boolean m_isExposureTimeSet;
        private String m_FileLocation;
        private double m_FocusScore;
        private boolean m_isFocusScoreSet;
        private double m_FovX;
        private boolean m_isFovXSet;
        private double m_FovY;
        private boolean m_isFovYSet;
        private int m_ISO;
        private boolean m_isISOSet;
        private String m_ImageLocation;
        /**
         * Holds one of the ImageTypeEnum constants, including -1 for an unrecognized name. It
         * stays 0, which equals STACKED_MASTER, on a fresh instance until the flag is set.
         */
        private int m_ImageType;
        private boolean m_isImageTypeSet;
        private double m_Latitude;
        private boolean m_isLatitudeSet;
        private double m_Longitude;
        private boolean m_isLongitudeSet;
        private String m_ObjectName;
        private double m_Orientation;
        private boolean m_isOrientationSet;
        private double m_Ra;
        private boolean m_isRaSet;
        private int m_StackDepth;
        private boolean m_isStackDepthSet;
        private String m_Uuid;
        private double m_StretchStrength;
        private boolean m_isStretchStrengthSet;
        private double m_StretchBackground;
        private boolean m_isStretchBackgroundSet;
        /**
         * Time is optional and kept only as the raw string from the JSON; no date or time parsing
         * is done on it here.
         */
        private String m_Time;
    }

}
