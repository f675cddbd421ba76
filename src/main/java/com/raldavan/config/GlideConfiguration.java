/*
 * Sets up Glide when it is loaded as a module. applyOptions makes decoded bitmaps prefer RGB_565
 * and supplies a disk cache factory that keeps images in a directory under
 * ScreenUtils.getRootPath(). registerComponents adds nothing.
 */
package com.raldavan.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class GlideConfiguration implements GlideModule {
    // 硬盘缓存大小
    private static final int diskCacheSize = 2048000000;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 图片缓存放在 <根目录>/.bookan/image 下
        builder.setDecodeFormat(
                DecodeFormat.PREFER_RGB_565
        ).setDiskCache(
                new DiskCache.Factory() {
                    @Override
                    public DiskCache build() {
                        // Glide calls this factory lazily, when the disk cache is first needed, so
                        // the directory is checked at that point rather than at startup.
                        File file  = new File(ScreenUtils.getRootPath() + "/.bookan/image");
                        if (!file.exists()) {
                            // mkdirs also creates any missing parent directories, such as .bookan
                            // itself.
                            file.mkdirs();
                        }
                        return DiskLruCacheWrapper.get(
                               file,
                              diskCacheSize);
                    }
                }
        );
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
    }
}
