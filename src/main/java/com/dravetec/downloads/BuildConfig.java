package com.dravetec.downloads;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dravetec.downloads";
  @Deprecated
  public static final String APPLICATION_ID = "com.dravetec.downloads";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "stub";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String DOWNLOAD = "STUB";
}
