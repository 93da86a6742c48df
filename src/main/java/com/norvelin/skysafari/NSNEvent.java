/*
 * Plain record of one event listing and the club hosting it. Dates, times and even coordinates are
 * all held as Strings. The type field holds one of the three entry constants declared here.
 */
package com.norvelin.skysafari;

public class NSNEvent {
	static int ITEM_ENTRY = 1;
	static int SECTION_ENTRY = 2;
	static int CREDITS_ENTRY = 3;
	
	String clubShortName;
	String clubName;
	String clubPhone;
	String eventURL; 
	String eventID;
	String title; 
	String displayTitle;
	String description;
	String startTime;
	String endTime;
	String startDate;
	String endDate;
	String locationAddress;
	String locationCity;
	String locationState;
	String locationURL;
	String locationZip;
	String locationLongitude;
	String locationLatitude;
	String locationName;
	String locationPhone;
	String eventState;	
	int type;

}
