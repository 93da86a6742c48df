/*
 * Converts device messages between JSON and typed Java objects. Response classes parse a
 * JSONObject that comes from a string, a JSON object or cached state looked up by number in
 * OriginApiBase. They record for each field whether it was present, and expose typed getters plus
 * static helpers that reread the cache on every call. Command classes hold values set through
 * chainable setters and serialize them in toJson. Their send method passes that object to
 * OriginApiBase.sendCommand with a fixed numeric code and returns its int result. Each payload
 * object holds only its own fields; anything shared goes through OriginApiBase's static helpers.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields or methods of its own; every nested class is static and reaches OriginApiBase
 * only through its static helpers.
 */
public class OriginApi extends OriginApiBase {

	/**
	 * Parses one integer field, Value, and tracks its presence in a separate flag so that a
	 * missing value can be told apart from 0.
	 */
	public static class FocuserGetPositionResponsePayload extends BaseResponsePayload {
		private boolean m_isValueSet;
		/**
		 * Meaningful only while m_isValueSet is true; a later parse that lacks Value clears the
		 * flag but leaves this number as it was.
		 */
		private int m_Value;

		/**
		 * Leaves the flag false and the value 0; an initialize call must follow, as the static
		 * cache helpers do.
		 */
		public FocuserGetPositionResponsePayload() { }
		public FocuserGetPositionResponsePayload(String responsePayload) {
			initializeFromString(responsePayload);
		}
		public FocuserGetPositionResponsePayload(JSONObject responsePayload) {
			initializeFromJson(responsePayload);
		}

		@Override
		public boolean initializeFromString(String responsePayload) {
			// String input is routed through the JSON path, so the parse rules for Value are the
			// same whichever constructor or initializer is used.
			return initializeFromJson(OriginApiBase.JSONObjectFromString(responsePayload));
		}

		@Override
		public boolean initializeFromJson(JSONObject responsePayload) {
			// The base class decides whether the payload counts as initialized; that result, not
			// the Value lookup, gates the parse below and becomes the return value.
			super.initializeFromJson(responsePayload);
			if (isInitialized() && responsePayload != null) {
				try {
					// getInt throws JSONException when Value is missing or can't be converted to
					// an int, e.g. {"Value":"abc"}; the catch clears the flag instead of letting
					// the error escape.
					m_Value = responsePayload.getInt("Value");
					m_isValueSet = true;
				} catch (JSONException e) {
					m_isValueSet = false;
				}
			}
			// Returns true for an initialized payload even when Value was absent, so callers check
			// isValueSet or areAllRequiredFieldsSet as well.
			return isInitialized();
		}

		public boolean initializeFromCache() {
			// Reparses the state cached under key 8003 through the same JSON path, overwriting
			// whatever fields and flags that parse reaches.
			return initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(8003));
		}

		@Override
		public boolean areAllRequiredFieldsSet() {
			// Complete means the base class's required fields are set and Value was present.
			return super.areAllRequiredFieldsSet() &&
				isValueSet();
		}
		public boolean isValueSet() {return m_isValueSet;}
		public int getValue() {return m_Value;}

		/**
		 * Builds a throwaway instance and reloads the cache on each call, so this check and
		 * getValueFromCache are two separate reads that can disagree if the cache changes between
		 * them.
		 */
		public static boolean isValueFromCacheSet() {
			FocuserGetPositionResponsePayload response = new FocuserGetPositionResponsePayload();
			response.initializeFromCache();
			return response.isValueSet();
		}
		public static Integer getValueFromCache() {
			FocuserGetPositionResponsePayload response = new FocuserGetPositionResponsePayload();
			response.initializeFromCache();
			// Boxes the int and returns null rather than 0 when Value is absent, keeping a real 0
			// distinguishable from missing.
			return response.isValueSet() ? response.getValue() : null;
		}
	}

	/**
	 * Parses three independent fields, each in its own try block. One missing or malformed key,
	 * e.g. an absent ThresholdTemperatureC, still leaves the two boolean fields parsed and
	 * flagged.
	 */
	public static class FocuserGetFocuserAdvancedSettingsResponsePayload extends BaseResponsePayload {
		private boolean m_isAutoFocusAfterGotoIsEnabledSet;
		private boolean m_AutoFocusAfterGotoIsEnabled;
		private boolean m_isTemperatureShiftAutoFocusIsEnabledSet;
		private boolean m_TemperatureShiftAutoFocusIsEnabled;
		private boolean m_isThresholdTemperatureCSet;
		private double m_ThresholdTemperatureC;
		
		/**
		 * All presence flags start false until an initialize method runs.
		 */
		public FocuserGetFocuserAdvancedSettingsResponsePayload() { }
		public FocuserGetFocuserAdvancedSettingsResponsePayload(String responsePayload) {
			initializeFromString(responsePayload);
		}
		public FocuserGetFocuserAdvancedSettingsResponsePayload(JSONObject responsePayload) {
			initializeFromJson(responsePayload);
		}

		@Override
		public boolean initializeFromString(String responsePayload) {
			return initializeFromJson(OriginApiBase.JSONObjectFromString(responsePayload));
		}
		@Override
		public boolean initializeFromJson(JSONObject responsePayload) {
			// Same gating as the position response: nothing below runs unless the base reports
			// initialized and the payload is non-null, and the return value ignores the three
			// field lookups.
			super.initializeFromJson(responsePayload);
			if (isInitialized() && responsePayload != null) {
				try {
					m_AutoFocusAfterGotoIsEnabled = responsePayload.getBoolean("AutoFocusAfterGotoIsEnabled");
					m_isAutoFocusAfterGotoIsEnabledSet = true;
				} catch (JSONException e ){
					m_isAutoFocusAfterGotoIsEnabledSet = false;
				}
				try {
					m_TemperatureShiftAutoFocusIsEnabled = responsePayload.getBoolean("TemperatureShiftAutoFocusIsEnabled");
					m_isTemperatureShiftAutoFocusIsEnabledSet = true;
				} catch (JSONException e ){
					m_isTemperatureShiftAutoFocusIsEnabledSet = false;
				}
				try {
					// getDouble also accepts integer JSON numbers, so {"ThresholdTemperatureC": 5}
					// yields 5.0 with the flag set.
					m_ThresholdTemperatureC = responsePayload.getDouble("ThresholdTemperatureC");
					m_isThresholdTemperatureCSet = true;
				} catch (JSONException e ){
					m_isThresholdTemperatureCSet = false;
				}
			}
			return isInitialized();
		}
		public boolean initializeFromCache() {
			// Loads the state cached under key 8002 and parses it exactly like a live response.
			return initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(8002));
		}

		@Override
		public boolean areAllRequiredFieldsSet() {
			// Requires all three fields; a payload with only the two booleans can be initialized
			// yet still fail here.
			return super.areAllRequiredFieldsSet() &&
				isAutoFocusAfterGotoIsEnabledSet() &&
				isTemperatureShiftAutoFocusIsEnabledSet() &&
				isThresholdTemperatureCSet();
		}

		// Property accessors
		public boolean isAutoFocusAfterGotoIsEnabledSet() {return m_isAutoFocusAfterGotoIsEnabledSet;}
		public boolean getAutoFocusAfterGotoIsEnabled() {return m_AutoFocusAfterGotoIsEnabled;}
		/**
		 * Each static cache helper creates a fresh instance and reparses the cache, so an is...Set
		 * check followed by the matching getter costs two cache reads.
		 */
		public static boolean isAutoFocusAfterGotoIsEnabledFromCacheSet() {
			FocuserGetFocuserAdvancedSettingsResponsePayload response = new FocuserGetFocuserAdvancedSettingsResponsePayload();
			response.initializeFromCache();
			return response.isAutoFocusAfterGotoIsEnabledSet();
		}
		public static Boolean getAutoFocusAfterGotoIsEnabledFromCache() {
			FocuserGetFocuserAdvancedSettingsResponsePayload response = new FocuserGetFocuserAdvancedSettingsResponsePayload();
			response.initializeFromCache();
			// Returns a boxed Boolean that is null when the key was absent, so false and missing
			// stay distinct.
			return response.isAutoFocusAfterGotoIsEnabledSet() ? response.getAutoFocusAfterGotoIsEnabled() : null;
		}

		public boolean isTemperatureShiftAutoFocusIsEnabledSet() {return m_isTemperatureShiftAutoFocusIsEnabledSet;}
		public boolean getTemperatureShiftAutoFocusIsEnabled() {return m_TemperatureShiftAutoFocusIsEnabled;}
		public static boolean isTemperatureShiftAutoFocusIsEnabledFromCacheSet() {
			FocuserGetFocuserAdvancedSettingsResponsePayload response = new FocuserGetFocuserAdvancedSettingsResponsePayload();
			response.initializeFromCache();
			return response.isTemperatureShiftAutoFocusIsEnabledSet();
		}
		public static Boolean getTemperatureShiftAutoFocusIsEnabledFromCache() {
			FocuserGetFocuserAdvancedSettingsResponsePayload response = new FocuserGetFocuserAdvancedSettingsResponsePayload();
			response.initializeFromCache();
			return response.isTemperatureShiftAutoFocusIsEnabledSet() ? response.getTemperatureShiftAutoFocusIsEnabled() : null;
		}

		public boolean isThresholdTemperatureCSet() {return m_isThresholdTemperatureCSet;}
		public double getThresholdTemperatureC() {return m_ThresholdTemperatureC;}
		public static boolean isThresholdTemperatureCFromCacheSet() {
			FocuserGetFocuserAdvancedSettingsResponsePayload response = new FocuserGetFocuserAdvancedSettingsResponsePayload();
			response.initializeFromCache();
			return response.isThresholdTemperatureCSet();
		}
		public static Double getThresholdTemperatureCFromCache() {
			FocuserGetFocuserAdvancedSettingsResponsePayload response = new FocuserGetFocuserAdvancedSettingsResponsePayload();
			response.initializeFromCache();
			// Null when unset keeps a real 0.0 distinct from a missing threshold.
			return response.isThresholdTemperatureCSet() ? response.getThresholdTemperatureC() : null;
		}

	}
	/**
	 * Builds an outgoing command with a required enable flag and an optional threshold. The
	 * constructor sets the flag, so a new instance already satisfies areAllRequiredFieldsSet. The
	 * threshold is written only after setTemperatureThresholdC has been called.
	 */
	public static class FocuserAutoFocusOnTemperatureChangeCommandPayload {
		/**
		 * Starts true; only reset changes it, and nothing in this class sets it back.
		 */
		private boolean m_isInitialized = true;
		private boolean m_isEnableTemperatureShiftAutoFocusSet;
		private boolean m_EnableTemperatureShiftAutoFocus;
		private boolean m_isTemperatureThresholdCSet;
		private double m_TemperatureThresholdC;

		public FocuserAutoFocusOnTemperatureChangeCommandPayload(boolean EnableTemperatureShiftAutoFocus) {
			setEnableTemperatureShiftAutoFocus(EnableTemperatureShiftAutoFocus);

		}

		public JSONObject toJson() {
			JSONObject payloadObject = new JSONObject();

			try {
				// Written unconditionally, so after reset the last stored flag value is still
				// serialized.
				payloadObject.put("EnableTemperatureShiftAutoFocus", m_EnableTemperatureShiftAutoFocus);
				if (isTemperatureThresholdCSet()) {
					// JSONObject.put rejects NaN and infinite doubles with JSONException. In that
					// case the catch logs it, and the returned object holds only
					// EnableTemperatureShiftAutoFocus.
					payloadObject.put("TemperatureThresholdC", m_TemperatureThresholdC);
				}

			} catch (JSONException e) {
				// Errors are logged at warning level, not thrown, so toJson always returns an
				// object to its caller.
				Log.w("OriginApi", "FocuserAutoFocusOnTemperatureChangeCommandPayload.toJson() " + e.toString());
			}

			return payloadObject;
		}

		/**
		 * Returns the int from OriginApiBase.sendCommand for code 8001 with the toJson object; the
		 * presence flags and areAllRequiredFieldsSet are not consulted before sending.
		 */
		public int send() {
			JSONObject payloadJson = toJson();
			int hasError = -1;

			if (payloadJson != null) {
				hasError = OriginApiBase.sendCommand(8001, payloadJson);
			}

			return hasError;
		}

		public boolean isInitialized() {return m_isInitialized;}

		/**
		 * Clears flags only, so the stored values remain and toJson still writes the enable flag.
		 * Because m_isInitialized is never restored, areAllRequiredFieldsSet stays false after
		 * reset even if setters run again.
		 */
		public void reset() {
			m_isInitialized = false;
			m_isEnableTemperatureShiftAutoFocusSet = false;
			m_isTemperatureThresholdCSet = false;
		}

		public boolean areAllRequiredFieldsSet() {
			return isInitialized() && isEnableTemperatureShiftAutoFocusSet();
		}

		public boolean isEnableTemperatureShiftAutoFocusSet() {return m_isEnableTemperatureShiftAutoFocusSet;}
		/**
		 * Chainable because it returns this: new
		 * FocuserAutoFocusOnTemperatureChangeCommandPayload(true).setTemperatureThresholdC(2.5).send()
		 * sends both keys.
		 */
		public FocuserAutoFocusOnTemperatureChangeCommandPayload setEnableTemperatureShiftAutoFocus(boolean EnableTemperatureShiftAutoFocus) {
			m_isEnableTemperatureShiftAutoFocusSet = true;
			m_EnableTemperatureShiftAutoFocus = EnableTemperatureShiftAutoFocus;
			return this;
		}
		public boolean getEnableTemperatureShiftAutoFocus() {return m_EnableTemperatureShiftAutoFocus;}

		public boolean isTemperatureThresholdCSet() {return m_isTemperatureThresholdCSet;}
		public FocuserAutoFocusOnTemperatureChangeCommandPayload setTemperatureThresholdC(double TemperatureThresholdC) {
			m_isTemperatureThresholdCSet = true;
			m_TemperatureThresholdC = TemperatureThresholdC;
			return this;
		}
		public double getTemperatureThresholdC() {return m_TemperatureThresholdC;}

	}


	/**
	 * Single required boolean, sent under the key Value with code 8000; the constructor sets it,
	 * so a new instance is already complete.
	 */
	public static class FocuserAutoFocusAfterGotoCommandPayload {
		private boolean m_isInitialized = true;
		private boolean m_isValueSet;
		private boolean m_Value;

		public FocuserAutoFocusAfterGotoCommandPayload(boolean value) {
			setValue(value);
		}

		public JSONObject toJson() {
			JSONObject payloadObject = new JSONObject();

			try{
				// Written whatever m_isValueSet says, so after reset the last stored boolean still
				// goes out.
				payloadObject.put("Value", m_Value);
			} catch (JSONException e) {
				Log.w("OriginApi", "FocuserAutoFocusAfterGotoCommandPayload.toJson() " + e.toString());
			}

			return payloadObject;
		}

		public int send() {
			JSONObject payloadJson = toJson();
			int hasError = -1;

			if (payloadJson != null) {
				// The int result of sendCommand is returned unchanged to the caller.
				hasError = OriginApiBase.sendCommand(8000, payloadJson);
			}

			return hasError;
		}

		public boolean isInitialized() {return m_isInitialized;}

		/**
		 * Clears both flags but keeps m_Value; afterwards areAllRequiredFieldsSet is false
		 * whatever setValue is called with, since nothing restores m_isInitialized.
		 */
		public void reset() {
			m_isInitialized = false;
			m_isValueSet = false;
		}

		public boolean areAllRequiredFieldsSet() {
			return isInitialized() && isValueSet();
		}

		public boolean isValueSet() {return m_isValueSet;}
		public FocuserAutoFocusAfterGotoCommandPayload setValue(boolean value) {
			m_isValueSet = true;
			m_Value = value;
			return this;
		}
		public boolean getValue() {return m_Value;}

	}

	//Factory Calibration Commands
	public static class FactoryCalibrationControllerVerifiedWiFiCommandPayload {
		/**
		 * Same shape as the other single-flag commands: Verified is set in the constructor,
		 * serialized under the key Verified and sent with code 7032.
		 */
		private boolean m_isInitialized = true;
		private boolean m_isVerifiedSet;
		private boolean m_Verified;

		public FactoryCalibrationControllerVerifiedWiFiCommandPayload(boolean verified) {
			setVerified(verified);
		}

		public JSONObject toJson() {
			JSONObject payloadObject = new JSONObject();

			try{
				payloadObject.put("Verified", m_Verified);
			} catch (JSONException e) {
				Log.w("OriginApi", "FactoryCalibrationControllerVerifiedWiFiCommandPayload.toJson() " + e.toString());
			}

			return payloadObject;
		}

		public int send() {
			JSONObject payloadJson = toJson();
			int hasError = -1;

			if (payloadJson != null) {
				hasError = OriginApiBase.sendCommand(7032, payloadJson);
			}

			return hasError;
		}

		public boolean isInitialized() {return m_isInitialized;}

		public void reset() {
			m_isInitialized = false;
			m_isVerifiedSet = false;
		}

		public boolean areAllRequiredFieldsSet() {
			return isInitialized() && isVerifiedSet();
		}

		public boolean isVerifiedSet() {return m_isVerifiedSet;}
		public FactoryCalibrationControllerVerifiedWiFiCommandPayload setVerified(boolean verified) {
			m_isVerifiedSet = true;
			m_Verified = verified;
			return this;
		}
		public boolean getVerified() {return m_Verified;}

	}

	/**
	 * Matches the WiFi variant except for its code 7031 and its log tag; the body sent is only the
	 * Verified boolean.
	 */
	public static class FactoryCalibrationControllerVerifiedOrientationSensorCommandPayload {
		private boolean m_isInitialized = true;
		private boolean m_isVerifiedSet;
		private boolean m_Verified;

		public FactoryCalibrationControllerVerifiedOrientationSensorCommandPayload(boolean verified) {
			setVerified(verified);
		}

		public JSONObject toJson() {
			JSONObject payloadObject = new JSONObject();

			try{
				payloadObject.put("Verified", m_Verified);
			} catch (JSONException e) {
				Log.w("OriginApi", "FactoryCalibrationControllerVerifiedOrientationSensorCommandPayload.toJson() " + e.toString());
			}

			return payloadObject;
		}

		public int send() {
			JSONObject payloadJson = toJson();
			int hasError = -1;

			if (payloadJson != null) {
				hasError = OriginApiBase.sendCommand(7031, payloadJson);
			}

			return hasError;
		}

		public boolean isInitialized() {return m_isInitialized;}

		public void reset() {
			m_isInitialized = false;
			m_isVerifiedSet = false;
		}

		public boolean areAllRequiredFieldsSet() {
			return isInitialized() && isVerifiedSet();
		}

		public boolean isVerifiedSet() {return m_isVerifiedSet;}
		public FactoryCalibrationControllerVerifiedOrientationSensorCommandPayload setVerified(boolean verified) {
			m_isVerifiedSet = true;
			m_Verified = verified;
			return this;
		}
		public boolean getVerified() {return m_Verified;}

	}

	/**
	 * Differs from the neighbouring verified-flag commands only in code 7030 and its log tag.
	 */
	public static class FactoryCalibrationControllerVerifiedLedRingCommandPayload {
		private boolean m_isInitialized = true;
		private boolean m_isVerifiedSet;
		private boolean m_Verified;

		public FactoryCalibrationControllerVerifiedLedRingCommandPayload(boolean verified) {
			setVerified(verified);
		}

		public JSONObject toJson() {
			JSONObject payloadObject = new JSONObject();

			try{
				payloadObject.put("Verified", m_Verified);
			} catch (JSONException e) {
				Log.w("OriginApi", "FactoryCalibrationControllerVerifiedLedRingCommandPayload.toJson() " + e.toString());
			}

			return payloadObject;
		}

		public int send() {
			JSONObject payloadJson = toJson();
			int hasError = -1;

			if (payloadJson != null) {
				hasError = OriginApiBase.sendCommand(7030, payloadJson);
			}

			return hasError;
		}

		public boolean isInitialized() {return m_isInitialized;}

		/**
		 * Clears the flags but not m_Verified, so a later toJson still writes the last value.
		 */
		public void reset() {
			m_isInitialized = false;
			m_isVerifiedSet = false;
		}

		public boolean areAllRequiredFieldsSet() {
			return isInitialized() && isVerifiedSet();
		}

		public boolean isVerifiedSet() {return m_isVerifiedSet;}
		public FactoryCalibrationControllerVerifiedLedRingCommandPayload setVerified(boolean verified) {
			m_isVerifiedSet = true;
			m_Verified = verified;
			return this;
		}
		public boolean getVerified() {return m_Verified;}
	}

	/**
	 * Code 7029; otherwise the same single-Verified-flag pattern, including a constructor that
	 * marks the command complete.
	 */
	public static class FactoryCalibrationControllerVerifiedFansCommandPayload {
		private boolean m_isInitialized = true;
		private boolean m_isVerifiedSet;
		private boolean m_Verified;

		public FactoryCalibrationControllerVerifiedFansCommandPayload(boolean verified) {
			setVerified(verified);
		}

		public JSONObject toJson() {
			JSONObject payloadObject = new JSONObject();

			try{
				payloadObject.put("Verified", m_Verified);
			} catch (JSONException e) {
				Log.w("OriginApi", "FactoryCalibrationControllerVerifiedFansCommandPayload.toJson() " + e.toString());
			}

			return payloadObject;
		}

		public int send() {
			JSONObject payloadJson = toJson();
			int hasError = -1;

			if (payloadJson != null) {
				hasError = OriginApiBase.sendCommand(7029, payloadJson);
			}

			return hasError;
		}

		public boolean isInitialized() {return m_isInitialized;}

		public void reset() {
			m_isInitialized = false;
			m_isVerifiedSet = false;
		}

		public boolean areAllRequiredFieldsSet() {
			return isInitialized() && isVerifiedSet();
		}

		public boolean isVerifiedSet() {return m_isVerifiedSet;}
		public FactoryCalibrationControllerVerifiedFansCommandPayload setVerified(boolean verified) {
			m_isVerifiedSet = true;
			m_Verified = verified;
			return this;
		}
		public boolean getVerified() {return m_Verified;}
	}

	/**
	 * Code 7028; otherwise the same single-Verified-flag pattern.
	 */
	public static class FactoryCalibrationControllerVerifiedCameraCommandPayload {
		private boolean m_isInitialized = true;
		private boolean m_isVerifiedSet;
		private boolean m_Verified;

		public FactoryCalibrationControllerVerifiedCameraCommandPayload(boolean verified) {
			setVerified(verified);
		}

		public JSONObject toJson() {
			JSONObject payloadObject = new JSONObject();

			try{
				payloadObject.put("Verified", m_Verified);
			} catch (JSONException e) {
				Log.w("OriginApi", "FactoryCalibrationControllerVerifiedCameraCommandPayload.toJson() " + e.toString());
			}

			return payloadObject;
		}

		public int send() {
			JSONObject payloadJson = toJson();
			int hasError = -1;

			if (payloadJson != null) {
				hasError = OriginApiBase.sendCommand(7028, payloadJson);
			}

			return hasError;
		}

		public boolean isInitialized() {return m_isInitialized;}

		public void reset() {
			m_isInitialized = false;
			m_isVerifiedSet = false;
		}

		public boolean areAllRequiredFieldsSet() {
			return isInitialized() && isVerifiedSet();
		}

		public boolean isVerifiedSet() {return m_isVerifiedSet;}
		public FactoryCalibrationControllerVerifiedCameraCommandPayload setVerified(boolean verified) {
			m_isVerifiedSet = true;
			m_Verified = verified;
			return this;
		}
		public boolean getVerified() {return m_Verified;}
	}

	/**
	 * Holds one string. Unlike the boolean commands, presence is tracked by non-null rather than
	 * by a separate flag, so passing null to the constructor or to setDate leaves the payload
	 * incomplete.
	 */
	public static class FactoryCalibrationControllerSetTestDateCommandPayload {
		private boolean m_isInitialized = true;
		private String m_Date;

		public FactoryCalibrationControllerSetTestDateCommandPayload(String date) {
			setDate(date);
		}

		public JSONObject toJson() {
			JSONObject payloadObject = new JSONObject();

			try{
				// putOpt skips null values, so with no date toJson yields an empty object, and
				// send still transmits it under code 7026.
				payloadObject.putOpt("Date", m_Date);
			} catch (JSONException e) {
				Log.w("OriginApi", "FactoryCalibrationControllerSetTestDateCommandPayload.toJson() " + e.toString());
			}

			return payloadObject;
		}

		public int send() {
			JSONObject payloadJson = toJson();
			int hasError = -1;

			if (payloadJson != null) {
				hasError = OriginApiBase.sendCommand(7026, payloadJson);
			}

			return hasError;
		}

		public boolean isInitialized() {return m_isInitialized;}

		public void reset() {
			m_isInitialized = false;
			// Nulling the date both clears the value and marks it unset, since isDateSet tests for
			// null.
			m_Date = null;
		}

		public boolean areAllRequiredFieldsSet() {
			return isInitialized() && isDateSet();
		}

		public boolean isDateSet() {return m_Date != null;}
		public FactoryCalibrationControllerSetTestDateCommandPayload setDate(String date) {
			m_Date = date;
			return this;
		}
		public String getDate() {return m_Date;}
	}

	/**
	 * Same null-as-unset pattern as the test-date command, applied to SerialNumber and sent with
	 * code 7025.
	 */
	public static class FactoryCalibrationControllerSetSerialNumberCommandPayload {
		private boolean m_isInitialized = true;
		private String m_SerialNumber;

		public FactoryCalibrationControllerSetSerialNumberCommandPayload(String serialNumber) {
			setSerialNumber(serialNumber);
		}

		public JSONObject toJson() {
			JSONObject payloadObject = new JSONObject();

			try{
				// With a null serial number putOpt adds nothing, so the object sent is empty.
				payloadObject.putOpt("SerialNumber", m_SerialNumber);
			} catch (JSONException e) {
				Log.w("OriginApi", "FactoryCalibrationControllerSetSerialNumberCommandPayload.toJson() " + e.toString());
			}

			return payloadObject;
		}

		public int send() {
			JSONObject payloadJson = toJson();
			int hasError = -1;

			if (payloadJson != null) {
				hasError = OriginApiBase.sendCommand(7025, payloadJson);
			}

			return hasError;
		}

		public boolean isInitialized() {return m_isInitialized;}

		public void reset() {
			m_isInitialized = false;
			// As with the date command, setting the field to null is what makes isSerialNumberSet
			// return false.
			m_SerialNumber = null;
		}

		public boolean areAllRequiredFieldsSet() {
			return isInitialized() && isSerialNumberSet();
		}

		public boolean isSerialNumberSet() {return m_SerialNumber != null;}
		public FactoryCalibrationControllerSetSerialNumberCommandPayload setSerialNumber(String serialNumber) {
			m_SerialNumber = serialNumber;
			return this;
		}
		public String getSerialNumber() {return m_SerialNumber;}
	}

}
