package com.bg.h5;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.bg.h5";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "AbiguoNativePayParent";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: debug
  // Fields from product flavor: AbiguoNativePayParent
  public static final String FLAVOR_channel = "Abiguo";
  public static final String FLAVOR_h5game = "parent";
  public static final String FLAVOR_pay = "nativePay";
}
