/*
 * Shows a full-screen popup that lists image folders in a vertical RecyclerView and reports which
 * folder the user taps. The BasePopupWindow constructor inflates the layout and calls initViews,
 * which builds the list holder and the adapter. setFolders then loads folders into that adapter,
 * and each FolderViewHolder binds one folder's first image, name and image count. Tapping a row
 * dismisses the popup before it passes the folder to the OnChooseImageListener, if one is set.
 */
package com.common.app.common.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ScreenUtils;
import com.jude.easyrecyclerview.a.e;
import com.media.imagechoose.model.ImageFolder;

import java.util.List;

public class ImageFolderPopup extends BasePopupWindow {
    /**
     * Assigned in initViews, which the super constructor runs. These fields must stay without
     * initializers, because an initializer would run after initViews and overwrite the value set
     * there.
     */
    private FolderListHolder listHolder;
    private FolderAdapter adapter;
    private OnChooseImageListener listener;

    public ImageFolderPopup(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_choose_image_fokder, null);
    }

    @Override
    protected void initViews(View v) {
        listHolder = new FolderListHolder(v);
        adapter = new FolderAdapter(context);
        listHolder.recyclerView.setAdapter(adapter);
    }

    /**
     * Safe to call any time after construction, because initViews has already created the adapter
     * inside the constructor.
     */
    public void setFolders(List<ImageFolder> folders) {
        adapter.k();
        adapter.a(folders);
    }

    /**
     * Places the popup's top edge one real-screen-height above the anchor's top, so the popup's
     * bottom meets the anchor. An anchor at screen y 1800 on a 2340-pixel screen gives y = -540,
     * so the popup covers -540 to 1800. The base window turns off clipping, which lets it sit
     * partly off screen. Unlike the base version, this override does not record anchorView.
     */
    @Override
    public void showAtBottom(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]
                - ScreenUtils.getRealScreenHeight(context));
    }

    public void setOnClickChooseImageListener(OnChooseImageListener listener) {
        this.listener = listener;
    }

    private class FolderListHolder extends BaseViewHolder {

        private RecyclerView recyclerView;

        FolderListHolder(View v) {
            super(v);
            recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getItemContext()));
            recyclerView.addItemDecoration(new com.jude.easyrecyclerview.b.a_2(
                    ContextCompat.getColor(getItemContext(), R.color.color_F0F0F0), 2));
        }
    }

    private class FolderAdapter extends e<ImageFolder> {

        FolderAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.a.a_2<ImageFolder> a(ViewGroup parent,
                                                              int viewType) {
            return new FolderViewHolder(parent);
        }
    }

    private class FolderViewHolder extends com.jude.easyrecyclerview.a.a_2<ImageFolder> {
        private ImageView ivImage;
        private TextView tvName;
        private TextView tvNum;

        FolderViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_image_folder);
            ivImage = b(R.id.iv_image);
            tvName = b(R.id.tv_name);
            tvNum = b(R.id.tv_num);
        }

        @Override
        public void a(final ImageFolder folder) {
            super.a(folder);
            // The folder's first image serves as its cover, and Glide loads it with the shared
            // default options.
            com.bumptech.glide.Glide.with(e()).load(folder.images.get(0).getPath())
                    .apply(ImageOptions.defaultImageOptions()).into(ivImage);
            tvName.setText(folder.getName());
            // The count text is the image total followed by the R.string.zhang text: a folder with
            // 12 images shows "12" and then that string.
            tvNum.setText(String.format("%s%s", String.valueOf(folder.images.size()),
                    context.getString(R.string.zhang)));
            // The listener is set again on each bind because RecyclerView reuses holders. The
            // captured folder is always the one just bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before notifying, so the listener runs while the popup is already
                    // closing. With a null listener the tap only closes the popup.
                    dismiss();
                    if (listener != null)
                        listener.onChooseImage(folder);
                }
            });
        }
    }

    public interface OnChooseImageListener {
        void onChooseImage(ImageFolder folder);
    }
}
