/*
 * Collects a rating for a finished call whose CallResult arrives as a parcelable extra. The screen
 * shows the other party's photo, name, duration and price, plus a grid of recommended users from
 * the result's rec list. Rating options are fetched once, and when they arrive the bar is set to
 * five stars and that star's options are listed. Moving the bar looks up the options for the new
 * whole-star value, and each tapped option writes its selected state back into its Option object.
 * Submitting sends the ltid, the rating, the comma-joined ids of the selected options for the
 * current star and the trimmed comment, then closes the screen.
 */
package com.common.app.ui.anchor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.base.ActivityHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.CallResult;
import com.common.app.network.response.Option;
import com.common.app.ui.App;
import com.common.app.ui.home.adapter.RecommendAdapter;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EvaluateActivity extends BaseActivity {
    private HeaderHolder headerHolder;
    private StarLabelAdapter starAdapter;
    /**
     * Server option groups, one per star value. Null until loadOptions succeeds.
     */
    private List<Option> options;
    private RecommendAdapter recommendAdapter;
    private CallResult callResult;
    /**
     * Indexed by whole star count: index 0 is empty and 1 to 5 hold the descriptions.
     */
    private String[] starDescs = new String[]{"",
            App.getInstance().getString(R.string.evaluate_one),
            App.getInstance().getString(R.string.evaluate_two),
            App.getInstance().getString(R.string.evaluate_three),
            App.getInstance().getString(R.string.evaluate_four),
            App.getInstance().getString(R.string.evaluate_five)
    };

    /**
     * The key written here is the one onCreate and onNewIntent read back.
     */
    public static Intent newIntent(Context context, CallResult callResult) {
        return new Intent(context, EvaluateActivity.class)
                .putExtra("intent_data_key", callResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.init(this);
        setContentView(R.layout.activity_evaluate);
        headerHolder = new HeaderHolder(this);
        // callResult must be set before bindCallInfo, which reads it.
        callResult = getIntent().getParcelableExtra("intent_data_key");
        headerHolder.bindCallInfo();
        recommendAdapter = new RecommendAdapter(this);
        headerHolder.userList.setAdapter(recommendAdapter);
        if (callResult.rec != null && !callResult.rec.isEmpty()) {
            recommendAdapter.k();
            recommendAdapter.a(callResult.rec);
        }

        starAdapter = new StarLabelAdapter(this);
        headerHolder.labelList.setAdapter(starAdapter);
        // Options load last, after starAdapter exists, because their success handler fills it.
        loadOptions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CallResult result = intent.getParcelableExtra("intent_data_key");
        // A repeat of the same call_no is ignored. A different call replaces callResult and
        // rebinds the header and, when rec is non-empty, the recommendations. The rating, chosen
        // options and comment stay as they are.
        if (TextUtils.equals(result.call_no, callResult.call_no))
            return;
        callResult = result;
        headerHolder.bindCallInfo();
        if (callResult.rec != null && !callResult.rec.isEmpty()) {
            recommendAdapter.k();
            recommendAdapter.a(callResult.rec);
        }
    }

    /**
     * Runs on each rating change. While options is still null, only k() is called on the star
     * adapter and no lookup is made.
     */
    private void showStarOptions(int star) {
        if (options == null) {
            starAdapter.k();
            return;
        }
        starAdapter.k();
        starAdapter.a(optionsForStar(star));
    }

    /**
     * Returns the data list of the first group whose star string equals the number; for example, 4
     * matches "4". With no match, a new empty list is returned. The stored Option objects are
     * reused, so their selector flags survive switching stars: going from 4 to 5 and back to 4
     * shows the earlier star-4 choices checked again.
     */
    private List<Option> optionsForStar(int star) {
        for (Option option : options) {
            if (TextUtils.equals(option.star, String.valueOf(star))) {
                return option.data;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Reads only the items now in starAdapter, so choices made under another star are not sent.
     * Selected ids 7 and 9 give "7,9", and none gives an empty string.
     */
    private String selectedOptionIds() {
        List<String> ids = new ArrayList<>();
        if (starAdapter.l() > 0) {
            for (Option option : starAdapter.m()) {
                if (option.selector) ids.add(option.id);
            }
        }
        return TextUtils.join(",", ids);
    }

    /**
     * The loading dialog is handed to the observer. On success a toast is shown and the screen
     * closes. The rating is sent as the bar's float value.
     */
    public void onClickEvaluate(View view) {
        LoadingDialog loading = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance().getApi().evaluate(
                callResult.ltid,
                headerHolder.ratingBar.getRating(),
                selectedOptionIds(),
                headerHolder.getComment())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, loading) {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtils.show(EvaluateActivity.this.self(), R.string.api_success);
                        EvaluateActivity.this.finish();
                    }
                });
    }

    private class HeaderHolder extends ActivityHelper {
        private RatingBar ratingBar;
        private TextView starDesc;
        private CircleImageView avatar;
        private TextView nameText, timeText, priceText;
        private RecyclerView labelList;
        private RecyclerView userList;
        private AppCompatEditText editText;

        HeaderHolder(Activity activity) {
            super(activity);
            this.ratingBar = findViewAlt(R.id.ratingBar);
            this.starDesc = findViewAlt(R.id.tv_star_des);
            this.avatar = findViewAlt(R.id.iv_face);
            this.nameText = findViewAlt(R.id.tv_name);
            this.timeText = findViewAlt(R.id.tv_time);
            this.priceText = findViewAlt(R.id.tv_price);

            // Option labels sit in two columns, and recommended users in three.
            this.labelList = findViewAlt(R.id.recyclerView);
            labelList.setLayoutManager(new GridLayoutManager(activity, 2));
            labelList.addItemDecoration(new SpaceDecoration(10));

            userList = findViewAlt(R.id.recyclerView_user);
            userList.setLayoutManager(new GridLayoutManager(activity, 3));
            userList.addItemDecoration(new SpaceDecoration(20));

            editText = findViewAlt(R.id.et_evaluate_content);
            bindRatingListener();
        }

        void bindRatingListener() {
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Whole stars only: 3.5 is cast to 3, which picks starDescs[3] and the star-3
                    // options.
                    int star = (int) rating;
                    starDesc.setText(starDescs[star]);
                    showStarOptions(star);
                }
            });
        }

        /**
         * Reads the activity's current callResult, so it is called again after onNewIntent
         * replaces it.
         */
        void bindCallInfo() {
            nameText.setText(callResult.nickname);
            timeText.setText(callResult.call_duration);
            priceText.setText(String.valueOf(callResult.price));
            Glide.with(EvaluateActivity.this.self())
                    .load(callResult.photo)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(avatar);
        }

        String getComment() {
            return editText.getEditableText().toString().trim();
        }
    }

    private class StarLabelAdapter extends RecyclerArrayAdapter<Option> {
        StarLabelAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder a(ViewGroup parent, int viewType) {
            return new StarLabelHolder(parent);
        }
    }

    private class StarLabelHolder extends BaseViewHolder<Option> {
        private AppCompatCheckedTextView labelView;

        StarLabelHolder(ViewGroup parent) {
            super(parent, R.layout.item_star_label);
            this.labelView = b(R.id.tv_label);
        }

        @Override
        public void a(Option option) {
            super.a(option);
            labelView.setText(option.name);
            labelView.setChecked(option.selector);
            // Toggles the check and writes it back to option.selector, so the choice survives
            // rebinding and is what selectedOptionIds reads.
            labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    labelView.setChecked(!labelView.isChecked());
                    option.selector = labelView.isChecked();
                }
            });
        }
    }

    /**
     * Asks for options with "10". On success, stores them and starts the screen at five stars.
     */
    private void loadOptions() {
        RetrofitClient.getInstance().getApi().getOptions("10")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        applyOptions((List<Option>) o);
                    }

                    public void applyOptions(List<Option> options) {
                        EvaluateActivity.this.options = options;

                        // The description and options are set directly rather than left to the
                        // rating listener.
                        headerHolder.ratingBar.setRating(5);
                        headerHolder.starDesc.setText(starDescs[5]);
                        EvaluateActivity.this.showStarOptions(5);
                    }
                });
    }

}
