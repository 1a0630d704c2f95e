package com.norbelia.fileexplorer;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.norbelia.fileexplorer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplay";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.6.6";
  public static final String DOWNLOAD_LINK = "play.google.com/store/apps/details?id=com.norbelia.txtoolbox";
}
