/*
 * Small host badge in a live room that shows the anchor's avatar, name and mike state. bindAnchor
 * fills it from an Anchor, and reset returns it to the placeholder avatar with no name and no mike
 * icon. HostHolder looks up the child views in the content view passed to initView.
 */
package com.common.app.widget.online;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.app.R;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.widget.CFrameLayout;
import com.common.app.network.response.Anchor;
import com.common.app.ui.live.LiveRoomManager;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 主播信息
 */

public class LiveHostView extends CFrameLayout {
    private HostHolder holder;

    public LiveHostView(@NonNull Context context) {
        super(context);
    }

    public LiveHostView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveHostView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(View contentView) {
        holder = new HostHolder(contentView);
    }

    /**
     * A green mike means the mike is open; a red one means it is closed.
     */
    public void setMikeOpen(boolean open) {
        if (open)
            holder.voiceIcon.setImageResource(R.drawable.green_mike);
        else
            holder.voiceIcon.setImageResource(R.drawable.red_mike);
    }

    /**
     * Also clears the shared LiveRoomManager.currentAnchor, so any code reading that field sees no
     * host. bindAnchor does not set that field again.
     */
    public void reset() {
        holder.faceView.setImageResource(R.drawable.v2_avatar);
        holder.nameText.setText(null);
        holder.voiceIcon.setVisibility(GONE);
        LiveRoomManager.currentAnchor = null;
    }

    /**
     * Shows the mike icon again after a reset and picks its colour from isOpenMike.
     */
    public void bindAnchor(Anchor anchor) {
        //更新主播信息，并下载头像
        ImageLoader.getInstance().load(getContext(), anchor.photo, holder.faceView, ImageOptions.userAvatarOptions());
        holder.nameText.setText(anchor.nickname);
        holder.voiceIcon.setVisibility(View.VISIBLE);
        setMikeOpen(anchor.isOpenMike());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_live_host;
    }

    private class HostHolder extends BaseViewHolder {
        private CircleImageView faceView;
        private ImageView voiceIcon;
        private ImageView voiceAnimView;
        private TextView nameText;

        HostHolder(View itemView) {
            super(itemView);
            faceView = findViewByIdAlt(R.id.iv_host_face);
            voiceIcon = findViewByIdAlt(R.id.iv_host_voice);
            voiceAnimView = findViewByIdAlt(R.id.iv_host_voice_anim);
            nameText = findViewByIdAlt(R.id.tv_host_name);
        }
    }
}
