/*
 * Shows an anchor's statistics screen: a header with avatar, level, nickname, ID and start and end
 * times, above a list of icon, name and value rows. onCreate sets the layout, builds the holder
 * and adapter, and points both the first load and the LoadingView's refresh gesture at
 * loadAnchorData. One request returns an AnchorData. On success the holder binds the header from
 * it, and the adapter receives data.data after k(). On error the LoadingView shows its error
 * state, and onFinish turns its refreshing off. Unlike the other lists here, it uses a plain
 * RecyclerView with setAdapter, and refresh and error handling live in a separate LoadingView.
 */
package com.common.app.ui.wo.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ScreenUtils;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.widget.LoadingView;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.AnchorData;
import com.common.app.network.response.AnchorDataItem;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.a.e;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Description：主播的数据统计
 */
public class AnchorDataActivity extends BaseActivity {

    /**
     * Holds every view reference. It is set once in onCreate and then read by the listener, the
     * callbacks and bindData.
     */
    private AnchorDataHolder holder;
    private AnchorDataAdapter adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, AnchorDataActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_data);
        holder = new AnchorDataHolder(this);
        adapter = new AnchorDataAdapter(this);
        // Plain setAdapter shows no progress state of its own, so loading and error feedback come
        // only from loadingView.
        holder.recyclerView.setAdapter(adapter);
        // Pull-to-refresh is registered on loadingView, not on the list, and it reloads the header
        // and the rows together.
        holder.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAnchorData();
            }
        });
        loadAnchorData();
    }

    private void loadAnchorData() {
        RetrofitClient.getInstance().getApi().getAnchorData()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<AnchorData>() {
                    @Override
                    public void onSuccess(AnchorData data) {
                        // The header is bound before the rows are replaced, and both come from the
                        // same response.
                        holder.bindData(data);
                        adapter.k();
                        adapter.a(data.data);
                    }

                    @Override
                    public void onError(int code, String msg, AnchorData data) {
                        super.onError(code, msg, data);
                        // showError is called on every failure, whatever the adapter already
                        // holds.
                        holder.loadingView.showError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Refreshing is turned off here in onFinish, not separately in onSuccess
                        // and onError.
                        holder.loadingView.setRefreshing(false);
                    }
                });
    }

    /**
     * 主播数据统计的Holder
     */
    private class AnchorDataHolder extends ToolbarHelper {

        private CircleImageView faceView;
        private UserInfoView userInfoView;
        private TextView uidView;
        private TextView startTimeView;
        private TextView endTimeView;
        private RecyclerView recyclerView;
        private LoadingView loadingView;

        AnchorDataHolder(Activity activity) {
            super(activity);
            addView(createTitle(AnchorDataActivity.this.getString(R.string.data_statistics)));
            faceView = findViewAlt(R.id.iv_face);
            userInfoView = findViewAlt(R.id.user_info_view);
            uidView = findViewAlt(R.id.tv_uid);
            startTimeView = findViewAlt(R.id.tv_start_time);
            endTimeView = findViewAlt(R.id.tv_end_time);
            recyclerView = findViewAlt(R.id.recyclerView);
            // The layout manager is set in the holder, before onCreate attaches the adapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // The divider's 60 dp value goes through ScreenUtils.dpToPx, so its size follows the
            // screen density.
            recyclerView.addItemDecoration(new com.jude.easyrecyclerview.b.a_2(ContextCompat.getColor(activity,
                    R.color.color_EEEEEE), 2, (int) ScreenUtils.dpToPx(activity, 60.0F), 0));
            // loadingView is looked up last. The holder must be built before onCreate registers
            // the refresh listener on it and calls loadAnchorData.
            loadingView = findViewAlt(R.id.loading_view);
        }

        /**
         * Fills only the header views. The list rows go through the adapter, and onSuccess calls
         * this on the main thread.
         */
        void bindData(AnchorData data) {
            ImageLoader.getInstance().load(self(), data.photo
                    , faceView, ImageOptions.userAvatarOptions());
            // user_level is turned into a String with String.valueOf before it reaches setUserLv.
            userInfoView.setUserLv(String.valueOf(data.user_level));
            // The nickname is passed with 17 and the white color resource.
            userInfoView.showNickname(data.nickname, 17,
                    R.color.color_white);
            // Prefixes ltid with "ID:", so an ltid of 12345 shows as "ID:12345".
            uidView.setText(String.format("ID:%s", data.ltid));
            // The start and end values go as they are into format strings from resources. Unlike
            // the withdraw list, they get no TimeUtils formatting.
            startTimeView.setText(String.format(AnchorDataActivity.this.getString(R.string
                    .anchor_data_start_time_s), data.start));
            endTimeView.setText(String.format(AnchorDataActivity.this.getString(R.string
                    .anchor_data_end_time_s), data.end));
        }

    }

    /**
     * Every view type gets an AnchorDataItemHolder, so all rows share one layout.
     */
    private class AnchorDataAdapter extends e<AnchorDataItem> {

        AnchorDataAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.a.a_2 a(ViewGroup parent, int viewType) {
            return new AnchorDataItemHolder(parent);
        }
    }

    private class AnchorDataItemHolder extends com.jude.easyrecyclerview.a.a_2<AnchorDataItem> {

        private ImageView iconView;
        private TextView nameView;
        private TextView valueView;

        /**
         * The icon, name and value views come from item_anchor_data through b().
         */
        AnchorDataItemHolder(ViewGroup parent) {
            super(parent, R.layout.item_anchor_data);
            iconView = (ImageView) b(R.id.iv_icon);
            nameView = (TextView) b(R.id.tv_name);
            valueView = (TextView) b(R.id.tv_value);
        }

        @Override
        public void a(AnchorDataItem data) {
            super.a(data);
            // The row icon uses the default image options, while the header avatar uses the avatar
            // options. The activity's self() is the loading context.
            ImageLoader.getInstance().load(AnchorDataActivity.this.self(), data.icon, iconView, ImageOptions.defaultImageOptions());
            // The name and the value are shown as received, with no formatting.
            nameView.setText(data.name);
            valueView.setText(data.value);
        }
    }

}
