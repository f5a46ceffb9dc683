package com.dravolio.enterprise;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dravolio.enterprise";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.4.1";
  public static final int VERSION_CODE = 233;
  public static final boolean TINKER_ENABLE = false;
}
