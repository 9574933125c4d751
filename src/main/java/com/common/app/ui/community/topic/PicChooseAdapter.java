/*
 * Shows the chosen media of a post as grid tiles, choosing each tile's look and click action from
 * the FileBean type string. "image" and "video" tiles load a thumbnail from getAccessPath() and
 * show a delete button, while "add" and "add_video" tiles show a label and icon instead. Delete
 * and add taps go out through the OnClickPicListener set by the host screen, which owns the list.
 * Tapping a media tile opens BigImagesActivity or VideoPlayActivity directly with getPath().
 */
package com.common.app.ui.community.topic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.activity.BigImagesActivity;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageOptions;
import com.common.app.svideo.VideoPlayActivity;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.media.imagechoose.model.FileBean;

/**
 * 选择图片
 */
public class PicChooseAdapter extends RecyclerArrayAdapter<FileBean> {

    /**
     * Null until setOnClickPicListener is called. Each click handler reads it at click time, so
     * taps before then do nothing, and a listener set later is also used by tiles that are already
     * bound.
     */
    private OnClickPicListener clickListener;

    public PicChooseAdapter(Context context) {
        super(context);
    }

    public void setOnClickPicListener(OnClickPicListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public BaseViewHolder a(ViewGroup parent, int viewType) {
        return new PicViewHolder(parent);
    }

    /**
     * Callbacks for the actions the host handles itself: removing an item from its own list, and
     * launching the image or video pickers.
     */
    public interface OnClickPicListener {
        void onDeleteImage(FileBean path);

        void onAddImageClick();

        void onAddVideoClick();
    }

    private class PicViewHolder extends BaseViewHolder<FileBean> {

        PicViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_choose_pic);
        }

        /**
         * Java runs these field initializers right after the super constructor call returns, so
         * each lookup happens after super(parent, R.layout.item_choose_pic) has run.
         */
        private ImageView imageView = (ImageView) b(R.id.iv);
        private ImageView playIcon = (ImageView) b(R.id.iv_play);
        private ImageView deleteButton = (ImageView) b(R.id.delete);
        private View addItemView = b(R.id.rl_add_view);
        private TextView addTextView = (TextView) b(R.id.tv_add);

        @Override
        public void a(final FileBean item) {
            super.a(item);
            // Holders are reused across items, so every branch sets the visibility of all three
            // overlays. Without this, a recycled tile could keep the delete button or play icon of
            // the item it showed before.
            switch (item.getType()) {
                case "image":
                    deleteButton.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                    addItemView.setVisibility(View.GONE);
                    // The thumbnail comes from getAccessPath(), while the tap handler below passes
                    // getPath() to the viewer.
                    Glide.with(e())
                            .load(item.getAccessPath())
                            .apply(ImageOptions.defaultImageOptions())
                            .into(imageView);

                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                clickListener.onDeleteImage(item);
                            }
                        }
                    });

                    // The whole tile opens the full-screen viewer, while the delete button keeps
                    // its own click and reports through onDeleteImage.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.startActivityAuto(e(), BigImagesActivity.newIntent(e(), item.getPath()));
                        }
                    });
                    break;
                case "add":
                    deleteButton.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    addItemView.setVisibility(View.VISIBLE);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                clickListener.onAddImageClick();
                            }
                        }
                    });
                    // Both add tiles share one layout, so the text and top icon are set on every
                    // bind: "add" shows the image label with the photo icon, and "add_video" shows
                    // the video label with the video icon.
                    addTextView.setText(R.string.add_image);
                    addTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.add_photo, 0, 0);
                    break;
                case "video":
                    deleteButton.setVisibility(View.VISIBLE);
                    // The play icon is what sets a video tile apart from an image tile. Loading,
                    // deleting and the delete callback are the same as for images.
                    playIcon.setVisibility(View.VISIBLE);
                    addItemView.setVisibility(View.GONE);
                    Glide.with(e())
                            .load(item.getAccessPath())
                            .apply(ImageOptions.defaultImageOptions())
                            .into(imageView);

                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                clickListener.onDeleteImage(item);
                            }
                        }
                    });

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.startActivityAuto(e(), VideoPlayActivity.newIntent(e(), item.getPath()));
                        }
                    });
                    break;
                case "add_video":
                    deleteButton.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    addItemView.setVisibility(View.VISIBLE);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                clickListener.onAddVideoClick();
                            }
                        }
                    });
                    addTextView.setText(R.string.add_video);
                    addTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.add_video, 0, 0);
                    break;
            }
        }
    }
}
