/*
 * Lists tasks in a recycler view, one row per task showing its name. Tapping a row opens the
 * task's link in a web view, and rows with an empty link do nothing. The adapter creates a single
 * holder type for every view type.
 */
package com.common.app.ui.wo.union;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.network.response.Task;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class TaskAdapter extends RecyclerArrayAdapter<Task> {


    public TaskAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskViewHolder(parent);
    }

    private class TaskViewHolder extends BaseViewHolder<Task> {

        private TextView taskNameText;

        TaskViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_task);
            taskNameText = $(R.id.tv_task_name);
        }

        /**
         * The click listener is rebound on every bind because holders are reused; that way each
         * row always opens the link of the task it currently shows.
         */
        @Override
        public void setData(final Task task) {
            super.setData(task);
            taskNameText.setText(task.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the title and the URL for the web page come from the task itself.
                    if (!TextUtils.isEmpty(task.link)) {
                        ActivityNavigator.startActivity(getContext(),
                                WebViewActivity.createIntent(getContext(), new WebViewActivity.WebData(task.name, task.link)));
                    }
                }
            });
        }
    }
}
