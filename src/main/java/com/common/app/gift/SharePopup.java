/*
 * Shows a bottom share panel for a Share object. One option opens a QR code screen with its
 * qrcode, another copies its href to the clipboard, and a close icon dismisses the panel. show
 * stores the Share after construction, and the handlers read it at tap time. If no Share was
 * given, the two share options do nothing and leave the panel open.
 */
package com.common.app.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ClipboardUtils;
import com.common.app.network.response.Share;
import com.common.app.ui.wo.share.ShareRQActivity;

public class SharePopup extends BasePopupWindow {

    private SharePopupHolder holder;
    private Share share;

    public static void show(Context context, View view, Share openShare) {
        SharePopup sharePopup = new SharePopup(context);
        sharePopup.setShare(openShare);
        sharePopup.showAtBottom(view);
    }

    private SharePopup(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_share, null);
    }

    @Override
    protected void initViews(View view) {
        holder = new SharePopupHolder(view);
        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The empty listener consumes taps on the bottom area, so they stop at that view instead
        // of passing to what lies behind it.
        holder.bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.qrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning before dismiss keeps the panel open when there is no share data.
                if (share == null) {
                    return;
                }
                ActivityNavigator.startActivity(context, ShareRQActivity.newIntent(context, share.qrcode));
                dismiss();
            }
        });
        holder.copyUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (share == null) {
                    return;
                }
                // Copies the share link as text, then the panel closes.
                ClipboardUtils.copyToClipboard(context, share.href);
                dismiss();
            }
        });
    }

    private void setShare(Share openShare) {
        this.share = openShare;
    }

    private class SharePopupHolder extends BaseViewHolder {
        private ImageView closeView = findViewByIdAlt(R.id.iv_close);
        private TextView qrView = findViewByIdAlt(R.id.tv_share_QR);
        private TextView copyUrlView = findViewByIdAlt(R.id.tv_copy_url);
        /**
         * Has no behaviour of its own; initViews gives it the listener that absorbs taps.
         */
        private View bottomView = findViewByIdAlt(R.id.ll_bottom_view);

        SharePopupHolder(View contentView) {
            super(contentView);
        }
    }
}
