/*
 * Forwards to Glide's static entry points and casts each RequestManager to GlideRequests, so
 * callers get the typed request builder. A cast holds only when the RequestManager that Glide
 * creates is a GlideRequests, and otherwise throws ClassCastException. The init, tearDownWith and
 * tearDown methods replace or clear the process-wide Glide singleton, which is why they are marked
 * for tests.
 */
package cn.com.teldadex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Static methods that forward to the {@link Glide} singleton and return {@link GlideRequests}.
 */
public final class GlideUtils {
  /**
   * Holds static methods only, so there are no instances.
   */
  private GlideUtils() { }

  @NonNull
  public static Glide getGlide(@NonNull Context context) {
    return Glide.get(context);
  }

  /**
   * Returns Glide's default cache directory inside the app cache directory, or null when that
   * directory cannot be obtained.
   */
  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context) {
    return Glide.getPhotoCacheDir(context);
  }

  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
    return Glide.getPhotoCacheDir(context, cacheName);
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
    Glide.init(context, builder);
  }

  @Deprecated
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void tearDownWith(Glide glide) {
    // Installs the given instance as the Glide singleton, and does not tear anything down.
    Glide.init(glide);
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void tearDown() {
    Glide.tearDown();
  }

  @NonNull
  public static GlideRequests with(@NonNull Activity activity) {
    // Requests are tied to this activity's lifecycle, so they pause when it stops and are cleared
    // when it is destroyed.
    return (GlideRequests) Glide.with(activity);
  }

  @Deprecated
  @NonNull
  public static GlideRequests with(@NonNull Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    // A context that is not an Activity or a FragmentActivity gets the application-wide manager,
    // which follows no screen's lifecycle.
    return (GlideRequests) Glide.with(context);
  }

  @NonNull
  public static GlideRequests with(@NonNull View view) {
    // Finds the fragment or activity that hosts the view, and ties requests to its lifecycle.
    return (GlideRequests) Glide.with(view);
  }

  /**
   * This takes the support Fragment. The with(Fragment) overload above takes the deprecated
   * platform Fragment.
   */
  @NonNull
  public static GlideRequests with2(@NonNull android.support.v4.app.Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  @NonNull
  public static GlideRequests with(@NonNull FragmentActivity activity) {
    return (GlideRequests) Glide.with(activity);
  }
}
