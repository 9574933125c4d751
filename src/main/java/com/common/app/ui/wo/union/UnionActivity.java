/*
 * Hub screen for a user's union and anchor applications. Studio info is fetched again on every
 * resume, so results from the screens it opens show up on return. The response is stored in
 * studioInfo, and the view helper renders the review state of the voice, one-on-one and live
 * applications. Anchor-only rows appear only when the user is an anchor. Click handlers bound from
 * the layout open the matching screens, and those that need studio data do nothing until the first
 * load succeeds.
 */
package com.common.app.ui.wo.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.StudioInfo;
import com.common.app.ui.wo.union.greet.GreetSettingActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UnionActivity extends BaseActivity {

    /**
     * Stays null until the first successful load, and every handler that passes it on checks for
     * null first.
     */
    private StudioInfo studioInfo;

    private UnionView unionView;

    public static Intent createIntent(Context context) {
        return new Intent(context, UnionActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_union);
        unionView = new UnionView(this);
    }

    /**
     * Loading in onResume rather than onCreate refreshes the status after the user comes back from
     * an apply or manage screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadStudioInfo();
    }

    private void loadStudioInfo() {
        RetrofitClient.getInstance().getApi()
                .getStudioInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<StudioInfo>(this) {
                    @Override
                    public void onSuccess(StudioInfo info) {
                        updateStudioInfo(info);
                    }
                });
    }

    /**
     * The info is stored before refreshViews runs, because refreshViews reads studioInfo directly
     * and would fail on null.
     */
    private void updateStudioInfo(StudioInfo info) {
        studioInfo = info;
        unionView.refreshViews();
    }

    public void onClick2UnionManger(View view) {
        if (studioInfo == null) {
            return;
        }
        ActivityNavigator.startActivity(this, UnionManageActivity.createIntent(this, studioInfo.team));
    }

    public void onClick2ApplyVoice(View view) {
        if (studioInfo == null) {
            return;
        }
        ActivityNavigator.startActivity(this, ApplyAnchorInfoActivity.createIntent(this, studioInfo.apply));
    }

    /**
     * Live and one-on-one open the same application screen; the boolean tells it which one, true
     * for live and false for one-on-one.
     */
    public void onClick2Live(View view) {
        if (studioInfo == null) {
            return;
        }
        ActivityNavigator.startActivity(this, ApplySuperAnchorActivity.createIntent(this, studioInfo, true));
    }

    public void onClick21v1(View view) {
        if (studioInfo == null) {
            return;
        }
        ActivityNavigator.startActivity(this, ApplySuperAnchorActivity.createIntent(this, studioInfo, false));
    }

    /**
     * Statistics and greeting setup need no studio data, so they open even before the info has
     * loaded.
     */
    public void onClick2DataStatistics(View view) {
        ActivityNavigator.startActivity(this, AnchorDataActivity.createIntent(this));
    }

    public void onClick2Greet(View view) {
        ActivityNavigator.startActivity(this, GreetSettingActivity.newIntent(this));
    }

    private class UnionView extends ToolbarHelper {

        private TextView myAnchorTitle;

        private TextView voiceStatusText;
        private TextView voiceText;

        private View anchorLayout;
        private TextView liveStatusText;
        private TextView liveText;

        private TextView oneOnOneStatusText;
        private TextView oneOnOneText;

        private TextView dataStatisticsText;

        private TextView greetText;

        UnionView(Activity context) {
            super(context);

            myAnchorTitle = createTitle(getString(R.string.my_anchor));
            addView(myAnchorTitle);

            voiceStatusText = findView(R.id.tv_voice_status);
            voiceText = findView(R.id.tv_voice);

            anchorLayout = findView(R.id.ll_anchor_view);
            liveStatusText = findView(R.id.tv_live_status);
            liveText = findView(R.id.tv_live);

            oneOnOneStatusText = findView(R.id.tv_1v1_status);
            oneOnOneText = findView(R.id.tv_1v1);

            dataStatisticsText = findView(R.id.tv_data_statistics);

            greetText = findView(R.id.tv_greet);

        }

        /**
         * The voice row is driven by apply.video_state. The anchor layout, statistics and greeting
         * rows, and the title wording all follow isAnchor.
         */
        void refreshViews() {
            setStatus(voiceStatusText, voiceText, studioInfo.apply.video_state);

            setStatus(oneOnOneStatusText, oneOnOneText, studioInfo.apply.anchor_ovo_state);
            setStatus(liveStatusText, liveText, studioInfo.apply.anchor_live_state);

            anchorLayout.setVisibility(studioInfo.isAnchor() ? View.VISIBLE : View.GONE);
            dataStatisticsText.setVisibility(studioInfo.isAnchor() ? View.VISIBLE: View.GONE);
            greetText.setVisibility(studioInfo.isAnchor() ? View.VISIBLE : View.GONE);

            myAnchorTitle.setText(studioInfo.isAnchor() ?
                    getString(R.string.my_anchor) : getString(R.string.my_apply_anchor));
        }

        /**
         * Status 2 means in review and disables the action. 3 shows passed and 4 shows refused.
         * Any other value, such as 0 or 1, shows not applied.
         */
        void setStatus(TextView statusText, TextView actionText, int status) {
            // Re-enabled first on every call because the same views are reused across resumes; a
            // row that left review must become clickable again.
            actionText.setEnabled(true);
            switch (status) {
                case 2:
                    actionText.setEnabled(false);
                    statusText.setText(R.string.anchor_in_review);
                    break;
                case 3:
                    statusText.setText(R.string.anchor_passed);
                    break;
                case 4:
                    statusText.setText(R.string.anchor_refused);
                    break;
                default:
                    statusText.setText(R.string.anchor_not_apply);
            }
        }
    }
}
