package cn.com.teldadex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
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
   * Package-private. s() calls it with File.class and this to get a File-typed builder of this
   * class.
   */
  GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  @Override
  @CheckResult
  @NonNull
  protected GlideRequest<File> s() {
    // Builds a new File-typed GlideRequest from this builder and applies b(RequestBuilder.q) to
    // that new builder. The override keeps the GlideRequest type, so chaining still reaches the
    // option methods declared here.
    return new GlideRequest<>(File.class, this).b(RequestBuilder.q);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> R(
      float sizeMultiplier) {
    // The cast narrows the return type so chained calls keep the option methods below. It holds
    // only while super.R returns this object or another GlideRequest; otherwise it throws
    // ClassCastException at run time.
    return (GlideRequest<TranscodeType>) super.R(sizeMultiplier);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> S(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
    return (GlideRequest<TranscodeType>) super.S(thumbnailRequest);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> a(@Nullable RequestListener<TranscodeType> listener) {
    return (GlideRequest<TranscodeType>) super.a(listener);
  }

  @Override
  @NonNull
  @CheckResult
  @SafeVarargs
  public final GlideRequest<TranscodeType> T(
      @Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
    return (GlideRequest<TranscodeType>) super.T(thumbnailRequests);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> b(
      @NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
    return (GlideRequest<TranscodeType>) super.b(requestOptions);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> U(
      @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequest<TranscodeType>) super.U(transitionOptions);
  }

  @Override
  @Deprecated
  @CheckResult
  public GlideRequest<TranscodeType> d(@Nullable URL url) {
    // Overridden only to narrow the return type. @Deprecated is kept so callers of the URL variant
    // still get the warning.
    return (GlideRequest<TranscodeType>) super.d(url);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> f(@Nullable byte[] model) {
    return (GlideRequest<TranscodeType>) super.f(model);
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
    // Every option method here has this shape. When t() already yields a GlideRequestOptions, the
    // call is applied to it. Otherwise a fresh GlideRequestOptions takes g through a(g) before the
    // call. Either way the result is stored in g and this same builder is returned, so the change
    // sticks even if the return value is dropped despite @CheckResult.
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).s0(skip);
    } else {
      // a(g) runs before s0, so the setting made by s0 comes last and nothing a(g) brings in can
      // override it.
      g = new GlideRequestOptions().a(g).s0(skip);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> dontAnimate() {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).u0();
    } else {
      g = new GlideRequestOptions().a(g).u0();
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> dontTransform() {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).v0();
    } else {
      g = new GlideRequestOptions().a(g).v0();
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).w0();
    } else {
      g = new GlideRequestOptions().a(g).w0();
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> centerInside() {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).x0();
    } else {
      g = new GlideRequestOptions().a(g).x0();
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> transformBitmap(
      @NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).z0(transformation);
    } else {
      g = new GlideRequestOptions().a(g).z0(transformation);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public <T> GlideRequest<TranscodeType> transformByType(
      @NonNull Class<T> type, @NonNull com.bumptech.glide.load.Transformation<T> transformation) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).B0(type, transformation);
    } else {
      g = new GlideRequestOptions().a(g).B0(type, transformation);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> timeout(int timeoutMs) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).C0(timeoutMs);
    } else {
      g = new GlideRequestOptions().a(g).C0(timeoutMs);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> overrideSize(int width, int height) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).D0(width, height);
    } else {
      g = new GlideRequestOptions().a(g).D0(width, height);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> placeholderResource(@DrawableRes int resourceId) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).G0(resourceId);
    } else {
      g = new GlideRequestOptions().a(g).G0(resourceId);
    }
    return this;
  }
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> placeholderDrawable(@Nullable Drawable drawable) {
    // A null drawable is passed on to H0 unchanged; this method adds no null handling of its own.
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).H0(drawable);
    } else {
      g = new GlideRequestOptions().a(g).H0(drawable);
    }
    return this;
  }


  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).K0(priority);
    } else {
      g = new GlideRequestOptions().a(g).K0(priority);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public <T> GlideRequest<TranscodeType> setOption(
      @NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).P0(option, value);
    } else {
      g = new GlideRequestOptions().a(g).P0(option, value);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> signature(@NonNull Key key) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).Q0(key);
    } else {
      g = new GlideRequestOptions().a(g).Q0(key);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> thumbnailMultiplier(
      @FloatRange(from = 0, to = 1) float sizeMultiplier) {
    // The 0 to 1 range is a lint check only. Java does not enforce it, so an out-of-range
    // multiplier reaches S0 as given.
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).S0(sizeMultiplier);
    } else {
      g = new GlideRequestOptions().a(g).S0(sizeMultiplier);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> useAnimationPool(boolean toggle) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).U0(toggle);
    } else {
      g = new GlideRequestOptions().a(g).U0(toggle);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> applyTheme(@Nullable Resources.Theme theme) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).W0(theme);
    } else {
      g = new GlideRequestOptions().a(g).W0(theme);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> retryDelay(@IntRange(from = 0) int durationMs) {
    // @IntRange(from = 0) is checked by lint, not at run time, so a negative delay still reaches
    // X0.
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).X0(durationMs);
    } else {
      g = new GlideRequestOptions().a(g).X0(durationMs);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> fitCenter() {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).d();
    } else {
      g = new GlideRequestOptions().a(g).d();
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> circleCrop(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).Z0(transformation);
    } else {
      g = new GlideRequestOptions().a(g).Z0(transformation);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> autoClone() {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).f();
    } else {
      g = new GlideRequestOptions().a(g).f();
    }
    return this;
  }


  @NonNull
  @CheckResult
  public <T> GlideRequest<TranscodeType> transformByClass(
          @NonNull Class<T> clazz, @NonNull com.bumptech.glide.load.Transformation<T> transformation) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).c1(clazz, transformation);
    } else {
      g = new GlideRequestOptions().a(g).c1(clazz, transformation);
    }
    return this;
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> clone() {
    // The cast holds as long as super.clone keeps the runtime class, as Object.clone does. Cloning
    // copies the builder, while the option methods above change this one in place.
    return (GlideRequest<TranscodeType>) super.clone();
  }


  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> onlyRetrieveFromCache() {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).h();
    } else {
      g = new GlideRequestOptions().a(g).h();
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> transformMulti(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
    // An empty array is passed on to e1 as is; the count of transformations is not checked here.
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).e1(transformations);
    } else {
      g = new GlideRequestOptions().a(g).e1(transformations);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> resourceClass(@NonNull Class<?> resourceClass) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).k(resourceClass);
    } else {
      g = new GlideRequestOptions().a(g).k(resourceClass);
    }
    return this;
  }


  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> useUnlimitedPool(boolean toggle) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).f1(toggle);
    } else {
      g = new GlideRequestOptions().a(g).f1(toggle);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> noAnimation() {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).m();
    } else {
      g = new GlideRequestOptions().a(g).m();
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> disallowHardwareConfig(boolean disallow) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).g1(disallow);
    } else {
      g = new GlideRequestOptions().a(g).g1(disallow);
    }
    return this;
  }



  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> diskCacheStrategy(
      @NonNull DiskCacheStrategy strategy) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).n(strategy);
    } else {
      g = new GlideRequestOptions().a(g).n(strategy);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> skipDiskCache() {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).p();
    } else {
      g = new GlideRequestOptions().a(g).p();
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> centerCropFit() {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).q();
    } else {
      g = new GlideRequestOptions().a(g).q();
    }
    return this;
  }


    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy){
        if (t() instanceof GlideRequestOptions) {
            g = ((GlideRequestOptions) t()).r(strategy);
        } else {
            g = new GlideRequestOptions().a(g).r(strategy);
        }
        return this;
    }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).t(format);
    } else {
      g = new GlideRequestOptions().a(g).t(format);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> encodeQuality(@IntRange(from = 0, to = 100) int quality) {
    // Quality is annotated 0 to 100 for lint only. Nothing here clamps it before v is called, so
    // 150 or -1 reach v unchanged.
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).v(quality);
    } else {
      g = new GlideRequestOptions().a(g).v(quality);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> errorResource(@DrawableRes int resourceId) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).x(resourceId);
    } else {
      g = new GlideRequestOptions().a(g).x(resourceId);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> errorDrawable(@Nullable Drawable drawable) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).y(drawable);
    } else {
      g = new GlideRequestOptions().a(g).y(drawable);
    }
    return this;
  }


  @NonNull
  @Override
  public GlideRequest<TranscodeType> q(
      @Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
    return (GlideRequest<TranscodeType>) super.q(thumbnailRequest);
  }



  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> fallbackResource(@DrawableRes int resourceId) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).B(resourceId);
    } else {
      g = new GlideRequestOptions().a(g).B(resourceId);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> fallbackDrawable(@Nullable Drawable drawable) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).C(drawable);
    } else {
      g = new GlideRequestOptions().a(g).C(drawable);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> fallbackNone() {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).D();
    } else {
      g = new GlideRequestOptions().a(g).D();
    }
    return this;
  }


  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> decodeOption(
      @NonNull com.bumptech.glide.load.DecodeFormat decodeFormat) {
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).F(decodeFormat);
    } else {
      g = new GlideRequestOptions().a(g).F(decodeFormat);
    }
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> frameTimeMicros(@IntRange(from = 0) long frameTimeMicros) {
    // Negative values are not rejected here despite the annotation; they go on to H.
    if (t() instanceof GlideRequestOptions) {
      g = ((GlideRequestOptions) t()).H(frameTimeMicros);
    } else {
      g = new GlideRequestOptions().a(g).H(frameTimeMicros);
    }
    return this;
  }


  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> B(
          @Nullable RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.B(requestListener);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> i(@Nullable Bitmap bitmap) {
    // The model overrides from here on only narrow the return type. Each cast has the same
    // requirement as the one in R.
    return (GlideRequest<TranscodeType>) super.i(bitmap);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> h(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.h(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> e(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.e(uri);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> g(@Nullable File file) {
    return (GlideRequest<TranscodeType>) super.g(file);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> n(@Nullable @RawRes @DrawableRes Integer resourceId) {
    return (GlideRequest<TranscodeType>) super.n(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> m(@Nullable Object model) {
    return (GlideRequest<TranscodeType>) super.m(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> r(@Nullable String string) {
    return (GlideRequest<TranscodeType>) super.r(string);
  }

  /**
   * Package-private, so only code in cn.com.teldadex, such as GlideRequests.t, can create builders
   * through this constructor.
   */
  GlideRequest(
      @NonNull Glide glide,
      @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass,
      @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }
}
