/*
 * Shows one gift recipient's avatar and name with a selection mark. The name view's checked state
 * holds the selection: updateSelection sets it, and isSelected reads it back.
 */
package com.common.app.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.common.app.R;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.network.response.Anchor;

import de.hdodenhof.circleimageview.CircleImageView;

public class GiftUserView extends FrameLayout {
    private CircleImageView avatarView;
    private AppCompatCheckedTextView nameView;
    private ImageView selectedView;

    public GiftUserView(Context context) {
        super(context);
        initView();
    }

    public GiftUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GiftUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_live_gift_user, this, false);
        avatarView = view.findViewById(R.id.iv_face);
        nameView = view.findViewById(R.id.tv_name);
        selectedView = view.findViewById(R.id.iv_selected);


        addView(view);
    }

    /**
     * With onlyAvatar true, the avatar image itself becomes the selected or unselected drawable
     * and the overlay icon is left untouched. Otherwise the overlay icon toggles and the avatar
     * stays as loaded.
     */
    public void updateSelection(boolean isSelected, boolean onlyAvatar) {
        nameView.setChecked(isSelected);

        if (onlyAvatar) {
            avatarView.setImageResource(isSelected ? R.drawable.all_selected : R.drawable.not_selected);
        } else {

            selectedView.setVisibility(isSelected ? VISIBLE : GONE);
        }
    }

    public void setData(Anchor anchor) {
        // An anchor flagged as hostess shows the shared host label instead of its nickname.
        nameView.setText(anchor.is_hostess == 1 ? getContext().getString(R.string.host) : anchor.nickname);
        ImageLoader.getInstance().loadImage(getContext(), anchor.photo, avatarView, ImageOptions.defaultImageOptions());
        setSelectedState(anchor.isSelected);
    }

    public void setSelectedState(boolean isSelected) {
        updateSelection(isSelected, false);
    }

    /**
     * Returns the name view's checked state rather than the View's own selected flag, so the
     * result always agrees with the last updateSelection call.
     */
    @Override
    public boolean isSelected() {
        return nameView.isChecked();
    }
}
