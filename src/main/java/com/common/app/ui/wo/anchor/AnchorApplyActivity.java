/*
 * Lets a user apply to become an anchor. loadStudioInfo fetches StudioInfo, keeps it in studioInfo
 * and has ApplyHolder show one of three panels by apply.video_state: the form, an under-review
 * notice, or a failure notice with its reason. In the form the user picks an avatar, which is
 * shown at once, uploaded with OssUploader and saved through updateInfo, and records a video.
 * Submit uploads the video, sends its URL with applyAnchor and closes the page on success. video,
 * hasVideo and uploadedVideoUrl are shared by the click handlers, the activity results and the
 * upload callbacks.
 */
package com.common.app.ui.wo.anchor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.common.widget.LoadingView;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ApplyBean;
import com.common.app.network.response.StudioInfo;
import com.common.app.network.session.UserPrefs;
import com.common.app.svideo.VideoPlayActivity;
import com.common.app.svideo.VideoRecordActivity;
import com.media.imagechoose.model.FileBean;
import com.media.imagechoose.util.FileUtils;
import com.common.app.upload.OssUploader;
import com.common.app.upload.UploadCallback;

import java.util.LinkedList;

public class AnchorApplyActivity extends BaseActivity {
    private ApplyHolder holder;
    /**
     * Set only by a successful load. showApplyForm checks it for null, and showReviewFailed relies
     * on it being set before bindApplyState runs.
     */
    private StudioInfo studioInfo;

    /**
     * Tracks whether a video is chosen; setVideoSelected keeps it in step with the play and delete
     * buttons.
     */
    private boolean hasVideo;
    /**
     * The recorded video to upload. It is null until one is recorded, and null again after it is
     * deleted.
     */
    private FileBean video;
    /**
     * URL of the last upload that reached submitVideo. It is reset to empty whenever a new video
     * is recorded.
     */
    private String uploadedVideoUrl;

    public static Intent newIntent(Context context) {
        return new Intent(context, AnchorApplyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_apply);
        // holder is built before the first load, because the load callbacks use its loading view
        // and panels.
        holder = new ApplyHolder(this);
        holder.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStudioInfo();
            }
        });
        loadStudioInfo();
    }

    private void loadStudioInfo() {
        RetrofitClient.getInstance().getApi().getStudioInfo()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(this) {
                    @Override
                    public void onSuccess(Object data) {
                        handleInfo((StudioInfo) data);
                    }

                    public void handleInfo(StudioInfo data) {
                        studioInfo = data;
                        // studioInfo is assigned before binding because showReviewFailed reads the
                        // failure reason from it.
                        holder.bindApplyState(data.apply);
                    }

                    @Override
                    public void onError(int code, String msg, Object data) {
                        handleError(code, msg, (StudioInfo) data);
                    }

                    public void handleError(int code, String msg, StudioInfo data) {
                        // BaseObserver's own error handling runs first, then the loading view
                        // shows its error state.
                        super.onError(code, msg, data);
                        holder.loadingView.showError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        holder.loadingView.hideAll();
                    }
                });
    }

    /**
     * Takes a View so it can serve as a click handler; it moves from the failure notice back to
     * the form.
     */
    public void onClickReapply(View view) {
        holder.showApplyForm();
    }

    public void onClickSubmit(View view) {
        // A video is required. Without one, a toast asks for it and nothing is uploaded.
        if (video == null) {
            ToastUtils.show(this, R.string.anchor_apply_info_choose_video);
        } else {
            startUpload();
        }
    }

    /**
     * The loading dialog spans the whole upload-and-submit chain. submitVideo hands it to
     * BaseObserver, and the failure branch dismisses it when there is no earlier URL to fall back
     * on.
     */
    private void startUpload() {
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        // 上传视频
        OssUploader uploader = new OssUploader(self(), video);
        uploader.setProgressEnabled(true);
        uploader.setDuration(1000043248L);
        uploader.setProgressListener(new UploadCallback() {
            @Override
            public void onSuccess(LinkedList<String> fileUrls) {
                // Only the first returned URL is used.
                String fileUrl = fileUrls.get(0);
                submitVideo(dialog, fileUrl);
            }

            @Override
            public void onProgress(long progress, long max) {
                // Progress reports go only to the debug log.
                com.orhanobut.logger.Logger.d("oss upload progress all:" + progress + "-->" + max);
            }

            @Override
            public void onFailure() {
                // Example: the first submit uploads the video but applyAnchor fails, so
                // uploadedVideoUrl keeps the URL. If the upload then fails on the next tap, that
                // stored URL is submitted instead.
                if (!TextUtils.isEmpty(uploadedVideoUrl)) {
                    submitVideo(dialog, uploadedVideoUrl);
                } else {
                    assert dialog != null;
                    dialog.dismiss();
                }
            }
        });
        uploader.startUpload();
    }

    private void submitVideo(final LoadingDialog dialog, String fileUrl) {
        // The URL is stored before the request, so startUpload's failure branch can still use it
        // even when applyAnchor fails.
        uploadedVideoUrl = fileUrl;
        RetrofitClient.getInstance().getApi().applyAnchor("2", fileUrl)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this,dialog) {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtils.show(self(), R.string.api_success);
                        finish();
                    }
                });
    }

    /**
     * Opens the image chooser behind a storage permission check; the picked image comes back
     * through onActivityResult.
     */
    public void onClickUploadAvatar(View v) {
        ActivityNavigator.startActivityWithStoragePermission(this, ChooseImagesActivity.newIntent(this, false, true));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 256:// 从相册或者拍摄选择头像或其他图像之后的回调
                    assert data != null;
                    FileBean imgBean = data.getParcelableExtra("result_intent_data");
                    if (imgBean != null) {
                        // The local image is shown straight away, before the upload, and its
                        // display path is the file that gets uploaded.
                        Glide.with(this).load(imgBean.getAccessPath()).apply(ImageOptions.userAvatarOptions()).into(holder.faceImage);
                        uploadAvatar(imgBean.getDisplayPath(AnchorApplyActivity.this));
                    }
                    break;
                case 258:
                    assert data != null;
                    // This branch reads a plain path string rather than a FileBean and wraps it in
                    // a new video FileBean.
                    String videoPath = data.getStringExtra("result_intent_data");
                    if(!TextUtils.isEmpty(videoPath))  {
                        video = new FileBean(videoPath, "video", "user_shooting");
                        hasVideo = true;
                        holder.setVideoSelected(true);
                        // Clearing the stored URL stops a failed upload of this new video from
                        // submitting the previous video's URL.
                        uploadedVideoUrl = "";
                        ImageLoader.getInstance().load(self(), video.getAccessPath(), holder.videoImage, ImageOptions.imageOptions(R.drawable.upload_video));
                    }
            }
        }
    }

    /**
     * Uploads the image. After a successful upload the local file at path is
     * deleted, whether or not a URL came back.
     */
    private void uploadAvatar(final String path) {
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        OssUploader ossUploader = new OssUploader(this, new FileBean(path));
        ossUploader.setProgressListener(new UploadCallback() {
            @Override
            public void onProgress(long progress, long max) {

            }

            @Override
            public void onSuccess(LinkedList<String> fileUrls) {
                if (fileUrls != null && fileUrls.size() > 0) {
                    String url = fileUrls.getFirst();
                    submitAvatar(url, dialog);
                } else if (dialog != null) {
                    dialog.dismiss();
                }
                FileUtils.deleteFile(path);
            }

            @Override
            public void onFailure() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        ossUploader.startUpload();
    }

    /**
     * Saves the uploaded URL as the user's photo. On success the returned string is loaded into
     * the form's avatar, with upload_avatar as the placeholder.
     */
    private void submitAvatar(String avatarUrl, final LoadingDialog dialog) {
        RetrofitClient.getInstance().getApi().updateInfo("photo", avatarUrl)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(this, dialog) {
                    @Override
                    public void onSuccess(Object data) {
                        handleAvatar((String) data);
                    }

                    public void handleAvatar(String data) {
                        ToastUtils.show(self(), R.string.api_change_success);
                        ImageLoader.getInstance().load(self(),
                                data,
                                holder.faceImage,
                                ImageOptions.imageOptions(R.drawable.upload_avatar));
                    }
                });
    }

    /**
     * When a video is chosen and has a path, it opens for playback; otherwise the recorder opens
     * with its default duration and interval. Example: after the delete button, hasVideo is false,
     * so a tap records again.
     */
    public void onClick2ChooseVideo(View view) {
        if(hasVideo) {
            String videoPath =  video != null ? video.getPath() : "";
            if(!TextUtils.isEmpty(videoPath)) {
                ActivityNavigator.startActivity(self(), VideoPlayActivity.newIntentWithExtra(self(), videoPath, ""));
            } else {
                ActivityNavigator.startVideoRecord(this, VideoRecordActivity.DEFAULT_DURATION, VideoRecordActivity.DEFAULT_INTERVAL);
            }
        } else {
            ActivityNavigator.startVideoRecord(this, VideoRecordActivity.DEFAULT_DURATION, VideoRecordActivity.DEFAULT_INTERVAL);
        }
    }

    /**
     * Sets the toolbar title and finds the views of all three panels; the delete button clears the
     * chosen video.
     */
    private class ApplyHolder extends ToolbarHelper {
        private View applyView;

        // 申请界面
        private ImageView faceImage;
        private ImageView videoImage;
        private ImageView playButton;
        private ImageView deleteButton;

        // 审核中界面
        private View underReviewView;

        // 审核未通过界面
        private View reviewFailedView;
        private TextView reviewReasonText;

        private LoadingView loadingView;

        ApplyHolder(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.wo_apply_anchor)));
            applyView = findViewAlt(R.id.rl_apply_view);
            faceImage = findViewAlt(R.id.iv_face);
            videoImage = findViewAlt(R.id.iv_video);
            underReviewView = findViewAlt(R.id.rl_under_review);
            reviewFailedView = findViewAlt(R.id.rl_review_failed);
            reviewReasonText = findViewAlt(R.id.tv_review_reason);
            loadingView = findViewAlt(R.id.loading_view);
            playButton = findViewAlt(R.id.iv_play);
            deleteButton = findViewAlt(R.id.iv_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearVideo();
                }
            });
        }

        /**
         * Drops the chosen video so that submit asks for one again; resource 0 empties the
         * preview.
         */
        void clearVideo(){
            video = null;
            videoImage.setImageResource(0);
            setVideoSelected(false);
        }

        void setVideoSelected(boolean isSelected){
            hasVideo = isSelected;
            deleteButton.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            playButton.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }

        /**
         * Only states 2 and 4 have panels of their own. Any other value, for example 0 or 3, shows
         * the form.
         */
        void bindApplyState(ApplyBean info) {
            int state = info.video_state;
            switch (state) {
                case 2:// 审核中
                    showUnderReview();
                    break;
                case 4:// 审核失败
                    showReviewFailed();
                    break;
                default:
                    showApplyForm();
                    break;
            }
        }

        void showApplyForm() {
            underReviewView.setVisibility(View.GONE);
            reviewFailedView.setVisibility(View.GONE);
            applyView.setVisibility(View.VISIBLE);

            // The stored photo is shown only once studio info has loaded and is_default_photo is
            // not 1; otherwise the layout's own image stays.
            if (studioInfo != null && studioInfo.is_default_photo != 1) {
                ImageLoader.getInstance().load(self(),
                        UserPrefs.getInstance().getPhoto(),
                        faceImage,
                        ImageOptions.imageOptions(R.drawable.upload_avatar));
            }
        }

        void showUnderReview() {
            underReviewView.setVisibility(View.VISIBLE);
            reviewFailedView.setVisibility(View.GONE);
            applyView.setVisibility(View.GONE);
        }

        void showReviewFailed() {
            underReviewView.setVisibility(View.GONE);
            reviewFailedView.setVisibility(View.VISIBLE);
            applyView.setVisibility(View.GONE);
            // The fixed label and the server's reason go on separate lines.
            reviewReasonText.setText(String.format("%s\n%s", getString(R.string.apply_review_failed_reson), studioInfo.apply.reason));
        }
    }
}
