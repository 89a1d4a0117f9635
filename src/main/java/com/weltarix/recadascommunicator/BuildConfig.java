package com.weltarix.recadascommunicator;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.weltarix.recadascommunicator";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "adas";
  public static final int VERSION_CODE = 10100501;
  public static final String VERSION_NAME = "1.5.1";
}
