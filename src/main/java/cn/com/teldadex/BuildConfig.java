package cn.com.teldadex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.com.teldadex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "raldavan";
  public static final int VERSION_CODE = 881;
  public static final String VERSION_NAME = "8.8.1";
}
