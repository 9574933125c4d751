/*
 * Collects and submits a user's anchor application: it fetches the user's profile, lets each field
 * be edited in a child screen, and then uploads a chosen video and posts its URL. onCreate reads
 * an ApplyBean from the intent and calls loadMyInfo, whose result fills the myInfo field that the
 * editing handlers and the validator need; until it arrives, the profile-based handlers return
 * early. Child screens report back through onActivityResult, keyed by the request code each
 * handler passes, and each case writes its value into myInfo and into the matching view of the
 * holder. Confirming runs validate, then uploadVideo, then submitApply, which finishes the screen
 * on success.
 */
package com.common.app.ui.wo.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.activity.BigImagesActivity;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.permission.PermissionUtils;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ApplyBean;
import com.common.app.network.response.MyInfo;
import com.common.app.network.response.TeamBean;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.wo.personal.EditNicknameActivity;
import com.common.app.ui.wo.personal.EditSignatureActivity;
import com.common.app.ui.wo.personal.MoreChooseActivity;
import com.common.app.upload.OssUploader;
import com.orhanobut.logger.Logger;
import com.media.imagechoose.model.FileBean;
import com.media.imagechoose.util.FileUtils;
import com.common.app.upload.UploadCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;

public class ApplyAnchorInfoActivity extends BaseActivity {
    private ApplyAnchorInfoView holder;
    /**
     * Profile loaded by loadMyInfo, null until that request succeeds. The result cases edit this
     * same object in place, so validate sees the edited values without a reload.
     */
    private MyInfo myInfo;
    /**
     * Video returned under request code 257. onClickConfirmUpload refuses to go on while this is
     * null, even when applyBean already records a video path.
     */
    private FileBean selectedVideo;

    /**
     * Packs the earlier application under "intent_data_key". onCreate reads it back and
     * dereferences it at once, so callers must pass a non-null bean.
     */
    public static Intent createIntent(Context context, ApplyBean applyBean) {
        return new Intent(context, ApplyAnchorInfoActivity.class)
                .putExtra("intent_data_key", applyBean);
    }


    /**
     * Earlier application state, passed unchanged to ApplyAnchorVideoActivity so that screen can
     * show a video already on record.
     */
    private ApplyBean applyBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_info);
        holder = new ApplyAnchorInfoView(this);
        applyBean = getIntent().getParcelableExtra("intent_data_key");
        // An earlier application's video path marks the video row as selected, which passes the
        // video check in validate; confirming still needs selectedVideo.
        holder.setVideoSelected(!TextUtils.isEmpty(applyBean.video_path));
        loadMyInfo();
    }

    private void loadMyInfo() {
        // Fetches the profile on an IO thread and delivers it on the main thread, where the views
        // can be filled.
        RetrofitClient.getInstance()
                .getApi()
                .getMyInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<MyInfo>() {
                    @Override
                    public void onSuccess(MyInfo myInfo) {
                        handleInfo(myInfo);
                    }

                    // Caches the profile in UserPrefs, keeps it for the edit handlers and binds
                    // it. bindInfo receives the very object the field holds.
                    public void handleInfo(MyInfo myInfo) {
                        UserPrefs.getInstance().updateInfo(myInfo);
                        ApplyAnchorInfoActivity.this.myInfo = myInfo;
                        holder.bindInfo(ApplyAnchorInfoActivity.this.myInfo);
                    }
                });
    }

    /**
     * URL of the last video sent by submitApply, which sets it before each request; the failure
     * path in uploadVideo reads it.
     */
    private String videoUrl;

    public void onClick2Signature(View view) {
        // Each child screen is built from myInfo, so taps before loadMyInfo succeeds do nothing.
        if (myInfo == null) {
            return;
        }
        ActivityNavigator.startActivityForResult(this, EditSignatureActivity.newIntent(this, myInfo), 515);
    }

    public void onClick2Label(View view) {
        if (myInfo == null) {
            return;
        }
        // When gender is "1", it is set to "2" and the label is cleared on the shared myInfo
        // before the chooser opens; the change stays even if the chooser is cancelled.
        if (TextUtils.equals(myInfo.gender, "1")) {
            myInfo.gender = "2";
            myInfo.label = "";
        }
        ActivityNavigator.startActivityForResult(this, MoreChooseActivity.newIntent(this, myInfo), 514);
    }

    public void onClick2ChooseImage(View view) {
        // Needs no profile, so unlike the other handlers it works before loadMyInfo completes.
        ActivityNavigator.startActivityWithStoragePermission(this, ChooseImagesActivity.newIntent(this, false, true));
    }

    public void onClick2EditNickname(View view) {
        if (myInfo == null) {
            return;
        }
        ActivityNavigator.startActivityForResult(this, EditNicknameActivity.newIntent(this, myInfo), 513);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves myInfo and the views untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Every case reads its value from "result_intent_data". Codes 513 to 516 and 259 pair with
        // the handlers in this class, and 257 pairs with onClick2Video.
        switch (requestCode) {
            case 256:
                assert data != null;
                FileBean fileBean = data.getParcelableExtra("result_intent_data");
                if (fileBean == null) {
                    return;
                }
                // The local file is shown at once as a preview; handlePhoto replaces it with the
                // server copy once the photo update succeeds.
                Glide.with(this)
                        .load(fileBean.getAccessPath())
                        .apply(ImageOptions.userAvatarOptions())
                        .into(holder.avatarView);
                uploadAvatar(fileBean.getDisplayPath(this));
                break;
            case 257:
                assert data != null;
                FileBean video = data.getParcelableExtra("result_intent_data");
                if (video != null) {
                    selectedVideo = video;
                    // Cleared so that a failed upload of this new file cannot resubmit the URL of
                    // a video sent earlier.
                    videoUrl = "";
                    holder.setVideoSelected(true);
                }
                break;
            case 259:
                assert data != null;
                FileBean record = data.getParcelableExtra("result_intent_data");
                // Stores the recording's access path, and its size as audio_duration. validate
                // checks the voice row text set by setVoiceRecorded, not these fields.
                myInfo.audio_intr = record.getAccessPath();
                myInfo.audio_duration = record.getSize();
                holder.setVoiceRecorded(true);
                break;
            // The nickname, label and signature cases write a plain string into myInfo and echo it
            // into the row, so validate's empty checks see the new value.
            case 513:
                assert data != null;
                String nickname = data.getStringExtra("result_intent_data");
                myInfo.nickname = nickname;
                holder.nicknameView.setText(nickname);
                break;
            case 514:
                assert data != null;
                String label = data.getStringExtra("result_intent_data");
                myInfo.label_content = label;
                holder.labelView.setText(label);
                break;
            case 515:
                assert data != null;
                String signature = data.getStringExtra("result_intent_data");
                myInfo.signature = signature;
                holder.signatureView.setText(signature);
                break;
            case 516:
                assert data != null;
                // The union row shows the team's ghid, and validate only checks that this row is
                // not empty.
                TeamBean teamBean = data.getParcelableExtra("result_intent_data");
                myInfo.team = teamBean;
                holder.unionView.setText(teamBean.ghid);
                break;
        }
    }

    /**
     * Uploads the picked image, then records the returned URL as the profile photo. The loading
     * dialog spans both steps: it is handed to updatePhoto on success and dismissed here only when
     * the upload fails or returns no URL.
     */
    private void uploadAvatar(String avatarUrl) {
        LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        OssUploader uploader = new OssUploader(this, new FileBean(avatarUrl));
        uploader.setProgressListener(new UploadCallback() {
            @Override
            public void onProgress(long l1, long l2) {
            }

            @Override
            public void onSuccess(LinkedList<String> linkedList) {
                if (linkedList != null && linkedList.size() > 0) {
                    updatePhoto(linkedList.getFirst(), dialog);
                } else if (dialog != null) {
                    dialog.dismiss();
                }
                // The local file is deleted after any successful upload, even one that returned no
                // URL; on failure it is kept.
                FileUtils.delete(avatarUrl);
            }

            @Override
            public void onFailure() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        uploader.startUpload();
    }

    private void updatePhoto(String avatarUrl, LoadingDialog dialog) {
        RetrofitClient.getInstance()
                .getApi()
                .updateInfo("photo", avatarUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(this, dialog) {
                    @Override
                    public void onSuccess(String avatarUrl) {
                        handlePhoto(avatarUrl);
                    }

                    // The string the server returns becomes myInfo.photo and is reloaded into the
                    // avatar. The null check covers an upload that finishes before loadMyInfo has
                    // returned.
                    public void handlePhoto(String avatarUrl) {
                        if (myInfo != null) {
                            myInfo.photo = avatarUrl;
                        }
                        ToastUtils.show(self(), R.string.api_change_success);
                        Glide.with(self())
                                .load(avatarUrl)
                                .thumbnail(0.1F)
                                .apply(ImageOptions.userAvatarOptions())
                                .into(holder.avatarView);
                    }
                });
    }

    public void onClick2Video(View view) {
        // Hands the current selection and the earlier application to the video screen. Its confirm
        // button returns a FileBean under 257 only when a video is chosen there.
        ActivityNavigator.startActivityForResult(self(), ApplyAnchorVideoActivity.createIntent(self(), selectedVideo, applyBean), 257);
    }

    /**
     * Uploads selectedVideo with progress logging turned on. The first returned URL goes to
     * submitApply, which keeps the same dialog until its own request ends.
     */
    private void uploadVideo() {
        LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        OssUploader ossuploader = new OssUploader(self(), selectedVideo);
        ossuploader.setProgressEnabled(true);
        ossuploader.setDuration(1000043248L);
        ossuploader.setProgressListener(new UploadCallback() {
            @Override
            public void onProgress(long l1, long l2) {
                Logger.d("oss upload progress all:" + l1 + "-->" + l2);
            }


            @Override
            public void onSuccess(LinkedList<String> linkedList) {
                submitApply(dialog, linkedList.get(0));
            }

            @Override
            public void onFailure() {
                // a video uploaded earlier is submitted again with its stored url
                if (!TextUtils.isEmpty(videoUrl)) {
                    submitApply(dialog, videoUrl);
                } else {
                    assert dialog != null;
                    dialog.dismiss();
                }
            }
        });
        ossuploader.startUpload();

    }

    /**
     * Sends type "2" with the given URL; the parameter uploadedUrl is a single URL string. It is
     * stored in videoUrl first, and onComplete resends it whenever videoUrl is non-empty.
     */
    private void submitApply(LoadingDialog dialog, String uploadedUrl) {
        videoUrl = uploadedUrl;
        RetrofitClient.getInstance()
                .getApi()
                .applyAnchor("2", uploadedUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, dialog) {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtils.show(self(), R.string.api_success);
                        finish();
                    }
                });
    }

    /**
     * A newly picked video is checked first, then the profile fields in validate; the upload
     * starts only when both pass.
     */
    public void onClickConfirmUpload(View view) {
        if (selectedVideo == null) {
            ToastUtils.show(this, R.string.anchor_apply_info_choose_video);
            return;
        }
        if (holder.validate()) {
            uploadVideo();
        }
    }

    public void onClick2Voice(View view) {
        if (myInfo == null) {
            return;
        }
        // Storage read permission is requested before the recorder opens. On denial nothing
        // happens and no message is shown.
        PermissionUtils.requestPermissions(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(final String permission) {
                ActivityNavigator.startActivityForResult(self(), RecordVoiceActivity.createIntent(self(), myInfo), 259);
            }

            @Override
            public void onDenied(final String permission, final boolean foreverDenied) {

            }
        }, PermissionUtils.permissionsStorageRead);
    }

    public void onClick2JoinUnion(View view) {
        if (myInfo == null) {
            return;
        }
        // Passes the current team, which may be null; the chosen TeamBean comes back under 516.
        ActivityNavigator.startActivityForResult(self(), JoinUnionActivity.createIntent(self(), myInfo.team), 516);
    }

    public void onClickBack(View view) {
        finish();
    }

    /**
     * View holder over the activity's layout. The activity reads its views directly in
     * onActivityResult and handlePhoto.
     */
    private class ApplyAnchorInfoView extends ToolbarHelper {
        private CircleImageView avatarView;
        private TextView nicknameView;
        private TextView labelView;
        private TextView signatureView;
        private TextView videoView;
        private TextView voiceView;
        private TextView unionView;

        ApplyAnchorInfoView(Activity v) {
            super(v);
            addView(createTitle(getString(R.string.anchor_apply)));
            avatarView = findViewAlt(R.id.iv_face);
            nicknameView = findViewAlt(R.id.tv_nickname);
            labelView = findViewAlt(R.id.tv_label);
            signatureView = findViewAlt(R.id.tv_signature);
            videoView = findViewAlt(R.id.tv_video);
            voiceView = findViewAlt(R.id.tv_voice);
            unionView = findViewAlt(R.id.tv_union);
        }

        /**
         * Fills every row from the loaded profile. The union row is set only when the team exists,
         * is not isNoTeam and has a ghid; otherwise validate rejects the form until a union is
         * joined.
         */
        void bindInfo(MyInfo myInfo) {
            ImageLoader.getInstance().load(self(), myInfo.photo, avatarView, ImageOptions.userAvatarOptions());
            nicknameView.setText(myInfo.nickname);
            labelView.setText(myInfo.label_content);
            signatureView.setText(myInfo.signature);
            if (myInfo.team != null && !myInfo.team.isNoTeam() && !TextUtils.isEmpty(myInfo.team.ghid)) {
                unionView.setText(myInfo.team.ghid);
            }

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // This uses the myInfo captured at bind time. An avatar uploaded later updates
                    // its photo, so the new one opens here.
                    ActivityNavigator.startActivity(self(), BigImagesActivity.newIntent(self(), myInfo.photo));
                }
            });

            setVoiceRecorded(!TextUtils.isEmpty(myInfo.audio_intr));
        }

        /**
         * Row texts act as state: validate treats an empty video or voice text as not chosen.
         */
        void setVideoSelected(boolean selected) {
            videoView.setText(selected ? getString(R.string.selected) : "");
        }

        void setVoiceRecorded(boolean voiceRecorded) {
            voiceView.setText(voiceRecorded ? getString(R.string.recorded) : "");
        }

        /**
         * Checks fields in a fixed order and shows a toast only for the first problem. Photo,
         * nickname, label and signature come from myInfo, while voice, union and video are judged
         * by the text their rows display. Returns false with no message while myInfo is still
         * null.
         */
        boolean validate() {
            if (myInfo == null) {
                return false;
            }
            if (TextUtils.isEmpty(myInfo.photo)) {
                ToastUtils.show(self(), R.string.anchor_apply_info_photo);
                return false;
            }
            if (TextUtils.isEmpty(myInfo.nickname)) {
                ToastUtils.show(self(), R.string.anchor_apply_info_nickname);
                return false;
            }
            if (TextUtils.isEmpty(myInfo.label_content)) {
                ToastUtils.show(self(), R.string.anchor_apply_info_label);
                return false;
            }
            if (TextUtils.isEmpty(myInfo.signature)) {
                ToastUtils.show(self(), R.string.anchor_apply_info_signature);
                return false;
            }
            String voiceInfo = voiceView.getText().toString();
            if (TextUtils.isEmpty(voiceInfo)) {
                ToastUtils.show(self(), R.string.anchor_apply_info_voice);
                return false;
            }
            String union = unionView.getText().toString();
            if (TextUtils.isEmpty(union)) {
                ToastUtils.show(self(), R.string.anchor_apply_info_union);
                return false;
            }
            String videoInfo = videoView.getText().toString();
            if (TextUtils.isEmpty(videoInfo)) {
                ToastUtils.show(self(), R.string.anchor_apply_info_video);
                return false;
            }
            return true;
        }
    }
}
