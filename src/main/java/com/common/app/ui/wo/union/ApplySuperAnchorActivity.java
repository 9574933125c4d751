/*
 * Shows the rules for one of two advanced anchor applications and submits it. The isLiveAnchor
 * flag from the intent picks everything: the title, the rule text and the image taken from
 * studioInfo, and the apply type sent to the server, "5" for live and "4" otherwise. onCreate
 * reads both extras and calls bindContent once. The confirm button calls applySuperAnchor, which
 * closes the screen on success.
 */
package com.common.app.ui.wo.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.StudioInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ApplySuperAnchorActivity extends BaseActivity {
    private StudioInfo studioInfo;
    private boolean isLiveAnchor;
    private ApplySuperAnchorView holder;

    public static Intent createIntent(Context from, StudioInfo studioInfo, boolean isLiveAnchor) {
        return new Intent(from, ApplySuperAnchorActivity.class)
                .putExtra("intent_data_key", studioInfo)
                .putExtra("intent_data_key_two", isLiveAnchor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_super_anchor);
        holder = new ApplySuperAnchorView(this);
        studioInfo = getIntent().getParcelableExtra("intent_data_key");
        isLiveAnchor = getIntent().getBooleanExtra("intent_data_key_two", false);
        holder.bindContent();
    }

    public void onClickConfirm(View view) {
        applySuperAnchor();
    }

    /**
     * Sends an empty URL, so the two applications differ only in their type value. The loading
     * dialog is handed to the observer along with the activity.
     */
    private void applySuperAnchor() {
        LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance()
                .getApi()
                .applyAnchor(isLiveAnchor ? "5" : "4", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, dialog) {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtils.show(self(), R.string.api_success);
                        finish();
                    }
                });
    }

    private class ApplySuperAnchorView extends ToolbarHelper {
        private ImageView iconView;
        private TextView ruleText;
        private TextView confirmButton;

        ApplySuperAnchorView(Activity v) {
            super(v);
            iconView = findViewAlt(R.id.iv_icon);
            ruleText = findViewAlt(R.id.tv_rule);
            confirmButton = findViewAlt(R.id.tv_confirm);
        }

        /**
         * Everything sits in one try block, so a missing studioInfo or nested field stops binding
         * at that point. The title, added first, still shows, while the later rows keep their
         * layout defaults.
         */
        void bindContent() {
            try {
                if (isLiveAnchor) {
                    addView(createTitle(getString(R.string.apply_live_anchor)));
                    ruleText.setText(studioInfo.anchor_live.text);
                    ImageLoader.getInstance().load(self(), studioInfo.anchor_live.image,
                            iconView, ImageOptions.defaultImageOptions());
                    // A state of 3 hides the confirm button, so no new application can be sent
                    // from this screen.
                    confirmButton.setVisibility(studioInfo.apply.anchor_live_state == 3 ? View.GONE : View.VISIBLE);
                } else {
                    addView(createTitle(getString(R.string.apply_1v1_anchor)));
                    ruleText.setText(studioInfo.anchor_ovo.text);
                    ImageLoader.getInstance().load(self(), studioInfo.anchor_ovo.image,
                            iconView, ImageOptions.defaultImageOptions());
                    confirmButton.setVisibility(studioInfo.apply.anchor_ovo_state == 3 ? View.GONE : View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
