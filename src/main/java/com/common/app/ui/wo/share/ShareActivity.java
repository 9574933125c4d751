/*
 * Shows the invite reward summary and a ranking of inviters, reloading from the server on every
 * resume and on pull-to-refresh. A successful load stores the Share object for the share button,
 * fills in the header text and refills the ranking list. It also hides the ranking block when the
 * list ends up empty. A failed load puts the loading view into its error state. Buttons open
 * invite details and withdrawal, and open the share popup, which needs the loaded data.
 */
package com.common.app.ui.wo.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.HighlightUtils;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.widget.LoadingView;
import com.common.app.gift.SharePopup;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Share;
import com.common.app.network.response.ShareRanking;
import com.jude.easyrecyclerview.a.e;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShareActivity extends BaseActivity {
    private ShareHeader headerView;
    private RankingAdapter rankingAdapter;
    /**
     * Null until the first successful load. onClickShare ignores taps while it is null.
     */
    private Share share;

    public static Intent newIntent(Context context) {
        return new Intent(context, ShareActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_share);
        this.headerView = new ShareActivity.ShareHeader(this);
        // Pull-to-refresh runs the same load that onResume does.
        this.headerView.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ShareActivity.this.loadShareInfo();
            }
        });
        this.rankingAdapter = new ShareActivity.RankingAdapter(this);
        this.headerView.recyclerView.setAdapter(this.rankingAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means the totals are fetched again each time the
        // user returns from invite details or withdrawal.
        this.loadShareInfo();
    }

    private void loadShareInfo() {
        RetrofitClient.getInstance().getApi().getShareInfo().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new BaseObserver(this) {
            @Override
            public void onError(int code, String msg, Object o) {
                // The error payload is cast to Share and passed through handleError, which
                // forwards it to the base onError and then shows the error state.
                this.handleError(code, msg, (Share) o);
            }

            @Override
            public void onSuccess(Object o) {
                this.updateShare((Share) o);
            }

            public void updateShare(Share respond) {
                ShareActivity.this.share = respond;
                ShareActivity.this.headerView.bindShare(respond);
                ShareActivity.this.rankingAdapter.k();
                ShareActivity.this.rankingAdapter.a(respond.ranking);
                // The ranking block is hidden when rankingAdapter.l() is 0 after the new rows are
                // added, for example when the server sends an empty ranking, and shown otherwise.
                ShareActivity.this.headerView.rankingContainer.setVisibility(ShareActivity.this.rankingAdapter.l() == 0 ? View.GONE : View.VISIBLE);
            }

            public void handleError(int code, String msg, Share data) {
                super.onError(code, msg, data);
                ShareActivity.this.headerView.loadingView.showError();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The loading view's indicators are cleared with hideAll when the request
                // finishes.
                ShareActivity.this.headerView.loadingView.hideAll();
            }
        });
    }

    public void onClick2Invite(View view) {
        ActivityNavigator.startActivity(this, InviteDetailsActivity.newIntent(this));
    }

    public void onClick2Withdraw(View view) {
        ActivityNavigator.startActivity(this, WithdrawActivity.createIntent(this));
    }

    public void onClickShare(View v) {
        // Guards against taps made before any data has loaded. The tapped view is passed to the
        // popup together with the loaded share data.
        if (this.share != null) {
            SharePopup.show(this.self(), v, this.share);
        }

    }

    private class ShareHeader extends ToolbarHelper {
        private TextView shareRateView;
        private TextView ruleView;
        private View rankingContainer;
        private RecyclerView recyclerView;
        private TextView allAmountView;
        private LoadingView loadingView;


        ShareHeader(Activity context) {
            super(context);
            this.addView(this.createTitle(ShareActivity.this.getString(R.string.invite_friends)));
            this.shareRateView = this.findViewAlt(R.id.tv_share_rate);
            this.ruleView = this.findViewAlt(R.id.tv_rule);
            this.recyclerView = this.findViewAlt(R.id.recyclerView);
            this.allAmountView = this.findViewAlt(R.id.tv_all_amount);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
            this.recyclerView.addItemDecoration(new com.jude.easyrecyclerview.b.a_2(ContextCompat.getColor(context, R.color.color_EEEEEE), 2));
            this.loadingView = this.findViewAlt(R.id.loading_view);
            this.rankingContainer = this.findViewAlt(R.id.ll_share_ranking);
        }

        void bindShare(Share share) {
            // rate is inserted into the localized template. rules and avl_total are shown as the
            // server sent them.
            this.shareRateView.setText(String.format(ShareActivity.this.getString(R.string.share_rate_msg), share.rate));
            this.ruleView.setText(share.rules);
            this.allAmountView.setText(share.avl_total);
        }
    }

    private class RankingAdapter extends e<ShareRanking> {

        RankingAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.a.a_2 a(ViewGroup parent, int viewType) {
            return new ShareActivity.RankingViewHolder(parent);
        }
    }

    private class RankingViewHolder extends com.jude.easyrecyclerview.a.a_2<ShareRanking> {
        private TextView numberView;
        private TextView nameView;
        private TextView contentView;
        private CircleImageView faceView;

        RankingViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_share_rank);
            this.numberView = (TextView) this.b(R.id.tv_number);
            this.nameView = (TextView) this.b(R.id.tv_name);
            this.contentView = (TextView) this.b(R.id.tv_content);
            this.faceView = (CircleImageView) this.b(R.id.iv_face);
        }

        @Override
        public void a(ShareRanking data) {
            super.a(data);
            // ranks are shown starting at 1
            this.numberView.setText(String.valueOf(this.f() + 1));
            this.nameView.setText(data.nickname);
            ImageLoader.getInstance().load(this.e(), data.photo, this.faceView, ImageOptions.userAvatarOptions());
            // The total is formatted into the sentence first, and then setColorHighlight is given
            // the same total and the accent color, so it works on the finished text.
            this.contentView.setText(String.format(ShareActivity.this.getString(R.string.share_ranking_content), data.total));
            HighlightUtils.setColorHighlight(this.contentView, data.total, ContextCompat.getColor(this.e(), R.color.color_ff3a61));
        }
    }
}
