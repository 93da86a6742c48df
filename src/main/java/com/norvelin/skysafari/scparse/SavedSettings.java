/*
 * Parse object of class "SavedSettings" holding one saved settings file: its full text in
 * skysetData plus title, description, revision and locked flag under the KEY_ names. skysetData is
 * read as newline-separated lines; setSkysetValueForKey and getSkysetValueForKey edit and read it
 * by line prefix, and initWithFileAtPath fills every field from a file on disk through a native
 * settings handle.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.norvelin.skysafari.Settings;
import com.norvelin.skysafari.Utility;

import java.io.File;

@ParseClassName("SavedSettings")
public class SavedSettings extends SCParseObject
{
    public static String KEY_FILEDESCRIPTION = "fileDescription";
    public static String KEY_LOCKED = "locked";
    public static String KEY_REVISION = "revision";
    public static String KEY_SKYSETDATA = "skysetData";
    public static String KEY_TITLE = "title";

    /**
     * Factory that runs SCParseObject's initialize() on the new object before returning it.
     */
    public static SavedSettings create() {
        SavedSettings saveSettings = new SavedSettings();
        saveSettings.initialize();
        return saveSettings;
    }

    public static String getDataUpdateKey() {
        return UserData.getDataUpdateKeyForClass(SavedSettings.class);
    }

    public String getFileDescription() {
        return getString(KEY_FILEDESCRIPTION);
    }
    public void setFileDescription(String value) {
        put(KEY_FILEDESCRIPTION, value);
    }

    public boolean getLocked() {
        return getBoolean(KEY_LOCKED);
    }
    public void setLocked(boolean value) {
        put(KEY_LOCKED, value);
    }

    public int getRevision() {
        return getInt(KEY_REVISION);
    }
    public void setRevision(int value) {
        put(KEY_REVISION, value);
    }

    public String getSkysetData() {
        return getString(KEY_SKYSETDATA);
    }
    public void setSkysetData(String value) {
        put(KEY_SKYSETDATA, value);
    }

    // given the key and its new value, modify the settings data as if it were a .skyset file
    public void setSkysetValueForKey(String key, String value) {
        // The "=" is part of the match, so key "a" matches "a=1" but not "ab=2". Example: data
        // "a=1\nb=2" with value "5" becomes "a=5\nb=2\n"; every matching line is replaced, each
        // line gets a trailing newline, and an absent key adds nothing.
        String str = key + "=";
        String[] lines = getSkysetData().split("\n");
        StringBuilder sb = new StringBuilder("");
        for (String line : lines) {
            if (line.startsWith(str)) {
                sb.append(str + value);
            } else {
                sb.append(line);
            }
            sb.append("\n");
        }
        setSkysetData(sb.toString());
    }

    // given the key, return the rest of the first settings line that starts with it
    public String getSkysetValueForKey(String key) {
        // Matches the bare key with no "=", so callers pass e.g. "a=" to get "1" from "a=1", while
        // "a" would return "=1".
        String[] lines = getSkysetData().split("\n");
        for (String line : lines) {
            if (line.startsWith(key)) {
                return line.substring(key.length());
            }
        }
        return null;
    }

    public String getTitle() {
        return getString(KEY_TITLE);
    }
    public void setTitle(String value) {
        put(KEY_TITLE, value);
    }

    /**
     * Returns null when the version or the file text cannot be read.
     */
    public SavedSettings initWithFileAtPath(String path) {
        String fileName = Utility.lastPathComponent(path);
        File f = new File(path);
        // Native settings handle; 0 means the file could not be parsed, in which case the object
        // is returned with its fields unchanged, as it is when the file does not exist.
        long e = 0;
        if (f.exists()) {
            e = Settings.readCSettingsFromPath(f.getAbsolutePath());
            if (e != 0) {
                try {
                    // The version text is parsed as a float and truncated, so "3.5" gives revision
                    // 3, and the default "3.0" gives 3.
                    setRevision((int) Float.parseFloat(Settings.getValue(e, "SkySafariSettingsVersion", 0, "3.0")));
                    String title = Settings.getValue(e, "SavedSettingsName", 0, "");
                    if (title.length() == 0) { // use the file name without its extension
                        title = Utility.removeExtention(fileName);
                    }
                    setTitle(title);
                    setFileDescription(Settings.getValue(e, "SavedSettingsDescription", 0, ""));
                    setSkysetData(Utility.readFileAsString(path));
                } catch (Exception exc) {
                    // Any parse or read failure returns null, while the finally block still
                    // releases the native handle.
                    return null;
                } finally {
                    Settings.destroyCSettings(e);
                }
            }
        }
        return this;
    }
}
