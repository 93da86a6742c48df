/*
 * Models the JSON messages for a group of network calls on a remote device. Response payload
 * classes turn a reply, or a cached state object, into typed fields. Command payload classes build
 * a JSON object from the fields that were set and pass it to sendCommand with a fixed command
 * number. Each response class first lets BaseResponsePayload.initializeFromJson check the object,
 * then reads every field in its own try block, so a missing or mistyped field leaves only that
 * field unset. Boolean fields track presence with a separate flag, while string and array fields
 * use null, and the static FromCache helpers reparse cached state on every call.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every payload as a static nested type, and the nested classes call OriginApiBase's
 * getCachedStateAsJSONObject and sendCommand directly.
 */
public class OriginApi 
	extends OriginApiBase
{
	/**
	 * Reply holding one boolean under the key Value; getValueFromCache returns null rather than
	 * false when the key is absent, so callers can tell unknown apart from false.
	 */
	public static class NetworkHasInternetConnectionResponsePayload 
			extends BaseResponsePayload
	{
		public NetworkHasInternetConnectionResponsePayload() 
			{ super(); } 
		
		/**
		 * Parses during construction but drops the boolean result, so callers must check
		 * isInitialized or areAllRequiredFieldsSet afterwards.
		 */
		public NetworkHasInternetConnectionResponsePayload(String jsonString)
			{ this(); initializeFromString(jsonString); } 
		
		public NetworkHasInternetConnectionResponsePayload(JSONObject jsonObject)
			{ this(); initializeFromJson(jsonObject); } 
	
		public boolean initializeFromString(String jsonString)
			{ return initializeFromJson(JSONObjectFromString(jsonString));} 
			
		public boolean initializeFromJson(JSONObject jsonObject) {
			// The base class decides isInitialized from the object; if it rejects the object, or
			// the object is null, no field here is read or changed.
			super.initializeFromJson(jsonObject); 
			if (!isInitialized() || (jsonObject == null)) {
				return isInitialized();
			}
				
			try {
				// getBoolean accepts a JSON boolean or the strings true/false in any case; any
				// other value or a missing key throws, which clears the flag but leaves m_Value
				// holding its previous contents.
				m_Value = jsonObject.getBoolean("Value");
				m_isValueSet = true;
			}
			catch (JSONException e) {
				m_isValueSet = false;
			}
			
			// The result reflects only the base check, not whether Value was found;
			// areAllRequiredFieldsSet answers that.
			return isInitialized();
		}
		
		public boolean initializeFromCache() {
			// Sends the cached state stored under key 15010 through the same parsing path as a
			// live reply.
			return initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(15010));
		}
		
		/**
		 * True only when the base requirements hold and Value parsed as a boolean.
		 */
		public boolean areAllRequiredFieldsSet()
			{ return super.areAllRequiredFieldsSet()
						&& isValueSet();
			} 
		
		private boolean m_Value;
		/**
		 * Needed because a primitive boolean cannot be null, so false in m_Value alone could mean
		 * either false or never read.
		 */
		private boolean m_isValueSet;
		public boolean isValueSet() { return m_isValueSet; } 
		
		public boolean getValue() { return m_Value; } 
		
		/**
		 * Builds a throwaway instance and reads the cache once per call; getValueFromCache already
		 * signals unset by returning null, so it needs no separate call to this.
		 */
		public static boolean isValueFromCacheSet() 
		{
			NetworkHasInternetConnectionResponsePayload networkHasInternetConnectionResponsePayload = new NetworkHasInternetConnectionResponsePayload();
			networkHasInternetConnectionResponsePayload.initializeFromCache();
			return networkHasInternetConnectionResponsePayload.isValueSet();
		}
		
		/**
		 * Returns a boxed Boolean: null when the cached object lacks a boolean Value, otherwise
		 * that value autoboxed.
		 */
		public static Boolean getValueFromCache() 
		{
			NetworkHasInternetConnectionResponsePayload networkHasInternetConnectionResponsePayload = new NetworkHasInternetConnectionResponsePayload();
			networkHasInternetConnectionResponsePayload.initializeFromCache();
			if (networkHasInternetConnectionResponsePayload.isValueSet()) {
				return networkHasInternetConnectionResponsePayload.getValue();
			}
			else {
				return null; 
			}
		}
		
	}

	/**
	 * Reply whose Ssids array becomes EnabledNetworkDescriptor objects, one per element, in the
	 * same order.
	 */
	public static class NetworkGetWiFiNetworksResponsePayload 
			extends BaseResponsePayload
	{
		public NetworkGetWiFiNetworksResponsePayload() 
			{ super(); } 
		
		public NetworkGetWiFiNetworksResponsePayload(String jsonString)
			{ this(); initializeFromString(jsonString); } 
		
		public NetworkGetWiFiNetworksResponsePayload(JSONObject jsonObject)
			{ this(); initializeFromJson(jsonObject); } 
	
		public boolean initializeFromString(String jsonString)
			{ return initializeFromJson(JSONObjectFromString(jsonString));} 
			
		public boolean initializeFromJson(JSONObject jsonObject) {
			super.initializeFromJson(jsonObject); 
			if (!isInitialized() || (jsonObject == null)) {
				return isInitialized();
			}
				
			try {
				// Elements are built into a temporary array that is assigned only after the whole
				// loop succeeds. For example, [{...},{...},7] throws at index 2, and m_Ssids keeps
				// whatever it held before, never a half-filled array.
				JSONArray jsonArray = jsonObject.getJSONArray("Ssids");
				// An empty JSON array gives a zero-length, non-null array, so isSsidsSet is true
				// even when no networks are listed.
				EnabledNetworkDescriptor[] tmpArray0 = new EnabledNetworkDescriptor[jsonArray.length()];
				for (int o = 0; o < jsonArray.length(); o++) {
					tmpArray0[o] = new EnabledNetworkDescriptor(jsonArray.getJSONObject(o));
				}
				m_Ssids = tmpArray0;
			}
			catch (JSONException e) {
				// No need to set the is...Set()
			}
			
			return isInitialized();
		}
		
		public boolean initializeFromCache() {
			return initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(15009));
		}
		
		public boolean areAllRequiredFieldsSet()
			{ return super.areAllRequiredFieldsSet()
						&& isSsidsSet();
			} 
		
		private EnabledNetworkDescriptor[] m_Ssids;
		/**
		 * Null marks absent; any array, including an empty one, counts as set.
		 */
		public boolean isSsidsSet() { return m_Ssids != null; } 
		
		public EnabledNetworkDescriptor[] getSsids() { return m_Ssids; } 
		
		public static boolean isSsidsFromCacheSet() 
		{
			NetworkGetWiFiNetworksResponsePayload networkGetWiFiNetworksResponsePayload = new NetworkGetWiFiNetworksResponsePayload();
			networkGetWiFiNetworksResponsePayload.initializeFromCache();
			return networkGetWiFiNetworksResponsePayload.isSsidsSet();
		}
		
		/**
		 * Each call parses into a freshly allocated array, so the returned array is not shared
		 * with any other call's result.
		 */
		public static EnabledNetworkDescriptor[] getSsidsFromCache() 
		{
			NetworkGetWiFiNetworksResponsePayload networkGetWiFiNetworksResponsePayload = new NetworkGetWiFiNetworksResponsePayload();
			networkGetWiFiNetworksResponsePayload.initializeFromCache();
			if (networkGetWiFiNetworksResponsePayload.isSsidsSet()) {
				return networkGetWiFiNetworksResponsePayload.getSsids();
			}
			else {
				return null; 
			}
		}
		
	}

	/**
	 * Parses the Networks array into VisibleNetworkDescriptor objects, all or nothing, with the
	 * same rules as NetworkGetWiFiNetworksResponsePayload.
	 */
	public static class NetworkGetVisibleWiFiResponsePayload 
			extends BaseResponsePayload
	{
		public NetworkGetVisibleWiFiResponsePayload() 
			{ super(); } 
		
		public NetworkGetVisibleWiFiResponsePayload(String jsonString)
			{ this(); initializeFromString(jsonString); } 
		
		public NetworkGetVisibleWiFiResponsePayload(JSONObject jsonObject)
			{ this(); initializeFromJson(jsonObject); } 
	
		public boolean initializeFromString(String jsonString)
			{ return initializeFromJson(JSONObjectFromString(jsonString));} 
			
		public boolean initializeFromJson(JSONObject jsonObject) {
			super.initializeFromJson(jsonObject); 
			if (!isInitialized() || (jsonObject == null)) {
				return isInitialized();
			}
				
			try {
				// A missing Networks key, or a value that is not an array, throws here before
				// anything is allocated, leaving m_Networks as it was.
				JSONArray jsonArray = jsonObject.getJSONArray("Networks");
				VisibleNetworkDescriptor[] tmpArray1 = new VisibleNetworkDescriptor[jsonArray.length()];
				for (int o = 0; o < jsonArray.length(); o++) {
					tmpArray1[o] = new VisibleNetworkDescriptor(jsonArray.getJSONObject(o));
				}
				m_Networks = tmpArray1;
			}
			catch (JSONException e) {
				// No need to set the is...Set()
			}
			
			return isInitialized();
		}
		
		public boolean initializeFromCache() {
			// Cache key 15008 is different from every other class's key here, so each class reads
			// only its own cached reply.
			return initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(15008));
		}
		
		public boolean areAllRequiredFieldsSet()
			{ return super.areAllRequiredFieldsSet()
						&& isNetworksSet();
			} 
		
		private VisibleNetworkDescriptor[] m_Networks;
		public boolean isNetworksSet() { return m_Networks != null; } 
		
		public VisibleNetworkDescriptor[] getNetworks() { return m_Networks; } 
		
		public static boolean isNetworksFromCacheSet() 
		{
			NetworkGetVisibleWiFiResponsePayload networkGetVisibleWiFiResponsePayload = new NetworkGetVisibleWiFiResponsePayload();
			networkGetVisibleWiFiResponsePayload.initializeFromCache();
			return networkGetVisibleWiFiResponsePayload.isNetworksSet();
		}
		
		/**
		 * Null means the cached state had no parsable Networks array, while an empty array means
		 * the array was present but listed nothing.
		 */
		public static VisibleNetworkDescriptor[] getNetworksFromCache() 
		{
			NetworkGetVisibleWiFiResponsePayload networkGetVisibleWiFiResponsePayload = new NetworkGetVisibleWiFiResponsePayload();
			networkGetVisibleWiFiResponsePayload.initializeFromCache();
			if (networkGetVisibleWiFiResponsePayload.isNetworksSet()) {
				return networkGetVisibleWiFiResponsePayload.getNetworks();
			}
			else {
				return null; 
			}
		}
		
	}

	/**
	 * Reads the same single Value boolean as NetworkHasInternetConnectionResponsePayload and
	 * differs only in its cache key.
	 */
	public static class NetworkGetForceDirectConnectResponsePayload 
			extends BaseResponsePayload
	{
		public NetworkGetForceDirectConnectResponsePayload() 
			{ super(); } 
		
		public NetworkGetForceDirectConnectResponsePayload(String jsonString)
			{ this(); initializeFromString(jsonString); } 
		
		public NetworkGetForceDirectConnectResponsePayload(JSONObject jsonObject)
			{ this(); initializeFromJson(jsonObject); } 
	
		public boolean initializeFromString(String jsonString)
			{ return initializeFromJson(JSONObjectFromString(jsonString));} 
			
		public boolean initializeFromJson(JSONObject jsonObject) {
			super.initializeFromJson(jsonObject); 
			if (!isInitialized() || (jsonObject == null)) {
				return isInitialized();
			}
				
			try {
				// The flag is set only after getBoolean succeeds, so an exception can never leave
				// it true.
				m_Value = jsonObject.getBoolean("Value");
				m_isValueSet = true;
			}
			catch (JSONException e) {
				m_isValueSet = false;
			}
			
			return isInitialized();
		}
		
		public boolean initializeFromCache() {
			return initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(15007));
		}
		
		public boolean areAllRequiredFieldsSet()
			{ return super.areAllRequiredFieldsSet()
						&& isValueSet();
			} 
		
		private boolean m_Value;
		private boolean m_isValueSet;
		public boolean isValueSet() { return m_isValueSet; } 
		
		public boolean getValue() { return m_Value; } 
		
		public static boolean isValueFromCacheSet() 
		{
			NetworkGetForceDirectConnectResponsePayload networkGetForceDirectConnectResponsePayload = new NetworkGetForceDirectConnectResponsePayload();
			networkGetForceDirectConnectResponsePayload.initializeFromCache();
			return networkGetForceDirectConnectResponsePayload.isValueSet();
		}
		
		/**
		 * Three outcomes: null when unset, otherwise TRUE or FALSE from the cached object.
		 */
		public static Boolean getValueFromCache() 
		{
			NetworkGetForceDirectConnectResponsePayload networkGetForceDirectConnectResponsePayload = new NetworkGetForceDirectConnectResponsePayload();
			networkGetForceDirectConnectResponsePayload.initializeFromCache();
			if (networkGetForceDirectConnectResponsePayload.isValueSet()) {
				return networkGetForceDirectConnectResponsePayload.getValue();
			}
			else {
				return null; 
			}
		}
		
	}

	/**
	 * Reply carrying a Password string, where null in m_Password doubles as the not-set marker, so
	 * no separate flag is kept.
	 */
	public static class NetworkGetDirectConnectPasswordResponsePayload 
			extends BaseResponsePayload
	{
		public NetworkGetDirectConnectPasswordResponsePayload() 
			{ super(); } 
		
		public NetworkGetDirectConnectPasswordResponsePayload(String jsonString)
			{ this(); initializeFromString(jsonString); } 
		
		public NetworkGetDirectConnectPasswordResponsePayload(JSONObject jsonObject)
			{ this(); initializeFromJson(jsonObject); } 
	
		public boolean initializeFromString(String jsonString)
			{ return initializeFromJson(JSONObjectFromString(jsonString));} 
			
		public boolean initializeFromJson(JSONObject jsonObject) {
			super.initializeFromJson(jsonObject); 
			if (!isInitialized() || (jsonObject == null)) {
				return isInitialized();
			}
				
			try {
				// A missing key throws and leaves m_Password unchanged from any earlier parse; any
				// non-null string counts as set.
				m_Password = jsonObject.getString("Password");
			}
			catch (JSONException e) {
				// No need to set the is...Set()
			}
			
			return isInitialized();
		}
		
		public boolean initializeFromCache() {
			return initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(15006));
		}
		
		public boolean areAllRequiredFieldsSet()
			{ return super.areAllRequiredFieldsSet()
						&& isPasswordSet();
			} 
		
		private String m_Password;
		public boolean isPasswordSet() { return m_Password != null; } 
		
		public String getPassword() { return m_Password; } 
		
		public static boolean isPasswordFromCacheSet() 
		{
			NetworkGetDirectConnectPasswordResponsePayload networkGetDirectConnectPasswordResponsePayload = new NetworkGetDirectConnectPasswordResponsePayload();
			networkGetDirectConnectPasswordResponsePayload.initializeFromCache();
			return networkGetDirectConnectPasswordResponsePayload.isPasswordSet();
		}
		
		/**
		 * Returns null both when nothing usable is cached and when the cached object lacks
		 * Password.
		 */
		public static String getPasswordFromCache() 
		{
			NetworkGetDirectConnectPasswordResponsePayload networkGetDirectConnectPasswordResponsePayload = new NetworkGetDirectConnectPasswordResponsePayload();
			networkGetDirectConnectPasswordResponsePayload.initializeFromCache();
			if (networkGetDirectConnectPasswordResponsePayload.isPasswordSet()) {
				return networkGetDirectConnectPasswordResponsePayload.getPassword();
			}
			else {
				return null; 
			}
		}
		
	}

	/**
	 * Reply with four required booleans and an optional CountryCode string, each parsed
	 * independently so that one bad key never blocks the others.
	 */
	public static class NetworkGet5GHzAccessPointResponsePayload 
			extends BaseResponsePayload
	{
		public NetworkGet5GHzAccessPointResponsePayload() 
			{ super(); } 
		
		public NetworkGet5GHzAccessPointResponsePayload(String jsonString)
			{ this(); initializeFromString(jsonString); } 
		
		public NetworkGet5GHzAccessPointResponsePayload(JSONObject jsonObject)
			{ this(); initializeFromJson(jsonObject); } 
	
		public boolean initializeFromString(String jsonString)
			{ return initializeFromJson(JSONObjectFromString(jsonString));} 
			
		public boolean initializeFromJson(JSONObject jsonObject) {
			super.initializeFromJson(jsonObject); 
			if (!isInitialized() || (jsonObject == null)) {
				return isInitialized();
			}
				
			try {
				m_5GHzRequested = jsonObject.getBoolean("5GHzRequested");
				m_is5GHzRequestedSet = true;
			}
			catch (JSONException e) {
				// Clearing the flag matters when an instance is initialized again: a key present
				// last time but missing now is reported as unset.
				m_is5GHzRequestedSet = false;
			}
			
			try {
				m_5GHzAllowed = jsonObject.getBoolean("5GHzAllowed");
				m_is5GHzAllowedSet = true;
			}
			catch (JSONException e) {
				m_is5GHzAllowedSet = false;
			}
			
			try {
				m_5GHzActive = jsonObject.getBoolean("5GHzActive");
				m_is5GHzActiveSet = true;
			}
			catch (JSONException e) {
				m_is5GHzActiveSet = false;
			}
			
			try {
				// CountryCode has no flag and clears nothing on failure, so a missing key keeps
				// the earlier string.
				m_CountryCode = jsonObject.getString("CountryCode");
			}
			catch (JSONException e) {
				// No need to set the is...Set()
			}
			
			try {
				m_DirectConnectModeActive = jsonObject.getBoolean("DirectConnectModeActive");
				m_isDirectConnectModeActiveSet = true;
			}
			catch (JSONException e) {
				m_isDirectConnectModeActiveSet = false;
			}
			
			// Example, assuming the base check passes:
			// {"5GHzRequested":true,"5GHzAllowed":"false"} sets Requested true and Allowed false,
			// since getBoolean accepts the string. Active, CountryCode and DirectConnectModeActive
			// stay unset, so areAllRequiredFieldsSet returns false.
			return isInitialized();
		}
		
		public boolean initializeFromCache() {
			return initializeFromJson(OriginApiBase.getCachedStateAsJSONObject(15005));
		}
		
		/**
		 * CountryCode is not part of this check, so a reply without it still passes.
		 */
		public boolean areAllRequiredFieldsSet()
			{ return super.areAllRequiredFieldsSet()
						&& is5GHzRequestedSet()
						&& is5GHzAllowedSet()
						&& is5GHzActiveSet()
						&& isDirectConnectModeActiveSet();
			} 
		
		private boolean m_5GHzRequested;
		private boolean m_is5GHzRequestedSet;
		public boolean is5GHzRequestedSet() { return m_is5GHzRequestedSet; } 
		
		public boolean get5GHzRequested() { return m_5GHzRequested; } 
		
		/**
		 * Each of these five cache helper pairs parses the whole cached object, even though it
		 * returns only one field.
		 */
		public static boolean is5GHzRequestedFromCacheSet() 
		{
			NetworkGet5GHzAccessPointResponsePayload networkGet5GHzAccessPointResponsePayload = new NetworkGet5GHzAccessPointResponsePayload();
			networkGet5GHzAccessPointResponsePayload.initializeFromCache();
			return networkGet5GHzAccessPointResponsePayload.is5GHzRequestedSet();
		}
		
		public static Boolean get5GHzRequestedFromCache() 
		{
			NetworkGet5GHzAccessPointResponsePayload networkGet5GHzAccessPointResponsePayload = new NetworkGet5GHzAccessPointResponsePayload();
			networkGet5GHzAccessPointResponsePayload.initializeFromCache();
			if (networkGet5GHzAccessPointResponsePayload.is5GHzRequestedSet()) {
				return networkGet5GHzAccessPointResponsePayload.get5GHzRequested();
			}
			else {
				return null; 
			}
		}
		
		private boolean m_5GHzAllowed;
		private boolean m_is5GHzAllowedSet;
		public boolean is5GHzAllowedSet() { return m_is5GHzAllowedSet; } 
		
		public boolean get5GHzAllowed() { return m_5GHzAllowed; } 
		
		public static boolean is5GHzAllowedFromCacheSet() 
		{
			NetworkGet5GHzAccessPointResponsePayload networkGet5GHzAccessPointResponsePayload = new NetworkGet5GHzAccessPointResponsePayload();
			networkGet5GHzAccessPointResponsePayload.initializeFromCache();
			return networkGet5GHzAccessPointResponsePayload.is5GHzAllowedSet();
		}
		
		/**
		 * Same three-way result as get5GHzRequestedFromCache, but for 5GHzAllowed.
		 */
		public static Boolean get5GHzAllowedFromCache() 
		{
			NetworkGet5GHzAccessPointResponsePayload networkGet5GHzAccessPointResponsePayload = new NetworkGet5GHzAccessPointResponsePayload();
			networkGet5GHzAccessPointResponsePayload.initializeFromCache();
			if (networkGet5GHzAccessPointResponsePayload.is5GHzAllowedSet()) {
				return networkGet5GHzAccessPointResponsePayload.get5GHzAllowed();
			}
			else {
				return null; 
			}
		}
		
		private boolean m_5GHzActive;
		private boolean m_is5GHzActiveSet;
		public boolean is5GHzActiveSet() { return m_is5GHzActiveSet; } 
		
		public boolean get5GHzActive() { return m_5GHzActive; } 
		
		public static boolean is5GHzActiveFromCacheSet() 
		{
			NetworkGet5GHzAccessPointResponsePayload networkGet5GHzAccessPointResponsePayload = new NetworkGet5GHzAccessPointResponsePayload();
			networkGet5GHzAccessPointResponsePayload.initializeFromCache();
			return networkGet5GHzAccessPointResponsePayload.is5GHzActiveSet();
		}
		
		public static Boolean get5GHzActiveFromCache() 
		{
			NetworkGet5GHzAccessPointResponsePayload networkGet5GHzAccessPointResponsePayload = new NetworkGet5GHzAccessPointResponsePayload();
			networkGet5GHzAccessPointResponsePayload.initializeFromCache();
			if (networkGet5GHzAccessPointResponsePayload.is5GHzActiveSet()) {
				return networkGet5GHzAccessPointResponsePayload.get5GHzActive();
			}
			else {
				return null; 
			}
		}
		
		private String m_CountryCode;
		public boolean isCountryCodeSet() { return m_CountryCode != null; } 
		
		public String getCountryCode() { return m_CountryCode; } 
		
		public static boolean isCountryCodeFromCacheSet() 
		{
			NetworkGet5GHzAccessPointResponsePayload networkGet5GHzAccessPointResponsePayload = new NetworkGet5GHzAccessPointResponsePayload();
			networkGet5GHzAccessPointResponsePayload.initializeFromCache();
			return networkGet5GHzAccessPointResponsePayload.isCountryCodeSet();
		}
		
		/**
		 * Returns null when the cached object has no CountryCode string, even if all the required
		 * booleans are present.
		 */
		public static String getCountryCodeFromCache() 
		{
			NetworkGet5GHzAccessPointResponsePayload networkGet5GHzAccessPointResponsePayload = new NetworkGet5GHzAccessPointResponsePayload();
			networkGet5GHzAccessPointResponsePayload.initializeFromCache();
			if (networkGet5GHzAccessPointResponsePayload.isCountryCodeSet()) {
				return networkGet5GHzAccessPointResponsePayload.getCountryCode();
			}
			else {
				return null; 
			}
		}
		
		private boolean m_DirectConnectModeActive;
		private boolean m_isDirectConnectModeActiveSet;
		public boolean isDirectConnectModeActiveSet() { return m_isDirectConnectModeActiveSet; } 
		
		public boolean getDirectConnectModeActive() { return m_DirectConnectModeActive; } 
		
		public static boolean isDirectConnectModeActiveFromCacheSet() 
		{
			NetworkGet5GHzAccessPointResponsePayload networkGet5GHzAccessPointResponsePayload = new NetworkGet5GHzAccessPointResponsePayload();
			networkGet5GHzAccessPointResponsePayload.initializeFromCache();
			return networkGet5GHzAccessPointResponsePayload.isDirectConnectModeActiveSet();
		}
		
		/**
		 * Returns null unless DirectConnectModeActive parsed as a boolean from the cached object.
		 */
		public static Boolean getDirectConnectModeActiveFromCache() 
		{
			NetworkGet5GHzAccessPointResponsePayload networkGet5GHzAccessPointResponsePayload = new NetworkGet5GHzAccessPointResponsePayload();
			networkGet5GHzAccessPointResponsePayload.initializeFromCache();
			if (networkGet5GHzAccessPointResponsePayload.isDirectConnectModeActiveSet()) {
				return networkGet5GHzAccessPointResponsePayload.getDirectConnectModeActive();
			}
			else {
				return null; 
			}
		}
		
	}

	/**
	 * Builds a command whose Value key is written only after setValue has been called; an
	 * untouched payload sends an empty object.
	 */
	public static class NetworkForceDirectConnectCommandPayload
	{
		public JSONObject toJson() {
			JSONObject jsonObject = new JSONObject();
			try {
				// The flag, not m_Value, decides whether the key is written, so setValue(false)
				// still sends "Value": false.
				if (isValueSet()) {
					jsonObject.put("Value", m_Value);
				}
			}
			catch (JSONException e)	{
				Log.w("OriginApi",
					  "NetworkForceDirectConnectCommandPayload.toJson() " + e.toString());
			}
		
			return jsonObject;
		}
		
		/**
		 * Sends under command number 15004 and passes sendCommand's int result back unchanged.
		 */
		public int send() {
			JSONObject jsonObject = toJson();
			if (jsonObject != null) {
				return(sendCommand(15004, jsonObject));
			}
			return(-1);
		} 
		
		private boolean m_isInitialized;
		public boolean isInitialized() { return m_isInitialized; }
		
		/**
		 * Clears the flag so the next toJson leaves Value out; m_Value keeps its old contents but
		 * is no longer sent.
		 */
		public void reset() {
			m_isInitialized = false;
	
			m_isValueSet = false;
		} 
		
		/**
		 * Requires nothing beyond isInitialized, because Value is optional for this command.
		 */
		public boolean areAllRequiredFieldsSet()
			{ return isInitialized()
						;
			} 
		
		private boolean m_Value;
		private boolean m_isValueSet;
		public boolean isValueSet() { return m_isValueSet; } 
		
		/**
		 * Setters return this so calls can chain, e.g. new
		 * NetworkForceDirectConnectCommandPayload().setValue(true).send().
		 */
		public NetworkForceDirectConnectCommandPayload setValue(boolean value)
			{ m_isValueSet = true; m_Value = value; return this; } 
		public boolean getValue() { return m_Value; } 
		
	}

	/**
	 * Command naming one SSID to delete; the constructor marks the payload initialized and stores
	 * the SSID it is given.
	 */
	public static class NetworkDeleteWiFiNetworkCommandPayload
	{
		public NetworkDeleteWiFiNetworkCommandPayload(String ssid) {
			m_isInitialized = true;
			
			setSsid(ssid);
		}
		
		public JSONObject toJson() {
			JSONObject jsonObject = new JSONObject();
			try {
				// putOpt skips a null value, so a null SSID yields an empty object rather than a
				// JSON null.
				jsonObject.putOpt("Ssid", m_Ssid);
			}
			catch (JSONException e)	{
				Log.w("OriginApi",
					  "NetworkDeleteWiFiNetworkCommandPayload.toJson() " + e.toString());
			}
		
			return jsonObject;
		}
		
		/**
		 * Uses command number 15003, and toJson always returns an object, so sendCommand is always
		 * reached.
		 */
		public int send() {
			JSONObject jsonObject = toJson();
			if (jsonObject != null) {
				return(sendCommand(15003, jsonObject));
			}
			return(-1);
		} 
		
		private boolean m_isInitialized;
		public boolean isInitialized() { return m_isInitialized; }
		
		/**
		 * After reset, isInitialized stays false because only the constructor sets it true; a
		 * reused instance then fails areAllRequiredFieldsSet even after setSsid.
		 */
		public void reset() {
			m_isInitialized = false;
	
			m_Ssid = null;
		} 
		
		/**
		 * Unlike the force-direct-connect command, the SSID here is required.
		 */
		public boolean areAllRequiredFieldsSet()
			{ return isInitialized()
						&& isSsidSet();
			} 
		
		private String m_Ssid;
		public boolean isSsidSet() { return m_Ssid != null; } 
		
		/**
		 * Accepts null, which clears the SSID and makes isSsidSet false.
		 */
		public NetworkDeleteWiFiNetworkCommandPayload setSsid(String ssid)
			{ m_Ssid = ssid; return this; } 
		public String getSsid() { return m_Ssid; } 
		
	}

	/**
	 * Same shape as NetworkDeleteWiFiNetworkCommandPayload, with command number 15002: one
	 * required Ssid written through putOpt.
	 */
	public static class NetworkConnectToSpecificNetworkCommandPayload
	{
		public NetworkConnectToSpecificNetworkCommandPayload(String ssid) {
			m_isInitialized = true;
			
			setSsid(ssid);
		}
		
		public JSONObject toJson() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.putOpt("Ssid", m_Ssid);
			}
			catch (JSONException e)	{
				Log.w("OriginApi",
					  "NetworkConnectToSpecificNetworkCommandPayload.toJson() " + e.toString());
			}
		
			return jsonObject;
		}
		
		/**
		 * send never checks areAllRequiredFieldsSet, so an instance with no SSID still goes out as
		 * an empty object.
		 */
		public int send() {
			JSONObject jsonObject = toJson();
			if (jsonObject != null) {
				return(sendCommand(15002, jsonObject));
			}
			return(-1);
		} 
		
		private boolean m_isInitialized;
		public boolean isInitialized() { return m_isInitialized; }
		
		public void reset() {
			m_isInitialized = false;
	
			m_Ssid = null;
		} 
		
		public boolean areAllRequiredFieldsSet()
			{ return isInitialized()
						&& isSsidSet();
			} 
		
		private String m_Ssid;
		public boolean isSsidSet() { return m_Ssid != null; } 
		
		public NetworkConnectToSpecificNetworkCommandPayload setSsid(String ssid)
			{ m_Ssid = ssid; return this; } 
		public String getSsid() { return m_Ssid; } 
		
	}

	/**
	 * Command that adds a network: Ssid is required, and Password is optional and written only
	 * when non-null.
	 */
	public static class NetworkAddWiFiNetworkCommandPayload
	{
		public NetworkAddWiFiNetworkCommandPayload(String ssid) {
			m_isInitialized = true;
			
			setSsid(ssid);
		}
		
		public JSONObject toJson() {
			JSONObject jsonObject = new JSONObject();
			try {
				// Both the isPasswordSet guard and putOpt drop a null password, so setting only
				// the SSID produces an object containing just Ssid.
				if (isPasswordSet()) {
					jsonObject.putOpt("Password", m_Password);
				}
				jsonObject.putOpt("Ssid", m_Ssid);
			}
			catch (JSONException e)	{
				Log.w("OriginApi",
					  "NetworkAddWiFiNetworkCommandPayload.toJson() " + e.toString());
			}
		
			return jsonObject;
		}
		
		public int send() {
			JSONObject jsonObject = toJson();
			if (jsonObject != null) {
				// Uses command number 15001 and returns sendCommand's result directly.
				return(sendCommand(15001, jsonObject));
			}
			return(-1);
		} 
		
		private boolean m_isInitialized;
		public boolean isInitialized() { return m_isInitialized; }
		
		/**
		 * Clears both strings and the initialized flag together, so toJson afterwards produces an
		 * empty object.
		 */
		public void reset() {
			m_isInitialized = false;
	
			m_Password = null;
	
			m_Ssid = null;
		} 
		
		public boolean areAllRequiredFieldsSet()
			{ return isInitialized()
						&& isSsidSet();
			} 
		
		private String m_Password;
		public boolean isPasswordSet() { return m_Password != null; } 
		
		/**
		 * Passing null removes a previously set password from the next toJson.
		 */
		public NetworkAddWiFiNetworkCommandPayload setPassword(String password)
			{ m_Password = password; return this; } 
		public String getPassword() { return m_Password; } 
		
		private String m_Ssid;
		public boolean isSsidSet() { return m_Ssid != null; } 
		
		public NetworkAddWiFiNetworkCommandPayload setSsid(String ssid)
			{ m_Ssid = ssid; return this; } 
		public String getSsid() { return m_Ssid; } 
		
	}

}
