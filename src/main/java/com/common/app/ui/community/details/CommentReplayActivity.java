/*
 * Shows one comment at the top of the screen, loads its replies into a paged list below it, and
 * posts new replies from an input bar. onCreate reads the Comment from the intent, binds it into
 * the header and requests page 0. The load-more footer then moves page forward while hasMore is
 * true. Sending a reply clears the input and calls refresh. refresh resets page and increments
 * loadGeneration, so showComments drops responses to requests made before it. Network work runs on
 * the io scheduler, and results come back on the main thread, where page, hasMore and
 * loadGeneration are read and changed.
 */
package com.common.app.ui.community.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.base.ActivityHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.KeyboardUtils;
import com.common.app.common.util.ScreenUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Comment;
import com.common.app.network.response.ListInfo;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CommentReplayActivity extends BaseActivity {

    private HeaderLayout layout;

    private CommentAdapter replyAdapter;

    private Comment comment;
    /**
     * Zero-based page last requested: onMoreShow increments it, and refresh sets it back to 0.
     */
    private int page;
    /**
     * Recomputed after each accepted page: 20 rows held of a total of 45 gives true, and 45 of 45
     * gives false.
     */
    private boolean hasMore;
    /**
     * Each request captures this value, and refresh increments it, so an answer to a request made
     * before the latest refresh no longer matches and is ignored.
     */
    private int loadGeneration;

    /**
     * The comment goes in as a parcelable extra under the same key that onCreate reads, so the two
     * keys must stay equal.
     */
    public static Intent createIntent(Context context, Comment comment) {
        return new Intent(context, CommentReplayActivity.class)
                .putExtra("intent_data_key", comment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_replay);

        layout = new HeaderLayout(this);

        replyAdapter = new CommentAdapter(this);
        layout.recyclerView.setAdapterWithProgress(replyAdapter);

        // The activity needs this extra: the header bind, replyToCid and every reply request use
        // this comment, so it must be started with the intent from createIntent.
        comment = getIntent().getParcelableExtra("intent_data_key");
        layout.header.bind(comment);

        // Replies start by targeting the opened comment; a successful send sets the target back to
        // this value.
        layout.replyInput.replyToCid = comment.cid;

        replyAdapter.setNoMore(R.layout.view_no_more);
        // onMoreShow runs when the load-more footer comes into view. The hasMore check stops
        // requests once the adapter already holds the server's total.
        replyAdapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (hasMore) {
                    // The page is incremented before the request, because loadComments captures
                    // the current page as requestPage.
                    page++;
                    loadComments();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });

        // First load: page is still 0 here, so showComments clears the adapter and fills it.
        loadComments();
    }

    /**
     * Gathers the screen's parts, namely the toolbar title, the replies list, the input bar and
     * the header. Building it wires all of them, so it must be built after setContentView.
     */
    private class HeaderLayout extends ToolbarHelper {

        private EasyRecyclerView recyclerView;

        private ReplyInputHolder replyInput;

        private CommentHeaderHolder header;

        HeaderLayout(Activity activity) {
            super(activity);

            addView(createTitle(CommentReplayActivity.this.getString(R.string.replay_details)));

            recyclerView = findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // Adds a 2-pixel divider in the given colour, inset 60dp from the left, with dp
            // converted to pixels for this screen.
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_EEEEEE), 2, (int) ScreenUtils.dpToPx(activity, 60.0F), 0));

            replyInput = new ReplyInputHolder(activity);

            header = new CommentHeaderHolder(activity);
        }
    }

    private class CommentAdapter extends RecyclerArrayAdapter<Comment> {

        CommentAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommentViewHolder(parent);
        }
    }

    /**
     * Binds one reply row; it fills the same fields, from the same view ids, as the header holder
     * below.
     */
    private class CommentViewHolder extends BaseViewHolder<Comment> {

        private CircleImageView avatarView;
        private TextView nameView, contentView, timeView;
        private UserInfoView userInfoView;

        CommentViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_comment);

            avatarView      = $(R.id.iv_face);
            nameView        = $(R.id.tv_name);
            contentView     = $(R.id.tv_content);
            timeView        = $(R.id.tv_time);
            userInfoView    = $(R.id.user_info_view);
        }

        @Override
        public void setData(final Comment comment) {
            super.setData(comment);

            Glide.with(getContext())
                    .load(comment.photo)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(avatarView);
            nameView.setText(comment.nickname);
            contentView.setText(comment.content);
            timeView.setText(comment.time);
            userInfoView.setAge(comment.age);
            userInfoView.setSex(comment.gender);
            userInfoView.setLevel(comment.user_level, true);

            // The avatar listener is set again on each bind, so a recycled row opens the author of
            // the reply it shows now.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(getContext(), comment.ltid);
                }
            });
        }
    }

    /**
     * Shows the parent comment at the top, reading the same view ids as a row but from the
     * activity's own layout. Unlike a row, it sets no click listener.
     */
    private class CommentHeaderHolder extends ActivityHelper {

        private CircleImageView avatarView;
        private TextView nameView, contentView, timeView;
        private UserInfoView userInfoView;

        CommentHeaderHolder(Activity activity) {
            super(activity);

            avatarView      = findViewAlt(R.id.iv_face);
            nameView        = findViewAlt(R.id.tv_name);
            contentView     = findViewAlt(R.id.tv_content);
            timeView        = findViewAlt(R.id.tv_time);
            userInfoView    = findViewAlt(R.id.user_info_view);
        }

        /**
         * Called once from onCreate with the comment from the intent; it fills the views without
         * keeping the comment.
         */
        public void bind(Comment comment) {
            Glide.with(CommentReplayActivity.this.self())
                    .load(comment.photo)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(avatarView);
            nameView.setText(comment.nickname);
            contentView.setText(comment.content);
            timeView.setText(comment.time);
            userInfoView.setAge(comment.age);
            userInfoView.setSex(comment.gender);
            userInfoView.setLevel(comment.user_level, true);
        }
    }

    private class ReplyInputHolder extends ActivityHelper {

        private AppCompatEditText contentInput;
        private ImageView sendButton;

        /**
         * Id of the comment that a sent reply is addressed to; it is read when send is tapped and
         * set back to the opened comment after a success.
         */
        private String replyToCid;

        ReplyInputHolder(Activity activity) {
            super(activity);

            contentInput = findViewAlt(R.id.et_comment_content);
            sendButton = findViewAlt(R.id.iv_send);

            bindEvents();
        }

        void bindEvents() {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cid = "";
                    // The reply's target comes from replyToCid at the moment of the tap, not at
                    // the moment the holder was built.
                    sendReply(cid, replyToCid);
                }
            });
        }

        String getContent() {
            return contentInput.getEditableText().toString();
        }

        private void sendReply(String postId, String toCid) {
            // TextUtils.isEmpty only tests for null or zero length, so text made only of spaces
            // still gets sent; empty text shows a toast and sends nothing.
            if (TextUtils.isEmpty(getContent())) {
                ToastUtils.show(CommentReplayActivity.this.self(), R.string.input_comment_content);
                return;
            }
            LoadingDialog dialog = DialogUtils.showLoadingDialog(CommentReplayActivity.this.self());
            RetrofitClient.getInstance()
                    .getApi()
                    .sendComment(postId, toCid, getContent())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Object>(CommentReplayActivity.this.self(), dialog) {
                        @Override
                        public void onSuccess(Object object) {
                            // After a reply, further replies go to the original comment again
                            replyToCid = outerActivity().comment.cid;

                            // Resets the input for the next reply: hint back to the default, text
                            // cleared, keyboard hidden.
                            contentInput.setHint(R.string.input_comment_hint);
                            contentInput.setText(null);
                            KeyboardUtils.hideKeyboard(CommentReplayActivity.this.self(), contentInput);

                            // Reloads from page 0 so the list, now including the new reply,
                            // replaces what was shown.
                            CommentReplayActivity.this.refresh();
                        }
                    });
        }

        /**
         * Returns the enclosing activity; anonymous classes nested inside this holder use it to
         * reach the activity's fields.
         */
        final CommentReplayActivity outerActivity() {
            return CommentReplayActivity.this;
        }
    }

    // Reloads the replies from the first page
    private void refresh() {
        page = 0;
        // Incrementing before loading marks every earlier request as stale. For example, a page-2
        // request that captured generation 0 and returns after refresh set it to 1 is thrown away.
        loadGeneration++;
        loadComments();
    }

    private void loadComments() {
        // Copies are taken now because page and loadGeneration can change before the response
        // arrives.
        final int requestPage = page;
        final int requestGeneration = loadGeneration;
        RetrofitClient.getInstance()
                .getApi()
                .getCommentReplies(comment.cid, new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object object) {
                        // The raw observer passes an Object, which is cast to a list of comments
                        // here.
                        showComments((ListInfo<Comment>) object);
                    }

                    public void showComments(ListInfo<Comment> comments) {
                        // A result requested before the last refresh no longer matches the list.
                        if (requestGeneration != loadGeneration) {
                            return;
                        }
                        // Page 0, either the first load or a refresh, replaces the rows; later
                        // pages are appended.
                        if (requestPage == 0) {
                            replyAdapter.clear();
                        }

                        replyAdapter.addAll(comments.rows);

                        // With 20 rows already shown and 20 just added out of a total of 45, the
                        // count is 40, so hasMore stays true and the next footer view asks for the
                        // next page.
                        hasMore = replyAdapter.getCount() < comments.total;
                        if (!hasMore) {
                            // Stops the load-more callbacks and shows the no-more footer that
                            // onCreate registered.
                            replyAdapter.stopMore();
                        }
                    }
                });
    }
}
