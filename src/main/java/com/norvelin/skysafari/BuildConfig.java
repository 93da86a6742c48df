package com.norvelin.skysafari;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norvelin.skysafari7pro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 700400;
  public static final String VERSION_NAME = "7.0.4.0";
  public static final String LIVESKY_HOSTNAME = "cloud-service.example";
}
