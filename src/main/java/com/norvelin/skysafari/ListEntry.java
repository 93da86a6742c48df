/*
 * Holds one list row: a display title, a row type code and an optional URL, stored as given by the
 * constructor.
 */
package com.norvelin.skysafari;

public class ListEntry 
{
	/**
	 * Type codes that adapters compare with ==; LinksListFragment treats SECTION_ENTRY as a
	 * heading and every other code as a clickable row.
	 */
	public static int ITEM_ENTRY = 1;
	public static int SECTION_ENTRY = 2;
	public static int BASIC_CONCEPTS_ENTRY = 3;
	public static int LINKS_ENTRY = 4;
	public static int SETTINGS_ENTRY = 5;
	public static int NIGHT_SKY_NETWORK_ENTRY = 6;
	public static int EMAIL_LOG_FILE_ENTRY = 7;
	public static int RATE_ON_GOOGLE_PLAY_ENTRY = 8;
	public static int JOIN_EMAIL_LIST_ENTRY = 9;
	public static int COMMUNITY_FORUMS_ENTRY = 11;
	public static int SELECTION_ENTRY = 12;
	public static int OBSERVE_ENTRY = 13;
	
	public String title;
	public String urlStr;
	public int type;
	
	public ListEntry(String title, int type, String urlStr)
	{
		this.title = title;
		this.type = type;
		this.urlStr = urlStr;
	}
}
