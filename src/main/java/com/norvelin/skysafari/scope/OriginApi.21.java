/*
 * Defines JSON payloads for a factory calibration controller. There are two outgoing commands that
 * each carry one Completed flag. The rest are incoming responses whose fields are parsed from a
 * string, a JSONObject, or a cached state looked up by number through OriginApiBase. Every
 * response constructor leads to initializeFromJson, which lets BaseResponsePayload decide
 * isInitialized first and only then reads each field in its own try block, so one missing or
 * mistyped key leaves the other fields intact. Object fields count as set when non-null, while
 * primitive fields carry a separate flag.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static nested classes. The command payloads do not extend OriginApiBase yet call
 * sendCommand unqualified, which compiles only because sendCommand is a static member inherited
 * from the base class.
 */
public class OriginApi extends OriginApiBase {

	/**
	 * Outgoing command carrying one boolean. The constructor already calls setCompleted, so a
	 * freshly built instance passes areAllRequiredFieldsSet.
	 */
	public static class FactoryCalibrationControllerFactoryCollimationCompletedCommandPayload {
		private boolean m_Completed;
		/**
		 * Records whether setCompleted has run, since the primitive m_Completed cannot show
		 * absence by itself.
		 */
		private boolean m_isCompletedSet;
		/**
		 * Starts true and is only ever cleared, by reset; nothing in this class sets it back to
		 * true.
		 */
		private boolean m_isInitialized = true;

		public FactoryCalibrationControllerFactoryCollimationCompletedCommandPayload(
				boolean completed) {
			setCompleted(completed);
		}

		/**
		 * Writes m_Completed under the key Completed whatever the flags say; for example,
		 * setCompleted(true) gives {"Completed":true}. A JSONException is only logged as a
		 * warning, and the object is still returned.
		 */
		public JSONObject toJson() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Completed", m_Completed);
			} catch (JSONException ex) {
				Log.w("OriginApi",
						"FactoryCalibrationControllerFactoryCollimationCompletedCommandPayload.toJson() "
								+ ex.toString());
			}
			return jsonObject;
		}

		/**
		 * Passes the serialized JSON with the fixed number 7010 to the inherited sendCommand and
		 * returns the status it reports. The required-field flags are not consulted, so a reset
		 * payload still sends its last Completed value.
		 */
		public int send() {
			int status = -1;
			JSONObject jsonObject = toJson();
			if (jsonObject != null) {
				status = sendCommand(7010, jsonObject);
			}
			return status;
		}

		public boolean isInitialized() {
			return m_isInitialized;
		}

		/**
		 * Clears both flags but keeps m_Completed. Because setCompleted restores only the
		 * completed flag, areAllRequiredFieldsSet stays false for this instance once reset has
		 * run.
		 */
		public void reset() {
			m_isInitialized = false;
			m_isCompletedSet = false;
		}

		/**
		 * For example, a newly constructed payload gives true here, but after reset() followed by
		 * setCompleted(false) it gives false, because isInitialized is still false.
		 */
		public boolean areAllRequiredFieldsSet() {
			return isInitialized() && isCompletedSet();
		}

		public boolean isCompletedSet() {
			return m_isCompletedSet;
		}

		/**
		 * Returns this so calls can be chained. The field is marked set even when the value is
		 * false, since the flag records presence, not truth.
		 */
		public FactoryCalibrationControllerFactoryCollimationCompletedCommandPayload setCompleted(
				boolean completed) {
			m_isCompletedSet = true;
			m_Completed = completed;
			return this;
		}

		public boolean getCompleted() {
			return m_Completed;
		}

	}

	/**
	 * Same shape as the collimation command payload; it differs only in the number 7009 handed to
	 * sendCommand and the class name in its log message.
	 */
	public static class FactoryCalibrationControllerFATestCompletedCommandPayload {
		private boolean m_Completed;
		private boolean m_isCompletedSet;
		private boolean m_isInitialized = true;

		public FactoryCalibrationControllerFATestCompletedCommandPayload(
				boolean completed) {
			setCompleted(completed);
		}

		public JSONObject toJson() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Completed", m_Completed);
			} catch (JSONException ex) {
				Log.w("OriginApi",
						"FactoryCalibrationControllerFATestCompletedCommandPayload.toJson() "
								+ ex.toString());
			}
			return jsonObject;
		}

		/**
		 * Sends the JSON with 7009 and returns whatever status sendCommand reports.
		 */
		public int send() {
			int status = -1;
			JSONObject jsonObject = toJson();
			if (jsonObject != null) {
				status = sendCommand(7009, jsonObject);
			}
			return status;
		}

		public boolean isInitialized() {
			return m_isInitialized;
		}

		/**
		 * Leaves m_Completed untouched, so toJson after a reset still writes the old value.
		 */
		public void reset() {
			m_isInitialized = false;
			m_isCompletedSet = false;
		}

		public boolean areAllRequiredFieldsSet() {
			return isInitialized() && isCompletedSet();
		}

		public boolean isCompletedSet() {
			return m_isCompletedSet;
		}

		public FactoryCalibrationControllerFATestCompletedCommandPayload setCompleted(
				boolean completed) {
			m_isCompletedSet = true;
			m_Completed = completed;
			return this;
		}

		public boolean getCompleted() {
			return m_Completed;
		}

	}

	/**
	 * Response holding one string. The serial number is optional: areAllRequiredFieldsSet defers
	 * entirely to the base class.
	 */
	public static class FactoryCalibrationControllerGetSerialNumberResponsePayload extends
			BaseResponsePayload {
		private String m_SerialNumber;

		/**
		 * Constructs payload from JSON string.
		 * 
		 * @param jsonString
		 *            JSON string to construct payload from.
		 */
		public FactoryCalibrationControllerGetSerialNumberResponsePayload(
				String jsonString) {
			// The boolean result of initializeFromString is dropped here, so call isInitialized
			// afterwards to learn whether parsing succeeded.
			initializeFromString(jsonString);
		}

		/**
		 * Constructs an empty payload.
		 */
		public FactoryCalibrationControllerGetSerialNumberResponsePayload() {
		}

		/**
		 * Constructs payload from JSONObject.
		 * 
		 * @param jsonObject
		 *            JSONObject to construct payload from.
		 */
		public FactoryCalibrationControllerGetSerialNumberResponsePayload(
				JSONObject jsonObject) {
			initializeFromJson(jsonObject);
		}

		/**
		 * Initializes from a JSON string.
		 * @param msgStr JSON string to initialize message from.
		 * @return True if the message was successfully initialized.
		 */
		@Override
		public boolean initializeFromString(String msgStr) {
			return initializeFromJson(OriginApiBase.JSONObjectFromString(msgStr));
		}

		/**
		 * Initializes from JSONObject.
		 * @param jsonObject JSONObject to initialize message from.
		 * @return True if the message was successfully initialized.
		 */
		@Override
		public boolean initializeFromJson(JSONObject jsonObject) {
			// The base call must come first because it decides isInitialized. Fields are read only
			// when that succeeded and the object is non-null.
			super.initializeFromJson(jsonObject);
			if (isInitialized() && (jsonObject != null)) {
				try {
					// A missing SerialNumber throws and is ignored, leaving m_SerialNumber at its
					// previous value, which is null on a fresh instance.
					m_SerialNumber = jsonObject.getString("SerialNumber");
				} catch (JSONException ex) {
				}
			}
			return isInitialized();
		}

		/**
		 * Initializes from cached message.
		 * @return True if the message was successfully initialized.
		 */
		public boolean initializeFromCache() {
			// Reads cached state stored under 7014. If the lookup yields null, the null check
			// skips field reading and isInitialized alone decides the return value.
			return initializeFromJson(OriginApiBase
					.getCachedStateAsJSONObject(7014));
		}

		/**
		 * Determines whether all required fields have been set to construct the class.
		 * @return True if all required fields have been set or false if not.
		 */
		public boolean areAllRequiredFieldsSet() {
			// The serial number is not part of this requirement, unlike CaptureMode in the
			// capture-mode response.
			return super.areAllRequiredFieldsSet();
		}

		/**
		 * Gets a value indicating whether the message field 'Serial Number' has been set.
		 */
		public boolean isSerialNumberSet() {
			// Presence is derived from null-ness, so there is no separate flag to keep in sync.
			return m_SerialNumber != null;
		}

		/**
		 * Gets the message field 'Serial Number'. May return null if value was not able to be set.
		 */
		public String getSerialNumber() {
			return m_SerialNumber;
		}

		/**
		 * Gets a value indicating whether the cached message field 'Serial Number' has been set.
		 */
		public static boolean isSerialNumberFromCacheSet() {
			// Builds a throwaway payload on every call and ignores the result of
			// initializeFromCache. An uninitialized payload simply reports the field as unset.
			FactoryCalibrationControllerGetSerialNumberResponsePayload payload = new FactoryCalibrationControllerGetSerialNumberResponsePayload();
			payload.initializeFromCache();
			return payload.isSerialNumberSet();
		}

		/**
		 * Gets the cached message field 'Serial Number'. Returns null if value has not been set.
		 */
		public static String getSerialNumberFromCache() {
			// Rereads the cache instead of reusing isSerialNumberFromCacheSet, so calling both
			// methods performs two separate lookups.
			FactoryCalibrationControllerGetSerialNumberResponsePayload payload = new FactoryCalibrationControllerGetSerialNumberResponsePayload();
			payload.initializeFromCache();
			if (payload.isSerialNumberSet()) {
				return payload.getSerialNumber();
			}
			return null;
		}

	}

	/**
	 * Mirrors the serial-number response with the key SKUNumber and cache number 7013. The SKU is
	 * likewise optional for areAllRequiredFieldsSet.
	 */
	public static class FactoryCalibrationControllerGetSKUNumberResponsePayload extends
			BaseResponsePayload {
		private String m_SKUNumber;

		/**
		 * Constructs payload from JSON string.
		 * 
		 * @param jsonString
		 *            JSON string to construct payload from.
		 */
		public FactoryCalibrationControllerGetSKUNumberResponsePayload(
				String jsonString) {
			initializeFromString(jsonString);
		}

		/**
		 * Constructs an empty payload.
		 */
		public FactoryCalibrationControllerGetSKUNumberResponsePayload() {
		}

		/**
		 * Constructs payload from JSONObject.
		 * 
		 * @param jsonObject
		 *            JSONObject to construct payload from.
		 */
		public FactoryCalibrationControllerGetSKUNumberResponsePayload(
				JSONObject jsonObject) {
			initializeFromJson(jsonObject);
		}

		/**
		 * Initializes from a JSON string.
		 * @param msgStr JSON string to initialize message from.
		 * @return True if the message was successfully initialized.
		 */
		@Override
		public boolean initializeFromString(String msgStr) {
			return initializeFromJson(OriginApiBase.JSONObjectFromString(msgStr));
		}

		/**
		 * Initializes from JSONObject.
		 * @param jsonObject JSONObject to initialize message from.
		 * @return True if the message was successfully initialized.
		 */
		@Override
		public boolean initializeFromJson(JSONObject jsonObject) {
			super.initializeFromJson(jsonObject);
			if (isInitialized() && (jsonObject != null)) {
				try {
					// If the same instance is parsed again with JSON lacking SKUNumber, the SKU
					// from the earlier parse is kept, because the exception path does not clear
					// it.
					m_SKUNumber = jsonObject.getString("SKUNumber");
				} catch (JSONException ex) {
				}
			}
			return isInitialized();
		}

		/**
		 * Initializes from cached message.
		 * @return True if the message was successfully initialized.
		 */
		public boolean initializeFromCache() {
			// Cache entry 7013 belongs to this response type; each response class reads its own
			// number.
			return initializeFromJson(OriginApiBase
					.getCachedStateAsJSONObject(7013));
		}

		/**
		 * Determines whether all required fields have been set to construct the class.
		 * @return True if all required fields have been set or false if not.
		 */
		public boolean areAllRequiredFieldsSet() {
			return super.areAllRequiredFieldsSet();
		}

		/**
		 * Gets a value indicating whether the message field 'SKU Number' has been set.
		 */
		public boolean isSKUNumberSet() {
			return m_SKUNumber != null;
		}

		/**
		 * Gets the message field 'SKU Number'. May return null if value was not able to be set.
		 */
		public String getSKUNumber() {
			return m_SKUNumber;
		}

		/**
		 * Gets a value indicating whether the cached message field 'SKU Number' has been set.
		 */
		public static boolean isSKUNumberFromCacheSet() {
			FactoryCalibrationControllerGetSKUNumberResponsePayload payload = new FactoryCalibrationControllerGetSKUNumberResponsePayload();
			payload.initializeFromCache();
			return payload.isSKUNumberSet();
		}

		/**
		 * Gets the cached message field 'SKU Number'. Returns null if value has not been set.
		 */
		public static String getSKUNumberFromCache() {
			// Returns null both when the cached message has no SKU and when the payload failed to
			// initialize; callers cannot tell those two cases apart.
			FactoryCalibrationControllerGetSKUNumberResponsePayload payload = new FactoryCalibrationControllerGetSKUNumberResponsePayload();
			payload.initializeFromCache();
			if (payload.isSKUNumberSet()) {
				return payload.getSKUNumber();
			}
			return null;
		}

	}

	/**
	 * Response with one string field that, unlike the serial and SKU fields, is required:
	 * areAllRequiredFieldsSet fails without it.
	 */
	public static class FactoryCalibrationControllerGetFAImageCaptureModeResponsePayload extends
			BaseResponsePayload {
		private String m_CaptureMode;

		/**
		 * Constructs payload from JSON string.
		 * 
		 * @param jsonString
		 *            JSON string to construct payload from.
		 */
		public FactoryCalibrationControllerGetFAImageCaptureModeResponsePayload(
				String jsonString) {
			initializeFromString(jsonString);
		}

		/**
		 * Constructs an empty payload.
		 */
		public FactoryCalibrationControllerGetFAImageCaptureModeResponsePayload() {
		}

		/**
		 * Constructs payload from JSONObject.
		 * 
		 * @param jsonObject
		 *            JSONObject to construct payload from.
		 */
		public FactoryCalibrationControllerGetFAImageCaptureModeResponsePayload(
				JSONObject jsonObject) {
			initializeFromJson(jsonObject);
		}

		/**
		 * Initializes from a JSON string.
		 * @param msgStr JSON string to initialize message from.
		 * @return True if the message was successfully initialized.
		 */
		@Override
		public boolean initializeFromString(String msgStr) {
			return initializeFromJson(OriginApiBase.JSONObjectFromString(msgStr));
		}

		/**
		 * Initializes from JSONObject.
		 * @param jsonObject JSONObject to initialize message from.
		 * @return True if the message was successfully initialized.
		 */
		@Override
		public boolean initializeFromJson(JSONObject jsonObject) {
			super.initializeFromJson(jsonObject);
			if (isInitialized() && (jsonObject != null)) {
				try {
					// The exception is swallowed, so a message without CaptureMode still
					// initializes but later fails areAllRequiredFieldsSet.
					m_CaptureMode = jsonObject.getString("CaptureMode");
				} catch (JSONException ex) {
				}
			}
			return isInitialized();
		}

		/**
		 * Initializes from cached message.
		 * @return True if the message was successfully initialized.
		 */
		public boolean initializeFromCache() {
			// Reads the cached state stored under 7012.
			return initializeFromJson(OriginApiBase
					.getCachedStateAsJSONObject(7012));
		}

		/**
		 * Determines whether all required fields have been set to construct the class.
		 * @return True if all required fields have been set or false if not.
		 */
		public boolean areAllRequiredFieldsSet() {
			// For example, a message that initializes the base but lacks CaptureMode returns true
			// from initializeFromJson yet false here.
			return super.areAllRequiredFieldsSet() && isCaptureModeSet();
		}

		/**
		 * Gets a value indicating whether the message field 'Capture Mode' has been set.
		 */
		public boolean isCaptureModeSet() {
			return m_CaptureMode != null;
		}

		/**
		 * Gets the message field 'Capture Mode'. May return null if value was not able to be set.
		 */
		public String getCaptureMode() {
			return m_CaptureMode;
		}

		/**
		 * Gets a value indicating whether the cached message field 'Capture Mode' has been set.
		 */
		public static boolean isCaptureModeFromCacheSet() {
			FactoryCalibrationControllerGetFAImageCaptureModeResponsePayload payload = new FactoryCalibrationControllerGetFAImageCaptureModeResponsePayload();
			payload.initializeFromCache();
			return payload.isCaptureModeSet();
		}

		/**
		 * Gets the cached message field 'Capture Mode'. Returns null if value has not been set.
		 */
		public static String getCaptureModeFromCache() {
			// A null return means the cached message had no CaptureMode or could not be
			// initialized.
			FactoryCalibrationControllerGetFAImageCaptureModeResponsePayload payload = new FactoryCalibrationControllerGetFAImageCaptureModeResponsePayload();
			payload.initializeFromCache();
			if (payload.isCaptureModeSet()) {
				return payload.getCaptureMode();
			}
			return null;
		}

	}

	/**
	 * Response with a single boolean Value. Because a primitive cannot hold null, m_isValueSet
	 * records presence, and areAllRequiredFieldsSet requires it.
	 */
	public static class FactoryCalibrationControllerFAImagesExistResponsePayload extends
			BaseResponsePayload {
		private boolean m_Value;
		private boolean m_isValueSet;

		/**
		 * Constructs payload from JSON string.
		 * 
		 * @param jsonString
		 *            JSON string to construct payload from.
		 */
		public FactoryCalibrationControllerFAImagesExistResponsePayload(
				String jsonString) {
			initializeFromString(jsonString);
		}

		/**
		 * Constructs an empty payload.
		 */
		public FactoryCalibrationControllerFAImagesExistResponsePayload() {
		}

		/**
		 * Constructs payload from JSONObject.
		 * 
		 * @param jsonObject
		 *            JSONObject to construct payload from.
		 */
		public FactoryCalibrationControllerFAImagesExistResponsePayload(
				JSONObject jsonObject) {
			initializeFromJson(jsonObject);
		}

		/**
		 * Initializes from a JSON string.
		 * @param msgStr JSON string to initialize message from.
		 * @return True if the message was successfully initialized.
		 */
		@Override
		public boolean initializeFromString(String msgStr) {
			return initializeFromJson(OriginApiBase.JSONObjectFromString(msgStr));
		}

		/**
		 * Initializes from JSONObject.
		 * @param jsonObject JSONObject to initialize message from.
		 * @return True if the message was successfully initialized.
		 */
		@Override
		public boolean initializeFromJson(JSONObject jsonObject) {
			super.initializeFromJson(jsonObject);
			if (isInitialized() && (jsonObject != null)) {
				try {
					// The flag is set only after getBoolean returns, so a failed read cannot mark
					// a stale value as present.
					m_Value = jsonObject.getBoolean("Value");
					m_isValueSet = true;
				} catch (JSONException ex) {
					// Unlike the string fields, a failure here actively clears the flag. Parsing
					// again without Value makes the payload report it unset, even though m_Value
					// still holds the earlier result.
					m_isValueSet = false;
				}
			}
			return isInitialized();
		}

		/**
		 * Initializes from cached message.
		 * @return True if the message was successfully initialized.
		 */
		public boolean initializeFromCache() {
			// Reads the cached state stored under 7008.
			return initializeFromJson(OriginApiBase
					.getCachedStateAsJSONObject(7008));
		}

		/**
		 * Determines whether all required fields have been set to construct the class.
		 * @return True if all required fields have been set or false if not.
		 */
		public boolean areAllRequiredFieldsSet() {
			return super.areAllRequiredFieldsSet() && isValueSet();
		}

		/**
		 * Gets a value indicating whether the message field 'Value' has been set.
		 */
		public boolean isValueSet() {
			return m_isValueSet;
		}

		/**
		 * Gets the message field 'Value'.
		 */
		public boolean getValue() {
			// Meaningful only when isValueSet is true; otherwise this returns false on a fresh
			// instance or a value left over from an earlier parse.
			return m_Value;
		}

		/**
		 * Gets a value indicating whether the cached message field 'Value' has been set.
		 */
		public static boolean isValueFromCacheSet() {
			FactoryCalibrationControllerFAImagesExistResponsePayload payload = new FactoryCalibrationControllerFAImagesExistResponsePayload();
			payload.initializeFromCache();
			return payload.isValueSet();
		}

		/**
		 * Gets the cached message field 'Value'. Returns null if value has not been set.
		 */
		public static Boolean getValueFromCache() {
			// The boxed return lets callers tell absent from false. For example, a cached
			// {"Value":false} gives Boolean.FALSE, while a cached message without Value gives
			// null.
			FactoryCalibrationControllerFAImagesExistResponsePayload payload = new FactoryCalibrationControllerFAImagesExistResponsePayload();
			payload.initializeFromCache();
			if (payload.isValueSet()) {
				return payload.getValue();
			}
			return null;
		}

	}

	/**
	 * Status response or notification combining four nested info objects, the completed phase
	 * list, the current phase and the calibrated flag. Only CompletedPhases, CurrentPhase and
	 * IsCalibrated are required.
	 */
	public static class FactoryCalibrationControllerGetStatusResponseNotificationPayload extends
			BaseResponsePayload {
		private CollimationInfoType m_CollimationInfo;
		/**
		 * Holds phase values as produced by CalibrationPhaseEnum.fromStringVal, in the order the
		 * JSON array lists them.
		 */
		private int[] m_CompletedPhases;
		private int m_CurrentPhase;
		private DarkGenerationInfoType m_DarkGenerationInfo;
		private FATestInfoType m_FATestInfo;
		private FlatGenerationInfoType m_FlatGenerationInfo;
		private HardwareCalibrationInfoType m_HardwareCalibrationInfo;
		private boolean m_IsCalibrated;
		/**
		 * Presence flags for the two primitive fields; the object-valued fields use null instead.
		 */
		private boolean m_isCurrentPhaseSet;
		private boolean m_isIsCalibratedSet;

		/**
		 * Constructs payload from JSON string.
		 * 
		 * @param jsonString
		 *            JSON string to construct payload from.
		 */
		public FactoryCalibrationControllerGetStatusResponseNotificationPayload(
				String jsonString) {
			initializeFromString(jsonString);
		}

		/**
		 * Constructs an empty payload.
		 */
		public FactoryCalibrationControllerGetStatusResponseNotificationPayload() {
		}

		/**
		 * Constructs payload from JSONObject.
		 * 
		 * @param jsonObject
		 *            JSONObject to construct payload from.
		 */
		public FactoryCalibrationControllerGetStatusResponseNotificationPayload(
				JSONObject jsonObject) {
			initializeFromJson(jsonObject);
		}

		/**
		 * Initializes from a JSON string.
		 * @param msgStr JSON string to initialize message from.
		 * @return True if the message was successfully initialized.
		 */
		@Override
		public boolean initializeFromString(String msgStr) {
			return initializeFromJson(OriginApiBase.JSONObjectFromString(msgStr));
		}

		/**
		 * Initializes from JSONObject.
		 * @param jsonObject JSONObject to initialize message from.
		 * @return True if the message was successfully initialized.
		 */
		@Override
		public boolean initializeFromJson(JSONObject jsonObject) {
			super.initializeFromJson(jsonObject);
			if (isInitialized() && (jsonObject != null)) {
				// Each field has its own try block, so a bad or missing key affects only that
				// field, and the blocks are independent of one another.
				try {
					// A missing or non-object CollimationInfo throws before construction, leaving
					// the previous value in place.
					m_CollimationInfo = new CollimationInfoType(
							jsonObject.getJSONObject("CollimationInfo"));
				} catch (JSONException ex) {
				}
				try {
					// Converts into a local array and assigns it only after every element
					// converts, so a failing element leaves m_CompletedPhases untouched rather
					// than half filled. For example, two valid strings give an int[2], and an
					// empty JSON array gives a zero-length array that still counts as set.
					JSONArray completedPhasesArray = jsonObject.getJSONArray("CompletedPhases");
					int[] phases = new int[completedPhasesArray.length()];
					for (int i = 0; i < completedPhasesArray.length(); i++) {
						phases[i] = CalibrationPhaseEnum.fromStringVal(
								completedPhasesArray.getString(i));
					}
					m_CompletedPhases = phases;
				} catch (JSONException ex) {
				}
				try {
					// If getString throws, the assignment never happens and the flag below is
					// cleared, so m_CurrentPhase keeps 0 or an earlier value.
					m_CurrentPhase = CalibrationPhaseEnum.fromStringVal(jsonObject
							.getString("CurrentPhase"));
					m_isCurrentPhaseSet = true;
				} catch (JSONException ex) {
					m_isCurrentPhaseSet = false;
				}
				try {
					// The remaining info objects follow the collimation pattern: an absent or
					// non-object key leaves the earlier value in place.
					m_DarkGenerationInfo = new DarkGenerationInfoType(
							jsonObject.getJSONObject("DarkGenerationInfo"));
				} catch (JSONException ex) {
				}
				try {
					m_FATestInfo = new FATestInfoType(
							jsonObject.getJSONObject("FATestInfo"));
				} catch (JSONException ex) {
				}
				try {
					m_FlatGenerationInfo = new FlatGenerationInfoType(
							jsonObject.getJSONObject("FlatGenerationInfo"));
				} catch (JSONException ex) {
				}
				try {
					m_HardwareCalibrationInfo = new HardwareCalibrationInfoType(
							jsonObject.getJSONObject("HardwareCalibrationInfo"));
				} catch (JSONException ex) {
				}
				try {
					// As with Value in the images-exist response, a failed read here clears the
					// presence flag.
					m_IsCalibrated = jsonObject.getBoolean("IsCalibrated");
					m_isIsCalibratedSet = true;
				} catch (JSONException ex) {
					m_isIsCalibratedSet = false;
				}
			}
			return isInitialized();
		}

		/**
		 * Initializes from cached message.
		 * @return True if the message was successfully initialized.
		 */
		public boolean initializeFromCache() {
			// Reads the cached state stored under 7015.
			return initializeFromJson(OriginApiBase
					.getCachedStateAsJSONObject(7015));
		}

		/**
		 * Determines whether all required fields have been set to construct the class.
		 * @return True if all required fields have been set or false if not.
		 */
		public boolean areAllRequiredFieldsSet() {
			// For example, a message with CompletedPhases and IsCalibrated but no CurrentPhase
			// gives false here. The four info objects never affect the result.
			return super.areAllRequiredFieldsSet() && isCompletedPhasesSet()
					&& isCurrentPhaseSet() && isIsCalibratedSet();
		}

		/**
		 * Gets a value indicating whether the message field 'Collimation Info' has been set.
		 */
		public boolean isCollimationInfoSet() {
			return m_CollimationInfo != null;
		}

		/**
		 * Gets the message field 'Collimation Info'. May return null if value was not able to be set.
		 */
		public CollimationInfoType getCollimationInfo() {
			return m_CollimationInfo;
		}

		/**
		 * Gets a value indicating whether the cached message field 'Collimation Info' has been set.
		 */
		public static boolean isCollimationInfoFromCacheSet() {
			// Each FromCache helper in this class parses the whole cached message again just to
			// read one field.
			FactoryCalibrationControllerGetStatusResponseNotificationPayload payload = new FactoryCalibrationControllerGetStatusResponseNotificationPayload();
			payload.initializeFromCache();
			return payload.isCollimationInfoSet();
		}

		/**
		 * Gets the cached message field 'Collimation Info'. Returns null if value has not been set.
		 */
		public static CollimationInfoType getCollimationInfoFromCache() {
			FactoryCalibrationControllerGetStatusResponseNotificationPayload payload = new FactoryCalibrationControllerGetStatusResponseNotificationPayload();
			payload.initializeFromCache();
			if (payload.isCollimationInfoSet()) {
				return payload.getCollimationInfo();
			}
			return null;
		}

		/**
		 * Gets a value indicating whether the message field 'Completed Phases' has been set.
		 */
		public boolean isCompletedPhasesSet() {
			return m_CompletedPhases != null;
		}

		/**
		 * Gets the message field 'Completed Phases'. May return null if value was not able to be set.
		 */
		public int[] getCompletedPhases() {
			// Returns the field's own array, so any change a caller makes to it shows up in this
			// payload.
			return m_CompletedPhases;
		}

		/**
		 * Gets a value indicating whether the cached message field 'Completed Phases' has been set.
		 */
		public static boolean isCompletedPhasesFromCacheSet() {
			FactoryCalibrationControllerGetStatusResponseNotificationPayload payload = new FactoryCalibrationControllerGetStatusResponseNotificationPayload();
			payload.initializeFromCache();
			return payload.isCompletedPhasesSet();
		}

		/**
		 * Gets the cached message field 'Completed Phases'. Returns null if value has not been set.
		 */
		public static int[] getCompletedPhasesFromCache() {
			FactoryCalibrationControllerGetStatusResponseNotificationPayload payload = new FactoryCalibrationControllerGetStatusResponseNotificationPayload();
			payload.initializeFromCache();
			if (payload.isCompletedPhasesSet()) {
				return payload.getCompletedPhases();
			}
			return null;
		}

		/**
		 * Gets a value indicating whether the message field 'Current Phase' has been set.
		 */
		public boolean isCurrentPhaseSet() {
			return m_isCurrentPhaseSet;
		}

		/**
		 * Gets the message field 'Current Phase'.
		 */
		public int getCurrentPhase() {
			// Check isCurrentPhaseSet first; when it is false, this value is 0 on a fresh instance
			// or left over from an earlier parse.
			return m_CurrentPhase;
		}

		/**
		 * Gets a value indicating whether the cached message field 'Current Phase' has been set.
		 */
		public static boolean isCurrentPhaseFromCacheSet() {
			FactoryCalibrationControllerGetStatusResponseNotificationPayload payload = new FactoryCalibrationControllerGetStatusResponseNotificationPayload();
			payload.initializeFromCache();
			return payload.isCurrentPhaseSet();
		}

		/**
		 * Gets the cached message field 'Current Phase'. Returns -1 if value has not been set.
		 */
		public static int getCurrentPhaseFromCache() {
			// Uses -1 to signal that the cache has no current phase, in contrast to the null used
			// by the object-valued helpers.
			FactoryCalibrationControllerGetStatusResponseNotificationPayload payload = new FactoryCalibrationControllerGetStatusResponseNotificationPayload();
			payload.initializeFromCache();
			if (payload.isCurrentPhaseSet()) {
				return payload.getCurrentPhase();
			}
			return -1;
		}

		/**
		 * Gets a value indicating whether the message field 'Dark Generation Info' has been set.
		 */
		public boolean isDarkGenerationInfoSet() {
			return m_DarkGenerationInfo != null;
		}

		/**
		 * Gets the message field 'Dark Generation Info'. May return null if value was not able to be set.
		 */
		public DarkGenerationInfoType getDarkGenerationInfo() {
			return m_DarkGenerationInfo;
		}

		/**
		 * Gets a value indicating whether the cached message field 'Dark Generation Info' has been set.
		 */
		public static boolean isDarkGenerationInfoFromCacheSet() {
			FactoryCalibrationControllerGetStatusResponseNotificationPayload payload = new FactoryCalibrationControllerGetStatusResponseNotificationPayload();
			payload.initializeFromCache();
			return payload.isDarkGenerationInfoSet();
		}

		/**
		 * Gets the cached message field 'Dark Generation Info'. Returns null if value has not been set.
		 */
		public static DarkGenerationInfoType getDarkGenerationInfoFromCache() {
			FactoryCalibrationControllerGetStatusResponseNotificationPayload payload = new FactoryCalibrationControllerGetStatusResponseNotificationPayload();
			payload.initializeFromCache();
			if (payload.isDarkGenerationInfoSet()) {
				return payload.getDarkGenerationInfo();
			}
			return null;
		}

		/**
		 * Gets a value indicating whether the message field 'FA Test Info' has been set.
		 */
		public boolean isFATestInfoSet() {
			return m_FATestInfo != null;
		}

		/**
		 * Gets the message field 'FA Test Info'. May return null if value was not able to be set.
		 */
		public FATestInfoType getFATestInfo() {
			return m_FATestInfo;
		}

		/**
		 * Gets a value indicating whether the cached message field 'FA Test Info' has been set.
		 */
		public static boolean isFATestInfoFromCacheSet() {
			FactoryCalibrationControllerGetStatusResponseNotificationPayload payload = new FactoryCalibrationControllerGetStatusResponseNotificationPayload();
			payload.initializeFromCache();
			return payload.isFATestInfoSet();
		}

		/**
		 * Gets the cached message field 'FA Test Info'. Returns null if value has not been set.
		 */
		public static FATestInfoType getFATestInfoFromCache() {
			FactoryCalibrationControllerGetStatusResponseNotificationPayload payload = new FactoryCalibrationControllerGetStatusResponseNotificationPayload();
			payload.initializeFromCache();
			if (payload.isFATestInfoSet()) {
				return payload.getFATestInfo();
			}
			return null;
		}

		/**
		 * Gets a value indicating whether the message field 'Flat Generation Info' has been set.
		 */
		public boolean isFlatGenerationInfoSet() {
			return m_FlatGenerationInfo != null;
		}

		/**
		 * Gets the message field 'Flat Generation Info'. May return null if value was not able to be set.
		 */
		public FlatGenerationInfoType getFlatGenerationInfo() {
			return m_FlatGenerationInfo;
		}

		/**
		 * Gets a value indicating whether the cached message field 'Flat Generation Info' has been set.
		 */
		public static boolean isFlatGenerationInfoFromCacheSet() {
			FactoryCalibrationControllerGetStatusResponseNotificationPayload payload = new FactoryCalibrationControllerGetStatusResponseNotificationPayload();
			payload.initializeFromCache();
			return payload.isFlatGenerationInfoSet();
		}

		/**
		 * Gets the cached message field 'Flat Generation Info'. Returns null if value has not been set.
		 */
		public static FlatGenerationInfoType getFlatGenerationInfoFromCache() {
			FactoryCalibrationControllerGetStatusResponseNotificationPayload payload = new FactoryCalibrationControllerGetStatusResponseNotificationPayload();
			payload.initializeFromCache();
			if (payload.isFlatGenerationInfoSet()) {
				return payload.getFlatGenerationInfo();
			}
			return null;
		}

		/**
		 * Gets a value indicating whether the message field 'Hardware Calibration Info' has been set.
		 */
		public boolean isHardwareCalibrationInfoSet() {
			return m_HardwareCalibrationInfo != null;
		}

		/**
		 * Gets the message field 'Hardware Calibration Info'. May return null if value was not able to be set.
		 */
		public HardwareCalibrationInfoType getHardwareCalibrationInfo() {
			return m_HardwareCalibrationInfo;
		}

		/**
		 * Gets a value indicating whether the cached message field 'Hardware Calibration Info' has been set.
		 */
		public static boolean isHardwareCalibrationInfoFromCacheSet() {
			FactoryCalibrationControllerGetStatusResponseNotificationPayload payload = new FactoryCalibrationControllerGetStatusResponseNotificationPayload();
			payload.initializeFromCache();
			return payload.isHardwareCalibrationInfoSet();
		}

		/**
		 * Gets the cached message field 'Hardware Calibration Info'. Returns null if value has not been set.
		 */
		public static HardwareCalibrationInfoType getHardwareCalibrationInfoFromCache() {
			FactoryCalibrationControllerGetStatusResponseNotificationPayload payload = new FactoryCalibrationControllerGetStatusResponseNotificationPayload();
			payload.initializeFromCache();
			if (payload.isHardwareCalibrationInfoSet()) {
				return payload.getHardwareCalibrationInfo();
			}
			return null;
		}

		/**
		 * Gets a value indicating whether the message field 'Is Calibrated' has been set.
		 */
		public boolean isIsCalibratedSet() {
			return m_isIsCalibratedSet;
		}

		/**
		 * Gets the message field 'Is Calibrated'.
		 */
		public boolean getIsCalibrated() {
			return m_IsCalibrated;
		}

		/**
		 * Gets a value indicating whether the cached message field 'Is Calibrated' has been set.
		 */
		public static boolean isIsCalibratedFromCacheSet() {
			FactoryCalibrationControllerGetStatusResponseNotificationPayload payload = new FactoryCalibrationControllerGetStatusResponseNotificationPayload();
			payload.initializeFromCache();
			return payload.isIsCalibratedSet();
		}

		/**
		 * Gets the cached message field 'Is Calibrated'. Returns null if value has not been set.
		 */
		public static Boolean getIsCalibratedFromCache() {
			// Returns null rather than false when the cached message lacks IsCalibrated or did not
			// initialize.
			FactoryCalibrationControllerGetStatusResponseNotificationPayload payload = new FactoryCalibrationControllerGetStatusResponseNotificationPayload();
			payload.initializeFromCache();
			if (payload.isIsCalibratedSet()) {
				return payload.getIsCalibrated();
			}
			return null;
		}

	}

}
