/*
 * Teaches Glide to decode GIF data into GifDrawable instances. Raw streams and byte buffers are
 * first decoded into FileBridge objects using a private app directory, and a transcoder then turns
 * FileBridge into GifDrawable.
 */
package com.velteren.callerscreen;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.velteren.callerscreen.utils.GifUtil.BufferFileDecoder;
import com.velteren.callerscreen.utils.GifUtil.FileBridge;
import com.velteren.callerscreen.utils.GifUtil.GifDrawableTranscoder;
import com.velteren.callerscreen.utils.GifUtil.StreamFileDecoder;

import java.io.InputStream;
import java.nio.ByteBuffer;

import pl.droidsonroids.gif.GifDrawable;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {
    private void registerPLGifDrawable(@NonNull Glide glide, @NonNull Registry registry) {
        // getDir creates the private "glide_temp" directory if it is missing. One
        // StreamFileDecoder is shared by both input types.
        StreamFileDecoder streamDecoder = new StreamFileDecoder(glide, glide.getContext().getDir("glide_temp", Context.MODE_PRIVATE));
        // prepend puts these decoders ahead of Glide's default ones for the same source types, so
        // they are tried first.
        registry.prepend(InputStream.class, FileBridge.class, streamDecoder);
        registry.prepend(ByteBuffer.class, FileBridge.class, new BufferFileDecoder(streamDecoder));
        registry.register(FileBridge.class, GifDrawable.class, new GifDrawableTranscoder());
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registerPLGifDrawable(glide, registry);
    }
}
