/*
 * Drives a gift picker panel. It loads the gift list and backpack for a room and call, shows them
 * in a ViewPager as pages of eight with dot indicators, and keeps a two-tab TabLayout in step with
 * the pages. Gift pages come first and backpack pages follow, so page indexes at or past the gift
 * page count belong to the second tab. Each page's GiftAdapter reports to this object through
 * selectGift, which keeps a single highlighted holder. The gold balance is read from and written
 * to UserPrefs.
 */
package com.common.app.gift;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.app.R;
import com.common.app.common.adapter.BannerAdapter;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ScreenUtils;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Gift;
import com.common.app.network.response.GiftData;
import com.common.app.network.session.UserPrefs;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GiftDialog extends BaseViewHolder implements PopupCallback {

    private TextView goldView;
    public TextView rechargeView;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private TabLayout tabLayout;
    public TextView sendView;

    private View popView;
    /**
     * Holder currently highlighted, or null before any selection; replaced by each selectGift
     * call.
     */
    public GiftAdapter.GiftHolder selectedHolder;
    /**
     * Kept so that a later showGifts can remove the previous listeners before adding new ones;
     * otherwise each reload would stack another pair that uses stale page counts and indicators.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabLayout.OnTabSelectedListener tabSelectedListener;

    GiftDialog(View view) {
        super(view);
        goldView = findViewById(R.id.tv_gold);
        rechargeView = findViewByIdAlt(R.id.tv_recharge);
        viewPager = findViewByIdAlt(R.id.viewPager);
        radioGroup = findViewByIdAlt(R.id.radioGroup);
        tabLayout = findViewByIdAlt(R.id.tabLayout);
        sendView = findViewByIdAlt(R.id.tv_send);
        popView = findViewByIdAlt(R.id.pop_view);
        // 消费点击事件，避免穿透到下层
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Shows the stored balance right away, before loadGifts replaces it with the server value.
        refreshGold();
    }

    void refreshGold() {
        goldView.setText(String.valueOf(UserPrefs.getInstance().getBalance()));
    }

    /**
     * The tab at index must exist. Selecting the tab that is already selected goes to
     * onTabReselected, which does nothing, so page changes within one section don't move the
     * pager.
     */
    void selectTab(int index) {
        TabLayout.Tab tabAt = tabLayout.getTabAt(index);
        assert tabAt != null;
        tabAt.select();
    }

    /**
     * Fetches on the io scheduler and handles the result on the main thread, because the handler
     * touches views.
     */
    void loadGifts(String roomNo, String callNo) {
        RetrofitClient.getInstance().getApi().getGiftList(roomNo, callNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<GiftData>() {

                    @Override
                    public void onSuccess(GiftData data) {
                        handleGiftData(data);
                    }

                    public void handleGiftData(GiftData data) {
                        // Stores the server balance first so that refreshGold shows it.
                        UserPrefs.getInstance().setBalance(data.gold);
                        refreshGold();
                        showGifts(data);
                    }

                });
    }

    private void showGifts(GiftData data) {
        // The list must be non-empty, since get(0) throws otherwise. Marking the first gift as
        // default makes its holder select itself when bound.
        data.gifts.get(0).isDefault = true;
        // Ceiling of size over eight: 17 gifts give 16 / 8 + 1 = 3 pages, holding 8, 8 and 1.
        final int pageCount = (data.gifts.size() - 1) / 8 + 1;
        List<RecyclerView> pageViews = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            int start = i * 8;
            int end = Math.min(start + 8, data.gifts.size());
            List<Gift> giftList = data.gifts.subList(start, end);
            // subList is a view backed by data.gifts, so each page gets its own ArrayList copy.
            RecyclerView recyclerView = createGiftPage(new ArrayList<>(giftList));
            pageViews.add(recyclerView);
        }
        List<RecyclerView> bagViews = new ArrayList<>();
        if (data.bags != null && !data.bags.isEmpty()) {
            final int bagPageCount = (data.bags.size() - 1) / 8 + 1;
            for (int i = 0; i < bagPageCount; i++) {
                int start = i * 8;
                int end = Math.min(start + 8, data.bags.size());
                List<Gift> bags = data.bags.subList(start, end);
                RecyclerView recyclerView = createGiftPage(new ArrayList<>(bags));
                bagViews.add(recyclerView);
            }
        } else {
            // With no bags, one empty page is still added, so the second tab always has a page to
            // jump to.
            bagViews.add(createGiftPage(new ArrayList<Gift>()));
        }
        pageViews.addAll(bagViews);

        final List<RadioButton> indicators = createIndicators(pageViews.size());
        indicators.get(0).setChecked(true);

        BannerAdapter pagerAdapter = new BannerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Indicators and pages are created in equal number, so pos indexes a dot directly.
                if (indicators.size() > 0) {
                    indicators.get(pos).setChecked(true);
                }
                // 礼物页之后是背包页
                if (pos >= pageCount) {
                    selectTab(1);
                } else {
                    selectTab(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        if (tabSelectedListener != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    // The first tab only moves the pager when it is showing a backpack page, so
                    // swiping among gift pages keeps its position. The second tab jumps to the
                    // first backpack page, index pageCount.
                    if (viewPager.getCurrentItem() >= pageCount) {
                        viewPager.setCurrentItem(0);
                    }
                } else {
                    viewPager.setCurrentItem(pageCount);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Starts on the gift tab.
        selectTab(0);
    }

    private RecyclerView createGiftPage(ArrayList<Gift> gifts) {
        RecyclerView recyclerView = new RecyclerView(getItemContext());
        // Four columns with eight items per page gives two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getItemContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        GiftAdapter adapter = new GiftAdapter(getItemContext());
        // Set before addAll so that the default gift's bind can report to selectGift.
        adapter.setOnChooseGiftListener(this);
        recyclerView.setAdapter(adapter);
        adapter.addAll(gifts);

        return recyclerView;
    }

    private List<RadioButton> createIndicators(int size) {
        radioGroup.removeAllViews();
        List<RadioButton> indicators = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            RadioButton indicator = new RadioButton(getItemContext());
            // Each dot is 6dp square with 2dp on each side.
            RadioGroup.LayoutParams LayoutParams = new RadioGroup.LayoutParams((int) ScreenUtils.dpToPx(getItemContext(), 6), (int) ScreenUtils.dpToPx(getItemContext(), 6));
            LayoutParams.setMargins((int) ScreenUtils.dpToPx(getItemContext(), 2), 0, (int) ScreenUtils.dpToPx(getItemContext(), 2), 0);
            // A transparent button drawable hides the radio circle, leaving the selector
            // background as the dot.
            indicator.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            indicator.setBackgroundResource(R.drawable.selector_gift_indicator);
            // 指示器不响应触摸
            indicator.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            indicators.add(indicator);
            radioGroup.addView(indicator, LayoutParams);
        }

        return indicators;
    }

    @Override
    public void selectGift(GiftAdapter.GiftHolder holder) {
        // Clears the old highlight before storing the new holder, so only one cell looks selected.
        if (selectedHolder != null) {
            selectedHolder.setSelectedBackground(false);
        }
        selectedHolder = holder;
        holder.setSelectedBackground(true);
    }
}
