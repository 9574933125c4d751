/*
 * Shows a bottom popup offering two share targets and passes the chosen one to a listener supplied
 * by the caller. The static show method builds the popup from the anchor view's context, stores
 * the listener and anchors the popup at the bottom of that view. Each option's click handler reads
 * the listener only when tapped, so setting it after construction is enough. Each handler then
 * closes the popup, whether or not a listener was given.
 */
package com.common.app.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.base.BaseViewHolder;

public class LiveSharePopup extends BasePopupWindow {

    private LiveShareHolder holder;
    private LiveShareListener listener;

    private LiveSharePopup(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_live_share, null);
    }

    /**
     * The constructor is private, so callers open the popup only through this method.
     */
    public static void show(View view, LiveShareListener listener) {
        LiveSharePopup sharePopup = new LiveSharePopup(view.getContext());
        sharePopup.setOnClickShareListener(listener);
        sharePopup.showAtBottom(view);
    }

    private void setOnClickShareListener(LiveShareListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews(View view) {
        clearBackground();
        holder = new LiveShareHolder(view);
        holder.lineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the tap then only closes the popup.
                if (listener != null) {
                    listener.onLineShare();
                }
                dismiss();
            }
        });
        holder.facebookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFacebookShare();
                }
                dismiss();
            }
        });
    }

    /**
     * Holds the two option views of the inflated layout; bottomView is used only to absorb taps.
     */
    private class LiveShareHolder extends BaseViewHolder {
        private TextView lineView = findViewByIdAlt(R.id.tv_share_line);
        private TextView facebookView = findViewByIdAlt(R.id.tv_share_facebook);
        private View bottomView = findViewByIdAlt(R.id.ll_bottom_view);

        LiveShareHolder(View contentView) {
            super(contentView);
            // Swallow clicks on the content area so they don't reach the popup background
            bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public interface LiveShareListener {
        void onLineShare();

        void onFacebookShare();
    }
}
