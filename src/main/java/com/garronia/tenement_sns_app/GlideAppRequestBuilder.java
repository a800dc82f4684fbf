/*
 * Wraps Glide's RequestBuilder so each option and load call in a fluent chain returns
 * GlideAppRequestBuilder with the same TranscodeType. GlideAppRequestManager creates instances
 * through its as method. The caller then sets a model with one of the load overloads and adds
 * options such as cache strategy, size or priority. The request is started through inherited
 * RequestBuilder methods. Option methods cast the superclass result, while listener and load
 * return this.
 */
package com.garronia.tenement_sns_app;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * 封装GlideRequestBuilder类
 */
public class GlideAppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
   /**
    * Package-private, so only code in this package builds it. transcodeClass fixes the result
    * type; for example, as(Bitmap.class) on the manager yields a GlideAppRequestBuilder<Bitmap>.
    */
   GlideAppRequestBuilder(
Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
       super(glide, requestManager, transcodeClass,  context);
   }


   @Override
   public GlideAppRequestBuilder<TranscodeType> decode(Class<?> clazz) {
       // The cast assumes the superclass returns this builder or a copy of the same runtime class.
       // The other casting overrides rely on the same thing.
       return (GlideAppRequestBuilder<TranscodeType>) super.decode(clazz);
   }


   @Override
   public GlideAppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
       // The superclass result is ignored and this builder is returned, so the chain keeps the
       // GlideAppRequestBuilder type without a cast. The load overloads below work the same
       // way.
       super.listener(requestListener);
       return this;
   }


   @Override
   public GlideAppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> o) {
       // Merges the given options into this builder's own options, then casts as above.
       return (GlideAppRequestBuilder<TranscodeType>) super.apply(o);
   }


   // Overridden for covariant return type.
   @Override
   public GlideAppRequestBuilder<TranscodeType> clone() {
        // Gives a separate builder, so one configured chain can be branched into several requests.
        return (GlideAppRequestBuilder<TranscodeType>) super.clone();
   }

   // Overridden for covariant return type.
   @Override
   public GlideAppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
       return (GlideAppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
   }


   @Override
   public GlideAppRequestBuilder<TranscodeType> load(Uri resourceUri) {
        super.load(resourceUri);
        return this;
   }


   @Override
   public GlideAppRequestBuilder<TranscodeType> load(File file) {
        // Java picks among these overloads by the static argument type. A File variable goes to
        // load(File), even though load(Object) would also accept it.
        super.load(file);
        return this;
   }


   @Override
   public GlideAppRequestBuilder<TranscodeType> load(Object model) {
        super.load(model);
        return this;
   }


   @Override
    public GlideAppRequestBuilder<TranscodeType> load(String string) {
       super.load(string);
       return this;
    }

   // Overridden for covariant return type.
   @Override
   public GlideAppRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
       return (GlideAppRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
   }

   // Overridden for covariant return type.
   @Override
   public GlideAppRequestBuilder<TranscodeType> priority(Priority priority) {
       return (GlideAppRequestBuilder<TranscodeType>) super.priority(priority);
   }

   // Overridden for covariant return type.
   @Override
   public GlideAppRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key key) {
       return (GlideAppRequestBuilder<TranscodeType>) super.signature(key);
   }

   // Overridden for covariant return type.
   @Override
   public GlideAppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
       return (GlideAppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
   }

   // Overridden for covariant return type.
   @Override
   public GlideAppRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
       return (GlideAppRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
   }

   // Overridden for covariant return type.
   @Override
   public GlideAppRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
       return (GlideAppRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
   }
}
