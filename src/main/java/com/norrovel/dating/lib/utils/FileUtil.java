package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.norrovel.dating.lib.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files the app makes: a temporary file for a photo, and a path for a picked content URI.
 */
public class FileUtil {

    public enum FileType {
        IMG
    }

    public static File getTempFile(FileType type) {
        return new File(App.getInstance().getExternalCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * The file behind the URI: a file URI's path, the media store's path, or else a copy of the
     * content in the cache.
     */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // not the media store
        }
        File copy = getTempFile(FileType.IMG);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
