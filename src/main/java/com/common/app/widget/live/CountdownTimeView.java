/*
 * Shows a running bill for a live session and, near the end of a maximum duration, an mm:ss
 * countdown, both driven by a PeriodicTimer. setData reads a LiveIncome and only keeps the view
 * active in mode 2: billing_state 1 hides it, and any other state calls startTimer. Each timer run
 * adds one to elapsedSeconds and posts refreshCountdown, which recomputes the charge and the
 * remaining time and notifies the listener once time is up.
 */
package com.common.app.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.util.TimeUtils;
import com.common.app.mine.RechargeRouter;
import com.common.app.network.response.LiveIncome;
import com.common.app.ui.App;

import java.util.TimerTask;

public class CountdownTimeView extends FrameLayout implements View.OnClickListener {
    private TextView timeView, rechargeView;
    private TextView billView;
    private View countdownView;

    private int price;
    private int freeMinutes;
    /**
     * Both are in seconds and compared directly with elapsedSeconds: the countdown row appears
     * once maxDuration minus elapsedSeconds falls to startCountdownSeconds or below.
     */
    private long maxDuration, startCountdownSeconds;
    private long elapsedSeconds;
    private OnCountdownListener listener;
    private PeriodicTimer timer;

    public CountdownTimeView(Context context) {
        this(context, null);
    }

    public CountdownTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.view_countdown, this, false);
        timeView = layout.findViewById(R.id.tv_countdown_time);
        rechargeView = layout.findViewById(R.id.tv_recharge);
        rechargeView.setOnClickListener(this);

        countdownView = layout.findViewById(R.id.ll_countdown_view);
        billView = layout.findViewById(R.id.tv_live_bill);
        addView(layout);

        setVisibility(GONE);
        timer = new PeriodicTimer();
    }

    public void setOnCountdownListener(OnCountdownListener listener) {
        this.listener = listener;
    }

    /**
     * Limits and price are copied on every mode-2 call, even while the timer is already running,
     * so the next refresh uses the newest values.
     */
    public void setData(LiveIncome income) {
        if (income.mode == 2) {
            maxDuration = income.max_live_duration;
            startCountdownSeconds = income.start_count_down_seconds;
            price = income.price;
            freeMinutes = income.free_minutes;
            // Billing state 1 ends the session, and the listener is told only if the view was
            // visible, so repeated updates do not report the end twice.
            if (income.billing_state == 1) {
                if (isShowing()) {
                    hide();
                    if (listener != null) {
                        listener.onCountdownFinished();
                    }
                }
            } else {
                startTimer();
            }
        } else {
            hide();
        }
    }

    private void startTimer() {
        // This guard keeps repeated setData calls from resetting the count to zero.
        if (timer.isRunning()) {
            return;
        }
        setVisibility(VISIBLE);
        elapsedSeconds = 0;
        refreshCountdown();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds += 1;
                App.getCommonHelper().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCountdown();
                    }
                });
            }
        });
    }

    public void hide() {
        timer.cancel();
        setVisibility(GONE);
    }

    private void refreshCountdown() {
        // Each started minute counts: 125 elapsed seconds gives 125 / 60 + 1 = 3 minutes, so with
        // freeMinutes 1 and price 10 the bill shows 2 extra minutes costing 20.
        int duration = (int) (elapsedSeconds / 60 + 1);
        int extraMinutes = 0;
        if (duration > freeMinutes) {
            extraMinutes = duration - freeMinutes;
        }
        billView.setText(String.format(getContext().getString(R.string.live_countdown_time_s), String.valueOf(price), TimeUtils.formatDuration(elapsedSeconds * 1000), String.valueOf(price * extraMinutes)));
        // With no limit, no threshold, or on the first refresh at zero seconds, only the bill line
        // is shown.
        if (maxDuration <= 0 || elapsedSeconds <= 0 || startCountdownSeconds <= 0) {
            countdownView.setVisibility(GONE);
            return;
        }

        long seconds = maxDuration - elapsedSeconds;
        if (seconds <= startCountdownSeconds) {
            setTime(seconds);
            countdownView.setVisibility(VISIBLE);
        } else {
            countdownView.setVisibility(GONE);
        }
        // The timer is not cancelled here, so this fires on each refresh while the remaining
        // seconds stay at or below zero, until hide is called.
        if (seconds <= 0 && listener != null) {
            listener.onCountdownFinished();
        }
    }

    private void setTime(long seconds) {
        String countdown = TimeUtils.formatTime(seconds * 1000, "mm:ss");
        timeView.setText(countdown);
    }

    @Override
    public void onClick(View v) {
        RechargeRouter.startRecharge(v);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public interface OnCountdownListener {
        void onCountdownFinished();
    }
}
