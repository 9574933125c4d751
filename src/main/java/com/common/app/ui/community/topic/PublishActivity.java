/*
 * Lets the user write a post of text plus images or one video, then uploads the media and sends
 * the post. The intent extra sets the mode, "publish_image" or "publish_video". The mode decides
 * which chooser opens at start, which add tile PicChooseAdapter shows, the rule for enabling
 * publish, and the type that is sent. selectedFiles is the one list of chosen media: chooser
 * results replace it, delete taps shrink it, and each change rebuilds the adapter items and
 * refreshes the publish button. Publishing uploads any files first, then calls publishDynamic with
 * the returned URLs.
 */
package com.common.app.ui.community.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.activity.ChooseVideoActivity;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.event.Label;
import com.common.app.listener.SimpleTextWatcher;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.base.BaseUrlConfig;
import com.common.app.network.body.DynamicBody;
import com.common.app.upload.OssUploader;
import com.orhanobut.logger.Logger;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.media.imagechoose.model.FileBean;
import com.common.app.upload.UploadCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;

public class PublishActivity extends BaseActivity implements PicChooseAdapter.OnClickPicListener {

    private PublishView publishView;
    private PicChooseAdapter picAdapter;
    /**
     * The source of truth for chosen media. Adapter items are rebuilt from it, and it is passed to
     * ChooseImagesActivity as the current selection.
     */
    private ArrayList<FileBean> selectedFiles;
    private String publishType;

    /**
     * data becomes publishType in onCreate. openChooser acts only on "publish_image" or
     * "publish_video".
     */
    public static Intent newIntent(Context context, String data) {
        return new Intent(context, PublishActivity.class).putExtra("intent_data_key", data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        // The order matters here. selectedFiles and publishType must be set before canPublish or
        // openChooser runs, and picAdapter must exist before openChooser fills it.
        selectedFiles = new ArrayList<>();
        publishView = new PublishView(this);
        publishType = getIntent().getStringExtra("intent_data_key");
        publishView.refreshPublishButton();
        picAdapter = new PicChooseAdapter(this);
        publishView.recyclerView.setAdapter(picAdapter);
        picAdapter.setOnClickPicListener(this);
        // The chooser for the current mode opens as soon as the screen is created.
        openChooser();
    }

    private void openChooser() {
        switch (publishType) {
            case "publish_image":
                fillImageItems();
                ActivityNavigator.startActivityWithStoragePermission(self(), ChooseImagesActivity.newIntent(self(), selectedFiles));
                break;
            case "publish_video":
                fillVideoItem();
                ActivityNavigator.startActivityWithStoragePermissionAlt(this, ChooseVideoActivity.createIntent(self()));
                break;
        }
    }

    @Override
    public void onDeleteImage(FileBean bean) {
        selectedFiles.remove(bean);
        publishView.refreshPublishButton();
        // After removal, openChooser rebuilds the tiles from the smaller list and also launches
        // the chooser for the current mode again.
        openChooser();
    }

    @Override
    public void onAddImageClick() {
        chooseImages();
    }

    @Override
    public void onAddVideoClick() {
        ActivityNavigator.startActivityWithStoragePermissionAlt(this, ChooseVideoActivity.createIntent(this));
    }

    private void chooseImages() {
        ActivityNavigator.startActivityWithStoragePermission(self(), ChooseImagesActivity.newIntent(self(), selectedFiles));
    }

    /**
     * Rebuilds the adapter items from selectedFiles and appends an "add" tile with an empty path
     * when l() is below 6.
     */
    private void fillImageItems() {
        picAdapter.k();
        picAdapter.a(selectedFiles);
        if (picAdapter.l() < 6) {
            picAdapter.a(new FileBean("", "add"));
        }
    }

    /**
     * Same rebuild for video mode, but with a limit of 1 and an "add_video" tile.
     */
    private void fillVideoItem() {
        picAdapter.k();
        picAdapter.a(selectedFiles);
        if (picAdapter.l() < 1) {
            picAdapter.a(new FileBean("", "add_video"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the selection unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 256:
                    // Case 256 reads a list and replaces the whole selection with it, so the
                    // chooser returns the full new set rather than items to add.
                    ArrayList<FileBean> resultFiles = data.getParcelableArrayListExtra("result_intent_data");
                    if (resultFiles != null) {
                        selectedFiles.clear();
                        selectedFiles.addAll(resultFiles);
                        fillImageItems();
                        publishView.refreshPublishButton();
                    }
                    break;
                case 257:
                    // Case 257 reads a single FileBean and makes it the only selected item.
                    FileBean video = data.getParcelableExtra("result_intent_data");
                    if (video != null) {
                        selectedFiles.clear();
                        selectedFiles.add(video);
                        fillVideoItem();
                        publishView.refreshPublishButton();
                    }
                    break;
            }
        }
    }

    private class PublishView extends ToolbarHelper {

        PublishView(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.publish_content)));
            // The button starts grey. refreshPublishButton switches both its color and its enabled
            // state.
            publishButton = createTitleWithColor(getString(R.string.publish), R.color.color_AAAAAA);
            addRightView(publishButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // canPublish is checked again at click time, on top of when the button state
                    // is refreshed.
                    if (canPublish()) {
                        submitPublish();
                    }
                }
            });
            recyclerView = findViewAlt(R.id.recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            // Lays the tiles out in a 3-column grid with 26 as the item spacing.
            recyclerView.addItemDecoration(new SpaceDecoration(26));
            contentEdit = findViewAlt(R.id.et_content);
            addressText = findViewAlt(R.id.tv_address);
            chooseCheckBox = findViewAlt(R.id.cb_choose);
            bindListeners();
        }

        private TextView publishButton;
        private RecyclerView recyclerView;
        private AppCompatEditText contentEdit;
        private TextView addressText;
        private AppCompatCheckBox chooseCheckBox;

        void bindListeners() {
            contentEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    refreshPublishButton();
                }
            });

            // The address line is always hidden on this screen.
            addressText.setVisibility(View.GONE);
            chooseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    refreshPublishButton();
                }
            });
        }

        String getContent() {
            return contentEdit.getEditableText().toString().trim();
        }

        /**
         * The checkbox must be checked in both modes. After that, image mode accepts text alone or
         * media, while video mode needs a file. Example: with the box checked, image mode, no
         * files and content "  hi ", the text trims to "hi" and the result is true. In video mode
         * the same input gives false.
         */
        boolean canPublish() {
            if (!chooseCheckBox.isChecked()) {
                return false;
            }
            if (TextUtils.equals("publish_image", publishType)) {
                return selectedFiles.size() != 0 || !TextUtils.isEmpty(getContent());
            } else {
                return selectedFiles.size() != 0;
            }
        }

        /**
         * Runs on text changes, checkbox changes and selection changes, so the button always
         * matches canPublish.
         */
        void refreshPublishButton() {
            boolean canPublish = canPublish();
            publishButton.setEnabled(canPublish);
            publishButton.setTextColor(ContextCompat.getColor(self(), canPublish ? R.color.color_ff3a61 : R.color.color_AAAAAA));
        }

    }

    @Override
    public void onBackPressed() {
        // Leaves at once only when nothing would be lost. Text is trimmed first, so
        // whitespace-only input leaves without asking.
        if (selectedFiles.size() == 0 && TextUtils.isEmpty(publishView.getContent())) {
            super.onBackPressed();
        } else {
            new CommonDialog.Builder(this).setMessage(getString(R.string.publish_give_up)).setConfirmListener(new CommonDialog.ButtonListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, View view) {
                    finish();
                }
            }).create().show();
        }

    }

    private LoadingDialog loadingDialog;

    /**
     * The dialog shown here is stored in loadingDialog, where the upload callbacks and the publish
     * request can reach it.
     */
    private void submitPublish() {
        loadingDialog = DialogUtils.showLoadingDialog(this);
        // Only image mode gets here with no files, because canPublish in video mode needs one. The
        // post then goes out as text only, with an empty image and video.
        if (selectedFiles.isEmpty()) {
            publishDynamic("", "");
        } else {
            if (TextUtils.equals(publishType, "publish_image")) {
                uploadImages();
            } else {
                uploadVideo();
            }
        }
    }

    private void uploadVideo() {
        // Replaces the dialog from submitPublish with a new one, so loadingDialog refers to the
        // dialog now on screen.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtils.showLoadingDialog(this);
        OssUploader uploader = new OssUploader(self(), selectedFiles);
        uploader.setProgressEnabled(true);
        uploader.setDuration(1000043246L);
        uploader.setProgressListener(new UploadCallback() {
            @Override
            public void onSuccess(LinkedList<String> linkedList) {
                // Only the first URL in the list becomes the video field. The publish request
                // dismisses the loading dialog; onFailure dismisses it when the upload fails.
                publishDynamic(linkedList.get(0), "");
            }

            @Override
            public void onProgress(long all, long current) {
                Logger.d("oss upload progress all:" + all + "-->" + current);
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }
        });
        uploader.startUpload();
    }

    private void uploadImages() {
        OssUploader uploader = new OssUploader(this, selectedFiles);
        uploader.setProgressEnabled(true);
        uploader.setProgressListener(new UploadCallback() {
            @Override
            public void onSuccess(LinkedList<String> linkedList) {
                // An empty URL list ends the flow without publishing and only closes the dialog.
                if (linkedList.size() > 0) {
                    // The URLs are joined with commas, so ["a", "b"] becomes "a,b". This is sent
                    // as image, with an empty video.
                    publishDynamic("", TextUtils.join(",", linkedList));
                } else if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onProgress(long l, long l1) {

            }

            @Override
            public void onFailure() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
        uploader.startUpload();
    }

    private void publishDynamic(String video, String image) {
        DynamicBody body = new DynamicBody();
        body.content = publishView.getContent();
        body.image = image;
        body.video = video;
        // Sends "1" for image mode and "2" otherwise. Text-only posts made in image mode also send
        // "1".
        body.type = TextUtils.equals("publish_image", publishType) ? "1" : "2";
        // The request runs on the io scheduler, and its result is handled on the main thread,
        // where the toast and finish() run.
        RetrofitClient.getInstance().getApi().publishDynamic(body.getForm())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(self(), loadingDialog) {
                    @Override
                    public void onSuccess(Object o) {
                        // The "publish_dynamic" label is posted on the default EventBus before the
                        // screen finishes, so subscribers learn that a post was made.
                        EventBus.getDefault().post(new Label("publish_dynamic"));
                        ToastUtils.show(self(), R.string.api_publish_success);
                        finish();
                    }
                });
    }

    public void onClick2UploadAgreement(View view) {
        // Opens the upload agreement page in WebViewActivity, using the agreement title string and
        // BaseUrlConfig.Upload_Agreement.
        ActivityNavigator.startActivity(self(), WebViewActivity.createIntent(self(), new WebViewActivity.WebData(getString(R.string.h5_upload_agreement), BaseUrlConfig.Upload_Agreement)));
    }
}
