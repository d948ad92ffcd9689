package jp.meltezo.android.multiple_picture_wallpaper_2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.meltezo.android.multiple_picture_wallpaper_2";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.10.0";
  public static final int VERSION_CODE = 32;
}
