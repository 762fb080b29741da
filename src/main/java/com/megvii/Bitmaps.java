/*
 * Helpers that store scan images in the app's cache. getFolder picks a cache directory. saveBitmap
 * decodes encoded image bytes, re-encodes them as a PNG in that directory and returns the file's
 * absolute path, or an empty string on failure.
 */
package com.megvii;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class Bitmaps {

    /**
     * The try matters because getExternalCacheDir can return null even when storage is mounted.
     * The resulting NullPointerException is caught and falls back to the internal cache.
     */
    public static String getFolder(Context context){
        String folder;
        // 外部存储已挂载时优先用外置缓存
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            try {
                folder = context.getExternalCacheDir().getAbsolutePath();
            } catch (Exception e){
                folder = context.getCacheDir().getAbsolutePath();
            }
        } else {
            folder = context.getCacheDir().getAbsolutePath();
        }
        return folder;
    }

    /**
     * Null bytes throw at the decode, before the try, so callers must catch that themselves. Bytes
     * that decode to no image make compress throw inside the try, which returns "". An existing
     * file with the same name is overwritten.
     */
    public static String saveBitmap(byte[] bytes, String name, String folder) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        File file = new File(folder, name);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 is ignored by the encoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            if(fileOutputStream!=null){
                try {
                    fileOutputStream.close();
                } catch (IOException e) {

                }
            }
            // Recycled in finally, after compress, so the bitmap is released on both success and
            // failure. Bytes that decode to no image leave nothing to recycle.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        // Only reached after a caught exception; callers test isEmpty() on the result to detect
        // failure.
        return "";
    }

}
