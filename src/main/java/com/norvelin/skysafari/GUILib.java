package com.norvelin.skysafari;

public class GUILib
{
	/**
	 * A native method. The address comes back packed into a long.
	 */
	public static native long GHostNameToIPAddress(String hostname); // Returns IP Address in 64-bit integer
}
