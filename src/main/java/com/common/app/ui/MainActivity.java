package com.common.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.billing.BillingManager;
import com.common.app.common.adapter.MainPagerAdapter;
import com.common.app.common.adapter.TabSelectedListener;
import com.common.app.common.base.ActivityHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ActivityStack;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.common.widget.LoadingView;
import com.common.app.common.widget.tab.TabItem;
import com.common.app.common.widget.tab.TabItemFactory;
import com.common.app.event.Label;
import com.common.app.gift.PublishPopup;
import com.common.app.gift.ReleaseAnchorPopup;
import com.common.app.im.RongImHelper;
import com.common.app.location.LocationHelper;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.Room;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.home.HomeFragment;
import com.common.app.ui.live.LiveFragment;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.ui.live.broadcast.AnchorLiveActivity;
import com.common.app.ui.live.broadcast.AnchorOpenLiveActivity;
import com.common.app.ui.live.party.LiveVideoActivity;
import com.common.app.ui.live.party.OpenPartyLiveActivity;
import com.common.app.ui.message.ConversationListFragment2;
import com.common.app.ui.mine.ProfileFragment;
import com.common.app.ui.mine.WoFragment;
import com.common.app.ui.wo.setting.AppUpdater;
import com.common.app.window.CallStatusChecker;
import com.google.android.material.tabs.TabLayout;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.push.RongPushClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements IUnReadMessageObserver {

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    private long lastBackPressTime = 0;

    private MainViewHolder views;
    private Fragment[] fragments;
    private int currentTab;
    private boolean allowed;
    private TabSelectedListener tabListener;

    private BillingManager billingManager;
    private CallStatusChecker callStatusChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparentStatusBar(this);

        setContentView(R.layout.activity_main);

        views = new MainViewHolder(this);

        // 清除通知
        RongPushClient.clearAllPushNotifications(this);


        EventBus.getDefault().register(this);
        // 链接IM
        RongImHelper.connect(UserPrefs.getInstance().getImToken());

        billingManager = new BillingManager(this);
        billingManager.restorePurchases();

        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("position_data");
        }

        views.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeConfig();
            }
        });

        loadHomeConfig();

        // 注册未读消息监听者
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this,
                Conversation.ConversationType.PRIVATE);

        // 检测版本更新
        AppUpdater appUpdater = new AppUpdater(self());
        appUpdater.checkUpdate(null);

        // 清除直播间信息
        LiveRoomManager.release();

        this.callStatusChecker = new CallStatusChecker(this);

        this.lifecycleHelper = new LocationHelper(this);
        this.lifecycleHelper.start();
    }

    /**
     * 获取首页配置
     */
    private void loadHomeConfig() {
        RetrofitClient.getInstance().getApi().getHomeConfig()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultData>() {
                    @Override
                    public void onSuccess(ResultData result) {
                        setupTabs(result.allow == 1);

                        callStatusChecker.start(result.sec);
                    }

                    @Override
                    public void onError(int code, String msg, ResultData error) {
                        super.onError(code, msg, error);
                        // 错误页
                        views.loadingView.showError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        views.loadingView.hideAll();
                    }
                });
    }

    private void setupTabs(boolean allow) {
        this.allowed = allow;
        fragments = new Fragment[5];
        if (allow) {
            fragments[0] = new HomeFragment();
            fragments[1] = new LiveFragment();
            fragments[2] = new NoServiceFragment();
            fragments[3] = new ConversationListFragment2();
            fragments[4] = UserPrefs.getInstance().isFemale() ? WoFragment.newInstance(true) : ProfileFragment.newInstance(true);
        } else {
            fragments[0] = new NoServiceFragment();
            fragments[1] = new NoServiceFragment();
            fragments[2] = new NoServiceFragment();
            fragments[3] = new NoServiceFragment();
            fragments[4] = UserPrefs.getInstance().isFemale() ? WoFragment.newInstance(true) : ProfileFragment.newInstance(true);
            updateUnreadBadge(0);
        }
        setupTabListener();

    }

    private void setupTabListener() {
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);

        TabSelectedListener listener = new TabSelectedListener(views.container,
                views.tabIcons.toArray(new AppCompatCheckedTextView[0]), adapter) {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 2) {
                    views.tabIcons.get(currentTab).setChecked(true);
                } else {
                    super.onTabSelected(tab);
                    currentTab = tab.getPosition();
                    switch (currentTab) {
                        case 3: {
                            StatusBarUtils.setLightStatusBar(self(), true);
                            // 刷新消息
                            EventBus.getDefault().post(new Label("push_refresh_message"));
                            break;
                        }
                        case 4: {
                            StatusBarUtils.setLightStatusBar(self(), false);
                            break;
                        }
                        default: {
                            StatusBarUtils.setLightStatusBar(self(), true);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() != 2) {
                    super.onTabReselected(tab);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                views.tabIcons.get(currentTab).setChecked(false);
                if (tab.getPosition() != 2) {
                    super.onTabUnselected(tab);
                }
            }
        };
        // setupTabs runs again after a login, so the previous listener is removed first.
        if (tabListener != null) {
            views.tabLayout.removeOnTabSelectedListener(tabListener);
        }
        views.tabLayout.addOnTabSelectedListener(tabListener = listener);

        selectTab(currentTab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 注册未读消息监听者
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this,
                Conversation.ConversationType.PRIVATE);
    }

    @Override
    public void onBackPressed() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastBackPressTime > 2 * 1000) {
            lastBackPressTime = curTime;
            ToastUtils.show(this, getString(R.string.try_again_exit));
        } else {
            ActivityStack.getInstance().exitApp(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("position_data", currentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentTab = savedInstanceState.getInt("position_data");
        selectTab(currentTab);
    }
    // 选择TAB
    private void selectTab(int position) {
        StatusBarUtils.setLightStatusBar(self(), true);
        TabLayout.Tab tab = views.tabLayout.getTabAt(position);
        assert tab != null;
        tab.select();
    }

    @Override
    protected void onResume() {
        super.onResume();
        callStatusChecker.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        callStatusChecker.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LiveRoomManager.release();
        this.lifecycleHelper.stop();
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(this);
    }

    @Override
    public void onCountChanged(int count) {
        com.orhanobut.logger.Logger.d("main message not read：" + count);

        int total = UserPrefs.getInstance().getPushSystemMessage()
                + UserPrefs.getInstance().getPushLookMessage()
                + UserPrefs.getInstance().getPushCallMessage()
                + UserPrefs.getInstance().getPushDynamicMessage() + count;
        updateUnreadBadge(total);

        EventBus.getDefault().post(new Label("live_chat_un_message_num", String.valueOf(count)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label label) {
        switch (label.text) {
            case "login":
                // 刷新未读消息
                refreshUnreadCount();
                loadHomeConfig();
                break;
            case "push_system_message":
            case "push_look_message":
            case "push_call_message":
            case "push_dynamic_message":
                refreshUnreadCount();
                break;
        }
    }

    private void refreshUnreadCount() {
        final int total = UserPrefs.getInstance().getPushSystemMessage()
                + UserPrefs.getInstance().getPushLookMessage()
                + UserPrefs.getInstance().getPushCallMessage()
                + UserPrefs.getInstance().getPushDynamicMessage();
        RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                handleCount((Integer) object);
            }

            public void handleCount(Integer count) {
                if (count != null) {
                    int unread = total + count;
                    updateUnreadBadge(unread);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                updateUnreadBadge(total);
            }
        }, Conversation.ConversationType.PRIVATE);
    }

    private void updateUnreadBadge(int value) {
        if (allowed) {
            if (value > 0) {
                views.messageBadge.setVisibility(View.VISIBLE);
                views.messageBadge.setText(value > 99 ?  "99+" : String.valueOf(value));
            } else {
                views.messageBadge.setVisibility(View.GONE);
            }
        } else {
            views.messageBadge.setVisibility(View.GONE);
        }
    }

    // 底部主要的View
    private class MainViewHolder extends ActivityHelper {
        private TabLayout tabLayout;
        private List<AppCompatCheckedTextView> tabIcons;
        private FrameLayout container;
        private LoadingView loadingView;
        private TextView messageBadge;
        private ImageView releaseButton;
        private List<TabItem> tabItems;

        MainViewHolder(Activity activity) {
            super(activity);
            tabLayout = findViewAlt(R.id.tabLayout_main);
            container = findViewAlt(R.id.container);
            loadingView = findViewAlt(R.id.loading_view);
            releaseButton = findViewAlt(R.id.iv_release);

            initTabs();
        }

        void initTabs() {
            final String[] tabNames = {
                    getString(R.string.make_friends),
                    getString(R.string.live_chat),
                    getString(R.string.empty),
                    getString(R.string.message),
                    getString(R.string.my)
            };
            final int[] tabIconResources = {
                    R.drawable.main_selector_home,
                    R.drawable.main_selector_live,
                    0,
                    R.drawable.main_selector_message,
                    R.drawable.main_selector_wo
            };

            tabItems = new ArrayList<>();
            TabItemFactory tabFactory = new TabItemFactory(activity, tabLayout);
            // 创建Tab
            tabItems.add(tabFactory.createItem(tabNames[0], tabIconResources[0], true));
            tabItems.add(tabFactory.createItem(tabNames[1], tabIconResources[1], true));
            tabItems.add(tabFactory.createItem(tabNames[2], tabIconResources[2]));
            tabItems.add(tabFactory.createItem(tabNames[3], tabIconResources[3], true));
            tabItems.add(tabFactory.createItem(tabNames[4], tabIconResources[4], true));
            // 增加Tab
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabItems.get(0).tabView));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabItems.get(1).tabView));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabItems.get(2).tabView));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabItems.get(3).tabView));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabItems.get(4).tabView));
            tabIcons = Arrays.asList(
                    tabItems.get(0).checkedText,
                    tabItems.get(1).checkedText,
                    tabItems.get(2).checkedText,
                    tabItems.get(3).checkedText,
                    tabItems.get(4).checkedText
            );

            // 不显示中间的Tab
            tabItems.get(2).tabView.setVisibility(View.INVISIBLE);
            // 获取消息Tab的未读消息View
            messageBadge = tabItems.get(3).badgeView;
            // 发布按钮
            releaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserPrefs.getInstance().isAnchor()
                            && UserPrefs.getInstance().isLiveAnchor()) {
                        ReleaseAnchorPopup.show(v, new ReleaseAnchorPopup.ReleaseAnchorListener() {
                            @Override
                            public void onLiveClick() {
                                // 直播
                                enterRoom(0);
                            }
                            @Override
                            public void onPartyClick() {
                                // 派对
                                enterRoom(-1);
                            }
                            @Override
                            public void onDynamicClick() {
                                // 发布动态
                                PublishPopup.show(self(), v);
                            }
                        });
                    }
                }
            });
        }


    }

    private LocationHelper lifecycleHelper;

    /**
     * 开启或者进入直播间
     */
    private void enterRoom(final int type) {
        if (type == 0 && UserPrefs.getInstance().isAnchor1v1()) {
            // 显示Toast
            ToastUtils.show(self(), R.string.please_open_1v1);
            return;
        }
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(self());
        RetrofitClient.getInstance().getApi().getRoom(type)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Room>(self(), dialog) {
                    @Override
                    public void onSuccess(final Room room) {
                        // 0.未开播; 1.开播 ; 2.封禁;
                        switch (room.state) {
                            case 0:
                                // 未开播
                                if (room.type == -1) {
                                    // 派对开播
                                    room.anchor = Anchor.createAnchor(room);
                                    LiveRoomManager.room = room;
                                    LiveRoomManager.enabled = true;
                                    ActivityNavigator.startActivity(self(), LiveVideoActivity.newIntent(self()));
                                } else if (self() != null) {
                                    // 弹窗提示
                                    new CommonDialog.Builder(self())
                                            .setMessage(App.getInstance().getString(R.string.live_continue_laest))
                                            .setConfirmListener(new CommonDialog.ButtonListener() {
                                                @Override
                                                public void onButtonClick(CommonDialog dialog, View view) {
                                                    // 开播
                                                    ActivityNavigator.startActivity(self(),
                                                            AnchorLiveActivity.newIntent(self(), room));
                                                }
                                            })
                                            .setCancelListener(new CommonDialog.ButtonListener() {
                                                @Override
                                                public void onButtonClick(CommonDialog dialog, View view) {
                                                    closeRoom(room);
                                                }
                                            })
                                            .create()
                                            .show();
                                } else {
                                    // 开播
                                    ActivityNavigator.startActivity(self(),
                                            AnchorLiveActivity.newIntent(self(), room));
                                }
                                break;
                            case 1:
                                // 已开播
                                if (room.type == -1) {
                                    // 派对直播间
                                    ActivityNavigator.startActivity(self(), OpenPartyLiveActivity.newIntent(self(), room));
                                } else {
                                    // 直播间
                                    ActivityNavigator.startActivity(self(), AnchorOpenLiveActivity.newIntent(self(), room));
                                }
                                break;
                            case 2:
                                // 封禁
                                ToastUtils.show(self(), R.string.live_banned_msg);
                                break;
                        }
                    }

                });
    }

    private void closeRoom(final Room room) {
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(self());
        RetrofitClient.getInstance().getApi().closeRoom("", room.room_no)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new BaseObserver<Object>(self(), dialog) {
                @Override
                public void onSuccess(Object result) {

                }
            });
    }

}
