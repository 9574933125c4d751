/*
 * Shows a user's evaluations as a paged list below a header with their average score. onCreate
 * reads the MyInfo from the intent, fills the score text and star rating, and loads page 0.
 * Pull-to-refresh resets page to 0, and the load-more callback moves page forward only while
 * hasMore is true. loadData saves page as requestPage so each response can be checked against the
 * current page. Page 0 results replace the list, stale later pages are dropped, and a failed later
 * page steps page back so it can be asked for again.
 */
package com.common.app.ui.home.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ScreenUtils;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Evaluate;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.MyInfo;
import com.common.app.ui.home.details.adapter.EvaluateAdapter;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class EvaluateListActivity extends BaseActivity {
    private EvaluateViews views;
    private EvaluateAdapter adapter;
    private MyInfo info;
    /**
     * Zero-based index of the newest page requested. Refresh, load-more and the response handlers
     * all read and change it.
     */
    private int page;
    /**
     * Recomputed after each successful response from the adapter's l() value and the server's
     * total.
     */
    private boolean hasMore;

    public static Intent newIntent(Context context, MyInfo info) {
        return new Intent(context, EvaluateListActivity.class).putExtra("intent_data_key", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_evaluate);
        views = new EvaluateViews(this);
        info = getIntent().getParcelableExtra("intent_data_key");
        views.bindInfo(info);
        adapter = new EvaluateAdapter(this);
        views.recyclerView.setAdapterWithProgress(adapter);
        adapter.c(R.layout.view_no_more);
        adapter.a(R.layout.view_load_more
                , new RecyclerArrayAdapter.e_2() {
                    @Override
                    public void a() {
                        // Once a response has set hasMore to false, further load-more callbacks do
                        // nothing, so page never moves past the last page.
                        if (hasMore) {
                            page++;
                            loadData();
                        }
                    }

                    @Override
                    public void b() {

                    }
                });

        views.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to the first page. A later page still in flight then fails the
                // requestPage > page check when it answers.
                page = 0;
                loadData();
            }
        });

        loadData();
    }

    private void loadData() {
        // Kept final so the callbacks compare the page they asked for with page as it stands when
        // the answer arrives.
        final int requestPage = page;
        RetrofitClient.getInstance().getApi().getEvaluateList(info.ltid, new ListBody(requestPage).getForm())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<Evaluate>>() {
                    @Override
                    public void onSuccess(ListInfo listInfo) {
                        handleSuccess(listInfo);
                    }

                    public void handleSuccess(ListInfo<Evaluate> listInfo) {
                        // A later page asked for before a refresh no longer fits the list.
                        if (requestPage > page) {
                            return;
                        }
                        // The first page replaces everything shown so far
                        if (requestPage == 0) {
                            adapter.k();
                        }
                        adapter.addAll(listInfo.rows);
                        // hasMore stays true while l() is below total, which lets the next
                        // load-more fetch another page.
                        hasMore = adapter.l() < listInfo.total;
                        if (!hasMore) {
                            adapter.f();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, ListInfo listInfo) {
                        handleError(errorCode, errorMsg, listInfo);
                    }

                    public void handleError(int errorCode, String errorMsg, ListInfo<Evaluate> listInfo) {
                        super.onError(errorCode, errorMsg, listInfo);
                        // The increment is undone only if no other request has moved page since.
                        // With requestPage 2 and page still 2, page returns to 1 so the next
                        // load-more asks for page 2 again. A failed page 0 leaves page at 0.
                        if (requestPage > 0 && page == requestPage) {
                            page--;
                        }
                        if (adapter.l() == 0) {
                            views.recyclerView.a();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The refresh spinner is turned off in onFinish, after super.onFinish has
                        // run.
                        super.onFinish();
                        views.recyclerView.setRefreshing(false);
                    }
                });

    }

    private class EvaluateViews extends ToolbarHelper {
        private TextView scoreText;
        private RatingBar ratingBar;
        private EasyRecyclerView recyclerView;

        EvaluateViews(Activity activity) {
            super(activity);
            addView(createTitle(EvaluateListActivity.this.getString(R.string.evaluate_details)));

            scoreText = findViewAlt(R.id.tv_evaluate_score);
            ratingBar = findViewAlt(R.id.ratingBar);

            recyclerView = findViewAlt(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // The divider uses colour EEEEEE with a size of 2 and a 20 dp inset converted to
            // pixels, so the line does not run the full width.
            DividerDecoration divider = new DividerDecoration(ContextCompat.getColor(activity, R.color.color_EEEEEE), 2, (int) ScreenUtils.dpToPx(activity, 20.0F), 0);
            recyclerView.addItemDecoration(divider);
        }

        void bindInfo(MyInfo info) {
            // The same average score appears as text and as stars, so both stay in step with the
            // MyInfo passed in the intent.
            scoreText.setText(String.valueOf(info.evaluate_avg_score));
            ratingBar.setRating(info.evaluate_avg_score);
        }
    }
}
