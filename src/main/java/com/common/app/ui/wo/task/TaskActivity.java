/*
 * Shows the user's task list on a screen with a toolbar title. onCreate sets the layout, builds
 * the holder and adapter, attaches the adapter with setAdapterWithProgress, wires pull-to-refresh
 * and starts the first load. The first load and every refresh go through loadTasks, which fetches
 * the whole list in one request on an IO thread and handles the result on the main thread. There
 * is no paging: each success calls k() and then hands all rows to a().
 */
package com.common.app.ui.wo.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.Task;
import com.common.app.ui.wo.union.TaskAdapter;
import com.jude.easyrecyclerview.EasyRecyclerView;

public class TaskActivity extends BaseActivity {

    private TaskListHolder listHolder;
    private TaskAdapter adapter;

    /**
     * Builds an explicit intent with no extras for callers to start this screen.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, TaskActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // The holder is built only after setContentView, because it looks up easyRecyclerView by
        // id.
        listHolder = new TaskListHolder(this);
        adapter = new TaskAdapter(this);
        // The adapter must already exist here. Setting it with progress lets the recycler view
        // manage its own loading state.
        listHolder.recyclerView.setAdapterWithProgress(adapter);
        listHolder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh sends the same full-list request as the first load, since there is no
                // page counter.
                loadTasks();
            }
        });
        loadTasks();
    }

    private void loadTasks() {
        RetrofitClient.getInstance().getApi().getTaskList().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<Task>>() {
                    @Override
                    public void onSuccess(ListInfo<Task> data) {
                        // k() runs before a() on every success, not only on the first page as in
                        // the paged withdraw list.
                        adapter.k();
                        adapter.a(data.rows);
                    }

                    @Override
                    public void onError(int code, String msg, ListInfo<Task> data) {
                        super.onError(code, msg, data);
                        // recyclerView.a() is called on every failure, whatever rows are already
                        // shown.
                        listHolder.recyclerView.a();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The refresh indicator is switched off here in onFinish, not in onSuccess
                        // or onError.
                        listHolder.recyclerView.setRefreshing(false);
                    }
                });
    }

    private class TaskListHolder extends ToolbarHelper {

        private EasyRecyclerView recyclerView;

        TaskListHolder(Activity activity) {
            super(activity);
            addView(createTitle(TaskActivity.this.getString(R.string.my_task)));
            recyclerView = findViewAlt(R.id.easyRecyclerView);
            recyclerView.a(new com.jude.easyrecyclerview.b.a_2(ContextCompat.getColor(activity,
                    R.color.color_EEEEEE), 2));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }

    }
}
