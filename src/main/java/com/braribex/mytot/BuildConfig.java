package com.braribex.mytot;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.braribex.mytot";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.11";
  public static final int VERSION_CODE = 31;
}
