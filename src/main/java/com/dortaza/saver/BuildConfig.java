package com.dortaza.saver;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dortaza.saver.password";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "password";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "0.9.1";
}
