/*
 * Narrows the return type of Glide's request option setters to GlideAppOptions, so option chains
 * keep this type without a cast at each step. Each override delegates to RequestOptions and then
 * either casts the result or returns this. GlideAppRequestManager converts any options it receives
 * into this class.
 */
package com.garronia.tenement_sns_app;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * GlideOptions类
 */
public final class GlideAppOptions extends RequestOptions implements Cloneable {
   @Override
   public GlideAppOptions apply(BaseRequestOptions<?> o) {
       // The cast relies on the superclass returning an object of this runtime class, either this
       // instance or a clone of it. The other casting overrides rely on the same thing.
       return (GlideAppOptions) super.apply(o);
   }

   @Override
   public GlideAppOptions autoClone() {
       return (GlideAppOptions) super.autoClone();
   }

   // Overridden for covariant return type.
   @Override
   public GlideAppOptions clone() {
       return (GlideAppOptions) super.clone();
   }

   @Override
   public GlideAppOptions decode(Class<?> decodeClass) {
       return (GlideAppOptions) super.decode(decodeClass);
   }


   @Override
   public GlideAppOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
       return (GlideAppOptions) super.diskCacheStrategy(diskCacheStrategy);
   }


   @Override
   public GlideAppOptions lock() {
       // The superclass result is ignored and this same instance is returned, so no cast is
       // needed.
       super.lock();
       return this;
   }


   @Override
   public GlideAppOptions override(int overrideWidth, int overrideHeight) {
       return (GlideAppOptions) super.override(overrideWidth, overrideHeight);
   }

   // Overridden for covariant return type.
   @Override
   public GlideAppOptions priority(Priority priority) {
       return (GlideAppOptions) super.priority(priority);
   }


   @Override
   public GlideAppOptions signature(com.bumptech.glide.load.Key key) {
       return (GlideAppOptions) super.signature(key);
   }


   @Override
   public GlideAppOptions sizeMultiplier(float sizeMultiplier) {
       return (GlideAppOptions) super.sizeMultiplier(sizeMultiplier);
   }


   @Override
   public GlideAppOptions skipMemoryCache(boolean skipMemoryCache) {
       return (GlideAppOptions) super.skipMemoryCache(skipMemoryCache);
   }


   @Override
   public GlideAppOptions transform(
Transformation<Bitmap> transformation) {
       // Only Bitmap transformations are taken through this override, matching the superclass
       // signature.
       return (GlideAppOptions) super.transform(transformation);
   }


   @Override
   public GlideAppOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
       return (GlideAppOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
   }

}
