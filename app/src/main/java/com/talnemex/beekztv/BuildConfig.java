package com.talnemex.beekztv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talnemex.beekztv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "apiAllAppSmartphoneProd";
  public static final int VERSION_CODE = 574;
  public static final String VERSION_NAME = "@string/app_core_version";
  // Fields from product flavor: api
  public static final String FLAVOR_api = "apiAll";
  // Fields from product flavor: client
  public static final String FLAVOR_client = "smartphone";
  // Fields from product flavor: environment
  public static final String FLAVOR_environment = "prod";
  // Fields from product flavor: type
  public static final String FLAVOR_type = "app";
}
