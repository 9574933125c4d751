/*
 * Shows a bottom menu for acting on another user: reporting them, toggling a block, or cancelling.
 * show creates the popup, hands the user id, block state and report id to bind, then anchors the
 * popup at the bottom of the given view. bind reads holder, so it relies on the views having been
 * set up during construction. The block option calls the block API off the main thread while a
 * loading dialog shows, then announces the new state on EventBus as a "black" Label event.
 */
package com.common.app.gift;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ResultData;
import com.common.app.ui.home.details.ReportActivity;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MoreMenuPopup extends BasePopupWindow {

    private MoreMenuHolder holder;
    private String userId;
    private String blackState;
    private String reportId;

    /**
     * Without a report id, bind receives an empty string, which is later passed unchanged to the
     * report screen.
     */
    public static void show(Context context, View view, String userId, String blackState) {
        MoreMenuPopup popup = new MoreMenuPopup(context);
        popup.bind(userId, blackState, "");
        popup.showAtBottom(view);
    }

    public static void show(Context context, View view, String userId, String blackState, String reportId) {
        MoreMenuPopup popup = new MoreMenuPopup(context);
        popup.bind(userId, blackState, reportId);
        popup.showAtBottom(view);
    }

    private MoreMenuPopup(Context context) {
        super(context);
    }

    /**
     * blackState picks the block option: empty or null hides it, "1" labels it as cancel-block,
     * and any other value, such as "0", labels it as block.
     */
    public void bind(String userId, String black, String reportId) {
        this.userId = userId;
        this.blackState = black;
        this.reportId = reportId;
        if (TextUtils.isEmpty(blackState)) {
            //如果状态为空,隐藏屏蔽操作
            holder.addBlackView.setVisibility(View.GONE);
        } else {
            if (TextUtils.equals(black, "1")) {
                holder.addBlackView.setText(R.string.black_cancel);
            } else {
                holder.addBlackView.setText(R.string.black_pull);
            }
        }
    }


    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_more_view, null);
    }

    @Override
    protected void initViews(View view) {
        holder = new MoreMenuHolder(view);
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userId and reportId are read at tap time from what bind stored.
                ActivityNavigator.startActivity(context, ReportActivity.createIntent(context, userId, reportId));
                dismiss();
            }
        });
        holder.addBlackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes right after the request starts, without waiting for the
                // response; the result is handled by the observer, not by the popup's views.
                blackUser();
                dismiss();
            }
        });
    }

    /**
     * Sends the block request for userId on the io scheduler and delivers the result on the main
     * thread; the loading dialog is handed to BaseObserver together with the context.
     */
    private void blackUser() {
        LoadingDialog dialog = DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi().blackUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(context, dialog) {
                    @Override
                    public void onSuccess(Object o) {
                        // The cast assumes the API emits a ResultData; any other type would throw
                        // ClassCastException here.
                        handleResult((ResultData) o);
                    }

                    public void handleResult(ResultData resultData) {
                        ToastUtils.show(MoreMenuPopup.this.context, R.string.api_success);
                        // Subscribers to Label receive the server's new block value under the key
                        // "black".
                        EventBus.getDefault().post(new Label("black", resultData.black));
                    }
                });
    }

    private class MoreMenuHolder extends BaseViewHolder {
        private TextView reportView = findViewByIdAlt(R.id.tv_report);
        private TextView addBlackView = findViewByIdAlt(R.id.tv_add_black);
        private TextView cancelView = findViewByIdAlt(R.id.tv_cancel);

        MoreMenuHolder(View contentView) {
            super(contentView);
        }
    }
}
