/*
 * Uploads a queue of files one at a time: for each file it asks the server for an upload slot,
 * then puts the file into the returned OSS bucket and key. When a file succeeds, the head of the
 * queue is removed. handleState then either starts the next file or, if the queue is empty,
 * reports the collected video ids. Progress, success and OSS failures reach the UploadCallback
 * through a Handler, so those listener calls run on the looper of the thread that built the
 * uploader. setProgressEnabled must be called before startUpload for progress to be reported.
 */
package com.common.app.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.OssAddress;
import com.common.app.network.response.UploadVideo;
import com.common.app.network.session.UserPrefs;
import com.orhanobut.logger.Logger;
import com.media.imagechoose.model.FileBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class OssUploader {

    private Context context;
    /**
     * Upload queue; the head is the file being uploaded and stays there until it succeeds.
     */
    private LinkedList<FileBean> pendingFiles;
    private LinkedList<String> uploadedUrls;

    /**
     * Set by startUpload; a queued failure message reaches onFailure only while it is true.
     */
    private boolean uploading;
    /**
     * Bytes of finished files. Added to currentBytes, the in-flight file's progress, it forms the
     * reported total, capped at totalBytes.
     */
    private long uploadedBytes;
    private long totalBytes;
    private long currentBytes;
    private boolean progressEnabled;
    private UploadCallback progressListener;

    private OSS ossClient;
    private PutObjectRequest putRequest;
    private OSSAsyncTask uploadTask;
    /**
     * Passed with every file's upload slot request; set it before startUpload.
     */
    private long duration;

    public OssUploader(Context context, FileBean file) {
        this.context = context;
        pendingFiles = new LinkedList<>();
        pendingFiles.add(file);
        uploadedUrls = new LinkedList<>();
    }

    public OssUploader(Context context, List<FileBean> fileList) {
        this.context = context;
        pendingFiles = new LinkedList<>();
        pendingFiles.addAll(fileList);
        uploadedUrls = new LinkedList<>();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    private static String buildObjectName(String imageName) {
        // Names the object by the current time to the millisecond plus the extension from the last
        // dot, e.g. a 17-digit stamp followed by .mp4 for clip.mp4. A name with no dot makes
        // substring(-1) throw.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        String strDate = sdf.format(new Date());
        String substring = imageName.substring(imageName.lastIndexOf("."));
        String b = strDate + substring;
        Log.d("oss_image_name", b);
        return b;
    }

    /**
     * Sums the sizes of the queued files into totalBytes.
     */
    private void computeTotalBytes() {
        for (FileBean file : pendingFiles) {
            totalBytes += fileLength(file.getPath());
        }
    }

    /**
     * Reads the size through FileInputStream.available and returns 0 for a missing file or an
     * IOException.
     */
    private int fileLength(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                return fis.available();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setProgressListener(UploadCallback listener) {
        this.progressListener = listener;
    }

    public void setProgressEnabled(boolean enabled) {
        progressEnabled = enabled;
        computeTotalBytes();
    }

    public void startUpload() {
        uploading = true;
        // The queue must be non-empty; getFirst throws NoSuchElementException otherwise.
        uploadFile(pendingFiles.getFirst());
    }

    private void uploadFile(FileBean first) {
        // Asks the server for an upload slot. It passes the user's uuid joined with the current
        // milliseconds, a time-based object name, the file's title, the duration set earlier and
        // the platform string.
        RetrofitClient.getInstance().getApi().createUploadVideo(UserPrefs.getInstance().getUuid() + "_" + System.currentTimeMillis(),
                buildObjectName(first.getName()), first.getTitle(), duration, "android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UploadVideo>() {

                    @Override
                    public void onError(int code, String message, UploadVideo data) {
                        handleError(code, message, data);
                    }

                    @Override
                    public void onSuccess(UploadVideo data) {
                        handleVideo(data);
                    }

                    public void handleVideo(UploadVideo video) {
                        Logger.d("oss video address:" + video.getUploadAddress());
                        initOss(first, video);
                    }

                    // A server-side error goes to the base handler and then straight to onFailure
                    // on the main thread, without the Handler or the uploading check.
                    public void handleError(int code, String message, UploadVideo data) {
                        super.onError(code, message, data);
                        if (progressListener != null) {
                            progressListener.onFailure();
                        }
                    }

                });
    }

    private void initOss(FileBean first, UploadVideo data) {
        // Credentials come from the auth server and the endpoint from the slot the server
        // returned, so each file gets a fresh client.
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(OssConfig.AUTH_SERVER_URL);
        OssAddress ossAddress = data.getOssAddress();
        ossClient = new OSSClient(context, ossAddress.Endpoint, credentialProvider);
        putObject(first, data.VideoId, ossAddress);
    }

    private void putObject(FileBean first, String videoId, OssAddress ossAddress) {
        Logger.d("-上传的路径->" + first.getPath());
        String filePath = first.getDisplayPath(context);
        // The object key is the FileName the server returned, not the buildObjectName result. The
        // bytes are read from getDisplayPath, which may differ from the logged getPath.
        putRequest = new PutObjectRequest(ossAddress.Bucket, ossAddress.FileName, filePath);
        ObjectMetadata metadata = new ObjectMetadata();
        String base64Md5 = null;
        try {
            // When hashing fails, the metadata carries no MD5 and the upload still goes ahead.
            base64Md5 = BinaryUtil.calculateBase64Md5(filePath);
            metadata.setContentMD5(base64Md5);
        } catch (IOException e) {
            e.printStackTrace();
        }
        putRequest.setMetadata(metadata);
        if (progressEnabled) {
            putRequest.setProgressCallback(new OSSProgressCallback() {
                @Override
                public void onProgress(Object request, long currentSize, long totalSize) {
                    updateProgress((PutObjectRequest) request, currentSize, totalSize);
                }

                // Sizes are per file. A callback where current equals total moves that file's size
                // into uploadedBytes. For example, files of 100 and 50 bytes report 40, then 100,
                // then 120 as the second file reaches 20.
                public void updateProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    if (currentSize == totalSize) {
                        uploadedBytes += totalSize;
                        currentBytes = 0;
                    } else {
                        currentBytes = currentSize;
                    }
                    handleState(UploadState.PROGRESS);
                }
            });
        }

        uploadTask = ossClient.asyncPutObject(putRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                handleSuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                handleFailure(request, clientException, serviceException);
            }

            public void handleSuccess(PutObjectRequest request, PutObjectResult result) {
                String objectKey = request.getObjectKey();
                Logger.d("oss upload success url:" + objectKey);
                // Collects the server's video id rather than the object key.
                uploadedUrls.add(videoId);
                handleState(UploadState.SUCCESS);
            }

            public void handleFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Queues message 0, which reports failure; the file stays at the head of the queue
                // and no further file is started.
                handleState(UploadState.FAILURE);
                // 客户端异常（如网络错误）时没有服务端异常信息
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Codes 0, 1 and 2 stand for failure, finish and progress, matching what handleState
            // sends.
            switch (msg.what) {
                case 0:
                    if (uploading && progressListener != null) {
                        progressListener.onFailure();
                    }
                    break;
                case 1:
                    if (progressListener != null) {
                        progressListener.onSuccess(uploadedUrls);
                    }
                    break;
                case 2:
                    // Math.min keeps the reported value from exceeding totalBytes.
                    long currentSize = uploadedBytes + currentBytes;
                    Logger.d(totalBytes + "<-当前进度->" + currentSize);
                    if (progressListener != null) {
                        progressListener.onProgress(totalBytes, Math.min(totalBytes, currentSize));
                    }
                    break;
            }
            return false;
        }

    });

    private void handleState(UploadState state) {
        Logger.d("数据大小--》" + pendingFiles.size() + "当前状态：" + state);
        switch (state) {
            // Runs after each success. It starts the new queue head if any files remain; otherwise
            // it sends the success message and calls OssUploadHelper.onUploadFinished.
            case CHECK_WAIT_LIST:
                if (!pendingFiles.isEmpty()) {
                    uploadFile(pendingFiles.getFirst());
                } else {
                    Logger.d("-上传到阿里云的图片个数-->" + uploadedUrls.size());
                    handler.sendEmptyMessage(1);
                    OssUploadHelper.onUploadFinished(context);
                }
                break;
            case PROGRESS:
                handler.sendEmptyMessage(2);
                break;
            case SUCCESS:
                // Removing the head before checking the queue is what moves the upload on to the
                // next file.
                pendingFiles.removeFirst();
                handleState(UploadState.CHECK_WAIT_LIST);
                break;
            case FAILURE:
                handler.sendEmptyMessage(0);
                break;
        }
    }

    private enum UploadState {
        CHECK_WAIT_LIST, PROGRESS, SUCCESS, FAILURE, STOP
    }

}
