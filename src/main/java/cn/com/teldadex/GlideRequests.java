package cn.com.teldadex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Request manager that hands out {@link GlideRequest} builders.
 */
public class GlideRequests extends RequestManager {
  public GlideRequests(
          @NonNull Glide glide,
          @NonNull Lifecycle lifecycle,
          @NonNull RequestManagerTreeNode treeNode,
          @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  /**
   * GlideRequestOptions instances go to super.U unchanged. Any other RequestOptions never reaches
   * super.U directly.
   */
  @Override
  protected void U(
          @NonNull RequestOptions requestOptions) {
    if (requestOptions instanceof GlideRequestOptions) {
      super.U(requestOptions);
    } else {
      // Copy plain options into GlideRequestOptions so the app's option type is always stored.
      super.U(new GlideRequestOptions().a(requestOptions));
    }
  }

  @NonNull
  @Override
  public GlideRequests s(
          @NonNull RequestOptions listener) {
    // The cast keeps chaining on GlideRequests; it holds only while super.s returns this manager.
    return (GlideRequests) super.s(listener);
  }

  @Override
  @NonNull
  @CheckResult
  public <ResourceType> GlideRequest<ResourceType> t(
      @NonNull Class<ResourceType> resourceClass) {
    // Builds the GlideRequest itself from a, this and b instead of calling super, so builders from
    // here carry the GlideRequest type. The casts in the overrides below succeed only if the
    // superclass creates its builders through this method; a builder made any other way would
    // throw ClassCastException.
    return new GlideRequest<>(a, this, resourceClass, b);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<Bitmap> u() {
    return (GlideRequest<Bitmap>) super.u();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<Drawable> v() {
    return (GlideRequest<Drawable>) super.v();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<File> w() {
    return (GlideRequest<File>) super.w();
  }


  @Override
  @NonNull
  @CheckResult
  public GlideRequest<GifDrawable> x() {
    return (GlideRequest<GifDrawable>) super.x();
  }


  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> A(@Nullable Object model) {
    return (GlideRequest<File>) super.A(model);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<File> B() {
    return (GlideRequest<File>) super.B();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> i(
      @Nullable Bitmap bitmap) {
    return (GlideRequest<Drawable>) super.i(bitmap);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> h(
      @Nullable Drawable drawable) {
    return (GlideRequest<Drawable>) super.h(drawable);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> e(@Nullable Uri uri) {
    return (GlideRequest<Drawable>) super.e(uri);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> g(@Nullable File file) {
    return (GlideRequest<Drawable>) super.g(file);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> n(
      @Nullable @DrawableRes @RawRes Integer resourceId) {
    return (GlideRequest<Drawable>) super.n(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> m(@Nullable Object model) {
    return (GlideRequest<Drawable>) super.m(model);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> r(@Nullable String string) {
    return (GlideRequest<Drawable>) super.r(string);
  }

  @Deprecated
  @CheckResult
  @Override
  public GlideRequest<Drawable> d(@Nullable URL url) {
    return (GlideRequest<Drawable>) super.d(url);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> f(@Nullable byte[] model) {
    return (GlideRequest<Drawable>) super.f(model);
  }

  @NonNull
  @Override
  public GlideRequests T(
          @NonNull RequestOptions requestOptions) {
    // Same rule as s: the cast needs super.T to return this manager.
    return (GlideRequests) super.T(requestOptions);
  }
}
