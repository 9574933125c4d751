package com.common.app.upload;

import android.content.Context;

import java.io.File;

public class OssUploadHelper {

    public static void onUploadFinished(Context context) {
        File[] copies = new File(context.getCacheDir(), "upload").listFiles();
        if (copies != null) {
            for (File copy : copies) {
                copy.delete();
            }
        }
    }
}
