/*
 * Holds process-wide reader settings and the startup hook for the Android side. install records
 * the package name, creates the image manager and library objects, and defers temp-directory
 * defaulting until the config connects. Two flags live only in static fields; the other two are
 * stored in Config, with fetch_id cached after its first read.
 */
package org.geometerplus.zlibrary.ui.android.library;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;

import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.fbreader.config.ConfigShadow;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.zlibrary.core.options.Config;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageManager;

public class ZLApplicationHelper {
  private static boolean isTraditional = false;
  private static boolean strictMode = true;

  /**
   * Null means not yet read from Config; isFetchSpanId and setFetchSpanId fill it.
   */
  private static Boolean isFetchSpanId = null;

  public static void enableStrictMode(boolean isStrictMode) {
      strictMode = isStrictMode;
  }

  @TargetApi(Build.VERSION_CODES.FROYO)
  public static String getExternalCacheDirPath(Context ctx) {
    final String TAG = "FBReader";
    // The folder sits under the app's internal cache directory, not external storage; the mkdirs
    // result is ignored and the exists/isDirectory check decides between its path and null.
    File externalCacheDir = new File(ctx.getCacheDir(), TAG);
    externalCacheDir.mkdirs();
    if (externalCacheDir.exists() && externalCacheDir.isDirectory()) {
      Log.e(TAG, "getExternalCacheDir:" + externalCacheDir.getPath());
      return externalCacheDir.getPath();
    }
    return null;
  }

  public static void install(final Application application) {
    FBReaderIntents.DEFAULT_PACKAGE = application.getPackageName();
    final ConfigShadow config = new ConfigShadow(application);
    new ZLAndroidImageManager();
    new ZLAndroidLibrary(application);

    // The temp-directory option is read and written only after the config connection is up, hence
    // the deferred Runnable.
    config.runOnConnect(new Runnable() {
      public void run() {
        final String tempDir = Paths.TempDirectoryOption(application).getValue();
        // Only an empty value is replaced, so a directory already set is kept; if the cache folder
        // fails, the fallback is mainBookDirectory plus "/FBReader".
        if ("".equals(tempDir)) {
            String externalCacheDir = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
              externalCacheDir = getExternalCacheDirPath(application);
            }
            if (externalCacheDir == null) {
                externalCacheDir = Paths.mainBookDirectory() + "/FBReader";
            }
            Paths.TempDirectoryOption(application).setValue(externalCacheDir);
        }
      }
    });
  }

  public static boolean isEnableStrictMode() {
      return strictMode;
  }
  
  public static boolean isFetchSpanId(){
      if (isFetchSpanId != null) return isFetchSpanId;
      Config config = Config.Instance();
      // Without Config this returns true and caches nothing, so a later call reads the stored
      // value.
      if( config == null ) return true;
      return isFetchSpanId = config.getSpecialBooleanValue("fetch_id", true);
  }
  
  public static boolean isScreenFullDialog(){
      Config config = Config.Instance();
      if( config == null ) return false;
      return config.getSpecialBooleanValue("dialog_full", false);
  }

  public static boolean isTraditional() {
    return isTraditional;
  }

  public static void setFetchSpanId( boolean fetchId ){
      Config config = Config.Instance();
      if( config == null ) return;
      config.setSpecialBooleanValue("fetch_id", fetchId );
      // The cache changes only after the write, so a missing Config leaves both unchanged.
      isFetchSpanId = fetchId;
  }
  
  public static void setScreenFullDialog( boolean isFullDialog ){
      Config config = Config.Instance();
      if( config == null ) return;
      // No cache here: isScreenFullDialog reads Config on each call.
      config.setSpecialBooleanValue("dialog_full", isFullDialog);
  }

  public static void setTraditional(boolean isTraditional) {
    ZLApplicationHelper.isTraditional = isTraditional;
  }
}
