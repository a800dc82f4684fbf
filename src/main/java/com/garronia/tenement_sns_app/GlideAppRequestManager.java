/*
 * Makes Glide hand out GlideAppRequestBuilder from as and asBitmap. It also stores every default
 * request options object as GlideAppOptions.
 */
package com.garronia.tenement_sns_app;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * 封装GlideRequestManager
 */
public class GlideAppRequestManager extends RequestManager {

    public GlideAppRequestManager(
        Glide glide,
        Lifecycle lifecycle,
        RequestManagerTreeNode treeNode,
        Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // 统一转换为GlideAppOptions
    @Override
    protected void setRequestOptions(RequestOptions options) {
        if (options instanceof GlideAppOptions) {
            super.setRequestOptions(options);
        } else {
            // Other options are copied into a fresh GlideAppOptions through apply, so both
            // branches store a GlideAppOptions.
            super.setRequestOptions(new GlideAppOptions().apply(options));
        }
    }

    @Override
    public <ResourceType> GlideAppRequestBuilder<ResourceType> as(
        Class<ResourceType> resourceClass) {
        return new GlideAppRequestBuilder<ResourceType>(glide, this, resourceClass, context);
    }

    @Override
    public GlideAppRequestBuilder<Bitmap> asBitmap() {
        // The cast holds only when the superclass builds this request through the as override
        // above, which always returns a GlideAppRequestBuilder.
        return (GlideAppRequestBuilder<Bitmap>) super.asBitmap();
    }

}
