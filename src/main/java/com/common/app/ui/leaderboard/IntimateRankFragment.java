/*
 * Shows the intimate ranking for one period. The first three rows of a reply fill a podium of
 * three slots, each pairing a main user with the user in user.user, and every further row goes to
 * an IntimateRankAdapter list. initView creates the RankPageHolder and the adapter before the
 * first load, and pull-to-refresh repeats the same unpaged request. Each successful reply rebinds
 * the podium and clears any slot that has no row. An error switches the LoadingView to its error
 * state and leaves what was already shown in place.
 */
package com.common.app.ui.leaderboard;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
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
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class IntimateRankFragment extends BaseFragment {

    /**
     * period is stored under "data_page" and read back in initView. It is passed to
     * getIntimateRank as given.
     */
    public static IntimateRankFragment newInstance(String period) {
        IntimateRankFragment fragment = new IntimateRankFragment();
        Bundle args = new Bundle();
        args.putString("data_page", period);
        fragment.setArguments(args);
        return fragment;
    }

    private String period;

    /**
     * Runs once the layout is inflated. holder and adapter must exist before loadRankings, because
     * the response handlers use both.
     */
    @Override
    protected void initView(View view) {
        holder = new RankPageHolder(view);
        if (getArguments() != null) {
            // Without arguments, period stays null and is still sent with the request.
            period = getArguments().getString("data_page");
        }
        holder.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh reloads the whole ranking. There is no page number, because each reply
                // replaces both the podium and the list.
                loadRankings();
            }

        });
        adapter = new IntimateRankAdapter(getActivity());
        holder.recyclerView.setAdapter(adapter);
        // The first load runs right away, and later loads come only from pull-to-refresh.
        loadRankings();
    }

    private RankPageHolder holder;
    private IntimateRankAdapter adapter;
    /**
     * Requests the ranking for period and handles the reply on the main thread through
     * handleRankings, onError and onFinish.
     */
    private void loadRankings() {
        RetrofitClient.getInstance().getApi()
                .getIntimateRank(period)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {
                    @Override
                    public void onSuccess(ListInfo<UserInfo> response) {
                        handleRankings(response);
                    }

                    public void onError(int statusCode, String error, ListInfo<UserInfo> response) {
                        super.onError(statusCode, error, response);
                        // Only the loading view changes here. The podium and list keep whatever
                        // the last successful reply showed.
                        holder.loadingView.showError();
                    }

                    private void handleRankings(ListInfo<UserInfo> response) {
                        // adapter.k() runs ahead of both branches, before any new rows are added.
                        adapter.k();
                        // An empty response shows the empty state and clears every podium slot.
                        if (response.rows.isEmpty()) {
                            holder.loadingView.showEmpty();
                            // A place of 1 clears all three podium slots. The first slot is
                            // cleared only when the place is 1 or less.
                            holder.clearFrom(1);
                        } else {
                            try {
                                // Rows 0 to 2 fill the podium in order and the remainder goes to
                                // the list. With 5 rows, the list receives rows 3 and 4. With
                                // fewer than three rows, the unused slots are cleared.
                                switch (response.rows.size()) {
                                    case 1:
                                        holder.bindFirst(response.rows.get(0));
                                        // With one row, the second and third slots are cleared so
                                        // that no user from an earlier reply remains.
                                        holder.clearFrom(2);
                                        break;
                                    case 2:
                                        holder.bindFirst(response.rows.get(0));
                                        holder.bindSecond(response.rows.get(1));
                                        // With two rows, only the third slot is cleared.
                                        holder.clearFrom(3);
                                        break;
                                    case 3:
                                        holder.bindFirst(response.rows.get(0));
                                        holder.bindSecond(response.rows.get(1));
                                        holder.bindThird(response.rows.get(2));
                                        // Exactly three rows fill the podium and leave nothing for
                                        // the list.
                                        break;
                                    default:
                                        holder.bindFirst(response.rows.get(0));
                                        holder.bindSecond(response.rows.get(1));
                                        holder.bindThird(response.rows.get(2));
                                        // Rows from index 3 to the end go to the list, so a reply
                                        // of 4 rows adds only row 3.
                                        adapter.addAll(response.rows.subList(3, response.rows.size()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                holder.loadingView.showError();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The swipe layout and the loading view both stop their refresh indicators
                        // when the request ends.
                        holder.refreshLayout.setRefreshing(false);
                        holder.loadingView.setRefreshing(false);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_intimate_rank;
    }

    /**
     * Holds the podium views: three slots, each with a main avatar and UserInfoView plus a Sub
     * avatar and UserInfoView for the paired user. It also holds the refresh layout, the list and
     * the loading view.
     */
    private class RankPageHolder extends BaseViewHolder {

        private SwipeRefreshLayout refreshLayout;
        private CircleImageView avatarFirst;
        private CircleImageView avatarSecond;
        private CircleImageView avatarThird;
        private CircleImageView avatarFirstSub;
        private CircleImageView avatarSecondSub;
        private CircleImageView avatarThirdSub;
        private UserInfoView infoFirst;
        private UserInfoView infoSecond;
        private UserInfoView infoThird;
        private UserInfoView infoFirstSub;
        private UserInfoView infoSecondSub;
        private UserInfoView infoThirdSub;
        private RecyclerView recyclerView;
        private LoadingView loadingView;

        RankPageHolder(View itemView) {
            super(itemView);

            refreshLayout = findViewByIdAlt(R.id.refreshLayout);
            avatarFirst = findViewByIdAlt(R.id.iv_face_one);
            avatarSecond = findViewByIdAlt(R.id.iv_face_two);
            avatarThird = findViewByIdAlt(R.id.iv_face_three);
            avatarFirstSub = findViewByIdAlt(R.id.iv_face_one2);
            avatarSecondSub = findViewByIdAlt(R.id.iv_face_two2);
            avatarThirdSub = findViewByIdAlt(R.id.iv_face_three2);

            infoFirst = findViewByIdAlt(R.id.user_info_view_one);
            infoSecond = findViewByIdAlt(R.id.user_info_view_two);
            infoThird = findViewByIdAlt(R.id.user_info_view_three);
            // The second and third slots start with the no_data text, at size 17 for the main user
            // and 12 for the paired user. The first slot gets no initial text here.
            infoSecond.showNickname(getString(R.string.no_data), 17, R.color.color_white);
            infoThird.showNickname(getString(R.string.no_data), 17, R.color.color_white);

            infoFirstSub = findViewByIdAlt(R.id.user_info_view_one2);
            infoSecondSub = findViewByIdAlt(R.id.user_info_view_two2);
            infoThirdSub = findViewByIdAlt(R.id.user_info_view_three2);
            infoSecondSub.showNickname(getString(R.string.no_data), 12, R.color.color_white);
            infoThirdSub.showNickname(getString(R.string.no_data), 12, R.color.color_white);

            recyclerView = findViewByIdAlt(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            loadingView = findViewByIdAlt(R.id.loading_view);
        }

        /**
         * Clears the slot at place and every lower-ranked one. A place of 1 clears all three
         * slots, 2 clears the second and third, and 3 or more clears only the third, which is
         * always cleared.
         */
        private void clearFrom(int place) {
            if (place <= 1) clearSlot(avatarFirst, avatarFirstSub, infoFirst, infoFirstSub);
            if (place <= 2) clearSlot(avatarSecond, avatarSecondSub, infoSecond, infoSecondSub);
            clearSlot(avatarThird, avatarThirdSub, infoThird, infoThirdSub);
        }

        /**
         * Resets one slot to its empty look. null is loaded into both avatars with the usual
         * avatar options, both texts return to no_data at sizes 17 and 12, and level and VIP go to
         * 0. The click listeners are removed so that an empty slot cannot open a user from an
         * earlier reply.
         */
        private void clearSlot(CircleImageView avatar, CircleImageView avatarSub, UserInfoView info, UserInfoView infoSub) {
            Glide.with(getContext()).load((Object) null).apply(ImageOptions.userAvatarOptions()).into(avatar);
            Glide.with(getContext()).load((Object) null).apply(ImageOptions.userAvatarOptions()).into(avatarSub);
            info.showNickname(getString(R.string.no_data), 17, R.color.color_white);
            infoSub.showNickname(getString(R.string.no_data), 12, R.color.color_white);
            info.setUserLv(0);
            info.setVip(0);
            infoSub.setUserLv(0);
            infoSub.setVip(0);
            avatar.setOnClickListener(null);
            avatarSub.setOnClickListener(null);
        }

        /**
         * Fills the first slot from user and its paired user.user, so user.user must be non-null.
         * Each avatar's click listener opens its own user by ltid.
         */
        void bindFirst(final UserInfo user) {
            Glide.with(getContext())
                    .load(user.photo)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(avatarFirst);
            Glide.with(getContext())
                    .load(user.user.photo)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(avatarFirstSub);
            infoFirst.showNickname(user.nickname, 17, R.color.color_white);
            infoFirst.setUserLv(user.user_level);
            infoFirst.setVip(user.is_vip);
            avatarFirst.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(getActivity(), user.ltid);
                }

            });
            infoFirstSub.showNickname(user.user.nickname, 12, R.color.color_white);
            infoFirstSub.setUserLv(user.user.user_level);
            infoFirstSub.setVip(user.user.is_vip);
            avatarFirstSub.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(getActivity(), user.user.ltid);
                }

            });
        }

        /**
         * Same steps as bindFirst, targeting the second slot's views.
         */
        void bindSecond(final UserInfo user) {
            Glide.with(getContext())
                    .load(user.photo)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(avatarSecond);
            Glide.with(getContext())
                    .load(user.user.photo)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(avatarSecondSub);
            infoSecond.showNickname(user.nickname, 17, R.color.color_white);
            infoSecond.setUserLv(user.user_level);
            infoSecond.setVip(user.is_vip);
            avatarSecond.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(getActivity(), user.ltid);
                }

            });
            infoSecondSub.showNickname(user.user.nickname, 12, R.color.color_white);
            infoSecondSub.setUserLv(user.user.user_level);
            infoSecondSub.setVip(user.user.is_vip);
            avatarSecondSub.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(getActivity(), user.user.ltid);
                }

            });
        }

        /**
         * Same steps for the third slot, which is the slot clearFrom always clears when a reply
         * has fewer than three rows.
         */
        void bindThird(final UserInfo user) {
            Glide.with(getContext())
                    .load(user.photo)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(avatarThird);
            Glide.with(getContext())
                    .load(user.user.photo)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(avatarThirdSub);
            infoThird.showNickname(user.nickname, 17, R.color.color_white);
            infoThird.setUserLv(user.user_level);
            infoThird.setVip(user.is_vip);
            avatarThird.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(getActivity(), user.ltid);
                }

            });
            infoThirdSub.showNickname(user.user.nickname, 12, R.color.color_white);
            infoThirdSub.setUserLv(user.user.user_level);
            infoThirdSub.setVip(user.user.is_vip);
            avatarThirdSub.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(getActivity(), user.user.ltid);
                }

            });
        }

    }

}
