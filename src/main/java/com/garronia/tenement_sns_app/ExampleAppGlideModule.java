package com.garronia.tenement_sns_app;

import com.bumptech.glide.module.AppGlideModule;

/**
 * 应用的GlideModule
 */
public class ExampleAppGlideModule extends AppGlideModule { }
