/*
 * Base for the app's activities. It keeps each instance in ActivityStack from onCreate until
 * onDestroy, pairs MobclickAgent analytics with onResume and onPause, and drives an optional
 * BarrageManager through resume, pause and release. Every resume also schedules
 * CallLauncher.launchPendingCall one second later through the shared App helper. onDestroy removes
 * any EventBus registration or keyboard listener that a subclass set up, and the action bar's Up
 * button goes to onHomeClicked, which acts as Back by default.
 */
package com.common.app.common.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.common.app.R;
import com.common.app.common.util.ActivityStack;
import com.common.app.im.CallLauncher;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.App;
import com.common.app.widget.online.KeyboardHeightWatcher;
import com.common.app.window.BarrageManager;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * 活动基类
 */
public abstract class BaseActivity extends AppCompatActivity implements KeyboardHeightWatcher.KeyboardListener {

    private BarrageManager barrageManager;
    private KeyboardHeightWatcher keyboardHeightWatcher;

    protected boolean hasMore;

    protected int page;

    public BaseActivity() {
        page = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        // The barrage window is made only when showsBarrage stays true and the user is
        // logged in. Otherwise barrageManager stays null, which is why each lifecycle method checks
        // it.
        if (showsBarrage() == true && UserPrefs.getInstance().isLogin()) {
            createBarrageManager();
        }
    }

    // 需要监听软键盘高度变化的Activity才需要调用此方法
    protected void initKeyboardHeightWatcher() {
        // Needs a view with id rootLayout in the current content, so call it after setContentView.
        // onDestroy removes this activity as a listener again.
        keyboardHeightWatcher = new KeyboardHeightWatcher(findViewById(R.id.rootLayout));
        keyboardHeightWatcher.addListener(this);
    }

    private void createBarrageManager() {
        barrageManager = new BarrageManager(this);
    }

    /**
     * Gives anonymous inner classes, such as the Runnable in onResume, a reference to the
     * activity, since inside them this means the inner object.
     */
    public BaseActivity self() {
        return this;
    }

    /**
     * The toolbar's Up button arrives as android.R.id.home and is consumed here. Every other item
     * falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onHomeClicked();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Subclasses override this to change Up behaviour. By default it matches the system Back
     * action.
     */
    protected void onHomeClicked() {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (barrageManager != null)
            barrageManager.resume();
        // Scheduled on every resume, so it runs again each time the activity comes back to the
        // foreground, one second after it does.
        App.getCommonHelper().postDelayed(new Runnable() {
            @Override
            public void run() {
                CallLauncher.launchPendingCall(self());
            }
        }, 1000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (barrageManager != null)
            barrageManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (barrageManager != null)
            barrageManager.release();
        ActivityStack.getInstance().removeActivity(this);
        // Checked first, so activities that never registered skip the unregister call.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (keyboardHeightWatcher != null)
            keyboardHeightWatcher.removeListener(this);
    }

    /**
     * The default keyboard callbacks only log. Subclasses that call initKeyboardHeightWatcher
     * override them to react.
     */
    @Override
    public void onKeyboardShown(int height) {
        com.orhanobut.logger.Logger.d("onSoftKeyboardOpened:" + height);
    }

    @Override
    public void onKeyboardHidden() {
        com.orhanobut.logger.Logger.d("onSoftKeyboardClosed");
    }

    /**
     * commit() throws IllegalStateException if it is called after the activity has saved its
     * state.
     */
    public void replaceFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    //子类可复写
    protected boolean showsBarrage() {
        // A subclass that returns false keeps barrageManager null for the whole lifecycle.
        return true;
    }

}
