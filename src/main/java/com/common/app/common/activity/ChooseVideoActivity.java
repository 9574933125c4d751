/*
 * Lets the user pick videos from the device's media folders, or record a new one, and hands the
 * choice back to the caller as an activity result under result_intent_data. A media scan fills the
 * folder popup and shows the first folder in a three-column grid, with a record tile at the front;
 * picking another folder refills the grid the same way. The intent_data_key extra switches between
 * two modes. In single choice, one tap returns a single FileBean. In multi choice, taps toggle
 * items into selectedFiles up to maxSelectCount, and a toolbar confirm item returns the list.
 */
package com.common.app.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.base.ToolbarMenuItems;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.TimeUtils;
import com.common.app.common.util.ToastUtils;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.media.imagechoose.listener.ImageListener;
import com.media.imagechoose.model.FileBean;
import com.media.imagechoose.model.ImageFolder;

import java.util.ArrayList;
import java.util.List;

public class ChooseVideoActivity extends BaseActivity {


    /**
     * 选择视频的最大个数
     */
    public static int maxSelectCount = 6;


    /**
     * Read once from the intent_data_key extra. False means a tap on a video returns it at once;
     * true means taps toggle selection and a confirm menu item returns the list.
     */
    private boolean multiChoose;

    /**
     * 所有选择的返回
     */
    private ArrayList<FileBean> selectedFiles;

    /**
     * Popup listing the scanned folders; choosing one replaces currentFolder and refills the grid.
     */
    private ImageFolderPopup folderPicker;
    /**
     * Folder whose images are on screen, set first from the scan result and then from popup
     * choices.
     */
    private ImageFolder currentFolder;
    private ChooseVideoView header;


    private VideoAdapter adapter;
    /**
     * Only created in multi-choice mode, so it is only touched from code guarded by multiChoose.
     */
    private ToolbarMenuItems menuHelper;


    public static Intent createIntent(Context context) {
        return new Intent(context, ChooseVideoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_imgs);


        multiChoose = getIntent().getBooleanExtra("intent_data_key", false);

        header = new ChooseVideoView(this);
        adapter = new VideoAdapter(this);

        header.recyclerView.setAdapterWithProgress(adapter);

        // Kept across folder switches. Selection lives both in this list and in each FileBean's
        // selected flag, and the item click handler updates both together.
        selectedFiles = new ArrayList<>();


        folderPicker = new ImageFolderPopup(this);
        folderPicker.setOnClickChooseImageListener(new ImageFolderPopup.OnChooseImageListener() {
            @Override
            public void onChooseImage(ImageFolder folder) {
                currentFolder = folder;
                adapter.clear();
                // Clearing first and re-adding the record tile keeps it at position 0 for every
                // folder.
                adapter.addAll(new FileBean(true));//第一项设置为视频，打开相机，可以录视频
                adapter.addAll(currentFolder.images);
                header.showTitle(currentFolder.getName());
            }
        });

        header.recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping recordView opens the folder popup, not the recorder; recording starts
                // from the record tile in the grid.
                folderPicker.showAtBottom(v);
            }
        });

        // The grid is filled only when the scan reports its folders.
        loadVideos();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (multiChoose) {
            // The menu is inflated into the header's toolbar rather than the menu passed in, and
            // only in multi-choice mode.
            header.toolbar.inflateMenu(R.menu.menu_view);

            menuHelper = new ToolbarMenuItems(header.toolbar);
            // The confirm title carries the live selection count, 0 at first; the item click
            // handler rewrites it after each toggle.
            menuHelper.setFirstTitle(String.format(getString(R.string.confirm_s), String.valueOf(selectedFiles.size())));
            menuHelper.firstItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Confirming with nothing selected only shows a hint and keeps the screen
                    // open.
                    if (selectedFiles.isEmpty()) {
                        ToastUtils.show(self(), getString(R.string.least_one_choice));

                    } else {

                        setResult(RESULT_OK, new Intent()
                                .putParcelableArrayListExtra("result_intent_data", selectedFiles));
                        finish();
                    }
                    return false;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }


    private void loadVideos() {
        com.media.imagechoose.MediaScanner scanner = new com.media.imagechoose.MediaScanner(this, new ImageListener() {
            @Override
            public void onScanStart() {

            }

            @Override
            public void onScanFinished(List<ImageFolder> imageFolders) {
                folderPicker.setFolders(imageFolders);
                // Assumes the scan yields at least one folder; the first one is shown initially.
                currentFolder = imageFolders.get(0);
                header.showTitle(currentFolder.getName());
                showVideos();
            }
        });

        scanner.startScan();

    }


    private void showVideos() {
        adapter.clear();
        adapter.addAll(new FileBean(true));//第一项设置为视频，打开相机，可以录视频
        adapter.addAll(currentFolder.images);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // A result with request code 258 carries the recorded file's path under
            // result_intent_data and is wrapped as a FileBean of type video. Any other request
            // code or a cancelled result leaves the screen open.
            if (requestCode == 258) {
                String videoPath = data.getStringExtra("result_intent_data");

                FileBean recordedVideo = new FileBean(videoPath, "video", "user_shooting");
                if (multiChoose) {
                    // In multi-choice mode the recording goes to the front of the current
                    // selection, and the whole list is returned at once without the confirm step.
                    selectedFiles.add(0, recordedVideo);
                    setResult(RESULT_OK, new Intent()
                            .putParcelableArrayListExtra("result_intent_data", selectedFiles));
                    finish();
                } else {
                    setResult(RESULT_OK, new Intent()
                            .putExtra("result_intent_data", recordedVideo));
                    finish();
                }
            }
        }
    }


    class ChooseVideoView extends ToolbarHelper {
        private TextView nameView;
        private View recordView;
        private EasyRecyclerView recyclerView;


        ChooseVideoView(Activity activity) {
            super(activity);

            addView(createTitle(getString(R.string.choose_video)));

            recyclerView = activity.findViewById(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            SpaceDecoration decoration = new SpaceDecoration(1);

            recyclerView.addItemDecoration(decoration);

            nameView = findView(R.id.tv_name);

            recordView = findView(R.id.ll_record_view);
        }

        /**
         * Called each time a folder is shown; besides the folder name it also makes the folder
         * button visible.
         */
        void showTitle(String title) {
            nameView.setText(title);

            recordView.setVisibility(View.VISIBLE);
        }
    }


    class VideoItemHolder extends BaseViewHolder<FileBean> {

        private ImageView thumbnail;
        private TextView cameraLabel;
        private TextView timeLabel;
        private AppCompatCheckedTextView checkBox;
        private ImageView playIcon;

        VideoItemHolder(ViewGroup parent, int res) {
            super(parent, res);

            thumbnail = $(R.id.iv);
            cameraLabel = $(R.id.tv_camera);
            timeLabel = $(R.id.tv_time);
            checkBox = itemView.findViewById(R.id.check);
            playIcon = $(R.id.iv_play);
        }

        @Override
        public void setData(final FileBean file) {
            super.setData(file);

            // Holders are recycled, so both branches set every view's visibility and replace the
            // click listener rather than relying on the previous bind.
            if (file.isVideo()) {
                checkBox.setVisibility(View.GONE);
                thumbnail.setVisibility(View.GONE);
                cameraLabel.setVisibility(View.VISIBLE);

                // Resets the hidden thumbnail so a recycled holder drops the previous video's
                // image.
                thumbnail.setImageResource(com.common.app.R.drawable.load_default_image);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The record tile hands off to the video recorder through
                        // ActivityNavigator.
                        ActivityNavigator.startVideoRecord(self());
                    }
                });
                playIcon.setVisibility(View.GONE);
                timeLabel.setVisibility(View.GONE);

            } else {

                cameraLabel.setVisibility(View.GONE);
                playIcon.setVisibility(View.VISIBLE);
                //设置数据
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(file.isSelected());
                thumbnail.setVisibility(View.VISIBLE);
                timeLabel.setVisibility(View.VISIBLE);
                timeLabel.setText(TimeUtils.formatTime(file.getSize(), ""));

                // Glide loads the thumbnail from the file's access path and shows the default
                // image while loading and on failure.
                Glide.with(self())
                        .load(file.getAccessPath())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.load_default_image).error(R.drawable.load_default_image))
                        .into(thumbnail);

                //设置事件
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (multiChoose) {
                            if (file.isSelected()) {
                                // remove(Object) matches by FileBean.equals. The flag and checkbox
                                // are cleared along with it so the grid and the list stay in step.
                                selectedFiles.remove(file);
                                file.setSelected(false);
                                checkBox.setChecked(false);
                            } else {
                                // The limit is checked before adding. With maxSelectCount 6 and
                                // six already chosen, a seventh tap only shows a toast and leaves
                                // the item unchecked. Being static, the limit is shared by every
                                // instance.
                                if (selectedFiles.size() == maxSelectCount) {
                                    ToastUtils.show(self(), String.format(getString(R.string.choose_more_pictures_s), String.valueOf(maxSelectCount)));
                                } else {
                                    file.setSelected(true);
                                    selectedFiles.add(file);
                                    checkBox.setChecked(true);
                                }
                            }
                            // Runs after either toggle, so the confirm title always matches
                            // selectedFiles.size().
                            menuHelper.setFirstTitle(String.format(getString(R.string.confirm_s), String.valueOf(selectedFiles.size())));

                        } else {
                            // In single-choice mode the tapped file is returned immediately as one
                            // parcelable extra.
                            setResult(RESULT_OK, new Intent()
                                    .putExtra("result_intent_data", file));
                            finish();
                        }
                    }
                });
            }

        }

    }


    class VideoAdapter extends RecyclerArrayAdapter<FileBean> {

        VideoAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<FileBean> OnCreateViewHolder(ViewGroup parent, int viewType) {
            // Every item, the record tile included, uses one layout; VideoItemHolder picks which
            // views to show by isVideo().
            return new VideoItemHolder(parent, R.layout.item_choose_video);
        }
    }

}
