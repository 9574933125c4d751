/*
 * The "mine" profile page. initView builds a header holder that finds the page's views and binds
 * click handlers to the screens for settings, wallet, fans, share, beauty, level, VIP and tasks.
 * It also reads the self-page flag from the arguments. loadUserInfo fetches the current user's
 * MyInfo on every resume, on un-hide and on pull-to-refresh. It stores the result in UserPrefs and
 * in the userInfo field, and binds it into the header only while the fragment is added. Click
 * handlers that pass the profile to another screen return early while userInfo is still null. The
 * recharge and VIP rows act only when the page is the user's own.
 */
package com.common.app.ui.mine;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.permission.PermissionUtils;
import com.common.app.common.widget.LoadingView;
import com.common.app.mine.LevelIcons;
import com.common.app.mine.RechargeRouter;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.MyInfo;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.App;
import com.common.app.ui.wo.beauty.BeautySettingActivity;
import com.common.app.ui.wo.dynamic.MyDynamicActivity;
import com.common.app.ui.wo.fan.FansActivity;
import com.common.app.ui.wo.lv.LvUpgradeActivity;
import com.common.app.ui.wo.personal.PersonalActivity;
import com.common.app.ui.wo.recharge.RechargeVipActivity;
import com.common.app.ui.wo.setting.SettingActivity;
import com.common.app.ui.wo.share.ShareActivity;
import com.common.app.ui.wo.task.TaskActivity;
import com.common.app.ui.wo.wallet.WalletActivity;
import com.common.app.widget.UserInfoView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ProfileFragment extends BaseFragment {

    /**
     * Defaults to true when the argument is absent; read at click time by the recharge and VIP
     * handlers.
     */
    private boolean isSelfPage = true;

    private ProfileHeader header;
    /**
     * Null until the first successful load; later loads replace it.
     */
    private MyInfo userInfo;

    /**
     * Stores the flag under the key "data_page", which initView reads back.
     */
    public static Fragment newInstance(boolean self) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("data_page", self);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        header = new ProfileHeader(view);

        // The next line reads the arguments without a null check, so the fragment is expected to
        // come from newInstance.
        assert getArguments() != null;
        isSelfPage = getArguments().getBoolean("data_page", true);

        // Pull-to-refresh triggers the same request that onResume does.
        header.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUserInfo();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from settings, wallet or other screens shows fresh
        // data.
        loadUserInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadUserInfo();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wo;
    }

    /**
     * Holds the profile page's views; click handlers read the fragment's userInfo and isSelfPage
     * when clicked, not when bound.
     */
    private class ProfileHeader extends BaseViewHolder {

        private CircleImageView avatarView;

        private TextView nicknameView;
        private TextView uidView;
        private TextView followNumView;
        private TextView fansNumView;
        private TextView roseTotalView;

        private TextView settingButton;

        private View topUserView;
        private View rechargeView;
        private View walletView;

        private TextView dynamicView;

        private View followLayout;
        private View fansLayout;

        private LoadingView loadingView;
        private TextView shareView;
        private TextView beautyView;
        private UserInfoView userInfoView;
        private View lvLayout;
        private TextView vipView;
        private TextView taskView;
        private ImageView lvIconView;

        ProfileHeader(View itemView) {
            super(itemView);
            avatarView = findViewByIdAlt(R.id.iv_face);
            nicknameView = findViewByIdAlt(R.id.tv_name);
            uidView = findViewByIdAlt(R.id.tv_uid);
            followNumView = findViewByIdAlt(R.id.tv_follow_num);
            fansNumView = findViewByIdAlt(R.id.tv_fans_num);
            roseTotalView = findViewByIdAlt(R.id.tv_rose_total);
            settingButton = findViewByIdAlt(R.id.tv_setting);
            topUserView = findViewByIdAlt(R.id.rl_top_user_view);
            rechargeView = findViewByIdAlt(R.id.rl_recharge_view);
            walletView = findViewByIdAlt(R.id.rl_wallet);
            dynamicView = findViewByIdAlt(R.id.tv_dynamic);
            followLayout = findViewByIdAlt(R.id.ll_follow);
            fansLayout = findViewByIdAlt(R.id.ll_fans);
            loadingView = findViewByIdAlt(R.id.loading_view);
            shareView = findViewByIdAlt(R.id.tv_share);
            beautyView = findViewByIdAlt(R.id.tv_beauty_setting);
            userInfoView = findViewByIdAlt(R.id.user_info_view);
            lvLayout = findViewByIdAlt(R.id.ll_lv);
            vipView = findViewByIdAlt(R.id.tv_vip);
            taskView = findViewByIdAlt(R.id.tv_task);
            lvIconView = findViewByIdAlt(R.id.iv_user_lv);
            bindClickListeners();
        }

        /**
         * Guards differ per row: settings, wallet and level need userInfo, recharge and VIP need
         * isSelfPage, and the others always navigate.
         */
        void bindClickListeners() {
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userInfo == null) {
                        return;
                    }
                    ActivityNavigator.startActivity(getItemContext(), SettingActivity.newIntent(getItemContext(), userInfo));
                }
            });
            topUserView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(getActivity(), PersonalActivity.newIntent(getActivity()));
                }
            });

            rechargeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelfPage) {
                        RechargeRouter.startRecharge(v);
                    }
                }
            });

            walletView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userInfo == null) {
                        return;
                    }
                    ActivityNavigator.startActivity(getActivity(), WalletActivity.newIntent(getActivity(), userInfo));
                }
            });

            dynamicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current userInfo, which is still null if the first load has not
                    // finished.
                    ActivityNavigator.startActivity(getActivity(), MyDynamicActivity.createIntent(getActivity(), userInfo));
                }
            });
            followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow row passes 0 and the fans row passes 1 to the same FansActivity.
                    ActivityNavigator.startActivity(getActivity(), FansActivity.newIntent(getActivity(), 0));
                }
            });
            fansLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(getActivity(), FansActivity.newIntent(getActivity(), 1));
                }
            });
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(getActivity(), ShareActivity.newIntent(getActivity()));
                }
            });
            beautyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens beauty settings only after the camera permission is granted; a denial
                    // does nothing.
                    PermissionUtils.requestPermission(getActivity(), Manifest.permission.CAMERA, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted(String permission1) {
                            ActivityNavigator.startActivity(getActivity(), BeautySettingActivity.createIntent(getActivity()));
                        }

                        @Override
                        public void onDenied(String permission1, boolean resolved) {

                        }
                    });
                }
            });
            lvLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userInfo == null) {
                        return;
                    }
                    ActivityNavigator.startActivity(getActivity(), LvUpgradeActivity.newIntent(getActivity(), userInfo));
                }
            });

            vipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelfPage){
                        ActivityNavigator.startActivity(getActivity(), RechargeVipActivity.createIntent(getActivity()));

                    }
                }
            });
            taskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(getActivity(), TaskActivity.createIntent(getActivity()));
                }
            });
        }

        /**
         * Fills every field from one MyInfo: an ltid of 123 becomes "ID:123", and the gold total
         * is followed by a space and the localized rose label.
         */
        void bindUserInfo(MyInfo info) {
            ImageLoader.getInstance().loadImage(ProfileFragment.this, info.photo, avatarView, ImageOptions.userAvatarOptions());
            nicknameView.setText(info.nickname);
            uidView.setText(String.format("ID:%s", info.ltid));
            followNumView.setText(info.follows);
            fansNumView.setText(info.fans);
            roseTotalView.setText(String.format("%s %s", info.total_gold, App.getInstance().getString(R.string.rose)));
            userInfoView.setSex(info.gender);
            userInfoView.setAge(info.age);
            userInfoView.setVip(info.is_vip);
            // LevelIcons maps the numeric user_level to a drawable resource.
            lvIconView.setImageResource(LevelIcons.getLevelIcon(info.user_level));
        }
    }

    /**
     * Called from onResume, onHiddenChanged and pull-to-refresh, so several requests can be in
     * flight at once, and the last reply to arrive wins.
     */
    private void loadUserInfo() {
        RetrofitClient.getInstance().getApi().getMyInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object data) {
                        handleSuccess((MyInfo) data);
                    }

                    public void handleSuccess(MyInfo data) {
                        // A reply that lands after the page has closed is kept but not bound.
                        UserPrefs.getInstance().updateInfo(data);
                        userInfo = data;
                        // Binding touches views and the fragment's image loader, so it is skipped
                        // once the fragment is no longer attached.
                        if (isAdded()) {
                            header.bindUserInfo(userInfo);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, Object data) {
                        handleError(errorCode, errorMsg, (MyInfo) data);
                    }

                    public void handleError(int errorCode, String errorMsg, MyInfo data) {
                        // Runs BaseObserver's own error handling before switching the loading view
                        // to its error state.
                        super.onError(errorCode, errorMsg, data);
                        header.loadingView.showError();
                    }

                    @Override
                    public void onFinish() {
                        // The loading view's states are cleared here after BaseObserver's finish
                        // handling.
                        super.onFinish();
                        header.loadingView.hideAll();
                    }
                });
    }
}
