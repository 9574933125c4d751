/*
 * Shows a selectable list of country calling codes fetched with getCountryCodes, grouped under key
 * headers, beside a second list of just the keys that serves as an index. buildCountryList
 * flattens each CountryData into one header entry (type 1) followed by its rows (type 2). The full
 * list goes to CountryCodeAdapter and only the headers go to KeyAdapter. Tapping a key scrolls its
 * header in the main list to the top; when the header starts below the screen, mShouldScroll and
 * mToPosition let mScrollListener finish the scroll. Tapping a country row returns its CountryCode
 * to the caller with RESULT_OK under "result_intent_data".
 */
package com.common.app.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ToastUtils;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.CountryCode;
import com.common.app.network.response.CountryCodeData;
import com.common.app.network.response.CountryData;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeActivity extends BaseActivity {

    private ContentHolder contentHolder;
    private CountryCodeAdapter countryAdapter;
    private KeyAdapter keyAdapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, CountryCodeActivity.class);
    }

    /**
     * Set only by the last branch of scrollToPosition and cleared by mScrollListener on the next
     * scroll callback. mToPosition is the adapter position that should end up at the top.
     */
    private boolean mShouldScroll;
    private int mToPosition;

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Runs once after a pending far scroll. The target's distance from the first visible
            // item selects the child whose top is scrolled by: with mToPosition 40 and item 35
            // first visible, child 5's top is the distance scrolled. The cast relies on the
            // LinearLayoutManager set in ContentHolder.
            if (mShouldScroll) {
                mShouldScroll = false;
                //第二次滚动，让目标条目滚动到顶部
                int pos = mToPosition - ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // If the target is still not among the attached children, the adjustment is
                // skipped and the list stays where the first scroll left it.
                if (pos >= 0 && pos < contentHolder.recycler.getRecyclerView().getChildCount()) {
                    int top = contentHolder.recycler.getRecyclerView().getChildAt(pos).getTop();
                    contentHolder.recycler.getRecyclerView().scrollBy(0, top);
                }
            }
        }
    };

    /**
     * Chooses one of three cases from the layout positions of the first and last attached
     * children. With items 10 to 20 on screen, n 3 takes the first branch, n 15 scrolls by the top
     * of child 5, and n 30 takes the last branch and leaves the rest to mScrollListener.
     */
    private void scrollToPosition(int n) {
        // Any exception raised while measuring or scrolling is caught and printed and does not
        // reach the click handler.
        try {
            //先从RecyclerView获取第一个可见位置item
            int firstItem = contentHolder.recycler.getRecyclerView().getChildLayoutPosition(contentHolder.recycler.getRecyclerView().getChildAt(0));
            //RecyclerView最后一个可见的位置
            int lastItem = contentHolder.recycler.getRecyclerView().getChildLayoutPosition(contentHolder.recycler.getRecyclerView().getChildAt(contentHolder.recycler.getRecyclerView().getChildCount()-1));
            //然后区分情况
            if (n < firstItem) {
                //当要置顶项在当前显示的第一个项的前面时
                contentHolder.recycler.a(n);
            } else if (n <= lastItem) {
                //当要置顶项已经在屏幕上显示时
                int pos = n - firstItem;
                if (pos >= 0 && pos < contentHolder.recycler.getRecyclerView().getChildCount()) {
                    int top = contentHolder.recycler.getRecyclerView().getChildAt(pos).getTop();
                    contentHolder.recycler.getRecyclerView().scrollBy(0, top);
                }
            } else {
                //当要置顶项在当前显示的最后一项的后面时
                //先把position滚动到屏幕上，再在RecyclerView的滚动监听中用scrollBy把它移到顶部
                contentHolder.recycler.a(n);
                //然后在回调中执行scrollBy()
                mShouldScroll = true;
                //记录要置顶项
                mToPosition = n;

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected boolean showsBarrage() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        contentHolder = new ContentHolder(this);
        countryAdapter = new CountryCodeAdapter(this);
        keyAdapter = new KeyAdapter(this);
        contentHolder.recycler.setAdapterWithProgress(countryAdapter);
        // The listener is attached to the same recycler that scrollToPosition moves, which is what
        // lets the deferred second step run.
        contentHolder.recycler.addOnScrollListener(mScrollListener);
        contentHolder.keyRecycler.setAdapter(keyAdapter);
        // Pull-to-refresh repeats the initial request, and buildCountryList then fills both
        // adapters from the new response.
        contentHolder.recycler.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCountries();
            }
        });
        loadCountries();
    }

    private void loadCountries() {
        RetrofitClient.getInstance().getApi().getCountryCodes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onError(int code, String message, Object content) {
                        // The error content is cast to List<CountryData> before it is handed to
                        // the base onError.
                        showError(code, message,(List<CountryData>) content);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        showCountries((List<CountryData>) o);
                    }

                    public void showCountries(List<CountryData> countryDataList) {
                        buildCountryList(countryDataList);
                    }

                    public void showError(int code, String message,List<CountryData> countryDataList){
                        super.onError(code, message, countryDataList);
                        contentHolder.recycler.a();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clears the refreshing state once the request's observer finishes.
                        contentHolder.recycler.setRefreshing(false);
                    }
                });
    }

    /**
     * Example: a group with key "A" and two rows plus a group with key "B" and one row give a main
     * list of five entries (A, row, row, B, row) and a key list of two. The header objects put in
     * keys are the same instances put in list, which matters when KeyHolder passes its entry to
     * countryAdapter.
     */
    private void buildCountryList(List<CountryData> datas){
        List<CountryCodeData> list = new ArrayList<>();
        List<CountryCodeData> keys = new ArrayList<>();
        for (CountryData data : datas) {
            CountryCodeData keyCodeData = new CountryCodeData(1, data.key);
            list.add(keyCodeData);
            keys.add(keyCodeData);
            for (CountryCode code:data.rows) {
                // Each row keeps its group's key as well as its CountryCode.
                list.add(new CountryCodeData(2, code, data.key));
            }
        }
        countryAdapter.k();
        keyAdapter.k();
        countryAdapter.a(list);
        keyAdapter.a(keys);
    }

    private class ContentHolder extends ToolbarHelper {

        private EasyRecyclerView recycler;
        private RecyclerView keyRecycler;

        ContentHolder(Activity context) {
            super(context);
            addView(createTitle(getString(R.string.choose_country)));
            recycler = findView(R.id.easyRecyclerView);
            keyRecycler = findView(R.id.recyclerView_key);
            recycler.setLayoutManager(new LinearLayoutManager(context));
            keyRecycler.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    private class CountryCodeAdapter extends RecyclerArrayAdapter<CountryCodeData> {

        CountryCodeAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<CountryCodeData> a(ViewGroup parent, int viewType) {
            // Type 1 entries are the key headers from buildCountryList and get the letter layout;
            // any other type is shown as a country row.
            return viewType == 1 ? new LetterHolder(parent) : new CityHolder(parent);
        }

        @Override
        public int a(int position) {
            return d(position).type;
        }
    }

    private class KeyAdapter extends RecyclerArrayAdapter<CountryCodeData> {

        KeyAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<CountryCodeData> a(ViewGroup parent, int viewType) {
            return new KeyHolder(parent);
        }

    }

    private class LetterHolder extends BaseViewHolder<CountryCodeData> {

        private TextView letterText;

        LetterHolder(ViewGroup parent) {
            super(parent, R.layout.item_letter);
            letterText = (TextView) $(R.id.tv_letter);
        }

        @Override
        public void setData(CountryCodeData data) {
            super.setData(data);
            letterText.setText(data.name);
        }
    }

    private class CityHolder extends BaseViewHolder<CountryCodeData> {

        private TextView cityText;

        CityHolder(ViewGroup parent) {
            super(parent, R.layout.item_city);
            cityText = (TextView) $(R.id.tv_city_name);
        }

        @Override
        public void setData(final CountryCodeData data) {
            super.setData(data);
            // Shows the name with its code in parentheses, such as "France(33)". No plus sign is
            // added here, unlike the country label in ForgetPasswordActivity.
            cityText.setText(String.format("%s(%s)",data.countryCode.country,data.countryCode.code));
            // The listener is set again on each bind, so a recycled holder always acts on the
            // entry it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ForgetPasswordActivity reads this same "result_intent_data" extra back as a
                    // CountryCode for its request.
                    Intent intent = new Intent().putExtra("result_intent_data", data.countryCode);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    private class KeyHolder extends BaseViewHolder<CountryCodeData> {

        private TextView keyText;
        KeyHolder(ViewGroup parent) {
            super(parent, R.layout.item_key_view);
            keyText = (TextView) $(R.id.tv_key);
        }

        @Override
        public void setData(final CountryCodeData data) {
            super.setData(data);
            keyText.setText(data.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the tapped key as a toast, then scrolls the main list so that key's
                    // header comes to the top.
                    ToastUtils.show(self(),keyText.getText().toString());
                    int pos = countryAdapter.b(data);
                    scrollToPosition(pos);
                }
            });
        }
    }
}
