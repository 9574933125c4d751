/*
 * Lays a white status layer over content. The layer holds a SwipeRefreshLayout whose only child
 * contains progress, error and empty views. Each show method makes the layer visible with exactly
 * one of those three views. hideAll and setRefreshing hide the whole layer. The layer starts in
 * the progress state.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;

public class LoadingView extends RelativeLayout {
    private SwipeRefreshLayout refreshLayout;
    private View progressView;
    private View errorView;
    private View emptyView;

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public LoadingView(Context context) {
        super(context);

        initViews();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    void initViews() {
        this.setBackgroundResource(R.color.color_white);

        refreshLayout = new SwipeRefreshLayout(getContext());
        this.addView(refreshLayout);

        // SwipeRefreshLayout takes a single child, so the three state views share this inner
        // layout. progressView is added last, so it draws on top.
        RelativeLayout contentView = new RelativeLayout(getContext());
        refreshLayout.addView(contentView);

        progressView = LayoutInflater.from(getContext()).inflate(R.layout.view_progress, contentView, false);
        errorView = LayoutInflater.from(getContext()).inflate(R.layout.view_error, contentView, false);
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty, contentView, false);

        // An empty click listener makes the layer clickable, so taps on it do not fall through to
        // the views beneath.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        contentView.addView(errorView);
        contentView.addView(emptyView);
        contentView.addView(progressView);

        showProgress();
    }

    /**
     * Turns pull-to-refresh on and sends refresh gestures to the given listener.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * The layer is hidden through hideAll afterwards, whichever value is passed.
     */
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
        hideAll();
    }

    public void showError() {
        setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    public void showEmpty() {
        setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Hides the layer and all three state views, so the next show method starts from a known
     * state.
     */
    public void hideAll() {
        setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }
}
