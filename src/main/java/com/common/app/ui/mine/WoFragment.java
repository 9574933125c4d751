/*
 * Shows the signed-in user's profile page: avatar, ID, follow and fan counts, a grid menu and, for
 * anchors, the 1v1 call switch, income figures and call data. loadUserInfo fetches MyInfo on every
 * resume, whenever the page becomes visible again and on pull-to-refresh. Its observer stores the
 * reply in UserPrefs and in userInfo, then HeaderHolder.bindInfo fills the views. Tapping the
 * switch sends the opposite of its current state through updateCallSwitch, and the switch only
 * changes once the server answers. The grid items and the income details link do nothing until a
 * first reply has set userInfo.
 */
package com.common.app.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.HighlightUtils;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ScreenUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.common.widget.LoadingView;
import com.common.app.mine.WoMenuItem;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.MyInfo;
import com.common.app.network.response.ResultData;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.wo.anchor.AnchorApplyActivity;
import com.common.app.ui.wo.fan.FansActivity;
import com.common.app.ui.wo.personal.PersonalActivity;
import com.common.app.ui.wo.wallet.WalletActivity;
import com.common.app.ui.wo.wallet.WithdrawRecordsActivity;
import com.common.app.ui.wo.wallet.WithdrawRoseActivity;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.a.e;

import de.hdodenhof.circleimageview.CircleImageView;

public class WoFragment extends BaseFragment {

    /**
     * Created in initView; the refresh listener, the click handlers and both network callbacks
     * reach every view through it.
     */
    private HeaderHolder header;
    private MenuAdapter menuAdapter;
    /**
     * Last MyInfo from the server, null until the first successful load; the wallet link and the
     * menu clicks check it before acting.
     */
    private MyInfo userInfo;
    /**
     * Read back from the "data_page" argument in initView; starts as true.
     */
    private boolean isSelfPage = true;


    /**
     * The flag goes into the arguments bundle under "data_page", so it is still there when the
     * fragment is recreated from its arguments.
     */
    public static Fragment newInstance(boolean self) {
        WoFragment fragment = new WoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("data_page", self);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        // HeaderHolder must exist before the adapter is attached, because menuList comes from it.
        header = new HeaderHolder(view);
        assert getArguments() != null;
        // Falls back to true when the key is missing, matching the field's initial value.
        isSelfPage = getArguments().getBoolean("data_page", true);
        menuAdapter = new MenuAdapter(getActivity());
        header.menuList.setAdapter(menuAdapter);
        // Pull-to-refresh reruns the same load as onResume; onFinish in loadUserInfo then hides
        // the loading view.
        header.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUserInfo();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wo_woman;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps counts and anchor state current after coming back from
        // screens this page opens, such as the fan list or the wallet.
        loadUserInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a reload; hiding does nothing. This covers pages switched
        // by show and hide, where onResume may not run again.
        if (!hidden) {
            loadUserInfo();
        }
    }

    /**
     * The request runs on an io scheduler and its result is delivered on the main thread, so the
     * callbacks below may touch views directly.
     */
    private void loadUserInfo() {
        RetrofitClient.getInstance().getApi().getMyInfo(1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onError(int code, String msg, Object data) {
                        handleError(code, msg, (MyInfo) data);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        handleInfo((MyInfo) data);
                    }

                    public void handleInfo(MyInfo data) {
                        // UserPrefs is updated before binding. bindInfo takes the anchor check
                        // from UserPrefs rather than from data. A reply that lands after the page
                        // has closed is kept but not bound.
                        UserPrefs.getInstance().updateInfo(data);
                        userInfo = data;
                        if (isAdded()) {
                            header.bindInfo(userInfo);
                        }
                    }

                    public void handleError(int code, String msg, MyInfo data) {
                        // BaseObserver's own error handling runs first, then the loading view
                        // switches to its error state.
                        super.onError(code, msg, data);
                        header.loadingView.showError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        header.loadingView.hideAll();
                    }
                });
    }

    /**
     * callOn is 1 to turn the switch on and 0 to turn it off. The loading dialog is handed to
     * BaseObserver together with the activity. Example: the switch shows unchecked, a tap sends 1,
     * and a reply with call_switch 1 checks it and shows the online text.
     */
    private void updateCallSwitch(final int callOn) {
        LoadingDialog dialog = DialogUtils.showLoadingDialog(getActivity());
        RetrofitClient.getInstance().getApi().setCallSwitch(callOn)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(getActivity(), dialog) {
                    @Override
                    public void onSuccess(Object data) {
                        handleResult((ResultData) data);
                    }

                    public void handleResult(ResultData data) {
                        // The view update is skipped once the fragment is detached, but the new
                        // switch value is still saved in UserPrefs either way.
                        if (isAdded()) {
                            header.bindOnlineStatus(data.call_switch == 1);
                        }
                        UserPrefs.getInstance().setAnchor1v1(data.call_switch);
                    }
                });
    }

    /**
     * Holds every view of the page, not just a header: the profile area, the menu grid, the
     * loading view and the anchor-only panels that bindInfo shows or hides.
     */
    private class HeaderHolder extends BaseViewHolder {

        // 个人信息区域
        private CircleImageView faceImage = findViewByIdAlt(R.id.iv_face);
        private UserInfoView userInfoView = findViewByIdAlt(R.id.user_info_view);

        private TextView uidText = findViewByIdAlt(R.id.tv_uid);
        private TextView followText = findViewByIdAlt(R.id.tv_follow_num);
        private TextView fansText = findViewByIdAlt(R.id.tv_fans_num);

        private LoadingView loadingView = findViewByIdAlt(R.id.loading_view);

        // 我的菜单列表
        private RecyclerView menuList = findViewByIdAlt(R.id.recyclerView_menu);

        // 申请主播区域
        private TextView applyAnchorText;

        // 主播1v1开关区域
        private View anchorSwitchArea;
        private AppCompatCheckedTextView switch1v1;
        private TextView status1v1Text;

        // 主播收益区域
        private View incomeView;
        private TextView todayIncomeText;
        private TextView todayIncomeMoneyText;
        private TextView incomeDetailsText;
        private TextView withdrawIncomeText;
        private TextView withdrawIncomeMoneyText;
        private TextView withdrawMinText;
        private TextView withdrawRecordsText;
        private TextView withdrawText;

        // 主播数据区域
        private View dataView;
        private TextView dataTimeText;
        private TextView dataCallRateText;

        /**
         * Field initializers that call findViewByIdAlt run right after super(v), so menuList is
         * already set here. The remaining views are looked up in the body, and bindClicks comes
         * last because it puts listeners on them.
         */
        HeaderHolder(View v) {
            super(v);

            // The menu is a three-column grid, with 10dp converted to pixels for the spacing
            // decoration.
            menuList.setLayoutManager(new GridLayoutManager(getContext(), 3));
            menuList.addItemDecoration(new com.jude.easyrecyclerview.b.b_2((int) ScreenUtils.dpToPx(getContext(), 10f)));

            applyAnchorText = findViewByIdAlt(R.id.tv_apply_anchor);

            anchorSwitchArea = findViewByIdAlt(R.id.rl_anchor_1v1);
            switch1v1 = findViewByIdAlt(R.id.tv_1v1_switch);
            status1v1Text = findViewByIdAlt(R.id.tv_1v1_status);

            incomeView = findViewByIdAlt(R.id.ll_anchor_income);
            todayIncomeText = findViewByIdAlt(R.id.tv_today_income);
            todayIncomeMoneyText = findViewByIdAlt(R.id.tv_today_income_money);
            incomeDetailsText = findViewByIdAlt(R.id.tv_income_details);
            withdrawIncomeText = findViewByIdAlt(R.id.tv_withdraw_income);
            withdrawIncomeMoneyText = findViewByIdAlt(R.id.tv_withdraw_income_money);
            withdrawMinText = findViewByIdAlt(R.id.tv_withdraw_min);
            withdrawRecordsText = findViewByIdAlt(R.id.tv_withdraw_records);
            withdrawText = findViewByIdAlt(R.id.tv_withdraw);

            dataView = findViewByIdAlt(R.id.ll_anchor_data);
            dataTimeText = findViewByIdAlt(R.id.tv_data_1v1_time);
            dataCallRateText = findViewByIdAlt(R.id.tv_data_call_rate);

            bindClicks();
        }

        void bindClicks() {
            // Follow and fan counts open the same FansActivity: 0 is passed from the follow count
            // and 1 from the fan count.
            followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startActivity(getActivity(),
                            FansActivity.newIntent(getActivity(), 0));
                }
            });

            fansText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startActivity(getActivity(),
                            FansActivity.newIntent(getActivity(), 1));
                }
            });

            faceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startActivity(getActivity(),
                            PersonalActivity.newIntent(getActivity()));
                }
            });

            applyAnchorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startActivity(getActivity(),
                            AnchorApplyActivity.newIntent(getActivity()));
                }
            });

            // The switch is not toggled locally. newStatus is the opposite of the shown state, and
            // the view changes only when updateCallSwitch gets a reply. Example: a checked switch
            // sends 0.
            switch1v1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int newStatus = !switch1v1.isChecked() ? 1 : 0;
                    updateCallSwitch(newStatus);
                }
            });

            incomeDetailsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing happens until a first MyInfo reply has arrived, because the wallet
                    // screen is built from it.
                    if (userInfo != null) {
                        ActivityNavigator.startActivity(getActivity(),
                                WalletActivity.newIntent(getActivity(), userInfo));
                    }
                }
            });

            withdrawRecordsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startActivity(getActivity(),
                            WithdrawRecordsActivity.newIntent(getActivity()));
                }
            });

            withdrawText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startActivity(getActivity(),
                            WithdrawRoseActivity.newIntent(getActivity()));
                }
            });
        }

        /**
         * Fills the profile area from info, then picks the anchor or the plain layout. That choice
         * comes from UserPrefs, which handleInfo has just updated from this same reply.
         */
        void bindInfo(MyInfo info) {
            // 绑定个人信息区域
            ImageLoader.getInstance().load(WoFragment.this, info.photo, faceImage,
                    ImageOptions.userAvatarOptions());
            uidText.setText(String.format("ID:%s", info.ltid));
            // Count and label are joined with no space between them. For example, 12 follows gives
            // the number directly followed by the localized follow label.
            followText.setText(String.format("%s%s", info.follows, getString(R.string.follow)));
            fansText.setText(String.format("%s%s", info.fans, getString(R.string.fans)));
            userInfoView.showStyledNickname(info.nickname, 17, R.color.color_white, true);
            userInfoView.setVip(info.is_vip);
            userInfoView.setLevelIcon(info.user_level, true, true);

            // 绑定我的菜单列表
            menuAdapter.k();
            // Anchors get the menu built with a flag that is true when info.team is not a no-team
            // value, plus the switch, data and income panels, and no apply link. Everyone else
            // gets the default menu and only the apply link.
            if (UserPrefs.getInstance().isAnchor()) {
                menuAdapter.a(WoMenuItem.getItems(!info.team.isNoTeam()));
                anchorSwitchArea.setVisibility(View.VISIBLE);
                applyAnchorText.setVisibility(View.GONE);
                dataView.setVisibility(View.VISIBLE);
                incomeView.setVisibility(View.VISIBLE);
                // 主播收益数据
                todayIncomeText.setText(String.format(getString(R.string.rose_s), info.today_earning_rose));
                todayIncomeMoneyText.setText(String.format("(%s)", info.today_earning_dollar));
                withdrawIncomeText.setText(String.format(getString(R.string.rose_s), info.avl_withdraw_rose));
                withdrawIncomeMoneyText.setText(String.format("(%s)", info.avl_withdraw_dollar));
                withdrawMinText.setText(String.format(getString(R.string.wo_withdraw_min_rose_s), info.min_withdraw_rose));
                // 主播数据
                dataTimeText.setText(info.call_accepted_duration);
                dataCallRateText.setText(info.call_connect_rate);
            } else {
                menuAdapter.a(WoMenuItem.getDefaultItems());
                anchorSwitchArea.setVisibility(View.GONE);
                applyAnchorText.setVisibility(View.VISIBLE);
                dataView.setVisibility(View.GONE);
                incomeView.setVisibility(View.GONE);
            }

            // Runs for anchors and non-anchors alike, so the hidden switch of a non-anchor is
            // still kept in step with call_switch.
            boolean checked = info.call_switch == 1;
            bindOnlineStatus(checked);
        }

        /**
         * Shared by bindInfo and the switch reply. The status word starts the combined text and is
         * passed with size 15 to HighlightUtils together with the full text view.
         */
        void bindOnlineStatus(boolean checked) {
            switch1v1.setChecked(checked);
            String status = getString(checked ? R.string.anchor_online : R.string.wo_anchor_offline);
            String info = getString(checked ? R.string.anchor_online_msg : R.string.wo_anchor_offline_msg);
            status1v1Text.setText(String.format("%s%s", status, info));
            HighlightUtils.setSizeHighlight(status1v1Text, status, 15);
        }


    }

    /**
     * Creates a MenuHolder for every view type.
     */
    private class MenuAdapter extends e<WoMenuItem> {
        MenuAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.a.a_2 a(ViewGroup parent, int viewType) {
            return new MenuHolder(parent);
        }
    }

    /**
     * One grid cell, inflated from item_wo_menu.
     */
    private class MenuHolder extends com.jude.easyrecyclerview.a.a_2<WoMenuItem> {

        private TextView titleView;

        MenuHolder(ViewGroup parent) {
            super(parent, R.layout.item_wo_menu);
            titleView = b(R.id.tv_menu);
        }

        @Override
        public void a(final WoMenuItem item) {
            super.a(item);
            titleView.setText(item.title);
            // The icon is placed above the title as its top drawable.
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);

            // The listener is set again on each bind so it captures the item now shown in this
            // recycled cell; clicks made before userInfo has loaded are ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (userInfo != null) {
                        WoMenuItem.handleClick(view, item, userInfo);
                    }
                }
            });
        }
    }
}
