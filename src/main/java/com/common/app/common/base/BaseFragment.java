/*
 * Base for fragments. It builds the view either from a layout id or from a custom view, passes it
 * to initView before returning it, and on destroy unregisters from EventBus if a subclass
 * registered.
 */
package com.common.app.common.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 所有Fragment的基类
 */
public abstract class BaseFragment extends Fragment {
    protected int page;
    /**
     * Created in the constructor, so it is bound to the Looper of the thread that constructs the
     * fragment.
     */
    private final Handler handler;
    protected boolean hasMore;
    private Thread uiThread;

    public BaseFragment() {
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        uiThread = Thread.currentThread();
        View view;
        // A positive id wins. With 0 or less, the subclass must override getCustomView, because
        // the default returns null and initView would then receive null.
        if (getLayoutId() > 0 ) {
            view = inflater.inflate(getLayoutId(), container, false);
        } else {
            view = getCustomView();
        }
        initView(view);
        return view;
    }

    protected abstract void initView(View view);

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public View getCustomView() {
        return null;
    }

    public abstract int getLayoutId() ;

}
