/*
 * Shows the user's own album and video lists as two tabs and lets the user add to the one in view.
 * onCreate wires a two-tab layout to a ViewPager that holds an AlbumListFragment and a
 * VideoListFragment. The add button opens the image or video chooser depending on the current
 * page, and onActivityResult uploads the chosen files through OssUploader. The returned object
 * names are joined with commas and posted with format 1 for images or 2 for a video, and the
 * matching fragment is then refreshed. progressDialog spans both the upload and the post that
 * follows it.
 */
package com.common.app.ui.wo.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.R;
import com.common.app.common.adapter.TabPagerAdapter;
import com.common.app.common.adapter.TabSelectListener;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.activity.ChooseVideoActivity;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.common.widget.tab.DachshundTabLayout;
import com.common.app.common.widget.tab.TabItemFactory;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.MyInfo;
import com.common.app.ui.home.details.fragment.AlbumListFragment;
import com.common.app.ui.home.details.fragment.VideoListFragment;
import com.common.app.upload.OssUploader;
import com.google.android.material.tabs.TabLayout;
import com.media.imagechoose.model.FileBean;
import com.common.app.upload.UploadCallback;

import java.util.LinkedList;
import java.util.List;

public class MyDynamicActivity extends BaseActivity {

    private DynamicTitleBar titleBar;
    private MyInfo info;
    private AlbumListFragment photoFragment;
    private VideoListFragment videoFragment;
    /**
     * Holds the dialog opened by the latest upload. The upload's failure handler dismisses it
     * directly, and on success it is passed to the follow-up request's BaseObserver.
     */
    private LoadingDialog progressDialog;

    public static Intent createIntent(Context context, MyInfo info) {
        return new Intent(context, MyDynamicActivity.class)
                .putExtra("intent_data_key", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dynamic);
        titleBar = new DynamicTitleBar(this);
        info = getIntent().getParcelableExtra("intent_data_key");
        setupTabs();
    }

    /**
     * The fragments are kept in fields as they are created so that submitDynamic can refresh the
     * right one. Their order, album then video, must match the tab order in setupTabItems.
     */
    private void setupTabs() {
        titleBar.setupTabItems();
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(
                getSupportFragmentManager(),
                new Fragment[] {
                    photoFragment = new AlbumListFragment(),
                    videoFragment = new VideoListFragment()
        });
        titleBar.viewPager.setAdapter(tabPagerAdapter);
        titleBar.selectTab(0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored. Code 256 expects a list of images under
        // "result_intent_data", and 257 expects a single video under the same key. Any other code
        // does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 256:
                    List<FileBean> images = data.getParcelableArrayListExtra("result_intent_data");
                    if (!images.isEmpty()) {
                        uploadFiles(images);
                    }
                    break;
                case 257:
                    FileBean video = data.getParcelableExtra("result_intent_data");
                    if (video != null) {
                        uploadFile(video);
                    }
                    break;
            }
        }
    }

    /**
     * Uploads the chosen images with progress enabled. On success the returned names are joined,
     * so names x and y become "x,y", and posted as format 1.
     */
    private void uploadFiles(List<FileBean> images) {
        progressDialog = DialogUtils.showLoadingDialog(this);
        // Files go up in selection order, so the batch keeps the user's order.
        OssUploader ossUploader = new OssUploader(self(), images);
        ossUploader.setProgressEnabled(true);
        ossUploader.setProgressListener(new UploadCallback() {
            @Override
            public void onSuccess(LinkedList<String> objects) {
                submitDynamic(TextUtils.join(",", objects), 1);
            }

            @Override
            public void onProgress(long sum, long total) {
                // Progress is only logged, so nothing on screen shows it.
                com.orhanobut.logger.Logger.d("oss upload progress all:" + sum + "-->" + total);
            }

            @Override
            public void onFailure() {
                // On success the album request closes the dialog.
                progressDialog.dismiss();
            }
        });
        ossUploader.startUpload();
    }

    /**
     * Follows the same flow for a single video, posting its result as format 2. setDuration gets a
     * fixed value before the upload starts.
     */
    private void uploadFile(FileBean bean) {
        progressDialog = DialogUtils.showLoadingDialog(this);
        OssUploader ossUploader = new OssUploader(self(), bean);
        ossUploader.setProgressEnabled(true);
        ossUploader.setDuration(1000043247L);
        ossUploader.setProgressListener(new UploadCallback() {
            @Override
            public void onSuccess(LinkedList<String> objects) {
                submitDynamic(TextUtils.join(",", objects), 2);
            }

            @Override
            public void onProgress(long sum, long total) {
                com.orhanobut.logger.Logger.d("oss upload progress all:" + sum + "-->" + total);
            }

            @Override
            public void onFailure() {
                // On failure the dialog closes here and nothing is posted.
                progressDialog.dismiss();
            }
        });
        ossUploader.startUpload();
    }

    /**
     * 1 相册，2 视频
     * @param format
     * @param url
     */
    private void submitDynamic(String url, final int format) {
        // progressDialog goes to BaseObserver, so this post shares the dialog that the upload
        // opened.
        RetrofitClient.getInstance()
                .getApi()
                .addDynamic(format, url)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, progressDialog) {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtils.show(self(), R.string.api_upload_success);
                        // Any format other than 1 refreshes the video list.
                        if (format == 1) {
                            photoFragment.refresh();
                        } else {
                            videoFragment.refresh();
                        }
                    }
                });
    }

    private class DynamicTitleBar extends ToolbarHelper {

        private DachshundTabLayout tabLayout;
        private AppCompatCheckedTextView[] tabCheckBoxes;
        private ViewPager viewPager;
        private TextView addButton;

        DynamicTitleBar(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.my_dynamic)));
            addButton = createRightTitle(R.drawable.my_moving_add_photo);
            addRightView(addButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page is read at click time, so it does not matter that viewPager is
                    // found after this listener is set. Page 0 opens the image chooser and page 1
                    // the video chooser, each through a storage-permission helper.
                    int pos = viewPager.getCurrentItem();
                    switch (pos) {
                        case 0:
                            ActivityNavigator.startActivityWithStoragePermission(self(), ChooseImagesActivity.createIntent(self()));
                            break;
                        case 1:
                            ActivityNavigator.startActivityWithStoragePermissionAlt(self(), ChooseVideoActivity.createIntent(self()));
                            break;
                    }
                }
            });
            viewPager = findView(R.id.viewPager);
            tabLayout = findView(R.id.tabLayout);
            // A limit of 3 is more than the two pages, so both fragments stay alive while the user
            // swipes between them.
            viewPager.setOffscreenPageLimit(3);
        }

        void setupTabItems() {
            // The album icon is set up front to match the first tab before any selection happens.
            addButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.my_moving_add_photo, 0);
            tabCheckBoxes = new AppCompatCheckedTextView[2];
            tabLayout.addTab(tabLayout.newTab().setCustomView(
                            tabCheckBoxes[0] = TabItemFactory.createTab(
                                    self(),
                                    getString(R.string.my_album)
                            )
                    )
            );
            tabLayout.addTab(tabLayout.newTab().setCustomView(
                    tabCheckBoxes[1] = TabItemFactory.createTab(
                            self(),
                            getString(R.string.my_video)
                    )
                    )
            );
            tabLayout.bindViewPager(viewPager, tabCheckBoxes, false);
            // The base listener runs first, then the add button's icon is swapped to match the
            // page: the photo icon for 0 and the video icon for 1.
            tabLayout.addOnTabSelectedListener(new TabSelectListener(viewPager, tabCheckBoxes){
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    int pos = tab.getPosition();
                    switch (pos) {
                        case 0:
                            addButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.my_moving_add_photo, 0);
                            break;
                        case 1:
                            addButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.my_moving_add_video, 0);
                            break;
                    }
                }
            });
        }

        /**
         * The position must name an existing tab, and with two tabs only 0 and 1 do.
         */
        void selectTab(int position) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            assert tab != null;
            tab.select();
        }
    }
}
