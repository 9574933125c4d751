package com.common.app.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Barrage;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;

import java.util.LinkedList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A line of barrage over the top of the activity while it is in front: the users who lately sent
 * gifts or played the lottery glide across one after another; a new batch is fetched when they run
 * out.
 */
public class BarrageManager {
    private static final long SCROLL_MILLIS = 6000L;
    private static final long EMPTY_RETRY_MILLIS = 30000L;

    private final BaseActivity activity;
    private final LinkedList<Barrage> queue = new LinkedList<>();
    private TextView barrageView;
    private boolean running;
    private boolean loading;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public BarrageManager(BaseActivity activity) {
        this.activity = activity;
    }

    public void resume() {
        if (running) {
            return;
        }
        running = true;
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        barrageView = new TextView(activity);
        barrageView.setTextColor(Color.WHITE);
        barrageView.setSingleLine(true);
        int padding = (int) (activity.getResources().getDisplayMetrics().density * 6);
        barrageView.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#80000000"));
        background.setCornerRadius(padding * 3);
        barrageView.setBackground(background);
        barrageView.setVisibility(android.view.View.INVISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        params.topMargin = padding * 12;
        content.addView(barrageView, params);
        showNext();
    }

    public void pause() {
        running = false;
        if (barrageView != null) {
            barrageView.removeCallbacks(next);
            barrageView.animate().cancel();
            if (barrageView.getParent() instanceof ViewGroup) {
                ((ViewGroup) barrageView.getParent()).removeView(barrageView);
            }
            barrageView = null;
        }
    }

    public void release() {
        pause();
        queue.clear();
    }

    private void showNext() {
        if (!running || barrageView == null) {
            return;
        }
        Barrage barrage = queue.poll();
        if (barrage == null) {
            load();
            return;
        }
        final TextView view = barrageView;
        view.setText(barrage.getBarageString());
        view.setVisibility(android.view.View.VISIBLE);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        view.setTranslationX(width);
        view.animate().translationX(-width).setDuration(SCROLL_MILLIS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(android.view.View.INVISIBLE);
                view.post(next);
            }
        }).start();
    }

    private void load() {
        if (loading) {
            return;
        }
        loading = true;
        RetrofitClient.getInstance().getApi().getBarrageUsers(1, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {
                    @Override
                    public void onSuccess(ListInfo<UserInfo> data) {
                        if (data != null && data.rows != null) {
                            for (UserInfo user : data.rows) {
                                Barrage barrage = new Barrage();
                                barrage.nickname = user.nickname;
                                barrage.content = activity.getString(R.string.rose_s, user.total_earning);
                                queue.add(barrage);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg, ListInfo<UserInfo> data) {
                    }

                    @Override
                    public void onFinish() {
                        loading = false;
                        if (running && barrageView != null) {
                            if (queue.isEmpty()) {
                                barrageView.postDelayed(next, EMPTY_RETRY_MILLIS);
                            } else {
                                showNext();
                            }
                        }
                    }
                });
    }
}
