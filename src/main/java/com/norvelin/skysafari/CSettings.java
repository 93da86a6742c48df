/*
 * Static JNI bridge to a native settings tree addressed by long handles: a handle comes from
 * createCSettings or readCSettingsFromPath, values are added or read by string path, and
 * destroyCSettings frees it.
 */
package com.norvelin.skysafari;

public class CSettings
{
  public CSettings()
  {
  }

  /**
   * Builds a tree from the current and template setting strings and returns its handle.
   */
  public static native long createCSettings(String currentSettings, String templateSettings);

  public static native void addValue(long handle, String path, int value);
  public static native void addValue(long handle, String path, long value);
  public static native void addValue(long handle, String path, double value);
  public static native void addValue(long handle, String path, float value);
  public static native void addValue(long handle, String path, boolean value);
  public static native void addValue(long handle, String path, String value);
  public static native void addObject(long handle, String path, long value);

  /**
   * Index picks one of several values stored at the same path, 0 up to countValues(path) minus
   * one; the overload, chosen by the default's type, fixes the result type.
   */
  public static native int getValue(long handle, String path, int index, int defaultValue);
  public static native long getValue(long handle, String path, int index, long defaultValue);
  public static native double getValue(long handle, String path, int index, double defaultValue);
  public static native float getValue(long handle, String path, int index, float defaultValue);
  public static native boolean getValue(long handle, String path, int index, boolean defaultValue);
  public static native String getValue(long handle, String path, int index, String defaultValue);
  public static native String getValue(long handle, String path, int index);
  public static native long getObject(long handle, String path, int index);

  public static native int countObjects(long handle, String path);
  public static native int countValues(long handle, String path);

  public static native void setObject(long currentSettings, long templateSettings);
  public static native String getValue(long handle);
  public static native void setValue(long handle, String value);
  /**
   * Takes a handle and a path and returns another handle, so nested settings are reached by
   * chaining handles.
   */
  public static native long getSetting(long handle, String path);

  public static native long readCSettingsFromPath(String path);
  // The format value selects how the settings are encoded in the written file.
  public static native void writeCSettingsToPath(long handle,
          String path, int format);

  /**
   * Frees the tree behind a handle from createCSettings or readCSettingsFromPath.
   */
  public static native void destroyCSettings(long handle);
}
