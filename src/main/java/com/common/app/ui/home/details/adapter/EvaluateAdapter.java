/*
 * Fills list rows from evaluation entries. Each row shows the nickname and a Glide-loaded avatar.
 * Tapping the avatar opens the personal details for the entry's ltid. A flow layout shows the
 * entry's labels as coloured tags through LabelTagAdapter. RecyclerArrayAdapter creates one
 * EvaluateHolder per visible row and rebinds it through setData.
 */
package com.common.app.ui.home.details.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageOptions;
import com.common.app.network.response.Evaluate;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class EvaluateAdapter extends RecyclerArrayAdapter<Evaluate> {

    public EvaluateAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup position, int viewType) {
        // The ViewGroup argument is the parent into which the holder inflates item_evaluate.
        return new EvaluateHolder(position);
    }

    private class EvaluateHolder extends BaseViewHolder<Evaluate> {

        private TextView nicknameView;  //评语昵称
        private CircleImageView avatarView; //评语头像
        private TagFlowLayout labelsLayout;

        EvaluateHolder(ViewGroup parent) {
            super(parent, R.layout.item_evaluate);
            nicknameView = $(R.id.tv_name);
            avatarView = $(R.id.iv_face);
            labelsLayout = $(R.id.flowLayout);
        }

        @Override
        public void setData(final Evaluate evaluate) {
            super.setData(evaluate);

            nicknameView.setText(evaluate.nickname);

            // thumbnail(0.1f) first shows a version at one tenth of the size, while the full
            // avatar loads.
            Glide.with(getContext()).load(evaluate.photo)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(avatarView);

            // The listener is replaced on every bind, so a recycled row opens the entry it
            // currently shows.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.openPersonalDetails(getContext(), evaluate.ltid);
                }
            });

            // Null or empty labels hide the layout, so a recycled row does not keep the previous
            // entry's tags.
            if (evaluate.labels != null && !evaluate.labels.isEmpty()) {
                labelsLayout.setVisibility(View.VISIBLE);
                // With exactly four labels, only indices 0 to 2 are shown. Any other count, for
                // example five, is passed whole to the tag adapter.
                if (evaluate.labels.size() == 4) {
                    LabelTagAdapter adapter = new LabelTagAdapter(evaluate.labels.subList(0, 3), getContext());
                    labelsLayout.setAdapter(adapter);
                } else {
                    LabelTagAdapter adapter = new LabelTagAdapter(evaluate.labels, getContext());
                    labelsLayout.setAdapter(adapter);
                }
            } else {
                labelsLayout.setVisibility(View.GONE);
            }
        }
    }
}
