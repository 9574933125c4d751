/*
 * Runs a main-thread Handler loop: schedule() posts check, check calls request(), and request's
 * onFinish calls schedule() again, so the next interval starts only after each answer arrives.
 * start() sets the interval and resume() opens the gate, and both must have been called before any
 * check runs. schedule() first removes any pending post, so repeated start or resume calls leave
 * one queued check, not several.
 */
package com.common.app.window;

import android.os.Handler;
import android.os.Looper;

import com.common.app.agora.video.VideoFalseActivity;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ActivityStack;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Show1V1View;
import com.common.app.ui.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * While the main screen is in front, asks call/machine every sec seconds (the home config's value;
 * 0 or less turns it off) and rings the caller it returns on VideoFalseActivity.
 */
public class CallStatusChecker {
    private final MainActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int intervalSec;
    /**
     * False until resume(). It gates both posting the next check and opening the call screen, so
     * an answer that lands after pause() is dropped.
     */
    private boolean resumed;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            request();
        }
    };

    public CallStatusChecker(MainActivity activity) {
        this.activity = activity;
    }

    public void start(int sec) {
        intervalSec = sec;
        schedule();
    }

    public void resume() {
        resumed = true;
        schedule();
    }

    public void pause() {
        resumed = false;
        handler.removeCallbacks(check);
    }

    private void schedule() {
        handler.removeCallbacks(check);
        if (resumed && intervalSec > 0) {
            // Seconds become milliseconds in long arithmetic, so 30 gives 30000 ms and a large
            // interval cannot overflow an int.
            handler.postDelayed(check, intervalSec * 1000L);
        }
    }

    private void request() {
        RetrofitClient.getInstance().getApi().getMachineInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Show1V1View>() {
                    @Override
                    public void onSuccess(Show1V1View caller) {
                        // Rings only if still resumed, the answer names a caller with an ltid, and
                        // no VideoFalseActivity is already in the stack, so a second poll does not
                        // open a second call screen on top.
                        if (resumed && caller != null && caller.ltid != null
                                && !ActivityStack.getInstance().containsActivity(VideoFalseActivity.class)) {
                            ActivityNavigator.startActivity(activity, VideoFalseActivity.createIntent(activity, caller));
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Show1V1View data) {
                    }

                    @Override
                    public void onFinish() {
                        // The loop continues from here. Calling pause() during a request still
                        // stops it, because schedule() posts nothing while resumed is false.
                        schedule();
                    }
                });
    }
}
