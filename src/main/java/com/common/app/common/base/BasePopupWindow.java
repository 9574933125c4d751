/*
 * Base for full-screen popups. The constructor asks the subclass for its content view, applies
 * shared window settings, and then lets the subclass bind its views. The window is screen-wide and
 * real-screen-high, focusable, and closed by outside touches or a tap on the content root. It is
 * also unclipped, so subclasses can place it partly off screen.
 */
package com.common.app.common.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.common.app.R;
import com.common.app.common.util.ScreenUtils;
import com.common.app.common.util.StatusBarUtils;

public abstract class BasePopupWindow extends PopupWindow {
    protected Context context;
    protected View anchorView;
    private View contentView;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
        // createContentView and initViews run inside this constructor, before subclass constructor
        // bodies and field initializers. So these hooks must not rely on subclass constructor
        // arguments or initialized fields.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = createContentView(inflater);
        initWindow();
        initViews(contentView);
    }

    private void initWindow() {
        setContentView(contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ScreenUtils.getScreenWidth(context));
        setHeight(ScreenUtils.getRealScreenHeight(context));
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        // clearBackground later replaces this backdrop with a transparent one.
        setBackgroundDrawable(new ColorDrawable(0x66000000));
        setOutsideTouchable(true);
        setClippingEnabled(false);
        // setAttachedInDecor exists only from API 22, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 22) {
            setAttachedInDecor(true);
        }
        // A tap on the content root that no child consumes closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected abstract View createContentView(LayoutInflater inflater);

    protected abstract void initViews(View contentView);

    protected void clearBackground() {
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * With Gravity.BOTTOM the y offset counts upward from the bottom edge, so the status bar
     * height lifts the popup by that amount. The anchor is kept in anchorView for subclasses.
     */
    public void showAtBottom(View view) {
        anchorView = view;
        showAtLocation(view, Gravity.BOTTOM, 0, StatusBarUtils.getStatusBarHeight(context));
    }
}
