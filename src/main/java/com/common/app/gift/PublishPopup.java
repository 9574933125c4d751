/*
 * Shows a bottom menu for starting a new post with either images or video, plus a cancel option.
 * Both publish options open the same publishing screen. They differ only in the mode string they
 * pass to it, "publish_image" or "publish_video". Each option closes the popup after launching the
 * screen.
 */
package com.common.app.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.ui.community.topic.PublishActivity;

public class PublishPopup extends BasePopupWindow {

    private PublishHolder holder;

    /**
     * The constructor is private, so this is the only way to open the menu; it needs no data
     * beyond the context and the anchor view.
     */
    public static void show(Context context, View view) {
        PublishPopup popup = new PublishPopup(context);
        popup.showAtBottom(view);
    }

    private PublishPopup(Context context) {
        super(context);
    }


    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_publish_view, null);
    }

    @Override
    protected void initViews(View view) {
        holder = new PublishHolder(view);
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.publishImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode string is the only thing that differs from the video option below.
                ActivityNavigator.startActivity(context, PublishActivity.newIntent(context, "publish_image"));
                dismiss();
            }
        });
        holder.publishVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivity(context, PublishActivity.newIntent(context, "publish_video"));
                dismiss();
            }
        });
    }

    private class PublishHolder extends BaseViewHolder {

        private TextView publishImageView = findViewByIdAlt(R.id.tv_pub_image);
        private TextView publishVideoView = findViewByIdAlt(R.id.tv_pub_video);
        private TextView cancelView = findViewByIdAlt(R.id.tv_cancel);

        PublishHolder(View contentView) {
            super(contentView);
        }
    }
}
