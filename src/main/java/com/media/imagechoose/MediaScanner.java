/*
 * Queries the media store on a plain background thread and groups the rows into folders.
 * startScan() calls onScanStart on the caller's thread, then delivers the list through
 * runOnUiThread. The aggregate folder comes first, followed by one folder per folder name in order
 * of first appearance. A RuntimeException during the query ends the scan early but still returns
 * the rows read so far.
 */
package com.media.imagechoose;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.media.imagechoose.listener.ImageListener;
import com.media.imagechoose.model.FileBean;
import com.media.imagechoose.model.ImageFolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the media store's videos (or images) off the main thread, newest first, and hands the
 * folders back on the main thread. The first folder always holds every file.
 */
public class MediaScanner {
    private final Activity activity;
    private final ImageListener listener;
    private final boolean video;

    public MediaScanner(Activity activity, ImageListener listener) {
        // Without the flag the scanner reads videos.
        this(activity, listener, true);
    }

    public MediaScanner(Activity activity, ImageListener listener, boolean video) {
        this.activity = activity;
        this.listener = listener;
        this.video = video;
    }

    public void startScan() {
        listener.onScanStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageFolder> folders = scan();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScanFinished(folders);
                    }
                });
            }
        }).start();
    }

    private List<ImageFolder> scan() {
        Uri contentUri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The getter calls below read these columns by position (0 for the id, 1 for the path, 2
        // for size, 3 for width, 4 for height), so this order must not change.
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT};
        ImageFolder all = new ImageFolder();
        all.setName(video ? "All videos" : "All images");
        Map<String, ImageFolder> byName = new LinkedHashMap<>();
        // Sorting by DATE_ADDED descending makes every folder's list, and the aggregate one,
        // newest first. The query may return null, which the loop condition turns into an empty
        // scan.
        try (Cursor cursor = activity.getContentResolver().query(contentUri, columns, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows without a file path are skipped and appear in no folder.
                if (path == null) {
                    continue;
                }
                FileBean file = new FileBean(path, video ? "video" : "image");
                // The content URI is the collection URI plus the row id, so id 42 gives the
                // collection URI ending in /42.
                file.setUri(ContentUris.withAppendedId(contentUri, cursor.getLong(0)).toString());
                file.setSize(cursor.getLong(2));
                file.setWidth(cursor.getInt(3));
                file.setHeight(cursor.getInt(4));
                all.images.add(file);
                String folderName = file.getFolderName();
                ImageFolder folder = byName.get(folderName);
                if (folder == null) {
                    folder = new ImageFolder();
                    folder.setName(folderName);
                    // The folder path is everything before the last slash, so "/sdcard/DCIM/a.mp4"
                    // gives "/sdcard/DCIM". A path with no slash gives an empty string, because
                    // max(0, -1) is 0.
                    folder.setPath(path.substring(0, Math.max(0, path.lastIndexOf('/'))));
                    // The LinkedHashMap keeps folders in first-seen order, which puts the folder
                    // of the newest file first. Files with equal folder names share one entry, and
                    // its path is the path of the first file seen.
                    byName.put(folderName, folder);
                }
                folder.images.add(file);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        List<ImageFolder> folders = new ArrayList<>();
        // The aggregate folder is added even when it is empty, so the list is never empty.
        folders.add(all);
        folders.addAll(byName.values());
        return folders;
    }
}
