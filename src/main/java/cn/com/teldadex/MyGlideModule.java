/*
 * Configures the sizes of Glide's memory cache, bitmap pool and disk cache, and routes URL loads
 * through OkHttp. The disk cache holds 1024L * 1024 * 1024 * 10 = 10,737,418,240 bytes (10 GiB) in
 * the directory that AppContext.getImageDir returns. The long literal keeps that product from
 * overflowing int. Glide calls applyOptions before it builds its singleton and registerComponents
 * afterwards.
 */
package cn.com.teldadex;

import android.content.Context;

import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.raldavan.config.AppContext;

import java.io.InputStream;

/**
 * 配置Gilde的工具类
 **/
public final class MyGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 内存缓存
        final MemorySizeCalculator memoryCalculatorBuilds = new MemorySizeCalculator.Builder(context)
                .setMemoryCacheScreens(2)
                .build();
        // Sizes the memory cache for two screens' worth of full-size pixels. A separate calculator
        // sizes the pool for three screens, so each size comes from its own screen count.
        builder.setMemoryCache(new LruResourceCache(memoryCalculatorBuilds.getMemoryCacheSize()));
        // 图片缓存池
        final MemorySizeCalculator bitmapCalculatorBuilds = new MemorySizeCalculator.Builder(context).setBitmapPoolScreens(3).build();
        builder.setBitmapPool(new LruBitmapPool(bitmapCalculatorBuilds.getBitmapPoolSize()));
        // 图片缓存
        builder.setDiskCache(new DiskLruCacheFactory(AppContext.getImageDir(), 1024L * 1024 * 1024 * 10));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // False stops Glide from scanning the manifest for module entries, so only this module
        // configures it.
        return false;
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Replaces the default loader for GlideUrl to InputStream, so network images are fetched
        // through OkHttp.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }

}
