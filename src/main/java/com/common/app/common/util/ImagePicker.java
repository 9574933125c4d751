/*
 * Starts two image activities. cropImage opens a square crop screen for an image given as a file
 * path or content URI and writes the result to a new JPEG. takePhoto launches the camera to fill a
 * freshly created JPEG and returns that file's path. On Android N and later, file paths are shared
 * through the authority made of the package name plus ".fileprovider", which must match a provider
 * declared in the manifest.
 */
package com.common.app.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.common.app.R;
import com.media.imagechoose.util.FileUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;

public class ImagePicker {

    public static void cropImage(AppCompatActivity context, String origin) {
        File file = new File(origin);
        try {
            // The crop result goes to a new file in the pictures directory, passed to the crop
            // screen as a file URI.
            File cropFile = FileUtils.createFile(context, Environment.DIRECTORY_PICTURES, ".jpg");

            Uri sourceUri; // 图片原地址
            // On Q and later a content URI string is used as is. From N a file path is wrapped by
            // the FileProvider, and older versions use a plain file URI.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && origin.startsWith("content://")) {
                sourceUri = Uri.parse(origin);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sourceUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } else {
                sourceUri = Uri.fromFile(file);
            }
            UCrop.Options options = new UCrop.Options();
            options.setAllowedGestures(1, 2, 3);
            options.setToolbarColor(ActivityCompat.getColor(context, R.color.colorPrimary));
            options.setStatusBarColor(ActivityCompat.getColor(context, R.color.colorPrimary));
            options.setToolbarWidgetColor(ActivityCompat.getColor(context, R.color.color_222222));
            // Gives a 1:1 crop no larger than 800 by 800 pixels; the crop screen reports back
            // through the given activity's onActivityResult.
            UCrop.of(sourceUri, Uri.fromFile(cropFile))
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(800, 800)
                    .withOptions(options)
                    .start(context);
        } catch (Exception exception) {
            // Any failure here, including failing to create the output file, is only printed, and
            // no crop screen starts.
            exception.printStackTrace();
        }
    }

    /**
     * Returns null when no camera app can handle the intent or the output file cannot be created.
     * Otherwise it returns the path the camera is asked to write, which the caller keeps to find
     * the photo when the result for requestCode arrives.
     */
    public static String takePhoto(Activity context, int requestCode) {
        String filePath = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = FileUtils.createFile(context, Environment.DIRECTORY_PICTURES, ".jpg");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photoFile);
                    // Grants the camera app read access to the content URI it is given.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                context.startActivityForResult(intent, requestCode);

                // Asks the media scanner to index the file's path so it can appear in galleries.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoFile.getAbsolutePath())));
            }
            if (photoFile != null) {
                filePath = photoFile.getAbsolutePath();
            }
        }
        return filePath;
    }
}
