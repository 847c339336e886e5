package com.synera.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.synera.android.gifts";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gift";
  public static final int VERSION_CODE = 123;
  public static final String VERSION_NAME = "0.57.2";
}
