/*
 * Hosts the leaderboard. It sets up the status bar, inflates its layout, places a
 * LeaderboardFragment in the container view, and closes when onClickClose runs.
 */
package com.common.app.ui.leaderboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.util.StatusBarUtils;

public class LeaderBoardActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, LeaderBoardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setup(this);
        setContentView(R.layout.activity_leader_board);
        replaceFragment(R.id.container, new LeaderboardFragment());
    }

    /**
     * Public, with one View parameter, which is the form a layout's android:onClick attribute
     * requires.
     */
    public void onClickClose(View view) {
        finish();
    }

}
