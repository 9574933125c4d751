/*
 * Profile-editing screen. On every resume it fetches the user's info, stores it through
 * UserPrefs.updateInfo, and binds it into PersonalInfoHolder's views. Each onClick2 handler opens
 * an editor screen with the current myInfo. An avatar pick comes back through onActivityResult, is
 * previewed at once, and is then uploaded by OssUploader; updatePhoto saves the first returned
 * path as the "photo" field. One loading dialog spans both the upload and the save request.
 */
package com.common.app.ui.wo.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.activity.BigImagesActivity;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.MyInfo;
import com.common.app.network.session.UserPrefs;
import com.media.imagechoose.model.FileBean;
import com.media.imagechoose.util.FileUtils;
import com.common.app.upload.OssUploader;
import com.common.app.upload.UploadCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedList;

public class PersonalActivity extends BaseActivity {

    /**
     * Last profile returned by getMyInfo. It is null until the first load succeeds, and the click
     * handlers pass whatever it holds to the editor screens.
     */
    private MyInfo myInfo;
    /**
     * Created in onCreate before any load, because handleInfo, onActivityResult and onPhotoUpdated
     * all write into its views.
     */
    private PersonalInfoHolder infoHolder;

    public static Intent newIntent(Context context) {
        return new Intent(context, PersonalActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        infoHolder = new PersonalInfoHolder(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes changes saved in the editor screens appear when the user
        // returns here.
        loadInfo();
    }

    private void loadInfo() {
        // The request runs on the io scheduler and the result is delivered on the main thread,
        // since handleInfo updates views.
        RetrofitClient.getInstance().getApi().getMyInfo()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<MyInfo>() {
                    @Override
                    public void onSuccess(MyInfo data) {
                        handleInfo(data);
                    }

                    public void handleInfo(MyInfo data) {
                        // The fresh info goes to UserPrefs.updateInfo before binding, so the stored
                        // profile matches what this screen shows.
                        UserPrefs.getInstance().updateInfo(data);
                        myInfo = data;
                        infoHolder.bindInfo(myInfo);
                    }
                });
    }

    /**
     * 编辑个性签名
     */
    public void onClick2Signature(View view) {
        ActivityNavigator.startActivity(this, EditSignatureActivity.newIntent(this, myInfo));
    }

    /**
     * 编辑交友目的
     */
    public void onClick2MakeFriends(View view) {
        // The same OneChooseActivity serves four fields on this screen; only the string key passed
        // with myInfo differs between them.
        ActivityNavigator.startActivity(this, OneChooseActivity.newIntent(this, myInfo, "my_edit_make_friends"));
    }

    /**
     * 编辑情感状态
     */
    public void onClick2Emotion(View view) {
        ActivityNavigator.startActivity(this, OneChooseActivity.newIntent(this, myInfo, "my_edit_emotion"));
    }

    /**
     * 编辑个人标签
     */
    public void onClick2Label(View view) {
        ActivityNavigator.startActivity(this, MoreChooseActivity.newIntent(this, myInfo));
    }

    /**
     * 编辑身高
     */
    public void onClick2Height(View view) {
        ActivityNavigator.startActivity(this, OneChooseActivity.newIntent(this, myInfo, "my_edit_height"));
    }

    /**
     * 编辑年龄
     */
    public void onClick2Age(View view) {
        ActivityNavigator.startActivity(this, OneChooseActivity.newIntent(this, myInfo, "my_edit_age"));
    }

    /**
     * 编辑头像
     */
    public void onClick2ChooseImage(View view) {
        // Unlike the other editors, this one goes through startActivityWithStoragePermission. The
        // chosen file returns in onActivityResult.
        ActivityNavigator.startActivityWithStoragePermission(this, ChooseImagesActivity.newIntent(this, false, true));
    }

    /**
     * 编辑昵称
     */
    public void onClick2EditNickname(View view) {
        ActivityNavigator.startActivity(this, EditNicknameActivity.newIntent(this, myInfo));
    }

    /**
     * 编辑线路
     */
    public void onClick2Line(View view) {
        ActivityNavigator.startActivity(this, EditLineActivity.newIntent(this, myInfo));
    }

    /**
     * 编辑wechat号
     */
    public void onClick2Wechat(View view) {
        ActivityNavigator.startActivity(this, EditWechatActivity.newIntent(this, myInfo));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 256 is handled; every other result is ignored
        // here.
        if (resultCode == RESULT_OK && requestCode == 256) {
            assert data != null;
            // The chosen file arrives as a FileBean under "result_intent_data". When it is null,
            // both the preview and the upload are skipped.
            FileBean fileBean = (FileBean) data.getParcelableExtra("result_intent_data");
            if (fileBean != null) {

                // 立即加载图片
                com.bumptech.glide.Glide.with(this).load(fileBean.getAccessPath()).apply(ImageOptions.userAvatarOptions()).into(infoHolder.faceView);
                // 上传头像到服务器
                uploadPhoto(fileBean.getDisplayPath(PersonalActivity.this));
            }
        }
    }

    /**
     * Uploads the local file, then saves the first returned path as the "photo" field. The photo
     * request dismisses the loading dialog; onFailure dismisses it when the upload fails.
     */
    private void uploadPhoto(final String path) {
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        // The uploader gets a new FileBean built from the path string alone.
        OssUploader ossUploader = new OssUploader(this, new FileBean(path));
        ossUploader.setProgressListener(new UploadCallback() {
            @Override
            public void onProgress(long currently, long max) {

            }

            // The local file is deleted on success even when no path came back. onFailure leaves
            // the file in place.
            @Override
            public void onSuccess(LinkedList<String> paths) {
                // When the path list is null or empty, updatePhoto is not called, so the dialog is
                // dismissed here instead.
                if (paths!=null&&paths.size() > 0) {
                    updatePhoto(paths.getFirst(), loadingDialog);
                } else if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // 删除裁剪的照片
                FileUtils.deleteFile(path);
            }

            @Override
            public void onFailure() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
        ossUploader.startUpload();
    }

    /**
     * Sends the uploaded path as the new "photo" value. loadingDialog goes to BaseObserver so that
     * this request ends the dialog started in uploadPhoto.
     */
    private void updatePhoto(String paths, LoadingDialog loadingDialog) {
        RetrofitClient.getInstance().getApi().updateInfo("photo", paths)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(this, loadingDialog) {
                    @Override
                    public void onSuccess(String data) {
                        onPhotoUpdated(data);
                    }

                    public void onPhotoUpdated(String data) {
                        // Changing myInfo in place also changes the image the avatar click opens,
                        // because bindInfo's listener captured this same object and reads photo at
                        // click time.
                        if (myInfo != null) {
                            myInfo.photo = data;
                        }
                        ToastUtils.show(PersonalActivity.this.self(), R.string.api_change_success);
                        // thumbnail(0.1f) makes Glide show a copy at one tenth of the target size
                        // while the full image loads.
                        com.bumptech.glide.Glide.with(PersonalActivity.this.self()).load(data).thumbnail(0.1f).apply(ImageOptions.userAvatarOptions()).into(infoHolder.faceView);
                    }
                });
    }

    /**
     * Holds the screen's view references. It is built once in onCreate, while bindInfo runs after
     * every successful load.
     */
    private class PersonalInfoHolder extends ToolbarHelper {
        private CircleImageView faceView;
        private TextView nicknameView;
        private TextView idView;
        private TextView sexView;
        private TextView ageView;
        private TextView heightView;
        private TextView labelView;
        private TextView emotionView;
        private TextView makeFriendsView;
        private TextView signatureView;

        private View tagLayout;
        private TextView lineView;
        private TextView wechatView;

        PersonalInfoHolder(Activity activity) {
            super(activity);
            // Adds the titled toolbar before the field views are looked up.
            addView(createTitle(PersonalActivity.this.getString(R.string.data_editing)));
            faceView = findViewAlt(R.id.iv_face);
            nicknameView = findViewAlt(R.id.tv_nickname);
            idView = findViewAlt(R.id.tv_id);
            sexView = findViewAlt(R.id.tv_sex);
            ageView = findViewAlt(R.id.tv_age);
            heightView = findViewAlt(R.id.tv_height);
            labelView = findViewAlt(R.id.tv_label);
            emotionView = findViewAlt(R.id.tv_emotion);
            makeFriendsView = findViewAlt(R.id.tv_make_friends);
            signatureView = findViewAlt(R.id.tv_signature);
            tagLayout = findViewAlt(R.id.rl_tag);
            lineView = findViewAlt(R.id.tv_line);
            wechatView = findViewAlt(R.id.tv_wechat);
        }

        /**
         * Each call rebinds every field and replaces the avatar click listener, so the listener
         * always refers to the most recent info object.
         */
        void bindInfo(final MyInfo info) {
            ImageLoader.getInstance().load(PersonalActivity.this.self(), info.photo, faceView, ImageOptions.userAvatarOptions());
            nicknameView.setText(info.nickname);
            idView.setText(info.ltid);
            sexView.setText(info.getSex());
            ageView.setText(info.age);
            // The unit is appended to the raw value; for example, a height of "175" shows as
            // "175cm".
            heightView.setText(String.format("%s%s", info.height, "cm"));
            labelView.setText(info.label_content);
            emotionView.setText(info.emotion_content);
            makeFriendsView.setText(info.purpose_content);
            signatureView.setText(info.signature);
            // TextUtils.equals accepts null, so the tag row is hidden only when gender is exactly
            // "1"; null or any other value shows it.
            int sex = TextUtils.equals(info.gender, "1") ? View.GONE : View.VISIBLE;
            tagLayout.setVisibility(sex);
            lineView.setText(info.line);
            wechatView.setText(info.wechat);
            faceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click opens the full image of info.photo as it stands when tapped, not
                    // as it was at bind time.
                    ActivityNavigator.startActivity(PersonalActivity.this.self(),
                            BigImagesActivity.newIntent(PersonalActivity.this.self(), info.photo));
                }
            });
        }
    }
}
