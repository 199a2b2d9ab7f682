package com.velteren.callerscreen.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Glide components that hand GIF data to pl.droidsonroids.gif: the source is staged in a file
 * (FileBridge), which GifDrawableTranscoder opens as a GifDrawable. Only data starting with the
 * "GIF" signature is taken; everything else is left to Glide's own decoders.
 */
public class GifUtil {

    private static boolean isGif(byte[] header, int length) {
        return length >= 3 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F';
    }

    /**
     * A staged GIF file; recycling the resource deletes it.
     */
    public static class FileBridge {
        public final File file;

        public FileBridge(File file) {
            this.file = file;
        }
    }

    private static class FileBridgeResource implements Resource<FileBridge> {
        private final FileBridge bridge;

        FileBridgeResource(FileBridge bridge) {
            this.bridge = bridge;
        }

        @NonNull
        @Override
        public Class<FileBridge> getResourceClass() {
            return FileBridge.class;
        }

        @NonNull
        @Override
        public FileBridge get() {
            return bridge;
        }

        @Override
        public int getSize() {
            return (int) bridge.file.length();
        }

        @Override
        public void recycle() {
            bridge.file.delete();
        }
    }

    /**
     * Copies a GIF stream into a new file in the staging folder.
     */
    public static class StreamFileDecoder implements ResourceDecoder<InputStream, FileBridge> {
        private final Glide glide;
        private final File dir;

        public StreamFileDecoder(Glide glide, File dir) {
            this.glide = glide;
            this.dir = dir;
        }

        @Override
        public boolean handles(@NonNull InputStream source, @NonNull Options options) throws IOException {
            byte[] header = new byte[3];
            source.mark(header.length);
            try {
                return isGif(header, source.read(header));
            } finally {
                source.reset();
            }
        }

        @Nullable
        @Override
        public Resource<FileBridge> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) throws IOException {
            dir.mkdirs();
            File file = File.createTempFile("gif", ".gif", dir);
            byte[] buffer = glide.getArrayPool().get(64 * 1024, byte[].class);
            try (OutputStream os = new FileOutputStream(file)) {
                int n;
                while ((n = source.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            } finally {
                glide.getArrayPool().put(buffer);
            }
            return new FileBridgeResource(new FileBridge(file));
        }
    }

    /**
     * Stages GIF bytes held in a ByteBuffer through the stream decoder.
     */
    public static class BufferFileDecoder implements ResourceDecoder<ByteBuffer, FileBridge> {
        private final StreamFileDecoder streamDecoder;

        public BufferFileDecoder(StreamFileDecoder streamDecoder) {
            this.streamDecoder = streamDecoder;
        }

        @Override
        public boolean handles(@NonNull ByteBuffer source, @NonNull Options options) {
            ByteBuffer b = source.duplicate();
            return b.remaining() >= 3 && b.get() == 'G' && b.get() == 'I' && b.get() == 'F';
        }

        @Nullable
        @Override
        public Resource<FileBridge> decode(@NonNull ByteBuffer source, int width, int height, @NonNull Options options) throws IOException {
            return streamDecoder.decode(ByteBufferUtil.toStream(source), width, height, options);
        }
    }

    /**
     * Opens the staged file as a GifDrawable. The file is deleted when the drawable's resource is
     * recycled; a file that cannot be opened is deleted at once and gives null.
     */
    public static class GifDrawableTranscoder implements ResourceTranscoder<FileBridge, GifDrawable> {

        @Nullable
        @Override
        public Resource<GifDrawable> transcode(@NonNull final Resource<FileBridge> toTranscode, @NonNull Options options) {
            final GifDrawable drawable;
            try {
                drawable = new GifDrawable(toTranscode.get().file);
            } catch (Exception e) {
                e.printStackTrace();
                toTranscode.recycle();
                return null;
            }
            return new Resource<GifDrawable>() {
                @NonNull
                @Override
                public Class<GifDrawable> getResourceClass() {
                    return GifDrawable.class;
                }

                @NonNull
                @Override
                public GifDrawable get() {
                    return drawable;
                }

                @Override
                public int getSize() {
                    return toTranscode.getSize();
                }

                @Override
                public void recycle() {
                    toTranscode.recycle();
                }
            };
        }
    }
}
