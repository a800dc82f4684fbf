/*
 * Forwards Glide's option, registration and manifest-parsing calls to one ExampleAppGlideModule
 * held in a field, so the app module's settings take effect through this class. No module class is
 * excluded, and every request manager Glide creates is a GlideAppRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.garronia.tenement_sns_app.ExampleAppGlideModule;
import com.garronia.tenement_sns_app.GlideAppRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * Glide finds the app's module under this name (its annotation processor would write it): it wraps
 * ExampleAppGlideModule and has Glide build GlideAppRequestManagers.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Created along with this module, so all forwarded calls reach the same instance.
     */
    private final ExampleAppGlideModule appGlideModule = new ExampleAppGlideModule();

    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference serves as the factory, so each manager Glide builds is a
        // GlideAppRequestManager.
        return GlideAppRequestManager::new;
    }
}
