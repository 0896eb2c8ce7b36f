package com.velnotra.saltlakecomiccon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pinners.ca";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "variant_slcc";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "3.0";
}
