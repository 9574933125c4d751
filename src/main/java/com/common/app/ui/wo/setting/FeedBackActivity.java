/*
 * Collects free-text feedback and sends it to the server. The submit action sits in the toolbar,
 * and its click handler validates the text through FeedBackView. Only when that passes does it
 * call submitFeedback, which posts the trimmed content and closes the screen if the request
 * succeeds.
 */
package com.common.app.ui.wo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 设置·意见反馈
 */
public class FeedBackActivity extends BaseActivity {
    /**
     * Assigned in onCreate. The submit listener reads this field rather than its own instance,
     * which works because the listener can only run after onCreate has returned.
     */
    private FeedBackView feedbackView;

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedBackActivity.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_feedback);
        feedbackView = new FeedBackView(this);
    }

    private class FeedBackView extends ToolbarHelper {
        private AppCompatEditText contentInput;

        FeedBackView(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.feedback)));
            contentInput = findView(R.id.et_content);
            addRightView(createTitleWithColor(getString(R.string.submit), R.color.color_ff3a61), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedbackView.validateContent()) {
                        submitFeedback();
                    }
                }
            });
        }

        String getContent() {
            return contentInput.getEditableText().toString().trim();
        }

        /**
         * The trimmed text must be non-empty and at least 5 characters long. Three spaces fail as
         * empty, abcd fails as too short with its own toast, and abcde passes.
         */
        boolean validateContent() {
            if (TextUtils.isEmpty(getContent())) {
                ToastUtils.show(activity, R.string.please_input_idea);
                return false;
            }
            if (getContent().length() < 5) {
                ToastUtils.show(activity, R.string.idea_min_five_size);
                return false;
            }
            return true;
        }
    }

    private void submitFeedback() {
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance().getApi()
                .submitFeedback(feedbackView.getContent())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, loadingDialog) {
                    @Override
                    public void onSuccess(Object data) {
                        // The screen finishes only on success; otherwise it stays open and keeps
                        // the typed text.
                        finish();
                    }
                });
    }
}
