package com.common.app.widget.online;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.network.response.Anchor;
import com.common.app.ui.live.broadcast.OnLookUserListener;

import java.util.ArrayList;
import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The row of online users' avatars in a live room; a tap hands that user to the listener.
 */
public class AnchorRankAdapter extends RecyclerView.Adapter<AnchorRankAdapter.AvatarHolder> {
    private final Context context;
    private final List<Anchor> items = new ArrayList<>();
    private OnLookUserListener lookUserListener;

    public AnchorRankAdapter(Context context) {
        this.context = context;
    }

    public void setOnClickLookUserListener(OnLookUserListener listener) {
        this.lookUserListener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<Anchor> anchors) {
        items.addAll(anchors);
        notifyDataSetChanged();
    }

    public void setItems(List<Anchor> anchors) {
        items.clear();
        addAll(anchors);
    }

    @NonNull
    @Override
    public AvatarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CircleImageView avatar = new CircleImageView(context);
        int size = (int) (context.getResources().getDisplayMetrics().density * 32);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.rightMargin = size / 8;
        avatar.setLayoutParams(params);
        return new AvatarHolder(avatar);
    }

    @Override
    public void onBindViewHolder(@NonNull AvatarHolder holder, int position) {
        final Anchor anchor = items.get(position);
        ImageLoader.getInstance().load(context, anchor.photo, holder.avatar, ImageOptions.userAvatarOptions());
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lookUserListener != null) {
                    lookUserListener.onLookUser(anchor);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class AvatarHolder extends RecyclerView.ViewHolder {
        final CircleImageView avatar;

        AvatarHolder(CircleImageView avatar) {
            super(avatar);
            this.avatar = avatar;
        }
    }
}
