/*
 * Short codes for rise, transit and set: rise is negative and transit is zero.
 */
package com.norvelin.skysafari;

public class SkyMechanics {
	public static final short RTS_TRANSIT		  =0;
	public static final short RTS_SET			  =1;
	public static final short RTS_RISE			  =-1;
}
