package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

import cn.com.teldadex.MyGlideModule;

/**
 * The app's Glide module as Glide finds it by reflection (the class the Glide annotation processor
 * would generate; written by hand here). Delegates to {@link MyGlideModule} and makes every request
 * manager a {@link cn.com.teldadex.GlideRequests}, so the casts in GlideUtils hold.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl() {
        appGlideModule = new MyGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
