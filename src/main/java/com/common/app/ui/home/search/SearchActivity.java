/*
 * Runs the search screen. On creation it fetches search info once, turning its labels into
 * clickable hot tags and its hot list into a three-column recommendation grid. A user search
 * starts either from a keyword typed into the toolbar's SearchView or from a tag click; both reset
 * page to 0 and call loadUsers, which sends keyword, tagId and the page form and fills a separate
 * paged result list. Pull-to-refresh reloads page 0, and load-more asks for the next page while
 * hasMore holds. The response handlers compare a captured page number with the live one to drop
 * stale replies.
 */
package com.common.app.ui.home.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.Option;
import com.common.app.network.response.SearchInfo;
import com.common.app.network.response.UserInfo;
import com.common.app.ui.anchor.AnchorAdapter;
import com.common.app.widget.SearchView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SearchActivity extends BaseActivity implements SearchView.OnSearchChangeListener {

    private SearchLayout searchLayout;
    private AnchorAdapter anchorAdapter;

    /**
     * Builds an explicit Intent for this screen with no extras, so all state starts in onCreate.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // SearchLayout is built after setContentView, and every later step reaches the views
        // through its fields.
        searchLayout = new SearchLayout(this);
        searchLayout.searchView.setOnSearchChangeListener(this);

        // 推荐列表
        anchorAdapter = new AnchorAdapter(this);
        searchLayout.userList.setAdapter(anchorAdapter);

        // 搜索结果
        userAdapter = new UserAdapter(this);
        searchLayout.userListView.setAdapter(userAdapter);
        userAdapter.c(R.layout.view_no_more);
        // Load-more reuses the current keyword and tagId and passes false to loadUsers, so it
        // never shows the loading dialog.
        userAdapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {

            @Override
            public void a() {
                // Load-more advances the page only while hasMore is true, which handleUsers
                // clears once no more rows remain.
                if (hasMore) {
                    page++;
                    loadUsers(false);
                }
            }

            @Override
            public void b() {

            }

        });
        searchLayout.userListView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh restarts at page 0 without a dialog, so handleUsers replaces the rows
                // instead of appending them.
                page = 0;
                loadUsers(false);
            }

        });

        // The tag layout and recommendation grid stay empty until this request succeeds, because
        // this observer overrides only onSuccess.
        loadSearchInfo();
    }

    // 加载搜索信息
    private void loadSearchInfo() {
        RetrofitClient.getInstance().getApi().getSearchInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SearchInfo>() {
                    @Override
                    public void onSuccess(SearchInfo response) {
                        handleSearchInfo(response);
                    }

                    private void handleSearchInfo(SearchInfo response) {
                        // Kept in a field so that showHotTags, which returns early while it is
                        // null, can read the labels and the hot list.
                        searchInfo = response;
                        showHotTags();
                    }
                });
    }

    // 展示热门标签
    private SearchInfo searchInfo;
    private void showHotTags() {
        if (searchInfo == null) {
            return;
        }
        // A new adapter is built on each call. Tag order follows searchInfo.labels, and that order
        // also sets each chip's background.
        HotTagAdapter hotTagAdapter = new HotTagAdapter(searchInfo.labels, this);
        searchLayout.tagLayout.setAdapter(hotTagAdapter);
        searchLayout.tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The Option is taken from the adapter by the clicked position. Its id becomes the
                // tag filter and its name becomes the visible search text.
                Option option = hotTagAdapter.getItem(position);
                com.orhanobut.logger.Logger.d("search tag click:" + option.name);
                // A tag search and a keyword search exclude each other: the keyword is cleared
                // here and tagId is cleared in onSearch, so the request carries only one
                // filter.
                keyword = "";
                tagId = option.id;
                page = 0;
                searchLayout.searchView.setKeyword(option.name);
                // Passing true shows the loading dialog for this user-started search.
                loadUsers(true);
                return false;
            }
        });

        anchorAdapter.k();
        // searchInfo.hot fills the three-column grid configured in SearchLayout.
        anchorAdapter.addAll(searchInfo.hot);
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onKeywordCleared() {
        // The result list is hidden here and is shown again only when a page-0 reply reaches
        // handleUsers.
        searchLayout.userListView.setVisibility(View.GONE);
        userAdapter.k();
    }

    // 搜索新的关键字需要清除原来已存在的tagId
    private String keyword;
    private String tagId;

    @Override
    public void onSearch(String keyword) {
        // An empty keyword starts no search. Clearing is handled by onKeywordCleared instead.
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
            this.tagId = "";
            page = 0;
            loadUsers(true);
        }
    }

    // 搜索列表
    private UserAdapter userAdapter;
    /**
     * Fetches one page of users for the current keyword and tagId. visible decides whether a
     * loading dialog is shown; the dialog, or null, goes to BaseObserver along with self().
     */
    private void loadUsers(boolean visible) {
        LoadingDialog loading = null;
        if (visible) {
            loading = DialogUtils.showLoadingDialog(this);
        }
        // page is the page index handed to ListBody. 0 means a fresh search.
        final int requestPage = page;
        RetrofitClient.getInstance().getApi().searchUsers(keyword, tagId, new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>(self(), loading) {
                    @Override
                    public void onError(int status, String message, ListInfo<UserInfo> response) {
                        handleError(status, message, response);
                    }

                    @Override
                    public void onSuccess(ListInfo<UserInfo> response) {
                        handleUsers(response);
                    }

                    private void handleUsers(ListInfo<UserInfo> response) {
                        // Drops a reply that a later reset has overtaken. For example, if page 2
                        // is in flight and a refresh sets page to 0, the page-2 reply arrives with
                        // 2 > 0 and is ignored, so it cannot append to the fresh list.
                        if (requestPage > page) {
                            return;
                        }
                        // A page-0 reply starts a new result set, so the list is shown and the
                        // adapter reset before the rows are added. Later pages only append.
                        if (requestPage == 0) {
                            searchLayout.userListView.setVisibility(View.VISIBLE);
                            userAdapter.k();
                        }
                        userAdapter.addAll(response.rows);
                        // hasMore stays true only while l() is below response.total. For
                        // example, with a total of 45, load-more keeps firing until l() reaches
                        // 45.
                        hasMore = userAdapter.l() < response.total;
                        if (!hasMore) {
                            // 已加载完毕
                            userAdapter.f();
                        }
                    }

                    // Runs the base onError handling first, then rolls back the page count.
                    public void handleError(int status, String message, ListInfo<UserInfo> response) {
                        super.onError(status, message, response);
                        // Undoes the load-more increment so the next attempt asks for the same
                        // page. For example, a failed page 3 sets page back to 2, and the next
                        // load-more moves it to 3 again. The page == requestPage check keeps a
                        // failure from lowering a page that a newer reset already changed, and
                        // page 0 is never lowered.
                        if (requestPage > 0 && page == requestPage) {
                            page--;
                        }
                        if (userAdapter.l() == 0) {
                            searchLayout.userListView.a();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the pull-to-refresh spinner that onRefresh started.
                        searchLayout.userListView.setRefreshing(false);
                    }
                });
    }

    /**
     * Puts a SearchView in the centre of the toolbar and looks up the tag layout, the
     * recommendation grid and the result list once, so the activity reaches them through these
     * fields.
     */
    private class SearchLayout extends ToolbarHelper {

        private SearchView searchView;
        private TagFlowLayout tagLayout;
        private RecyclerView userList;

        private EasyRecyclerView userListView;

        SearchLayout(Activity activity) {
            super(activity);

            searchView = new SearchView(activity);
            addCenterView(searchView);
            tagLayout = findViewAlt(R.id.flowLayout);

            userList = findViewAlt(R.id.recyclerView_user);
            // Recommendations show three per row, with 20 spacing between items.
            userList.setLayoutManager(new GridLayoutManager(activity, 3));
            userList.addItemDecoration(new SpaceDecoration(20));

            userListView = findViewAlt(R.id.easyRecyclerView);
            userListView.setBackgroundResource(R.color.color_white);
            userListView.setLayoutManager(new LinearLayoutManager(activity));
            // Results start hidden, and the first page-0 reply makes them visible.
            userListView.setVisibility(View.GONE);
        }

    }

    /**
     * Every result row is a UserViewHolder, whatever the view type.
     */
    private class UserAdapter extends RecyclerArrayAdapter<UserInfo> {

    UserAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(parent);
    }

}

    private class UserViewHolder extends BaseViewHolder<UserInfo> {

        private CircleImageView avatar;
        private TextView nameText;

        UserViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_search);

            avatar = $(R.id.iv_face);
            nameText = $(R.id.tv_name);
        }

        @Override
        public void setData(final UserInfo user) {
            super.setData(user);
            Glide.with(self())
                    .load(user.photo)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(avatar);
            nameText.setText(user.nickname);
            // Set on every bind because holders are recycled. The listener captures this row's
            // user, so a tap opens that user's details by ltid.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(self(), user.ltid);
                }

            });
        }

    }

}
