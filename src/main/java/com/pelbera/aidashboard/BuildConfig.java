package com.pelbera.aidashboard;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pelbera.aidashboard";
    public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fabric";
    public static final int VERSION_CODE = 123;
    public static final String VERSION_NAME = "75.3";
}
