package com.raldavan.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * Loads images into views or targets through Glide. Each call takes a placeholder, an error
 * drawable and a transform flag: 1 crops the image to fill the view (centerCrop), 0 leaves it as
 * the view scales it.
 */
public final class ImageLoader {
    private static final int TRANSFORM_CENTER_CROP = 1;

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    private static RequestOptions options(int placeholder, int error, int transform) {
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(error);
        if (transform == TRANSFORM_CENTER_CROP) {
            options = options.centerCrop();
        }
        return options;
    }

    /** Loads the image at {@code url} (a web address or a local path) into the view. */
    public void load(Context context, ImageView view, String url, int placeholder, int error, int transform) {
        Glide.with(context).load(url).apply(options(placeholder, error, transform)).into(view);
    }

    public void display(Context context, ImageView view, String url, int placeholder, int error, int transform) {
        load(context, view, url, placeholder, error, transform);
    }

    public void displayImage(Context context, ImageView view, String url, int placeholder, int error, int transform) {
        load(context, view, url, placeholder, error, transform);
    }

    public void loadImage(Context context, ImageView view, String url, int placeholder, int error, int transform) {
        load(context, view, url, placeholder, error, transform);
    }

    /** Loads a drawable resource into the view. */
    public void loadResource(Context context, ImageView view, int resId, int placeholder, int error, int transform) {
        Glide.with(context).load(resId).apply(options(placeholder, error, transform)).into(view);
    }

    public void displayImage(Context context, ImageView view, int resId, int placeholder, int error, int transform) {
        loadResource(context, view, resId, placeholder, error, transform);
    }

    /** Decodes the image at {@code url} as a bitmap and hands it to the target. */
    public void load(Context context, String url, int placeholder, int error, ImageViewTarget<Bitmap> target,
            int transform) {
        into(Glide.with(context).asBitmap().load(url), placeholder, error, target, transform);
    }

    public void loadBitmap(Context context, String url, int placeholder, int error, ImageViewTarget<Bitmap> target,
            int transform) {
        load(context, url, placeholder, error, target, transform);
    }

    /** Decodes a drawable resource as a bitmap and hands it to the target. */
    public void loadBitmap(Context context, int resId, int placeholder, int error, ImageViewTarget<Bitmap> target,
            int transform) {
        into(Glide.with(context).asBitmap().load(resId), placeholder, error, target, transform);
    }

    private static void into(RequestBuilder<Bitmap> request, int placeholder, int error,
            ImageViewTarget<Bitmap> target, int transform) {
        request.apply(options(placeholder, error, transform)).into(target);
    }
}
