/*
 * Shows one community post, passed in through the launching Intent, above a paged, pull-to-refresh
 * list of its comments, with a comment box underneath. onCreate builds HeaderHolder, which creates
 * DynamicViewHolder for the post, CommentInputHolder for the input row, and finds the refresh
 * layout and list; the post is bound once, then loadComments fetches the first page. Scrolling to
 * the load-more footer bumps page and fetches the next page, while a swipe or a sent comment
 * resets page to 0 so the next response replaces the list. The shared page and hasMore fields tie
 * each response to its request, and the inner holders reach back to the activity for the post, the
 * header and refreshComments.
 */
package com.common.app.ui.community.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.adapter.BaseAdapter;
import com.common.app.common.base.ActivityHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.base.ToolbarMenuItems;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.KeyboardUtils;
import com.common.app.common.util.ScreenUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.gift.MoreMenuPopup;
import com.common.app.im.RongImHelper;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Comment;
import com.common.app.network.response.Dynamic;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.ResultData;
import com.common.app.network.session.UserPrefs;
import com.common.app.svideo.VideoPlayActivity;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DynamicDetailsActivity extends BaseActivity {

    /**
     * Owns every view holder of the screen; the comment rows reach the input box through it when a
     * comment is tapped.
     */
    private HeaderHolder header;

    /**
     * Stores the post under "intent_data_key", the same key onCreate reads back with
     * getParcelableExtra.
     */
    public static Intent newIntent(Context context, Dynamic dynamic) {
        return new Intent(context, DynamicDetailsActivity.class)
                .putExtra("intent_data_key", dynamic);
    }

    /**
     * The post read from the Intent; loadComments uses its id, onCreateOptionsMenu its owner, and
     * the send button its id again.
     */
    private Dynamic dynamic;
    private CommentAdapter commentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_details);

        // Must come after setContentView, because every holder looks up its views in
        // activity_community_details.
        header = new HeaderHolder(this);

        dynamic = getIntent().getParcelableExtra("intent_data_key");
        // The post is bound only once; later comment responses update just its comment counters.
        header.dynamicHolder.bind(dynamic);

        commentAdapter = new CommentAdapter(this);
        // setAdapterWithProgress shows the list's progress view until the adapter first receives
        // data.
        header.recyclerView.setAdapterWithProgress(commentAdapter);
        commentAdapter.setNoMore(R.layout.view_no_more);
        // The load-more footer triggers onMoreShow when it scrolls into view; the no-more footer
        // replaces it after stopMore.
        commentAdapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // hasMore is recomputed after every response, so no page is requested once all
                // comments are loaded.
                if (hasMore) {
                    // page is passed to ListBody as the page to request, so it must be bumped
                    // before loadComments reads it.
                    page++;
                    loadComments();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });

        header.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads from the first page, replacing the current rows.
                refreshComments();
            }
        });

        // First fetch, made before any scroll or refresh has changed page.
        loadComments();
    }

    /**
     * Resetting page to 0 makes showComments clear the adapter before adding, so the list is
     * replaced rather than appended; used by pull-to-refresh and after a comment is sent.
     */
    private void refreshComments() {
        page = 0;
        loadComments();
    }

    /**
     * Fetches the current page of this post's comments and applies it on the main thread.
     */
    private void loadComments() {
        // Captures the page this request is for, so the callbacks can tell whether a later request
        // has moved page on. Example: page 2 is loading, the user pulls to refresh (page becomes
        // 0), and when the page 2 response arrives requestPage 2 > page 0, so it is dropped.
        final int requestPage = page;
        RetrofitClient.getInstance()
                .getApi()
                .getCommentList(dynamic.id, new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<Comment>>() {
                    @Override
                    public void onSuccess(ListInfo<Comment> info) {
                        showComments(info);
                    }

                    public void showComments(ListInfo<Comment> info) {
                        if (requestPage > page) {
                            return;
                        }
                        // The server's total drives both the section header and the counter on the
                        // post.
                        header.dynamicHolder.showCommentCount(info.total);
                        // Only a first-page response clears the list; later pages append.
                        if (requestPage == 0) {
                            commentAdapter.clear();
                        }
                        commentAdapter.addAll(info.rows);

                        // Example: total 25 with pages of 10 gives counts 10, 20 (more pending)
                        // and then 25, where hasMore becomes false and stopMore swaps in the
                        // no-more footer.
                        hasMore = commentAdapter.getCount() < info.total;
                        if (!hasMore) {
                            commentAdapter.stopMore();
                        }
                    }

                    @Override
                    public void onError(int code, String msg, ListInfo<Comment> info) {
                        super.onError(code, msg, info);
                        // A failed next-page load steps page back so the next onMoreShow requests
                        // the same page again; it only does so while page still equals the failed
                        // page, so a refresh started meanwhile is not undone. Example: page 3
                        // fails with page still 3, page becomes 2, and the next scroll asks for 3
                        // again.
                        if (requestPage > 0 && page == requestPage) {
                            page--;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the refresh spinner when BaseObserver reports the request
                        // finished, so a swipe that started this load does not keep spinning.
                        header.refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The More menu is added only for posts by other users; the viewer's own posts get no
        // toolbar menu.
        if (!UserPrefs.getInstance().isCurrentUser(dynamic.ltid)) {
            header.toolbar.inflateMenu(R.menu.menu_view);
            ToolbarMenuItems items = new ToolbarMenuItems(header.toolbar);
            items.setFirstItem(getString(R.string.more), R.drawable.community__more);
            items.firstItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Hands the poster id, an empty string and the post id to the popup; returning
                    // false leaves the click unconsumed.
                    MoreMenuPopup.show(self(), header.toolbar, dynamic.ltid, "", dynamic.id);
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets the toolbar title and gathers the post, input and list holders; the list and refresh
     * layout are found here and used directly by the activity.
     */
    private class HeaderHolder extends ToolbarHelper {

        private DynamicViewHolder dynamicHolder;

        private CommentInputHolder commentInput;

        private SwipeRefreshLayout refreshLayout;

        private EasyRecyclerView recyclerView;

        HeaderHolder(Activity activity) {
            super(activity);

            addView(createTitle(DynamicDetailsActivity.this.getString(R.string.dy_content_details)));

            dynamicHolder = new DynamicViewHolder(activity);

            commentInput = new CommentInputHolder(activity);

            refreshLayout = findViewAlt(R.id.refreshLayout);

            recyclerView = findViewAlt(R.id.easyRecyclerView);

            recyclerView.setLayoutManager(new LinearLayoutManager(activity));

            // Divider is 2 pixels tall in the light gray color, inset 12dp on the left and not at
            // all on the right.
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_EEEEEE),
                    2,
                    (int) ScreenUtils.dpToPx(activity, 12.0F),
                    0));
        }
    }

    /**
     * Package-visible because ImageListAdapter and ImageItemHolder keep a reference to it and call
     * outerActivity through it.
     */
    class DynamicViewHolder extends ActivityHelper {

        private BaseAdapter<String> imageAdapter;

        private LinearLayout imageLayout;
        private TextView imageCountView;
        private View videoLayout;
        private ImageView videoImage;


        private CircleImageView avatarView;

        private TextView nameView;
        private TextView addressView;
        private ImageView freeIcon;

        private TextView contentView;

        private TextView likeView;
        private TextView commentView;
        private TextView chatView;

        private UserInfoView userInfoView;

        private TextView commentNumView;

        DynamicViewHolder(Activity activity) {
            super(activity);

            videoLayout = findViewAlt(R.id.rl_video_view);

            imageLayout = findViewAlt(R.id.ll_image_view);
            imageCountView = findViewAlt(R.id.tv_image_num);

            videoImage = findViewAlt(R.id.iv_video);

            avatarView = findViewAlt(R.id.iv_face);
            nameView = findViewAlt(R.id.tv_name);
            addressView = findViewAlt(R.id.tv_address);
            freeIcon = findViewAlt(R.id.iv_free);

            contentView = findViewAlt(R.id.tv_content);

            likeView = findViewAlt(R.id.tv_like);
            commentView = findViewAlt(R.id.tv_comment);
            chatView = findViewAlt(R.id.tv_chat);

            userInfoView = findViewAlt(R.id.user_info_view);

            commentNumView = findViewAlt(R.id.tv_comment_num);
        }

        /**
         * Example: a total of 5 sets the section header to the newest-comments label followed by
         * （5） with full-width brackets, and the post's comment counter to "5".
         */
        void showCommentCount(int totalCount) {
            commentNumView.setText(String.format("%s（%s）",
                    DynamicDetailsActivity.this.getString(R.string.comment_newest),
                    totalCount));
            commentView.setText(String.valueOf(totalCount));
        }

        /**
         * Fills the post area once: author info, text, counters, then either the video cover (type
         * "2") or the image grid (any other type), and wires the like and chat clicks.
         */
        void bind(final Dynamic dynamic) {
            imageAdapter = new ImageListAdapter(this, imageLayout, dynamic);
            imageAdapter.setDividerDrawable(R.drawable.shape_divider_h_tran_view);
            imageCountView.setVisibility(View.GONE);

            Glide.with(DynamicDetailsActivity.this.self())
                    .load(dynamic.photo)
                    .thumbnail(0.1F)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(avatarView);

            nameView.setText(dynamic.nickname);

            contentView.setText(dynamic.content);
            // Posts without text collapse the content view instead of leaving an empty line.
            contentView.setVisibility(TextUtils.isEmpty(dynamic.content) ? View.GONE : View.VISIBLE);

            commentView.setText(String.valueOf(dynamic.comments_count));

            userInfoView.setAge(dynamic.age);
            userInfoView.setSex(dynamic.gender);
            userInfoView.setLevel(dynamic.user_level, true);

            // Chat is hidden for type "0" posts; the own-post check below can hide it for any
            // type.
            chatView.setVisibility(TextUtils.equals(dynamic.type, "0") ?
                    View.GONE : View.VISIBLE);
            addressView.setText(dynamic.time);

            // On the viewer's own post the free icon and chat entry are always hidden.
            if (UserPrefs.getInstance().isCurrentUser(dynamic.ltid)) {
                freeIcon.setVisibility(View.GONE);
                chatView.setVisibility(View.GONE);
            }

            if (TextUtils.equals(dynamic.type, "2")) {

                imageLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.VISIBLE);
                // A video post with no media hides the video area entirely; otherwise the first
                // media entry is played and cover_url is used as the preview and the player's
                // cover.
                if (dynamic.media.isEmpty()) {
                    videoLayout.setVisibility(View.GONE);
                } else {
                    final String mediaPath = dynamic.media.get(0);
                    Glide.with(DynamicDetailsActivity.this.self())
                            .load(dynamic.cover_url)
                            .thumbnail(0.1F)
                            .apply(ImageOptions.defaultImageOptions())
                            .into(videoImage);
                    videoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.startActivity(DynamicDetailsActivity.this.self(),
                                    VideoPlayActivity.newIntentWithExtra(DynamicDetailsActivity.this.self(), mediaPath, dynamic.cover_url));
                        }
                    });
                }
            } else {
                showImages(dynamic.media);
                imageLayout.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.GONE);
            }

            // The like icon and count come from the post here, and are later updated from the
            // server's reply in toggleLike.
            showLike(dynamic);
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLike(dynamic);
                }
            });

            chatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongImHelper.refreshUserInfo(v, dynamic.ltid, dynamic.nickname, dynamic.photo);
                }
            });
        }

        /**
         * is_like 0 shows the off icon; any other value shows the on icon.
         */
        private void showLike(Dynamic dynamic) {
            if (dynamic.is_like == 0) {
                likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_off_icon, 0, 0, 0);
            } else {
                likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_on_icon, 0, 0, 0);
            }
            likeView.setText(String.valueOf(dynamic.like_count));
        }

        /**
         * The displayed state is not flipped locally: the server's reply supplies is_like and
         * count, which are written back into the same Dynamic instance before redrawing.
         */
        private void toggleLike(final Dynamic dynamic) {

            RetrofitClient.getInstance()
                    .getApi()
                    .like(dynamic.id, "1")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver() {
                        @Override
                        public void onSuccess(Object result) {
                            handleResult((ResultData) result);
                        }

                        public void handleResult(ResultData resultData) {
                            dynamic.is_like = resultData.is_like;
                            dynamic.like_count = resultData.count;
                            showLike(dynamic);
                        }
                    });

        }

        /**
         * One image is shown as a single large cell (span 1, size 185); any other count uses a
         * three-column grid of size-38 cells. The count label stays hidden either way, and
         * removeAllViews drops the rows from a previous bind.
         */
        private void showImages(List<String> images) {
            int size = images.size();
            imageLayout.removeAllViews();
            // An empty media list hides the grid.
            imageLayout.setVisibility(size == 0 ? View.GONE : View.VISIBLE);

            if (size == 1) {
                imageAdapter.setSpanCount(1);
                imageAdapter.setItemSize(185.0F);
                imageAdapter.setItems(images);
                imageCountView.setVisibility(View.GONE);
            } else {
                imageAdapter.setSpanCount(3);
                imageAdapter.setItemSize(38.0F);
                imageAdapter.setItems(images);
                imageCountView.setVisibility(View.GONE);
            }
            imageAdapter.setFixedSize(true);
            imageAdapter.notifyDataChanged();
            imageCountView.setText(String.valueOf(size));
        }

        /**
         * Lets ImageListAdapter and ImageItemHolder, which are outside this class, reach the
         * activity for Glide and navigation.
         */
        final DynamicDetailsActivity outerActivity() {
            return DynamicDetailsActivity.this;
        }
    }

    /**
     * Comment list adapter; each row is a CommentViewHolder, and paging footers come from
     * RecyclerArrayAdapter.
     */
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
     * Package-visible so ReplyListAdapter and ReplyItemHolder can reach the activity through
     * outerActivity.
     */
    class CommentViewHolder extends BaseViewHolder<Comment> {

        private LinearLayout replyLayout;
        private BaseAdapter<Comment> replyList;

        private CircleImageView avatarView;

        private TextView nameView;
        private TextView contentView;
        private TextView timeView;

        private UserInfoView userInfoView;

        CommentViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_comment);

            replyLayout = (LinearLayout) $(R.id.ll_replay_view);

            avatarView = (CircleImageView) $(R.id.iv_face);

            nameView = (TextView) $(R.id.tv_name);
            contentView = (TextView) $(R.id.tv_content);
            timeView = (TextView) $(R.id.tv_time);

            userInfoView = (UserInfoView) $(R.id.user_info_view);
        }

        @Override
        public void setData(final Comment comment) {
            super.setData(comment);

            Glide.with(getContext())
                    .load(comment.photo)
                    .thumbnail(0.1F)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(avatarView);

            nameView.setText(comment.nickname);
            contentView.setText(comment.content);
            timeView.setText(comment.time);

            userInfoView.setAge(comment.age);
            userInfoView.setSex(comment.gender);
            userInfoView.setLevel(comment.user_level, true);

            // A fresh reply adapter is built on every bind, because the row can be bound to a
            // different comment.
            replyList = new ReplyListAdapter(this, replyLayout, comment);
            replyLayout.setVisibility(comment.reply_count > 0 ? View.VISIBLE : View.GONE);
            replyList.clear();
            // At most three replies are previewed. Example: with reply_count 7, replies 0 to 2 are
            // handed to the adapter, and ReplyItemHolder turns the third row into the total-count
            // line.
            if (comment.reply_count >= 3) {
                replyList.setItems(comment.replies.subList(0, 3));
            } else {
                replyList.setItems(comment.replies);
            }
            replyList.notifyDataChanged();
            // Tapping the reply preview opens the full reply screen for this comment.
            replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(getContext(), CommentReplayActivity.createIntent(getContext(), comment));
                }
            });

            // Tapping the row makes this comment the reply target of the input box below.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    header.commentInput.setReplyTarget(comment);
                }
            });

            // Tapping the avatar opens the commenter's profile by their ltid.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(getContext(), comment.ltid);
                }
            });
        }

        final DynamicDetailsActivity outerActivity() {
            return DynamicDetailsActivity.this;
        }
    }

    /**
     * The comment box: replyId holds the id of the comment being answered, set by setReplyTarget
     * and reset after a successful send.
     */
    private class CommentInputHolder extends ActivityHelper {

        private AppCompatEditText inputView;
        private ImageView sendButton;
        private String replyId;
        private Comment replyTo;

        CommentInputHolder(Activity activity) {
            super(activity);

            inputView = findViewAlt(R.id.et_comment_content);
            sendButton = findViewAlt(R.id.iv_send);

            bindSendClick();
        }

        void bindSendClick() {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // replyId is read at click time, so the latest target chosen by setReplyTarget
                    // is used.
                    sendComment(outerActivity().dynamic.id, CommentInputHolder.this.replyId);
                }
            });
        }

        void setReplyTarget(Comment comment) {
            this.replyTo = comment;
            this.replyId = comment.cid;
            // The hint becomes the reply label and the target's nickname, separated by a colon;
            // any typed text is discarded and the keyboard is opened.
            inputView.setHint(String.format("%s:%s", DynamicDetailsActivity.this.getString(R.string.replay), comment.nickname));
            inputView.setText(null);
            KeyboardUtils.showKeyboard(DynamicDetailsActivity.this.self(), inputView);
        }

        String getInputText() {
            return inputView.getEditableText().toString();
        }

        private void sendComment(String id, String replyId) {

            // Empty input only shows a toast; no request is made.
            if (TextUtils.isEmpty(getInputText())) {
                ToastUtils.show(DynamicDetailsActivity.this.self(), R.string.input_comment_content);
                return;
            }

            // The loading dialog is passed to BaseObserver together with the activity.
            LoadingDialog dialog = DialogUtils.showLoadingDialog(DynamicDetailsActivity.this.self());
            RetrofitClient.getInstance()
                    .getApi()
                    .sendComment(id, replyId, getInputText())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Object>(DynamicDetailsActivity.this.self(), dialog) {
                        @Override
                        public void onSuccess(Object result) {
                            // After a successful send the reply id is cleared and the default hint
                            // restored, so the next send is not tied to the previous target;
                            // refreshComments then reloads from the first page so the new comment
                            // and total appear.
                            CommentInputHolder.this.replyId = "";
                            inputView.setHint(R.string.input_comment_hint);
                            inputView.setText(null);
                            KeyboardUtils.hideKeyboard(DynamicDetailsActivity.this.self(), inputView);
                            refreshComments();
                        }
                    });
        }

        final DynamicDetailsActivity outerActivity() {
            return DynamicDetailsActivity.this;
        }
    }

}
