package com.jallatro.trafficcarma;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jallatro.trafficcarma.kdfw_prod";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kdfw_prod";
  public static final int VERSION_CODE = 506;
  public static final String VERSION_NAME = "4.0.6";
}
