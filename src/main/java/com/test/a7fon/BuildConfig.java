package com.test.a7fon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cars.pelvaFen";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 351;
  public static final String VERSION_NAME = "5.7.7";
}
