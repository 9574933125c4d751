/*
 * Lets the user report a user or a piece of content. A reason is picked from a list fetched from
 * the server, and up to three images can be attached. On confirm the selected images are uploaded
 * first. The returned URLs are joined into one string and sent with the report; with no images an
 * empty string is sent. The selected reason lives in two fields: one holds the checked row view,
 * the other the option object whose id is submitted.
 */
package com.common.app.ui.home.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ScreenUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Option;
import com.common.app.ui.community.topic.PicChooseAdapter;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.media.imagechoose.model.FileBean;
import com.common.app.upload.OssUploader;
import com.common.app.upload.UploadCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ReportActivity extends BaseActivity implements PicChooseAdapter.OnClickPicListener {

    private ReportHeader headerHolder;
    private String targetId;
    private String sourceId;
    private String contentId;

    /**
     * The source of truth for attached images; picAdapter is rebuilt from it on every change.
     */
    private ArrayList<FileBean> selectedImages = new ArrayList<>();

    private OptionAdapter optionAdapter;
    private PicChooseAdapter picAdapter;
    /**
     * The row currently shown as checked, used to uncheck it when another row is tapped. Its
     * presence is what counts as "a reason was chosen".
     */
    private OptionViewHolder selectedHolder;
    /**
     * The option whose id is sent; it survives view recycling, unlike selectedHolder.
     */
    private Option selectedReason;

    private LoadingDialog loadingDialog;

    /**
     * For reporting a user from a source; contentId then reads as null in onCreate.
     */
    public static Intent createIntent(Context context, String targetId, String sourceId) {
        return new Intent(context, ReportActivity.class)
                .putExtra("intent_data_key", targetId)
                .putExtra("intent_data_key_two", sourceId);
    }

    /**
     * For reporting content; targetId and sourceId then read as null and are sent that way.
     */
    public static Intent createIntent(Context context, String contentId) {
        return new Intent(context, ReportActivity.class)
                .putExtra("intent_data_key_three", contentId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        headerHolder = new ReportHeader(this);
        targetId = getIntent().getStringExtra("intent_data_key");
        sourceId = getIntent().getStringExtra("intent_data_key_two");
        contentId = getIntent().getStringExtra("intent_data_key_three");

        optionAdapter = new OptionAdapter(this);
        headerHolder.optionList.setAdapter(optionAdapter);

        picAdapter = new PicChooseAdapter(this);
        headerHolder.imageList.setAdapter(picAdapter);
        picAdapter.setOnClickPicListener(this);

        loadOptions();
        refreshImageList();
    }

    private void loadOptions() {
        // Fetches reason options of type "7"; the list replaces any options already shown.
        RetrofitClient.getInstance().getApi().getOptions("7")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<Option>>() {

                    @Override
                    public void onSuccess(List<Option> options) {
                        handleOptions(options);
                    }

                    private void handleOptions(List<Option> options) {
                        optionAdapter.clear();
                        optionAdapter.addAll(options);
                    }
                });
    }

    // PicChooseAdapter.OnClickPicListener
    @Override
    public void onDeleteImage(FileBean imageFile) {
        // Removes by equals, then rebuilds the grid so the "add" cell can come back.
        selectedImages.remove(imageFile);
        refreshImageList();
    }

    // PicChooseAdapter.OnClickPicListener
    @Override
    public void onAddImageClick() {
        // Passes the current selection and a limit of 3 to the picker.
        ActivityNavigator.startActivityWithStoragePermission(this,
                ChooseImagesActivity.newIntent(self(), selectedImages, 3));
    }

    /**
     * Adds a placeholder "add" cell while fewer than 3 images are chosen: 2 images give 3 cells, 3
     * images give 3 cells and no add cell.
     */
    private void refreshImageList() {
        picAdapter.clear();
        picAdapter.addAll(selectedImages);
        if (picAdapter.getCount() < 3) {
            picAdapter.add(new FileBean("", "add"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results with request code 256. The returned list replaces the whole
        // selection rather than being appended; a missing list leaves it unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 256:
                    ArrayList<FileBean> files = data.getParcelableArrayListExtra("result_intent_data");
                    if (files != null) {
                        selectedImages.clear();
                        selectedImages.addAll(files);
                        refreshImageList();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Action bar: Confirm
     */
    public void onSubmit() {
        // Stops with a toast when no reason is chosen; otherwise it submits at once or uploads
        // first, depending on whether any image is attached.
        if (!checkReportType()) {
            return;
        }
        // 判断是否选择了图片来上传
        if (selectedImages.isEmpty()) {
            submitWithoutImages();
        } else {
            uploadImagesThenSubmit();
        }
    }

    private boolean checkReportType() {
        if (selectedHolder == null) {
            ToastUtils.show(this, R.string.please_choose_report_type);
            return false;
        }
        return true;
    }

    private void submitWithoutImages() {
        // The dialog is stored so the report observer can use it.
        loadingDialog = DialogUtils.showLoadingDialog(this);
        // 图片地址为空
        submitReport("");
    }

    private void uploadImagesThenSubmit() {
        // 显示正在加载等待框
        loadingDialog = DialogUtils.showLoadingDialog(this);
        uploadImages(selectedImages);
    }

    private void uploadImages(ArrayList<FileBean> files) {
        // Uploads the chosen files; the callback runs once the uploader finishes.
        OssUploader uploader = new OssUploader(self(), files);
        uploader.setProgressListener(new UploadCallback() {
            @Override
            public void onSuccess(LinkedList<String> urls) {
                // The report request dismisses the dialog; onFailure dismisses it when the upload
                // fails. For example, ["u1","u2"] becomes "u1,u2".
                if (urls.size() > 0) {
                    // 把所有添加的图片链接组合成逗号分隔的字符串
                    String imgs_url = TextUtils.join(",", urls);
                    submitReport(imgs_url);
                } else if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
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

    /**
     * 最后提交报告信息接口
     *
     * @param img_url 上传的图片地址
     */
    private void submitReport(String img_url) {
        // selectedHolder is non-null here only because onSubmit checks it first. The reason id is
        // read from the option that was last tapped.
        RetrofitClient.getInstance().getApi().submitReport(targetId, selectedReason.id, img_url, sourceId, contentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, loadingDialog) {

                    @Override
                    public void onSuccess(Object object) {
                        // On success a toast is shown and the screen closes.
                        ToastUtils.show(self(), R.string.api_success);
                        ReportActivity.this.finish();
                    }
                });
    }

    @Override
    public void onAddVideoClick() {

    }

    /**
     * Rows are recycled. setData re-checks a row only when its option is the same object as
     * selectedReason, and makes that row the tracked holder again so later taps uncheck the right
     * view.
     */
    private class OptionViewHolder extends BaseViewHolder<Option> {
        private AppCompatCheckedTextView optionCheckBox;
        private Option selectedOption;

        OptionViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_report_option);

            optionCheckBox = $(R.id.tv_option);
        }

        @Override
        public void setData(Option option) {
            super.setData(option);

            // Captured per bind so the click listener selects the option this row shows now.
            selectedOption = option;
            optionCheckBox.setText(option.name);
            optionCheckBox.setChecked(option == selectedReason);
            if (option == selectedReason) {
                selectedHolder = OptionViewHolder.this;
            }
            optionCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecks the previous row first, so at most one visible row stays checked.
                    if (selectedHolder != null) {
                        selectedHolder.optionCheckBox.setChecked(false);
                    }
                    selectedHolder = OptionViewHolder.this;
                    selectedReason = selectedOption;
                    selectedHolder.optionCheckBox.setChecked(true);
                }
            });
        }
    }

    private class OptionAdapter extends RecyclerArrayAdapter<Option> {

        OptionAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionViewHolder(parent);
        }
    }

    /**
     * Builds the title bar, whose confirm button triggers onSubmit, and sets up the option list
     * and the image grid.
     */
    private class ReportHeader extends ToolbarHelper {
        private RecyclerView optionList;
        private RecyclerView imageList;

        ReportHeader(Activity activity) {
            super(activity);

            // 设置标题栏
            addView(createTitle(getString(R.string.report)));
            addRightView(
                    createTitleWithColor(getString(R.string.confirm), R.color.color_ff3a61),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReportActivity.this.onSubmit();
                        }
                    });

            optionList = findView(R.id.recyclerView_option);
            optionList.setLayoutManager(new LinearLayoutManager(activity));
            // Options are separated by 2 px dividers inset by 12dp.
            optionList.addItemDecoration(new DividerDecoration(
                    ContextCompat.getColor(activity, R.color.color_EEEEEE),
                    2,
                    (int) ScreenUtils.dpToPx(activity, 12f),
                    0
            ));

            imageList = findView(R.id.recyclerView_image);
            // Three columns, matching the three-image limit, so a full selection fills one row.
            imageList.setLayoutManager(new GridLayoutManager(activity, 3));
            imageList.addItemDecoration(new SpaceDecoration((int) ScreenUtils.dpToPx(activity, 12f)));
        }
    }
}
