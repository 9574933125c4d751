/*
 * Wraps a java.util.Timer so that at most one repeating task runs at a time: schedule cancels any
 * earlier timer before starting a new one, and isRunning reports whether a timer is held.
 */
package com.common.app.widget.live;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 周期定时器
 */

public class PeriodicTimer {
    private Timer timer;
    private long period = 1000;

    public PeriodicTimer() {
    }

    /** 执行间隔 */
    public void setPeriod(long millis) {
        period = millis;
    }

    /** 开始执行，若有之前的任务则取消 */
    public void schedule(TimerTask task) {
        cancel();
        timer = new Timer();
        // The first run comes one period after scheduling, so with the default of 1000 ms the task
        // first runs after one second.
        timer.schedule(task, period, period);
    }

    /** 取消任务 */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /** 是否正在处理任务 */
    public boolean isRunning() {
        return timer != null;
    }
}
