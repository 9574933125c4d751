/*
 * Lists VIP plans fetched from the server and buys the chosen plan through a server request after
 * the user confirms. onCreate builds the header helper and the adapter, then loads the list, and
 * pull-to-refresh reloads it. Tapping a row opens a confirm dialog, and confirming calls buyVip,
 * which shows a loading dialog and hands it to the observer. On success, the new balance and VIP
 * expiry date are saved to UserPrefs and the header is redrawn. Error code 5 offers a jump to
 * recharge, and other errors fall back to BaseObserver. The header is also reread from UserPrefs
 * on every resume.
 */
package com.common.app.ui.wo.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ScreenUtils;
import com.common.app.common.util.TimeUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.common.widget.LoadingView;
import com.common.app.mine.RechargeRouter;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Vip;
import com.common.app.network.response.VipData;
import com.common.app.network.session.UserPrefs;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.a.e;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RechargeVipActivity extends BaseActivity {

    /**
     * Holds the views looked up from the layout; used by the load callbacks, onResume and the
     * purchase success path.
     */
    private VipHeader header;
    private VipAdapter adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, RechargeVipActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before VipHeader is built, because its constructor looks up views
        // by id.
        setContentView(R.layout.activity_recharge_vip);
        header = new VipHeader(this);
        adapter = new VipAdapter(this);
        header.recyclerView.setAdapter(adapter);

        // A pull-to-refresh runs the same request as the first load below.
        header.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVips();
            }
        });
        loadVips();
    }


    /**
     * Shared by the first load and every refresh; the request runs on an IO thread, and results
     * come back on the main thread so the views can be touched.
     */
    private void loadVips() {
        RetrofitClient.getInstance().getApi()
                .getVips()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<Vip>>() {
                    @Override
                    public void onSuccess(List<Vip> data) {
                        handleVips(data);
                    }

                    @Override
                    public void onError(int code, String msg, List<Vip> data) {
                        // BaseObserver's own error handling runs first, then the error state is
                        // shown in the loading view.
                        super.onError(code, msg, data);
                        handleError(code, msg, data);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the refresh spinner once BaseObserver reports the request has
                        // finished.
                        header.loadingView.setRefreshing(false);
                    }

                    private void handleVips(List<Vip> data) {
                        adapter.k();
                        adapter.a(data);
                    }

                    private void handleError(int code, String msg, List<Vip> data) {
                        // code, msg and data are not used; any load failure shows the same error
                        // view.
                        header.loadingView.showError();
                    }

                });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Rereads avatar, nickname and expiry on every resume, so values saved in UserPrefs
        // elsewhere, such as after a recharge, show up.
        header.refreshUserInfo();
    }


    /**
     * Nothing is bought unless the confirm button is pressed; closing the dialog any other way
     * does nothing here.
     */
    private void showBuyConfirm(final Vip vip) {
        new CommonDialog.Builder(this)
                .setMessage(getString(R.string.confirm_buy))
                .setConfirmListener(new CommonDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, View v) {
                        buyVip(vip);
                    }
                })
                .create().show();
    }


    private void buyVip(final Vip vip) {
        // The dialog is local and is passed to the observer together with the activity; this
        // method never dismisses it itself.
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance().getApi()
                .buyVip(vip.id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VipData>(self(), loadingDialog) {
                    @Override
                    public void onSuccess(VipData data) {
                        handleSuccess(data);
                    }

                    @Override
                    public void onError(int code, String msg, VipData data) {
                        // super.onError is not called here, so handleError decides, and only its
                        // default branch falls back to BaseObserver.
                        handleError(code, msg, data);
                    }

                    private void handleSuccess(VipData data) {
                        ToastUtils.show(RechargeVipActivity.this.self(), R.string.api_buy_vip_success);
                        // The stored balance is replaced outright with total_gold from the
                        // response, not adjusted by the price.
                        UserPrefs.getInstance().setBalance(data.total_gold);
                        UserPrefs.getInstance().setVipExpire(
                                TimeUtils.formatDateOnly(data.vip_expire_timestamp * 1000L));
                        // Redraws the header at once from the values just saved, without waiting
                        // for the next resume.
                        header.refreshUserInfo();
                    }

                    private void handleError(int code, String msg, VipData data) {
                        switch (code) {
                            // Code 5 opens a second dialog, and its confirm button passes the
                            // clicked view to RechargeRouter.startRecharge.
                            case 5:
                                 // 金额不足，需要跳转充值
                                new CommonDialog.Builder(RechargeVipActivity.this.self())
                                        .setMessage(RechargeVipActivity.this.self().getString(R.string.no_rose_to_recharge))
                                        .setConfirmListener(new CommonDialog.ButtonListener() {
                                            @Override
                                            public void onButtonClick(CommonDialog dialog, View v) {
                                                RechargeRouter.startRecharge(v);
                                            }
                                        })
                                        .create().show();
                                break;
                            default:
                                // Any other code gets BaseObserver's default error handling.
                                super.onError(code, msg, data);
                        }
                    }

                });
    }



    private class VipHeader extends ToolbarHelper {

        private EasyRecyclerView recyclerView;
        private CircleImageView faceImage;
        private TextView nameText;
        private TextView vipExpireText;
        private LoadingView loadingView;

        VipHeader(Activity activity) {
            super(activity);
            addView(createTitle(RechargeVipActivity.this.getString(R.string.recharge_vip)));

            recyclerView = findViewAlt(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.a(new com.jude.easyrecyclerview.b.a_2(ContextCompat.getColor(activity, R.color.color_EEEEEE),
                    2, (int) ScreenUtils.dpToPx(activity, 12.0F), 0));

            faceImage = findViewAlt(R.id.iv_face);
            nameText = findViewAlt(R.id.tv_name);
            vipExpireText = findViewAlt(R.id.tv_vip_expire);

            loadingView = findViewAlt(R.id.loading_view);
        }

        void refreshUserInfo() {
            // Glide shows a one-tenth-size thumbnail first, then the full avatar from the stored
            // photo value.
            Glide.with(RechargeVipActivity.this.self())
                    .load(UserPrefs.getInstance().getPhoto())
                    .thumbnail(0.1f)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(faceImage);
            nameText.setText(UserPrefs.getInstance().getNickname());

            String vipExpire = UserPrefs.getInstance().getVipExpire();
            // TextUtils.isEmpty is true for both null and "", so a missing expiry clears the label
            // instead of formatting it.
            if (TextUtils.isEmpty(vipExpire)) {
                vipExpireText.setText("");
            } else {
                // The expiry is read from UserPrefs a second time and placed into the
                // vip_expire_time format string.
                vipExpireText.setText(
                        String.format(RechargeVipActivity.this.getString(R.string.vip_expire_time),
                                UserPrefs.getInstance().getVipExpire()));
            }
        }
    }


    private class VipAdapter extends e<Vip> {

        VipAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.a.a_2<Vip> a(ViewGroup parent, int viewType) {
            return new VipViewHolder(parent);
        }
    }


    private class VipViewHolder extends com.jude.easyrecyclerview.a.a_2<Vip> {

        private ImageView logoImage;
        private TextView nameText;
        private TextView timeText;
        private TextView priceMonthText;
        private ImageView recommendImage;

        VipViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_recharge_vip);
            logoImage = (ImageView) b(R.id.iv_logo);
            nameText = (TextView) b(R.id.tv_vip_name);
            timeText = (TextView) b(R.id.tv_time);
            priceMonthText = (TextView) b(R.id.tv_price_month);
            recommendImage = (ImageView) b(R.id.iv_recommend);
        }

        @Override
        public void a(final Vip vip) {
            super.a(vip);
            // The plan logo is loaded from vip.image with the default image options and a
            // one-tenth thumbnail.
            Glide.with(e())
                    .load(vip.image)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.defaultImageOptions())
                    .into(logoImage);
            nameText.setText(vip.name);
            timeText.setText(vip.desc);
            // The price is placed into the rose_s format string.
            priceMonthText.setText(String.format(RechargeVipActivity.this.getString(R.string.rose_s), vip.price));
            // The badge is shown only when is_recommend equals 1; any other value hides it with
            // GONE, so it takes no space.
            recommendImage.setVisibility(vip.is_recommend == 1 ? View.VISIBLE : View.GONE);

            // The listener is set again on every bind, so a recycled row confirms the plan it was
            // bound to last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBuyConfirm(vip);
                }
            });
        }
    }

}
