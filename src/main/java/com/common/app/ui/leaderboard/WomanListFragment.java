/*
 * Fetches the women's ranking for a single period and splits it across two views. The top three
 * rows go to a podium of avatar, nickname and user-info views, and all later rows go to a
 * RecyclerView through LeaderBoardAdapter. initView takes the period from the arguments, hooks
 * pull-to-refresh to loadData and sends the first request. A successful response first empties the
 * list and hides every podium slot, then rebinds, so each load starts from a blank state. The
 * loading view shows empty or error results.
 */
package com.common.app.ui.leaderboard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.widget.LoadingView;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.common.app.widget.UserInfoView;

import de.hdodenhof.circleimageview.CircleImageView;

public class WomanListFragment extends BaseFragment {

    /**
     * Created in initView and used by all network callbacks, so loadData relies on initView having
     * set holder and adapter.
     */
    private WomanListHolder holder;
    private LeaderBoardAdapter  adapter;

    private String period;

    /**
     * period is passed unchanged to getWomanRankList; LeaderboardFragment sends "daily" or "weekly".
     * Keeping it in the arguments lets it be read back after the fragment is re-created.
     */
    public static WomanListFragment newInstance(String period) {
        WomanListFragment listFragment = new WomanListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data_page", period);
        listFragment.setArguments(bundle);
        return listFragment;
    }

    @Override
    protected void initView(View root) {
        holder = new WomanListHolder(root);

        // Without arguments, period stays null and is still sent with the request.
        if (null != getArguments()) {
            period = getArguments().getString("data_page");
        }

        // Pulling down sends the same request again; the current rows remain until handleSuccess
        // clears and rebinds them.
        holder.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // The adapter takes the activity as context and is attached once; later loads only refill
        // it.
        adapter = new LeaderBoardAdapter(getActivity());
        holder.recyclerView.setAdapter(adapter);

        loadData();
    }

    private void loadData() {
        // The period goes out as the request parameter. The call runs on the IO scheduler, and its
        // callbacks arrive on the main thread, where the view changes below must happen.
        RetrofitClient.getInstance().getApi()
                .getWomanRankList(period)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {

                    @Override
                    public void onSuccess(ListInfo<UserInfo> info) {
                        handleSuccess(info);
                    }

                    @Override
                    public void onError(int errCode, String errMsg, ListInfo<UserInfo> data) {
                        handleError(errCode, errMsg, data);
                    }

                    // Splits rows by count. With 6 rows, indexes 0 to 2 go to the podium and
                    // subList(3, 6), the rows at 3, 4 and 5, goes to the list. With 1 to 3 rows
                    // only the matching podium slots are bound; the other slots are hidden.
                    public void handleSuccess(ListInfo<UserInfo> info) {
                        // Emptying the list and hiding the podium first keeps a shorter result
                        // clean. One row after an earlier 8 leaves slots two and three hidden and
                        // the list empty.
                        adapter.clear();
                        holder.hidePodium();
                        if (info.rows.isEmpty()) {
                            holder.loadingView.showEmpty();
                        } else {
                            try {
                                // Sizes of 4 and above take the default branch, because an empty
                                // list is handled before the switch; 4 rows give subList(3, 4), a
                                // single list row. Sizes 1 to 3 add nothing to the adapter, which
                                // stays empty after the clear.
                                switch (info.rows.size()) {
                                    default:
                                        holder.bindFirst(info.rows.get(0));
                                        holder.bindSecond(info.rows.get(1));
                                        holder.bindThird(info.rows.get(2));
                                        adapter.addAll(info.rows.subList(3, info.rows.size()));
                                        break;
                                    case 3:
                                        holder.bindFirst(info.rows.get(0));
                                        holder.bindSecond(info.rows.get(1));
                                        holder.bindThird(info.rows.get(2));
                                        break;
                                    case 2:
                                        holder.bindFirst(info.rows.get(0));
                                        holder.bindSecond(info.rows.get(1));
                                        break;
                                    case 1:
                                        holder.bindFirst(info.rows.get(0));
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                holder.loadingView.showError();
                            }
                        }
                    }

                    // super.onError calls BaseObserver's handling, not the override above; calling
                    // onError without super would come straight back here without end.
                    public void handleError(int errCode, String errMsg, ListInfo<UserInfo> data) {
                        super.onError(errCode, errMsg, data);
                        holder.loadingView.showError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        holder.refreshLayout.setRefreshing(false);
                        holder.loadingView.setRefreshing(false);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_woman_list;
    }

    /**
     * Field initializers run right after super(root) returns, so these lookups finish before the
     * constructor body, where loadingView is assigned.
     */
    private class WomanListHolder extends BaseViewHolder {

        private SwipeRefreshLayout refreshLayout
                = findViewByIdAlt(R.id.refreshLayout);

        private CircleImageView face1
                = findViewByIdAlt(R.id.iv_face_one);
        private CircleImageView face2
                = findViewByIdAlt(R.id.iv_face_two);
        private CircleImageView face3
                = findViewByIdAlt(R.id.iv_face_three);

        private TextView nickname1 = findViewByIdAlt(R.id.tv_nickname_one);
        private TextView nickname2 = findViewByIdAlt(R.id.tv_nickname_two);
        private TextView nickname3 = findViewByIdAlt(R.id.tv_nickname_three);

        private UserInfoView userInfo1
                = findViewByIdAlt(R.id.user_info_view_one);
        private UserInfoView userInfo2
                = findViewByIdAlt(R.id.user_info_view_two);
        private UserInfoView userInfo3
                = findViewByIdAlt(R.id.user_info_view_three);

        private RecyclerView recyclerView
                = findViewByIdAlt(R.id.recyclerView);
        private LoadingView loadingView;

        WomanListHolder(View root) {
            super(root);

            // Without a layout manager the RecyclerView shows no rows; this one lists them
            // vertically.
            recyclerView.setLayoutManager(new LinearLayoutManager(getItemContext()));
            loadingView = findViewByIdAlt(R.id.loading_view);
        }

        /**
         * Fills the first-place slot with the avatar (loaded by Glide with the shared avatar
         * options), the nickname and the level, and then shows the three views. The avatar's
         * listener captures the final user and opens that user's details by ltid.
         */
        void bindFirst(final UserInfo user) {
            com.bumptech.glide.Glide.with(getItemContext()).load(user.photo).apply(ImageOptions.userAvatarOptions()).into(face1);
            nickname1.setText(user.nickname);
            userInfo1.setUserLv(user.user_level);
            face1.setVisibility(View.VISIBLE);
            nickname1.setVisibility(View.VISIBLE);
            userInfo1.setVisibility(View.VISIBLE);

            face1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(getActivity(), user.ltid);
                }
            });
        }

        /**
         * INVISIBLE rather than GONE keeps the slots' space, so the podium keeps its shape with
         * fewer than three rows. Removing the avatar listeners keeps a hidden slot from opening a
         * user left over from a previous load.
         */
        private void hidePodium() {
            View[] views = {face1, nickname1, userInfo1, face2, nickname2, userInfo2,
                    face3, nickname3, userInfo3};
            for (View view : views) {
                view.setVisibility(View.INVISIBLE);
            }
            face1.setOnClickListener(null);
            face2.setOnClickListener(null);
            face3.setOnClickListener(null);
        }

        /**
         * Second-place slot, with the same steps as bindFirst applied to face2, nickname2 and
         * userInfo2.
         */
        void bindSecond(final UserInfo user) {
            com.bumptech.glide.Glide.with(getItemContext()).load(user.photo).apply(ImageOptions.userAvatarOptions()).into(face2);
            nickname2.setText(user.nickname);
            userInfo2.setUserLv(user.user_level);
            face2.setVisibility(View.VISIBLE);
            nickname2.setVisibility(View.VISIBLE);
            userInfo2.setVisibility(View.VISIBLE);

            face2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(getActivity(), user.ltid);
                }
            });
        }

        /**
         * Third-place slot, with the same steps as bindFirst applied to face3, nickname3 and
         * userInfo3.
         */
        void bindThird(final UserInfo user) {
            com.bumptech.glide.Glide.with(getItemContext()).load(user.photo).apply(ImageOptions.userAvatarOptions()).into(face3);
            nickname3.setText(user.nickname);
            userInfo3.setUserLv(user.user_level);
            face3.setVisibility(View.VISIBLE);
            nickname3.setVisibility(View.VISIBLE);
            userInfo3.setVisibility(View.VISIBLE);

            face3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(getActivity(), user.ltid);
                }
            });
        }
    }
}
