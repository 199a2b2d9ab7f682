/*
 * An empty AppGlideModule subclass, so Glide keeps its default configuration.
 */
package com.velteren.callerscreen;

import com.bumptech.glide.module.AppGlideModule;

public class CustomAppGlideModule extends AppGlideModule { }
