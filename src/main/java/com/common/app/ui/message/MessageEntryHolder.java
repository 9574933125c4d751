/*
 * A view holder for the message tab's entry rows: system messages, call records, visitors
 * (look-me) and dynamic messages. The constructor looks up each row and its red-dot badge, then
 * binds a click on each row that opens that row's activity. The four refresh methods read the
 * matching unread count from UserPrefs and pass it to setBadge, which shows or hides the badge.
 * Badges change only when a caller invokes these refresh methods.
 */
package com.common.app.ui.message;

import android.view.View;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.network.session.UserPrefs;

public class MessageEntryHolder extends BaseViewHolder {

    private View systemMessageLayout;
    private View callMessageLayout;

    private TextView systemRedDot;

    /**
     * Every view lookup must finish before bindClicks, which uses four of the layouts.
     */
    public MessageEntryHolder(View itemView) {
        super(itemView);
        systemMessageLayout = findViewByIdAlt(R.id.ll_system_message);
        callMessageLayout = findViewByIdAlt(R.id.ll_call_message);
        systemRedDot = findViewByIdAlt(R.id.tv_system_red);
        // These fields are declared further down but are still assigned here before any use.
        lookMeLayout = findViewByIdAlt(R.id.ll_look_me);
        lookRedDot = findViewByIdAlt(R.id.tv_look_red);
        callRedDot = findViewByIdAlt(R.id.tv_call_red);
        dynamicMessageLayout = findViewByIdAlt(R.id.ll_dynamic_message);
        dynamicRedDot = findViewByIdAlt(R.id.tv_dynamic_red);
        bindClicks();
    }

    private void bindClicks() {
        systemMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivity(getItemContext(), SystemMessageActivity.createIntent(getItemContext()));
            }
        });

        callMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivity(getItemContext(), CallRecordActivity.createIntent(getItemContext()));
            }
        });

        lookMeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivity(getItemContext(), LookMeActivity.createIntent(getItemContext()));
            }
        });

        dynamicMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivity(getItemContext(), DynamicMessageActivity.createIntent(getItemContext()));
            }
        });
    }

    /**
     * Found in the constructor along with the views above; only the rows get click listeners.
     */
    private View lookMeLayout;
    private View dynamicMessageLayout;

    private TextView lookRedDot;
    private TextView callRedDot;
    private TextView dynamicRedDot;

    /**
     * Reads the stored count each time it is called, so the badge is only as current as UserPrefs.
     */
    public void refreshSystemRedDot() {
        int redCount = UserPrefs.getInstance().getPushSystemMessage();
        setBadge(systemRedDot, redCount);
    }

    public void refreshLookRedDot() {
        int redCount = UserPrefs.getInstance().getPushLookMessage();
        setBadge(lookRedDot, redCount);
    }

    public void refreshCallRedDot() {
        int redCount = UserPrefs.getInstance().getPushCallMessage();
        setBadge(callRedDot, redCount);
    }

    /**
     * Counts of 0 or less hide the badge, 5 shows "5", and 150 shows "99+", so the text never
     * exceeds three characters.
     */
    private void setBadge(TextView badgeView, int redCount) {
        if (redCount > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(redCount > 99 ? "99+" : String.valueOf(redCount));
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Same as the other refreshers, with the count passed inline.
     */
    public void refreshDynamicRedDot() {
        setBadge(dynamicRedDot, UserPrefs.getInstance().getPushDynamicMessage());
    }
}
