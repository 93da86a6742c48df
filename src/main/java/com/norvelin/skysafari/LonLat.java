/*
 * Package-private holder for a longitude and latitude pair; the class itself sets no units or
 * ranges.
 */
package com.norvelin.skysafari;

public class LonLat {
	double lon;
	double lat;
}
