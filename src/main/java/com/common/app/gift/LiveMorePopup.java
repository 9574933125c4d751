/*
 * Shows a bottom menu of actions for a live room. The static show method stores a target id and a
 * MoreActionListener and then shows the popup under the given view. Report builds a ReportActivity
 * intent from the target id. Leave, under seat, close party and host under seat are each forwarded
 * to the listener. Every button closes the popup after acting. Which optional buttons appear is
 * decided by updateButtons from LiveRoomManager's static state.
 */
package com.common.app.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.ui.home.details.ReportActivity;
import com.common.app.ui.live.LiveRoomManager;

public class LiveMorePopup extends BasePopupWindow {
    /**
     * Read only by the report action.
     */
    private String targetId;
    private MoreActionListener listener;
    private MoreMenuHolder holder;

    /**
     * The constructor is private, so every instance is built here. The target id and listener are
     * set before showAtBottom.
     */
    public static void show(View view, String targetId, MoreActionListener listener) {
        LiveMorePopup popup = new LiveMorePopup(view.getContext());
        popup.setTargetId(targetId);
        popup.setOnClickMoreListener(listener);
        popup.showAtBottom(view);
    }

    private void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    private void setOnClickMoreListener(MoreActionListener listener) {
        this.listener = listener;
    }

    private LiveMorePopup(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_more_live_view, null);
    }

    @Override
    protected void initViews(View rootView) {
        holder = new MoreMenuHolder(rootView);
        // Cancel only closes the popup.
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report goes straight to ReportActivity with targetId and never reaches the
                // listener.
                ActivityNavigator.startActivity(context, ReportActivity.createIntent(context, targetId));
                dismiss();
            }
        });
        holder.leaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the action is skipped, but the popup still closes. The same
                // holds for the three buttons below.
                if (listener != null) {
                    listener.onLeave();
                }
                dismiss();
            }
        });
        holder.underSeatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUnderSeat();
                }
                dismiss();
            }
        });
        holder.closePartyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseParty();
                }
                dismiss();
            }
        });
        holder.hostUnderSeatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHostUnderSeat();
                }
                dismiss();
            }
        });
    }

    /**
     * Finds the six menu text views in the inflated pop_more_live_view root.
     */
    private class MoreMenuHolder extends BaseViewHolder {
        private TextView reportView, leaveView, cancelView, underSeatView, closePartyView, hostUnderSeatView;

        MoreMenuHolder(View view) {
            super(view);
            reportView = findViewByIdAlt(R.id.tv_report);
            leaveView = findViewByIdAlt(R.id.tv_leave);
            cancelView = findViewByIdAlt(R.id.tv_cancel);
            underSeatView = findViewByIdAlt(R.id.tv_under_seat);
            closePartyView = findViewByIdAlt(R.id.tv_close_party);
            hostUnderSeatView = findViewByIdAlt(R.id.tv_host_under_seat);

            // updateButtons is called only here, once when the holder is built. The optional
            // buttons therefore reflect LiveRoomManager's state at that moment and do not follow
            // later changes while the popup is open.
            updateButtons();
        }

        void updateButtons() {
            // "Under seat" shows only while on the mike, "close party" only in the user's own
            // room, and "host under seat" only when isCurrentAnchorSelf() is true. Report,
            // leave and cancel are not changed here.
            underSeatView.setVisibility(LiveRoomManager.onMike ? View.VISIBLE : View.GONE);
            closePartyView.setVisibility(LiveRoomManager.isMyRoom() ? View.VISIBLE : View.GONE);
            hostUnderSeatView.setVisibility(LiveRoomManager.isCurrentAnchorSelf() ? View.VISIBLE : View.GONE);
        }
    }

    public interface MoreActionListener {
        void onLeave();

        void onUnderSeat();

        void onCloseParty();

        void onHostUnderSeat();
    }
}
