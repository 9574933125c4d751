/*
 * Builds and shows a configurable two-button dialog with an optional title, message, icons,
 * background and embedded custom view. Builder collects the options, and create() copies each one
 * into a new dialog through its public setters. The dialog only stores them until onCreate, which
 * inflates the layout and applies every value to the views. So most options are read once, when
 * the dialog is first created for display, while the two listeners and dismissOnConfirm are read
 * on each click. Integer options use zero as "not set", which keeps the layout's own styling.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.app.R;

/**
 * 公共通用dialog
 */
public class CommonDialog extends BaseDialog {

    /**
     * Title and message are shown only when non-empty; null or "" hides the matching TextView in
     * onCreate.
     */
    private String title;
    private String message;

    /**
     * Defaults to true, so a confirm click closes the dialog before the listener runs; when false
     * the dialog stays open and the listener decides whether to dismiss it.
     */
    private boolean dismissOnConfirm = true;
    /**
     * Drawable resource id drawn above the message text; zero or a negative value means no icon.
     */
    private int messageIcon;
    /**
     * When true, onCreate sets the message gravity to START | CENTER_VERTICAL; false leaves the
     * layout's gravity unchanged.
     */
    private boolean messageCentered;

    /**
     * A positive icon id replaces the button's text: onCreate clears the text, adds 20 px of top
     * padding and draws the drawable above.
     */
    private int confirmIcon;
    private int cancelIcon ;

    /**
     * Background drawable resource, applied to the outer layout only when greater than zero.
     */
    private int backgroundRes;
    /**
     * Color fields hold color resource ids resolved through ContextCompat.getColor, not ARGB
     * values; an ARGB int such as 0xFFFF0000 is negative, so the > 0 checks silently skip it, and
     * zero keeps the layout's color.
     */
    private int confirmColor;
    private String confirmText;

    private int cancelColor;
    private String cancelText;

    /**
     * Added to the placeholder LinearLayout in onCreate; it must not already have a parent, since
     * ViewGroup.addView throws for a view attached elsewhere.
     */
    private View customView;
    /**
     * Kept so that onCreate can resolve the color resource ids.
     */
    private Context context;

    private int titleColor;
    private int messageColor;


    /**
     * Read at click time, so they can be replaced even while the dialog is showing.
     */
    private ButtonListener cancelListener;
    private ButtonListener confirmListener;

    //按钮监听器
    public interface ButtonListener {
        /**
         * Receives the dialog itself, so the callback can dismiss it, plus the clicked button
         * view.
         */
        void onButtonClick(CommonDialog commonDialog, View view);
    }


    /**
     * Private, so instances come from Builder.create(); the theme id is passed straight through to
     * BaseDialog.
     */
    private CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }


    /**
     * Mirrors the dialog's option fields so that options can be chained before any dialog exists;
     * each create() call returns a new dialog with the same options.
     */
    public static class Builder {
        private String title;
        private String message;

        private boolean dismissOnConfirm = true;
        private int messageIcon;
        private boolean messageCentered;

        private int confirmIcon;
        private int cancelIcon ;

        private int backgroundRes;
        private int confirmColor;
        private String confirmText;

        private int cancelColor;
        private String cancelText;

        private View customView;
        private Context context;

        private int titleColor;
        private int messageColor;


        private ButtonListener cancelListener;
        private ButtonListener confirmListener;

        /**
         * Cancel text defaults to the app's cancel string, so the cancel button is visible unless
         * hideCancelText(true) or an empty setCancelText removes it.
         */
        public Builder(Context context) {
            this.context = context;
            cancelText = context.getString(R.string.cancel);
        }

        public Builder setCancelListener(ButtonListener buttonListener) {
            this.cancelListener = buttonListener;
            return this;
        }

        public Builder setConfirmListener(ButtonListener buttonListener) {
            this.confirmListener = buttonListener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageIcon(int messageIcon){
            this.messageIcon=messageIcon;
            return this;
        }
        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * Passing false leaves any earlier cancel text in place; it does not restore the default.
         */
        public Builder hideCancelText(boolean hide) {
            if (hide) {
                this.cancelText = null;
            }
            return this;
        }

        /**
         * Copies every builder field, including those still at their defaults, so unset integers
         * arrive as zero and the dialog skips them.
         */
        public CommonDialog create() {
            CommonDialog commonDialog = new CommonDialog(context, R.style.Dialog);
            commonDialog.setCancelColor(cancelColor);
            commonDialog.setCancelText(cancelText);
            commonDialog.setOnCancelListener(cancelListener);
            commonDialog.setConfirmColor(confirmColor);
            commonDialog.setConfirmText(confirmText);
            commonDialog.setOnConfirmListener(confirmListener);
            commonDialog.setCustomView(customView);
            commonDialog.setMessage(message);
            commonDialog.setMessageColor(messageColor);
            commonDialog.setTitle(title);
            commonDialog.setTitleColor(titleColor);
            commonDialog.setBackgroundRes(backgroundRes);
            commonDialog.setDismissOnConfirm(dismissOnConfirm);
            commonDialog.setConfirmIcon(confirmIcon);
            commonDialog.setCancelIcon(cancelIcon);
            commonDialog.setMessageCentered(messageCentered);
            commonDialog.setMessageIcon(messageIcon);
            return commonDialog;
        }
    }

    /**
     * Runs when the dialog is first created for display, and every option except the listeners and
     * dismissOnConfirm is read only here, so setters called afterwards do not change views that
     * are already built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_custom_dialog);
        TextView tv_title = findViewById(R.id.common_dialog_tv_title);
        TextView tv_message = findViewById(R.id.common_dialog_tv_message);
        TextView bt_cancel = findViewById(R.id.common_dialog_bt_Cancel);
        TextView bt_comfirm = findViewById(R.id.common_dialog_bt_Confirm);
        LinearLayout llView = findViewById(R.id.common_dialog_ll_view);
        LinearLayout bgView = findViewById(R.id.common_dialog_bgview);
        if (backgroundRes > 0) {
            bgView.setBackgroundResource(backgroundRes);
        }

        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        }else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
            // For example, a positive id like R.color.some_color is resolved to its color, while 0
            // keeps the color from the XML.
            if (titleColor > 0) {
                tv_title.setTextColor(ContextCompat.getColor(context, titleColor));
            }
        }
        if (TextUtils.isEmpty(message)) {
            tv_message.setVisibility(View.GONE);
        }else {
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(message);
            if (messageColor > 0) {
                tv_message.setTextColor(ContextCompat.getColor(context, messageColor));
            }
            if (messageCentered){
                tv_message.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
            if (messageIcon>0){
                tv_message.setCompoundDrawablesWithIntrinsicBounds(0,messageIcon,0,0);
            }

        }
        // Null or empty cancel text hides the cancel button; this is how hideCancelText(true)
        // takes effect.
        if (TextUtils.isEmpty(cancelText)) {
            bt_cancel.setVisibility(View.GONE);
        }else {
            bt_cancel.setVisibility(View.VISIBLE);
            bt_cancel.setText(cancelText);
            if (cancelColor > 0) {
                bt_cancel.setTextColor(ContextCompat.getColor(context, cancelColor));
            }
        }
        // Checked outside the text branch, so an icon also blanks any custom text; a button hidden
        // above stays hidden even with the icon set.
        if (cancelIcon>0){
            bt_cancel.setText("");
            bt_cancel.setPadding(0,20,0,0);
            bt_cancel.setCompoundDrawablesWithIntrinsicBounds(0,cancelIcon,0,0);
        }
        // The confirm button is never hidden; with no confirm text it keeps the layout's text, and
        // its color is applied only together with custom text.
        if (!TextUtils.isEmpty(confirmText)) {
            bt_comfirm.setText(confirmText);
            if (confirmColor > 0) {
                bt_comfirm.setTextColor(ContextCompat.getColor(context, confirmColor));
            }
        }
        if (confirmIcon>0){
            bt_comfirm.setText("");
            bt_comfirm.setPadding(0,20,0,0);
            bt_comfirm.setCompoundDrawablesWithIntrinsicBounds(0,confirmIcon,0,0);
        }
        // The placeholder is made visible only when a view was supplied.
        if (customView != null) {
            llView.setVisibility(View.VISIBLE);
            llView.addView(customView);
        }

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always dismisses first and then notifies the listener, so the listener
                // runs with the dialog already closing.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onButtonClick(CommonDialog.this, v);
                }
            }
        });

        bt_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a confirm that must validate input in the custom view, call
                // setDismissOnConfirm(false) and dismiss from the listener once the input is
                // accepted.
                if (dismissOnConfirm) {
                    dismiss();
                }
                if (confirmListener != null) {
                    confirmListener.onButtonClick(CommonDialog.this, v);
                }
            }
        });

    }


    /**
     * 设置取消事件监听
     */
    public void setOnCancelListener(ButtonListener listener) {
        cancelListener = listener;
    }


    /**
     * 设置确定事件监听
     */
    public void setOnConfirmListener(ButtonListener listener) {
        confirmListener = listener;
    }


    /**
     * 设置确定按钮图标
     */
    public void setConfirmIcon(int icon){
        // Like the other option setters below, this only stores the value, which takes effect only
        // if it is set before onCreate runs.
        this.confirmIcon=icon;
    }
    /**
     * 设置取消按钮图标
     */
    public void setCancelIcon(int icon){
        this.cancelIcon=icon;
    }

    /**
     * 设置弹框标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置弹框标题颜色
     */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }


    /**
     * 设置弹框信息
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 设置信息颜色
     */
    public void setMessageColor(int messageColor) {
        this.messageColor = messageColor;
    }


    /**
     * 设置确定按钮文字
     */
    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    /**
     * 设置确认按钮文字颜色
     */
    public void setConfirmColor(int confirmColor) {
        this.confirmColor = confirmColor;
    }


    /**
     * 设置取消按钮文字
     */
    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    /**
     * 设置取消按钮文字颜色
     */
    public void setCancelColor(int cancelColor) {
        this.cancelColor = cancelColor;
    }

    /**
     * 设置自定义view
     */
    public void setCustomView(View customView) {
        this.customView = customView;
    }

    /**
     * 设置弹窗的背景图
     */
    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }


    /**
     * 设置点击确定后是否关闭弹框
     */
    public void setDismissOnConfirm(boolean dismissOnConfirm) {
        this.dismissOnConfirm = dismissOnConfirm;
    }

    /**
     *  设置Message左对齐
     */
    public void setMessageCentered(boolean messageCentered){
        this.messageCentered=messageCentered;
    }

    /**
     *  设置Message图标
     */
    public void setMessageIcon(int messageIcon){
        this.messageIcon=messageIcon;
    }
}
