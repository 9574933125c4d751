/*
 * Single-choice picker for one profile field, chosen by the key string passed with the profile.
 * loadOptions uses the key to set the title and fill the list. Height and age come from locally
 * generated ranges, and emotion, making-friends and income come from the API by category id. In
 * every case the option equal to the current profile value is pre-selected. Confirm takes the
 * adapter's selected option and, using the same key, sends either its id or its name under the
 * matching field name. The switches in loadOptions and saveSelection must list the same keys.
 */
package com.common.app.ui.wo.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ScreenUtils;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.MyInfo;
import com.common.app.network.response.Option;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class OneChooseActivity extends BaseActivity {
    private SingleChooseTitleBar titleBar;
    private OptionAdapter adapter;
    private MyInfo info;
    private String key;

    /**
     * key is expected to be one of the five strings handled in loadOptions and saveSelection; any
     * other non-null value leaves the title unset, the list empty and confirm inert.
     */
    public static Intent newIntent(Context context, MyInfo info, String key) {
        return new Intent(context, OneChooseActivity.class)
                .putExtra("intent_data_key", info)
                .putExtra("intent_data_key_two", key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_choose);
        titleBar = new SingleChooseTitleBar(this);

        info = getIntent().getParcelableExtra("intent_data_key");
        if (info == null) finish();

        key = getIntent().getStringExtra("intent_data_key_two");

        // setMultiple is not called here, unlike in the multi-choice screen.
        adapter = new OptionAdapter(this);
        titleBar.recyclerView.setAdapterWithProgress(adapter);

        loadOptions();
    }

    private void loadOptions() {
        // Exceptions raised in the switch, such as a null key, are printed and leave the list
        // empty.
        try {
            switch (key) {
                case "my_edit_height":
                    titleBar.setTitle(getString(R.string.user_height));
                    // The stored height is given the unit so it can match one of the generated
                    // "140cm" to "200cm" entries; for example 170 becomes "170cm".
                    applySelection(getHeightOptions(), info.height + "cm");
                    break;
                case "my_edit_emotion":
                    titleBar.setTitle(getString(R.string.emotion_status));
                    // Server-backed lists are fetched by category id; "3", "4" and "9" go straight
                    // to getOptions.
                    requestOptions("3", info.emotion);
                    break;
                case "my_edit_age":
                    titleBar.setTitle(getString(R.string.age));
                    applySelection(getAgeOptions(), info.age);
                    break;
                case "my_edit_make_friends":
                    titleBar.setTitle(getString(R.string.making_friends));
                    requestOptions("4", info.purpose);
                    break;
                case "my_edit_income":
                    titleBar.setTitle(getString(R.string.income));
                    requestOptions("9", info.income);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ages 18 to 99: the upper bound is exclusive, which gives 82 entries.
     */
    private List<Option> getAgeOptions() {
        List<Option> list = new ArrayList<>();
        for (int i = 18; i < 100; i++) {
            list.add(new Option(String.valueOf(i)));
        }

        return list;
    }

    /**
     * Heights 140cm to 200cm inclusive, 61 entries, each carrying the "cm" suffix that
     * saveSelection strips off again.
     */
    private List<Option> getHeightOptions() {
        List<Option> list = new ArrayList<>();

        for (int i = 140; i <= 200; i++) {
            list.add(new Option(i + "cm"));
        }
        return list;
    }

    /**
     * selected is final so the anonymous observer can capture it; the fetch runs on an IO thread
     * and the selection is applied on the main thread.
     */
    private void requestOptions(String id, final String selected) {
        RetrofitClient.getInstance().getApi()
                .getOptions(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<Option>>() {
                    @Override
                    public void onSuccess(List<Option> list) {
                        showOptions(list);
                    }

                    public void showOptions(List<Option> list) {
                        applySelection(list, selected);
                    }
                });
    }

    /**
     * Matching on either id or name lets this one method serve both kinds of list: server lists,
     * whose values are saved as ids, and the local ranges, whose values are saved as names. It
     * then replaces the adapter's contents.
     */
    private void applySelection(List<Option> options, String value) {

        for (Option item : options) {
            if (TextUtils.equals(item.id, value) || TextUtils.equals(item.name, value)) {
                item.selector = true;
            }
        }

        adapter.clear();
        adapter.addAll(options);
    }

    /**
     * The toolbar starts with no title; loadOptions adds one through setTitle once the key is
     * known.
     */
    private class SingleChooseTitleBar extends ToolbarHelper {
        private EasyRecyclerView recyclerView;
        SingleChooseTitleBar(Activity activity) {
            super(activity);
            addLeftView(createTitleWithColor(getString(R.string.cancel), R.color.color_AAAAAA), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            addRightView(createTitleWithColor(getString(R.string.confirm),R.color.color_ff3a61), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveSelection();
                }
            });

            recyclerView = findViewAlt(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new DividerDecoration(
                    androidx.core.content.ContextCompat.getColor(activity, R.color.color_EEEEEE), 2,
                    (int) ScreenUtils.dpToPx(activity, 20f), 0));
        }

        void setTitle(String title) {
            addView(createTitle(title));
        }
    }

    /**
     * Sends the selected option under the field name for the current key. Server lists send the
     * option's id, while age sends its name and height sends its name without "cm", for example
     * "175cm" becomes "175". Nothing is sent when no option is selected.
     */
    private void saveSelection() {
        Option option = adapter.getSelectedOption();
        if (option != null) {
            switch (key) {
                case "my_edit_height":
                    ProfileFieldUpdater.updateField(this, "height", option.name.replace("cm", ""));
                    break;
                case "my_edit_emotion":
                    ProfileFieldUpdater.updateField(this, "emotion", option.id);
                    break;
                case "my_edit_age":
                    ProfileFieldUpdater.updateField(this, "age", option.name);
                    break;
                case "my_edit_make_friends":
                    ProfileFieldUpdater.updateField(this, "purpose", option.id);
                    break;
                case "my_edit_income":
                    ProfileFieldUpdater.updateField(this, "income", option.id);
                    break;
                default:
                    break;
            }
        }

    }
}
