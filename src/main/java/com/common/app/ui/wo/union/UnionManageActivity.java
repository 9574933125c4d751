/*
 * Shows the user's union, or a form to apply for creating one with a contact email. The team
 * passed in decides between the member view and the application form. The email is edited on a
 * separate screen whose result fills the form and updates the confirm button. Confirming sends the
 * email to the create endpoint, stores the returned team, shows a success dialog, and renders the
 * team again.
 */
package com.common.app.ui.wo.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.TeamBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UnionManageActivity extends BaseActivity {

    private UnionManageView unionView;

    private TeamBean teamBean;

    public static Intent createIntent(Context context, TeamBean team) {
        return new Intent(context, UnionManageActivity.class).putExtra("intent_data_key", team);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_union_manage);
        unionView = new UnionManageView(this);

        // The team must be assigned before refresh, since refresh reads teamBean directly.
        teamBean = getIntent().getParcelableExtra("intent_data_key");
        unionView.refresh();
    }

    public void onClick2UnionEmail(View v) {
        final String email = unionView.getEmail();
        final Intent intent = EditUnionEmailActivity.createIntent(this, email);
        // Request code 4098 is the value onActivityResult matches to take the edited email back.
        ActivityNavigator.startActivityForResult(this, intent, 4098);
    }

    /**
     * Empty-email taps end with a toast, although the button should already be disabled in that
     * state.
     */
    public void onClickConfirmCreate(View v) {
        if (!unionView.validateEmail()) {
            return;
        }
        submitCreate();
    }

    private void submitCreate() {
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance()
                .getApi()
                .createTeam(unionView.getEmail())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<TeamBean>(this, dialog) {
                    @Override
                    public void onSuccess(TeamBean team) {
                        updateTeam(team);
                    }
                });
    }

    /**
     * The returned team replaces the one from the intent, so a later refresh shows the member view
     * or the applying form depending on its state.
     */
    private void updateTeam(TeamBean team) {
        teamBean = team;
        new CommonDialog.Builder(self())
                .setMessage(getString(R.string.api_union_apply_success))
                .setMessageIcon(R.drawable.success_icon)
                .hideCancelText(true)
                .create()
                .show();
        unionView.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that are both OK and for the email request are used; canceling the edit
        // leaves the current email unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 4098) {
            assert data != null;
            final String email = data.getStringExtra("result_intent_data");
            unionView.emailText.setText(email);
            unionView.updateConfirmButton();
        }
    }

    private class UnionManageView extends ToolbarHelper {

        private View createLayout;
        private TextView statusText;
        private TextView emailText;
        private TextView confirmCreateButton;

        private View myUnionLayout;
        private TextView myUnionIdText;
        private TextView myUnionNameText;
        private TextView myUnionDesText;

        UnionManageView(Activity context) {
            super(context);

            addView(createTitle(getString(R.string.union_manage)));

            createLayout = findView(R.id.ll_create_view);
            statusText = findView(R.id.tv_union_status);
            emailText = findView(R.id.tv_union_email);
            confirmCreateButton = findView(R.id.tv_confirm_create);

            myUnionLayout = findView(R.id.rl_my_union_view);
            myUnionIdText = findView(R.id.tv_my_union_id);
            myUnionNameText = findView(R.id.tv_my_union_name);
            myUnionDesText = findView(R.id.tv_my_union_des);

            // Runs before any team is known, so the button starts in the disabled grey style while
            // the email text is still empty.
            updateConfirmButton();
        }

        /**
         * An empty or whitespace-only email disables the button and gives it the grey shape;
         * otherwise it is enabled with the gradient shape.
         */
        void updateConfirmButton() {
            if (TextUtils.isEmpty(getEmail())) {
                confirmCreateButton.setEnabled(false);
                confirmCreateButton.setBackgroundResource(R.drawable.shape_cccccc_radius_23);
            } else {
                confirmCreateButton.setEnabled(true);
                confirmCreateButton.setBackgroundResource(R.drawable.shape_ef89ff_976cff_grad_23);
            }
        }

        void refresh() {
            // With no team only the member view is hidden, so the creation form keeps the
            // visibility it has in the layout.
            if (teamBean.isNoTeam()) {
                myUnionLayout.setVisibility(View.GONE);
            } else if (teamBean.state == 0) {
                myUnionLayout.setVisibility(View.VISIBLE);
                createLayout.setVisibility(View.GONE);

                myUnionIdText.setText(teamBean.ghid);
                myUnionNameText.setText(teamBean.name);
                myUnionDesText.setText(teamBean.desc);
            } else {
                myUnionLayout.setVisibility(View.GONE);
                createLayout.setVisibility(View.VISIBLE);

                emailText.setText(teamBean.email);
                statusText.setText(R.string.union_applying);
                updateConfirmButton();
            }
        }

        /**
         * Trimmed so that spaces alone count as empty for both the button state and validation.
         */
        String getEmail() {
            return emailText.getText().toString().trim();
        }

        boolean validateEmail() {
            if (TextUtils.isEmpty(getEmail())) {
                ToastUtils.show(self(), R.string.please_input_email);
                return false;
            }
            return true;
        }
    }
}
