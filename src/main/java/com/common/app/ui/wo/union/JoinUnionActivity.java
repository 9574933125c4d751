/*
 * Lets a user join a union by entering a code, or shows the union they already belong to. The
 * caller passes the current team in the intent, and the view helper picks one of two layouts from
 * it. When the code entry is complete, the confirm button submits the code to the join endpoint. A
 * successful join ends the screen with the returned team as its result.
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
import com.common.app.common.util.DialogUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.common.widget.PhoneCodeView;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.TeamBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class JoinUnionActivity extends BaseActivity {

    private JoinUnionView joinView;

    private TeamBean team;

    /**
     * The team is stored under "intent_data_key", which is the same key onCreate reads back.
     */
    public static Intent createIntent(Context context, TeamBean teamBean) {
        return new Intent(context, JoinUnionActivity.class).putExtra("intent_data_key", teamBean);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_union);
        // The view helper is built before the team is read, but updateView reads the outer team
        // field, so the extra must be assigned before updateView is called.
        joinView = new JoinUnionView(this);
        team = getIntent().getParcelableExtra("intent_data_key");
        joinView.updateView();
    }

    /**
     * Reached only from the confirm button, which stays disabled until the code view reports a
     * complete code. The join request runs on the io scheduler, and its result is delivered on the
     * main thread so that returnResult can finish the activity.
     */
    public void submitJoin() {
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance().getApi()
            .joinTeam(joinView.phoneCodeView.getPhoneCode())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<TeamBean>(this, dialog) {
                    @Override
                    public void onSuccess(TeamBean data) {
                        returnResult(data);
                    }
                });
    }

    /**
     * Hands the new team back under "result_intent_data" with RESULT_OK, then closes the screen so
     * the caller receives it in its result callback.
     */
    private void returnResult(TeamBean team) {
        final Intent data = new Intent().putExtra("result_intent_data", team);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Field initializers run after the ToolbarHelper constructor, so the findView calls happen
     * once the helper is bound to the activity's content view.
     */
    private class JoinUnionView extends ToolbarHelper {

        private View joinLayout = findView(R.id.ll_join_view);

        private PhoneCodeView phoneCodeView = findView(R.id.phone_code_view);

        /**
         * Assigned only in setupButtons, so it stays null when the user already has a team.
         */
        private TextView confirmButton;

        private View myUnionLayout = findView(R.id.rl_my_union_view);

        private TextView myUnionIdText = findView(R.id.tv_my_union_id);

        private TextView myUnionNameText = findView(R.id.tv_my_union_name);

        private TextView myUnionDesText = findView(R.id.tv_my_union_des);

        JoinUnionView(Activity context) {
            super(context);
        }

        void updateView() {
            // Both branches set the toolbar title, but only the join branch adds cancel and
            // confirm actions.
            if (team.isNoTeam()) {
                myUnionLayout.setVisibility(View.GONE);
                joinLayout.setVisibility(View.VISIBLE);
                setupButtons();
            } else {
                setupMyUnion();
                myUnionLayout.setVisibility(View.VISIBLE);
                joinLayout.setVisibility(View.GONE);

                myUnionIdText.setText(team.ghid);
                myUnionNameText.setText(team.name);
                myUnionDesText.setText(team.desc);
            }
        }

        private void setupButtons() {
            addView(createTitle(getString(R.string.join_union)));

            addLeftView(createTitleWithColor(getString(R.string.cancel), R.color.color_AAAAAA), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            confirmButton = createTitleWithColor(getString(R.string.confirm), R.color.color_ff3a61);
            addRightView(confirmButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitJoin();
                }
            });
            // Starts disabled because no code has been entered yet; bindInputListener toggles it
            // from then on.
            confirmButton.setEnabled(false);
            bindInputListener();
        }

        private void setupMyUnion() {
            addView(createTitle(getString(R.string.my_union)));
        }

        /**
         * The button follows the code view's state in both directions, so deleting a digit after
         * completion disables it again.
         */
        void bindInputListener() {
            phoneCodeView.setOnInputListener(new PhoneCodeView.OnInputListener() {
                @Override
                public void onCodeComplete(String code) {
                    confirmButton.setEnabled(true);
                }

                @Override
                public void onCodeIncomplete() {
                    confirmButton.setEnabled(false);
                }
            });
        }
    }
}
