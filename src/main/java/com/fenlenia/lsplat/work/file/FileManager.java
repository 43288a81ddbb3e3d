package com.fenlenia.lsplat.work.file;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenlenia.lsplat.work.data.AppWorkCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's folders, all inside its own storage and made on first use: the cache (logs), the
 * downloads, the recorded alarm tones, and the pictures and videos of each play mode (1 live,
 * 2 playback, 3 other). Pictures and videos are copied into the phone's gallery on request.
 */
public class FileManager {

    private static File root() {
        Context context = AppWorkCore.getInstance().getApplicationContext();
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    private static String dir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getCacheFileDir() {
        return dir(new File(AppWorkCore.getInstance().getApplicationContext().getCacheDir(), "log"));
    }

    public static String getDownloadDir() {
        return dir(new File(root(), "download"));
    }

    public static String getRecordFileDir() {
        return dir(new File(root(), "record"));
    }

    public static String getMediaImgDir(int playMode) {
        return dir(new File(root(), "media/" + playMode + "/image"));
    }

    public static String getMediaVideoDir(int playMode) {
        return dir(new File(root(), "media/" + playMode + "/video"));
    }

    /**
     * True where writing to shared storage still needs the storage permission (before Android 10,
     * or with legacy storage kept on).
     */
    public static boolean isExternalStorageLegacy() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy();
    }

    public static boolean writeImageMediaFile(File file) {
        return writeMediaFile(file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg", Environment.DIRECTORY_PICTURES);
    }

    public static boolean writeVideoMediaFile(File file) {
        return writeMediaFile(file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4", Environment.DIRECTORY_MOVIES);
    }

    /**
     * Adds a copy of file to the gallery; false when the file is missing or the copy fails.
     */
    private static boolean writeMediaFile(File file, Uri collection, String mimeType, String directory) {
        if (file == null || !file.isFile()) {
            return false;
        }
        ContentResolver resolver = AppWorkCore.getInstance().getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
        }
        Uri uri = null;
        try {
            uri = resolver.insert(collection, values);
            if (uri == null) {
                return false;
            }
            OutputStream out = resolver.openOutputStream(uri);
            if (out == null) {
                resolver.delete(uri, null, null);
                return false;
            }
            FileHelper.copyFile(new FileInputStream(file), out);
            return true;
        } catch (IOException | RuntimeException e) {
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (RuntimeException ignored) {
                }
            }
            return false;
        }
    }
}
