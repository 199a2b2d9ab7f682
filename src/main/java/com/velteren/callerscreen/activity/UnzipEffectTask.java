/*
 * Unpacks an effect's zip archive into dir entry by entry, skipping any entry whose canonical path
 * falls outside dir. Once every entry is written, it stores the EffectsInfo through EffectsDb and
 * posts EffectUnzippedRunnable to the UI thread. Any exception stops the extraction, skips both
 * the store and the UI step, and is only printed.
 */
package com.velteren.callerscreen.activity;

import com.velteren.callerscreen.bean.EffectsInfo;
import com.velteren.callerscreen.db.EffectsDb;
import com.velteren.callerscreen.utils.LogE;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

    class UnzipEffectTask implements Runnable
    {
        final ProcessActivity activity;
        final String dir;
        /**
         * Supplies the archive path, and is also the record that is stored and handed to the UI
         * step after unpacking.
         */
        final EffectsInfo info;

        UnzipEffectTask( ProcessActivity processActivity, String dir, EffectsInfo effectsinfo ) {
            activity = processActivity;
            this.dir = dir;
            info = effectsinfo;
        }

        public void run() {
            java.util.zip.ZipFile zipFile = null;
            try
            {
                File dirFile = new File( dir );
                if( !dirFile.exists() ) {
                    dirFile.mkdirs();
                }
                zipFile = new ZipFile( info.getZip_path() );
                Enumeration enumeration = zipFile.entries();
                // A single 1 KB buffer is reused for every file entry.
                byte buffer[] = new byte[ 1024 ];
                do {
                    if( !enumeration.hasMoreElements() )
                        break;
                    java.util.zip.ZipEntry zipEntry = (java.util.zip.ZipEntry)enumeration.nextElement();
                    if( zipEntry.isDirectory() ) {
                        // Directory entry names are appended straight to dir, so dir is expected
                        // to end in a separator.
                        String path1 = dir + zipEntry.getName();
                        path1.trim( );
                        java.io.File entryDir = new File( path1 );
                        // An entry that resolves outside dir is skipped rather than failed, and
                        // extraction moves on to the next one.
                        if( !isInside( dirFile, entryDir ) )
                            continue;
                        // mkdir creates only the last level; its parents must already exist, from
                        // dir or from earlier entries.
                        entryDir.mkdir();
                    } else {
                        File outFile = ProcessActivity.getRealFileName( dir, zipEntry.getName() );
                        if( !isInside( dirFile, outFile ) )
                            continue;
                        FileOutputStream fileoutputstream = new FileOutputStream( outFile );
                        java.io.OutputStream outputstream = new BufferedOutputStream( fileoutputstream );
                        java.io.InputStream inputstream = null;
                        // written becomes true only after both streams close without error.
                        // Otherwise the finally block deletes the partial file and the exception
                        // leaves the loop, ending the whole unpack.
                        boolean written = false;
                        try {
                            inputstream = new BufferedInputStream( zipFile.getInputStream( zipEntry ) );
                            do {
                                int i = 0;
                                i = inputstream.read( buffer, 0, 1024 );
                                if( i == -1 )
                                    break;
                                outputstream.write( buffer, 0, i );
                            } while( true );
                            // Closing inside the try lets a failed flush count as a failure
                            // instead of being swallowed by closeQuietly.
                            inputstream.close();
                            outputstream.close();
                            written = true;
                        } finally {
                            closeQuietly( inputstream );
                            closeQuietly( outputstream );
                            if( !written )
                                outFile.delete();
                        }
                    }
                } while( true );
                zipFile.close();
                if( LogE.isLog )
                    LogE.e( "effects", "解压完成" );
                // The record is stored only after the archive is fully unpacked, and before the UI
                // step that refreshes the effect list.
                EffectsDb.get().addOrUpdateUserInfoDB( info );
                activity.runOnUiThread( new EffectUnzippedRunnable( this ) );
            }
            catch( Exception exception )
            {
                exception.printStackTrace();
            }
            finally
            {
                closeQuietly( zipFile );
            }
        }

        /**
         * Closes without letting an IOException escape; null is ignored, which covers streams that
         * were never opened.
         */
        private static void closeQuietly( java.io.Closeable closeable ) {
            if( closeable == null )
                return;
            try {
                closeable.close();
            } catch( IOException ignored ) {
            }
        }

        /**
         * Compares canonical paths, so ".." segments and symbolic links are resolved first, and an
         * IOException from that reaches run's catch. The separator is added to the prefix so that
         * fx2 is not taken as inside a sibling fx; the base itself counts as inside.
         */
        private static boolean isInside( File base, File target ) throws IOException {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
            return targetPath.equals( basePath ) || targetPath.startsWith( prefix );
        }
    }
