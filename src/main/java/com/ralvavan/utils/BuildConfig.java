package com.ralvavan.utils;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralvavan.utils";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "4.1.0";
  // Git/SCM
  public static final String BRANCH = "develop";
  public static final String COMMIT = "fd859b616a68016b3958708ac582551cc28977e9";
  public static final String COMMIT_SHORT = "fd859b6";
}
