/*
 * Describes one discovered device through its protocol, address or URL, name and type strings;
 * getDisplayName prefers the stored name and otherwise asks native code.
 */
package com.norvelin.skysafari.scope;

public class DeviceConfig
{
	static final public int kDeviceProtocolGenericStart = (1000);
	static final public int kDeviceProtocolINDI = (1001);
	/**
	 * Alpaca shares the value 1000 with kDeviceProtocolGenericStart.
	 */
	static final public int kDeviceProtocolAlpaca = (1000);

	static public final String kDeviceTypeTelescope  = "telescope";
	static public final String kDeviceTypeCamera     = "camera";
	static public final String kDeviceTypeFocuser    = "focuser";
	static public final String kDeviceTypeUnimplemented = "unimplemented";

	static public final int kAlpacaInvalidDeviceNumber = (-1);

	/**
	 * Starts at -1 until a real device number is assigned.
	 */
	public int deviceNum = kAlpacaInvalidDeviceNumber;  // Alpaca
	public int protocolType;   // kDeviceProtocolAlpaca, kDeviceProtocolINDI, etc.
	public int autoDetectType;
	public int    port;
	public String name;
	public String ipAddr;
	public String url ;
	public String  uuid;

	public String type;

	public String getDisplayName ()
	{
		if  ((name != null) && (name.length() > 0))
			return name;
		return getDisplayNameNative(this);
	}
	static native String getDisplayNameNative (DeviceConfig device);
}
