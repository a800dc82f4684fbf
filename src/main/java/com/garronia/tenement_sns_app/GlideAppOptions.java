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
   /**
    * Every override casts the superclass result back to GlideAppOptions so chained calls keep this
    * type. The cast only succeeds while the superclass returns an instance of this class; any
    * other type throws ClassCastException.
    */
   @Override
   public GlideAppOptions apply(BaseRequestOptions<?> o) {
       return (GlideAppOptions) super.apply(o);
   }

   @Override
   public GlideAppOptions b() {
       return (GlideAppOptions) super.b();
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
   public GlideAppOptions F() {
       // Unlike the other overrides, this discards the superclass result and returns this
       // instance, so the chain stays on this object whatever the superclass returns.
       super.F();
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
   public GlideAppOptions K(com.bumptech.glide.load.g_2 key) {
       return (GlideAppOptions) super.K(key);
   }


   @Override
   public GlideAppOptions sizeMultiplier(float sizeMultiplier) {
       return (GlideAppOptions) super.sizeMultiplier(sizeMultiplier);
   }


   @Override
   public GlideAppOptions M(boolean skipMemoryCache) {
       return (GlideAppOptions) super.M(skipMemoryCache);
   }


   @Override
   public GlideAppOptions N(
Transformation<Bitmap> transformation) {
       return (GlideAppOptions) super.N(transformation);
   }


   @Override
   public GlideAppOptions Q(boolean onlyRetrieveFromCache) {
       return (GlideAppOptions) super.Q(onlyRetrieveFromCache);
   }

}
