/*
 * Keeps a list of timed alerts in a settings file inside the saved-settings directory. Each method
 * that changes the list reads the whole list from the file, edits it in memory, writes the whole
 * list back and returns it (purgeAllAlerts and purgeOldAlerts return nothing). No list is kept
 * between calls. readFromDefaults and writeToDefaults are the only code that touches the file.
 * CSettings values are handled as long handles where 0 means none, and each handle created here is
 * destroyed before the method returns.
 */
package com.norvelin.skysafari;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AlertMgr
{
	private static final String ALERTS_SETTINGS_NAME = "Alerts.txt";
	private static final String ALERT_KEY = "Alert";
	private static final String ALERT_JD_KEY = "AlertJD";
	private static final String ALERT_WARN_KEY = "AlertWarn";
	private static final String ALERT_MESSAGE_KEY = "AlertMessage";

	
	public static ArrayList<AlertInfo> addAlert(double jd, double warningTimeInMinutes, String alertMessage)
	{
		ArrayList<AlertInfo> alertArray = readFromDefaults();
		alertArray.add(new AlertInfo(jd, warningTimeInMinutes, alertMessage));
		// The list is sorted using AlertInfo's own ordering, so the file stays in that order after
		// each add.
		Collections.sort(alertArray);
		writeToDefaults(alertArray);
		return alertArray;
	}

	
	public static ArrayList<AlertInfo> deleteAlert(double jd, double warningTimeInMinutes, String alertMessage)
	{
		ArrayList<AlertInfo> alertArray = readFromDefaults();
		for (int i=0; i<alertArray.size(); i++)
		{
			AlertInfo thisAlert = alertArray.get(i);
			// A tolerance of 1e-7 lets values that went through the settings file and back still
			// match the caller's numbers.
			boolean jdCheck = Math.abs(thisAlert.jd - jd) < 1e-7;
			boolean warnCheck = Math.abs(thisAlert.warningTimeInMinutes - warningTimeInMinutes) < 1e-7;
			boolean messageCheck = thisAlert.message.equals(alertMessage);
			if (jdCheck && warnCheck && messageCheck)
				alertArray.remove(i--);
		}
		writeToDefaults(alertArray);
		return alertArray;
	}
	
	
	public static ArrayList<AlertInfo> deleteAlert(int row)
	{
		ArrayList<AlertInfo> alertArray = readFromDefaults();
		// row indexes the list as read from the file; an out-of-range row makes ArrayList throw
		// IndexOutOfBoundsException before anything is written.
		alertArray.remove(row);
		writeToDefaults(alertArray);
		return alertArray;
	}

	
	public static void purgeAllAlerts()
	{
		ArrayList<AlertInfo> alertArray = readFromDefaults();
		alertArray.clear();
		writeToDefaults(alertArray);
	}
	
	
	public static void purgeOldAlerts()
	{
		double jd = AstroLib.AACurrentUTC();
		ArrayList<AlertInfo> alertArray = readFromDefaults();
		// Walking backwards means a removal never shifts an element that has not been visited yet.
		for (int i=alertArray.size()-1; i>=0; i--)
		{
			AlertInfo alertInfo = alertArray.get(i);
			// Only alerts strictly earlier than the current UTC value are dropped; an alert equal
			// to it is kept.
			if (alertInfo.jd < jd)
				alertArray.remove(i);
		}
		writeToDefaults(alertArray);
	}
	
	public static void resetAlerts()
	{
		
	}
	
	
	public static ArrayList<AlertInfo> readFromDefaults()
	{
		ArrayList<AlertInfo> alertArray = new ArrayList<AlertInfo>();
		
		File sssDirectory = Utility.savedSettingsDir();
		File file = new File(sssDirectory, ALERTS_SETTINGS_NAME);
		long alertsSettings = CSettings.readCSettingsFromPath(file.getAbsolutePath());
		// If the file can't be read, an empty settings object stands in, so the count below is
		// zero and an empty list is returned.
		if (alertsSettings == 0)
			alertsSettings = CSettings.createCSettings("", "");

		int numAlerts = CSettings.countObjects(alertsSettings, ALERT_KEY);
		
		for (int i=0; i<numAlerts; i++)
		{
			long alertSettings = CSettings.getObject(alertsSettings, ALERT_KEY, i);
			if (alertSettings != 0)
			{
				AlertInfo alert = new AlertInfo();
				// A missing value comes back as 0.0 or "" rather than failing.
				alert.jd = CSettings.getValue(alertSettings, ALERT_JD_KEY, 0, 0.0);
				alert.warningTimeInMinutes = CSettings.getValue(alertSettings, ALERT_WARN_KEY, 0, 0.0);
				alert.message = CSettings.getValue(alertSettings, ALERT_MESSAGE_KEY, 0, "");
				alertArray.add(alert);
			}
		}
		
		// Fields were copied into AlertInfo objects above, so the handle can be released here.
		CSettings.destroyCSettings(alertsSettings);
		
		return alertArray;
	}
	
	
	public static void writeToDefaults(ArrayList<AlertInfo> alertArray)
	{
		// If the root object can't be created, nothing is written and the file is left as it was.
		long rootSettings = CSettings.createCSettings("SkySafariSettingsVersion", "3.0");
		if (rootSettings == 0)
			return;
		
		final int numItems = alertArray.size();
		for (int i=0; i<numItems; i++)
		{
			AlertInfo alertInfo = alertArray.get(i);
			
			long alertSettings = CSettings.createCSettings(ALERT_KEY, ALERT_KEY);
			CSettings.addValue(alertSettings, ALERT_JD_KEY, alertInfo.jd);
			CSettings.addValue(alertSettings, ALERT_WARN_KEY, alertInfo.warningTimeInMinutes);
			CSettings.addValue(alertSettings, ALERT_MESSAGE_KEY, alertInfo.message);
			// Each alert becomes a child object under ALERT_KEY, which is the key readFromDefaults
			// counts and fetches by index.
			CSettings.addObject(rootSettings, ALERT_KEY, alertSettings);
		}
			
		File sssDirectory = Utility.savedSettingsDir();
		File file = new File(sssDirectory, ALERTS_SETTINGS_NAME);
		// The whole file is overwritten, so the list passed in becomes the complete stored set.
		CSettings.writeCSettingsToPath(rootSettings, file.getAbsolutePath(), 0);
		
		CSettings.destroyCSettings(rootSettings);
	}

}
