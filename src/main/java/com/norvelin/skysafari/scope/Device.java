/*
 * Holds integer error-code constants for device operations.
 */
package com.norvelin.skysafari.scope;

public class Device {
	public static final int DVC_UNIMPLEMENTED_ERROR = -101;
	public static final int FOC_ERROR_START = -400;
	public static final int TEL_ERROR_START = -200;
}
