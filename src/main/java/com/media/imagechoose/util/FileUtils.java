/*
 * Static helpers for files. They create timestamp-named files in the app's directories, stream an
 * HTTP body to disk, delete files, locate cache directories, hand an APK to the installer, and
 * turn a content URI into a readable local path. Most failures come back as a boolean or as the
 * original path rather than as an exception.
 */
package com.media.imagechoose.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileUtils {

    public static File createFile(Context context, String dirType, String suffix) throws IOException {
        // The external files directory is null when external storage is unavailable, and then a
        // subdirectory of the internal files directory is used.
        File dir = context.getExternalFilesDir(dirType);
        if (dir == null) {
            dir = new File(context.getFilesDir(), dirType);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // With suffix ".jpg" the name is the current milliseconds followed by ".jpg". Two calls in
        // the same millisecond name the same file, and createNewFile leaves an existing one in
        // place.
        File file = new File(dir, System.currentTimeMillis() + suffix);
        file.createNewFile();
        return file;
    }

    public static boolean writeBodyToFile(ResponseBody body, String path) {
        // Try-with-resources closes both streams. On an IOException the method returns false, and
        // whatever was already written stays on disk.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(path)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // Each chunk writes only the bytes just read, and the loop stops when read returns -1.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            // Only regular files are removed, and directories, missing paths and a failed delete
            // pass silently.
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    public static void delete(String path) {
        deleteFile(path);
    }

    public static String getCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        // The external cache is used when present, otherwise the internal one.
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    public static String getHttpCacheDir(Context context) {
        return new File(context.getCacheDir(), "http").getAbsolutePath();
    }

    public static void installApk(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static String resolvePath(Context context, String path, String uri) {
        // A readable path is returned unchanged. Otherwise the content behind uri is copied into
        // the cache's upload directory under the path's file name, or under the current
        // milliseconds when the path is null.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        String name = path != null ? new File(path).getName() : String.valueOf(System.currentTimeMillis());
        File dir = new File(context.getCacheDir(), "upload");
        dir.mkdirs();
        // A copy with the same name replaces the earlier one.
        File copy = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return path;
            }
            copy(in, out);
            return copy.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // The partial copy is removed and the original path, which may be null, is returned.
            copy.delete();
            return path;
        }
    }
}
