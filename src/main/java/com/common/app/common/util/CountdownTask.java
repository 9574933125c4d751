/*
 * Runs a 60-second resend countdown on a TextView. start() schedules this task on a new Timer, and
 * each run() posts the current count to a Handler. The Handler shows the remaining seconds and
 * keeps the view disabled until a count of zero arrives. At zero it calls stop(), which cancels
 * the timer, sets the sms_code label and enables the view again.
 */
package com.common.app.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.ui.App;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTask extends TimerTask {

    private Timer timer; //计时器
    private int countdown = 60; //60秒倒计时

    /**
     * The Handler binds to the looper of the thread that constructs this task, so construct it on
     * the main thread for the TextView updates to run there.
     */
    private Handler handler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what > 0) {
                textView.setText(String.format("%s(%ss)",App.getInstance().getString(R.string.get_sms_again), String.valueOf(msg.what)));
                textView.setEnabled(false);
            } else {
                stop();
            }
            return false;
        }
    });


    private TextView textView;

    public CountdownTask(TextView textView) {
        this.textView = textView;
    }


    @Override
    public void run() {
        // The count is sent before it is decremented. The tick at 1s shows 60s, the tick at 60s
        // shows 1s, and the tick at 61s sends 0, which triggers stop().
        handler.sendEmptyMessage(countdown);
        countdown--;
        System.out.println("TimerTask time = " + countdown); //检查倒计时变化
    }

    //计时器开始工作
    public void start() {
        // A TimerTask can be scheduled only once, so a second start() on the same instance fails;
        // a new countdown needs a new CountdownTask.
        timer = new Timer();
        //延迟1秒后开始，之后每1秒调用一次run
        timer.schedule(this, 1000, 1000);
    }

    //取消计时器
    public void stop() {

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        textView.setText(R.string.sms_code);
        textView.setEnabled(true);
    }
}
