/*
 * One row of a comment's reply preview: normally the author name followed by a full-width colon,
 * then the reply text. The third row instead hides the name and shows the comment's total reply
 * count, formatted with the comment_num string reached through the adapter's CommentViewHolder.
 */
package com.common.app.ui.community.details;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.adapter.SimpleViewHolder;
import com.common.app.network.response.Comment;

class ReplyItemHolder extends SimpleViewHolder<Comment> {

    final ReplyListAdapter replyListAdapter;

    ReplyItemHolder(ReplyListAdapter replyListAdapter, ViewGroup viewGroup, int layoutRes) {
        super(viewGroup, layoutRes);
        this.replyListAdapter = replyListAdapter;
    }

    @Override
    public void bind(Comment data) {
        super.bind(data);

        TextView nameView = (TextView) getView(R.id.tv_name);

        TextView contentView = (TextView) getView(R.id.tv_content);

        nameView.setText(String.format("%s：", data.nickname));
        contentView.setText(data.content);

        // the third row shows the total reply count instead of a reply
        if (position == 2) {
            nameView.setVisibility(View.GONE);
            // Example: with reply_count 12 the third row shows only the comment_num text filled
            // with "12", not the third reply itself.
            contentView.setText(String.format(replyListAdapter.commentViewHolder.outerActivity().getString(
                    R.string.comment_num),
                    String.valueOf(replyListAdapter.comment.reply_count)));

        } else {
            // Rows other than the third show the author name before the text.
            nameView.setVisibility(View.VISIBLE);
        }
    }
}
