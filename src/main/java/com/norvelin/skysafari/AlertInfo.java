/*
 * Holds one alert's jd, warning lead in minutes and message; alerts are ordered by jd alone.
 */
package com.norvelin.skysafari;

class AlertInfo implements Comparable<AlertInfo> {
	double jd;
	double warningTimeInMinutes;
	String message;

	AlertInfo() {}
	AlertInfo(double ajd, double aminutes, String amessage) {
		jd = ajd;
		warningTimeInMinutes = aminutes;
		message = amessage;
	}

	public int compareTo(AlertInfo item) {
		if(jd > item.jd)
			return 1;
		else if(jd == item.jd)
			return 0;
		else return -1;
	}
}
