/*
 * Shows the user's level and the progress to the next level, from a MyInfo passed as a parcelable
 * extra. onCreate builds LvHeaderHolder, which adds the title and finds the views, then reads the
 * extra, then calls bindUser. bindUser does nothing when the extra is missing. Otherwise it picks
 * the anchor or user message and icon and fills the progress line. At max level the progress line
 * shows a fixed text; below it, the line is a styled span with a label, the next level's icon, a
 * second label and the next_level_gold amount.
 */
package com.common.app.ui.wo.lv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.SpanUtils;
import com.common.app.mine.LevelIcons;
import com.common.app.network.response.MyInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 等级升级
 */
public class LvUpgradeActivity extends BaseActivity {

    private LvHeaderHolder headerHolder;
    private MyInfo userInfo;

    public static Intent newIntent(Context context, MyInfo userInfo){
        // MyInfo travels as a Parcelable and is read back with getParcelableExtra under the same
        // key.
        return new Intent(context, LvUpgradeActivity.class).putExtra("intent_data_key", userInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lv);
        // The holder must exist before bindUser runs, and bindUser also needs userInfo, so it is
        // called last.
        headerHolder = new LvHeaderHolder(this);
        userInfo = getIntent().getParcelableExtra("intent_data_key");
        headerHolder.bindUser();
    }

    private class LvHeaderHolder extends ToolbarHelper{

        LvHeaderHolder(Activity contentView) {
            super(contentView);
            // The level title is added to the toolbar.
            addView(createTitle(getString(R.string.user_lv_title)));
            avatar = findViewAlt(R.id.iv_face);
            levelText = findViewAlt(R.id.tv_lv);
            levelMsgText = findViewAlt(R.id.tv_lv_msg);
            upgradeIcon = findViewAlt(R.id.iv_lv_upgrade);
            progressText = findViewAlt(R.id.tv_lv_progress);
        }

        private CircleImageView avatar;
        private TextView levelText;
        private TextView levelMsgText;
        private ImageView upgradeIcon;
        private TextView progressText;

        void bindUser(){
            if (userInfo == null) {
                // Without user data the views keep the values from the layout.
                return;
            }
            ImageLoader.getInstance().load(self(), userInfo.photo, avatar, ImageOptions.userAvatarOptions());
            // Example: user_level 5 is shown as "LV5".
            levelText.setText(String.format("LV%s", userInfo.user_level));
            // isAnchor() picks the message here and the upgrade icon on the next line.
            levelMsgText.setText(userInfo.isAnchor() ? getString(R.string.lv_anchor_msg) : getString(R.string.lv_user_msg));
            upgradeIcon.setImageResource(userInfo.isAnchor() ? R.drawable.anchor_lv_upgrade : R.drawable.man_lv_upgrade);
            // Only an exact match with max_level counts as max level; any other value shows the
            // distance to the next level.
            if (userInfo.user_level == userInfo.max_level){
                progressText.setText(R.string.lv_max);
            }else {
                List<SpanUtils.SpanItem> spanItems = new ArrayList<>();
                spanItems.add(new SpanUtils.SpanItem(getString(R.string.lv_distance), "#282828"));
                // The icon is for the level after the current one; for example, level 5 shows the
                // icon for level 6.
                spanItems.add(new SpanUtils.SpanItem(LevelIcons.getLevelIcon(userInfo.user_level + 1)));
                spanItems.add(new SpanUtils.SpanItem(getString(R.string.lv_to), "#282828"));
                // next_level_gold is filled into the rose_s format string and drawn in its own
                // color.
                spanItems.add(new SpanUtils.SpanItem(String.format(getString(R.string.rose_s),
                        userInfo.next_level_gold), "#FF4681"));
                // The four items are joined in order into one styled line.
                progressText.setText(SpanUtils.buildSpannable(spanItems));
            }
        }
    }

}
