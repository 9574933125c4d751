/*
 * Turns a list of UserInfo records into rows, each showing the user's photo and nickname and
 * opening that user's personal details when tapped. The adapter makes one AnchorViewHolder per
 * row. The holder looks up its two views once when it is built, then fills them in setData each
 * time the row is bound.
 */
package com.common.app.ui.anchor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageOptions;
import com.common.app.network.response.UserInfo;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class AnchorAdapter extends RecyclerArrayAdapter<UserInfo> {

    public AnchorAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnchorViewHolder(parent);
    }

    private class AnchorViewHolder extends BaseViewHolder<UserInfo> {

        private ImageView faceView;
        private TextView nicknameView;

        AnchorViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_user_evaluate);

            faceView      = $(R.id.iv_face);
            nicknameView  = $(R.id.tv_nickname);
        }

        @Override
        public void setData(final UserInfo info) {
            super.setData(info);

            // Glide's thumbnail(0.1f) first shows a copy at a tenth of the target size, then
            // replaces it with the full image once that has loaded.
            Glide.with(getContext())
                    .load(info.photo)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(faceView);
            nicknameView.setText(info.nickname);

            // The listener is set again on every bind, so a recycled row opens the user it shows
            // now, not one it held before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.openPersonalDetails(getContext(), info.ltid);
                }
            });
        }
    }
}
