/*
 * Shows an update prompt built like a two-button option dialog but inflated from the update-dialog
 * layout. Builder exposes the title, message, message alignment and confirm listener, and create()
 * pushes all of its fields, the rest at their initial values, into a new dialog through the
 * dialog's setters. onCreate then applies the stored options to the views once, and the click
 * handlers read the listeners and dismissOnConfirm each time a button is pressed. Icons, colors, a
 * background or a custom view can be set on the created dialog, as long as this happens before it
 * is first shown.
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
 * 公共通用更新Dialog
 */
public class CustomUpdateDialog extends BaseDialog {

    /**
     * A null or empty title or message hides its TextView instead of showing blank space.
     */
    private String title;
    private String message;

    /**
     * True by default, so confirm closes the prompt; set false to keep it open while the confirm
     * listener works.
     */
    private boolean dismissOnConfirm = true;
    private int messageIcon;
    private boolean messageCentered;

    /**
     * Positive drawable ids turn the matching button into an icon button: text cleared, 20 px top
     * padding, drawable drawn on top.
     */
    private int confirmIcon;
    private int cancelIcon ;

    private int backgroundRes;
    /**
     * Color values are color resource ids passed to ContextCompat.getColor; only positive values
     * are used, so a negative ARGB int is ignored and zero keeps the XML color.
     */
    private int confirmColor;
    private String confirmText;

    private int cancelColor;
    private String cancelText;

    /**
     * Inserted into the placeholder layout during onCreate; a view that already has a parent makes
     * addView throw.
     */
    private View customView;
    private Context context;

    private int titleColor;
    private int messageColor;


    /**
     * Looked up when a button is pressed, so replacing them after showing still takes effect.
     */
    private ButtonListener cancelListener;
    private ButtonListener confirmListener;

    //按钮监听器
    public interface ButtonListener {
        /**
         * Passes the dialog and the pressed button, so the callback can dismiss the prompt or
         * start the update.
         */
        void onButtonClick(CustomUpdateDialog commonDialog, View view);
    }

    /**
     * Private; dialogs are obtained from Builder.create(), and the theme id goes unchanged to
     * BaseDialog.
     */
    private CustomUpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }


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
         * The cancel label starts as the app's cancel string, so the cancel button shows unless
         * the text is later emptied.
         */
        public Builder(Context context) {
            this.context = context;
            cancelText = context.getString(R.string.cancel);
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

        /**
         * True switches the message to START | CENTER_VERTICAL gravity in onCreate.
         */
        public Builder setMessageCentered(boolean messageCentered){
            this.messageCentered = messageCentered;
            return this;
        }
        /**
         * Each call builds a fresh dialog; fields the Builder never set arrive as zero, null, or
         * true for dismissOnConfirm.
         */
        public CustomUpdateDialog create() {
            CustomUpdateDialog commonDialog = new CustomUpdateDialog(context, R.style.Dialog);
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
     * Applies every stored option to the inflated views; because this runs only when the dialog is
     * first created, the setters must be called before then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_custom_update_dialog);
        TextView tv_title = findViewById(R.id.common_dialog_tv_title);
        TextView tv_message = findViewById(R.id.common_dialog_tv_message);
        TextView bt_cancel = findViewById(R.id.common_dialog_bt_Cancel);
        TextView bt_comfirm = findViewById(R.id.common_dialog_bt_Confirm);
        LinearLayout llView = findViewById(R.id.common_dialog_ll_view);
        LinearLayout bgView = findViewById(R.id.common_dialog_bgview);
        // Background and colors are applied only for ids above zero.
        if (backgroundRes > 0) {
            bgView.setBackgroundResource(backgroundRes);
        }

        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        }else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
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
            // Gravity is changed only when the flag is set; otherwise the layout's value stays.
            if (messageCentered){
                tv_message.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
            if (messageIcon>0){
                tv_message.setCompoundDrawablesWithIntrinsicBounds(0,messageIcon,0,0);
            }

        }
        // An empty cancel label removes the cancel button and leaves only confirm.
        if (TextUtils.isEmpty(cancelText)) {
            bt_cancel.setVisibility(View.GONE);
        }else {
            bt_cancel.setVisibility(View.VISIBLE);
            bt_cancel.setText(cancelText);
            if (cancelColor > 0) {
                bt_cancel.setTextColor(ContextCompat.getColor(context, cancelColor));
            }
        }
        // Runs even for a hidden cancel button, where it only changes the hidden view; on a
        // visible one it replaces the label with the icon.
        if (cancelIcon>0){
            bt_cancel.setText("");
            bt_cancel.setPadding(0,20,0,0);
            bt_cancel.setCompoundDrawablesWithIntrinsicBounds(0,cancelIcon,0,0);
        }
        // Confirm always stays visible; without custom text it keeps the layout's label, and the
        // confirm color is applied only alongside custom text.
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
        // The custom view is attached and its container revealed only when one was given.
        if (customView != null) {
            llView.setVisibility(View.VISIBLE);
            llView.addView(customView);
        }

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the callback runs after the prompt has
                // started closing.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onButtonClick(CustomUpdateDialog.this, v);
                }
            }
        });

        bt_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so setDismissOnConfirm works even while the prompt is
                // showing.
                if (dismissOnConfirm) {
                    dismiss();
                }
                if (confirmListener != null) {
                    confirmListener.onButtonClick(CustomUpdateDialog.this, v);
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
