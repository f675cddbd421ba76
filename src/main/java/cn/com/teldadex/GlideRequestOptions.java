package cn.com.teldadex;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.h_2;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls return {@link GlideRequestOptions}.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
  /**
   * These are lazily built shared instances for the no-argument factories below. Each is created
   * on the first call and then returned to every later caller. It must therefore never be modified
   * in place, or every holder would see the change.
   */
  private static GlideRequestOptions cachedDontAnimate;
  private static GlideRequestOptions cachedCircleCrop;
  private static GlideRequestOptions cachedCenterCrop;
  private static GlideRequestOptions cachedDontTransform;
  private static GlideRequestOptions cachedFitCenter;
  private static GlideRequestOptions cachedCenterInside;

  /**
   * Every non-cached factory builds a fresh instance, so the caller owns the result and may chain
   * further changes onto it.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions encodeFormatOf(@NonNull Bitmap.CompressFormat arg) {
    return new GlideRequestOptions().encodeFormat(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions qualityOf(@IntRange(from = 0, to = 100) int arg) {
    return new GlideRequestOptions().encodeQuality(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions placeholderOf(@DrawableRes int arg) {
    return new GlideRequestOptions().x(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions placeholderOf(@Nullable Drawable arg) {
    return new GlideRequestOptions().y(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions dontAnimateOptions() {
    // The null check means only the first call builds the object. Every later call returns that
    // same object.
    if (cachedDontAnimate == null) {
      cachedDontAnimate = new GlideRequestOptions().D().b();
    }
    return cachedDontAnimate;
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions diskCacheStrategyOf(@NonNull com.bumptech.glide.load.b_2 arg) {
    return new GlideRequestOptions().F(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions timeoutOf(@IntRange(from = 0) long arg) {
    return new GlideRequestOptions().frame(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions centerInsideOptions() {
    if (cachedCenterInside == null) {
      cachedCenterInside = new GlideRequestOptions().p().b();
    }
    return cachedCenterInside;
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions fitCenterOptions() {
    if (cachedFitCenter == null) {
      cachedFitCenter = new GlideRequestOptions().q().b();
    }
    return cachedFitCenter;
  }

  /**
   * The type parameter ties the value's type to the option's type at compile time, so a mismatched
   * pair does not compile.
   */
  @CheckResult
  @NonNull
  public static <T> GlideRequestOptions withOption(@NonNull com.bumptech.glide.load.Option<T> arg0,
      @NonNull T arg1) {
    return new GlideRequestOptions().set(arg0, arg1);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions overrideOf(@IntRange(from = 0) int arg) {
    return new GlideRequestOptions().C0(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions overrideOf(@IntRange(from = 0) int arg0,
      @IntRange(from = 0) int arg1) {
    return new GlideRequestOptions().override(arg0, arg1);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions errorOf(@DrawableRes int arg) {
    return new GlideRequestOptions().G0(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions errorOf(@Nullable Drawable arg) {
    return new GlideRequestOptions().H0(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions transformOf(@NonNull Transformation<Bitmap> arg) {
    return new GlideRequestOptions().Z0(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions signatureOf(@NonNull Priority arg) {
    return new GlideRequestOptions().priority(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions centerCropOptions() {
    if (cachedCenterCrop == null) {
      cachedCenterCrop = new GlideRequestOptions().d().b();
    }
    return cachedCenterCrop;
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions circleCropOptions() {
    if (cachedCircleCrop == null) {
      cachedCircleCrop = new GlideRequestOptions().f().b();
    }
    return cachedCircleCrop;
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions encoderOf(@NonNull h_2 arg) {
    return new GlideRequestOptions().Q0(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions dontTransformOptions() {
    if (cachedDontTransform == null) {
      cachedDontTransform = new GlideRequestOptions().h().b();
    }
    return cachedDontTransform;
  }

  /**
   * The multiplier is annotated to lie between 0 and 1. Only lint enforces this.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions sizeMultiplierOf(@FloatRange(from = 0, to = 1) float arg) {
    return new GlideRequestOptions().sizeMultiplier(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions booleanOption(boolean arg) {
    return new GlideRequestOptions().U0(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions decodeTypeOf(@NonNull Class<?> arg) {
    return new GlideRequestOptions().decode(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions imageSizeOf(@IntRange(from = 0) int arg) {
    return new GlideRequestOptions().X0(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions strategyOf(@NonNull DiskCacheStrategy arg) {
    return new GlideRequestOptions().diskCacheStrategy(arg);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions downsampleOf(
      @NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy arg) {
    return new GlideRequestOptions().downsample(arg);
  }

  /**
   * Each override narrows the return type so that chained calls keep GlideRequestOptions. The cast
   * holds only while the inherited method returns an object of this runtime class; otherwise it
   * throws ClassCastException.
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
  public final GlideRequestOptions x(@DrawableRes int arg) {
    return (GlideRequestOptions) super.x(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions y(@Nullable Drawable arg) {
    return (GlideRequestOptions) super.y(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions B(@DrawableRes int arg) {
    return (GlideRequestOptions) super.B(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions C(@Nullable Drawable arg) {
    return (GlideRequestOptions) super.C(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions D() {
    return (GlideRequestOptions) super.D();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions F(@NonNull com.bumptech.glide.load.b_2 arg) {
    return (GlideRequestOptions) super.F(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions frame(@IntRange(from = 0) long arg) {
    return (GlideRequestOptions) super.frame(arg);
  }

  @Override
  @NonNull
  public final GlideRequestOptions p0() {
    return (GlideRequestOptions) super.p0();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions s0(boolean arg) {
    return (GlideRequestOptions) super.s0(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions u0() {
    return (GlideRequestOptions) super.u0();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions v0() {
    return (GlideRequestOptions) super.v0();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions w0() {
    return (GlideRequestOptions) super.w0();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions x0() {
    return (GlideRequestOptions) super.x0();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions z0(@NonNull Transformation<Bitmap> arg) {
    return (GlideRequestOptions) super.z0(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final <T> GlideRequestOptions B0(@NonNull Class<T> arg0, @NonNull Transformation<T> arg1) {
    return (GlideRequestOptions) super.B0(arg0, arg1);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions C0(int arg) {
    return (GlideRequestOptions) super.C0(arg);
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
  public final GlideRequestOptions G0(@DrawableRes int arg) {
    return (GlideRequestOptions) super.G0(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions H0(@Nullable Drawable arg) {
    return (GlideRequestOptions) super.H0(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions apply(@NonNull RequestOptions arg) {
    return (GlideRequestOptions) super.apply(arg);
  }

  @Override
  @NonNull
  public final GlideRequestOptions b() {
    return (GlideRequestOptions) super.b();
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
  public final GlideRequestOptions d() {
    return (GlideRequestOptions) super.d();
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
  public final GlideRequestOptions f() {
    return (GlideRequestOptions) super.f();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions Q0(@NonNull h_2 arg) {
    return (GlideRequestOptions) super.Q0(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions h() {
    return (GlideRequestOptions) super.h();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float arg) {
    return (GlideRequestOptions) super.sizeMultiplier(arg);
  }

  /**
   * The cast depends on the inherited clone returning an object whose runtime class is
   * GlideRequestOptions.
   */
  @Override
  @CheckResult
  public final GlideRequestOptions clone() {
    return (GlideRequestOptions) super.clone();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions U0(boolean arg) {
    return (GlideRequestOptions) super.U0(arg);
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

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions m() {
    return (GlideRequestOptions) super.m();
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions X0(@IntRange(from = 0) int arg) {
    return (GlideRequestOptions) super.X0(arg);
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
  public final GlideRequestOptions Z0(@NonNull Transformation<Bitmap> arg) {
    return (GlideRequestOptions) super.Z0(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions p() {
    return (GlideRequestOptions) super.p();
  }

  @Override
  @NonNull
  @CheckResult
  public final <T> GlideRequestOptions c1(@NonNull Class<T> arg0, @NonNull Transformation<T> arg1) {
    return (GlideRequestOptions) super.c1(arg0, arg1);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions q() {
    return (GlideRequestOptions) super.q();
  }

  @Override
  @SafeVarargs
  @NonNull
  @CheckResult
  public final GlideRequestOptions e1(@NonNull Transformation<Bitmap>... arg) {
    return (GlideRequestOptions) super.e1(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions downsample(
      @NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy arg) {
    return (GlideRequestOptions) super.downsample(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions f1(boolean arg) {
    return (GlideRequestOptions) super.f1(arg);
  }

  @Override
  @NonNull
  @CheckResult
  public final GlideRequestOptions g1(boolean arg) {
    return (GlideRequestOptions) super.g1(arg);
  }
}
