/*
 * Shows a bottom menu of things to publish (live, party or dynamic) and reports the choice to a
 * listener supplied by the caller. The live and party options appear only when the stored user
 * profile says the user is a live anchor. The dynamic option is always left visible. Each option
 * calls its listener method if a listener is set, then closes the popup.
 */
package com.common.app.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.network.session.UserPrefs;

public class ReleaseAnchorPopup extends BasePopupWindow {

    private ReleaseAnchorHolder holder;
    private ReleaseAnchorListener listener;

    public static void show(View view, ReleaseAnchorListener listener) {
        ReleaseAnchorPopup popup = new ReleaseAnchorPopup(view.getContext());
        popup.setOnReleaseClickListener(listener);
        popup.showAtBottom(view);
    }

    private ReleaseAnchorPopup(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_release_anchor_info, null);
    }

    /**
     * show sets this after construction; the handlers read the field at tap time, so a null
     * listener only skips the callback.
     */
    private void setOnReleaseClickListener(ReleaseAnchorListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews(View view) {
        holder = new ReleaseAnchorHolder(view);
        holder.liveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLiveClick();
                }
                dismiss();
            }
        });
        holder.partyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPartyClick();
                }
                dismiss();
            }
        });
        holder.dynamicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDynamicClick();
                }
                dismiss();
            }
        });
    }

    private class ReleaseAnchorHolder extends BaseViewHolder {
        private TextView liveView = findViewByIdAlt(R.id.tv_release_live);
        private TextView partyView = findViewByIdAlt(R.id.tv_release_party);
        private TextView dynamicView = findViewByIdAlt(R.id.tv_release_dynamic);

        ReleaseAnchorHolder(View contentView) {
            super(contentView);
            // Visibility is decided once, when the holder is built; a change to the anchor flag
            // while the popup is open is not reflected.
            updateVisibility();
        }

        /**
         * Both rows follow isLiveAnchor: true shows them, and false removes them from the layout
         * with GONE.
         */
        void updateVisibility() {
            liveView.setVisibility(UserPrefs.getInstance().isLiveAnchor() ? View.VISIBLE : View.GONE);
            partyView.setVisibility(UserPrefs.getInstance().isLiveAnchor() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each method matches one menu option, and every tap is followed by dismissal.
     */
    public interface ReleaseAnchorListener {
        void onLiveClick();

        void onPartyClick();

        void onDynamicClick();
    }
}
