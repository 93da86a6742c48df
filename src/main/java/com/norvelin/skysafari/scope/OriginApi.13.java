/*
 * Reads a mount status message from JSON into typed fields: angles, encoder positions, battery and
 * charger state, alignment and tracking flags, location, a reference count and date/time strings.
 * Each numeric or boolean value is paired with a flag that records whether the most recent parse
 * found it. The string and object constructors, initializeFromString and initializeFromCache all
 * pass through initializeFromJson, which lets the base class parse its part before reading any
 * field here. Two nested converters map the battery-level and charger-status strings to integer
 * codes and back, using -1 as the fallback. Values are read through is...Set/get... pairs on one
 * instance, or through static ...FromCache helpers that each build and fill a new instance from
 * cached state.
 */
package com.norvelin.skysafari.scope;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outer class holds nothing but the nested payload type. It extends OriginApiBase, whose
 * static helpers JSONObjectFromString and getCachedStateAsJSONObject the payload uses to parse
 * text and to fetch cached state.
 */
public class OriginApi extends OriginApiBase {

    /**
     * Payload of the MountGetStatusResponseNotification message.
     */
    public static class MountGetStatusResponseNotificationPayload extends BaseResponsePayload {
        /**
         * Static class for the BatteryLevel field of the MountGetStatusResponseNotification message.
         */
        public static class BatteryLevelEnum {
            /**
             * -1 is the shared sentinel. Both converters fall back to it, and
             * getBatteryLevelFromCache returns the same -1 when the field is absent, so the value
             * alone cannot show whether the level was missing or reported as unrecognized.
             */
            public static final int UNKNOWN = -1;
            public static final int LOW = 0;
            public static final int MED = 1;
            public static final int HIGH = 2;
            /**
             * The codes are labels, not an ordering: CRITICALLY_LOW is 3, above HIGH at 2. A test
             * such as level < MED would treat critically low as healthier than medium.
             */
            public static final int CRITICALLY_LOW = 3;

            /**
             * Converts the integer representation of BatteryLevelEnum to the JSON string representation.
             *
             * @param intVal The integer value for the field.
             * @return The JSON string representation.
             */
            public static String toStringVal(int intVal) {
                String stringVal;
                // Any int outside -1..3 reaches default and is written as "UNKNOWN". For example 7
                // gives "UNKNOWN", which fromStringVal reads back as -1, so an out-of-range code
                // comes back as UNKNOWN after a round trip.
                switch (intVal) {
                    case UNKNOWN:
                        stringVal = "UNKNOWN";
                        break;
                    case LOW:
                        stringVal = "LOW";
                        break;
                    case MED:
                        stringVal = "MED";
                        break;
                    case HIGH:
                        stringVal = "HIGH";
                        break;
                    case CRITICALLY_LOW:
                        stringVal = "CRITICALLY_LOW";
                        break;
                    default:
                        stringVal = "UNKNOWN";
                        break;
                }
                return stringVal;
            }

            /**
             * Converts the JSON string representation of BatteryLevelEnum to the integer representation.
             *
             * @param stringVal The JSON string representation of the field.
             * @return The integer value.
             */
            public static int fromStringVal(String stringVal) {
                int intVal;
                // The null test must come first because a Java switch on a null String throws
                // NullPointerException. Here null maps quietly to -1.
                if (stringVal == null) {
                    intVal = -1;
                } else {
                    // Matching is exact and case-sensitive: "HIGH" gives 2, but "high" or " HIGH"
                    // gives -1. The text "UNKNOWN" has no case of its own and falls to default,
                    // which yields the same -1.
                    switch (stringVal) {
                        case "LOW":
                            intVal = LOW;
                            break;
                        case "MED":
                            intVal = MED;
                            break;
                        case "HIGH":
                            intVal = HIGH;
                            break;
                        case "CRITICALLY_LOW":
                            intVal = CRITICALLY_LOW;
                            break;
                        default:
                            intVal = -1;
                            break;
                    }
                }
                return intVal;
            }
        }

        /**
         * Static class for the ChargerStatus field of the MountGetStatusResponseNotification message.
         */
        public static class ChargerStatusEnum {
            /**
             * Same layout as BatteryLevelEnum: -1 is returned by both converters for unrecognized
             * input and by getChargerStatusFromCache when the field is absent.
             */
            public static final int UNKNOWN = -1;
            public static final int DISCHARGING = 0;
            public static final int CHARGING = 1;
            public static final int CHARGED = 2;
            public static final int FAULT = 3;

            /**
             * Converts the integer representation of ChargerStatusEnum to the JSON string representation.
             *
             * @param intVal The integer value for the field.
             * @return The JSON string representation.
             */
            public static String toStringVal(int intVal) {
                String stringVal;
                // An int not listed here, such as 4 or -2, is written as "UNKNOWN" rather than
                // raising an error, so the method always returns one of five strings.
                switch (intVal) {
                    case UNKNOWN:
                        stringVal = "UNKNOWN";
                        break;
                    case DISCHARGING:
                        stringVal = "DISCHARGING";
                        break;
                    case CHARGING:
                        stringVal = "CHARGING";
                        break;
                    case CHARGED:
                        stringVal = "CHARGED";
                        break;
                    case FAULT:
                        stringVal = "FAULT";
                        break;
                    default:
                        stringVal = "UNKNOWN";
                        break;
                }
                return stringVal;
            }

            /**
             * Converts the JSON string representation of ChargerStatusEnum to the integer representation.
             *
             * @param stringVal The JSON string representation of the field.
             * @return The integer value.
             */
            public static int fromStringVal(String stringVal) {
                int intVal;
                // A null string gives -1 without reaching the switch, which would otherwise throw
                // NullPointerException.
                if (stringVal == null) {
                    intVal = -1;
                } else {
                    // Only the four exact uppercase names map to their codes. "charging",
                    // "Charged" or "UNKNOWN" all go to default and return -1.
                    switch (stringVal) {
                        case "DISCHARGING":
                            intVal = DISCHARGING;
                            break;
                        case "CHARGING":
                            intVal = CHARGING;
                            break;
                        case "CHARGED":
                            intVal = CHARGED;
                            break;
                        case "FAULT":
                            intVal = FAULT;
                            break;
                        default:
                            intVal = -1;
                            break;
                    }
                }
                return intVal;
            }
        }

        /**
         * A primitive cannot hold "absent", so every numeric and boolean field has an m_is...Set
         * partner. The flag is the only record of whether the last parse found the key; when the
         * flag is false, the value field may still hold data from an earlier message.
         */
        private double m_Alt;
        private boolean m_isAltSet = false;
        private double m_Azm;
        private boolean m_isAzmSet = false;
        /**
         * Holds a BatteryLevelEnum code, -1 to 3, not the JSON text. BatteryLevelEnum.toStringVal
         * turns it back into a string.
         */
        private int m_BatteryLevel;
        private boolean m_isBatteryLevelSet = false;
        private double m_BatteryCurrent;
        private boolean m_isBatteryCurrentSet = false;
        private double m_BatteryVoltage;
        private boolean m_isBatteryVoltageSet = false;
        /**
         * Holds a ChargerStatusEnum code, -1 to 3. A present but unrecognized value is stored here
         * as -1.
         */
        private int m_ChargerStatus;
        private boolean m_isChargerStatusSet = false;
        /**
         * The three String fields (Date, Time, TimeZone) have no flag. Null means absent, and
         * isDateSet, isTimeSet and isTimeZoneSet test only for null.
         */
        private String m_Date;
        private double m_Dec;
        private boolean m_isDecSet = false;
        /**
         * Enc0 and Enc1 are two of the five fields that areAllRequiredFieldsSet insists on. The
         * other three are the IsAligned, IsGotoOver and IsTracking booleans below.
         */
        private double m_Enc0;
        private boolean m_isEnc0Set = false;
        private double m_Enc1;
        private boolean m_isEnc1Set = false;
        private boolean m_IsAligned;
        private boolean m_isIsAlignedSet = false;
        private boolean m_IsGotoOver;
        private boolean m_isIsGotoOverSet = false;
        private boolean m_IsTracking;
        private boolean m_isIsTrackingSet = false;
        private double m_Latitude;
        private boolean m_isLatitudeSet = false;
        private double m_Longitude;
        private boolean m_isLongitudeSet = false;
        private int m_NumRefs;
        private boolean m_isNumRefsSet = false;
        private double m_Ra;
        private boolean m_isRaSet = false;
        private String m_Time;
        private String m_TimeZone;

        /**
         * Creates an instance with no properties set. This instance needs to be populated (initialized)
         * with JSON to be useful.
         *
         * @see #initializeFromJson(JSONObject)
         * @see #initializeFromString(String)
         * @see #initializeFromCache()
         */
        public MountGetStatusResponseNotificationPayload() {
        }

        /**
         * Creates an instance and populates it with the supplied JSON data.
         *
         * @param jsonObject The JSON data used to populate the instance.
         * @see #initializeFromJson(JSONObject)
         */
        public MountGetStatusResponseNotificationPayload(JSONObject jsonObject) {
            // The boolean result of initializeFromJson is dropped here. To learn whether parsing
            // worked, call isInitialized or areAllRequiredFieldsSet after construction.
            initializeFromJson(jsonObject);
        }

        /**
         * Creates an instance and populates it with the supplied JSON data.
         *
         * @param strData The JSON data used to populate the instance.
         * @see #initializeFromString(String)
         */
        public MountGetStatusResponseNotificationPayload(String strData) {
            // Like the JSONObject constructor, this one ignores the parse result. Malformed text
            // leaves a constructed but uninitialized instance rather than throwing from here.
            initializeFromString(strData);
        }

        /**
         * Populates (or initializes) the instance with the supplied JSON data.
         *
         * @param strData The JSON formated string to use for populating the instance.
         * @return {@code true} if the instance was populated with the data successfully; else
         * {@code false}.
         * @see #initializeFromJson(JSONObject)
         */
        @Override
        public boolean initializeFromString(String strData) {
            // The text is turned into a JSONObject by OriginApiBase.JSONObjectFromString and then
            // takes exactly the same path as an object passed in directly, so string input and
            // object input behave alike.
            return initializeFromJson(OriginApiBase.JSONObjectFromString(strData));
        }

        /**
         * Populates (or initializes) the instance with the supplied JSON data.
         *
         * @param jsonObject The JSON data to use for populating the instance.
         * @return {@code true} if the instance was populated with the data successfully; else
         * {@code false}.
         */
        @Override
        public boolean initializeFromJson(JSONObject jsonObject) {
            // The base class parses its own part first, and isInitialized() on the next line reads
            // the state it leaves. Moving this call below the field reads would change which
            // messages get their fields parsed.
            super.initializeFromJson(jsonObject);

            // Fields are read only when the base accepted the message and the object is non-null.
            // Otherwise every field and flag keeps the value it held before this call, so an
            // existing instance is not reset by a rejected message.
            if (isInitialized() && (jsonObject != null)) {
                // Each key has its own try block. A missing or unreadable key clears only its own
                // flag; for example, a message without Alt still has Azm and every later field
                // read.
                try {
                    m_Alt = jsonObject.getDouble("Alt");
                    // The flag is set after the assignment, so it becomes true only when getDouble
                    // actually returned a value.
                    m_isAltSet = true;
                } catch (JSONException e) {
                    // Clearing the flag matters when an instance is reused. m_Alt still holds the
                    // previous message's number, and only this false flag marks it as not part of
                    // the current message.
                    m_isAltSet = false;
                }

                try {
                    m_Azm = jsonObject.getDouble("Azm");
                    m_isAzmSet = true;
                } catch (JSONException e) {
                    m_isAzmSet = false;
                }

                try {
                    // The text is converted straight to its code. A present but unrecognized value
                    // such as "FULL" does not throw, so the flag becomes true with code -1:
                    // isBatteryLevelSet reports true while getBatteryLevel returns UNKNOWN.
                    m_BatteryLevel = BatteryLevelEnum.fromStringVal(jsonObject.getString("BatteryLevel"));
                    m_isBatteryLevelSet = true;
                } catch (JSONException e) {
                    m_isBatteryLevelSet = false;
                }

                try {
                    // BatteryCurrent and BatteryVoltage are plain doubles with no range check. Any
                    // number the JSON holds, including negatives, is stored as is.
                    m_BatteryCurrent = jsonObject.getDouble("BatteryCurrent");
                    m_isBatteryCurrentSet = true;
                } catch (JSONException e) {
                    m_isBatteryCurrentSet = false;
                }

                try {
                    m_BatteryVoltage = jsonObject.getDouble("BatteryVoltage");
                    m_isBatteryVoltageSet = true;
                } catch (JSONException e) {
                    m_isBatteryVoltageSet = false;
                }

                try {
                    // Handled like BatteryLevel: unrecognized text such as "IDLE" stores -1 with
                    // the flag set to true. The flag is cleared only when the key is missing or
                    // cannot be read as a string.
                    m_ChargerStatus = ChargerStatusEnum.fromStringVal(jsonObject.getString("ChargerStatus"));
                    m_isChargerStatusSet = true;
                } catch (JSONException e) {
                    m_isChargerStatusSet = false;
                }

                try {
                    // String fields have no flag to clear. When Date is missing, the exception is
                    // ignored and m_Date keeps its previous value: null on a new instance, but the
                    // earlier message's date on a reused one.
                    m_Date = jsonObject.getString("Date");
                } catch (JSONException ignored) {
                }

                try {
                    // Dec and Ra follow the same per-key pattern as Alt and Azm. Neither is
                    // required, so a message without them can still pass areAllRequiredFieldsSet.
                    m_Dec = jsonObject.getDouble("Dec");
                    m_isDecSet = true;
                } catch (JSONException e) {
                    m_isDecSet = false;
                }

                try {
                    // Enc0's flag feeds areAllRequiredFieldsSet, so a missing or unreadable Enc0
                    // alone makes the whole message count as incomplete.
                    m_Enc0 = jsonObject.getDouble("Enc0");
                    m_isEnc0Set = true;
                } catch (JSONException e) {
                    m_isEnc0Set = false;
                }

                try {
                    // Enc1 is required in the same way as Enc0. Both are read as doubles even
                    // though they are encoder values.
                    m_Enc1 = jsonObject.getDouble("Enc1");
                    m_isEnc1Set = true;
                } catch (JSONException e) {
                    m_isEnc1Set = false;
                }

                try {
                    // The three booleans use getBoolean with the same flag handling. IsAligned,
                    // IsGotoOver and IsTracking are all required by areAllRequiredFieldsSet.
                    m_IsAligned = jsonObject.getBoolean("IsAligned");
                    m_isIsAlignedSet = true;
                } catch (JSONException e) {
                    m_isIsAlignedSet = false;
                }

                try {
                    m_IsGotoOver = jsonObject.getBoolean("IsGotoOver");
                    m_isIsGotoOverSet = true;
                } catch (JSONException e) {
                    m_isIsGotoOverSet = false;
                }

                try {
                    m_IsTracking = jsonObject.getBoolean("IsTracking");
                    m_isIsTrackingSet = true;
                } catch (JSONException e) {
                    m_isIsTrackingSet = false;
                }

                try {
                    // Latitude and Longitude are stored as given, with no range check, and are
                    // optional for completeness.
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
                    // NumRefs is read with getInt and follows the same flag pattern. It is
                    // optional, and before any parse the field holds Java's default 0.
                    m_NumRefs = jsonObject.getInt("NumRefs");
                    m_isNumRefsSet = true;
                } catch (JSONException e) {
                    m_isNumRefsSet = false;
                }

                try {
                    m_Ra = jsonObject.getDouble("Ra");
                    m_isRaSet = true;
                } catch (JSONException e) {
                    m_isRaSet = false;
                }

                try {
                    // Time has no flag, like Date: a missing key leaves the earlier value in
                    // place, so isTimeSet can stay true from an older message on a reused
                    // instance.
                    m_Time = jsonObject.getString("Time");
                } catch (JSONException ignored) {
                }

                try {
                    // TimeZone behaves like Date and Time. It is the last read, but its position
                    // does not matter because every key is read independently.
                    m_TimeZone = jsonObject.getString("TimeZone");
                } catch (JSONException ignored) {
                }

            }

            // The result reflects only the base-class state, not which fields were found. A
            // message with none of these keys still returns true if the base accepted it, so field
            // presence must be checked through the is...Set methods.
            return isInitialized();
        }

        /**
         * Populates (or initializes) the instance with the locally cached JSON data.
         *
         * @return {@code true} if the instance was populated with the data successfully; else
         * {@code false}.
         * @see #initializeFromJson(JSONObject)
         */
        public boolean initializeFromCache() {
            // Looks up the cached state stored under the fixed id 14005 and sends it through
            // initializeFromJson. If the lookup gives null, the field reads are skipped and the
            // result is whatever isInitialized() reports.
            JSONObject jsonObject = OriginApiBase.getCachedStateAsJSONObject(14005);
            return initializeFromJson(jsonObject);
        }

        /**
         * Checks if all of the required fields have been set.
         *
         * @return {@code true} if all of the required fields have been set; else {@code false}.
         * @see #isEnc0Set()
         * @see #isEnc1Set()
         * @see #isIsAlignedSet()
         * @see #isIsGotoOverSet()
         * @see #isIsTrackingSet()
         */
        @Override
        public boolean areAllRequiredFieldsSet() {
            // The base check runs first, and && stops at the first false, so the field flags are
            // consulted only after the base fields pass. Alt, Azm, Dec, Ra, battery, charger,
            // location, NumRefs and the strings are optional; for example, a message with Enc0,
            // Enc1 and the three booleans but no Ra still returns true.
            return super.areAllRequiredFieldsSet()
                    && isEnc0Set()
                    && isEnc1Set()
                    && isIsAlignedSet()
                    && isIsGotoOverSet()
                    && isIsTrackingSet()
                    ;
        }

        /**
         * Checks if the Alt property in the instance has been set.
         *
         * @return {@code true} if the Alt property in this instance has been set; else {@code false}.
         * @see #getAlt()
         */
        public boolean isAltSet() {
            // Reflects only the most recent parse that got past the guard in initializeFromJson;
            // it is false on a new instance.
            return m_isAltSet;
        }

        /**
         * Gets the Alt property in the instance. If the Alt property has not been set (initialized),
         * then the return value is undefined.
         *
         * @return The Alt property in this instance if the property has been set; else undefined.
         * @see #isAltSet()
         */
        public double getAlt() {
            // Before any successful parse this returns Java's default 0.0. After a re-parse that
            // lacked Alt, it returns the previous message's value, so check isAltSet first.
            return m_Alt;
        }

        /**
         * Checks if the Alt property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the Alt property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isAltFromCacheSet() {
            // Each ...FromCache helper builds a throwaway instance and parses the whole cached
            // object again. Every call costs a full parse and sees the cache as it is at that
            // moment.
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            return msg.isAltSet();
        }

        /**
         * Gets the Alt property from the locally cached JSON data. If the Alt property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The Alt property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static Double getAltFromCache() {
            // The boxed Double lets null mean absent. Assigning the result directly to a double
            // unboxes it and throws NullPointerException when Alt is missing.
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Reading Alt and then Azm through two helpers parses twice, and the two values may
            // come from different cache states. For a consistent set, call initializeFromCache
            // once on one instance and use its getters.
            if (msg.isAltSet()) {
                return msg.getAlt();
            } else {
                return null;
            }
        }

        /**
         * Checks if the Azm property in the instance has been set.
         *
         * @return {@code true} if the Azm property in this instance has been set; else {@code false}.
         * @see #getAzm()
         */
        public boolean isAzmSet() {
            // The flag is false on a new instance and after any parse in which Azm was missing or
            // not numeric.
            return m_isAzmSet;
        }

        /**
         * Gets the Azm property in the instance. If the Azm property has not been set (initialized),
         * then the return value is undefined.
         *
         * @return The Azm property in this instance if the property has been set; else undefined.
         * @see #isAzmSet()
         */
        public double getAzm() {
            // Like getAlt, this returns 0.0 before any parse and a stale number after a parse that
            // lacked Azm.
            return m_Azm;
        }

        /**
         * Checks if the Azm property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the Azm property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isAzmFromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // A separate parse from isAzmFromCacheSet's. Calling this and then getAzmFromCache can
            // disagree if the cache changes in between.
            return msg.isAzmSet();
        }

        /**
         * Gets the Azm property from the locally cached JSON data. If the Azm property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The Azm property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static Double getAzmFromCache() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Null is returned only when the fresh parse did not find Azm, or when the cache gave
            // nothing to parse.
            if (msg.isAzmSet()) {
                return msg.getAzm();
            } else {
                return null;
            }
        }

        /**
         * Checks if the BatteryLevel property in the instance has been set.
         *
         * @return {@code true} if the BatteryLevel property in this instance has been set; else {@code false}.
         * @see #getBatteryLevel()
         */
        public boolean isBatteryLevelSet() {
            // True whenever the key was present and readable as a string, including unrecognized
            // text that was stored as -1.
            return m_isBatteryLevelSet;
        }

        /**
         * Gets the BatteryLevel property in the instance. If the BatteryLevel property has not been set (initialized),
         * then the return value is undefined.
         *
         * @return The BatteryLevel property in this instance if the property has been set; else undefined.
         * @see #isBatteryLevelSet()
         */
        public int getBatteryLevel() {
            // Returns a BatteryLevelEnum code, not text. Compare it with the named constants
            // rather than assuming an order, since CRITICALLY_LOW is 3.
            return m_BatteryLevel;
        }

        /**
         * Checks if the BatteryLevel property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the BatteryLevel property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isBatteryLevelFromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Answers whether the key was present, which getBatteryLevelFromCache cannot show by
            // its return value alone.
            return msg.isBatteryLevelSet();
        }

        /**
         * Gets the BatteryLevel property from the locally cached JSON data. If the BatteryLevel property has not been set
         * in the locally cached JSON data, then -1 is returned.
         *
         * @return The BatteryLevel property in the locally cached JSON data if the property has been set;
         * else -1.
         */
        public static int getBatteryLevelFromCache() {
            // An int return cannot be null, so absence is shown as -1, the same code as an
            // unrecognized level. Telling the two apart needs isBatteryLevelFromCacheSet, which
            // costs a second parse.
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            if (msg.isBatteryLevelSet()) {
                return msg.getBatteryLevel();
            } else {
                return -1;
            }
        }

        /**
         * Checks if the BatteryCurrent property in the instance has been set.
         *
         * @return {@code true} if the BatteryCurrent property in this instance has been set; else {@code false}.
         * @see #getBatteryCurrent()
         */
        public boolean isBatteryCurrentSet() {
            // Set independently of BatteryVoltage; either can be present without the other.
            return m_isBatteryCurrentSet;
        }

        /**
         * Gets the BatteryCurrent property in the instance. If the BatteryCurrent property has not been set (initialized),
         * then the return value is undefined.
         *
         * @return The BatteryCurrent property in this instance if the property has been set; else undefined.
         * @see #isBatteryCurrentSet()
         */
        public double getBatteryCurrent() {
            // Returns 0.0 before any parse, or the previous message's current if the last parse
            // lacked it.
            return m_BatteryCurrent;
        }

        /**
         * Checks if the BatteryCurrent property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the BatteryCurrent property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isBatteryCurrentFromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Builds its own instance, so its answer reflects the cache at call time, not any
            // instance the caller holds.
            return msg.isBatteryCurrentSet();
        }

        /**
         * Gets the BatteryCurrent property from the locally cached JSON data. If the BatteryCurrent property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The BatteryCurrent property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static Double getBatteryCurrentFromCache() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // The boxed value is null when BatteryCurrent is absent; unboxing it without a check
            // throws NullPointerException.
            if (msg.isBatteryCurrentSet()) {
                return msg.getBatteryCurrent();
            } else {
                return null;
            }
        }

        /**
         * Checks if the BatteryVoltage property in the instance has been set.
         *
         * @return {@code true} if the BatteryVoltage property in this instance has been set; else {@code false}.
         * @see #getBatteryVoltage()
         */
        public boolean isBatteryVoltageSet() {
            // False on a new instance and after any parse without a readable BatteryVoltage.
            return m_isBatteryVoltageSet;
        }

        /**
         * Gets the BatteryVoltage property in the instance. If the BatteryVoltage property has not been set (initialized),
         * then the return value is undefined.
         *
         * @return The BatteryVoltage property in this instance if the property has been set; else undefined.
         * @see #isBatteryVoltageSet()
         */
        public double getBatteryVoltage() {
            // No unit or range is enforced here; the value is whatever number the JSON carried.
            return m_BatteryVoltage;
        }

        /**
         * Checks if the BatteryVoltage property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the BatteryVoltage property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isBatteryVoltageFromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // One full parse of the cached object just to read this one flag.
            return msg.isBatteryVoltageSet();
        }

        /**
         * Gets the BatteryVoltage property from the locally cached JSON data. If the BatteryVoltage property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The BatteryVoltage property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static Double getBatteryVoltageFromCache() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Returns null instead of a number when absent, so check the result before using it in
            // arithmetic.
            if (msg.isBatteryVoltageSet()) {
                return msg.getBatteryVoltage();
            } else {
                return null;
            }
        }

        /**
         * Checks if the ChargerStatus property in the instance has been set.
         *
         * @return {@code true} if the ChargerStatus property in this instance has been set; else {@code false}.
         * @see #getChargerStatus()
         */
        public boolean isChargerStatusSet() {
            // True also when the text was present but unrecognized; in that case getChargerStatus
            // returns -1.
            return m_isChargerStatusSet;
        }

        /**
         * Gets the ChargerStatus property in the instance. If the ChargerStatus property has not been set (initialized),
         * then the return value is undefined.
         *
         * @return The ChargerStatus property in this instance if the property has been set; else undefined.
         * @see #isChargerStatusSet()
         */
        public int getChargerStatus() {
            // Returns a ChargerStatusEnum code; ChargerStatusEnum.toStringVal turns it into
            // display text, with anything outside -1..3 shown as "UNKNOWN".
            return m_ChargerStatus;
        }

        /**
         * Checks if the ChargerStatus property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the ChargerStatus property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isChargerStatusFromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Distinguishes a missing ChargerStatus from one reported as unrecognized, which
            // getChargerStatusFromCache returns as the same -1.
            return msg.isChargerStatusSet();
        }

        /**
         * Gets the ChargerStatus property from the locally cached JSON data. If the ChargerStatus property has not been set
         * in the locally cached JSON data, then -1 is returned.
         *
         * @return The ChargerStatus property in the locally cached JSON data if the property has been set;
         * else -1.
         */
        public static int getChargerStatusFromCache() {
            // Like getBatteryLevelFromCache, this returns -1 both when the key is absent and when
            // its text was unrecognized.
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            if (msg.isChargerStatusSet()) {
                return msg.getChargerStatus();
            } else {
                return -1;
            }
        }

        /**
         * Checks if the Date property in the instance has been set.
         *
         * @return {@code true} if the Date property in this instance has been set; else {@code false}.
         * @see #getDate()
         */
        public boolean isDateSet() {
            // Presence is judged only by non-null, since Date has no flag. On a reused instance
            // this can be true from an earlier message.
            return m_Date != null;
        }

        /**
         * Gets the Date property in the instance. If the Date property has not been set (initialized),
         * then null is returned.
         *
         * @return The Date property in this instance if the property has been set; else null.
         * @see #isDateSet()
         */
        public String getDate() {
            // Returns the stored String reference. No format is checked during parsing, so any
            // string the JSON held comes back here.
            return m_Date;
        }

        /**
         * Checks if the Date property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the Date property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isDateFromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Reports presence in the cached state as parsed by a fresh instance, so a stale value
            // from a reused instance cannot affect it.
            return msg.isDateSet();
        }

        /**
         * Gets the Date property from the locally cached JSON data. If the Date property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The Date property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static String getDateFromCache() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // The branch is equivalent to returning getDate() directly, because an absent Date is
            // already null.
            if (msg.isDateSet()) {
                return msg.getDate();
            } else {
                return null;
            }
        }

        /**
         * Checks if the Dec property in the instance has been set.
         *
         * @return {@code true} if the Dec property in this instance has been set; else {@code false}.
         * @see #getDec()
         */
        public boolean isDecSet() {
            // False on a new instance and after any parse where Dec was missing or not numeric.
            return m_isDecSet;
        }

        /**
         * Gets the Dec property in the instance. If the Dec property has not been set (initialized),
         * then the return value is undefined.
         *
         * @return The Dec property in this instance if the property has been set; else undefined.
         * @see #isDecSet()
         */
        public double getDec() {
            // Returns 0.0 before any parse, or a stale value after a parse that lacked Dec.
            return m_Dec;
        }

        /**
         * Checks if the Dec property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the Dec property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isDecFromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Each call starts from a new instance, so earlier parses never affect its answer.
            return msg.isDecSet();
        }

        /**
         * Gets the Dec property from the locally cached JSON data. If the Dec property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The Dec property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static Double getDecFromCache() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Null signals absence; callers must test it before unboxing.
            if (msg.isDecSet()) {
                return msg.getDec();
            } else {
                return null;
            }
        }

        /**
         * Checks if the Enc0 property in the instance has been set.
         *
         * @return {@code true} if the Enc0 property in this instance has been set; else {@code false}.
         * @see #getEnc0()
         */
        public boolean isEnc0Set() {
            // One of the five flags areAllRequiredFieldsSet requires; false here makes the whole
            // message incomplete.
            return m_isEnc0Set;
        }

        /**
         * Gets the Enc0 property in the instance. If the Enc0 property has not been set (initialized),
         * then the return value is undefined.
         *
         * @return The Enc0 property in this instance if the property has been set; else undefined.
         * @see #isEnc0Set()
         */
        public double getEnc0() {
            // Reading this while isEnc0Set is false gives 0.0 on a new instance or the previous
            // message's value on a reused one.
            return m_Enc0;
        }

        /**
         * Checks if the Enc0 property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the Enc0 property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isEnc0FromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Checks only Enc0. Completeness of the cached message as a whole needs an instance
            // with initializeFromCache and then areAllRequiredFieldsSet.
            return msg.isEnc0Set();
        }

        /**
         * Gets the Enc0 property from the locally cached JSON data. If the Enc0 property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The Enc0 property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static Double getEnc0FromCache() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Returns null, not 0.0, when Enc0 is absent, so a real zero reading stays distinct
            // from a missing one.
            if (msg.isEnc0Set()) {
                return msg.getEnc0();
            } else {
                return null;
            }
        }

        /**
         * Checks if the Enc1 property in the instance has been set.
         *
         * @return {@code true} if the Enc1 property in this instance has been set; else {@code false}.
         * @see #getEnc1()
         */
        public boolean isEnc1Set() {
            // Required like Enc0; the two flags are set independently, so one may be present
            // without the other.
            return m_isEnc1Set;
        }

        /**
         * Gets the Enc1 property in the instance. If the Enc1 property has not been set (initialized),
         * then the return value is undefined.
         *
         * @return The Enc1 property in this instance if the property has been set; else undefined.
         * @see #isEnc1Set()
         */
        public double getEnc1() {
            // Returns 0.0 before any parse, or a stale value when the last parse lacked Enc1.
            return m_Enc1;
        }

        /**
         * Checks if the Enc1 property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the Enc1 property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isEnc1FromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // A separate parse from getEnc1FromCache; the two calls can see different cache
            // states.
            return msg.isEnc1Set();
        }

        /**
         * Gets the Enc1 property from the locally cached JSON data. If the Enc1 property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The Enc1 property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static Double getEnc1FromCache() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // The boxed result is null when Enc1 is absent.
            if (msg.isEnc1Set()) {
                return msg.getEnc1();
            } else {
                return null;
            }
        }

        /**
         * Checks if the IsAligned property in the instance has been set.
         *
         * @return {@code true} if the IsAligned property in this instance has been set; else {@code false}.
         * @see #getIsAligned()
         */
        public boolean isIsAlignedSet() {
            // Required flag; false when IsAligned was missing or not a JSON boolean.
            return m_isIsAlignedSet;
        }

        /**
         * Gets the IsAligned property in the instance. If the IsAligned property has not been set (initialized),
         * then the return value is undefined.
         *
         * @return The IsAligned property in this instance if the property has been set; else undefined.
         * @see #isIsAlignedSet()
         */
        public boolean getIsAligned() {
            // Returns false on a new instance, which looks the same as a real false; check
            // isIsAlignedSet to tell them apart.
            return m_IsAligned;
        }

        /**
         * Checks if the IsAligned property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the IsAligned property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isIsAlignedFromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Reports presence only; the aligned value itself comes from getIsAlignedFromCache.
            return msg.isIsAlignedSet();
        }

        /**
         * Gets the IsAligned property from the locally cached JSON data. If the IsAligned property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The IsAligned property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static Boolean getIsAlignedFromCache() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Returns a boxed Boolean with null for absent. Writing if (getIsAlignedFromCache())
            // unboxes it and throws NullPointerException when the key is missing.
            if (msg.isIsAlignedSet()) {
                return msg.getIsAligned();
            } else {
                return null;
            }
        }

        /**
         * Checks if the IsGotoOver property in the instance has been set.
         *
         * @return {@code true} if the IsGotoOver property in this instance has been set; else {@code false}.
         * @see #getIsGotoOver()
         */
        public boolean isIsGotoOverSet() {
            // Required flag, false after any parse without a readable IsGotoOver.
            return m_isIsGotoOverSet;
        }

        /**
         * Gets the IsGotoOver property in the instance. If the IsGotoOver property has not been set (initialized),
         * then the return value is undefined.
         *
         * @return The IsGotoOver property in this instance if the property has been set; else undefined.
         * @see #isIsGotoOverSet()
         */
        public boolean getIsGotoOver() {
            // A false from a never-parsed instance is the Java default, not a reported state.
            return m_IsGotoOver;
        }

        /**
         * Checks if the IsGotoOver property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the IsGotoOver property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isIsGotoOverFromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // A fresh parse per call, independent of any instance the caller holds.
            return msg.isIsGotoOverSet();
        }

        /**
         * Gets the IsGotoOver property from the locally cached JSON data. If the IsGotoOver property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The IsGotoOver property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static Boolean getIsGotoOverFromCache() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Null means absent; compare with Boolean.TRUE, or check for null first, to avoid an
            // unboxing NullPointerException.
            if (msg.isIsGotoOverSet()) {
                return msg.getIsGotoOver();
            } else {
                return null;
            }
        }

        /**
         * Checks if the IsTracking property in the instance has been set.
         *
         * @return {@code true} if the IsTracking property in this instance has been set; else {@code false}.
         * @see #getIsTracking()
         */
        public boolean isIsTrackingSet() {
            // The last of the five required flags checked by areAllRequiredFieldsSet.
            return m_isIsTrackingSet;
        }

        /**
         * Gets the IsTracking property in the instance. If the IsTracking property has not been set (initialized),
         * then the return value is undefined.
         *
         * @return The IsTracking property in this instance if the property has been set; else undefined.
         * @see #isIsTrackingSet()
         */
        public boolean getIsTracking() {
            // Returns false before any parse; only meaningful when isIsTrackingSet is true.
            return m_IsTracking;
        }

        /**
         * Checks if the IsTracking property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the IsTracking property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isIsTrackingFromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // A full parse of the cached object to answer one presence question.
            return msg.isIsTrackingSet();
        }

        /**
         * Gets the IsTracking property from the locally cached JSON data. If the IsTracking property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The IsTracking property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static Boolean getIsTrackingFromCache() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Three states are possible: TRUE, FALSE, or null when IsTracking is absent.
            if (msg.isIsTrackingSet()) {
                return msg.getIsTracking();
            } else {
                return null;
            }
        }

        /**
         * Checks if the Latitude property in the instance has been set.
         *
         * @return {@code true} if the Latitude property in this instance has been set; else {@code false}.
         * @see #getLatitude()
         */
        public boolean isLatitudeSet() {
            // Optional field; its flag does not affect areAllRequiredFieldsSet.
            return m_isLatitudeSet;
        }

        /**
         * Gets the Latitude property in the instance. If the Latitude property has not been set (initialized),
         * then the return value is undefined.
         *
         * @return The Latitude property in this instance if the property has been set; else undefined.
         * @see #isLatitudeSet()
         */
        public double getLatitude() {
            // Returns 0.0 before any parse, which is also a valid latitude, so only isLatitudeSet
            // shows whether it was reported.
            return m_Latitude;
        }

        /**
         * Checks if the Latitude property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the Latitude property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isLatitudeFromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Uses a new instance, so the result reflects the cache at this call.
            return msg.isLatitudeSet();
        }

        /**
         * Gets the Latitude property from the locally cached JSON data. If the Latitude property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The Latitude property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static Double getLatitudeFromCache() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Null distinguishes a missing latitude from a reported 0.0.
            if (msg.isLatitudeSet()) {
                return msg.getLatitude();
            } else {
                return null;
            }
        }

        /**
         * Checks if the Longitude property in the instance has been set.
         *
         * @return {@code true} if the Longitude property in this instance has been set; else {@code false}.
         * @see #getLongitude()
         */
        public boolean isLongitudeSet() {
            // Set independently of Latitude; a message may carry one without the other.
            return m_isLongitudeSet;
        }

        /**
         * Gets the Longitude property in the instance. If the Longitude property has not been set (initialized),
         * then the return value is undefined.
         *
         * @return The Longitude property in this instance if the property has been set; else undefined.
         * @see #isLongitudeSet()
         */
        public double getLongitude() {
            // Like getLatitude, 0.0 here is ambiguous without checking isLongitudeSet.
            return m_Longitude;
        }

        /**
         * Checks if the Longitude property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the Longitude property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isLongitudeFromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Reads the flag from its own fresh parse of the cached object.
            return msg.isLongitudeSet();
        }

        /**
         * Gets the Longitude property from the locally cached JSON data. If the Longitude property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The Longitude property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static Double getLongitudeFromCache() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Pairing this with getLatitudeFromCache means two parses; for a matching pair, use
            // one instance instead.
            if (msg.isLongitudeSet()) {
                return msg.getLongitude();
            } else {
                return null;
            }
        }

        /**
         * Checks if the NumRefs property in the instance has been set.
         *
         * @return {@code true} if the NumRefs property in this instance has been set; else {@code false}.
         * @see #getNumRefs()
         */
        public boolean isNumRefsSet() {
            // False on a new instance and after any parse without a readable NumRefs.
            return m_isNumRefsSet;
        }

        /**
         * Gets the NumRefs property in the instance. If the NumRefs property has not been set (initialized),
         * then the return value is undefined.
         *
         * @return The NumRefs property in this instance if the property has been set; else undefined.
         * @see #isNumRefsSet()
         */
        public int getNumRefs() {
            // Returns 0 before any parse, which is also a plausible count, so check isNumRefsSet.
            return m_NumRefs;
        }

        /**
         * Checks if the NumRefs property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the NumRefs property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isNumRefsFromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Reports presence only, through its own parse of the cache.
            return msg.isNumRefsSet();
        }

        /**
         * Gets the NumRefs property from the locally cached JSON data. If the NumRefs property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The NumRefs property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static Integer getNumRefsFromCache() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Returns a boxed Integer, null when absent, unlike the enum helpers, which use -1 for
            // the same case.
            if (msg.isNumRefsSet()) {
                return msg.getNumRefs();
            } else {
                return null;
            }
        }

        /**
         * Checks if the Ra property in the instance has been set.
         *
         * @return {@code true} if the Ra property in this instance has been set; else {@code false}.
         * @see #getRa()
         */
        public boolean isRaSet() {
            // Optional, like Dec; its flag is not part of the completeness check.
            return m_isRaSet;
        }

        /**
         * Gets the Ra property in the instance. If the Ra property has not been set (initialized),
         * then the return value is undefined.
         *
         * @return The Ra property in this instance if the property has been set; else undefined.
         * @see #isRaSet()
         */
        public double getRa() {
            // Returns 0.0 before any parse, or a stale value after a parse that lacked Ra.
            return m_Ra;
        }

        /**
         * Checks if the Ra property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the Ra property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isRaFromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // A fresh parse each call; no state is kept between helper calls.
            return msg.isRaSet();
        }

        /**
         * Gets the Ra property from the locally cached JSON data. If the Ra property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The Ra property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static Double getRaFromCache() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Null for absent; reading Ra and Dec through separate helpers parses twice and may
            // mix cache states.
            if (msg.isRaSet()) {
                return msg.getRa();
            } else {
                return null;
            }
        }

        /**
         * Checks if the Time property in the instance has been set.
         *
         * @return {@code true} if the Time property in this instance has been set; else {@code false}.
         * @see #getTime()
         */
        public boolean isTimeSet() {
            // Presence is a null check, so a Time kept from an earlier message on a reused
            // instance still counts as set.
            return m_Time != null;
        }

        /**
         * Gets the Time property in the instance. If the Time property has not been set (initialized),
         * then null is returned.
         *
         * @return The Time property in this instance if the property has been set; else null.
         * @see #isTimeSet()
         */
        public String getTime() {
            // Returns the raw string from the JSON; no parsing or format check is applied.
            return m_Time;
        }

        /**
         * Checks if the Time property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the Time property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isTimeFromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Since the instance is new, a true here means the current cached state contains Time.
            return msg.isTimeSet();
        }

        /**
         * Gets the Time property from the locally cached JSON data. If the Time property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The Time property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static String getTimeFromCache() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // The branch gives the same result as returning getTime() directly, because absence is
            // already null.
            if (msg.isTimeSet()) {
                return msg.getTime();
            } else {
                return null;
            }
        }

        /**
         * Checks if the TimeZone property in the instance has been set.
         *
         * @return {@code true} if the TimeZone property in this instance has been set; else {@code false}.
         * @see #getTimeZone()
         */
        public boolean isTimeZoneSet() {
            // Like Date and Time, TimeZone has no flag; a non-null value from an earlier message
            // makes this true.
            return m_TimeZone != null;
        }

        /**
         * Gets the TimeZone property in the instance. If the TimeZone property has not been set (initialized),
         * then null is returned.
         *
         * @return The TimeZone property in this instance if the property has been set; else null.
         * @see #isTimeZoneSet()
         */
        public String getTimeZone() {
            // Returns the string exactly as received; it is never validated.
            return m_TimeZone;
        }

        /**
         * Checks if the TimeZone property in the locally cached JSON data has been set.
         *
         * @return {@code true} if the TimeZone property in the locally cached JSON data has been set;
         * else {@code false}.
         */
        public static boolean isTimeZoneFromCacheSet() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // One full parse of the cached object to check a single string field.
            return msg.isTimeZoneSet();
        }

        /**
         * Gets the TimeZone property from the locally cached JSON data. If the TimeZone property has not been set
         * in the locally cached JSON data, then null is returned.
         *
         * @return The TimeZone property in the locally cached JSON data if the property has been set;
         * else null.
         */
        public static String getTimeZoneFromCache() {
            MountGetStatusResponseNotificationPayload msg = new MountGetStatusResponseNotificationPayload();
            msg.initializeFromCache();
            // Returns null when TimeZone is absent from the cached state, with the same cost as
            // the other ...FromCache helpers.
            if (msg.isTimeZoneSet()) {
                return msg.getTimeZone();
            } else {
                return null;
            }
        }
    }

}
