/*
 * Shows a room's contribution ranking, with an income summary above three pages of
 * ContributionRankFragment for "daily", "weekly" and "total". onCreate builds the view holder,
 * reads the Room, sets up the pager and then requests the room's income. The holder links tabs and
 * pager both ways and fills the three income text views when the request succeeds.
 */
package com.common.app.ui.live.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.R;
import com.common.app.common.adapter.TabPagerAdapter;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.LiveIncome;
import com.common.app.network.response.Room;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RankLiveActivity extends BaseActivity {

    /**
     * The Room is sent as a Parcelable under "intent_data_key", the key onCreate reads.
     */
    public static Intent newIntent(Context context, Room room) {
        return new Intent(context, RankLiveActivity.class)
                .putExtra("intent_data_key", room);
    }

    private IncomeViewHolder viewHolder;
    private Room room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_live);
        viewHolder = new IncomeViewHolder(this);
        // The room must be read before loadIncome, which uses its room number.
        room = getIntent().getParcelableExtra("intent_data_key");
        setupPager();
        loadIncome();
    }

    private class IncomeViewHolder extends ToolbarHelper {

        IncomeViewHolder(Activity self) {
            super(self);
            addView(createTitle(getString(R.string.contribution_rank)));
            tabLayout = findViewAlt(R.id.tabLayout_list);
            viewPager = findViewAlt(R.id.viewPager_list);
            // A listener goes each way, so tab taps and swipes keep each other in step.
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            todayIncomeView = findViewAlt(R.id.tv_today_income);
            historyIncomeView = findViewAlt(R.id.tv_history_income);
            weekIncomeView = findViewAlt(R.id.tv_week_income);
        }

        private TabLayout tabLayout;
        private ViewPager viewPager;

        private TextView todayIncomeView;
        private TextView historyIncomeView;
        private TextView weekIncomeView;

        /**
         * Each amount goes through String.valueOf and into the rose_s format. For example, a daily
         * value of 120 puts "120" where the format's %s is. The history view takes total and the
         * week view takes weekly, not in field order.
         */
        void bindIncome(LiveIncome data) {
            todayIncomeView.setText(String.format(getString(R.string.rose_s), String.valueOf(data.daily)));
            historyIncomeView.setText(String.format(getString(R.string.rose_s), String.valueOf(data.total)));
            weekIncomeView.setText(String.format(getString(R.string.rose_s), String.valueOf(data.weekly)));
        }

    }


    /**
     * The array order sets the page index: 0 is daily, 1 weekly, 2 total.
     */
    private void setupPager() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager()
                , new Fragment[]{
                ContributionRankFragment.newInstance("daily")
                , ContributionRankFragment.newInstance("weekly")
                , ContributionRankFragment.newInstance("total")
        });
        viewHolder.viewPager.setAdapter(adapter);
    }

    private void loadIncome() {
        // Requests income by room number and binds it on success; until then the three views keep
        // the text set in the layout.
        RetrofitClient.getInstance().getApi()
                .getLiveIncome(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveIncome>() {
                    @Override
                    public void onSuccess(LiveIncome data) {
                        viewHolder.bindIncome(data);
                    }
                });
    }
}
