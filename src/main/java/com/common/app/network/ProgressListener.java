/*
 * Callback that receives a response's total length and the bytes read so far.
 */
package com.common.app.network;

public interface ProgressListener {
    void onProgress(long total, long progress);
}
