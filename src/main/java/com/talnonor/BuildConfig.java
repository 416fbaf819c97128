package com.talnonor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talnonor.pt191077";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pt191077";
  public static final int VERSION_CODE = 90;
  public static final String VERSION_NAME = "Freestyle 2.0";
}
