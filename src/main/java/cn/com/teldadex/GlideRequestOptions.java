/*
 * Builds Glide request options whose chained calls keep the subclass type, so a chain such as
 * centerCrop().override(100) still yields GlideRequestOptions. Most static factories create a
 * fresh instance and apply one setting to it. Six no-argument factories instead return a shared
 * instance that is built on first use and auto-cloned. Every instance method calls the
 * RequestOptions method of the same name and casts the result back. The cast holds because the
 * base method returns either this object or a clone, and a clone keeps the runtime class.
 */
package cn.com.teldadex;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls return {@link GlideRequestOptions}.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
  /**
   * Shared instances for the no-argument factories, kept for the life of the process. Each is
   * auto-cloned, so a caller that changes one gets a modified copy and the shared value stays as
   * it was built.
   */
  private static GlideRequestOptions cachedDontAnimate;
  private static GlideRequestOptions cachedCircleCrop;
  private static GlideRequestOptions cachedCenterCrop;
  private static GlideRequestOptions cachedDontTransform;
  private static GlideRequestOptions cachedFitCenter;
  private static GlideRequestOptions cachedCenterInside;

  /**
   * New options whose transformed bitmaps are compressed in the given format when they are written
   * to the disk cache.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions encodeFormatOf(@NonNull Bitmap.CompressFormat arg) {
    return new GlideRequestOptions().encodeFormat(arg);
  }

  /**
   * Compression quality from 0 to 100, used together with the encode format when results are
   * written to disk.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions qualityOf(@IntRange(from = 0, to = 100) int arg) {
    return new GlideRequestOptions().encodeQuality(arg);
  }

  /**
   * Drawable resource shown in the target while the load is still running.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions placeholderOf(@DrawableRes int arg) {
    return new GlideRequestOptions().placeholder(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions placeholderOf(@Nullable Drawable arg) {
    return new GlideRequestOptions().placeholder(arg);
  }

  /**
   * Shared options with transition animations turned off. The instance is built on the first call
   * and the same object is returned after that.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions dontAnimateOptions() {
    if (cachedDontAnimate == null) {
      cachedDontAnimate = new GlideRequestOptions().dontAnimate().autoClone();
    }
    return cachedDontAnimate;
  }

  /**
   * Sets the DecodeFormat, the preferred pixel format for decoded bitmaps. The disk cache strategy
   * is set by strategyOf instead.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions diskCacheStrategyOf(@NonNull com.bumptech.glide.load.DecodeFormat arg) {
    return new GlideRequestOptions().format(arg);
  }

  /**
   * Sets the frame time, in microseconds, that is taken when the source is a video. The load
   * timeout is set by imageSizeOf.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions timeoutOf(@IntRange(from = 0) long arg) {
    return new GlideRequestOptions().frame(arg);
  }

  /**
   * Shared options that shrink an image to fit inside the target without cropping, and leave
   * smaller images at their own size.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions centerInsideOptions() {
    if (cachedCenterInside == null) {
      cachedCenterInside = new GlideRequestOptions().centerInside().autoClone();
    }
    return cachedCenterInside;
  }

  /**
   * Shared options that scale the image up or down until it fits entirely within the target,
   * keeping its aspect ratio.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions fitCenterOptions() {
    if (cachedFitCenter == null) {
      cachedFitCenter = new GlideRequestOptions().fitCenter().autoClone();
    }
    return cachedFitCenter;
  }

  /**
   * Attaches a typed value under an Option key, for decoders and encoders that look that key up.
   */
  @CheckResult
  @NonNull
  public static <T> GlideRequestOptions withOption(@NonNull com.bumptech.glide.load.Option<T> arg0,
      @NonNull T arg1) {
    return new GlideRequestOptions().set(arg0, arg1);
  }

  /**
   * Requests a square size in place of the target's measured size, so overrideOf(200) loads at 200
   * by 200 pixels.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions overrideOf(@IntRange(from = 0) int arg) {
    return new GlideRequestOptions().override(arg);
  }

  /**
   * Width comes first, then height, so overrideOf(300, 200) requests 300 pixels wide and 200 high.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions overrideOf(@IntRange(from = 0) int arg0,
      @IntRange(from = 0) int arg1) {
    return new GlideRequestOptions().override(arg0, arg1);
  }

  /**
   * Drawable resource shown when the load fails.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions errorOf(@DrawableRes int arg) {
    return new GlideRequestOptions().error(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions errorOf(@Nullable Drawable arg) {
    return new GlideRequestOptions().error(arg);
  }

  /**
   * Applies one bitmap transformation, replacing any earlier transformation for bitmaps.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions transformOf(@NonNull Transformation<Bitmap> arg) {
    return new GlideRequestOptions().transform(arg);
  }

  /**
   * Sets the load Priority. The cache signature is set by encoderOf.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions signatureOf(@NonNull Priority arg) {
    return new GlideRequestOptions().priority(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions centerCropOptions() {
    if (cachedCenterCrop == null) {
      cachedCenterCrop = new GlideRequestOptions().centerCrop().autoClone();
    }
    return cachedCenterCrop;
  }

  /**
   * Shared options that center-crop the image and mask it to a circle.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions circleCropOptions() {
    if (cachedCircleCrop == null) {
      cachedCircleCrop = new GlideRequestOptions().circleCrop().autoClone();
    }
    return cachedCircleCrop;
  }

  /**
   * Sets the signature Key that is mixed into the cache keys. Changing the key makes earlier
   * cached results for the same model miss.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions encoderOf(@NonNull Key arg) {
    return new GlideRequestOptions().signature(arg);
  }

  /**
   * Shared options with every transformation removed, so the decoded image is used as it is.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions dontTransformOptions() {
    if (cachedDontTransform == null) {
      cachedDontTransform = new GlideRequestOptions().dontTransform().autoClone();
    }
    return cachedDontTransform;
  }

  /**
   * Scales the target size. With 0.5, a 400 by 300 view is loaded at 200 by 150.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions sizeMultiplierOf(@FloatRange(from = 0, to = 1) float arg) {
    return new GlideRequestOptions().sizeMultiplier(arg);
  }

  /**
   * With true, the load bypasses the memory cache. The disk cache still applies.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions booleanOption(boolean arg) {
    return new GlideRequestOptions().skipMemoryCache(arg);
  }

  /**
   * Sets the resource class that the load decodes to, such as Bitmap.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions decodeTypeOf(@NonNull Class<?> arg) {
    return new GlideRequestOptions().decode(arg);
  }

  /**
   * Sets Glide's timeout option in milliseconds. The argument is not an image size.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions imageSizeOf(@IntRange(from = 0) int arg) {
    return new GlideRequestOptions().timeout(arg);
  }

  /**
   * Chooses whether source data, transformed results, both or neither are written to and read from
   * the disk cache.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions strategyOf(@NonNull DiskCacheStrategy arg) {
    return new GlideRequestOptions().diskCacheStrategy(arg);
  }

  /**
   * Sets how a large source is sampled down toward the requested size while it is decoded.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions downsampleOf(
      @NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy arg) {
    return new GlideRequestOptions().downsample(arg);
  }

  /**
   * Like every instance method below, this returns the base class result cast to this class. That
   * is either this object or, when auto-clone is enabled, a modified copy.
   */
  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat arg) {
    return (GlideRequestOptions) super.encodeFormat(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int arg) {
    return (GlideRequestOptions) super.encodeQuality(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions error(@DrawableRes int arg) {
    return (GlideRequestOptions) super.error(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions error(@Nullable Drawable arg) {
    return (GlideRequestOptions) super.error(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions fallback(@DrawableRes int arg) {
    return (GlideRequestOptions) super.fallback(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions fallback(@Nullable Drawable arg) {
    return (GlideRequestOptions) super.fallback(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions fitCenter() {
    return (GlideRequestOptions) super.fitCenter();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions format(@NonNull com.bumptech.glide.load.DecodeFormat arg) {
    return (GlideRequestOptions) super.format(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions frame(@IntRange(from = 0) long arg) {
    return (GlideRequestOptions) super.frame(arg);
  }

  /**
   * Freezes these options in place, so later changes throw unless auto-clone is also enabled. It
   * returns this object and not a copy, which is why it has no CheckResult annotation.
   */
  @Override
  @NonNull
  public final GlideRequestOptions lock() {
    return (GlideRequestOptions) super.lock();
  }

  /**
   * With true, the load fails when no cached copy exists, without fetching from the source.
   */
  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions onlyRetrieveFromCache(boolean arg) {
    return (GlideRequestOptions) super.onlyRetrieveFromCache(arg);
  }

  /**
   * Optional transformations are applied only when one is registered for the decoded resource
   * type. For any other type they are skipped instead of raising an error.
   */
  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions optionalCenterCrop() {
    return (GlideRequestOptions) super.optionalCenterCrop();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions optionalCenterInside() {
    return (GlideRequestOptions) super.optionalCenterInside();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions optionalCircleCrop() {
    return (GlideRequestOptions) super.optionalCircleCrop();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions optionalFitCenter() {
    return (GlideRequestOptions) super.optionalFitCenter();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions optionalTransform(@NonNull Transformation<Bitmap> arg) {
    return (GlideRequestOptions) super.optionalTransform(arg);
  }

  /**
   * Registers a transformation for one resource class, and skips it when that class has no
   * decoder.
   */
  @Override
  @NonNull
  @CheckResult
  public final <T> GlideRequestOptions optionalTransform(@NonNull Class<T> arg0, @NonNull Transformation<T> arg1) {
    return (GlideRequestOptions) super.optionalTransform(arg0, arg1);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions override(int arg) {
    return (GlideRequestOptions) super.override(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions override(int arg0, int arg1) {
    return (GlideRequestOptions) super.override(arg0, arg1);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions placeholder(@DrawableRes int arg) {
    return (GlideRequestOptions) super.placeholder(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions placeholder(@Nullable Drawable arg) {
    return (GlideRequestOptions) super.placeholder(arg);
  }

  /**
   * Merges another options object into this one. Values that the argument sets overwrite the
   * values here.
   */
  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions apply(@NonNull RequestOptions arg) {
    return (GlideRequestOptions) super.apply(arg);
  }

  /**
   * Locks this instance and marks it so that later setters act on a clone. This is what keeps the
   * shared instances above unchanged.
   */
  @Override
  @NonNull
  public final GlideRequestOptions autoClone() {
    return (GlideRequestOptions) super.autoClone();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions priority(@NonNull Priority arg) {
    return (GlideRequestOptions) super.priority(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions centerCrop() {
    return (GlideRequestOptions) super.centerCrop();
  }

  @Override
  @NonNull
  @CheckResult
  public final <T> GlideRequestOptions set(@NonNull com.bumptech.glide.load.Option<T> arg0,
      @NonNull T arg1) {
    return (GlideRequestOptions) super.set(arg0, arg1);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions centerInside() {
    return (GlideRequestOptions) super.centerInside();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions signature(@NonNull Key arg) {
    return (GlideRequestOptions) super.signature(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions circleCrop() {
    return (GlideRequestOptions) super.circleCrop();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float arg) {
    return (GlideRequestOptions) super.sizeMultiplier(arg);
  }

  /**
   * Returns an unlocked copy, which is the way to modify a locked or shared instance.
   */
  @Override
  @CheckResult
  public final GlideRequestOptions clone() {
    return (GlideRequestOptions) super.clone();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions skipMemoryCache(boolean arg) {
    return (GlideRequestOptions) super.skipMemoryCache(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions decode(@NonNull Class<?> arg) {
    return (GlideRequestOptions) super.decode(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions theme(@Nullable Resources.Theme arg) {
    return (GlideRequestOptions) super.theme(arg);
  }

  /**
   * Keeps Bitmap.Config.HARDWARE from being chosen, for bitmaps whose pixels must be read or drawn
   * in software.
   */
  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions disallowHardwareConfig() {
    return (GlideRequestOptions) super.disallowHardwareConfig();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions timeout(@IntRange(from = 0) int arg) {
    return (GlideRequestOptions) super.timeout(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy arg) {
    return (GlideRequestOptions) super.diskCacheStrategy(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions transform(@NonNull Transformation<Bitmap> arg) {
    return (GlideRequestOptions) super.transform(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions dontAnimate() {
    return (GlideRequestOptions) super.dontAnimate();
  }

  @Override
  @NonNull
  @CheckResult
  public final <T> GlideRequestOptions transform(@NonNull Class<T> arg0, @NonNull Transformation<T> arg1) {
    return (GlideRequestOptions) super.transform(arg0, arg1);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions dontTransform() {
    return (GlideRequestOptions) super.dontTransform();
  }

  /**
   * Combines several bitmap transformations, applied in the order given, into one transformation.
   */
  @Override
  @SafeVarargs
  @NonNull
  @CheckResult
  public final GlideRequestOptions transforms(@NonNull Transformation<Bitmap>... arg) {
    return (GlideRequestOptions) super.transforms(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions downsample(
      @NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy arg) {
    return (GlideRequestOptions) super.downsample(arg);
  }

  /**
   * Selects whether animated resources use Glide's separate animation executor.
   */
  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions useAnimationPool(boolean arg) {
    return (GlideRequestOptions) super.useAnimationPool(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean arg) {
    return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(arg);
  }
}
