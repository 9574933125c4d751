/*
 * Shows anchors as a vertically paged list, one profile per page, picking up the page offset and
 * users held in UserListCache and saving the visible position back there on destroy. The paging
 * layout manager calls onStateChanged each time scrolling settles, and the activity then plays the
 * video of the first attached child; onResume and onPause play and pause that same child. More
 * rows come through the adapter's load-more callback, which shares page and hasMore with the
 * request observer. Each AnchorViewHolder binds one UserInfo: photos, a looping preview video,
 * follow, chat and a call button whose action depends on the business field.
 */
package com.common.app.ui.anchor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.agora.CallHelper;
import com.common.app.common.base.ActivityHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.HighlightUtils;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.im.RongImHelper;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.UserInfo;
import com.common.app.network.session.UserPrefs;
import com.common.app.svideo.AliVideoPlayer;
import com.common.app.ui.home.UserListCache;
import com.common.app.widget.VideoGuideView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;


import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AnchorListActivity extends BaseActivity implements OnStateChangeListener {
    private ListHeaderHolder listHolder;
    private AnchorAdapter adapter;
    /**
     * Page index sent in the next list request. Load-more advances it before a load, the wrap sets
     * it to 0, and a failed request steps it back.
     */
    private int page = 0;
    /**
     * True when the last response held a full page. It decides whether the next load-more asks for
     * page + 1 or wraps to page 0.
     */
    private boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.init(this);
        setContentView(R.layout.activity_anchor_list);
        listHolder = new ListHeaderHolder(this);
        adapter = new AnchorAdapter(this);
        // The list continues from the cached state rather than from scratch: page and hasMore come
        // from UserListCache, and the cached users are handed to the adapter below.
        page = UserListCache.pageOffset;
        hasMore = UserListCache.loaded;
        listHolder.recyclerView.setAdapter(adapter);
        // Load-more callback. With hasMore set, page 3 becomes 4 and rows are appended without
        // refresh. Without it, page goes back to 0 and a refresh load is made.
        adapter.a(R.layout.view_load_more_empty, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void a() {
                if (hasMore) {
                    page++;
                    loadAnchors(false);
                } else {
                    // no further pages: start over from the first page
                    page = 0;
                    loadAnchors(true);
                }
            }

            @Override
            public void b() {

            }
        });
        // Scroll-idle events from the layout manager arrive in onStateChanged.
        listHolder.layoutManager.setOnViewPagerListener(this);
        adapter.a(UserListCache.getUsers());
        // The guide appears one second after creation, and only while the preference flag asks for
        // it.
        if (UserPrefs.getInstance().isShowHomeVideoGuide()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listHolder.guideView.show();
                }
            }, 1000);
        }
    }

    /**
     * Requests whatever page currently holds. refresh is true only on the wrap back to page 0.
     */
    private void loadAnchors(boolean refresh) {
        RetrofitClient.getInstance().getApi().getUserList(1, new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        onLoaded((ListInfo<UserInfo>) o);
                    }

                    public void onLoaded(ListInfo<UserInfo> data) {
                        // On refresh, data.most is passed to the adapter before data.rows, so on a
                        // wrap both sets go in, in that order.
                        if (refresh) {
                            adapter.a(data.most);
                        }
                        // Rows are passed in both cases. 20 rows keep hasMore true, so the next
                        // load-more asks for page + 1. 12 rows make it false, so the next
                        // load-more wraps to page 0.
                        adapter.a(data.rows);
                        // a full page of 20 means more may follow
                        hasMore = data.rows.size() == 20;
                    }

                    @Override
                    public void onError(int code, String msg, Object data) {
                        super.onError(code, msg, data);
                        // Undoes the increment made by load-more so the same page is asked for
                        // again. A failed page 3 leaves page at 2, and the next load-more asks for
                        // 3 again. Page never goes below 0.
                        if (page > 0) {
                            page--;
                        }
                    }
                });
    }
    /**
     * The position and isLast arguments are not used. The current page is found from the attached
     * children instead.
     */
    @Override
    public void onStateChanged(int position, boolean isLast) {
        playCurrentVideo();
    }

    /**
     * Treats the first attached child as the current page and resumes its video. Holders of other
     * types are skipped, and any exception from the lookup is printed and swallowed.
     */
    private void playCurrentVideo() {
        try {
            View selectView = listHolder.recyclerView.getChildAt(0);
            RecyclerView.ViewHolder viewHolder = listHolder.recyclerView.getChildViewHolder(selectView);
            if (viewHolder instanceof AnchorViewHolder) {
                AnchorViewHolder holder = (AnchorViewHolder) viewHolder;
                holder.playVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Players are released first. The position is then read while children are still attached,
        // and only after that are the cached users cleared.
        releaseAllVideos();
        UserListCache.lastPosition = currentPosition();
        UserListCache.clearUsers();
        super.onDestroy();
    }

    /**
     * Returns the adapter position of the first attached child, or 0 when the lookup throws.
     * onDestroy stores the result in UserListCache.lastPosition.
     */
    private int currentPosition() {
        try {
            View selectView = listHolder.recyclerView.getChildAt(0);
            return listHolder.recyclerView.getChildViewHolder(selectView).getAdapterPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        playCurrentVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseCurrentVideo();
    }

    /**
     * Pauses only the first attached child, the same one playCurrentVideo resumes.
     */
    private void pauseCurrentVideo() {
        try {
            View selectView = listHolder.recyclerView.getChildAt(0);
            RecyclerView.ViewHolder viewHolder = listHolder.recyclerView.getChildViewHolder(selectView);
            if (viewHolder instanceof AnchorViewHolder) {
                AnchorViewHolder holder = (AnchorViewHolder) viewHolder;
                holder.pauseVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike play and pause, this walks every attached child, so each of their players is
     * released. One try wraps the whole loop, so an exception ends it at that child.
     */
    private void releaseAllVideos() {
        try {
            for (int i = 0; i < listHolder.recyclerView.getChildCount(); i++) {
                View selectView = listHolder.recyclerView.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = listHolder.recyclerView.getChildViewHolder(selectView);
                if (viewHolder instanceof AnchorViewHolder) {
                    AnchorViewHolder holder = (AnchorViewHolder) viewHolder;
                    holder.releaseVideo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built in onCreate after setContentView. It installs the paging layout manager on the list so
     * the activity can register as its page listener.
     */
    private class ListHeaderHolder extends ActivityHelper {
        private RecyclerView recyclerView;
        private MyLinearLayoutManger layoutManager;
        private VideoGuideView guideView;

        ListHeaderHolder(Activity activity) {
            super(activity);
            this.recyclerView = findViewAlt(R.id.recyclerView);
            layoutManager = new MyLinearLayoutManger(activity);
            this.recyclerView.setLayoutManager(layoutManager);
            this.guideView = findViewAlt(R.id.videoGuideView);
        }
    }

    private class AnchorAdapter extends RecyclerArrayAdapter<UserInfo> {

        AnchorAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder a(ViewGroup parent, int viewType) {
            return new AnchorViewHolder(parent);
        }
    }

    /**
     * One full anchor page. The bound UserInfo is kept in anchor so that the video methods and the
     * follow callback can read its video_path and update its is_follow.
     */
    private class AnchorViewHolder extends BaseViewHolder<UserInfo> {
        private UserInfo anchor;

        private ImageView ivBackground;
        private CircleImageView ivFace;
        private TextView tvName;
        private TextView tvCall, tvFollow;
        private View llUserView;
        private LinearLayout llCallMenu;
        private AppCompatCheckedTextView tvVideo;
        private AppCompatCheckedTextView tvVoice;
        private AliVideoPlayer videoPlayer;
        private TextView tvChat;
        private ImageView ivClose;
        private TextView tvSignature;
        private RecyclerView labelList;
        private LabelAdapter labelAdapter;

        AnchorViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_list_anchor);
            this.ivBackground = b(R.id.iv_image);
            this.ivFace = b(R.id.iv_face);
            this.tvName = b(R.id.tv_name);
            this.tvCall = b(R.id.tv_call);
            this.llUserView = b(R.id.ll_user_view);
            this.llCallMenu = b(R.id.ll_call_menu_view);
            this.tvVideo = b(R.id.tv_video);
            this.tvVoice = b(R.id.tv_voice);
            this.videoPlayer = b(R.id.video_player);
            this.tvChat = b(R.id.tv_chat);
            this.ivClose = b(R.id.iv_close);
            this.tvSignature = b(R.id.tv_signature);
            this.labelList = b(R.id.recyclerView);
            // Labels run in one horizontal row, spaced by a transparent divider of 20.
            labelList.setLayoutManager(new LinearLayoutManager(e(), LinearLayoutManager.HORIZONTAL, false));
            labelList.addItemDecoration(new DividerDecoration(ContextCompat.getColor(e(), R.color.color_transparent), 20));
            labelAdapter = new LabelAdapter(e());
            labelList.setAdapter(labelAdapter);
            this.tvFollow = b(R.id.tv_follow);
        }

        @Override
        public void a(UserInfo anchor) {
            super.a(anchor);
            this.anchor = anchor;
            // The same photo fills both the round avatar and the page background, each with its
            // own options. The background uses sugar_logo_call_bg in its options.
            Glide.with(e()).load(anchor.photo)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.defaultImageOptions())
                    .into(ivFace);
            Glide.with(e()).load(anchor.photo)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.imageOptions(R.drawable.sugar_logo_call_bg))
                    .into(ivBackground);
            // Follow is hidden only when is_follow is exactly "1". Any other value, null included,
            // shows it.
            tvFollow.setVisibility(TextUtils.equals(anchor.is_follow, "1") ? View.GONE : View.VISIBLE);

            // With a video_path, the player loads it with the cover and nickname, loops it and
            // gets setVoice(false). Without one, the player is hidden and gets setVoice(true).
            // playVideo, pauseVideo and releaseVideo test the same path.
            if (!TextUtils.isEmpty(anchor.video_path)) {
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.setVoice(false);
                videoPlayer.loadVideo(anchor.video_path, false, anchor.cover_url, anchor.nickname);
                videoPlayer.setLoopPlay(true);
            } else {
                videoPlayer.setVoice(true);
                videoPlayer.setVisibility(View.GONE);
            }

            tvName.setText(anchor.nickname);
            llUserView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(e(), anchor.ltid);
                }
            });
            // Acts only when video is not already checked. It then swaps the checks, shows the
            // video price and rebinds the call button to sendRose. A repeat tap on the checked
            // option does nothing.
            tvVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!tvVideo.isChecked()) {
                        tvVideo.setChecked(true);
                        tvVoice.setChecked(false);
                        showPrice(R.string.video_click_call_video_s, anchor.video_price);
                        tvCall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CallHelper.sendRose(e(), view, anchor.ltid);
                            }
                        });
                    }
                }
            });

            // Mirror of the video toggle: it shows the voice price and rebinds the call button to
            // sendFlower.
            tvVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!tvVoice.isChecked()) {
                        tvVoice.setChecked(true);
                        tvVideo.setChecked(false);
                        showPrice(R.string.video_click_call_s, anchor.voice_price);
                        tvCall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CallHelper.sendFlower(e(), view, anchor.ltid);
                            }
                        });
                    }
                }
            });

            // Set visible first because a recycled holder may still be invisible from an earlier
            // anchor that fell into the default case.
            tvCall.setVisibility(View.VISIBLE);
            // business picks the call mode: "1" is voice only with sendFlower, "2" is video only
            // with sendRose, and "3" is both, with the toggle shown and video preselected. Any
            // other value hides the toggle and the call button but keeps their space.
            switch (anchor.business) {
                case "1":
                    showPrice(R.string.video_click_call_s, anchor.voice_price);
                    llCallMenu.setVisibility(View.GONE);
                    tvCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CallHelper.sendFlower(e(), view, anchor.ltid);
                        }
                    });
                    break;
                case "2":
                    showPrice(R.string.video_click_call_video_s, anchor.video_price);
                    llCallMenu.setVisibility(View.GONE);
                    tvCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CallHelper.sendRose(e(), view, anchor.ltid);
                        }
                    });
                    break;
                case "3":
                    llCallMenu.setVisibility(View.VISIBLE);
                    // The checks are reset here so that a holder reused from an anchor left on
                    // voice starts again on video, matching the price shown.
                    tvVideo.setChecked(true);
                    tvVoice.setChecked(false);
                    videoPlayer.setVoice(false);
                    showPrice(R.string.video_click_call_video_s, anchor.video_price);
                    tvCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CallHelper.sendRose(e(), view, anchor.ltid);
                        }
                    });
                    break;
                default:
                    llCallMenu.setVisibility(View.INVISIBLE);
                    tvCall.setVisibility(View.INVISIBLE);
                    break;
            }

            tvChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongImHelper.refreshUserInfo(v, anchor.ltid, anchor.nickname, anchor.photo);
                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // An empty signature collapses its line, so no blank row is left.
            tvSignature.setText(anchor.signature);
            tvSignature.setVisibility(TextUtils.isEmpty(anchor.signature) ? View.GONE : View.VISIBLE);

            if (TextUtils.isEmpty(anchor.user_label)) {
                labelList.setVisibility(View.GONE);
            } else {
                // Example: "music,travel" becomes two labels. k() is called on the label adapter
                // before the new labels are passed.
                String[] labels = anchor.user_label.split(",");
                labelAdapter.k();
                labelAdapter.a(labels);
                labelList.setVisibility(View.VISIBLE);
            }

            tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    follow(anchor.ltid);
                }
            });
        }

        /**
         * On success, shows a toast, stores the returned follow value in anchor.is_follow and
         * reapplies the bind rule, so the button hides when the server returns "1".
         */
        void follow(String ltid) {
            RetrofitClient.getInstance().getApi().followUser(ltid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver() {
                        @Override
                        public void onSuccess(Object o) {
                            onFollowed((ResultData) o);
                        }

                        public void onFollowed(ResultData data) {
                            ToastUtils.show(AnchorListActivity.this.self(), R.string.api_success);
                            anchor.is_follow = data.follow;
                            tvFollow.setVisibility(TextUtils.equals(anchor.is_follow, "1") ? View.GONE : View.VISIBLE);
                        }
                    });
        }

        /**
         * Nests two format strings: price goes into rose_min_s, and that fragment goes into the
         * title. Only the fragment is passed, with 10, to HighlightUtils.setSizeHighlight, so it
         * must appear unchanged in the final text.
         */
        void showPrice(int title, String price) {
            String localeP = String.format(getString(R.string.rose_min_s), price);
            String text = String.format(getString(title), localeP);
            tvCall.setText(text);
            HighlightUtils.setSizeHighlight(tvCall, localeP, 10);
        }

        /**
         * Anchors without a video_path are skipped, since their player was hidden at bind time.
         */
        void playVideo() {
            if (!TextUtils.isEmpty(anchor.video_path)) {
                videoPlayer.resumePlayback(true);
            }
        }

        void pauseVideo() {
            if (!TextUtils.isEmpty(anchor.video_path)) {
                videoPlayer.pausePlayback();
            }
        }

        /**
         * Pauses only when a video was loaded, but calls release whatever the path.
         */
        void releaseVideo() {
            if (!TextUtils.isEmpty(anchor.video_path)) {
                videoPlayer.pausePlayback();
            }
            videoPlayer.release();
        }
    }

}
