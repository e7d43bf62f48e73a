package com.prisara.union;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.prisara.union";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "AbiguoNativePay";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "v5.3.8";
  // Field from product flavor: Abiguo
  public static final String FLAVOR_channel = "Abiguo";
  // Field from product flavor: nativePay
  public static final String FLAVOR_pay = "nativePay";
}
