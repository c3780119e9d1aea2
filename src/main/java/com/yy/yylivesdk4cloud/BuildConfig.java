package com.yy.yylivesdk4cloud;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.yy.yylivesdk4cloud";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "audiovideo";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "2.2.6-snapshot1";
  public static final boolean __YY_AUDIO_SUPPORT__ = true;
  public static final boolean __YY_SIGNAL_SUPPORT__ = false;
  public static final boolean __YY_VIDEO_SUPPORT__ = true;
  public static final String YY_VIDEOLIB_VERSION = "200.0.18.1";
  public static final String YY_VIDEOPLAYER_VERSION = "200.0.14.1";
}
