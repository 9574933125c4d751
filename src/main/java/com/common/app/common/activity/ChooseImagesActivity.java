/*
 * Scans the media store, fills a folder popup, and shows the first folder's images in a
 * three-column grid, with an optional leading camera cell. Selection lives in selectedFiles,
 * seeded from the intent and marked onto each folder's files by markSelected whenever a folder is
 * shown. In multiple choice, taps toggle selection up to maxSelectCount and the toolbar confirm
 * item returns the list; in single choice a tap returns that file at once. A photo taken from the
 * camera cell comes back through onActivityResult and is returned the same way, placed first in
 * multiple choice.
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
import com.common.app.common.util.ImagePicker;
import com.common.app.common.util.ToastUtils;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.media.imagechoose.MediaScanner;
import com.media.imagechoose.listener.ImageListener;
import com.media.imagechoose.model.FileBean;
import com.media.imagechoose.model.ImageFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the media store, by folder. Multiple choice returns the ArrayList of FileBean
 * under "result_intent_data" on confirm; single choice returns the tapped FileBean. With the camera
 * on, the first cell takes a photo instead.
 */
public class ChooseImagesActivity extends BaseActivity {
    /**
     * Request code for the camera launch, matched in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 260;

    private boolean multiChoose;
    private boolean camera;
    private int maxSelectCount;
    /**
     * The list that is shown checked, toggled by taps and returned as the result.
     */
    private ArrayList<FileBean> selectedFiles;
    /**
     * Set when the camera cell launches the camera and read when its result arrives; it stays null
     * until then.
     */
    private String photoPath;

    private ImageFolderPopup folderPicker;
    private ImageFolder currentFolder;
    private ChooseImagesView header;
    private ImageAdapter adapter;
    private ToolbarMenuItems menuHelper;

    /**
     * Multiple choice with a limit and preselection; the camera extra is not set, so the camera
     * cell is off.
     */
    public static Intent newIntent(Context context, ArrayList<FileBean> selected, int maxCount) {
        return new Intent(context, ChooseImagesActivity.class)
                .putExtra("intent_data_key", true)
                .putExtra("intent_data_key_two", maxCount)
                .putParcelableArrayListExtra("intent_data_key_three", selected);
    }

    public static Intent newIntent(Context context, ArrayList<FileBean> selected) {
        return newIntent(context, selected, 6);
    }

    /**
     * No limit or preselection is sent, so onCreate falls back to 6 and to an empty list.
     */
    public static Intent newIntent(Context context, boolean multiChoose, boolean camera) {
        return new Intent(context, ChooseImagesActivity.class)
                .putExtra("intent_data_key", multiChoose)
                .putExtra("intent_data_key_four", camera);
    }

    /**
     * Multiple choice, nothing preselected, limit 6.
     */
    public static Intent createIntent(Context context) {
        return newIntent(context, new ArrayList<FileBean>());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_imgs);

        multiChoose = getIntent().getBooleanExtra("intent_data_key", false);
        maxSelectCount = getIntent().getIntExtra("intent_data_key_two", 6);
        camera = getIntent().getBooleanExtra("intent_data_key_four", false);
        ArrayList<FileBean> preselected = getIntent().getParcelableArrayListExtra("intent_data_key_three");
        // A missing preselection extra becomes an empty list, so the list is never null
        // afterwards.
        selectedFiles = preselected != null ? preselected : new ArrayList<FileBean>();

        header = new ChooseImagesView(this);
        adapter = new ImageAdapter(this);
        header.recyclerView.setAdapterWithProgress(adapter);

        folderPicker = new ImageFolderPopup(this);
        folderPicker.setOnClickChooseImageListener(new ImageFolderPopup.OnChooseImageListener() {
            @Override
            public void onChooseImage(ImageFolder folder) {
                currentFolder = folder;
                showImages();
            }
        });
        header.folderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderPicker.showAtBottom(v);
            }
        });

        // When the scan finishes, the popup gets all folders and the first returned folder is
        // shown.
        new MediaScanner(this, new ImageListener() {
            @Override
            public void onScanStart() {
            }

            @Override
            public void onScanFinished(List<ImageFolder> imageFolders) {
                folderPicker.setFolders(imageFolders);
                currentFolder = imageFolders.get(0);
                showImages();
            }
        }, false).startScan();
    }

    /**
     * Rebuilds the grid for currentFolder. It clears the adapter, adds a FileBean(true) first as
     * the camera entry when enabled, then adds the folder's files marked against selectedFiles.
     * Because marking reruns here, selections carry across folder switches.
     */
    private void showImages() {
        header.nameView.setText(currentFolder.getName());
        adapter.clear();
        if (camera) {
            adapter.add(new FileBean(true));
        }
        adapter.addAll(currentFolder.markSelected(selectedFiles));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The confirm item exists only in multiple choice; its title carries the selected count.
        if (multiChoose) {
            header.toolbar.inflateMenu(R.menu.menu_view);
            menuHelper = new ToolbarMenuItems(header.toolbar);
            updateConfirmTitle();
            menuHelper.firstItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Confirming with nothing selected only shows a toast and keeps the picker
                    // open.
                    if (selectedFiles.isEmpty()) {
                        ToastUtils.show(self(), getString(R.string.least_one_choice));
                    } else {
                        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("result_intent_data", selectedFiles));
                        finish();
                    }
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void updateConfirmTitle() {
        // The count fills the confirm_s format, so with 3 selected the title shows "3".
        menuHelper.setFirstTitle(String.format(getString(R.string.confirm_s), String.valueOf(selectedFiles.size())));
    }

    private void returnSingle(FileBean file) {
        setResult(RESULT_OK, new Intent().putExtra("result_intent_data", file));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three must hold. A cancelled camera, or a result without a launch from this screen,
        // is ignored.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK && photoPath != null) {
            FileBean photo = new FileBean(photoPath);
            if (multiChoose) {
                // At the limit the new photo is dropped with a toast. With a limit of 6 and 6
                // selected, nothing is returned and the picker stays open.
                if (selectedFiles.size() >= maxSelectCount) {
                    ToastUtils.show(self(), String.format(getString(R.string.choose_more_pictures_s), String.valueOf(maxSelectCount)));
                    return;
                }
                // The photo goes to the front of the list, and the result returns it with every
                // earlier selection at once.
                selectedFiles.add(0, photo);
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("result_intent_data", selectedFiles));
                finish();
            } else {
                returnSingle(photo);
            }
        }
    }

    /**
     * Toolbar with the album title, plus a three-column grid with 1-unit spacing, the folder name
     * label and the view that opens the folder popup.
     */
    class ChooseImagesView extends ToolbarHelper {
        private TextView nameView;
        private View folderView;
        private EasyRecyclerView recyclerView;

        ChooseImagesView(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.album)));
            recyclerView = activity.findViewById(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            recyclerView.addItemDecoration(new SpaceDecoration(1));
            nameView = findView(R.id.tv_name);
            folderView = findView(R.id.ll_record_view);
        }
    }

    /**
     * Binds one grid cell. An entry whose isVideo() is true is drawn as the camera cell; any other
     * entry is drawn as an image thumbnail.
     */
    class ImageItemHolder extends BaseViewHolder<FileBean> {
        private ImageView thumbnail;
        private TextView cameraLabel;
        private AppCompatCheckedTextView checkBox;

        ImageItemHolder(ViewGroup parent, int res) {
            super(parent, res);
            thumbnail = itemView.findViewById(R.id.iv);
            cameraLabel = itemView.findViewById(R.id.tv_camera);
            checkBox = itemView.findViewById(R.id.check);
            // These views from the shared item layout are never used here, so they are hidden once
            // per holder.
            itemView.findViewById(R.id.tv_time).setVisibility(View.GONE);
            itemView.findViewById(R.id.iv_play).setVisibility(View.GONE);
        }

        @Override
        public void setData(final FileBean file) {
            super.setData(file);
            if (file.isVideo()) {
                checkBox.setVisibility(View.GONE);
                thumbnail.setVisibility(View.GONE);
                cameraLabel.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Keeps the path returned by ImagePicker.takePhoto so onActivityResult can
                        // build the FileBean from it.
                        photoPath = ImagePicker.takePhoto(self(), REQUEST_TAKE_PHOTO);
                    }
                });
                // Ends here so the camera cell gets no thumbnail load and no selection listener.
                return;
            }
            cameraLabel.setVisibility(View.GONE);
            thumbnail.setVisibility(View.VISIBLE);
            // Checkboxes show only in multiple choice.
            checkBox.setVisibility(multiChoose ? View.VISIBLE : View.GONE);
            checkBox.setChecked(file.isSelected());
            Glide.with(self())
                    .load(file.getAccessPath())
                    .apply(new RequestOptions().placeholder(R.drawable.load_default_image).error(R.drawable.load_default_image))
                    .into(thumbnail);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!multiChoose) {
                        returnSingle(file);
                        return;
                    }
                    // A selected file is unselected; at the limit an unselected file only gets a
                    // toast; otherwise it is selected. With a limit of 6 and 6 chosen, tapping a
                    // chosen file drops the count to 5, and tapping an unchosen one changes
                    // nothing.
                    if (file.isSelected()) {
                        // Removal goes by equals, so the bound FileBean must match its entry in
                        // selectedFiles.
                        selectedFiles.remove(file);
                        file.setSelected(false);
                    } else if (selectedFiles.size() >= maxSelectCount) {
                        ToastUtils.show(self(), String.format(getString(R.string.choose_more_pictures_s), String.valueOf(maxSelectCount)));
                    } else {
                        file.setSelected(true);
                        selectedFiles.add(file);
                    }
                    // Refreshed in every branch so the checkbox and title always match the list.
                    checkBox.setChecked(file.isSelected());
                    updateConfirmTitle();
                }
            });
        }
    }

    class ImageAdapter extends RecyclerArrayAdapter<FileBean> {

        ImageAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<FileBean> OnCreateViewHolder(ViewGroup parent, int viewType) {
            // Every cell, including the camera cell, uses the same layout; the holder chooses what
            // to show.
            return new ImageItemHolder(parent, R.layout.item_choose_video);
        }
    }
}
