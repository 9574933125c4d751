/*
 * Final step of profile completion: the user taps one of two gender options, and the choice is
 * sent with updateInfo under the "gender" key. GenderHolder keeps the two checked views mutually
 * exclusive and holds the Finish button disabled until one of them has been tapped. On success the
 * Login carried over from CompleteInfoActivity gets the returned gender and is saved through
 * UserPrefs. MainActivity is then started, a "login" Label is posted on the default EventBus, and
 * this screen finishes.
 */
package com.common.app.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Login;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class CompleteInfoTwoActivity extends BaseActivity {
    /**
     * Arrives through the "intent_data_key" extra, already holding the nickname set in
     * CompleteInfoActivity.
     */
    private Login login;
    private GenderHolder genderHolder;

    public static Intent createIntent(Context context, Login login) {
        return new Intent(context, CompleteInfoTwoActivity.class).putExtra("intent_data_key",login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_sex);
        login = getIntent().getParcelableExtra("intent_data_key");
        genderHolder = new GenderHolder(this);
        setTitle(R.string.complete_info_two);
    }

    public void onClickFinish(View view){
        submitGender();
    }

    private void submitGender() {
        LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        // The value sent is the "1" or "2" from getGender, not the text shown on the option.
        RetrofitClient.getInstance().getApi().updateInfo("gender", genderHolder.getGender())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(this,dialog) {
                    @Override
                    public void onSuccess(Object o) {
                        // The response, cast to String, becomes login.gender, so the server's
                        // returned value is what gets stored, not necessarily the one that was
                        // sent.
                        saveGender((String) o);
                    }

                    public void saveGender(String gender){
                        login.gender = gender;
                        // 保存登录信息
                        UserPrefs.getInstance().saveLogin(login);
                        ActivityNavigator.startActivity(self(), MainActivity.createIntent(self()));
                        // Posted only after saveLogin has returned. Any Label subscriber sees the
                        // text "login"; ForgetPasswordActivity's handler reacts only to
                        // "forget_pwd" and ignores it.
                        EventBus.getDefault().post(new Label("login"));
                        finish();
                    }
                });
    }

    private class GenderHolder extends ToolbarHelper {

        private AppCompatCheckedTextView manCheck = findView(R.id.tv_man);
        private AppCompatCheckedTextView womanCheck = findView(R.id.tv_woman);
        private TextView finishButton = findView(R.id.tv_finish);

        GenderHolder(Activity context) {
            super(context);
            // Finish starts disabled and only a tap on one of the options enables it, so the
            // button cannot submit before a choice exists.
            setFinishEnabled(false);
            bindClickListeners();
        }

        void bindClickListeners() {
            manCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFinishEnabled(true);
                    // Checking one view and unchecking the other by hand makes the pair act as a
                    // single choice. Tapping the option that is already checked leaves it checked.
                    manCheck.setChecked(true);
                    womanCheck.setChecked(false);
                }
            });
            womanCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFinishEnabled(true);
                    manCheck.setChecked(false);
                    womanCheck.setChecked(true);
                }
            });
        }

        String getGender(){
            // Maps the man option to "1" and anything else to "2". With neither option checked it
            // would also give "2", but the disabled Finish button keeps that from being sent.
            return manCheck.isChecked()?"1":"2";
        }

        void setFinishEnabled(boolean shouldEnable) {
            finishButton.setEnabled(shouldEnable);
            finishButton.setBackgroundResource(shouldEnable ? R.drawable.shape_red_ff_grad_radius_22 : R.drawable.shape_gray_cc_radius_22);
        }
    }

}
