package com.mivivex.AudiSQ;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mivivex.AudiSQ";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app64";
  public static final int VERSION_CODE = 2024070905;
  public static final String VERSION_NAME = "1.1.0";
}
