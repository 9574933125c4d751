/*
 * Reply preview adapter built by CommentViewHolder.setData for one comment. It keeps the holder
 * and the comment so each ReplyItemHolder can reach the activity's strings and the comment's reply
 * count.
 */
package com.common.app.ui.community.details;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.app.R;
import com.common.app.common.adapter.BaseAdapter;
import com.common.app.common.adapter.SimpleViewHolder;
import com.common.app.network.response.Comment;

class ReplyListAdapter extends BaseAdapter<Comment> {

    final DynamicDetailsActivity.CommentViewHolder commentViewHolder;
    final Comment comment;

    ReplyListAdapter(DynamicDetailsActivity.CommentViewHolder holder, LinearLayout linearLayout, Comment comment) {
        super(linearLayout);
        this.commentViewHolder = holder;
        this.comment = comment;
    }

    @Override
    public SimpleViewHolder createViewHolder(ViewGroup parent) {
        // Every reply row is inflated from item_replay.
        return new ReplyItemHolder(this, parent, R.layout.item_replay);
    }
}
