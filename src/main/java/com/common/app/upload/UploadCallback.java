package com.common.app.upload;

import java.util.LinkedList;

/**
 * Hears an OssUploader: progress in bytes, the uploaded files' URLs once all are up, or a failure.
 */
public interface UploadCallback {
    void onSuccess(LinkedList<String> urls);

    void onProgress(long total, long current);

    void onFailure();
}
