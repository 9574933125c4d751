/*
 * Shows another user's profile screen. The user id arrives in the launching intent, and one
 * network request loads that user's details. Those details then drive the photo carousel, the call
 * guide and the view bindings held in the inner DetailsViews helper. The fetched UserInfo is kept
 * in a field that stays null until the request succeeds, so the menu, chat, follow and EventBus
 * handlers check it before use. The follow request and the "black" label event change that shared
 * object in place. The carousel auto-scrolls only while the activity is resumed.
 */
package com.common.app.ui.home.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.app.R;
import com.common.app.agora.CallHelper;
import com.common.app.common.activity.BigImagesActivity;
import com.common.app.common.adapter.TabPagerAdapter;
import com.common.app.common.adapter.TabSelectListener;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.base.ToolbarMenuItems;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.scollviewpager.ScrollViewPagerImpl;
import com.common.app.common.widget.LoadingView;
import com.common.app.common.widget.tab.DachshundTabLayout;
import com.common.app.common.widget.tab.TabItemFactory;
import com.common.app.event.Label;
import com.common.app.gift.MoreMenuPopup;
import com.common.app.im.RongImHelper;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.Room;
import com.common.app.network.response.UserInfo;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.home.details.adapter.GiftAdapter;
import com.common.app.ui.home.details.adapter.LabelTagAdapter;
import com.common.app.ui.home.details.fragment.AlbumListFragment;
import com.common.app.ui.home.details.fragment.VideoListFragment;
import com.common.app.ui.live.broadcast.RoomListCache;
import com.common.app.ui.live.broadcast.UserLookLiveActivity;
import com.common.app.widget.UserInfoView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalDetailsActivity extends BaseActivity {

    private DetailsViews detailsViews;
    private ScrollViewPagerImpl imagePager;
    /**
     * Read once from the "intent_data_key" extra in onCreate, and passed to the profile, follow,
     * chat and call requests.
     */
    private String targetUserId;
    /**
     * Null until loadUserInfo succeeds; until then taps on the menu or chat button and "black"
     * label events do nothing to it.
     */
    private UserInfo userInfo;

    /**
     * The extra key here must match the one onCreate reads, or targetUserId arrives as null.
     */
    public static Intent createIntent(Context context, String targetUserId) {
        return new Intent(context, PersonalDetailsActivity.class)
                .putExtra("intent_data_key", targetUserId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setupStatusBar(this);
        // The layout must be inflated before DetailsViews is built, because its constructor looks
        // up every view in it.
        setContentView(R.layout.activity_personal_details);
        detailsViews = new DetailsViews(this);
        targetUserId = getIntent().getStringExtra("intent_data_key");
        EventBus.getDefault().register(this);

        // Built after DetailsViews because it takes that helper's photo pager and dot radio group;
        // the dots use the red selector set next.
        imagePager = new ScrollViewPagerImpl(this, detailsViews.imageViewPager, detailsViews.imageRadioGroup);
        imagePager.setPointDrawableRes(R.drawable.selector_red_scoll_point);
        // A tap opens the full-size viewer with every carousel URL, starting at the tapped
        // position.
        imagePager.setOnClickImgListener(new ScrollViewPagerImpl.OnImgClickListener() {
            @Override
            public void onImgClick(int position, ScrollViewPagerImpl.ImgData entity) {
                // 点击查看大图
                ActivityNavigator.startActivity(self(), BigImagesActivity.createIntent(self(), imagePager.getImageUrls(), position));
            }
        });

        // Also starts the profile request, so the request is sent from inside onCreate.
        initViewPager();
    }

    private void initViewPager() {
        // 设置ViewPager
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
                new Fragment[]{new AlbumListFragment(), new VideoListFragment()});
        detailsViews.viewPager.setAdapter(tabPagerAdapter);
        // Works only because the DetailsViews constructor already added both tabs.
        detailsViews.selectTab(0);
        // 请求数据
        loadUserInfo();
    }

    /**
     * Delivered on the main thread. Only the "black" label is handled: its hint becomes the cached
     * is_black, so the next more-menu popup gets the current value. Other labels are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label label) {
        String str = label.text;
        switch (str) {
            case "black":
                if (userInfo != null) {
                    userInfo.is_black = label.hint;
                }

                break;
        }
    }


    private void loadUserInfo() {
        // Runs the request on the io scheduler and delivers the results on the main thread, so the
        // view updates in the callbacks touch the UI safely.
        RetrofitClient.getInstance().getApi().getUserInfo(targetUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserInfo>() {

                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        handleUserInfo(userInfo);
                    }

                    private void handleUserInfo(UserInfo userInfo) {
                        // The field must be set before bindUser, because refreshFollowState inside
                        // bindUser reads this field and not its argument.
                        PersonalDetailsActivity.this.userInfo = userInfo;

                        updateCallGuide(userInfo);
                        bindImages(userInfo);
                        detailsViews.bindUser(PersonalDetailsActivity.this.userInfo);
                    }

                    @Override
                    public void onError(int errCode, String message, UserInfo data) {
                        super.onError(errCode, message, data);

                        // On error the loading view switches to its error state; the rest of the
                        // profile views stay unbound.
                        detailsViews.loadingView.showError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        detailsViews.loadingView.hideAll();
                    }
                });
    }

    /**
     * Creates one carousel item per image URL, in server order. setData must come before
     * setupViews, which builds the pages and dots from that data.
     */
    private void bindImages(UserInfo userInfo) {
        List<ScrollViewPagerImpl.ImgData> list = new ArrayList<>();
        for (String str : userInfo.imgs) {
            list.add(new ScrollViewPagerImpl.ImgData(str));
        }
        imagePager.setData(list);
        imagePager.setupViews();
    }

    private void updateCallGuide(UserInfo userInfo) {
        // The guide appears only while the saved flag is set. Rule "1" clears the flag at once, so
        // the guide shows a single time and a tap just hides it. Rule "2" clears it only on tap,
        // so leaving without tapping shows it again next time. Any other rule hides the guide and
        // clears the flag.
        if (UserPrefs.getInstance().isShowLoadingDetailsGuide()) {
            switch (userInfo.call_guide_rule) {
                case "1":
                    detailsViews.guideView.setVisibility(View.VISIBLE);
                    UserPrefs.getInstance().setShowLoadingDetailsGuide(false);
                    detailsViews.guideView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailsViews.guideView.setVisibility(View.GONE);
                        }
                    });
                    break;
                case "2":
                    detailsViews.guideView.setVisibility(View.VISIBLE);
                    detailsViews.guideView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailsViews.guideView.setVisibility(View.GONE);
                            // With rule "2", tapping the guide also starts the same rose call as
                            // the video button.
                            CallHelper.sendRose(self(), v, targetUserId);
                            UserPrefs.getInstance().setShowLoadingDetailsGuide(false);
                        }
                    });
                    break;
                default:
                    detailsViews.guideView.setVisibility(View.GONE);
                    UserPrefs.getInstance().setShowLoadingDetailsGuide(false);
                    break;
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated into the helper's toolbar and not into the menu argument. The first
        // item shows only the "more" icon and has an empty title.
        detailsViews.toolbar.inflateMenu(R.menu.menu_view);
        ToolbarMenuItems items = new ToolbarMenuItems(detailsViews.toolbar);
        items.setFirstItem("", R.drawable.user_details_more);
        items.firstItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (userInfo != null) {
                    // Opens the more-menu popup with the user's id and current block state; before
                    // the profile loads a tap does nothing. Returning false leaves the click
                    // unconsumed.
                    MoreMenuPopup.show(self(), detailsViews.toolbar, userInfo.ltid, userInfo.is_black);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 点击私聊按钮
     */
    public void onClickChat(View view) {
        // Needs a loaded nickname; passes the id, nickname and photo to the IM helper.
        if (userInfo != null && userInfo.nickname != null) {
            RongImHelper.refreshUserInfo(view, targetUserId, userInfo.nickname, userInfo.photo);
        }
    }

    /**
     * 点击视频按钮
     */
    public void onClickVideo(View view) {
        // Needs only targetUserId, so it works even before the profile has loaded.
        CallHelper.sendRose(self(), view, targetUserId);
    }


    public void onClickFollow(View view) {
        followUser();
    }

    /**
     * Each tap sends the same request; the follow value in the response replaces is_follow, and
     * the button is redrawn from it.
     */
    private void followUser() {
        RetrofitClient.getInstance().getApi().followUser(targetUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultData>() {

                    @Override
                    public void onSuccess(ResultData resultData) {
                        handleFollowResult(resultData);
                    }

                    private void handleFollowResult(ResultData resultData) {
                        if (userInfo != null) {
                            userInfo.is_follow = resultData.follow;
                        }
                        detailsViews.refreshFollowState();
                    }
                });
    }

    /**
     * Looks up and binds the screen's views, and wires the tabs, gift list and collapsing title.
     * It must be built after setContentView.
     */
    private class DetailsViews extends ToolbarHelper {
        private AppBarLayout appBarLayout;
        private CollapsingToolbarLayout toolbarLayout;

        private DachshundTabLayout tabLayout;
        private ViewPager viewPager;
        private AppCompatCheckedTextView[] tabs;

        private UserInfoView userInfoView;
        private RatingBar ratingBar;
        private TextView fansText;
        private TextView priceText;
        private View anchorPriceView;
        private TextView ageText;
        private TextView heightText;
        private TextView userIdText;
        private TextView signatureText;
        private TextView followButton;

        private View guideView;

        private LoadingView loadingView;

        // 标签view
        private View labelView;
        private TagFlowLayout labelFlow;

        // 在线状态view
        private View onlineView;
        private ImageView roomBgImage;
        private TextView roomTitleText;

        // 写真view
        private ViewPager imageViewPager;
        private RadioGroup imageRadioGroup;

        private TextView chatButton;

        private TextView giftTitleText;
        private TextView noGiftText;
        private RecyclerView giftRecycler;
        private GiftAdapter giftAdapter;

        DetailsViews(Activity activity) {
            super(activity);
            // The toolbar title starts empty; the collapse listener shows the nickname only when
            // the app bar is fully collapsed.
            PersonalDetailsActivity.this.setTitle(getString(R.string.empty));

            setBackIcon(self(), R.drawable.user_details_return);
            appBarLayout = findViewAlt(R.id.appbarLayout);
            toolbarLayout = findViewAlt(R.id.toolbarLayout);
            tabLayout = findViewAlt(R.id.tabLayout_details);
            viewPager = findViewAlt(R.id.viewPager_details);
            // A limit of 3 covers both tab fragments, so neither is destroyed when switching tabs.
            viewPager.setOffscreenPageLimit(3);

            userInfoView = findViewAlt(R.id.user_info_view);
            // Starts at 150; bindUser keeps 150 for anchors and widens it to 200 for other users.
            userInfoView.setNicknameMaxWidth(150);
            ratingBar = findViewAlt(R.id.ratingBar);
            fansText = findViewAlt(R.id.tv_fans_num);
            priceText = findViewAlt(R.id.tv_rose_price);
            anchorPriceView = findViewAlt(R.id.ll_anchor_price);
            ageText = findViewAlt(R.id.tv_user_age);
            heightText = findViewAlt(R.id.tv_height);
            userIdText = findViewAlt(R.id.tv_userId);
            signatureText = findViewAlt(R.id.tv_signature);
            followButton = findViewAlt(R.id.tv_follow);

            guideView = findViewAlt(R.id.fl_guide_view);
            loadingView = findViewAlt(R.id.loading_view);

            // 标签
            labelView = findViewAlt(R.id.ll_anchor_label_view);
            labelFlow = findViewAlt(R.id.flowLayout_label);

            // 状态
            onlineView = findViewAlt(R.id.room_online_view);
            roomBgImage = findViewAlt(R.id.iv_room_bg);
            roomTitleText = findViewAlt(R.id.tv_room_title);

            // 写真
            imageViewPager = findViewAlt(R.id.viewPager_image);
            imageRadioGroup = findViewAlt(R.id.radioGroup_image);

            chatButton = findViewAlt(R.id.tv_chat);
            giftTitleText = findViewAlt(R.id.tv_gift_title);

            noGiftText = findViewAlt(R.id.tv_no_gift);
            giftRecycler = findViewAlt(R.id.recyclerView_gift);
            // Gifts scroll horizontally in a single row.
            giftRecycler.setLayoutManager(new LinearLayoutManager(self(), LinearLayoutManager.HORIZONTAL, false));
            giftAdapter = new GiftAdapter(self());
            giftRecycler.setAdapter(giftAdapter);

            // Tabs are created first so selectTab(0) in initViewPager can find them.
            setupTabLayout();
            setupWindow();
            setupOffsetListener();
        }

        void setupTabLayout() {
            // The array index of each tab view must match the fragment index in the pager adapter.
            tabs = new AppCompatCheckedTextView[2];

            tabLayout.addTab(tabLayout.newTab().setCustomView(
                    tabs[0] = TabItemFactory.createTabView(self(), getString(R.string.album))));
            tabLayout.addTab(tabLayout.newTab().setCustomView(
                    tabs[1] = TabItemFactory.createTabView(self(), getString(R.string.video))));

            // relate to viewPager(after the tabs being created)
            tabLayout.bindViewPager(viewPager, tabs);
            // Keeps the checked state of the tab views in step with the selected tab and the pager
            // page.
            tabLayout.addOnTabSelectedListener(new TabSelectListener(viewPager, tabs));
        }

        void setupWindow() {
            StatusBarUtils.setupToolbar(activity, toolbar);
        }

        void setupOffsetListener() {
            // The nickname appears only when fully collapsed and every other state clears it; if
            // collapse happens before the profile loads, the title stays empty until the next
            // state change.
            appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, State state) {
                    switch (state) {
                        case COLLAPSED:
                            if (userInfo != null) {
                                toolbarLayout.setTitle(userInfo.nickname);
                            }
                            break;
                        default:
                            toolbarLayout.setTitle("");
                            break;
                    }
                }
            });
        }

        void selectTab(int position) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(position);
            // Relies on the tab at this position having been added in setupTabLayout.
            assert tabAt != null;
            tabAt.select();
        }

        /**
         * Fills every profile view from the response; the anchor check picks which sections show
         * and how the gift title reads.
         */
        void bindUser(UserInfo data) {
            // Shows the nickname in a styled form (size 21, dark colour).
            userInfoView.showStyledNickname(data.nickname, 21, R.color.color_282828, true);
            userInfoView.setUserLv(data.user_level);

            // 主播信息
            ratingBar.setRating(data.evaluate_avg_score);
            priceText.setText(data.video_price);
            fansText.setText(data.fans);
            signatureText.setText(data.signature);
            ageText.setText(data.age);
            userIdText.setText(String.format("ID:%s", data.ltid));
            heightText.setText(data.height);
            //是否可聊天  0隐藏   1显示
            int chat = data.chat;
            // INVISIBLE and not GONE keeps the chat button's layout space, so neighbouring views
            // do not shift.
            chatButton.setVisibility(chat == 1 ? View.VISIBLE : View.INVISIBLE);

            // Anchors get the price row, the rating bar and the "received gifts" title; other
            // users get "sent gifts" and a hidden rating that still takes up space.
            if (data.isAnchor()) {
                anchorPriceView.setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.VISIBLE);
                userInfoView.setNicknameMaxWidth(150);
                giftTitleText.setText(R.string.user_details_receive_gift);
            } else {
                anchorPriceView.setVisibility(View.GONE);
                ratingBar.setVisibility(View.INVISIBLE);
                userInfoView.setNicknameMaxWidth(200);
                giftTitleText.setText(R.string.user_details_send_gift);
            }
            //标签
            if (data.isAnchor()) {
                labelView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(data.labels)) {
                    labelView.setVisibility(View.GONE);
                } else {
                    String[] split = data.labels.split(",");
                    LabelTagAdapter tagAdapter = new LabelTagAdapter(Arrays.asList(split), self());
                    labelFlow.setAdapter(tagAdapter);
                }
            } else {
                labelView.setVisibility(View.GONE);
            }

            // 礼物
            if (data.gifts == null || data.gifts.isEmpty()) {
                noGiftText.setVisibility(View.VISIBLE);
                giftRecycler.setVisibility(View.GONE);
            } else {
                noGiftText.setVisibility(View.GONE);
                giftRecycler.setVisibility(View.VISIBLE);
                giftAdapter.clear();
                giftAdapter.addAll(data.gifts);
            }

            // 在线状态
            bindRoom(data.room);
            // 是否关注
            refreshFollowState();
        }

        /**
         * Only is_follow equal to "1" counts as followed; any other value, including null, draws
         * the unfollowed style. TextUtils.equals accepts null.
         */
        void refreshFollowState() {
            if (userInfoView != null && userInfo != null) {
                if (TextUtils.equals(userInfo.is_follow, "1")) {
                    followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_attention2, 0, 0, 0);
                    followButton.setBackgroundResource(R.drawable.shape_ff4681_tran_radius_22);
                    followButton.setTextColor(ContextCompat.getColor(self(), R.color.color_ff4681));
                    followButton.setText(R.string.followed);
                } else {
                    followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_not_attention2, 0, 0, 0);
                    followButton.setBackgroundResource(R.drawable.shape_gray_aa_tran_radius_22);
                    followButton.setTextColor(ContextCompat.getColor(self(), R.color.color_AAAAAA));
                    followButton.setText(R.string.follow);
                }
            }
        }

        /**
         * Shows a blurred room cover and title when the user has a room number. Any exception
         * while binding hides the card and does not crash.
         */
        void bindRoom(final Room room) {
            try {
                if (room == null || TextUtils.isEmpty(room.room_no)) {
                    onlineView.setVisibility(View.GONE);
                } else {
                    onlineView.setVisibility(View.VISIBLE);

                    ImageLoader.getInstance().loadImage(self(), room.photo, roomBgImage, ImageOptions.blurredImageOptions(self()));
                    roomTitleText.setText(room.signature);
                    roomBgImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 清空直播间列表，并加入当前点开的主播房间
                            RoomListCache.hasMore = false;
                            RoomListCache.page = 0;
                            RoomListCache.position = 0;
                            RoomListCache.clearRooms();
                            // The live screen opens with this room as its only entry, at position
                            // 0, with paging off.
                            RoomListCache.rooms.add(room);

                            ActivityNavigator.startActivity(self(), UserLookLiveActivity.newIntent(self()));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                onlineView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (imagePager != null) {
            imagePager.stopAutoScroll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (imagePager != null) {
            imagePager.startAutoScroll();
        }
    }
}
