/*
 * Gives Glide's RequestBuilder a subclass whose chained calls keep returning GlideRequest, so app
 * code can chain the option shortcuts declared here after any standard builder call. Methods
 * inherited from RequestBuilder are overridden only to cast the superclass result to GlideRequest.
 * The option methods instead edit the inherited requestOptions field themselves, turning it into
 * GlideRequestOptions first if needed, and return the same builder. New builders come only from
 * the two package-private constructors: one takes the Glide context objects, the other copies an
 * existing builder under a new transcode class.
 */
package cn.com.teldadex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * Request builder whose option methods reuse the current options when they already are
 * {@link GlideRequestOptions}, and otherwise copy them into new {@link GlideRequestOptions} first.
 *
 * @param <TranscodeType> See {@link RequestBuilder}.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType>
    implements Cloneable {
  /**
   * Package-private. getDownloadOnlyRequest() calls it with File.class and this to get a File-typed builder of this
   * class.
   */
  GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
    // Hands transcodeClass and other to RequestBuilder's copying constructor, so the new builder
    // starts from whatever state that constructor takes from other, but produces transcodeClass
    // results.
    super(transcodeClass, other);
  }

  @Override
  @CheckResult
  @NonNull
  protected GlideRequest<File> getDownloadOnlyRequest() {
    // Builds a new File-typed GlideRequest from this builder and applies apply(DOWNLOAD_ONLY_OPTIONS) to
    // that new builder. The override keeps the GlideRequest type, so chaining still reaches the
    // option methods declared here.
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> thumbnail(
      float sizeMultiplier) {
    // The cast narrows the return type so chained calls keep the option methods below. It holds
    // only while super.thumbnail returns this object or another GlideRequest; otherwise it throws
    // ClassCastException at run time.
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  /**
   * Takes a complete builder as the thumbnail request instead of a size multiplier. A null
   * argument is passed straight to super.thumbnail with no handling here.
   */
  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequest);
  }

  /**
   * Goes through super.addListener, while listener further down goes through super.listener. Both
   * overrides only narrow the return type and add no behaviour of their own.
   */
  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> listener) {
    return (GlideRequest<TranscodeType>) super.addListener(listener);
  }

  @Override
  @NonNull
  @CheckResult
  @SafeVarargs
  public final GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequests);
  }

  /**
   * Accepts any RequestOptions, not only GlideRequestOptions. If the options held after this call
   * are not GlideRequestOptions, the next option method below takes its copying branch.
   */
  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> apply(
      @NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
    return (GlideRequest<TranscodeType>) super.apply(requestOptions);
  }

  /**
   * Only narrows the return type of super.transition. The wildcard bound lets options written for
   * a supertype of TranscodeType be passed.
   */
  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> transition(
      @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }

  @Override
  @Deprecated
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable URL url) {
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  /**
   * A byte array model is passed through unchanged. The cast has the same requirement as the one
   * in thumbnail.
   */
  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
    // Every option method here has this shape. When getMutableOptions() already yields a
    // GlideRequestOptions, the call is applied to it. Otherwise a fresh GlideRequestOptions takes
    // requestOptions through apply(requestOptions) before the call. Either way the result is stored
    // in requestOptions and this same builder is returned, so the change sticks even if the return
    // value is dropped despite @CheckResult.
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // getMutableOptions() is called a second time here instead of reusing the value just tested.
      // Whatever this call returns is what requestOptions holds afterwards.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).skipMemoryCache(skip);
    } else {
      // apply(requestOptions) runs before skipMemoryCache, so the setting made by
      // skipMemoryCache comes last and nothing apply(requestOptions) brings in can override it.
      requestOptions = new GlideRequestOptions().apply(requestOptions).skipMemoryCache(skip);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> dontAnimate() {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      requestOptions = ((GlideRequestOptions) getMutableOptions()).dontAnimate();
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).dontAnimate();
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> dontTransform() {
    // centerCropFit further down makes this same dontTransform call, so the two methods write the
    // same setting.
    if (getMutableOptions() instanceof GlideRequestOptions) {
      requestOptions = ((GlideRequestOptions) getMutableOptions()).dontTransform();
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).dontTransform();
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    // Uses the optional form of the crop. transformByClass and circleCrop further down call
    // transform rather than an optional variant.
    if (getMutableOptions() instanceof GlideRequestOptions) {
      requestOptions = ((GlideRequestOptions) getMutableOptions()).optionalCenterCrop();
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).optionalCenterCrop();
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> centerInside() {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      requestOptions = ((GlideRequestOptions) getMutableOptions()).centerInside();
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).centerInside();
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> transformBitmap(
      @NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
    // Delegates to the one-argument optionalTransform with a Bitmap transformation.
    // transformByType below passes a class along with the transformation instead.
    if (getMutableOptions() instanceof GlideRequestOptions) {
      requestOptions = ((GlideRequestOptions) getMutableOptions()).optionalTransform(transformation);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).optionalTransform(transformation);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public <T> GlideRequest<TranscodeType> transformByType(
      @NonNull Class<T> type, @NonNull com.bumptech.glide.load.Transformation<T> transformation) {
    // The shared T ties the class to the transformation's type. For example, pairing
    // Drawable.class with a Transformation<Bitmap> does not compile.
    if (getMutableOptions() instanceof GlideRequestOptions) {
      requestOptions = ((GlideRequestOptions) getMutableOptions()).optionalTransform(type, transformation);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).optionalTransform(type, transformation);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> timeout(int timeoutMs) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // timeoutMs is passed on with no check here. retryDelay further down sends its value to this
      // same timeout call, so both methods write one setting.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).timeout(timeoutMs);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).timeout(timeoutMs);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> overrideSize(int width, int height) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // Neither size is validated before override is called. overrideSize(200, 100), for example,
      // becomes override(200, 100), with width first and height second.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).override(width, height);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).override(width, height);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> placeholderResource(@DrawableRes int resourceId) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // The int argument selects the resource-id overload of placeholder. placeholderDrawable
      // below calls the Drawable overload.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(resourceId);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).placeholder(resourceId);
    }
    return this;
  }
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> placeholderDrawable(@Nullable Drawable drawable) {
    // A null drawable is passed on to placeholder unchanged; this method adds no null handling of its own.
    if (getMutableOptions() instanceof GlideRequestOptions) {
      requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(drawable);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).placeholder(drawable);
    }
    return this;
  }


  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // priority is handed to the options unchanged. @NonNull is an annotation only, so nothing
      // here checks for null at run time.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).priority(priority);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).priority(priority);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public <T> GlideRequest<TranscodeType> setOption(
      @NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // The shared T makes set receive a value of the option's own type. disallowHardwareConfig
      // further down is a fixed use of this same set call.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).set(option, value);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).set(option, value);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> signature(@NonNull Key key) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // The key is passed to signature exactly as given, with no check or copy made here.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).signature(key);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).signature(key);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> thumbnailMultiplier(
      @FloatRange(from = 0, to = 1) float sizeMultiplier) {
    // The 0 to 1 range is a lint check only. Java does not enforce it, so an out-of-range
    // multiplier reaches sizeMultiplier as given.
    if (getMutableOptions() instanceof GlideRequestOptions) {
      requestOptions = ((GlideRequestOptions) getMutableOptions()).sizeMultiplier(sizeMultiplier);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).sizeMultiplier(sizeMultiplier);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> useAnimationPool(boolean toggle) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      requestOptions = ((GlideRequestOptions) getMutableOptions()).useAnimationPool(toggle);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).useAnimationPool(toggle);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> applyTheme(@Nullable Resources.Theme theme) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // A null theme is passed to theme as it is. This method adds no null handling of its own.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).theme(theme);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).theme(theme);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> retryDelay(@IntRange(from = 0) int durationMs) {
    // @IntRange(from = 0) is checked by lint, not at run time, so a negative delay still reaches
    // timeout.
    if (getMutableOptions() instanceof GlideRequestOptions) {
      requestOptions = ((GlideRequestOptions) getMutableOptions()).timeout(durationMs);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).timeout(durationMs);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> fitCenter() {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // Makes the fitCenter call with no arguments. Like every option method here, it returns this
      // builder rather than a new one.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).fitCenter();
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).fitCenter();
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> circleCrop(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // The caller's transformation goes to the single-argument transform, not to
      // optionalTransform as in transformBitmap. The transformation is supplied by the caller and
      // is not built here.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).transform(transformation);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).transform(transformation);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> autoClone() {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // Only the options are flagged through autoClone. The builder returned is still this same
      // object.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).autoClone();
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).autoClone();
    }
    return this;
  }


  @NonNull
  @CheckResult
  public <T> GlideRequest<TranscodeType> transformByClass(
          @NonNull Class<T> clazz, @NonNull com.bumptech.glide.load.Transformation<T> transformation) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // Takes the same inputs as transformByType, but calls transform instead of
      // optionalTransform.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).transform(clazz, transformation);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).transform(clazz, transformation);
    }
    return this;
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> clone() {
    // This override exists so that clone() returns the narrowed type. The cast passes only if the
    // copy from super.clone keeps GlideRequest as its runtime class.
    return (GlideRequest<TranscodeType>) super.clone();
  }


  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> onlyRetrieveFromCache() {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // Always passes true. This method offers no way to switch the flag back off.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).onlyRetrieveFromCache(true);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).onlyRetrieveFromCache(true);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> transformMulti(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // The varargs array reaches transforms as a single array, in the order the caller gave the
      // transformations.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).transforms(transformations);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).transforms(transformations);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> resourceClass(@NonNull Class<?> resourceClass) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // resourceClass is passed to decode. It is not checked against TranscodeType here.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).decode(resourceClass);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).decode(resourceClass);
    }
    return this;
  }


  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> useUnlimitedPool(boolean toggle) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // Maps to useUnlimitedSourceGeneratorsPool with toggle unchanged. The shorter name is the
      // only difference from that call.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).useUnlimitedSourceGeneratorsPool(toggle);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).useUnlimitedSourceGeneratorsPool(toggle);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> noAnimation() {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // Makes the same dontAnimate call as dontAnimate above, so the two methods write one
      // setting.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).dontAnimate();
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).dontAnimate();
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> disallowHardwareConfig(boolean disallow) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // The flag is inverted because the option records permission, not prohibition. For example,
      // disallow true stores ALLOW_HARDWARE_CONFIG as false, and disallow false stores it as true.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).set(Downsampler.ALLOW_HARDWARE_CONFIG, !disallow);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).set(Downsampler.ALLOW_HARDWARE_CONFIG, !disallow);
    }
    return this;
  }



  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> diskCacheStrategy(
      @NonNull DiskCacheStrategy strategy) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // The strategy goes to diskCacheStrategy as given. skipDiskCache below writes this same
      // setting with a fixed value.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).diskCacheStrategy(strategy);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).diskCacheStrategy(strategy);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> skipDiskCache() {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // Writes the same setting as diskCacheStrategy above, with DiskCacheStrategy.NONE as the
      // value.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).diskCacheStrategy(DiskCacheStrategy.NONE);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).diskCacheStrategy(DiskCacheStrategy.NONE);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> centerCropFit() {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // Makes the same dontTransform call as dontTransform above.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).dontTransform();
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).dontTransform();
    }
    return this;
  }


    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy){
        if (getMutableOptions() instanceof GlideRequestOptions) {
            // The strategy is passed on to downsample as given, with no check here.
            requestOptions = ((GlideRequestOptions) getMutableOptions()).downsample(strategy);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).downsample(strategy);
        }
        return this;
    }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // The format is passed through unchanged to encodeFormat on the options.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).encodeFormat(format);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).encodeFormat(format);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> encodeQuality(@IntRange(from = 0, to = 100) int quality) {
    // Quality is annotated 0 to 100 for lint only. Nothing here clamps it before encodeQuality is called, so
    // 150 or -1 reach encodeQuality unchanged.
    if (getMutableOptions() instanceof GlideRequestOptions) {
      requestOptions = ((GlideRequestOptions) getMutableOptions()).encodeQuality(quality);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).encodeQuality(quality);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> errorResource(@DrawableRes int resourceId) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // The int argument selects the resource-id overload of error. errorDrawable below uses the
      // Drawable overload. The error override further down takes a whole builder instead.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).error(resourceId);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).error(resourceId);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> errorDrawable(@Nullable Drawable drawable) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      requestOptions = ((GlideRequestOptions) getMutableOptions()).error(drawable);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).error(drawable);
    }
    return this;
  }


  @NonNull
  @Override
  public GlideRequest<TranscodeType> error(
      @Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
    // Accepts a complete builder to use for errors rather than a drawable or a resource id, and
    // only narrows the return type of super.error.
    return (GlideRequest<TranscodeType>) super.error(thumbnailRequest);
  }



  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> fallbackResource(@DrawableRes int resourceId) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // The int argument selects the resource-id overload of fallback. fallbackDrawable below uses
      // the Drawable overload.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).fallback(resourceId);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).fallback(resourceId);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> fallbackDrawable(@Nullable Drawable drawable) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      requestOptions = ((GlideRequestOptions) getMutableOptions()).fallback(drawable);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).fallback(drawable);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> fallbackNone() {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // The cast selects the Drawable overload of fallback, so a null drawable is what gets
      // passed.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).fallback((Drawable) null);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).fallback((Drawable) null);
    }
    return this;
  }


  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> decodeOption(
      @NonNull com.bumptech.glide.load.DecodeFormat decodeFormat) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // Maps to format on the options, with decodeFormat passed on unchanged.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).format(decodeFormat);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).format(decodeFormat);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> frameTimeMicros(@IntRange(from = 0) long frameTimeMicros) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      // @IntRange(from = 0) is only a lint check, so a negative long reaches frame unchanged.
      requestOptions = ((GlideRequestOptions) getMutableOptions()).frame(frameTimeMicros);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).frame(frameTimeMicros);
    }
    return this;
  }


  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> listener(
          @Nullable RequestListener<TranscodeType> requestListener) {
    // Goes through super.listener, while addListener above goes through super.addListener. Here it
    // only narrows the return type.
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
    // The model overrides from here on only narrow the return type. Each cast has the same
    // requirement as the one in thumbnail.
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable File file) {
    return (GlideRequest<TranscodeType>) super.load(file);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable @RawRes @DrawableRes Integer resourceId) {
    // The parameter is Integer rather than int, so a null resource id can be passed to super.load.
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable Object model) {
    // The Object overload accepts any model type. Java picks it only when no more specific load
    // overload matches the argument's static type.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  /**
   * Package-private, so only code in cn.com.teldadex, such as GlideRequests.as, can create builders
   * through this constructor.
   */
  GlideRequest(
      @NonNull Glide glide,
      @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass,
      @NonNull Context context) {
    // Passes all four arguments to RequestBuilder unchanged. This builder then starts from
    // whatever state that constructor sets up.
    super(glide, requestManager, transcodeClass, context);
  }
}
