package com.ralvavan.glLibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ralvavan.glLibrary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 117;
  public static final String VERSION_NAME = "2.4.0";
  // Fields from build type: release
  public static final String AFDK_BRANCH = "develop";
  public static final String AFDK_COMMIT = "fd859b616a68016b3958708ac582551cc28977e9";
  public static final String AFDK_COMMIT_SHORT = "fd859b6";
  public static final String AFDK_VERSION = "4.1.0";
}
