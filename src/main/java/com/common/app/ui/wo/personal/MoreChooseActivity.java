/*
 * Multi-select picker for the user's labels. onCreate builds the toolbar and list, sets the
 * adapter to multiple mode, then requests the options for the profile's gender from the API. When
 * they arrive, options whose id appears in the comma-separated saved label string are pre-marked
 * as selected. Confirm joins the ids of every option marked selected into a comma-separated string
 * and sends it under "label". Selection state lives on the Option objects held by the adapter,
 * which the adapter and getSelectedIds share.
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

public class MoreChooseActivity extends BaseActivity {
    private MultiChooseTitleBar titleBar;
    private OptionAdapter adapter;
    private MyInfo info;

    /**
     * The profile is stored under "intent_data_key", which onCreate reads back.
     */
    public static Intent newIntent(Context context, MyInfo info) {
        return new Intent(context, MoreChooseActivity.class)
                .putExtra("intent_data_key", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_choose);

        titleBar = new MultiChooseTitleBar(this);

        info = getIntent().getParcelableExtra("intent_data_key");
        // Without a profile no adapter is created and no options are requested.
        if (info == null) return;

        adapter = new OptionAdapter(this);
        titleBar.recyclerView.setAdapterWithProgress(adapter);
        // Multi-select mode is switched on before any data arrives, so the list is in that mode
        // when it is filled.
        adapter.setMultiple(true);

        loadOptions();

    }

    /**
     * The request runs on an IO thread and the result is delivered on the main thread, because
     * showOptions changes the adapter; only the success case is overridden here.
     */
    private void loadOptions() {
        RetrofitClient.getInstance().getApi()
                .getOptions(info.gender)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<Option>>() {
                    @Override
                    public void onSuccess(List<Option> list) {
                        showOptions(list);
                    }
                });
    }

    /**
     * Pre-selects saved labels. For example, label "2,7" splits into ["2","7"], so the options
     * with id "2" and "7" get selector = true and the adapter is told 2 are selected.
     */
    private void showOptions(List<Option> list) {
        if (!TextUtils.isEmpty(info.label)) {
            String[] split = info.label.split(",");
            // The count is the number of saved ids, even when some of them match no returned
            // option.
            adapter.setSelectedCount(split.length);

            for (Option option : list) {
                // Each saved id is compared exactly, so a saved "2" does not match an option with
                // id "12".
                for (String sp: split) {
                    if (TextUtils.equals(option.id, sp))
                        option.selector = true;
                }
            }
        }

        // Clearing first makes a second load replace the list rather than append to it.
        adapter.clear();
        adapter.addAll(list);
    }

    /**
     * Rebuilds the comma-separated form from the current selection, in list order; with options
     * "2" and "7" marked it gives "2,7", and with none marked an empty string.
     */
    private String getSelectedIds() {
        List<String> list = new ArrayList<>();
        for (Option option : adapter.getAllData()) {
            if (option.selector) list.add(option.id);
        }
        return TextUtils.join(",", list);
    }

    private class MultiChooseTitleBar extends ToolbarHelper {
        private EasyRecyclerView recyclerView;
        MultiChooseTitleBar(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.my_label)));
            addLeftView(createTitleWithColor(getString(R.string.cancel), R.color.color_AAAAAA), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            addRightView(createTitleWithColor(getString(R.string.confirm), R.color.color_ff3a61), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String s = getSelectedIds();
                    // The joined ids are sent even when empty, so deselecting everything clears
                    // the labels.
                    ProfileFieldUpdater.updateField(self(), "label", s);
                }
            });

            // The list is set up here: a vertical layout manager and light dividers 2 px high with
            // 20 dp padding, converted to pixels.
            recyclerView = findViewAlt(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new DividerDecoration(
                    androidx.core.content.ContextCompat.getColor(activity, R.color.color_EEEEEE), 2,
                    (int) ScreenUtils.dpToPx(activity, 20f), 0));
        }
    }
}
